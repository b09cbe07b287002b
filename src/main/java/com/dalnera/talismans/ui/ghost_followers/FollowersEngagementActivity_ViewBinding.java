package com.dalnera.talismans.ui.ghost_followers;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalnera.talismans.R;

/**
 * Binds the three fields by id. findRequiredViewAsType throws if the layout lacks an id or the
 * view has another type.
 */
public class FollowersEngagementActivity_ViewBinding implements Unbinder {
  private FollowersEngagementActivity target;

  @UiThread
  public FollowersEngagementActivity_ViewBinding(FollowersEngagementActivity target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
    target.message = Utils.findRequiredViewAsType(source, R.id.message, "field 'message'", TextView.class);
  }

  /**
   * Single use: the target's fields are nulled, and a second call throws.
   */
  @Override
  @CallSuper
  public void unbind() {
    FollowersEngagementActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.progressBar = null;
    target.message = null;
  }
}
