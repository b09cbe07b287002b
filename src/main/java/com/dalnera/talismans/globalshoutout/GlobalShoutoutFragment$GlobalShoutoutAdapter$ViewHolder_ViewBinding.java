/*
 * Connects each cell of the fragment's slot grid to the views inside it, and later disconnects
 * them. The constructor looks up every view by its resource id under the cell's root view and
 * stores it in the matching field of the target holder. The quoted field name is used only in the
 * error raised when a view is missing or has the wrong type. unbind clears those fields and drops
 * the target, so it can run only once.
 */
package com.dalnera.talismans.globalshoutout;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalnera.talismans.R;

public class GlobalShoutoutFragment$GlobalShoutoutAdapter$ViewHolder_ViewBinding implements Unbinder
{
  private GlobalShoutoutFragment.GlobalShoutoutAdapter.ViewHolder target;

  @UiThread
  public GlobalShoutoutFragment$GlobalShoutoutAdapter$ViewHolder_ViewBinding(GlobalShoutoutFragment.GlobalShoutoutAdapter.ViewHolder target, View source) {
    this.target = target;

    target.imageView = Utils.findRequiredViewAsType(source, R.id.profile_pic, "field 'imageView'", ImageView.class);
    target.username = Utils.findRequiredViewAsType(source, R.id.username, "field 'username'", TextView.class);
    target.btnFollow = Utils.findRequiredViewAsType(source, R.id.btn_follow, "field 'btnFollow'", TextView.class);
    // statsView is declared as a plain View, so it is looked up without a type check.
    target.statsView = Utils.findRequiredView(source, R.id.ll_slot_stats, "field 'statsView'");
    target.followCount = Utils.findRequiredViewAsType(source, R.id.tv_follow_count, "field 'followCount'", TextView.class);
    target.viewCount = Utils.findRequiredViewAsType(source, R.id.tv_view_count, "field 'viewCount'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    GlobalShoutoutFragment.GlobalShoutoutAdapter.ViewHolder target = this.target;
    // A second unbind fails here because the target was cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageView = null;
    target.username = null;
    target.btnFollow = null;
    target.statsView = null;
    target.followCount = null;
    target.viewCount = null;
  }
}
