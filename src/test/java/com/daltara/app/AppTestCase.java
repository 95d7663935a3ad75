/*
 * Base for Robolectric tests that drive the app's activities against one BackendServer held in a
 * static field. Before each test, the server is created on first use and reset on every test.
 * Creating it first patches HttpURLConnection to accept PATCH and routes non-local traffic away.
 * After each test, pending Volley work is cancelled, and the app's singletons,
 * LocalBroadcastManager and the default Realm's tables map are cleared, so no state carries into
 * the next test. Subclasses call signIn before launching screens that need an account. They then
 * poll with waitFor and waitForRequest, which run the main looper and read the server's recorded
 * requests.
 */
package com.daltara.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.daltara.app.model.json.Settings;
import com.daltara.app.model.json.account.Account;
import com.daltara.app.utils.PreferenceHelper;
import com.google.gson.Gson;
import com.ourcartapp.R;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import backend.BackendServer;
import il.co.taldatro.infrastructure.network.RequestQueue;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app's screens under Robolectric against the backend stand-in, started once in-process.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    /**
     * Static, so one server serves every test in the JVM; reset() clears its state between tests
     * instead of restarting it.
     */
    protected static BackendServer server;
    protected static final Gson GSON = new Gson();

    protected MyApplication app;

    @Before
    public void startBackend() throws Exception {
        if (server == null) {
            // Both patches change JVM-wide state and must be in place before the server or the app
            // opens a connection, so they run once, just before the first server starts.
            allowPatch();
            keepTrafficLocal();
            server = new BackendServer();
            server.start();
        }
        server.reset();
        app = (MyApplication) RuntimeEnvironment.getApplication();
        // A device has an id; Robolectric's has none.
        android.provider.Settings.Secure.putString(app.getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID, "device-1");
    }

    @After
    public void resetSingletons() {
        // Read by reflection from the static field; it is null when nothing has created the queue
        // during this test.
        RequestQueue queue = ReflectionHelpers.getStaticField(RequestQueue.class, "instance");
        if (queue != null) {
            // A request still on the network thread would answer in the next test: Volley drops
            // the delivery of a cancelled one.
            queue.getRequestQueue().cancelAll(new com.android.volley.RequestQueue.RequestFilter() {
                @Override
                public boolean apply(com.android.volley.Request<?> request) {
                    return true;
                }
            });
            // Stopping ends this queue's dispatcher threads; the static reset below makes the next
            // test start without this queue.
            queue.getRequestQueue().stop();
        }
        // Each listed class must have a static field named instance; setting it to null keeps the
        // next test from reusing an object built for this test's application.
        for (String name : new String[]{"il.co.taldatro.infrastructure.network.RequestQueue",
                "il.co.taldatro.infrastructure.imaging.JsonPreferences",
                "com.daltara.app.utils.NtpClock", "com.daltara.app.utils.SoundManager",
                "com.daltara.app.utils.BalanceManager", "com.daltara.app.utils.PreferenceHelper"}) {
            ReflectionHelpers.setStaticField(ReflectionHelpers.loadClass(getClass().getClassLoader(), name),
                    "instance", null);
        }
        // LocalBroadcastManager keeps its singleton in mInstance, so receivers registered during
        // this test are dropped with it.
        ReflectionHelpers.setStaticField(android.support.v4.content.LocalBroadcastManager.class, "mInstance", null);
        // Empties the map held in the default Realm object's tables field, so the next test does
        // not find this test's entries there.
        Object realm = io.realm.Realm.getDefaultInstance();
        ((java.util.Map<?, ?>) ReflectionHelpers.getField(realm, "tables")).clear();
    }

    /** A verified account on the server and in the app's preferences, with the settings loaded. */
    protected String signIn() {
        // The server returns the API key of the new account. Its stored JSON, parsed into Account,
        // is saved under pref_account, and loadSettings copies the server's settings into the app,
        // so launched screens find both.
        String apiKey = server.addAccount("5551234567", "Dana Cohen", "dana@example.com");
        Account account = GSON.fromJson(server.account(apiKey), Account.class);
        PreferenceHelper.getInstance(app).put(R.string.pref_account, account);
        loadSettings();
        return apiKey;
    }

    protected void loadSettings() {
        app.saveSettings(GSON.fromJson(server.settings(), Settings.class));
    }

    /**
     * Uses the default explicit intent for the class; the two-argument form accepts any intent,
     * such as one another screen started. Robolectric's setup() brings the activity through
     * create, start and resume to visible.
     */
    protected <A extends Activity> A launch(Class<A> activityClass) {
        return launch(activityClass, new Intent(app, activityClass));
    }

    protected <A extends Activity> A launch(Class<A> activityClass, Intent intent) {
        ActivityController<A> controller = Robolectric.buildActivity(activityClass, intent).setup();
        return controller.get();
    }

    /** Runs the main looper until the condition holds (Volley answers on other threads). */
    protected static void waitFor(String what, Callable<Boolean> condition) {
        // Polls for up to 10 s of wall-clock time. Each pass runs the main looper's due tasks, so
        // responses posted from Volley's threads are delivered, then checks the condition and
        // sleeps 20 ms. An exception from the condition becomes an AssertionError; a false or null
        // result counts as not yet.
        long end = System.currentTimeMillis() + 10000;
        try {
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                if (Boolean.TRUE.equals(condition.call())) {
                    return;
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        fail("timed out waiting for " + what);
    }

    /** Waits until the server got a request of this method whose path starts with the prefix. */
    protected static BackendServer.Recorded waitForRequest(final String method, final String pathPrefix) {
        // A one-element array carries the match out of the anonymous Callable. The first matching
        // request in the server's order wins, and waitFor fails the test if none arrives within
        // its time limit.
        final BackendServer.Recorded[] found = new BackendServer.Recorded[1];
        waitFor(method + " " + pathPrefix, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (BackendServer.Recorded r : server.requests()) {
                    if (r.method.equals(method) && r.path.startsWith(pathPrefix)) {
                        found[0] = r;
                        return true;
                    }
                }
                return false;
            }
        });
        return found[0];
    }

    /**
     * Unlike waitForRequest, this checks once without waiting and returns every match, or an empty
     * list when there is none.
     */
    protected static List<BackendServer.Recorded> requests(String method, String pathPrefix) {
        List<BackendServer.Recorded> found = new ArrayList<>();
        for (BackendServer.Recorded r : server.requests()) {
            if (r.method.equals(method) && r.path.startsWith(pathPrefix)) {
                found.add(r);
            }
        }
        return found;
    }

    protected Intent nextStartedActivity() {
        // Each call consumes one started intent recorded by Robolectric for the application and
        // returns null when none is left, so tests take them one at a time.
        return shadowOf(app).getNextStartedActivity();
    }

    protected static String text(Activity activity, int id) {
        // The id must name a TextView in the activity's layout: a missing view or another view
        // type makes the cast or the call throw.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static boolean shown(View view) {
        // isShown is also false when any ancestor is not visible or the view is not attached to a
        // window.
        return view != null && view.isShown();
    }

    /** The JVM's HttpURLConnection stands in for Android's, which also sends PATCH (route 101). */
    private static void allowPatch() throws Exception {
        // Overwrites the last entry of HttpURLConnection's private static array of accepted
        // methods, so setRequestMethod("PATCH") passes its check; whichever method held that slot
        // is no longer accepted.
        Field methods = HttpURLConnection.class.getDeclaredField("methods");
        methods.setAccessible(true);
        String[] names = (String[]) methods.get(null);
        names[names.length - 1] = "PATCH";
    }

    /** The libraries' own servers (Facebook) are not on this machine: their traffic goes nowhere. */
    private static void keepTrafficLocal() {
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                if ("localhost".equals(uri.getHost()) || "127.0.0.1".equals(uri.getHost())) {
                    return Collections.singletonList(Proxy.NO_PROXY);
                }
                return Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 9)));
            }

            // Left empty: a failed proxy connection is not reported back to the selector, and the
            // caller just sees its own IOException.
            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
            }
        });
    }
}
