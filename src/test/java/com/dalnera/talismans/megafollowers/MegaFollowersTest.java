/*
 * Covers the mega-followers feature from the dashboard menu through following for coins, spending
 * coins on a followers order, buying and restoring coins, and the tutorial's exits. The tests read
 * results from two places: dialogs and text views, through shows and text, and the balance held by
 * MegaFollowersSession. open builds whichever activity was started last, so each screen the test
 * moves to is the one the app actually launched. Purchases are completed on the activity's own
 * billing processor, reached by reflection, and the server is stopped or restarted to force the
 * failure paths.
 */
package com.dalnera.talismans.megafollowers;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.dalnera.talismans.AppTestCase;
import com.dalnera.talismans.R;
import com.dalnera.talismans.client.core.InstagramHttpClient;
import com.dalnera.talismans.core.ConfigManager;
import com.dalnera.talismans.stub.StandInServer;
import com.dalnera.talismans.ui.activity.MainActivity;
import com.dalnera.talismans.util.AppPreferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MegaFollowersTest extends AppTestCase {

    @Test
    public void opensFromTheDashboardAndFollowsForCoins() throws Exception {
        signIn();
        // The saved config turns the feature off at start, so the menu item stays hidden until
        // fetchConfig loads the backend's config.
        AppPreferences.getInstance().putString("config", "{\"mega_followers_enabled\": false}");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        assertFalse(menu(main).findItem(R.id.mega_followers).isVisible());
        // the backend's config turns it on
        ConfigManager.getInstance().fetchConfig();
        waitFor(() -> ConfigManager.getInstance().getConfig().isMegaFollowersEnabled());
        // The menu is rebuilt and the main looper run so that its visibility reflects the newly
        // fetched config.
        main.invalidateOptionsMenu();
        ShadowLooper.idleMainLooper();
        assertTrue(menu(main).findItem(R.id.mega_followers).isVisible());
        // cara and hal have orders running; ada follows neither once she unfollows cara
        InstagramHttpClient.getInstance().unfollowSync(1003);
        menu(main).performIdentifierAction(R.id.mega_followers, 0);
        MegaFollowersActivity activity = open(main, MegaFollowersActivity.class);
        waitFor(() -> "cara".equals(text(activity, R.id.username)));
        assertEquals("120 coins", menu(activity).findItem(R.id.coins_txt).getTitle().toString());

        click(activity.findViewById(R.id.profile_pic));
        assertEquals("https://www.dalnera.com/cara", shadowOf(activity).getNextStartedActivity().getDataString());
        // A skip clears the name at once and the next candidate loads afterwards; skipping hal
        // brings cara back, so skipped users come round again.
        activity.findViewById(R.id.btn_skip).performClick();
        assertEquals("", text(activity, R.id.username));
        waitFor(() -> "hal".equals(text(activity, R.id.username)));
        click(activity.findViewById(R.id.btn_skip));
        waitFor(() -> "cara".equals(text(activity, R.id.username)));

        // Following cara and then hal empties the queue, and the two follows take the balance from
        // 120 to 130.
        click(activity.findViewById(R.id.btn_follow));
        waitFor(() -> "hal".equals(text(activity, R.id.username)));
        click(activity.findViewById(R.id.btn_follow));
        waitFor(() -> shows("No more users to follow. Check again after sometime."));
        assertTrue(text(activity, R.id.feature_text).contains(" 130 coins"));
        assertEquals("130 coins", menu(activity).findItem(R.id.coins_txt).getTitle().toString());
    }

    @Test
    public void followLimitShowsItsMessage() throws Exception {
        MegaFollowersActivity activity = openMega();
        // Sixty follows through the client reach the hourly limit, so the next follow from the
        // screen is refused and the balance stays 120.
        for (int i = 0; i < 60; i++) {
            InstagramHttpClient.getInstance().followSync(1004);
        }
        click(activity.findViewById(R.id.btn_follow));
        waitFor(() -> shows("Follow limit reached for the hour. Try again after 1 hour."));
        assertEquals(120, MegaFollowersSession.getInstance().getTargetUser().getCoins());
    }

    @Test
    public void spendsCoinsOnFollowersAndChecksTheOrder() throws Exception {
        MegaFollowersActivity activity = openMega();
        menu(activity).performIdentifierAction(R.id.order_status, 0);
        waitFor(() -> shows("You have no ongoing order."));

        // 25 followers cost 250 coins, ada has 120: the dialog offers coins instead
        click(activity.findViewById(R.id.btn_promote));
        assertEquals("You have 120 coins.", text(ShadowDialog.getLatestDialog(), R.id.tv_coins_count));
        // buy_25 asks for 250 coins against the 120 held, so the insufficient-coins prompt
        // appears.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.buy_25));
        assertTrue(shows("Insufficient coins. Purchase coins?"));
        // Accepting the prompt starts PurchaseCoinsActivity, which open checks and builds.
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        PurchaseCoinsActivity purchase = open(activity, PurchaseCoinsActivity.class);
        // the backend checks the coins itself
        activity.purchaseFollowers(25);
        waitFor(() -> shows("You have insufficient coins to make this purchase. Buy more coins or follow others to gain"
                + " more coins."));

        click(purchase.findViewById(R.id.buy_500));
        // Recording the 500-coin purchase credits 120 + 500 = 620; the 25-follower order then
        // costs 250, leaving 370, and its status shows 25 left.
        billing(purchase).recordPurchase("mg_buy_500", "GPA.order-1");
        waitFor(() -> MegaFollowersSession.getInstance().getTargetUser().getCoins() == 620);
        purchase.finish();
        click(activity.findViewById(R.id.buy_followers));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.buy_25));
        waitFor(() -> shows("Order successful. You will receive 25 followers in some time."));
        waitFor(() -> text(activity, R.id.feature_text).contains(" 370 coins"));
        menu(activity).performIdentifierAction(R.id.order_status, 0);
        waitFor(() -> shows("Order in progress. Followers left to gain: 25"));

        // Only one order may run at a time, so a second order is refused while the first is in
        // progress.
        click(activity.findViewById(R.id.btn_buy_followers));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.buy_25));
        waitFor(() -> shows("Your one order is already in progress. Try again when that is over."));
    }

    @Test
    public void buysCoinsThroughBillingAndRestoresThem() throws Exception {
        MegaFollowersActivity mega = openMega();
        click(mega.findViewById(R.id.btn_buy_coins));
        PurchaseCoinsActivity activity = open(mega, PurchaseCoinsActivity.class);
        BillingProcessor billing = billing(activity);
        // the store stand-in answers unpaid: nothing is bought by the button alone
        click(activity.findViewById(R.id.buy_500));
        assertTrue(billing.e().isEmpty());
        assertEquals(120, MegaFollowersSession.getInstance().getTargetUser().getCoins());

        // A recorded purchase is what credits the coins: 120 + 500 = 620.
        billing.recordPurchase("mg_buy_500", "GPA.order-1");
        waitFor(() -> shows("500 coins successfully purchased.") && billing.e().isEmpty());
        assertEquals(620, MegaFollowersSession.getInstance().getTargetUser().getCoins());

        // a purchase the backend couldn't credit stays owned until restored
        StandInServer.stop();
        click(activity.findViewById(R.id.buy_1000));
        billing.recordPurchase("mg_buy_1000", "GPA.order-2");
        waitFor(() -> shows(activity.getString(R.string.generic_error_text)));
        assertEquals("[mg_buy_1000]", billing.e().toString());
        // start returns the new server's address, which the client reads from talismans.server.
        System.setProperty("talismans.server", StandInServer.start());
        click(activity.findViewById(R.id.restore_purchases));
        waitFor(() -> shows("1000 coins successfully purchased.") && billing.e().isEmpty());
        assertEquals(1620, MegaFollowersSession.getInstance().getTargetUser().getCoins());
        assertTrue(shows(activity.getString(R.string.restore_purchase_success_text)));

        // an order id the backend has credited already
        click(activity.findViewById(R.id.buy_5000));
        // This order id was credited during the restore, so the backend refuses it and the balance
        // stays 1620.
        billing.recordPurchase("mg_buy_5000", "GPA.order-2");
        waitFor(() -> shows(activity.getString(R.string.iap_invalid_blocked_message)));
        assertEquals(1620, MegaFollowersSession.getInstance().getTargetUser().getCoins());

        click(activity.findViewById(R.id.get_free_coins));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void tutorialLeadsToItsThreeActions() throws Exception {
        MegaFollowersActivity mega = openMega();
        int[] actions = {R.id.btn_buy_coins_tut, R.id.btn_follow_tut, R.id.cv_purchase_followers_tut};
        // Each pass reopens the tutorial. Every action closes it, and only the buy-coins action
        // starts another activity, PurchaseCoinsActivity.
        for (int action : actions) {
            click(mega.findViewById(R.id.tv_how_works));
            MegaFollowTutorialActivity tutorial = open(mega, MegaFollowTutorialActivity.class);
            click(tutorial.findViewById(action));
            assertTrue(tutorial.isFinishing());
            Intent next = shadowOf(tutorial).getNextStartedActivity();
            assertEquals(action == R.id.btn_buy_coins_tut ? PurchaseCoinsActivity.class.getName() : null,
                    next == null ? null : next.getComponent().getClassName());
        }
    }

    private MegaFollowersActivity openMega() throws Exception {
        // The signed-in account becomes the session's account before the activity is built;
        // without unfollowing 1003 first, the first candidate shown is hal.
        MegaFollowersSession.getInstance().setAccount(signIn());
        MegaFollowersActivity activity = Robolectric.buildActivity(MegaFollowersActivity.class).setup().get();
        waitFor(() -> "hal".equals(text(activity, R.id.username)));
        return activity;
    }

    /** Builds the activity that the given one started last, which must be of the given type. */
    private static <T extends Activity> T open(Activity from, Class<T> type) {
        // getNextStartedActivity takes the intent off the queue, so each call checks a newer
        // start; building from the intent hands its extras to the new activity.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** A tap; the click listeners take the next one once the main looper has run. */
    private static void click(View view) {
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    private static android.view.Menu menu(Activity activity) {
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
    }

    private static BillingProcessor billing(PurchaseCoinsActivity activity) throws Exception {
        // The processor sits in a private field and is read by reflection, so the test drives the
        // same instance the activity uses.
        Field field = PurchaseCoinsActivity.class.getDeclaredField("billingProcessor");
        field.setAccessible(true);
        return (BillingProcessor) field.get(activity);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** Whether a dialog with this message shows. */
    private static boolean shows(String message) {
        // The shown dialogs include ones already dismissed, so isShowing is checked; dialogs
        // without the standard message view are skipped.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView view = dialog.findViewById(android.R.id.message);
            if (dialog.isShowing() && view != null && message.equals(view.getText().toString())) {
                return true;
            }
        }
        return false;
    }
}
