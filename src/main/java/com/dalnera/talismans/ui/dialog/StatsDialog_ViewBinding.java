/*
 * Assigns StatsDialog's @BindView fields from a source view and attaches the click handler for
 * close, then reverses both in unbind. The constructor looks up each id with ButterKnife's
 * required-view helpers, which throw when a view is missing or of the wrong type. unbind clears
 * the fields and detaches the listener, and may run only once, since a second call throws.
 */
package com.dalnera.talismans.ui.dialog;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalnera.talismans.R;

public class StatsDialog_ViewBinding implements Unbinder {
    private StatsDialog target;

    /**
     * Kept so unbind can remove the click listener it attached.
     */
    private View closeView;

    @UiThread
    public StatsDialog_ViewBinding(final StatsDialog target, View source) {
        this.target = target;

        View view;
        target.errorView = Utils.findRequiredView(source, R.id.error_view, "field 'errorView'");
        target.statsView = Utils.findRequiredView(source, R.id.stats_view, "field 'statsView'");
        target.followCount = Utils.findRequiredViewAsType(source, R.id.tv_total_followers, "field 'followCount'", TextView.class);
        target.viewCount = Utils.findRequiredViewAsType(source, R.id.tv_total_views, "field 'viewCount'", TextView.class);
        target.totalLikeCount = Utils.findRequiredViewAsType(source, R.id.tv_total_likes, "field 'totalLikeCount'", TextView.class);
        target.lastPostLikeCount = Utils.findRequiredViewAsType(source, R.id.tv_total_likes_last, "field 'lastPostLikeCount'", TextView.class);
        target.btnBookSlot = Utils.findRequiredViewAsType(source, R.id.btn_book_slot, "field 'btnBookSlot'", TextView.class);
        target.profilePic = Utils.findRequiredViewAsType(source, R.id.iv_profile_pic, "field 'profilePic'", ImageView.class);
        view = Utils.findRequiredView(source, R.id.btn_book_slot_2, "method 'close'");
        closeView = view;
        // The debouncing listener suppresses rapid repeat taps, so close is not run twice from one
        // burst.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.close();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        StatsDialog target = this.target;
        // A null target means unbind already ran.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared before the field nulling so any later call hits the check above.
        this.target = null;

        target.errorView = null;
        target.statsView = null;
        target.followCount = null;
        target.viewCount = null;
        target.totalLikeCount = null;
        target.lastPostLikeCount = null;
        target.btnBookSlot = null;
        target.profilePic = null;

        // Detaching the listener stops it from holding the dialog through target after unbinding.
        closeView.setOnClickListener(null);
        closeView = null;
    }
}
