/*
 * Tests the uploads tab of the profile: the card list and another user's grid, rename and delete
 * through a card's options dialog, boosting with the server's payment switch, the one-time boost
 * suggestion after a new upload, and paging edge cases. Some helpers come from ProfileJobsTest's
 * static members and AppTestBase. The ones here are: rows and row find the LinearLayout of upload
 * cards and a card by title, option opens a card's options dialog, rename drives the edit dialog,
 * and uploadCats adds photos straight through the request helper. Almost every test pairs a UI
 * check with a read of the server's JSON through array under the user's token.
 */
package co.sysadex.klap;

import static co.sysadex.klap.ProfileJobsTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.widget.*;

import androidx.test.platform.app.InstrumentationRegistry;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/** The uploads list, rename, delete, the boost button (also on Home's boost modal), the boost suggestion. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UploadsJobsTest extends AppTestBase {

    /**
     * The uploads list is a plain LinearLayout of card views, not an adapter view, so cards are
     * walked by child index.
     */
    static LinearLayout rows(MenuActivity home) {
        return (LinearLayout) home.findViewById(R.id.listUploads);
    }

    /**
     * Returns the first card whose title text equals the given one, or null when none does; tests
     * use null to prove a delete or a failed rename.
     */
    static View row(MenuActivity home, String title) {
        for (int i = 0; i < rows(home).getChildCount(); i++) {
            if (text(rows(home).getChildAt(i), R.id.desc_item).equals(title)) return rows(home).getChildAt(i);
        }
        return null;
    }

    /** The user scrolls a tab to its end and lifts the finger. */
    static void scrollToEnd(View tab) {
        // Scrolling far past the content clamps to the end. The ACTION_UP event stands for lifting
        // the finger, and idling 300 ms lets the delayed work it posts run before the caller
        // checks.
        MyScrollView scroll = (MyScrollView) tab.findViewById(R.id.scrollView);
        scroll.scrollTo(0, 100000);
        scroll.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /** The signed-in user enters that many photos, "Cat 0" first, in the Pets contest. */
    static void uploadCats(MenuActivity home, int count) throws Exception {
        // Reads a photo served by the local test server once and sends the same Base64 bytes with
        // each POST.
        String jpeg = Base64.encodeToString(new URL("http://127.0.0.1:3000/files/photos/3.jpg").openStream().readAllBytes(), Base64.NO_WRAP);
        // Titles count up from Cat 0, so the newest upload is Cat count-1; with 23 uploads the
        // newest is Cat 22.
        for (int i = 0; i < count; i++) {
            // Uploads go to the server through the app's request helper rather than the UI, only
            // to build up enough photos for paging.
            ContestActivity.requestObject(home, "images.json", RestClient.RequestMethod.POST,
                    "contest_id", "3", "image[title]", "Cat " + i, "image[file]", jpeg);
        }
    }

    /**
     * True when the title appears in the server's boosts list for that user's token.
     */
    static boolean boosted(MenuActivity home, String token, String title) throws Exception {
        return titles(array(home, "images/boosts.json", token)).contains(title);
    }

    /** The row's options button, then Edit or Delete in the options dialog. */
    static void option(MenuActivity home, String title, int option) {
        // linear_report is the card's options button; the latest dialog is then the options
        // dialog, which holds text_edit and text_delete.
        row(home, title).findViewById(R.id.linear_report).performClick();
        ShadowDialog.getLatestDialog().findViewById(option).performClick();
    }

    static void rename(MenuActivity home, String title, String name) {
        option(home, title, R.id.text_edit);
        Dialog edit = ShadowDialog.getLatestDialog();
        // The edit dialog opens filled with the card's current title.
        assertEquals(title, text(edit.getWindow().getDecorView(), R.id.field_name));
        ((EditText) edit.findViewById(R.id.field_name)).setText(name);
        edit.findViewById(R.id.img_btn_send).performClick();
        // The dialog closes on send even for a blank name, which the empty-name test relies on.
        assertFalse(edit.isShowing());
    }

    @Test
    public void ownUploadsAsCardsAndAnothersAsAGrid() throws Exception {
        // 100003 is carla (token-carla); her cards must match the server's uploads in count and
        // order.
        MenuActivity home = signIn("100003");
        openProfile(home);
        List<String> titles = titles(array(home, "images/uploads.json", "token-carla"));
        assertEquals(titles.size(), rows(home).getChildCount());
        for (int i = 0; i < titles.size(); i++) assertEquals(titles.get(i), text(rows(home).getChildAt(i), R.id.desc_item));
        // Snow peak must be labelled ENDED, while Dawn still offers its boost button.
        assertEquals("ENDED", text(row(home, "Snow peak"), R.id.upload_status));
        assertEquals(View.VISIBLE, row(home, "Dawn").findViewById(R.id.button_boost).getVisibility());

        // Visiting bob (user 2) shows his uploads in a grid with the headline " Uploads" and its
        // leading space; the own profile's headline is empty.
        ProfileOtherActivity other = visit(home, "token-carla", 2);
        JSONArray bobs = array(home, "images/uploads.json?user_id=2", "token-carla");
        GridView grid = (GridView) other.findViewById(R.id.gridViewUploads);
        assertEquals(" Uploads", text(other.findViewById(R.id.tab1), R.id.headline));
        assertEquals(bobs.length(), grid.getAdapter().getCount());
        // Builds the second grid cell through getView and clicks it; the opened photo screen must
        // show that same item's title.
        grid.getAdapter().getView(1, null, grid).performClick();
        assertEquals(bobs.getJSONObject(1).getString("title"), text(open(other, ImageActivity.class), R.id.tv_photo_name));
    }

    @Test
    public void renameAnUpload() throws Exception {
        // 100005 is eva (token-eva); the toast, the card and the server record must all show the
        // new title.
        MenuActivity home = signIn("100005");
        openProfile(home);
        rename(home, "Surf", "Surf at noon");
        waitFor(() -> "Title updated".equals(ShadowToast.getTextOfLatestToast()));
        assertNotNull(row(home, "Surf at noon"));
        assertTrue(titles(array(home, "images/uploads.json", "token-eva")).contains("Surf at noon"));
    }

    @Test
    public void deleteAnUploadAfterTheConfirmation() throws Exception {
        MenuActivity home = signIn("100005");
        openProfile(home);
        // Count taken before the delete, so the card count can be checked to drop by exactly one.
        int count = rows(home).getChildCount();
        option(home, "Pier", R.id.text_delete);
        assertEquals("Do you want to delete this photo?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // Only the positive button of the confirmation sends the delete; the negative case is
        // checked in uploadRules.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "Photo deleted".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(row(home, "Pier"));
        assertEquals(count - 1, rows(home).getChildCount());
        assertFalse(titles(array(home, "images/uploads.json", "token-eva")).contains("Pier"));
    }

    @Test
    public void boostAnUploadUnpaidThenPaid() throws Exception {
        // With boosting unpaid the purchase is refused, and BootsActivity must stay open with the
        // message and leave Reef unboosted.
        server.setBoostPaid(false);
        MenuActivity home = signIn("100002");
        openProfile(home);
        row(home, "Reef").findViewById(R.id.button_boost).performClick();
        BootsActivity boots = open(home, BootsActivity.class);
        // Keeps the intent that started BootsActivity because started changes on later opens, and
        // back needs it to return the result to home.
        Intent bootsIntent = started;
        boots.findViewById(R.id.btn_buy_boost).performClick();
        waitFor(() -> boots.findViewById(R.id.tv_boost_message).getVisibility() == View.VISIBLE);
        assertEquals("Boost not paid: purchases are not available", text(boots, R.id.tv_boost_message));
        assertFalse(boots.isFinishing());
        assertFalse(boosted(home, "token-bob", "Reef"));

        server.setBoostPaid(true);
        boots.findViewById(R.id.btn_buy_boost).performClick();
        // A paid boost finishes the screen; after its result returns, the card shows BOOSTED, its
        // boost button is gone and the server lists Reef as boosted.
        waitFor(boots::isFinishing);
        back(boots, home, bootsIntent);
        assertEquals("BOOSTED", text(row(home, "Reef"), R.id.upload_status));
        assertEquals(View.GONE, row(home, "Reef").findViewById(R.id.button_boost).getVisibility());
        assertTrue(boosted(home, "token-bob", "Reef"));
    }

    /**
     * Looks through every shown dialog for one whose content_boost view is visible; returns null
     * until Home has shown its boost modal.
     */
    static Dialog boostModal() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            View boost = d.findViewById(R.id.content_boost);
            if (boost != null && boost.getVisibility() == View.VISIBLE) return d;
        }
        return null;
    }

    @Test
    public void theHomeBoostModalsButtonBoostsThePhoto() throws Exception {
        server.setBoostPaid(false);
        MenuActivity home = signIn("100001");
        // Ana's Home shows the boost modal after sign-in with no tap, so the test only waits for
        // it.
        waitFor(() -> boostModal() != null);
        boostModal().findViewById(R.id.tv_boost).performClick();
        BootsActivity boots = open(home, BootsActivity.class);
        boots.findViewById(R.id.btn_buy_boost).performClick();
        waitFor(() -> boots.findViewById(R.id.tv_boost_message).getVisibility() == View.VISIBLE);
        assertFalse(boosted(home, "token-ana", "Neon street"));
        server.setBoostPaid(true);
        boots.findViewById(R.id.btn_buy_boost).performClick();
        waitFor(boots::isFinishing);
        // -1 is Activity.RESULT_OK.
        assertEquals(-1, shadowOf(boots).getResultCode());
        assertTrue(boosted(home, "token-ana", "Neon street"));
    }

    @Test
    public void theBoostSuggestionAfterANewUploadShowsOnce() throws Exception {
        // 100004 is dan; the 13 extra uploads below give him a second page of uploads, which the
        // later scroll loads.
        MenuActivity home = signIn("100004");
        // dan gets enough photos for a second page of his uploads.
        uploadCats(home, 13);
        // Home -> Beach -> take photo -> choose one: uploaded.
        GridView contests = (GridView) home.findViewById(R.id.gridView1);
        waitFor(() -> contests.getAdapter() != null && contests.getAdapter().getCount() > 0);
        // The first contest cell is Beach; getView builds a fresh cell and clicking it opens
        // ContestActivity.
        contests.getAdapter().getView(0, null, contests).performClick();
        ContestActivity contest = open(home, ContestActivity.class);
        // contestIntent is kept because started is overwritten when PhotoActivity opens.
        Intent contestIntent = started;
        contest.findViewById(R.id.ll_take_photo).performClick();
        PhotoActivity photo = open(contest, PhotoActivity.class);
        choosePhoto(photo);
        // Going back from the photo screen to the contest, then to home, hands each result along;
        // the profile is then expected to open with the suggestion.
        back(photo, contest, started);
        back(contest, home, contestIntent);

        // The profile opens and suggests boosting the new photo, once.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.img_btn_boost) != null);
        assertEquals("Beach", text(rows(home).getChildAt(0), R.id.desc_item));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_close).performClick();
        // Counts the dialogs shown so far; loading the next page must not show the suggestion
        // again.
        int shown = ShadowDialog.getShownDialogs().size();
        scrollToEnd(home.fragment_uploads.getView());
        // The first page holds 20 cards, so more than 20 means the second page arrived.
        waitFor(() -> rows(home).getChildCount() > 20);
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
        // The stored SUGGEST_BOOST flag is expected to be false once the suggestion has shown.
        assertFalse(home.getSharedPreferences("USER_DATA", 0).getBoolean("SUGGEST_BOOST", true));
    }

    @Test
    public void pagingRules_aDeleteOrAnItemWithoutItsUserLeavesNoOtherRowOut() throws Exception {
        // This user ends up with exactly 23 uploads, Cat 0 to Cat 22, so the first page shows the
        // 20 newest, Cat 22 down to Cat 3.
        MenuActivity home = signIn("100006");
        uploadCats(home, 23);
        // Drawer row 1 brings up the profile, whose uploads list must reach 20 cards.
        openDrawerItem(home, 1);
        waitFor(() -> rows(home) != null && rows(home).getChildCount() == 20);
        // One deleted, the next page (Cat 1, Cat 0) is drawn in full.
        option(home, "Cat 22", R.id.text_delete);
        // Confirming the delete of Cat 22 leaves 19 cards, and the server's page 2 now holds just
        // Cat 1 and Cat 0. Both must be drawn, giving 19 + 2 = 21 cards, with no row skipped by
        // the shift.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> row(home, "Cat 22") == null);
        scrollToEnd(home.fragment_uploads.getView());
        // pageRequest is a static field of UploadsFragment; waiting for it to equal 2 means the
        // second page was asked for.
        waitFor(() -> UploadsFragment.pageRequest == 2);
        assertNotNull(row(home, "Cat 1"));
        assertEquals(21, rows(home).getChildCount());

        // A page with an item whose user is null: that item is left out, the others are shown.
        String token = home.getSharedPreferences("USER_DATA", 0).getString("TOKEN", "");
        // Fetches page 2 again and blanks its first item's user, then feeds the array straight to
        // the loader's onPostExecute without any network call.
        JSONArray page = array(home, "images/uploads.json?page=2", token);
        page.getJSONObject(0).put("user", JSONObject.NULL);
        new UploadsFragment.AsyncTaskLoadUploads().onPostExecute(page);
        // Of the two items on page 2, the one with a null user is dropped and the other is
        // appended again, taking 21 cards to 22.
        assertEquals(22, rows(home).getChildCount());
        JSONArray favorites = array(home, "images/favorites.json?user_id=3", token);
        favorites.getJSONObject(0).put("user", JSONObject.NULL);
        new FavoritesFragment.AsyncTaskLoadFavorites().onPostExecute(favorites);
        // Favorites follow the same rule: the grid shows one fewer item than the array holds.
        assertEquals(favorites.length() - 1, ((GridView) home.findViewById(R.id.gridViewFavorites)).getAdapter().getCount());
    }

    @Test
    public void uploadRules_emptyNameIsNotSentAndDeleteNeedsYes() throws Exception {
        MenuActivity home = signIn("100005");
        openProfile(home);
        rename(home, "Umbrella", "   ");
        assertEquals("The photo name can't be empty", ShadowToast.getTextOfLatestToast());
        option(home, "Cliffs", R.id.text_delete);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idles 500 ms so a delete sent by the negative button would have had time to reach the
        // server before its list is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        List<String> titles = titles(array(home, "images/uploads.json", "token-eva"));
        assertTrue(titles.contains("Umbrella") && titles.contains("Cliffs"));
        assertNotNull(row(home, "Cliffs"));
    }

    @Test
    public void tabsRules_ownTabsStillWorkAfterVisitingAnotherProfile() throws Exception {
        MenuActivity home = signIn("100003");
        visit(home, "token-carla", 2);
        // Back to the own profile, whose tabs shared their static state with bob's. The user
        // reaches the end of both tabs while they load: no page comes twice.
        CountDownLatch hold = new CountDownLatch(1);
        // Blocks AsyncTask's serial executor until hold counts down, so the loads started by the
        // resume queue up behind it and both scrolls happen while those loads are pending.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> { try { hold.await(); } catch (InterruptedException e) { } });
        // Pausing and resuming home brings the own profile back after the visit to bob.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(home);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(home);
        shadowOf(Looper.getMainLooper()).idle();
        scrollToEnd(home.fragment_uploads.getView());
        scrollToEnd(home.fragment_favorites.getView());
        // Releases the executor so the queued loads run in order.
        hold.countDown();
        waitFor(() -> rows(home) != null && row(home, "Coral") != null);
        // Lets every queued task and its main-thread result finish before counting, so a page
        // loaded twice would show up as extra cards.
        waitForEarlierTasks();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(titles(array(home, "images/uploads.json", "token-carla")).size(), rows(home).getChildCount());
        assertEquals(array(home, "images/favorites.json", "token-carla").length(),
                ((GridView) home.findViewById(R.id.gridViewFavorites)).getAdapter().getCount());
        // The own profile's uploads headline is empty, unlike the " Uploads" headline on another
        // user's profile.
        assertEquals("", text(home.findViewById(R.id.tab1), R.id.headline));
        rename(home, "Coral", "Red coral");
        waitFor(() -> "Title updated".equals(ShadowToast.getTextOfLatestToast()) && row(home, "Red coral") != null);
        JSONArray favorites = array(home, "images/favorites.json", "token-carla");
        // Tapping the first favorite must open that item's photo, which shows the favorites tab is
        // carla's list and not bob's.
        assertEquals(favorites.getJSONObject(0).getString("title"), text(tapFavorite(home, 0), R.id.tv_photo_name));
    }
}
