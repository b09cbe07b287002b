/*
 * Copies the banner view out of a row's inflated layout into the holder's adView field, and clears
 * it again in unbind. The lookup by id throws an exception if the layout lacks that view or if the
 * view is not an AdView.
 */
package com.dalnera.talismans.ui.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.gms.ads.AdView;
import com.dalnera.talismans.R;

public class MainAdapter$ViewHolderAd_ViewBinding implements Unbinder {
  private MainAdapter.ViewHolderAd target;

  @UiThread
  public MainAdapter$ViewHolderAd_ViewBinding(MainAdapter.ViewHolderAd target, View source) {
    this.target = target;

    target.adView = Utils.findRequiredViewAsType(source, R.id.adView, "field 'adView'", AdView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MainAdapter.ViewHolderAd target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.adView = null;
  }
}
