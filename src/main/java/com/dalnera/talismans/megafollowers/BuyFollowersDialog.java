/*
 * Presents a dialog of fixed follower-package sizes, where each button passes its size to
 * confirmPurchase. confirmPurchase prices the order at ten coins per follower and compares that
 * with the session target user's balance. If the balance covers it, the order goes to the owning
 * MegaFollowersActivity; if not, the dialog offers to open coin purchase. The dialog must be built
 * with that activity as its context, and it reads the target user from MegaFollowersSession when
 * its content is created.
 */
package com.dalnera.talismans.megafollowers;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dalnera.talismans.R;
import com.dalnera.talismans.util.AppUtils;

public class BuyFollowersDialog extends Dialog {

    @BindView(R.id.tv_coins_count)
    TextView mCoinsCount;

    private MegaFollowersActivity activity;

    /**
     * Any other context is rejected at once because confirmPurchase calls back into the activity
     * for purchaseFollowers and openCoinPurchase.
     */
    public BuyFollowersDialog(Context context) {
        super(context);
        if (!(context instanceof MegaFollowersActivity)) throw new IllegalStateException("Invalid parent activity");

        activity = (MegaFollowersActivity) context;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_followers);

        // getWindow can return null, so the full-width layout is applied only when a window
        // exists; the height still follows the content.
        Window window = getWindow();
        if (window != null) window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);

        // Binding has to come after setContentView so that tv_coins_count is in the view tree to
        // be found.
        ButterKnife.bind(this);

        // Without a target user there is no balance to show, and confirmPurchase would have
        // nothing to compare against, so the dialog closes itself.
        if (MegaFollowersSession.getInstance().getTargetUser() != null) {
            mCoinsCount.setText(String.format("You have %s coins.",
                    MegaFollowersSession.getInstance().getTargetUser().getCoins()));
        } else dismiss();
    }

    @OnClick(R.id.buy_25)
    void buy25() {
        confirmPurchase(25);
    }

    @OnClick(R.id.buy_50)
    void buy50() {
        confirmPurchase(50);
    }

    @OnClick(R.id.buy_100)
    void buy100() {
        confirmPurchase(100);
    }

    @OnClick(R.id.buy_250)
    void buy250() {
        confirmPurchase(250);
    }

    @OnClick(R.id.buy_500)
    void buy500() {
        confirmPurchase(500);
    }

    @OnClick(R.id.buy_1000)
    void buy1000() {
        confirmPurchase(1000);
    }

    @OnClick(R.id.buy_5000)
    void buy5000() {
        confirmPurchase(5000);
    }

    /**
     * Check if the coins are less then the user's requested order.
     * If they are then ask him if he wants to buy coins instead
     */
    private void confirmPurchase(int count) {

        // The cost is ten coins per follower. For example, 250 followers costs 2500 coins, so a
        // balance of 2000 shows the prompt; a balance exactly equal to the cost goes through.
        if ((count * 10) > MegaFollowersSession.getInstance().getTargetUser().getCoins()) {

            AppUtils.showDialogWithButton(activity, "Insufficient coins. Purchase coins?",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // The coin purchase screen is started over the activity, and only then
                            // is this dialog closed.
                            activity.openCoinPurchase();
                            dismiss();
                        }
                    }, "Buy Coins");
        } else {
            // The dialog is closed before the order starts, so the progress and result messages
            // that purchaseFollowers shows appear on the activity alone.
            dismiss();
            activity.purchaseFollowers(count);
        }
    }
}
