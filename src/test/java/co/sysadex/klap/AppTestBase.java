package co.sysadex.klap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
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

    /** Runs the main looper while background tasks finish, until the condition holds (30 s at most). */
    protected static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 30000;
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

    /** Calls the backend replacement as the app does (GET with the user's token), to read what it now holds. */
    protected static String serverAnswer(Activity context, String path, String token) throws Exception {
        RestClient client = new RestClient(path, context);
        client.AddParam("user_token", token);
        return client.Execute(RestClient.RequestMethod.GET);
    }

    /** An object the server answers. */
    protected static JSONObject object(Activity context, String path, String token) throws Exception {
        return new JSONObject(serverAnswer(context, path, token));
    }

    /** A list the server answers. */
    protected static JSONArray array(Activity context, String path, String token) throws Exception {
        return new JSONArray(serverAnswer(context, path, token));
    }

    /** The unviewed notifications the server holds for a user, as Home and the drawer read them. */
    protected static String unviewed(Activity context, String userId, String token) throws Exception {
        return serverAnswer(context, "users/" + userId + "/notifications.json", token);
    }

    /** The titles of the photos in a list the server answers. */
    protected static List<String> titles(JSONArray items) throws Exception {
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < items.length(); i++) out.add(items.getJSONObject(i).getString("title"));
        return out;
    }

    /** Home's side drawer. */
    protected static ListView drawer(MenuActivity home) {
        return (ListView) home.findViewById(R.id.left_drawer);
    }

    /** The view of a drawer row of Home, as its adapter builds it. */
    protected static View drawerRow(MenuActivity home, int position) {
        ListView list = drawer(home);
        return list.getAdapter().getView(position, null, list);
    }

    /** Taps a drawer row of Home. */
    protected static void openDrawerItem(MenuActivity home, int position) {
        drawer(home).performItemClick(drawerRow(home, position), position, position);
    }

    /** Waits until the view with that id is shown under the activity, and returns it. */
    protected static View shown(Activity activity, int id) {
        waitFor(() -> activity.findViewById(id) != null && activity.findViewById(id).isShown());
        return activity.findViewById(id);
    }

    /** The row of a list whose texts include the given one, scrolled into view (waits for it). */
    protected static View row(ListView list, String text) {
        View[] found = new View[1];
        waitFor(() -> {
            int count = list.getAdapter() == null ? 0 : list.getAdapter().getCount();
            for (int p = 0; p < count && found[0] == null; p++) {
                list.setSelection(p);
                shadowOf(Looper.getMainLooper()).idle();
                for (int i = 0; i < list.getChildCount() && found[0] == null; i++) {
                    if (texts(list.getChildAt(i)).contains(text)) found[0] = list.getChildAt(i);
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Taps the follow button of a row and waits for the reply to set the given label. */
    protected static void tapFollow(ListView list, String username, String label) {
        View row = row(list, username);
        row.findViewById(R.id.iv_follogin).performClick();
        waitFor(() -> label.equals(((TextView) row.findViewById(R.id.tv_following)).getText().toString()));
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

    /** The text of the TextView with that id under a view. */
    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The text of the TextView with that id on the activity's screen. */
    protected static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** The text of the TextView with that id in a dialog. */
    protected static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
