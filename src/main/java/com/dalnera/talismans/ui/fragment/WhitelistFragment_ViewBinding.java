/*
 * Assigns WhitelistFragment's recycler view and empty-state text from its layout when
 * ButterKnife.bind runs, and clears both on unbind. A missing id or a wrong view type throws an
 * exception during binding.
 */
package com.dalnera.talismans.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalnera.talismans.R;

public class WhitelistFragment_ViewBinding implements Unbinder {
  private WhitelistFragment target;

  @UiThread
  public WhitelistFragment_ViewBinding(WhitelistFragment target, View source) {
    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    target.mAddWhitelistTxt = Utils.findRequiredViewAsType(source, R.id.no_whitelist_text, "field 'mAddWhitelistTxt'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    WhitelistFragment target = this.target;
    // Calling unbind() a second time throws, because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.mAddWhitelistTxt = null;
  }
}
