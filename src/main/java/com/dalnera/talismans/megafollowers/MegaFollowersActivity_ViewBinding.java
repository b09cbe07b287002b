/*
 * Connects the views of MegaFollowersActivity's layout to its fields and click handlers, and later
 * releases them. The constructor looks up each view by id under source, assigns eight fields in
 * target and attaches eight debounced listeners that forward clicks to the activity's methods. It
 * keeps each clicked view in its own field so that unbind can detach the listener later. unbind
 * must run once, after the constructor; it clears the activity's fields first and then the
 * listeners. ButterKnife.bind finds this class by name and calls the constructor, so the field and
 * method names used here must match those in the activity.
 */
package com.dalnera.talismans.megafollowers;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalnera.talismans.R;

public class MegaFollowersActivity_ViewBinding implements Unbinder {
    /**
     * Set by the constructor and cleared by unbind; a null value marks the bindings as already
     * released.
     */
    private MegaFollowersActivity target;
    /**
     * These views are held only so unbind can remove their listeners; profile_pic, btn_skip and
     * btn_follow are also cast into target fields, while the other five have no field in target.
     */
    private View viewProfilePic;
    private View viewBtnSkip;
    private View viewBtnFollow;
    private View viewBuyFollowers;
    private View viewBtnBuyCoins;
    private View viewBtnBuyFollowers;
    private View viewTvHowWorks;
    private View viewBtnPromote;

    @UiThread
    public MegaFollowersActivity_ViewBinding(final MegaFollowersActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredView throws if source has no profile_pic view; the quoted text names the
        // field and method only for that error message.
        view = Utils.findRequiredView(source, R.id.profile_pic, "field 'mUserProfilePic' and method 'openInstagramProfile'");
        // castView checks that the view is an ImageView before assigning it, so changing the
        // layout element's type makes binding fail when the screen is created rather than at first
        // use.
        target.mUserProfilePic = Utils.castView(view, R.id.profile_pic, "field 'mUserProfilePic'", ImageView.class);
        viewProfilePic = view;
        // The debouncing listener drops a click that arrives while an earlier debounced click is
        // still pending, so a quick double tap calls openInstagramProfile once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.openInstagramProfile();
            }
        });
        // Views with no click handler are looked up and cast in one call and need no entry among
        // the view fields.
        target.mUsername = Utils.findRequiredViewAsType(source, R.id.username, "field 'mUsername'", TextView.class);
        view = Utils.findRequiredView(source, R.id.btn_skip, "field 'mBtnSkip' and method 'skipUser'");
        target.mBtnSkip = Utils.castView(view, R.id.btn_skip, "field 'mBtnSkip'", TextView.class);
        viewBtnSkip = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.skipUser();
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_follow, "field 'mBtnFollow' and method 'followUser'");
        target.mBtnFollow = Utils.castView(view, R.id.btn_follow, "field 'mBtnFollow'", TextView.class);
        viewBtnFollow = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.followUser();
            }
        });
        target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
        target.mImgBlur = Utils.findRequiredViewAsType(source, R.id.iv_img_blur, "field 'mImgBlur'", ImageView.class);
        target.mOwnerImage = Utils.findRequiredViewAsType(source, R.id.mg_image, "field 'mOwnerImage'", ImageView.class);
        target.mBuyFollowersText = Utils.findRequiredViewAsType(source, R.id.feature_text, "field 'mBuyFollowersText'", TextView.class);
        // buy_followers is only clicked and never assigned to a target field, so any View type is
        // accepted here.
        view = Utils.findRequiredView(source, R.id.buy_followers, "method 'buyFollowers'");
        viewBuyFollowers = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.buyFollowers();
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_buy_coins, "method 'buyCoins'");
        viewBtnBuyCoins = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.buyCoins();
            }
        });
        // btn_buy_followers is a separate view from buy_followers above and calls buyFollowersBtn
        // rather than buyFollowers.
        view = Utils.findRequiredView(source, R.id.btn_buy_followers, "method 'buyFollowersBtn'");
        viewBtnBuyFollowers = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.buyFollowersBtn();
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_how_works, "method 'howThisWorks'");
        viewTvHowWorks = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.howThisWorks();
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_promote, "method 'promote'");
        viewBtnPromote = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.promote();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        MegaFollowersActivity target = this.target;
        // A second unbind call stops here instead of reaching setOnClickListener on view fields
        // that the first call set to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling these fields drops the activity's references to its views.
        target.mUserProfilePic = null;
        target.mUsername = null;
        target.mBtnSkip = null;
        target.mBtnFollow = null;
        target.mToolbar = null;
        target.mImgBlur = null;
        target.mOwnerImage = null;
        target.mBuyFollowersText = null;

        // Removing each listener drops the anonymous object that holds target; the view field is
        // cleared after it.
        viewProfilePic.setOnClickListener(null);
        viewProfilePic = null;
        viewBtnSkip.setOnClickListener(null);
        viewBtnSkip = null;
        viewBtnFollow.setOnClickListener(null);
        viewBtnFollow = null;
        viewBuyFollowers.setOnClickListener(null);
        viewBuyFollowers = null;
        viewBtnBuyCoins.setOnClickListener(null);
        viewBtnBuyCoins = null;
        viewBtnBuyFollowers.setOnClickListener(null);
        viewBtnBuyFollowers = null;
        viewTvHowWorks.setOnClickListener(null);
        viewTvHowWorks = null;
        viewBtnPromote.setOnClickListener(null);
        viewBtnPromote = null;
    }
}
