/*
 * Lists accounts the current user follows that do not follow back, minus whitelisted ones, and
 * lets the user select, whitelist or unfollow them. onCreateView binds the views, registers this
 * fragment with the hosting FeatureActivity, and starts LoadUnfollowersTask when both lists in
 * UserListRegistry's current entry exist. The task fills the shared unfollowers field in the
 * background. Then onPostExecute, on the UI thread, builds the NonFollowersAdapter, the swipe
 * helper and the gap decoration. The options menu and the public clearSelection and
 * unfollowSelected act only once that adapter exists, and the background-service option passes
 * along the unfollowers list.
 */
package com.dalnera.talismans.ui.fragment;

import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.dalnera.talismans.App;
import com.dalnera.talismans.R;
import com.dalnera.talismans.managers.AccountsManager;
import com.dalnera.talismans.managers.UserListRegistry;
import com.dalnera.talismans.automation.OneClickUnfollowService;
import com.dalnera.talismans.client.pojo.User;
import com.dalnera.talismans.database.UserDatabase;
import com.dalnera.talismans.ui.activity.FeatureActivity;
import com.dalnera.talismans.ui.adapter.NonFollowersAdapter;
import com.dalnera.talismans.ui.ghost_followers.AppLog;
import com.dalnera.talismans.util.AppUtils;
import com.dalnera.talismans.util.Lists;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows accounts the current user follows that do not follow back, minus whitelisted users. Rows
 * can be bulk-selected from the menu or swiped to whitelist them.
 */
public class UnfollowFragment extends Fragment {

    private RecyclerView recyclerView;
    private NonFollowersAdapter adapter;

    private LinearLayout loadingLayout;
    private LinearLayout errorLayout;

    private TextView progressTxt;
    private TextView progressSubText;

    /**
     * Assigned in bindViews by casting getActivity, so the host must be a FeatureActivity. It is
     * used to check and exit action mode and to register this fragment as the current one.
     */
    public FeatureActivity activity;

    private TextView noUnfollowersText;

    /**
     * Written on the background thread by LoadUnfollowersTask and read on the UI thread
     * afterwards. It is null until the first load starts, and the same object is handed to the
     * adapter and put into the service intent.
     */
    private ArrayList<User> unfollowers;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is not called for this fragment.
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_non_followers, container, false);

        bindViews(view);
        if (UserListRegistry.getInstance().getCurrent().getFollowers() != null && UserListRegistry.getInstance().getCurrent().getFollowing() != null) {
            loadUnfollowers();
        }

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Item IDs 1, 1000 and 1001 are matched in onOptionsItemSelected; 1 and 1000 use
        // App.maxAccounts as the count.
        menu.add(Menu.NONE, 1, Menu.NONE, "Unfollow First " + App.maxAccounts);
        menu.add(Menu.NONE, 1000, Menu.NONE, "Unfollow Last " + App.maxAccounts);
        menu.add(Menu.NONE, 1001, Menu.NONE, "Unfollow All in Background");
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Before the load completes there is no adapter, so every menu item falls through to the
        // default handling.
        if (adapter == null) {
            return super.onOptionsItemSelected(item);
        }

        // Ends any ongoing action mode before the new selection or service start.
        if (activity.isActionMode()) {
            activity.exitActionMode();
        }

        // selectFirstN and selectLastN both receive App.maxAccounts, which is the same count the
        // menu titles show.
        if (item.getItemId() == 1) {
            adapter.selectFirstN(App.maxAccounts);
        } else if (item.getItemId() == 1000) {
            adapter.selectLastN(App.maxAccounts);
        } else if (item.getItemId() == 1001) {
            startUnfollowService();
        }

        return super.onOptionsItemSelected(item);
    }

    private void startUnfollowService() {
        // Allows only one run at a time. If the service reports that it is running, the user gets
        // a toast and nothing is sent. Otherwise the intent carries the whole unfollowers list as
        // parcelables under user_list and the current account under owner_user.
        if (OneClickUnfollowService.Companion.checkServiceRunning()) {
            AppUtils.showToast(getActivity(), "Already running");
        } else {
            Intent intent = new Intent(getActivity(), OneClickUnfollowService.class);
            intent.putParcelableArrayListExtra("user_list", unfollowers);
            intent.putExtra("owner_user", AccountsManager.getInstance().getCurrentAccount());
            getActivity().startService(intent);
        }
    }

    private void bindViews(View view) {
        // activity must be assigned here, before setCurrentFragment and before any menu or swipe
        // callback reads it.
        activity = (FeatureActivity) getActivity();
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        loadingLayout = (LinearLayout) view.findViewById(R.id.loading_layout);
        errorLayout = (LinearLayout) view.findViewById(R.id.error_layout);
        ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.pbar);
        progressTxt = (TextView) view.findViewById(R.id.progressTxt);
        progressSubText = (TextView) view.findViewById(R.id.progressTxt2);
        noUnfollowersText = (TextView) view.findViewById(R.id.no_unfollowers_text);
        AppUtils.setProgressColor(progressBar, ContextCompat.getColor(getActivity(), R.color.md_deep_orange_500));
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        activity.setCurrentFragment(this);
    }

    /**
     * This method and unfollowSelected do nothing until the load has created the adapter.
     */
    public void clearSelection() {
        if (adapter != null) {
            adapter.clearSelection();
        }
    }

    public void unfollowSelected() {
        if (adapter != null) {
            adapter.massUnfollowSelected();
        }
    }

    private void showResults(boolean isError) {
        setErrorVisible(isError);
        setLoadingVisible(false);
    }

    private void loadUnfollowers() {
        // Runs from onCreateView on the UI thread, where runOnUiThread applies the text resets
        // immediately.
        setLoadingVisible(true);
        setProgressText("");
        setProgressSubText("");

        LoadUnfollowersTask task = new LoadUnfollowersTask();
        task.execute();
    }

    /**
     * Computes followings minus followers in the background and drops whitelisted users. The
     * adapter is then built on the UI thread in onPostExecute.
     */
    class LoadUnfollowersTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            if (UserListRegistry.getInstance().getCurrent().getFollowers() != null && UserListRegistry.getInstance().getCurrent().getFollowing() != null) {
                List<User> followers = UserListRegistry.getInstance().getCurrent().getFollowers();
                List<User> followings = UserListRegistry.getInstance().getCurrent().getFollowing();
                // Each run assigns a new list to the field, so an adapter from an earlier run
                // keeps its own older list.
                unfollowers = new ArrayList<>();

                // Example: followings {A, B, C} and followers {B} give {A, C}. Membership uses
                // User.equals through List.contains.
                for (int i = 0; i < followings.size(); ++i) {
                    // Stops the scan once the fragment is detached. onPostExecute still runs, but
                    // its isAdded check skips the UI work.
                    if (!isAdded()) {
                        return null;
                    }

                    final User user = followings.get(i);
                    boolean doesFollow = followers.contains(user);
                    if (!doesFollow) {
                        unfollowers.add(user);
                    }
                }

                // The whitelist is filtered only while the fragment is attached. A detach at this
                // point leaves the list unfiltered, but onLoadFinished then shows nothing.
                if (isAdded() && getActivity() != null) {
                    removeWhitelisted(unfollowers);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            onLoadFinished(aVoid);
        }

        protected void onLoadFinished(Void result) {
            super.onPostExecute(result);
            if (isAdded()) {
                showResults(false);
                adapter = new NonFollowersAdapter(activity, unfollowers, UnfollowFragment.class.getSimpleName());
                recyclerView.setAdapter(adapter);
                // A failure while setting up swiping or the decoration is logged to Crashlytics,
                // and the list still shows without those extras.
                try {
                    attachSwipeToDelete();
                    addDividerDecoration();
                } catch (Exception e) {
                    Crashlytics.logException(e);
                }
                // isNullOrEmpty also covers unfollowers still being null when the background
                // branch was skipped on the first run.
                if (Lists.isNullOrEmpty(unfollowers)) {
                    noUnfollowersText.setVisibility(View.VISIBLE);
                } else {
                    noUnfollowersText.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Runs on the background thread. removeAll matches by User.equals and drops every element
     * equal to a whitelisted user. Example: unfollowers {A, B, C} with whitelist {B} leave {A, C}.
     * A null whitelist leaves the list as it is, and any exception is logged instead of failing
     * the load.
     */
    private void removeWhitelisted(List<User> listToBeModified) {
        try {
            AppLog.verbose("NON_FOLLOWERS_FRAGMENT", "Removing whitelisted users from non followers.");
            List<User> whitelisted = UserDatabase.getInstance().getWhitelist(AccountsManager.getInstance().getCurrentUserId());
            if (whitelisted != null) {
                listToBeModified.removeAll(whitelisted);
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    private void setLoadingVisible(boolean visible) {
        if (isAdded()) {
            loadingLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    private void setErrorVisible(boolean visible) {
        if (isAdded()) {
            errorLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    private void setProgressText(String text) {
        // getActivity must be non-null when this is called, because the update is posted through
        // it.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isAdded()) {
                    progressTxt.setText(text);
                }
            }
        });
    }

    private void setProgressSubText(String text) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isAdded()) {
                    progressSubText.setText(text);
                }
            }
        });
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Undoes the registration made in bindViews, so the activity no longer holds this fragment
        // as current.
        activity.setCurrentFragment(null);
    }

    /**
     * Enables swiping rows to the left, drawing a green background with a check icon behind them.
     */
    private void attachSwipeToDelete() {
        // Drag flags 0 and swipe flag LEFT mean rows cannot be dragged and can only be swiped to
        // the left.
        ItemTouchHelper.SimpleCallback simpleItemTouchCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT) {
            Drawable background;
            Drawable doneIcon;
            // The drawables are built on the first draw rather than when the callback is created,
            // and iconReady stops them from being rebuilt.
            boolean iconReady;
            int iconMargin;

            private void prepareIcons() {
                background = new ColorDrawable(ContextCompat.getColor(getActivity(), R.color.md_green_500));
                doneIcon = ContextCompat.getDrawable(getActivity(), R.mipmap.ic_done_white_24dp);
                doneIcon.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
                iconMargin = (int) getActivity().getResources().getDimension(R.dimen.ic_clear_margin);
                iconReady = true;
            }

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                // Dragging is disabled, so no move is ever accepted.
                return false;
            }

            @Override
            public int getSwipeDirs(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {

                // Returning 0 disables swiping for every row while the activity is in action mode.
                if (activity.isActionMode()) {
                    return 0;
                }

                return super.getSwipeDirs(recyclerView, viewHolder);
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int swipeDir) {
                // The adapter receives the row's current position, and this callback changes no
                // list itself.
                adapter.addToWhitelist(viewHolder.getAdapterPosition());
            }

            @Override
            public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {

                View itemView = viewHolder.itemView;
                int itemHeight = itemView.getBottom() - itemView.getTop();

                // A row no longer bound to a position gets neither the background nor super's
                // drawing.
                if (viewHolder.getAdapterPosition() == RecyclerView.NO_POSITION) {
                    return;
                }

                if (!iconReady) {
                    prepareIcons();
                }

                // dX is negative during a left swipe, so the green rectangle spans from right plus
                // dX to the right edge. Example: right 1080 and dX -300 give a background from 780
                // to 1080.
                background.setBounds(itemView.getRight() + (int) dX, itemView.getTop(), itemView.getRight(), itemView.getBottom());
                background.draw(c);

                int intrinsicWidth = doneIcon.getIntrinsicWidth();
                // The icon is drawn as a square of its intrinsic width, centred vertically and
                // inset by iconMargin from the right edge. Example: item top 0, height 200 and
                // width 48 give an icon from 76 to 124.
                int doneIconTop = itemView.getTop() + (itemHeight - intrinsicWidth) / 2;
                int doneIconLeft = itemView.getRight() - iconMargin - intrinsicWidth;
                int doneIconRight = itemView.getRight() - iconMargin;
                int doneIconBottom = doneIconTop + intrinsicWidth;

                doneIcon.setBounds(doneIconLeft, doneIconTop, doneIconRight, doneIconBottom);
                doneIcon.draw(c);

                // super applies the swipe offset to the row view itself.
                super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
            }

        };
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(simpleItemTouchCallback);
        itemTouchHelper.attachToRecyclerView(recyclerView);
    }

    // Fills the gap left by a removed row while the item animator runs
    private void addDividerDecoration() {

        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            Drawable background;
            boolean ready;

            private void prepareBackground() {
                background = new ColorDrawable(ContextCompat.getColor(getActivity(), R.color.md_green_500));
                ready = true;
            }

            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                if (!ready) {
                    prepareBackground();
                }

                // Outside item animations there is no gap to fill, so nothing is drawn, although
                // the background is still prepared on the first call.
                if (!parent.getItemAnimator().isRunning()) {
                    return;
                }

                View lastViewComingDown = null;
                View firstViewComingUp = null;

                int left = 0;
                int right = parent.getWidth();

                int top = 0;
                int bottom = 0;

                // Scans the laid-out children in order. A negative translationY marks a row still
                // above its final place and moving down, and the last such row is kept. A positive
                // translationY marks a row moving up, and only the first such row is kept.
                int childCount = parent.getLayoutManager().getChildCount();
                for (int i = 0; i < childCount; ++i) {
                    View child = parent.getLayoutManager().getChildAt(i);

                    if (child.getTranslationY() < 0) {
                        lastViewComingDown = child;
                    } else if (child.getTranslationY() > 0 && firstViewComingUp == null) {
                        firstViewComingUp = child;
                    }
                }

                // The band runs from the drawn bottom of the row coming down to the drawn top of
                // the row coming up. Example: a bottom of 400 with translation -100 and a top of
                // 400 with translation 200 give a band from 300 to 600.
                if (lastViewComingDown != null && firstViewComingUp != null) {
                    top = lastViewComingDown.getBottom() + (int) lastViewComingDown.getTranslationY();
                    bottom = firstViewComingUp.getTop() + (int) firstViewComingUp.getTranslationY();
                } else if (lastViewComingDown != null) {
                    top = lastViewComingDown.getBottom() + (int) lastViewComingDown.getTranslationY();
                    bottom = lastViewComingDown.getBottom();
                } else if (firstViewComingUp != null) {
                    top = firstViewComingUp.getTop();
                    bottom = firstViewComingUp.getTop() + (int) firstViewComingUp.getTranslationY();
                }

                // When no row is translated, top and bottom stay 0 and the bounds are empty, so
                // nothing visible is drawn.
                background.setBounds(left, top, right, bottom);
                background.draw(c);

                super.onDraw(c, parent, state);
            }

        });
    }

}
