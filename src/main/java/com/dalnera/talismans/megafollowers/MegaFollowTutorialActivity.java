/*
 * Shows the how-it-works screen under a toolbar. Each of its three actions closes the screen. The
 * buy-coins action first starts PurchaseCoinsActivity, so the user lands there rather than back on
 * the tutorial.
 */
package com.dalnera.talismans.megafollowers;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dalnera.talismans.R;
import com.dalnera.talismans.core.BaseActivity;

public class MegaFollowTutorialActivity extends BaseActivity {

    @BindView(R.id.toolbar)
    Toolbar mToolbar;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mg_tutorial);
        // Binding has to happen after setContentView and before setSupportActionBar, which needs
        // mToolbar to be set.
        ButterKnife.bind(this);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setTitle("How does this works?");
    }

    @OnClick(R.id.btn_buy_coins_tut)
    void buyCoins() {
        startActivity(new Intent(this, PurchaseCoinsActivity.class));
        // The tutorial finishes after starting coin purchase, so pressing back from that screen
        // skips the tutorial.
        finish();
    }

    @OnClick(R.id.btn_follow_tut)
    void follow() {
        finish();
    }

    @OnClick(R.id.cv_purchase_followers_tut)
    void buyFollowers() {
        finish();
    }

}
