/*
 * Robolectric base class for the app's scenario tests. Before each test it nulls the app's
 * singleton fields and the default event bus through reflection, then starts the server. After
 * each test it cancels and stops the request queue before stopping the server. Subclasses follow
 * the intents that screens start with next and waitForNext, and change views with type and click.
 * waitUntil polls the looper and the condition until the condition holds or ten seconds pass.
 * texts and find read the view tree.
 */
package com.sollerix.android.attendee;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.sollerix.android.attendee.api.SharedState;
import com.sollerix.android.attendee.network.RequestManager;
import com.sollerix.android.attendee.server.ServerReplacement;
import com.sollerix.android.attendee.utils.AppPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: a fresh server replacement on a free local port per test, the app's
 * server host setting pointed at it, and helpers to drive screens as a user does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    /**
     * A new instance is created for every test, and subclasses use stored(name) to check what the
     * app sent to it.
     */
    protected ServerReplacement server;
    protected String host;

    @Before
    public void startServer() throws Exception {
        // Robolectric keeps static state between tests: the app's singletons start afresh.
        resetStatic(AppPreferences.class, "instance");
        // With the field null, the next getInstance call builds a new object, so no queue, session
        // or status is carried over from an earlier test.
        resetStatic(RequestManager.class, "instance");
        resetStatic(com.sollerix.android.attendee.network.ApiHelper.class, "instance");
        resetStatic(AppStatusManager.class, "instance");
        // Screens of earlier tests stay subscribed to the default bus.
        resetStatic(org.greenrobot.eventbus.EventBus.class, "defaultInstance");
        server = new ServerReplacement();
        // Port 0 leaves the choice to the system; start returns the port actually bound, and that
        // port becomes part of host.
        host = "127.0.0.1:" + server.start(0);
        // SharedState holds the host chosen by the sign-up screen's region picker; clearing it
        // keeps one test's choice out of the next test.
        SharedState.sharedValue = null;
        // This runs after the preferences singleton was reset, so the saved host goes into the new
        // instance that the app reads from.
        AppPreferences.getInstance(RuntimeEnvironment.getApplication()).setUserLoginSavedServer(host);
    }

    @After
    public void stopServer() throws Exception {
        // Answers to this test's requests must not reach the next test's screens.
        Field instance = RequestManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // A test that made no request may never have built the request manager; in that case there
        // is no queue to stop.
        if (instance.get(null) != null) {
            Field queue = RequestManager.class.getDeclaredField("requestQueue");
            queue.setAccessible(true);
            RequestQueue requests = (RequestQueue) queue.get(instance.get(null));
            // The predicate accepts every request, so Volley cancels everything queued or in
            // flight and delivers none of their responses; stop then ends the dispatcher threads.
            requests.cancelAll(request -> true);
            requests.stop();
        }
        // The server is stopped after the queue, so no request is still sending to it when it
        // closes.
        server.stop();
    }

    /**
     * Sets a static field to null even if it is private; a wrong name throws NoSuchFieldException
     * and fails the setup.
     */
    private static void resetStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    /** The tutorial seen and a session opened through the sign-in screen, as a returning user. */
    protected Activity signIn(String email, String password) {
        // With the tutorial marked as seen, the splash screen starts sign-in directly, and next()
        // builds that screen.
        AppPreferences.getInstance(RuntimeEnvironment.getApplication()).setHasSawTutorial(true);
        Activity signIn = next(start(com.sollerix.android.attendee.ui.activities.SplashActivity.class));
        type(signIn, R.id.edt_signin_email, email);
        type(signIn, R.id.edt_signin_password, password);
        click(signIn, R.id.btn_signin);
        // Sign-in waits on the server's answer, so the following screen is started only after that
        // answer has been handled on the main looper.
        return waitForNext(signIn);
    }

    protected <T extends Activity> T start(Class<T> type) {
        // setup() runs create, start, postCreate, resume and visible, so the activity returned is
        // resumed and attached to a window.
        return Robolectric.buildActivity(type).setup().get();
    }

    protected <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Starts the activity that the given one started last. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T next(Activity from) {
        // getNextStartedActivity removes the intent from the shadow's record, so each started
        // activity can be consumed only once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started from " + from.getClass().getSimpleName(), intent);
        try {
            // The intent must be explicit, because the class name is read from its component.
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return start(type, intent);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Waits for the server's answers until the activity starts another, then starts that one. */
    protected <T extends Activity> T waitForNext(final Activity from) {
        // A one-element array lets the anonymous callable keep the intent. peek leaves the intent
        // recorded so that next() can take it afterwards.
        final Intent[] started = new Intent[1];
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                started[0] = shadowOf(from).peekNextStartedActivity();
                return started[0] != null;
            }
        });
        return next(from);
    }

    /**
     * Runs the main looper, its clock moving on 20 ms a round so that delayed messages (an image
     * loader's) come due, while background requests finish, until the condition holds.
     */
    protected void waitUntil(Callable<Boolean> condition) {
        // The deadline uses wall-clock time, ten seconds ahead, because requests run on real
        // threads while the looper's clock is simulated.
        long end = System.currentTimeMillis() + 10000;
        try {
            while (true) {
                // Moving the simulated clock on 20 ms runs every main-thread message that comes
                // due, including network responses posted back to the main thread.
                shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                if (condition.call()) {
                    return;
                }
                if (System.currentTimeMillis() > end) {
                    // fail throws an AssertionError, which is an Error and not an Exception, so it
                    // passes the catch below without being wrapped.
                    fail("timed out waiting");
                }
                // The real sleep gives the request threads time to work before the next round.
                Thread.sleep(20);
            }
        } catch (Exception e) {
            // Exceptions from the condition, and interruption of the sleep, become test failures.
            throw new AssertionError(e);
        }
    }

    /** Waits until the screen shows the text. */
    protected void waitForText(final Activity activity, final String text) {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The texts are collected again on every round, so views bound after the previous
                // round are included.
                return texts(activity).contains(text);
            }
        });
    }

    protected void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected void click(Activity activity, int id) {
        // Idling runs whatever the click posted, such as an activity start or a dialog, before the
        // test checks the result.
        activity.findViewById(id).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** The texts of the activity's visible text views, in layout order. */
    protected static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // A view that is not visible hides its whole subtree, so its children are not visited.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty text views are skipped, so blank fields add no entries.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /** The first view of the type in the view's tree. */
    protected static <T> T find(View view, Class<T> type) {
        // The search is depth-first and checks the view itself before its children, in child
        // order; it returns null when no view matches.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
