/*
 * Shows the main list of feature rows and drives the loading of the current user's followers and
 * following lists. onCreateView binds the views, styles the spinners, builds the list and calls
 * loadData, which starts one background task per list. Each task streams status text to its own
 * label and, on success, sets its loaded flag; whichever finishes second calls onDataLoaded to
 * hide the progress layout and mark the list as collecting. The two loaded flags block taps on
 * feature rows until both are set. A fetch that reports login required opens a login dialog, and a
 * successful login finishes the hosting activity.
 */
package com.dalnera.talismans.ui.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.crashlytics.android.Crashlytics;
import com.dalnera.talismans.R;
import com.dalnera.talismans.client.core.InstagramHttpClient;
import com.dalnera.talismans.client.pojo.LoginResponse;
import com.dalnera.talismans.callbacks.LoginCallback;
import com.dalnera.talismans.callbacks.ItemClickCallback;
import com.dalnera.talismans.managers.AccountsManager;
import com.dalnera.talismans.managers.UserList;
import com.dalnera.talismans.managers.UserListRegistry;
import com.dalnera.talismans.globalshoutout.GlobalShoutoutStore;
import com.dalnera.talismans.model.MyAccount;
import com.dalnera.talismans.ui.activity.FeatureActivity;
import com.dalnera.talismans.ui.activity.MainActivity;
import com.dalnera.talismans.ui.adapter.MainAdapter;
import com.dalnera.talismans.ui.dialog.LoginDialog;
import com.dalnera.talismans.ui.dialog.StatsDialog;
import com.dalnera.talismans.ui.ghost_followers.AppLog;
import com.dalnera.talismans.util.AppUtils;
import com.dalnera.talismans.util.FeedbackDialog;
import com.dalnera.talismans.util.Tasks;
import com.dalnera.talismans.util.WhitelistUtils;

/**
 * A fragment that contains the recyclerview of features and statistics.
 */
public class MainFragment extends Fragment {
    @BindView(R.id.user_analytics_rv)
    RecyclerView mMainRecyclerView;

    @BindView(R.id.no_internet_connection)
    TextView mNoInternetConnection;

    @BindView(R.id.progress_layout)
    LinearLayout progressLayout;

    @BindView(R.id.progress_bar)
    ProgressBar progressBar;

    @BindView(R.id.followers_progress_text)
    TextView followersProgressText;

    @BindView(R.id.following_progress_text)
    TextView followingProgressText;

    @BindView(R.id.pb_user_info)
    ProgressBar userInfoProgress;

    private Context mContext;
    private MainActivity mActivity;
    /**
     * Each task sets its own flag on success, and onDataLoaded forces both to true; while either
     * is false, isStillLoading blocks taps on feature rows.
     */
    private boolean mFollowingLoaded;
    private boolean mFollowersLoaded;
    /**
     * Kept so that showLoadingDialog(false) can dismiss the dialog it last showed; the reference
     * is not cleared after dismissal.
     */
    private ProgressDialog progressDialog;
    /**
     * Handles of the last started tasks. checkLoadState treats a null handle as "nothing started
     * yet" and reads getStatus to avoid starting a second run while one is RUNNING.
     */
    private AsyncTask followersTask;
    private AsyncTask followingTask;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_main, container, false);
        // Fills the @BindView fields; it must run before setupProgressBars and loadData, which use
        // them.
        ButterKnife.bind(this, view);
        mContext = getActivity();
        // The cast throws ClassCastException if another activity hosts this fragment; mActivity is
        // used to call onFeatureOpened.
        mActivity = (MainActivity) getActivity();
        setupProgressBars();
        // Passing false lets loadData skip fetching when the current list has already finished
        // collecting, for example when the view is recreated.
        loadData(false);
        return view;
    }

    /**
     * Also builds the recycler view, so the adapter exists before loadData or any refresh method
     * calls getAdapter().
     */
    private void setupProgressBars() {
        setupRecyclerView();
        // SRC_IN recolours the opaque pixels of each spinner drawable with the given colour and
        // keeps their shape.
        progressBar.getIndeterminateDrawable().setColorFilter(
                ContextCompat.getColor(mContext, R.color.md_yellow_700), PorterDuff.Mode.SRC_IN);
        userInfoProgress.getIndeterminateDrawable().setColorFilter(
                ContextCompat.getColor(mContext, R.color.md_deep_purple_600), PorterDuff.Mode.SRC_IN);
    }

    /**
     * Rebinds rows 1 and 2 only. getAdapter() is not null-checked here, so callers must wait until
     * onCreateView has run.
     */
    public void refreshFollowerCounts() {
        mMainRecyclerView.getAdapter().notifyItemChanged(1);
        mMainRecyclerView.getAdapter().notifyItemChanged(2);
    }

    public void refreshShoutoutItem() {
        mMainRecyclerView.getAdapter().notifyItemChanged(7);
    }

    public void refreshGetLikesItem() {
        mMainRecyclerView.getAdapter().notifyItemChanged(6);
    }

    /**
     * Retries after an error: it shows the progress layout, clears the error label and lets
     * checkLoadState decide which fetch to rerun.
     */
    public void reloadData() {
        setProgressVisible(true);
        hideErrorText();
        checkLoadState();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rows 6 and 7 are rebound each time the fragment resumes; the checks stop this from
        // failing when the view or the adapter is not set.
        if (mMainRecyclerView != null && mMainRecyclerView.getAdapter() != null) {
            mMainRecyclerView.getAdapter().notifyItemChanged(7);
            mMainRecyclerView.getAdapter().notifyItemChanged(6);
        }
    }

    /**
     * A login still running when the view goes is ignored once detached, so its please-wait
     * dialog is dismissed here.
     */
    @Override
    public void onDestroyView() {
        showLoadingDialog(false);
        super.onDestroyView();
    }

    /**
     * With force false, a list that is already collecting goes straight to onDataLoaded, which
     * sets both flags without a fetch. Otherwise the collecting mark and both flags are reset,
     * both labels are cleared, and both fetches start.
     */
    private void loadData(boolean force) {
        // Without a current list there is nothing to fetch, so the error label replaces the
        // spinner.
        if (UserListRegistry.getInstance().getCurrent() == null) {
            MainFragment.this.setErrorText(getString(R.string.generic_error_text));
            setProgressVisible(false);
            return;
        } else if (!force && UserListRegistry.getInstance().getCurrent().isCollecting()) {
            onDataLoaded();
            return;
        }
        // Cleared before fetching, so the list counts as collecting again only after onDataLoaded
        // runs once both fetches have succeeded.
        UserListRegistry.getInstance().getCurrent().setCollecting(false);
        mFollowersLoaded = false;
        mFollowingLoaded = false;
        setProgressVisible(true);
        setProgressText("", followersProgressText);
        setProgressText("", followingProgressText);
        // THREAD_POOL_EXECUTOR lets the two fetches run at the same time; a plain execute() would
        // run them one after the other on the serial executor.
        followersTask = new FollowersLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        followingTask = new FollowingLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Decides what reloadData reruns. If only the followers list has a cursor, only
     * FollowersLoadTask restarts and mFollowingLoaded keeps its value, and the same holds the
     * other way round. With cursors on both lists or on neither, loadData(true) fetches both
     * again.
     */
    private void checkLoadState() {
        // A null handle means loadData never started the tasks, for example because there was no
        // current list, so loading starts from scratch.
        if (followingTask == null || followersTask == null) {
            loadData(true);
            return;
        }
        // A retry made during loading does nothing more; reloadData has already shown the progress
        // layout and hidden the error label by this point.
        if (followersTask.getStatus() == AsyncTask.Status.RUNNING || followingTask.getStatus() == AsyncTask.Status.RUNNING) {
            AppLog.info("MAIN_FRAGMENT", "Data still loading. Ignoring.");
            return;
        }
        // getCurrent() is not null-checked here. Both handles are non-null at this point, and
        // loadData sets them only after it has found a current list.
        boolean hasFollowersCursor = UserListRegistry.getInstance().getCurrent().hasFollowersCursor();
        boolean hasFollowingCursor = UserListRegistry.getInstance().getCurrent().hasFollowingCursor();
        if (!hasFollowersCursor && !hasFollowingCursor) {
            loadData(true);
        } else if (hasFollowersCursor && !hasFollowingCursor) {
            mFollowersLoaded = false;
            followersTask = new FollowersLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else if (hasFollowingCursor && !hasFollowersCursor) {
            mFollowingLoaded = false;
            followingTask = new FollowingLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else if (hasFollowersCursor && hasFollowingCursor) {
            loadData(true);
        }
    }

    /**
     * Loading task to load followers
     */
    class FollowersLoadTask extends AsyncTask<Void, Void, UserList.FetchResult> {

        @Override
        protected UserList.FetchResult doInBackground(Void... voids) {
            // Runs on a worker thread, and the listener may be called from there, which is why
            // setProgressText posts to the main thread. Progress updates stop once the fragment is
            // detached or the task is cancelled.
            return UserListRegistry.getInstance().getCurrent().fetchFollowers(status -> {
                if (MainFragment.this.isAdded() && !isCancelled()) {
                    MainFragment.this.setProgressText(status, followersProgressText);
                }
            });
        }

        @Override
        protected void onPostExecute(UserList.FetchResult result) {
            super.onPostExecute(result);
            // onPostExecute runs on the main thread even after the fragment has been detached, so
            // results for a fragment that is gone are dropped.
            if (!MainFragment.this.isAdded()) {
                return;
            }
            // On failure mFollowersLoaded stays false, so onDataLoaded is not reached and feature
            // taps stay blocked until a retry succeeds.
            if (result != UserList.FetchResult.NO_ERROR) {
                MainFragment.this.setErrorText(getString(R.string.generic_error_text));
                setProgressVisible(false);
                // Only the followers task reacts to ERROR_LOGIN_REQUIRED. It closes any feedback
                // dialog first, then shows the non-cancelable login dialog and a session-expired
                // message.
                if (result == UserList.FetchResult.ERROR_LOGIN_REQUIRED) {
                    FeedbackDialog.dismissFeedbackDialog();
                    showLoginDialog();
                    AppUtils.showTitledMessage(getActivity(), null, getString(R.string.session_expired_msg));
                }
                return;
            }
            // Whichever task finishes second sees the other flag set and calls onDataLoaded. Both
            // onPostExecute methods run on the main thread, so the two flag checks cannot
            // interleave.
            mFollowersLoaded = true;
            if (mFollowingLoaded) {
                onDataLoaded();
            }
        }
    }

    /**
     * Loading task to load following data
     */
    class FollowingLoadTask extends AsyncTask<Void, Void, UserList.FetchResult> {

        @Override
        protected UserList.FetchResult doInBackground(Void... voids) {
            return UserListRegistry.getInstance().getCurrent().fetchFollowing(new UserList.FetchListener() {
                @Override
                public void onProgress(String status) {
                    if (!MainFragment.this.isAdded() || isCancelled()) {
                        return;
                    }
                    setProgressText(status, followingProgressText);
                }
            });
        }

        @Override
        protected void onPostExecute(UserList.FetchResult result) {
            super.onPostExecute(result);
            if (!MainFragment.this.isAdded()) {
                return;
            }
            // Unlike the followers task, this task shows only the generic error when a fetch
            // fails, whatever the result code.
            if (result != UserList.FetchResult.NO_ERROR) {
                setProgressVisible(false);
                setErrorText(getString(R.string.generic_error_text));
                return;
            }
            mFollowingLoaded = true;
            if (mFollowersLoaded) {
                onDataLoaded();
            }
        }
    }

    /**
     * True until both flags are set; only the item click listener uses it.
     */
    private boolean isStillLoading() {
        return !mFollowersLoaded || !mFollowingLoaded;
    }

    /**
     * Setup the feature view
     */
    private void setupRecyclerView() {
        MainAdapter adapter = new MainAdapter(mContext);
        adapter.setClickListener(new ItemClickCallback() {
            @Override
            public void onItemClick(int position) {
                // While either list is still loading, taps on rows other than 4, 6 and 7 are
                // refused with a toast; rows 4, 6 and 7 work at any time.
                if (isFeaturePosition(position) && isStillLoading()) {
                    AppUtils.showToast(mContext, getString(R.string.generic_data_loading_msg));
                    return;
                }
                // Row 4 opens StatsDialog in place, with this fragment passed to it, and does not
                // start FeatureActivity.
                if (position == 4) {
                    new StatsDialog(MainFragment.this).show();
                    return;
                }
                // open the feature screen for the selected position
                Intent intent = new Intent(mContext, FeatureActivity.class);
                // FeatureActivity receives the tapped row index under the "position" extra;
                // openShoutoutFeature sends 7 the same way.
                intent.putExtra("position", position);
                startActivity(intent);
                // Every row that reaches this point is reported to MainActivity through
                // onFeatureOpened, except rows 6 and 7.
                if (position != 7 && position != 6) {
                    mActivity.onFeatureOpened();
                }
            }
        });
        mMainRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mMainRecyclerView.setAdapter(adapter);
        // addItemDecoration adds to any decorations already set instead of replacing them, so each
        // call on the same view adds another set of margins.
        mMainRecyclerView.addItemDecoration(new MarginItemDecoration());
    }

    /**
     * Rows 4, 6 and 7 stay usable while loading; every other index counts as a feature row.
     */
    private boolean isFeaturePosition(int position) {
        return position != 7 && position != 6 && position != 4;
    }

    /**
     * Gives every row an 8dp gap below it, and every row except the first 8dp insets on the left
     * and right, so the first row spans the full width.
     */
    public class MarginItemDecoration extends RecyclerView.ItemDecoration {
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.bottom = getResources().getDimensionPixelOffset(R.dimen.dimen_8dp);
            int position = parent.getChildLayoutPosition(view);
            // side margins only for views other than the first one
            if (position != 0) {
                outRect.right = getResources().getDimensionPixelOffset(R.dimen.dimen_8dp);
                outRect.left = getResources().getDimensionPixelOffset(R.dimen.dimen_8dp);
            }
        }
    }

    /**
     * open global shoutout feature
     */
    public void openShoutoutFeature() {
        // Same result as tapping row 7: there is no loading check and no onFeatureOpened call.
        Intent intent = new Intent(mContext, FeatureActivity.class);
        intent.putExtra("position", 7);
        startActivity(intent);
    }

    /**
     * login dialog
     */
    private void showLoginDialog() {
        // Each submit shows the please-wait dialog and starts a login with the entered
        // credentials.
        LoginDialog.LoginDialogListener listener = new LoginDialog.LoginDialogListener() {
            @Override
            public void onLogin(String username, String password, boolean follow) {
                MainFragment.this.showLoadingDialog(true);
                MainFragment.this.login(username, password);
            }
        };
        LoginDialog loginDialog = new LoginDialog(getActivity(), listener, false);
        // Not cancelable, so the user has to submit; a failed login opens a fresh dialog from the
        // login callback.
        loginDialog.setCancelable(false);
        loginDialog.show();
        // The dialog is widened to the screen width after show(); the window is null-checked
        // before use.
        Window window = loginDialog.getWindow();
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * Does nothing while the fragment is detached, since getActivity() and getString() need it
     * attached. Each show overwrites progressDialog, and a dismiss acts on the last dialog shown.
     */
    private void showLoadingDialog(boolean visible) {
        if (!isAdded()) {
            return;
        }
        if (visible) {
            progressDialog = ProgressDialog.show(getActivity(), null, getString(R.string.please_wait), true, false);
        } else if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * perform login using username and password of user
     *
     * @param username the username
     * @param password the password
     */
    private void login(String username, String password) {
        // The current account is removed from AccountsManager, and its list is unregistered,
        // before the request is sent; both are gone whether or not the login succeeds.
        MyAccount currentAccount = AccountsManager.getInstance().getCurrentAccount();
        AccountsManager.getInstance().removeAccount(currentAccount);
        UserListRegistry.getInstance().unregister(currentAccount);
        final InstagramHttpClient httpClient = InstagramHttpClient.getInstance();
        httpClient.loginAsync(username, password, new LoginCallback() {
            @Override
            public void onLogin(LoginResponse loginResponse) {
                // A detached fragment ignores the result; onDestroyView has already dismissed the
                // please-wait dialog.
                if (!MainFragment.this.isAdded()) {
                    return;
                }
                MainFragment.this.showLoadingDialog(false);
                // A null response and a response without a logged-in user both count as failure.
                // The response's message is shown when there is a response, and the generic error
                // otherwise; then the login dialog opens again for another try.
                if (loginResponse == null || loginResponse.getLoggedInUser() == null) {
                    String message;
                    if (loginResponse == null) {
                        message = getString(R.string.generic_error_text);
                    } else {
                        message = loginResponse.getMessage();
                    }
                    Crashlytics.logException(new Exception("Login Error. Message: " + message));
                    MainFragment.this.showLoginDialog();
                    AppUtils.showMessage(MainFragment.this.getActivity(), message);
                } else {
                    // On success the hosting activity finishes; this fragment does not reload its
                    // data itself.
                    MainFragment.this.getActivity().finish();
                }
            }
        });
    }

    /**
     * Called once both followers and following are loaded.
     */
    private void onDataLoaded() {
        // loadData also reaches this method without any fetch, so the flags are set here rather
        // than left to the tasks.
        mFollowingLoaded = true;
        mFollowersLoaded = true;
        // Marks the list as collecting, which lets a later loadData(false) skip the fetch.
        UserListRegistry.getInstance().getCurrent().setCollecting(true);
        setProgressVisible(false);
        WhitelistUtils.scheduleWhitelistUpdate();
        // Row 7 is rebound only when the shoutout store reports that it has loaded.
        if (GlobalShoutoutStore.getInstance().isLoaded()) {
            mMainRecyclerView.getAdapter().notifyItemChanged(7);
        }
    }

    /**
     * Posts its work to the main thread, so callers on any thread can use it. The text changes
     * only while the label is hidden: a second error arriving while one is shown keeps the first
     * message until hideErrorText runs.
     */
    public void setErrorText(String msg) {
        Tasks.runOnMain(new Runnable() {
            @Override
            public void run() {
                if (MainFragment.this.mNoInternetConnection.getVisibility() == View.GONE || MainFragment.this.mNoInternetConnection.getVisibility() == View.INVISIBLE) {
                    MainFragment.this.mNoInternetConnection.setText(msg);
                    MainFragment.this.mNoInternetConnection.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    public void hideErrorText() {
        Tasks.runOnMain(new Runnable() {
            @Override
            public void run() {
                if (MainFragment.this.mNoInternetConnection.getVisibility() == View.VISIBLE) {
                    MainFragment.this.mNoInternetConnection.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Posted through Tasks.runOnMain, like the other view helpers, so it can be called off the
     * main thread.
     */
    private void setProgressVisible(boolean visible) {
        Tasks.runOnMain(new Runnable() {
            @Override
            public void run() {
                progressLayout.setVisibility((visible ? View.VISIBLE : View.GONE));
            }
        });
    }

    /**
     * Called from the fetch listeners on worker threads, so the view update is posted to the main
     * thread.
     */
    private void setProgressText(String text, TextView view){
        Tasks.runOnMain(new Runnable() {
            @Override
            public void run() {
                view.setText(text);
            }
        });
    }

}
