/*
 * Wires BuyFollowersDialog to its layout. The constructor looks up the coin-count text view and
 * the seven package buttons in the given source view. It keeps each button and attaches a
 * debouncing click listener that calls the matching package method on the dialog. unbind undoes
 * this exactly once, detaching every listener and dropping the references; a second call throws.
 */
package com.dalnera.talismans.megafollowers;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalnera.talismans.R;

public class BuyFollowersDialog_ViewBinding implements Unbinder {
  /**
   * This reference is cleared by unbind, and a null value is what marks the bindings as already
   * released.
   */
  private BuyFollowersDialog target;

  /**
   * Each button reference is kept only so that unbind can remove its listener later.
   */
  private View viewBuy25;

  private View viewBuy50;

  private View viewBuy100;

  private View viewBuy250;

  private View viewBuy500;

  private View viewBuy1000;

  private View viewBuy5000;

  @UiThread
  public BuyFollowersDialog_ViewBinding(final BuyFollowersDialog target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the layout has no view with this id or the view has the
    // wrong type; the description string names the member in that failure message.
    target.mCoinsCount = Utils.findRequiredViewAsType(source, R.id.tv_coins_count, "field 'mCoinsCount'", TextView.class);
    view = Utils.findRequiredView(source, R.id.buy_25, "method 'buy25'");
    viewBuy25 = view;
    // DebouncingOnClickListener drops clicks that arrive straight after another one, so a double
    // tap cannot place the same package order twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.buy25();
      }
    });
    // Each of the remaining buttons repeats this pattern with its own id and dialog method; the
    // local view variable is reused between them.
    view = Utils.findRequiredView(source, R.id.buy_50, "method 'buy50'");
    viewBuy50 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.buy50();
      }
    });
    view = Utils.findRequiredView(source, R.id.buy_100, "method 'buy100'");
    viewBuy100 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.buy100();
      }
    });
    view = Utils.findRequiredView(source, R.id.buy_250, "method 'buy250'");
    viewBuy250 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.buy250();
      }
    });
    view = Utils.findRequiredView(source, R.id.buy_500, "method 'buy500'");
    viewBuy500 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.buy500();
      }
    });
    view = Utils.findRequiredView(source, R.id.buy_1000, "method 'buy1000'");
    viewBuy1000 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.buy1000();
      }
    });
    view = Utils.findRequiredView(source, R.id.buy_5000, "method 'buy5000'");
    viewBuy5000 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.buy5000();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // The target is copied to a local variable and the field is nulled first, so a repeated unbind
    // hits the check and throws instead of clearing twice.
    BuyFollowersDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the dialog's field keeps it from holding the view after release.
    target.mCoinsCount = null;

    // Listeners are removed before the references are dropped; otherwise a later click could still
    // reach the dialog.
    viewBuy25.setOnClickListener(null);
    viewBuy25 = null;
    viewBuy50.setOnClickListener(null);
    viewBuy50 = null;
    viewBuy100.setOnClickListener(null);
    viewBuy100 = null;
    viewBuy250.setOnClickListener(null);
    viewBuy250 = null;
    viewBuy500.setOnClickListener(null);
    viewBuy500 = null;
    viewBuy1000.setOnClickListener(null);
    viewBuy1000 = null;
    viewBuy5000.setOnClickListener(null);
    viewBuy5000 = null;
  }
}
