/*
 * Looks up the in-house ad row's outer container and its NativeExpressAdView by id when
 * constructed, and nulls both on unbind. Only nativeAd is type-checked; mainContent accepts any
 * View type, and MainAdapter hides it for premium users.
 */
package com.dalnera.talismans.ui.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.gms.ads.NativeExpressAdView;
import com.dalnera.talismans.R;

public class MainAdapter$ViewHolderInHouseAd_ViewBinding implements Unbinder {
  private MainAdapter.ViewHolderInHouseAd target;

  @UiThread
  public MainAdapter$ViewHolderInHouseAd_ViewBinding(MainAdapter.ViewHolderInHouseAd target,
      View source) {
    this.target = target;

    target.mainContent = Utils.findRequiredView(source, R.id.main_content, "field 'mainContent'");
    target.nativeAd = Utils.findRequiredViewAsType(source, R.id.native_ad, "field 'nativeAd'", NativeExpressAdView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MainAdapter.ViewHolderInHouseAd target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mainContent = null;
    target.nativeAd = null;
  }
}
