/*
 * Binds the fragment's RecyclerView by id and clears it on unbind. unbind may run only once.
 */
package com.dalnera.talismans.mediaslots;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalnera.talismans.R;

public class SelectMediaFragment_ViewBinding implements Unbinder {
  private SelectMediaFragment target;

  @UiThread
  public SelectMediaFragment_ViewBinding(SelectMediaFragment target, View source) {
    this.target = target;

    // Throws if the inflated layout has no RecyclerView with this id.
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mRecyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SelectMediaFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
  }
}
