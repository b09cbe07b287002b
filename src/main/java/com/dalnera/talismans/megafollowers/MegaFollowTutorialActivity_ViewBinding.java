/*
 * Wires MegaFollowTutorialActivity to its layout. It binds the toolbar field and attaches
 * debounced listeners to two buttons and a card, which call buyCoins, follow and buyFollowers.
 * unbind detaches and clears them once and throws if called again.
 */
package com.dalnera.talismans.megafollowers;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalnera.talismans.R;

public class MegaFollowTutorialActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, and that null value is how a repeated unbind is detected.
   */
  private MegaFollowTutorialActivity target;

  private View viewBuyCoins;

  private View viewFollow;

  private View viewPurchaseFollowers;

  @UiThread
  public MegaFollowTutorialActivity_ViewBinding(final MegaFollowTutorialActivity target,
      View source) {
    this.target = target;

    View view;
    // The toolbar must exist with the Toolbar type, or binding throws before any listeners are
    // attached.
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    view = Utils.findRequiredView(source, R.id.btn_buy_coins_tut, "method 'buyCoins'");
    viewBuyCoins = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.buyCoins();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_follow_tut, "method 'follow'");
    viewFollow = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.follow();
      }
    });
    // The purchase-followers card is a plain view made clickable here, bound the same way as the
    // buttons.
    view = Utils.findRequiredView(source, R.id.cv_purchase_followers_tut, "method 'buyFollowers'");
    viewPurchaseFollowers = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.buyFollowers();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    MegaFollowTutorialActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target field is cleared before its references are released, so a second unbind call
    // fails at the check above.
    this.target = null;

    target.mToolbar = null;

    // Each listener is detached before its view reference is dropped, so no click can reach the
    // finished activity.
    viewBuyCoins.setOnClickListener(null);
    viewBuyCoins = null;
    viewFollow.setOnClickListener(null);
    viewFollow = null;
    viewPurchaseFollowers.setOnClickListener(null);
    viewPurchaseFollowers = null;
  }
}
