/*
 * Puts four views from a ghost-follower row into the ViewHolder's fields so bindRow can fill them
 * without lookups. The constructor runs through ButterKnife.bind(this, v) in the holder's
 * constructor, and unbind releases the references.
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

public class GhostFollowersFragment$GhostFollowersAdapter$ViewHolder_ViewBinding implements Unbinder {
  private GhostFollowersFragment.GhostFollowersAdapter.ViewHolder target;

  @UiThread
  public GhostFollowersFragment$GhostFollowersAdapter$ViewHolder_ViewBinding(GhostFollowersFragment.GhostFollowersAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // Each lookup throws IllegalStateException if the row layout lacks the id or the view has
    // another type. The quoted text names the field in that message.
    target.userpic = Utils.findRequiredViewAsType(source, R.id.iv_userpic, "field 'userpic'", ImageView.class);
    target.username = Utils.findRequiredViewAsType(source, R.id.tv_username, "field 'username'", TextView.class);
    target.fullname = Utils.findRequiredViewAsType(source, R.id.tv_fullname, "field 'fullname'", TextView.class);
    target.action = Utils.findRequiredViewAsType(source, R.id.action, "field 'action'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    GhostFollowersFragment.GhostFollowersAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the fields means a second unbind fails at the check above.
    this.target = null;

    target.userpic = null;
    target.username = null;
    target.fullname = null;
    target.action = null;
  }
}
