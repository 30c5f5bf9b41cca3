/*
 * Drives the app under Robolectric against the test server to check sign-in, the running contests
 * on Home and Home's notification dialogs. Each test signs in through a login id, then compares
 * what the screens show with what the server answers when asked with the stored token. A restart
 * before each test puts the server back on its seed, because showing a modal marks its
 * notification viewed and a later test would otherwise find nothing to show. The grid, modal and
 * find helpers poll until Home's grid has contests or a dialog with the wanted title is showing,
 * since both arrive after asynchronous loads.
 */
package co.sysadex.klap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

/** Sign-in, the running contests on Home and Home's notification modals. */
public class HomeJobsTest extends AppTestBase {

    /** Home's modals mark the seed notifications viewed, so every test starts from the seed. */
    @Before
    public void freshServer() {
        // Stopping before starting rebuilds the server from its seed; without this, the boost and
        // ended modals would already be marked viewed by an earlier test.
        stopServer();
        startServer();
    }

    /**
     * Waits until Home's contest grid exists and its adapter holds at least one contest. The grid
     * is then looked up again, because the view found inside the lambda is local to it.
     */
    static GridView grid(MenuActivity home) {
        waitFor(() -> {
            GridView grid = (GridView) home.findViewById(R.id.gridView1);
            return grid != null && grid.getAdapter() != null && grid.getAdapter().getCount() > 0;
        });
        return (GridView) home.findViewById(R.id.gridView1);
    }

    /** The shown notification dialog whose title is the given text. */
    static Dialog modal(String title) {
        // Searches a second time after the wait, because the dialog found inside the lambda is not
        // kept.
        waitFor(() -> find(title) != null);
        return find(title);
    }

    /**
     * Scans every dialog Robolectric has recorded as shown and returns the first that is still
     * showing and whose tv_title text equals the title exactly. It returns null when none matches,
     * which the tests use to assert that a modal did not come back after Home reopened.
     */
    static Dialog find(String title) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // A dialog from another layout has no tv_title, so findViewById gives null there and
            // the dialog is skipped.
            TextView t = (TextView) d.findViewById(R.id.tv_title);
            if (d.isShowing() && t != null && t.getText().toString().equals(title)) return d;
        }
        return null;
    }

    @Test
    public void newUserSignsInAndAStoredSessionOpensHomeDirectly() throws Exception {
        // The login id differs from the numeric seed ids the other tests use, yet the stored
        // USERID and TOKEN must still name an account the server returns.
        MenuActivity home = signIn("fb-new-42");
        Context c = home.getApplicationContext();
        String token = c.getSharedPreferences("USER_DATA", Context.MODE_PRIVATE).getString("TOKEN", "");
        String id = c.getSharedPreferences("USER_DATA", Context.MODE_PRIVATE).getString("USERID", "");
        // Asking the server for users/{id} with the stored token must return the same id, which
        // shows that the id and the token were saved from one sign-in.
        assertEquals(id, object(home, "users/" + id + ".json", token).getString("id"));
        assertTrue(c.getSharedPreferences("USER_DATA", Context.MODE_PRIVATE).getString("USERIMAGE", "").startsWith("http"));

        // A second MainActivity built while USER_DATA still holds the session must skip inflating
        // the login button, start MenuActivity and finish itself.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull(again.findViewById(R.id.login_button));
        Intent next = shadowOf(again).getNextStartedActivity();
        assertEquals(MenuActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(again.isFinishing());
    }

    @Test
    public void signInRejectedByTheServerStaysOnTheLogin() {
        // An empty user id for the login makes the server reject the sign-in.
        System.setProperty("facebook.user_id", "");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.login_button).performClick();
        // The error toast arrives asynchronously. After it, TOKEN must still be the default empty
        // string and no activity may have started.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(main.getString(R.string.main_login_error), ShadowToast.getTextOfLatestToast());
        assertEquals("", main.getSharedPreferences("USER_DATA", Context.MODE_PRIVATE).getString("TOKEN", ""));
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    /**
     * Run in landscape, where the grid is taller than the screen, so the ScrollView can really
     * scroll.
     */
    @Test
    @Config(qualifiers = "+land") // sideways, Home's contests are taller than the screen
    public void homeListsTheRunningContests() {
        MenuActivity home = signIn("100002");
        GridView grid = grid(home);
        // Bob's seed has three running contests, in the order Beach, City Lights, Pets. Passing a
        // null convertView makes getView inflate a fresh row on each call.
        assertEquals(3, grid.getAdapter().getCount());
        List<String> beach = texts(grid.getAdapter().getView(0, null, grid));
        assertEquals("Beach", beach.get(0));
        // The row's second text is the time left. The price is read from the Contest item, because
        // the row's texts are only checked for the name and the time left.
        assertEquals("2 days", beach.get(1));
        assertEquals("$100", ((Contest) grid.getAdapter().getItem(0)).getPrice());
        assertEquals("City Lights", texts(grid.getAdapter().getView(1, null, grid)).get(0));
        View pets = grid.getAdapter().getView(2, null, grid);
        assertEquals("Pets", texts(pets).get(0));
        // Only Pets carries the new tag; Beach's freshly inflated row hides it.
        assertEquals(View.VISIBLE, pets.findViewById(R.id.img_tag_new).getVisibility());
        assertEquals(View.GONE, grid.getAdapter().getView(0, null, grid).findViewById(R.id.img_tag_new).getVisibility());
        ScrollView scroll = (ScrollView) home.findViewById(R.id.scrollgrids);
        // the load's own frames (its rows drawn, their photos in) come before the user scrolls
        waitFor(() -> grid.getChildCount() == 3);
        for (int i = 0; i < 3; i++) PhotoScreenJobsTest.waitForPhoto((ImageView) grid.getChildAt(i).findViewById(R.id.item_image));
        // Runs a second of pending main-thread work so the load has settled before the scroll.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        scroll.scrollTo(0, 40);
        assertEquals(40, scroll.getScrollY());
        // Pets' recycled row bound to Beach: no new tag, and the user's scroll position stays
        assertEquals(View.GONE, grid.getAdapter().getView(0, pets, grid).findViewById(R.id.img_tag_new).getVisibility());
        // Lets any work posted by the rebind run, then computes the scroll as the next frame
        // would. The position must still be 40.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        scroll.computeScroll(); // as the next frame draws
        assertEquals(40, scroll.getScrollY());
        // Once the contests are shown, the loading indicator is gone.
        assertEquals(View.GONE, home.findViewById(R.id.img_loader_contest).getVisibility());
    }

    @Test
    public void newKlapsCounterShowsOnce() throws Exception {
        MenuActivity home = signIn("100001");
        grid(home);
        // Ana's seed has two new klaps, so the counter shows "2".
        assertEquals(View.VISIBLE, home.findViewById(R.id.claps_count_layout).getVisibility());
        assertEquals("2", ((TextView) home.findViewById(R.id.claps_count_label)).getText().toString());
        // Showing the counter marks the klaps notification viewed; the test waits for the server's
        // unviewed list to drop it.
        waitFor(() -> !unviewed(home, "1", "token-ana").contains("\"claps\""));

        // Reopening Home with nothing unviewed hides the counter.
        openDrawerItem(home, MenuActivity.POSITION_HOME);
        grid(home);
        assertEquals(View.GONE, home.findViewById(R.id.claps_count_layout).getVisibility());
    }

    @Test
    public void contestEndedModalSharesTheResultAndRatesTheApp() throws Exception {
        MenuActivity home = signIn("100001");
        // The modal is found by its title string and shows the contest name, the photo's klap
        // count and its rank.
        Dialog ended = modal(home.getString(R.string.dialog_noti2_title));
        assertEquals("Mountains has ended!", text(ended, R.id.tv_main));
        assertEquals("4 Klaps", text(ended, R.id.btn_count_klaps));
        assertEquals("1", text(ended, R.id.btn_value_rank));
        waitFor(() -> !unviewed(home, "1", "token-ana").contains("\"ended\""));

        ImageView photo = (ImageView) ended.findViewById(R.id.img_aux);
        // Share is tapped only after the dialog's photo has become a bitmap. The share must carry
        // a stream, wrapped in a chooser.
        waitFor(() -> photo.getDrawable() instanceof BitmapDrawable);
        ended.findViewById(R.id.tv_share).performClick();
        Intent chooser = shadowOf(home).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertNotNull(share.getParcelableExtra(Intent.EXTRA_STREAM));

        // Rate opens the store page for the app's package and saves RATED as true.
        ended.findViewById(R.id.tv_rate).performClick();
        assertEquals("market://details?id=co.sysadex.klap", shadowOf(home).getNextStartedActivity().getDataString());
        assertTrue(home.getSharedPreferences("USER_DATA", Context.MODE_PRIVATE).getBoolean("RATED", false));

        // After the close and a reopen of Home, the ended modal must not appear again, since the
        // server now has it marked viewed.
        ended.findViewById(R.id.btn_close).performClick();
        openDrawerItem(home, MenuActivity.POSITION_HOME);
        grid(home);
        assertNull(find(home.getString(R.string.dialog_noti2_title)));
    }

    @Test
    public void boostModalLeadsToTheBoostScreen() throws Exception {
        MenuActivity home = signIn("100001");
        Dialog boost = modal(home.getString(R.string.dialog_noti1_title));
        // The boost modal shows 2 klaps and rank 2 for ana's photo.
        assertEquals("2 Klaps", text(boost, R.id.btn_count_klaps));
        assertEquals("2", text(boost, R.id.btn_value_rank));
        waitFor(() -> !unviewed(home, "1", "token-ana").contains("\"boost\""));

        // The boost button starts BootsActivity for a result under RESULT_FOR_BOOST, with the
        // photo's ContestImage passed as a serializable extra.
        boost.findViewById(R.id.tv_boost).performClick();
        ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(BootsActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(MenuActivity.RESULT_FOR_BOOST, started.requestCode);
        ContestImage image = (ContestImage) started.intent.getSerializableExtra(ContestsFragment.RESULT_CONTEST_IMAGE_OBJECT);
        assertEquals("Neon street", image.getTitle());

        boost.findViewById(R.id.btn_close).performClick();
        assertFalse(boost.isShowing());
        openDrawerItem(home, MenuActivity.POSITION_HOME);
        grid(home);
        assertNull(find(home.getString(R.string.dialog_noti1_title)));
        // By now the sign-in has shown the counter, the ended modal and the boost modal, so ana's
        // unviewed list parses to an empty array.
        assertEquals("[]", new JSONArray(unviewed(home, "1", "token-ana")).toString());
    }
}
