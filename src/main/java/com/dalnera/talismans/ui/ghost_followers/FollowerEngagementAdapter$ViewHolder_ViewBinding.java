/*
 * Binds the row views of a FollowerEngagementAdapter.ViewHolder: the constructor looks up five
 * views by id in the row and stores them in the holder's fields, and unbind clears them again. The
 * field names passed along are used by ButterKnife in the error it raises when a required view is
 * missing or has another type.
 */
package com.dalnera.talismans.ui.ghost_followers;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalnera.talismans.R;

public class FollowerEngagementAdapter$ViewHolder_ViewBinding implements Unbinder {
  private FollowerEngagementAdapter.ViewHolder target;

  @UiThread
  public FollowerEngagementAdapter$ViewHolder_ViewBinding(FollowerEngagementAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.userpic = Utils.findRequiredViewAsType(source, R.id.iv_userpic, "field 'userpic'", ImageView.class);
    target.username = Utils.findRequiredViewAsType(source, R.id.tv_username, "field 'username'", TextView.class);
    target.count = Utils.findRequiredViewAsType(source, R.id.count, "field 'count'", TextView.class);
    target.countImg = Utils.findRequiredViewAsType(source, R.id.count_img, "field 'countImg'", ImageView.class);
    target.action = Utils.findRequiredViewAsType(source, R.id.action, "field 'action'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FollowerEngagementAdapter.ViewHolder target = this.target;
    // A second unbind fails instead of passing silently; target is cleared before the fields, so
    // the binding keeps no reference to the holder.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.userpic = null;
    target.username = null;
    target.count = null;
    target.countImg = null;
    target.action = null;
  }
}
