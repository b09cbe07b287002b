/*
 * Finds the RecyclerView with id rv_account_engg in the fragment's inflated view and stores it in
 * mRecyclerView. unbind nulls the field and throws IllegalStateException on a second call.
 */
package com.dalnera.talismans.ui.ghost_followers;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalnera.talismans.R;

public class HeartlessCommentersFragment_ViewBinding implements Unbinder {
  private HeartlessCommentersFragment target;

  @UiThread
  public HeartlessCommentersFragment_ViewBinding(HeartlessCommentersFragment target, View source) {
    this.target = target;

    // Throws IllegalStateException if the layout lacks the id or the view is not a RecyclerView.
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.rv_account_engg, "field 'mRecyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HeartlessCommentersFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
  }
}
