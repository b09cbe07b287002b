/*
 * Shows a fixed six-row settings list whose rows are matched to actions by position. icons and
 * titles are parallel arrays indexed by adapter position. SettingsViewHolder.onClick maps
 * positions 0 to 5 to a warning dialog, sharing, rating, a contact link, clearing the stored
 * recent-unfollowers list and toggling notifications. Row 5's label is rewritten from
 * AppPreferences when the view is created and after each toggle, and notifyDataSetChanged follows
 * each rewrite. shareApp and the clearUnfollowers overloads are static and take a Context, so they
 * do not depend on this fragment's state.
 */
package com.dalnera.talismans.ui.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ShareEvent;
import com.dalnera.talismans.App;
import com.dalnera.talismans.R;
import com.dalnera.talismans.managers.AccountsManager;
import com.dalnera.talismans.callbacks.NullableCallback;
import com.dalnera.talismans.storage.FollowerStore;
import com.dalnera.talismans.util.AppPreferences;
import com.dalnera.talismans.util.AppUtils;

import java.util.ArrayList;

public class SettingsFragment extends Fragment {

    /**
     * Must stay in the same order as titles and hold at least titles.length entries, because
     * bindItem indexes both arrays with the same position.
     */
    private int[] icons = {
            R.mipmap.ic_error_outline_white_24dp,
            R.mipmap.ic_share_white_18dp,
            R.mipmap.ic_star_rate_white_18dp,
            R.mipmap.ic_email_white_24dp,
            R.mipmap.ic_adb_white_18dp,
            R.mipmap.ic_notifications_off_white_24dp
    };
    /**
     * Built in onCreate from the application context. Index 5 is replaced later with the current
     * notification label, so the entries do not stay fixed after creation.
     */
    private String[] titles;
    private RecyclerView settingsList;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The order here fixes both the icon pairing and the action that onClick triggers for each
        // row. Reordering or adding entries means changing icons and the switch together.
        this.titles = new String[]{
                App.appContext.getString(R.string.settings_warning),
                App.appContext.getString(R.string.settings_invite),
                App.appContext.getString(R.string.settings_rate_us),
                App.appContext.getString(R.string.settings_contact_us),
                App.appContext.getString(R.string.settings_clear_ru),
                App.appContext.getString(R.string.settings_disable_notification),
        };
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_options, container, false);
        settingsList = (RecyclerView) view.findViewById(R.id.recyclerView);
        settingsList.setLayoutManager(new LinearLayoutManager(getActivity()));
        settingsList.setAdapter(new SettingsAdapter());

        // The last row's label reflects the current notification setting
        String notificationText = AppPreferences.getInstance().isNotificationsEnabled() ?
                getString(R.string.settings_disable_notification) :
                getString(R.string.enable_notification);
        this.titles[5] = notificationText;

        // The adapter was attached before titles[5] changed, so it is notified to rebind the
        // label.
        settingsList.getAdapter().notifyDataSetChanged();
        return view;
    }

    /**
     * Flips the stored flag, then reads it back from AppPreferences rather than reusing isEnabled,
     * so the label follows the saved value. Example: enabled true becomes false, and the row then
     * shows the enable_notification text. The toast text is picked from the value before the flip.
     */
    private void toggleNotifications() {
        boolean isEnabled = AppPreferences.getInstance().isNotificationsEnabled();
        AppPreferences.getInstance().setNotificationsEnabled(!isEnabled);
        AppUtils.showToast(App.appContext, isEnabled ? getString(R.string.settings_disable_notification) : getString(R.string.enable_notification));

        String notificationText = AppPreferences.getInstance().isNotificationsEnabled() ?
                getString(R.string.settings_disable_notification) :
                getString(R.string.enable_notification);
        this.titles[5] = notificationText;

        settingsList.getAdapter().notifyDataSetChanged();
    }

    /**
     * The dialog is not cancelable, so only the OK button closes it.
     */
    private void showWarningDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.warning_msg)
                .setCancelable(false)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.cancel();
                    }
                });
        builder.create().show();
    }

    /**
     * Holds no data of its own. It reads the outer icons and titles arrays and calls the
     * fragment's methods, and it uses getActivity for inflation and drawables, so it works only
     * while the fragment is attached.
     */
    class SettingsAdapter extends RecyclerView.Adapter<SettingsAdapter.SettingsViewHolder> {

        @Override
        public SettingsViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return inflateViewHolder(viewGroup, i);
        }

        /**
         * viewType is ignored, and every row uses the same item layout.
         */
        public SettingsViewHolder inflateViewHolder(ViewGroup groupView, int viewType) {
            final View view = LayoutInflater.from(getActivity()).inflate(R.layout.list_item_settings, groupView, false);
            return new SettingsViewHolder(view);
        }

        @Override
        public void onBindViewHolder(SettingsViewHolder settingsViewHolder, int i) {
            bindItem(settingsViewHolder, i);
        }

        public void bindItem(SettingsViewHolder holder, int i) {
            holder.icon.setImageDrawable(ContextCompat.getDrawable(getActivity(), icons[i]));
            holder.label.setText(titles[i]);
        }

        @Override
        public int getItemCount() {
            // The row count follows titles, so icons must be at least as long.
            return titles.length;
        }

        class SettingsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            private ImageView icon;
            private TextView label;

            public SettingsViewHolder(View itemView) {
                super(itemView);
                icon = (ImageView) itemView.findViewById(R.id.image);
                label = (TextView) itemView.findViewById(R.id.text);
                // The whole row is the click target, and the holder itself handles the click.
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                // getAdapterPosition returns RecyclerView.NO_POSITION (-1) during layout changes.
                // That value matches no case, so such a click does nothing.
                switch (getAdapterPosition()) {
                    case 0:
                        showWarningDialog();
                        break;
                    case 1:
                        shareApp(getActivity());
                        break;
                    case 2:
                        AppUtils.rateApp(getActivity());
                        break;
                    case 3:
                        messageUsOnInstagram(getActivity());
                        break;
                    case 4:
                        clearUnfollowers(getActivity());
                        break;
                    case 5:
                        toggleNotifications();
                        break;
                }
            }
        }

    }

    public static void shareApp(Context context) {
        // Logs a share event with Answers. It then opens the system chooser for a plain-text
        // ACTION_SEND intent whose text is the shareIntent string followed by a store address
        // built from this app's package name.
        Answers.getInstance().logShare(new ShareEvent());
        String myShareExtra = context.getResources().getString(R.string.shareIntent) + "https://play.google.com/store/apps/details?id="
                + App.getInstance().getPackageName();
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_TEXT, myShareExtra);
        context.startActivity(Intent.createChooser(sharingIntent, context.getString(R.string.share)));
    }

    public static void messageUsOnInstagram(Context context) {
        // The toast uses the application context, while the link is opened with the passed
        // context.
        AppUtils.showToast(App.appContext, context.getString(R.string.message_us_on_instagram));
        AppUtils.openUrl(context, "");
    }

    public static void clearUnfollowers(Context context) {
        // Confirms through the same dialog but with no callback.
        clearUnfollowers(context, null);
    }

    /**
     * Nothing is cleared until the user taps yes, and the dialog can only be closed by its buttons
     * because it is not cancelable. callback may be null. When it is given, it receives
     * onResult(null) after the save and the toast, and the no button never calls it.
     */
    public static void clearUnfollowers(Context context, NullableCallback callback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(context.getString(R.string.clear_unfollowers_confirm))
                .setCancelable(false)
                .setPositiveButton(R.string.yes, (dialog, id) -> {
                    // Saves a new empty list under the current account's user ID in place of the
                    // stored recent unfollowers.
                    FollowerStore.getInstance().saveRecentUnfollowers(new ArrayList<>(), AccountsManager.getInstance().getCurrentUserId());
                    AppUtils.showToast(context, context.getString(R.string.ru_list_cleared_list));
                    if (callback != null) {
                        callback.onResult(null);
                    }
                })
                .setNegativeButton(R.string.no, (dialog, id) -> {
                    dialog.cancel();
                });
        builder.create().show();
    }

}
