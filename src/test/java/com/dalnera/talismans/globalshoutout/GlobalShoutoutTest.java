/*
 * Drives the shoutout-slot screens end to end against the server: from dashboard row 7 to the
 * FeatureActivity grid, following and viewing slots, follow all and the info item, booking the
 * account's own slot through a recorded purchase, and the availability check that runs before
 * booking. dashboard waits until the current user list is collecting, holderAt scrolls until a row
 * is bound, and dialogText reads the latest dialog's message. slots fetches the backend's slots
 * afresh, so counts come from the server rather than from the screen; bookSlotOf books another
 * user's slot directly through ApiClient.
 */
package com.dalnera.talismans.globalshoutout;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.VolleyError;
import com.anjlab.android.iab.v3.BillingProcessor;
import com.dalnera.talismans.AppTestCase;
import com.dalnera.talismans.R;
import com.dalnera.talismans.callbacks.VolleyCallback;
import com.dalnera.talismans.core.ApiClient;
import com.dalnera.talismans.managers.UserListRegistry;
import com.dalnera.talismans.stub.StandInServer;
import com.dalnera.talismans.ui.activity.FeatureActivity;
import com.dalnera.talismans.ui.activity.MainActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class GlobalShoutoutTest extends AppTestCase {

    /** Job: the dashboard row shows slots and opens the grid; follow a tile, tap a tile, read its stats. */
    @Test
    public void browseFollowAndViewSlots() throws Exception {
        signIn();
        // Another user's slot is booked before the dashboard opens, so the screens load it with
        // the seeded ones.
        bookSlotOf(1008, "hal");
        MainActivity main = dashboard();
        // Position 7 of the dashboard list is the shoutout row, whose nested list previews the
        // slots.
        RecyclerView row = (RecyclerView) holderAt(main.findViewById(R.id.user_analytics_rv), 7).itemView.findViewById(R.id.gs_recycler_view);
        // Six items means the preview has filled; its last item, at position 5, is the entry for
        // the account's own profile.
        waitFor(() -> row.getAdapter() != null && row.getAdapter().getItemCount() == 6);
        assertEquals(main.getString(R.string.see_your_profile_here), text(holderAt(row, 5).itemView, R.id.username));
        FeatureActivity screen = openRow(main, 7);
        RecyclerView grid = screen.findViewById(R.id.recyclerView);
        waitFor(() -> grid.getAdapter() != null);
        // Four items: the booking tile at position 0, then one tile per backend slot, so grid
        // position n shows slot(n - 1) and the tile at 3 is the slot booked above, slot(2).
        assertEquals(4, grid.getAdapter().getItemCount());
        assertEquals(screen.getString(R.string.gs_get_more_followers), text(holderAt(grid, 0).itemView, R.id.username));
        assertEquals("cara", text(holderAt(grid, 1).itemView, R.id.username));
        // The account already follows the user in the first slot, so that tile's button reads
        // Following.
        assertEquals("Following", text(holderAt(grid, 1).itemView, R.id.btn_follow));
        View hal = holderAt(grid, 3).itemView;
        assertEquals("Follow", text(hal, R.id.btn_follow));

        hal.findViewById(R.id.btn_follow).performClick();
        // The label changes right on the click, before any server answer; the follow is then
        // confirmed by polling the backend's follow count.
        assertEquals("Following", text(hal, R.id.btn_follow));
        waitFor(() -> slot(2).getFollowCount() == 1);
        // The follow also reaches the current user list, checked by the booked user's id.
        assertTrue(UserListRegistry.getInstance().getCurrent().isFollowingId(1008));

        // Tapping the tile itself starts a profile view whose data ends with the username, and
        // counts one view on that slot at the backend.
        hal.performClick();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getData().toString().endsWith("/hal"));
        waitFor(() -> slot(2).getViewCount() == 1);

        // The stats area of the first slot opens a dialog that starts with its follow count, 2
        // here, with no follow made in this test.
        holderAt(grid, 1).itemView.findViewById(R.id.ll_slot_stats).performClick();
        assertTrue(dialogText().startsWith("2 people have followed"));
    }

    /** Job: follow all follows the slots not yet followed, and the info item explains the feature. */
    @Test
    public void followAllAndInfo() throws Exception {
        signIn();
        bookSlotOf(1008, "hal");
        FeatureActivity screen = openRow(dashboard(), 7);
        waitFor(() -> ((RecyclerView) screen.findViewById(R.id.recyclerView)).getAdapter() != null);
        // Slots are drawn at random: repeat until hal, the one slot not yet followed, was drawn.
        waitFor(() -> {
            // Each pass is a full follow all; the loop ends once slot 2, the one not yet followed,
            // has a follow.
            shadowOf(screen).clickMenuItem(R.id.follow_all);
            return slot(2).getFollowCount() > 0;
        });
        assertEquals("30 slots will be followed.", dialogText());
        // Slot 0 still reads 2, the count its stats dialog shows before any follow, so repeated
        // passes never follow an already-followed slot again.
        assertEquals(2, slot(0).getFollowCount());
        assertEquals(3, slot(1).getFollowCount());

        shadowOf(screen).clickMenuItem(R.id.info);
        Dialog info = ShadowDialog.getLatestDialog();
        // The info item opens the feature's own GlobalShoutoutDialog rather than a plain alert.
        assertTrue(info instanceof GlobalShoutoutDialog);
        assertEquals(screen.getString(R.string.gs_info_text), text(info.getWindow().getDecorView(), R.id.text));
    }

    /** Job: book an own slot for 3 days; unpaid nothing is booked, a recorded purchase books it and it shows. */
    @Test
    public void bookOwnSlot() throws Exception {
        signIn();
        MainActivity main = dashboard();
        FeatureActivity screen = openRow(main, 7);
        RecyclerView grid = screen.findViewById(R.id.recyclerView);
        waitFor(() -> grid.getAdapter() != null);
        // Position 0 is the booking tile; its tap runs the availability check and then offers the
        // days choice.
        holderAt(grid, 0).itemView.performClick();
        chooseDays(1);
        // Confirming the days finishes the grid screen and leaves the payment to MainActivity, so
        // until then the backend still holds only its 2 slots.
        assertTrue(screen.isFinishing());
        ShadowLooper.idleMainLooper();
        assertEquals(2, slots().size());

        pay(main, "shoutout_3", "GPA.order-1");
        // Success shows up as a toast, so the test waits on the latest toast text.
        waitFor(() -> main.getString(R.string.slot_booked).equals(ShadowToast.getTextOfLatestToast()));
        Slot own = slots().get(2);
        assertEquals(USER_ID, own.getUserId());
        // The purchase time is stored as 3, matching the 3 days bought with product shoutout_3.
        assertEquals(3, own.getPurchaseTime());
        assertEquals("GPA.order-1", own.getPurchaseId());

        RecyclerView again = openRow(main, 7).findViewById(R.id.recyclerView);
        waitFor(() -> again.getAdapter() != null);
        assertEquals(4, again.getAdapter().getItemCount());
        // A freshly opened grid shows the own slot last, its button reading You instead of Follow.
        assertEquals("You", text(holderAt(again, 3).itemView, R.id.btn_follow));
        holderAt(again, 0).itemView.performClick();
        // With a slot already held, the booking tile refuses a second one instead of offering
        // days.
        assertEquals("You cannot book more than 1 slot at one time.", dialogText());
    }

    /** The availability check: a full backend stops the booking, an unreachable one still offers the days. */
    @Test
    public void availabilityCheck() throws Exception {
        signIn();
        // Three more bookings fill the backend, which then answers the availability check with no
        // empty slot.
        bookSlotOf(1008, "hal");
        bookSlotOf(1010, "jon");
        bookSlotOf(1011, "kim");
        RecyclerView grid = openRow(dashboard(), 7).findViewById(R.id.recyclerView);
        waitFor(() -> grid.getAdapter() != null);
        holderAt(grid, 0).itemView.performClick();
        // The refusal comes as a plain AlertDialog while the days choice is a MaterialDialog, so
        // the dialog's type tells the two outcomes apart.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog);
        assertEquals("No empty slots available. Please try again tomorrow.", dialogText());

        // With the server stopped the check fails, and the days dialog is offered anyway instead
        // of a refusal.
        StandInServer.stop();
        holderAt(grid, 0).itemView.performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog);
    }

    /** Leaving the screen while the availability check runs: its answer only closes the progress dialog. */
    @Test
    public void leaveDuringAvailabilityCheck() throws Exception {
        signIn();
        MainActivity main = dashboard();
        holderAt(main.findViewById(R.id.user_analytics_rv), 7).itemView.performClick();
        // The controller is kept so the screen's lifecycle can be driven through to destroy while
        // the check is still running.
        ActivityController<FeatureActivity> screen = Robolectric.buildActivity(FeatureActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        RecyclerView grid = screen.get().findViewById(R.id.recyclerView);
        waitFor(() -> grid.getAdapter() != null);
        holderAt(grid, 0).itemView.performClick();
        // Right after the tap, the latest dialog is the progress dialog of the running check.
        Dialog progress = ShadowDialog.getLatestDialog();
        screen.pause().stop().destroy();
        // Passes only once the answer arriving after destroy has hidden the progress dialog.
        waitFor(() -> !progress.isShowing());
    }

    public static MainActivity dashboard() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // setup runs the whole lifecycle; the helper then returns once the current user list
        // reports isCollecting.
        waitFor(() -> UserListRegistry.getInstance().getCurrent().isCollecting());
        return main;
    }

    /** Taps a dashboard row and opens the screen it starts. */
    public static FeatureActivity openRow(MainActivity main, int position) throws Exception {
        holderAt(main.findViewById(R.id.user_analytics_rv), position).itemView.performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // The started intent must carry the row index as extra position; -1 means it was missing.
        assertEquals(position, intent.getIntExtra("position", -1));
        return Robolectric.buildActivity(FeatureActivity.class, intent).setup().get();
    }

    public static RecyclerView.ViewHolder holderAt(RecyclerView list, int position) throws Exception {
        // Rows off screen have no holder, so the list is scrolled first and waitFor idles the
        // looper until the row at that adapter position is bound.
        list.scrollToPosition(position);
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position);
    }

    public static String text(View parent, int id) {
        // A missing id gives a NullPointerException on getText, and a view that is not a TextView
        // gives a ClassCastException.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    public static String dialogText() {
        // Fits only dialogs that put their text in the standard android.R.id.message view.
        return text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.R.id.message);
    }

    /** Picks an item of the days dialog and confirms it. */
    public static void chooseDays(int index) throws Exception {
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        holderAt(dialog.getRecyclerView(), index).itemView.performClick();
        // The item click selects the days and the positive button confirms them; the idle after
        // runs whatever the confirmation posts.
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The store completes the purchase of productId that MainActivity's billing processor started. */
    public static void pay(MainActivity main, String productId, String orderId) throws Exception {
        // The processor is read from the running activity, so the purchase is recorded on the same
        // instance that started it.
        Field field = MainActivity.class.getDeclaredField("mBillingProcessor");
        field.setAccessible(true);
        ((BillingProcessor) field.get(main)).recordPurchase(productId, orderId);
    }

    /** The backend's slots, loaded afresh. */
    static ArrayList<Slot> slots() throws Exception {
        // Stays null unless the fetch succeeds, so an error leaves waitFor polling until its
        // 30-second limit.
        AtomicReference<ArrayList<Slot>> slots = new AtomicReference<>();
        ApiClient.fetchShoutoutSlots(new VolleyCallback<ArrayList<Slot>>() {
            @Override
            public void onSuccess(ArrayList<Slot> result) {
                slots.set(result);
            }

            @Override
            public void onError(VolleyError error) {
            }
        });
        waitFor(() -> slots.get() != null);
        return slots.get();
    }

    static Slot slot(int index) throws Exception {
        // Fetches anew on every call, so repeated slot(i) calls inside waitFor see the latest
        // counts; i follows the backend's order.
        return slots().get(index);
    }

    /** Another user books a slot at the backend. */
    static void bookSlotOf(long userId, String username) throws Exception {
        // The purchase id is derived from the username, e.g. GPA.hal, so each booking's id
        // differs.
        JSONObject payload = new JSONObject().put("user_id", userId).put("user_name", username)
                .put("full_name", username).put("purchase_time", 1).put("purchase_id", "GPA." + username);
        AtomicReference<JSONObject> booked = new AtomicReference<>();
        ApiClient.sendPayload(payload, new VolleyCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                booked.set(result);
            }

            @Override
            public void onError(VolleyError error) {
            }
        });
        waitFor(() -> booked.get() != null);
    }
}
