/*
 * Exercises MenuActivity's side drawer: its menu rows and the screens they open, the notification
 * rows shown below them, log out from Settings, and Home with the server stopped. A new server is
 * started before each test, and one test restarts it on an edited seed passed through the
 * klap.seed system property. open taps a row and waits until the content frame holds a fragment
 * whose view is up and whose ARG_ARTICLES_NUMBER is that row's position, so it never returns the
 * fragment of the screen shown before. The last test holds back AsyncTask's serial queue so that a
 * row can be tapped while the notifications are still loading.
 */
package co.sysadex.klap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.AccessToken;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The side drawer and its notification rows, and log out. */
public class DrawerJobsTest extends AppTestBase {

    @Before
    public void freshServer() {
        // Stopping and starting before each test means no test runs against the server that an
        // earlier test left behind.
        stopServer();
        startServer();
    }

    /** Taps a menu row and returns the fragment it shows, once its view is up. */
    static Fragment open(MenuActivity home, int position) {
        openDrawerItem(home, position);
        waitFor(() -> {
            Fragment f = home.getSupportFragmentManager().findFragmentById(R.id.content_frame);
            // The argument check matters: right after the tap the frame can still hold the
            // previous row's fragment with its view up.
            return f != null && f.getView() != null && f.getArguments().getInt(MenuActivity.ARG_ARTICLES_NUMBER) == position;
        });
        return home.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    static String title(MenuActivity home) {
        // The title is read from the action bar's custom view, not from its standard title.
        return ((TextView) home.getSupportActionBar().getCustomView().findViewById(R.id.label_title_app)).getText().toString();
    }

    /**
     * Opens the drawer as the action bar's toggle does. No frames are drawn here, so slides never
     * end: the drawer is moved without them, and a slide closing it first ends closed.
     */
    static void openDrawer(MenuActivity home) {
        DrawerLayout layout = (DrawerLayout) home.findViewById(R.id.drawer_layout);
        layout.closeDrawer(GravityCompat.START, false);
        layout.openDrawer(GravityCompat.START, false);
    }

    static MenuActivity home(String facebookId) {
        MenuActivity home = signIn(facebookId);
        // A ContestsFragment in the frame means sign-in has finished and Home is showing.
        waitFor(() -> home.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof ContestsFragment);
        return home;
    }

    @Test
    public void everyMenuRowOpensItsScreen() {
        MenuActivity home = home("100001");
        String[] tags = home.getResources().getStringArray(R.array.Tags);
        for (int i = 0; i < MenuActivity.MENU_ROWS; i++) {
            // Each of the MENU_ROWS rows is named by the Tags array entry at its index.
            assertEquals(tags[i], ((TextView) drawerRow(home, i).findViewById(R.id.name)).getText().toString());
        }
        View profile = drawerRow(home, MenuActivity.POSITION_PROFILE);
        ImageView avatar = (ImageView) profile.findViewById(R.id.icon);
        // The avatar USERIMAGE names, loaded from the server in place of the menu icon.
        waitFor(() -> avatar.getDrawable() instanceof BitmapDrawable && shadowOf(avatar.getDrawable()).getCreatedFromResId() == -1);
        // For this user the profile row is flagged as not confirmed, and the Activity row shows
        // its claps dot until Activity is opened.
        assertEquals(home.getString(R.string.menu_profile_not_confirmed), ((TextView) profile.findViewById(R.id.issue)).getText().toString());
        assertEquals(View.VISIBLE, drawerRow(home, MenuActivity.POSITION_ACTIVITY).findViewById(R.id.ic_point_claps).getVisibility());

        assertTrue(open(home, MenuActivity.POSITION_PROFILE) instanceof Profile2Fragment);
        // The action bar title follows the row opened: Tags[1] for Profile, Tags[3] for Activity,
        // Tags[4] for Settings.
        assertEquals(tags[1], title(home));
        assertTrue(open(home, MenuActivity.POSITION_ACTIVITY) instanceof ActionsFragment);
        assertEquals(tags[3], title(home));
        assertEquals(View.GONE, drawerRow(home, MenuActivity.POSITION_ACTIVITY).findViewById(R.id.ic_point_claps).getVisibility());
        assertTrue(open(home, MenuActivity.POSITION_SETTINGS) instanceof SettingsFragment);
        assertEquals(tags[4], title(home));
        assertTrue(open(home, MenuActivity.POSITION_HOME) instanceof ContestsFragment);

        // The Winners row starts WinnersActivity rather than showing a fragment, so it is checked
        // with next instead of open.
        openDrawerItem(home, MenuActivity.POSITION_WINNERS);
        next(home, WinnersActivity.class);
    }

    @Test
    public void notificationRowsOpenWhatTheyTellOf() throws Exception {
        // Two older notifications than the seed's, which Home leaves for the drawer.
        JSONObject seed = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/seed.json")), StandardCharsets.UTF_8));
        JSONArray notes = seed.getJSONArray("notifications");
        notes.put(new JSONObject("{id: 4, user: 1, kind: boost, image: 1, message: 'Boost Sunset', created_at: '-5d'}"));
        notes.put(new JSONObject("{id: 5, user: 1, kind: ended, image: 36, message: 'Food has ended', created_at: '-6d'}"));
        // The seed with the two added notifications is written to a temp file for the restarted
        // server.
        File file = File.createTempFile("seed", ".json");
        Files.write(file.toPath(), seed.toString().getBytes(StandardCharsets.UTF_8));
        stopServer();
        // The property is set only around startServer and cleared in finally, so later starts use
        // the normal seed.
        System.setProperty("klap.seed", file.getPath());
        try {
            startServer();
        } finally {
            System.clearProperty("klap.seed");
        }

        MenuActivity home = home("100001");
        // Two unviewed notifications left means Home has dealt with the newer ones.
        waitFor(() -> new JSONArray(unviewed(home, "1", "token-ana")).length() == 2);
        openDrawer(home);
        // Once the notifications are in, the drawer has three rows more than the menu, and row 6
        // is the first of them.
        waitFor(() -> drawer(home).getAdapter().getCount() == MenuActivity.MENU_ROWS + 3);
        List<String> boostRow = texts(drawerRow(home, 6));
        assertEquals(home.getString(R.string.menu_notification_boost), boostRow.get(0));
        assertEquals("Boost Sunset", boostRow.get(1));

        // The boost row opens the image it names and then leaves the drawer, so row 6 becomes the
        // ended-contest row, which opens that contest's winner screen.
        openDrawerItem(home, 6);
        ImageActivity photo = next(home, ImageActivity.class);
        assertEquals("Sunset", ((ContestImage) photo.getIntent().getSerializableExtra(MenuActivity.RESULT_CONTEST_IMAGE_OBJECT)).getTitle());
        assertEquals(home.getString(R.string.menu_notification_ended), texts(drawerRow(home, 6)).get(0));
        openDrawerItem(home, 6);
        WinnerActivity winner = next(home, WinnerActivity.class);
        assertEquals("Food", ((Contest) winner.getIntent().getSerializableExtra(MenuActivity.RESULT_CONTEST_OBJECT)).getName());
        // Both taps marked their notifications as viewed, leaving none.
        waitFor(() -> unviewed(home, "1", "token-ana").equals("[]"));

        // bob claps image 21 directly through RestClient, which brings about the claps row checked
        // next.
        RestClient clap = new RestClient("images/21/clapped.json", home);
        clap.AddParam("user_token", "token-bob");
        clap.Execute(RestClient.RequestMethod.POST);
        openDrawer(home);
        // Now the drawer has two rows more than the menu, with the claps row at 6, and that row
        // opens Activity.
        waitFor(() -> drawer(home).getAdapter().getCount() == MenuActivity.MENU_ROWS + 2);
        assertEquals(home.getString(R.string.menu_notification_claps), texts(drawerRow(home, 6)).get(0));
        openDrawerItem(home, 6);
        waitFor(() -> home.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof ActionsFragment);
        openDrawerItem(home, MenuActivity.POSITION_HOME);
        HomeJobsTest.grid(home);
        // Once Activity has been opened, Home no longer shows the claps counter.
        assertEquals(View.GONE, home.findViewById(R.id.claps_count_layout).getVisibility());
    }

    @Test
    public void logOutClearsTheSessionAndReturnsToTheLogin() {
        MenuActivity home = home("100002");
        Fragment settings = open(home, MenuActivity.POSITION_SETTINGS);
        assertNotNull(AccessToken.getCurrentAccessToken());
        settings.getView().findViewById(R.id.option_logout).performClick();

        // Log out empties USER_DATA's TOKEN, signs Facebook out, finishes Home and starts
        // MainActivity.
        assertEquals("", home.getSharedPreferences("USER_DATA", Context.MODE_PRIVATE).getString("TOKEN", ""));
        assertNull(AccessToken.getCurrentAccessToken());
        assertTrue(home.isFinishing());
        Intent restart = shadowOf(home).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        // Building MainActivity from the intent that was started shows the login button, so the
        // user is asked to sign in again.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
        assertEquals(View.VISIBLE, main.findViewById(R.id.login_button).getVisibility());
    }

    @Test
    public void homeOpensWithoutTheServerAndSaysSo() {
        // Signing in first leaves a session stored, so the MainActivity built below goes on to
        // Home by itself.
        home("100002");
        server.stop();
        try {
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            MenuActivity home = next(main, MenuActivity.class);
            waitFor(() -> home.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof ContestsFragment
                    && home.findViewById(R.id.img_loader_contest).getVisibility() == View.GONE);
            // With the server down, Home shows the no_internet toast and the data-load message,
            // and the drawer holds only its menu rows.
            assertTrue(ShadowToast.showedToast(home.getString(R.string.no_internet)));
            assertTrue(ShadowToast.showedToast("No se pudieron cargar tus datos, intentalo de nuevo"));
            assertEquals(MenuActivity.MENU_ROWS, drawer(home).getAdapter().getCount());
        } finally {
            // Restarting in finally keeps a server up for later tests even when an assertion
            // fails.
            startServer();
        }
    }

    @Test
    public void aRowTappedWhileTheNotificationsLoadKeepsItsScreen() throws Exception {
        home("100001");
        // AsyncTask's serial executor runs one task at a time, so this blocking task holds back
        // every task queued after it, including those the new Home starts, until release.
        CountDownLatch release = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                release.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        MenuActivity home = Robolectric.buildActivity(MenuActivity.class).setup().get();
        // The row is tapped and its fragment comes up while the notification load still waits in
        // the queue.
        Fragment profile = open(home, MenuActivity.POSITION_PROFILE);
        release.countDown();
        CountDownLatch loaded = new CountDownLatch(1);
        // Queued after all the others, this countdown runs only once the earlier tasks have
        // finished.
        AsyncTask.SERIAL_EXECUTOR.execute(loaded::countDown);
        assertTrue(loaded.await(30, TimeUnit.SECONDS));
        // Idling the main looper runs the finished tasks' onPostExecute, and the frame must still
        // hold the same profile fragment afterwards.
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(profile, home.getSupportFragmentManager().findFragmentById(R.id.content_frame));
    }
}
