package co.sysadex.klap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import stubserver.KlapServer;

/**
 * Runs the app as a user does: a fresh backend replacement per test class, MainActivity signed in
 * through the Facebook stand-in, and each next screen started from the intent the app sent.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected static KlapServer server;

    @BeforeClass
    public static void startServer() {
        server = KlapServer.start(3000);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** AsyncTasks run one at a time in the process: each test starts after those of the last one. */
    @Before
    public void waitForEarlierTasks() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        done.await(90, TimeUnit.SECONDS);
    }

    /** Runs the main looper while background tasks finish, until the condition holds (10 s at most). */
    protected static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (true) {
                shadowOf(Looper.getMainLooper()).idle();
                if (Boolean.TRUE.equals(condition.call())) return;
                if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
                Thread.sleep(20);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Starts the activity that the given one started last, as Android would. */
    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Opens the app and signs in with the Facebook stand-in as the given identity; returns Home. */
    protected static MenuActivity signIn(String facebookId) {
        System.setProperty("facebook.user_id", facebookId);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        View login = main.get().findViewById(R.id.login_button);
        assertNotNull("login button shown", login);
        login.performClick();
        return next(main.get(), MenuActivity.class);
    }

    /** Calls the backend replacement as the app does, to read what it now holds. */
    protected static JSONObject get(Activity context, String path, String token) throws Exception {
        RestClient client = new RestClient(path, context);
        client.AddParam("user_token", token);
        return new JSONObject(client.Execute(RestClient.RequestMethod.GET));
    }

    /** Every text shown under a view, in order. */
    protected static List<String> texts(View view) {
        List<String> out = new ArrayList<String>();
        if (view.getVisibility() != View.VISIBLE) return out;
        if (view instanceof TextView) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) out.addAll(texts(group.getChildAt(i)));
        }
        return out;
    }
}
