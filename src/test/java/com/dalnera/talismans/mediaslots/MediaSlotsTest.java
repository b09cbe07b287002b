/*
 * Drives the media-slots feature from the dashboard's row at index 6 into FeatureActivity. It uses
 * the shared helpers from GlobalShoutoutTest and checks the resulting backend state through
 * ApiClient. recordLike shapes like counts before a screen loads. likedSlotIds and mediaSlots read
 * the outcome back through await, which blocks on a VolleyCallback call. load drives
 * MediaSlotManager directly for the reload and partial-failure cases, where there is no screen to
 * read.
 */
package com.dalnera.talismans.mediaslots;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.VolleyError;
import com.dalnera.talismans.AppTestCase;
import com.dalnera.talismans.R;
import com.dalnera.talismans.callbacks.VolleyCallback;
import com.dalnera.talismans.client.core.InstagramHttpClient;
import com.dalnera.talismans.core.ApiClient;
import com.dalnera.talismans.managers.AccountsManager;
import com.dalnera.talismans.managers.UserListRegistry;
import com.dalnera.talismans.stub.StandInServer;
import com.dalnera.talismans.ui.activity.FeatureActivity;
import com.dalnera.talismans.ui.activity.MainActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import static com.dalnera.talismans.globalshoutout.GlobalShoutoutTest.chooseDays;
import static com.dalnera.talismans.globalshoutout.GlobalShoutoutTest.dashboard;
import static com.dalnera.talismans.globalshoutout.GlobalShoutoutTest.dialogText;
import static com.dalnera.talismans.globalshoutout.GlobalShoutoutTest.holderAt;
import static com.dalnera.talismans.globalshoutout.GlobalShoutoutTest.openRow;
import static com.dalnera.talismans.globalshoutout.GlobalShoutoutTest.pay;
import static com.dalnera.talismans.globalshoutout.GlobalShoutoutTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MediaSlotsTest extends AppTestCase {

    /** Job: the dashboard row opens Top Posts, trending first; like it, follow its poster, open profiles. */
    @Test
    public void browseLikeAndFollow() throws Exception {
        signIn();
        // Unfollowing 1004 first makes the trending poster's button read Follow, which the follow
        // step below needs.
        InstagramHttpClient.getInstance().unfollowSync(1004);
        // Two extra likes on slot 1 lift it above slot 2 as the top slot, the switch
        // reloadPicksTopSlotAgain shows from 2 to 1; the trending row then reads 4 likes.
        recordLike(1010, 1);
        recordLike(1011, 1);
        MainActivity main = dashboard();
        // The row loads its data after it is bound; its progress bar hides once the data is in, so
        // the label is read only after that.
        View row = holderAt(main.findViewById(R.id.user_analytics_rv), 6).itemView;
        waitFor(() -> row.findViewById(R.id.pBar).getVisibility() == View.GONE);
        assertEquals("Like", text(row, R.id.ms_btn1));
        FeatureActivity screen = openRow(main, 6);
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        waitFor(() -> list.getAdapter() != null);
        // Position 0 is the add tile and position 1 the trending post. Two slots give four rows
        // here and three give five in bookMediaSlot, so each slot adds one row.
        assertEquals(4, list.getAdapter().getItemCount());
        View trending = holderAt(list, 1).itemView;
        assertEquals("dan", text(trending, R.id.tv_username));
        assertEquals("4 likes via Unfollowers for Instagram", text(trending, R.id.tv_like_count));
        assertEquals("Follow", text(trending, R.id.btn_follow));
        assertEquals("ada", text(holderAt(list, 3).itemView, R.id.tv_username));

        trending.findViewById(R.id.iv_like_btn).performClick();
        // The like is checked at the backend: slot 1 must appear among the signed-in user's liked
        // ids before the row is inspected again.
        waitFor(() -> likedSlotIds().contains(1L));
        assertEquals(View.GONE, holderAt(list, 1).itemView.findViewById(R.id.tv_like_txt).getVisibility());

        holderAt(list, 1).itemView.findViewById(R.id.btn_follow).performClick();
        waitFor(() -> UserListRegistry.getInstance().getCurrent().isFollowingId(1004));
        assertEquals("Following", text(holderAt(list, 1).itemView, R.id.btn_follow));

        holderAt(list, 1).itemView.findViewById(R.id.iv_profile_pic).performClick();
        // Tapping the profile picture or the slot media starts an activity whose data ends with
        // the poster's username.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getData().toString().endsWith("/dan"));
        holderAt(list, 3).itemView.findViewById(R.id.iv_slot_media).performClick();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getData().toString().endsWith("/ada"));
    }

    /** A post liked before shows liked, and another tap only says so. */
    @Test
    public void likedPostIsMarked() throws Exception {
        signIn();
        // The signed-in user likes slot 1 beforehand. With no extra likes slot 2 stays trending,
        // so the liked post sits at position 2 rather than 1.
        recordLike(USER_ID, 1);
        RecyclerView list = openRow(dashboard(), 6).findViewById(R.id.recyclerView);
        waitFor(() -> list.getAdapter() != null);
        View dan = holderAt(list, 2).itemView;
        assertEquals(View.GONE, dan.findViewById(R.id.tv_like_txt).getVisibility());
        dan.findViewById(R.id.iv_like_btn).performClick();
        waitFor(() -> "Media already liked.".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Job: book a media slot for 3 days with an own post; unpaid nothing is booked, a recorded purchase books it. */
    @Test
    public void bookMediaSlot() throws Exception {
        signIn();
        MainActivity main = dashboard();
        FeatureActivity screen = openRow(main, 6);
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        waitFor(() -> list.getAdapter() != null);
        holderAt(list, 0).itemView.performClick();
        // Option 1 leads to a 3-day slot, as the booked slot's slot_time of 3 confirms below.
        chooseDays(1);
        waitFor(() -> ((RecyclerView) screen.findViewById(R.id.recyclerView)).getAdapter() instanceof SelectMediaFragment.SelectMediaAdapter);
        RecyclerView posts = screen.findViewById(R.id.recyclerView);
        assertEquals(3, posts.getAdapter().getItemCount());
        holderAt(posts, 0).itemView.performClick();
        // Choosing a post closes the screen without booking anything, so the backend still lists
        // two slots until a purchase is recorded.
        assertTrue(screen.isFinishing());
        // Running the main looper lets the work posted by finishing happen before the backend is
        // queried.
        ShadowLooper.idleMainLooper();
        assertEquals(2, mediaSlots().size());

        // Only the recorded likes_3 purchase books the slot, with the chosen post's media id and 3
        // days.
        pay(main, "likes_3", "GPA.order-2");
        waitFor(() -> main.getString(R.string.slot_booked).equals(ShadowToast.getTextOfLatestToast()));
        MediaSlot booked = mediaSlots().get(2);
        assertEquals(USER_ID, booked.getUser_id());
        assertEquals("2003", booked.getIg_media_id());
        assertEquals(3, booked.getSlot_time());

        RecyclerView again = openRow(main, 6).findViewById(R.id.recyclerView);
        waitFor(() -> again.getAdapter() != null);
        assertEquals(5, again.getAdapter().getItemCount());
    }

    /** The add tile's account check: a private account is told why, a failed check gets the generic error. */
    @Test
    public void addTileAccountCheck() throws Exception {
        AccountsManager.getInstance().load();
        // The login callback is ignored; the test waits for account 1002 to appear in the manager
        // instead. Account 1002 is private, so the add tile answers with the private-account
        // dialog.
        InstagramHttpClient.getInstance().loginAsync("ben", "ben-pass", response -> { });
        waitFor(() -> AccountsManager.getInstance().getAccountById(1002L) != null);
        AccountsManager.getInstance().setCurrentAccount(AccountsManager.getInstance().getAccountById(1002L));
        RecyclerView list = openRow(dashboard(), 6).findViewById(R.id.recyclerView);
        waitFor(() -> list.getAdapter() != null);
        holderAt(list, 0).itemView.performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog);
        assertTrue(dialogText().startsWith("This feature does not currently support Private"));

        // With the server stopped the account check fails, which must show the generic error toast
        // and open no MaterialDialog.
        StandInServer.stop();
        holderAt(list, 0).itemView.performClick();
        waitFor(() -> RuntimeEnvironment.getApplication().getString(R.string.generic_error_text).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog() instanceof MaterialDialog);
    }

    /** A forced reload picks the top post again from the new like counts. */
    @Test
    public void reloadPicksTopSlotAgain() throws Exception {
        signIn();
        AtomicReference<String> first = load(false);
        waitFor(() -> first.get() != null);
        assertEquals(2, MediaSlotManager.getInstance().getTopSlot().getId());
        recordLike(1010, 1);
        recordLike(1011, 1);
        AtomicReference<String> again = load(true);
        waitFor(() -> again.get() != null);
        assertEquals(1, MediaSlotManager.getInstance().getTopSlot().getId());
    }

    /** The slots arrive but the liked ids fail: the load still ends, with an error. */
    @Test
    public void likedIdsFailing() throws Exception {
        signIn();
        // Waiting until the app has settled keeps earlier posted work from being taken for the
        // slots' answer in the loop below.
        waitFor(AppTestCase::settled);
        AtomicReference<String> result = load(false);
        // The slots' answer waits on the main looper while the server stops, before the liked ids are asked for.
        while (shadowOf(Looper.getMainLooper()).isIdle()) {
            Thread.sleep(10);
        }
        StandInServer.stop();
        waitFor(() -> result.get() != null);
        assertEquals("error", result.get());
    }

    /** Loads the slots through the manager; the result turns "loaded" or "error" when the load ends. */
    private static AtomicReference<String> load(boolean force) {
        AtomicReference<String> result = new AtomicReference<>();
        // The reload test passes true on its second call, and the top slot is then picked again
        // from the new like counts.
        MediaSlotManager.getInstance().loadSlots(force, new MediaSlotManager.MediaSlotCallback() {
            @Override
            public void onLoaded(List<MediaSlot> slots) {
                result.set("loaded");
            }

            @Override
            public void onError() {
                result.set("error");
            }
        });
        return result;
    }

    /** Someone's like of a slot, recorded at the backend. */
    private static void recordLike(long userId, long slotId) throws Exception {
        // The type argument is given explicitly because the result is discarded, leaving nothing
        // else to fix T for the callback.
        MediaSlotsTest.<JSONObject>await(callback -> ApiClient.saveMediaLiked(new JSONObject().put("user_id", userId).put("media_id", slotId), callback));
    }

    private static List<Long> likedSlotIds() throws Exception {
        return await(callback -> ApiClient.getMediaIds(USER_ID, callback));
    }

    private static List<MediaSlot> mediaSlots() throws Exception {
        return await(ApiClient::getMediaList);
    }

    private interface Call<T> {
        void send(VolleyCallback<T> callback) throws Exception;
    }

    /**
     * Turns a callback call into a blocking one by polling the reference. onError leaves the
     * reference null, so a failed call is never returned and the wait keeps going; a success
     * carrying null would look the same.
     */
    private static <T> T await(Call<T> call) throws Exception {
        AtomicReference<T> result = new AtomicReference<>();
        call.send(new VolleyCallback<T>() {
            @Override
            public void onSuccess(T value) {
                result.set(value);
            }

            @Override
            public void onError(VolleyError error) {
            }
        });
        waitFor(() -> result.get() != null);
        return result.get();
    }
}
