package com.dalnera.talismans.ui.ghost_followers;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalnera.talismans.R;

/**
 * Binds rv_account_engg; throws if the view is missing or is not a RecyclerView.
 */
public class FollowersEnggInnerFragment_ViewBinding implements Unbinder {
  private FollowersEnggInnerFragment target;

  @UiThread
  public FollowersEnggInnerFragment_ViewBinding(FollowersEnggInnerFragment target, View source) {
    this.target = target;

    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.rv_account_engg, "field 'mRecyclerView'", RecyclerView.class);
  }

  /**
   * Single use: a second call throws.
   */
  @Override
  @CallSuper
  public void unbind() {
    FollowersEnggInnerFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
  }
}
