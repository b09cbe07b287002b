/*
 * Base for Robolectric tests that need the app's backend. Before each test it starts the server,
 * routes the app's URLs to it through the talismans.server property, nulls the listed singletons'
 * static instances and resets the event bus, ButterKnife's click gate and AppPreferences' context.
 * After each test it waits for background work, cancels queued requests and stops the server.
 * waitFor is how tests block on asynchronous results, by pumping the main looper until a condition
 * holds; signIn builds on it to log the seeded account in and make it current.
 */
package com.dalnera.talismans;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Looper;

import com.dalnera.talismans.client.core.InstagramHttpClient;
import com.dalnera.talismans.core.ConfigManager;
import com.dalnera.talismans.core.RequestManager;
import com.dalnera.talismans.database.UserDatabase;
import com.dalnera.talismans.globalshoutout.GlobalShoutoutStore;
import com.dalnera.talismans.managers.AccountsManager;
import com.dalnera.talismans.managers.UserListRegistry;
import com.dalnera.talismans.mediaslots.MediaSlotManager;
import com.dalnera.talismans.megafollowers.MegaFollowersSession;
import com.dalnera.talismans.model.MyAccount;
import com.dalnera.talismans.storage.FollowerStore;
import com.dalnera.talismans.stub.StandInServer;
import com.dalnera.talismans.ui.ghost_followers.SessionStore;
import com.dalnera.talismans.util.AppPreferences;
import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

import butterknife.internal.DebouncingOnClickListener;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Runs each test against a freshly seeded stand-in server, with the app's process-wide singletons
 * started anew as a new process would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    /** The stand-in server's seeded account (stubs/server-data.json). */
    protected static final String USERNAME = "ada";
    protected static final String PASSWORD = "ada-pass";
    protected static final long USER_ID = 1001;

    @Before
    public void startProcess() throws Exception {
        // The property is set before anything else runs, so ServerUrls.rewrite sends the app's
        // requests to the address this start returns.
        System.setProperty("talismans.server", StandInServer.start());
        for (Class<?> type : new Class<?>[]{AccountsManager.class, UserListRegistry.class, UserDatabase.class,
                FollowerStore.class, InstagramHttpClient.class, ConfigManager.class, RequestManager.class,
                GlobalShoutoutStore.class, MediaSlotManager.class, MegaFollowersSession.class, SessionStore.class}) {
            for (Field field : type.getDeclaredFields()) {
                // Only static fields typed as the declaring class itself are nulled; other
                // statics, such as constants, are left alone.
                if (field.getType() == type && Modifier.isStatic(field.getModifiers())) {
                    field.setAccessible(true);
                    // For a static field the target argument is ignored, hence null as the first
                    // argument.
                    field.set(null, null);
                }
            }
        }
        // A new bus drops subscribers registered by earlier tests; ThreadEnforcer.ANY lets events
        // be posted from background threads as well as the main one.
        App.bus = new Bus(ThreadEnforcer.ANY);
        // ButterKnife takes the next click only after a main looper post, which an earlier test may have left unrun.
        Field clicks = DebouncingOnClickListener.class.getDeclaredField("enabled");
        clicks.setAccessible(true);
        clicks.set(null, true);
        // AppPreferences keeps the context of the first application it saw.
        Context next = RuntimeEnvironment.getApplication();
        set(AppPreferences.getInstance(), "context", next);
        set(AppPreferences.getInstance(), "preferences", next.getSharedPreferences("prefs", Context.MODE_PRIVATE));
    }

    /** Lets the screens' background work finish, so none of it lands in the next test. */
    @After
    public void stopServer() throws Exception {
        // Waiting first lets in-flight work finish; the cancel then drops any requests still
        // queued under the VOLLEY tag before the server goes away.
        waitFor(AppTestCase::settled);
        RequestManager.getInstance().getRequestQueue().cancelAll("VOLLEY");
        StandInServer.stop();
    }

    /**
     * True when no AsyncTask pool thread is busy and the main looper has nothing pending; the cast
     * holds because THREAD_POOL_EXECUTOR is a ThreadPoolExecutor.
     */
    protected static boolean settled() {
        return ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0
                && shadowOf(Looper.getMainLooper()).isIdle();
    }

    /**
     * Looks the field up on the object's own class only, so a field declared in a superclass would
     * throw NoSuchFieldException.
     */
    private static void set(Object target, String name, Object value) throws Exception {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    /** Idles the main looper until the condition holds, as the app's threads and the server work. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // The 30-second limit turns a condition that never comes true into an AssertionError
        // instead of a hung test.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Each round runs what was posted to the main thread, then sleeps 10 ms to give worker
            // threads and the server time.
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        // One more idle after success runs anything posted alongside the result, so the caller
        // sees all of its effects.
        ShadowLooper.idleMainLooper();
    }

    /** Logs the seeded account in through the app's client and makes it the current account. */
    protected static MyAccount signIn() throws Exception {
        AccountsManager.getInstance().load();
        // Waits for the callback: the login registers the account's (empty) lists after adding it.
        AtomicBoolean done = new AtomicBoolean();
        InstagramHttpClient.getInstance().loginAsync(USERNAME, PASSWORD, response -> done.set(true));
        waitFor(done::get);
        // The lookup id must match the server's seeded account; the account is then made current
        // explicitly.
        MyAccount account = AccountsManager.getInstance().getAccountById(USER_ID);
        AccountsManager.getInstance().setCurrentAccount(account);
        return account;
    }
}
