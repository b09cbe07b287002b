/*
 * Binds the card_holder RelativeLayout of the wide row into its holder on construction and nulls
 * it on unbind. Construction throws an exception if the layout lacks that id or if the view there
 * is of another type.
 */
package com.dalnera.talismans.ui.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalnera.talismans.R;

public class MainAdapter$ViewHolderWidthSpan_ViewBinding implements Unbinder {
  private MainAdapter.ViewHolderWidthSpan target;

  @UiThread
  public MainAdapter$ViewHolderWidthSpan_ViewBinding(MainAdapter.ViewHolderWidthSpan target,
      View source) {
    this.target = target;

    target.cardHolder = Utils.findRequiredViewAsType(source, R.id.card_holder, "field 'cardHolder'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MainAdapter.ViewHolderWidthSpan target = this.target;
    // Guards against unbinding the same holder twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.cardHolder = null;
  }
}
