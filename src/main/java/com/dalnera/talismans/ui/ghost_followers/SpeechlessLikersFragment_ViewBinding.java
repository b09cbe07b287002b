/*
 * ButterKnife binding for SpeechlessLikersFragment. The constructor finds the RecyclerView in the
 * inflated layout and assigns it to the fragment's field. unbind clears that field once.
 */
package com.dalnera.talismans.ui.ghost_followers;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalnera.talismans.R;

public class SpeechlessLikersFragment_ViewBinding implements Unbinder {
  private SpeechlessLikersFragment target;

  @UiThread
  public SpeechlessLikersFragment_ViewBinding(SpeechlessLikersFragment target, View source) {
    this.target = target;

    // Throws if rv_account_engg is missing from the layout or is not a RecyclerView.
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.rv_account_engg, "field 'mRecyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SpeechlessLikersFragment target = this.target;
    // A second unbind throws because the target was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
  }
}
