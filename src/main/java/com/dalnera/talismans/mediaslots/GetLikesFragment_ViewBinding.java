/*
 * Finds the recycler view by id in the fragment's layout and assigns it to the fragment's field.
 * unbind clears that field and can run only once, because a repeated call throws.
 */
package com.dalnera.talismans.mediaslots;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalnera.talismans.R;

public class GetLikesFragment_ViewBinding implements Unbinder {
  private GetLikesFragment target;

  @UiThread
  public GetLikesFragment_ViewBinding(GetLikesFragment target, View source) {
    this.target = target;

    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mRecyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    GetLikesFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
  }
}
