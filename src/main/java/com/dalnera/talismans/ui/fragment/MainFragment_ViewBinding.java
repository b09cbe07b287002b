/*
 * Connects MainFragment's seven view fields to the views in an inflated layout, and clears them
 * again. ButterKnife.bind(fragment, view) looks this class up by name and runs the constructor,
 * which fills each field by id and type; unbind() sets every field back to null.
 * findRequiredViewAsType throws an exception naming the field if an id is missing or the view has
 * the wrong type.
 */
package com.dalnera.talismans.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalnera.talismans.R;

public class MainFragment_ViewBinding implements Unbinder {
    private MainFragment target;

    @UiThread
    public MainFragment_ViewBinding(MainFragment target, View source) {
        this.target = target;

        target.mMainRecyclerView = Utils.findRequiredViewAsType(source, R.id.user_analytics_rv, "field 'mMainRecyclerView'", RecyclerView.class);
        target.mNoInternetConnection = Utils.findRequiredViewAsType(source, R.id.no_internet_connection, "field 'mNoInternetConnection'", TextView.class);
        target.progressLayout = Utils.findRequiredViewAsType(source, R.id.progress_layout, "field 'progressLayout'", LinearLayout.class);
        target.progressBar = Utils.findRequiredViewAsType(source,  R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
        target.followersProgressText = Utils.findRequiredViewAsType(source,  R.id.followers_progress_text, "field 'followersProgressText'", TextView.class);
        target.followingProgressText = Utils.findRequiredViewAsType(source,  R.id.following_progress_text, "field 'followingProgressText'", TextView.class);
        target.userInfoProgress = Utils.findRequiredViewAsType(source, R.id.pb_user_info, "field 'userInfoProgress'", ProgressBar.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        // Copied to a local before this.target is cleared, so that the fields can still be reset.
        MainFragment target = this.target;
        // A second unbind() throws, because the first call has already set target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.mMainRecyclerView = null;
        target.mNoInternetConnection = null;
        target.progressLayout = null;
        target.progressBar = null;
        target.followersProgressText = null;
        target.followingProgressText = null;
        target.userInfoProgress = null;
    }
}
