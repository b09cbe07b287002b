/*
 * Connects PurchaseCoinsActivity's layout to the activity: it assigns the toolbar field and
 * attaches debounced click listeners to seven views, each forwarding to one annotated method of
 * the activity. The constructor keeps each clicked view in a field so that unbind, called once
 * after binding, can remove the listeners and clear the toolbar reference. ButterKnife.bind in
 * onCreate creates this object by class name, so the ids and method names here must match the
 * activity's annotations.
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

public class PurchaseCoinsActivity_ViewBinding implements Unbinder {
    /**
     * Non-null between construction and unbind; unbind uses null to detect a repeat call.
     */
    private PurchaseCoinsActivity target;
    /**
     * None of these seven views is stored in the activity; these fields exist only so unbind can
     * reach them.
     */
    private View viewBuy500;
    private View viewBuy1000;
    private View viewBuy5000;
    private View viewBuy10000;
    private View viewBuy50000;
    private View viewGetFreeCoins;
    private View viewRestorePurchases;

    @UiThread
    public PurchaseCoinsActivity_ViewBinding(final PurchaseCoinsActivity target, View source) {
        this.target = target;

        View view;
        // The toolbar must exist and be a Toolbar, or binding throws before any listener is
        // attached.
        target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
        // Each lookup throws if its id is missing, so every buy option in the layout is required,
        // including buy_50000.
        view = Utils.findRequiredView(source, R.id.buy_500, "method 'buy500'");
        viewBuy500 = view;
        // The debouncing listener drops rapid repeat taps, so one quick double tap calls buy500
        // once.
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
        view = Utils.findRequiredView(source, R.id.buy_10000, "method 'buy10000'");
        viewBuy10000 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.buy10000();
            }
        });
        view = Utils.findRequiredView(source, R.id.buy_50000, "method 'buy50000'");
        viewBuy50000 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.buy50000();
            }
        });
        view = Utils.findRequiredView(source, R.id.get_free_coins, "method 'getFreeCoins'");
        viewGetFreeCoins = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.getFreeCoins();
            }
        });
        // Restore is wired last; its handler starts a task only when the billing processor exists.
        view = Utils.findRequiredView(source, R.id.restore_purchases, "method 'restorePurchases'");
        viewRestorePurchases = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.restorePurchases();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        PurchaseCoinsActivity target = this.target;
        // A second unbind stops here rather than on view fields the first call already set to
        // null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mToolbar = null;

        // Detaching each listener drops its reference to target, and then the view field itself is
        // cleared.
        viewBuy500.setOnClickListener(null);
        viewBuy500 = null;
        viewBuy1000.setOnClickListener(null);
        viewBuy1000 = null;
        viewBuy5000.setOnClickListener(null);
        viewBuy5000 = null;
        viewBuy10000.setOnClickListener(null);
        viewBuy10000 = null;
        viewBuy50000.setOnClickListener(null);
        viewBuy50000 = null;
        viewGetFreeCoins.setOnClickListener(null);
        viewGetFreeCoins = null;
        viewRestorePurchases.setOnClickListener(null);
        viewRestorePurchases = null;
    }
}
