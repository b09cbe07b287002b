/*
 * Connects the trending row's holder to its seven views and later disconnects it. Six of the ids
 * match the regular slot row, and the seventh is the follow button. The constructor stores each
 * found view in the matching holder field. unbind clears its own holder reference first and then
 * nulls each field, so it may run only once.
 */
package com.dalnera.talismans.mediaslots;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalnera.talismans.R;

public class GetLikesFragment$GetLikesAdapter$ViewHolderTrendingSlot_ViewBinding implements Unbinder {
  private GetLikesFragment.GetLikesAdapter.ViewHolderTrendingSlot target;

  @UiThread
  public GetLikesFragment$GetLikesAdapter$ViewHolderTrendingSlot_ViewBinding(
      GetLikesFragment.GetLikesAdapter.ViewHolderTrendingSlot target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view has another type, and the message names
    // the field. The trending layout must hold all seven ids, including btn_follow.
    target.mediaImg = Utils.findRequiredViewAsType(source, R.id.iv_slot_media, "field 'mediaImg'", ImageView.class);
    target.userpic = Utils.findRequiredViewAsType(source, R.id.iv_profile_pic, "field 'userpic'", ImageView.class);
    target.username = Utils.findRequiredViewAsType(source, R.id.tv_username, "field 'username'", TextView.class);
    target.likeHelperTxt = Utils.findRequiredViewAsType(source, R.id.tv_like_txt, "field 'likeHelperTxt'", TextView.class);
    target.likeCountText = Utils.findRequiredViewAsType(source, R.id.tv_like_count, "field 'likeCountText'", TextView.class);
    target.likeBtn = Utils.findRequiredViewAsType(source, R.id.iv_like_btn, "field 'likeBtn'", ImageView.class);
    target.mBtnFollow = Utils.findRequiredViewAsType(source, R.id.btn_follow, "field 'mBtnFollow'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    GetLikesFragment.GetLikesAdapter.ViewHolderTrendingSlot target = this.target;
    // A repeated unbind throws here, since the reference was nulled by the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mediaImg = null;
    target.userpic = null;
    target.username = null;
    target.likeHelperTxt = null;
    target.likeCountText = null;
    target.likeBtn = null;
    target.mBtnFollow = null;
  }
}
