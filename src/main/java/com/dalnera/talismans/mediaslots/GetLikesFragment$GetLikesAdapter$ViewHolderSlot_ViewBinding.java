/*
 * Connects a regular slot row's holder to its seven views and later disconnects it. The
 * constructor finds each view by id inside the row and stores it in the matching holder field.
 * unbind first clears its own reference to the holder and then nulls each field, so a binding can
 * be released only once.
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

public class GetLikesFragment$GetLikesAdapter$ViewHolderSlot_ViewBinding implements Unbinder {
  private GetLikesFragment.GetLikesAdapter.ViewHolderSlot target;

  @UiThread
  public GetLikesFragment$GetLikesAdapter$ViewHolderSlot_ViewBinding(
      GetLikesFragment.GetLikesAdapter.ViewHolderSlot target, View source) {
    this.target = target;

    // Each lookup throws if the id is absent or the view has another type, and the message names
    // the field. The row layout must therefore contain all seven ids.
    target.mediaImg = Utils.findRequiredViewAsType(source, R.id.iv_slot_media, "field 'mediaImg'", ImageView.class);
    target.userpic = Utils.findRequiredViewAsType(source, R.id.iv_profile_pic, "field 'userpic'", ImageView.class);
    target.username = Utils.findRequiredViewAsType(source, R.id.tv_username, "field 'username'", TextView.class);
    target.likeHelperTxt = Utils.findRequiredViewAsType(source, R.id.tv_like_txt, "field 'likeHelperTxt'", TextView.class);
    target.likeCountText = Utils.findRequiredViewAsType(source, R.id.tv_like_count, "field 'likeCountText'", TextView.class);
    target.likeBtn = Utils.findRequiredViewAsType(source, R.id.iv_like_btn, "field 'likeBtn'", ImageView.class);
    target.famousTag = Utils.findRequiredViewAsType(source, R.id.tv_famous_tag, "field 'famousTag'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    GetLikesFragment.GetLikesAdapter.ViewHolderSlot target = this.target;
    // A second unbind fails here, because the first call already nulled the reference.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mediaImg = null;
    target.userpic = null;
    target.username = null;
    target.likeHelperTxt = null;
    target.likeCountText = null;
    target.likeBtn = null;
    target.famousTag = null;
  }
}
