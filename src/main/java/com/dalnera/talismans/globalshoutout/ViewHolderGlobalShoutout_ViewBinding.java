/*
 * Connects ViewHolderGlobalShoutout to its inner grid and progress bar, and later disconnects
 * them. The constructor finds both views by resource id under the row's root and fails if either
 * is missing or has the wrong type. unbind clears both fields and drops the target, so it can run
 * only once.
 */
package com.dalnera.talismans.globalshoutout;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalnera.talismans.R;

public class ViewHolderGlobalShoutout_ViewBinding implements Unbinder
{
  private ViewHolderGlobalShoutout target;

  @UiThread
  public ViewHolderGlobalShoutout_ViewBinding(ViewHolderGlobalShoutout target, View source) {
    this.target = target;

    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.gs_recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.pBar, "field 'progressBar'", ProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ViewHolderGlobalShoutout target = this.target;
    // Calling unbind twice throws here, since the first call cleared the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.progressBar = null;
  }
}
