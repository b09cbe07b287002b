/*
 * Connects GlobalShoutoutFragment to its grid and call-to-action views, and later disconnects
 * them. The constructor finds each view by resource id under the inflated layout and fails if
 * either view is missing or has the wrong type. unbind clears both fields and can run only once.
 */
package com.dalnera.talismans.globalshoutout;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalnera.talismans.R;

public class GlobalShoutoutFragment_ViewBinding implements Unbinder
{
  private GlobalShoutoutFragment target;

  @UiThread
  public GlobalShoutoutFragment_ViewBinding(GlobalShoutoutFragment target, View source) {
    this.target = target;

    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mRecyclerView'", RecyclerView.class);
    target.mCta = Utils.findRequiredViewAsType(source, R.id.gs_cta, "field 'mCta'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    GlobalShoutoutFragment target = this.target;
    // The target is cleared on the first unbind, so calling it again throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.mCta = null;
  }
}
