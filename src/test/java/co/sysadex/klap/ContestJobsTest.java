/*
 * Walks a running contest from end to end: openBeach goes from Home's grid to the Beach contest
 * and waits for its first page, and scrollToBottom makes the contest's scroll view load more rows.
 * The first test checks the header, the ranked rows and paging. It then enters a picked JPEG and
 * hands the activity results back by hand, from the photo screen to the contest and from the
 * contest to Home. The second test works on one row: claps, the two report dialogs, sharing and
 * the author's card. Server data is read back with a user's token through array and object, and
 * reports through server.reports().
 */
package co.sysadex.klap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.app.Dialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;

/** A running contest opened from Home, and a photo entered in it. */
public class ContestJobsTest extends AppTestBase {

    /** Taps the first contest on Home (Beach) and waits for its first page of photos. */
    static ContestActivity openBeach(MenuActivity home) {
        // Home fills its grid after it opens, so the tap waits until the grid has a child; child 0
        // is Beach.
        waitFor(() -> home.findViewById(R.id.gridView1) != null
                && ((GridView) home.findViewById(R.id.gridView1)).getChildCount() > 0);
        ((GridView) home.findViewById(R.id.gridView1)).getChildAt(0).performClick();
        // The contest screen is the activity that the tap started from Home.
        ContestActivity contest = next(home, ContestActivity.class);
        final LinearLayout list = (LinearLayout) contest.findViewById(R.id.listContests);
        // The rows arrive after the contest opens; returning earlier would hand callers an empty
        // list.
        waitFor(() -> list.getChildCount() > 0);
        return contest;
    }

    /** The user scrolls to the bottom and lifts the finger; the scroll view then sees it stop. */
    static void scrollToBottom(MyScrollView scroll) {
        // 1000000 is only a y beyond the content, so that the view ends at its bottom; the up
        // event that follows is what the scroll view acts on.
        scroll.scrollTo(0, 1000000);
        scroll.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        // 300 ms of main-looper time let the work the view posts after the touch run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    @Test
    public void aContestShowsItsPhotosByRankPageByPageAndTakesAChosenPhoto() throws Exception {
        MenuActivity home = signIn("100002");
        ContestActivity contest = openBeach(home);
        final LinearLayout rows = (LinearLayout) contest.findViewById(R.id.listContests);
        // The first three texts of the scroll view form the header: name, prize and time left.
        assertEquals(Arrays.asList("Beach", "1st place wins: $100", "Time left: 2 days"),
                texts(contest.findViewById(R.id.scrollView)).subList(0, 3));
        // The first page holds 20 rows, and scrolling to the bottom adds four more, for 24 in all.
        assertEquals(20, rows.getChildCount());
        // A row reads author, title, rank, klap count, then the Share and Report labels, so the
        // 24th row's rank is 24.
        assertEquals(Arrays.asList("bob", "Waves", "1", "4", "Share", "Report"), texts(rows.getChildAt(0)));
        scrollToBottom((MyScrollView) contest.findViewById(R.id.scrollView));
        waitFor(() -> rows.getChildCount() == 24);
        assertEquals("24", texts(rows.getChildAt(23)).get(2));

        contest.findViewById(R.id.ll_take_photo).performClick();
        PhotoActivity photo = next(contest, PhotoActivity.class);
        ((EditText) photo.findViewById(R.id.et_photo_title)).setText("Low tide");
        // Tab 1 is choosing a photo; selecting it starts a GET_CONTENT picker whose result the
        // test supplies.
        photo.getSupportActionBar().getTabAt(1).select();
        Intent pick = shadowOf(photo).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // A real 400x300 JPEG is written to the cache dir, so the URI handed back points at a file
        // that decodes.
        File jpeg = new File(photo.getCacheDir(), "picked.jpg");
        FileOutputStream out = new FileOutputStream(jpeg);
        Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        shadowOf(photo).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpeg)));
        // The photo screen finishes once the picked photo has been sent.
        waitFor(photo::isFinishing);

        // The result goes back through the contest to Home, which turns to the user's profile.
        shadowOf(contest).receiveResult(photo.getIntent(), shadowOf(photo).getResultCode(), shadowOf(photo).getResultIntent());
        assertTrue(contest.isFinishing());
        shadowOf(home).receiveResult(contest.getIntent(), shadowOf(contest).getResultCode(), shadowOf(contest).getResultIntent());
        waitFor(() -> home.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof Profile2Fragment);

        // The photo is in the contest, in bob's uploads and first in Discover's "new".
        JSONArray beach = array(home, "images.json?contest_id=1&page=2", "token-bob");
        // With 20 photos per page, the new photo is the 25th of contest 1 and closes page 2.
        assertEquals("Low tide", beach.getJSONObject(beach.length() - 1).getString("title"));
        assertEquals("Low tide", array(home, "images/uploads.json", "token-bob").getJSONObject(0).getString("title"));
        assertEquals("Low tide", array(home, "images/news.json", "token-ana").getJSONObject(0).getString("title"));
    }

    @Test
    public void eachPhotoCanBeClappedReportedAndSharedAndShowsItsAuthorsCard() throws Exception {
        ContestActivity contest = openBeach(signIn("100002"));
        // Row 1 is ana's Shells, and its third and fourth texts are its rank, 2, and its klap
        // count, 4.
        View shells = ((LinearLayout) contest.findViewById(R.id.listContests)).getChildAt(1);
        final TextView klaps = (TextView) shells.findViewById(R.id.klaps);
        assertEquals(Arrays.asList("ana", "Shells", "2", "4"), texts(shells).subList(0, 4));
        // bob has clapped it: a tap takes his clap back, another gives it again.
        shells.findViewById(R.id.clapped).performClick();
        // The count changes after the server answers, hence the waits; 4 goes to 3 and then back
        // to 4.
        waitFor(() -> klaps.getText().toString().equals("3"));
        shells.findViewById(R.id.clapped).performClick();
        waitFor(() -> klaps.getText().toString().equals("4"));

        // Report: no reason chosen shows a message and sends nothing; a reason is sent.
        shells.findViewById(R.id.linear_report).performClick();
        // The report link opens a first dialog, and that dialog's report option opens a second one
        // with the reasons, which is then the latest dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.text_report).performClick();
        Dialog reasons = ShadowDialog.getLatestDialog();
        reasons.findViewById(R.id.img_btn_send).performClick();
        assertEquals("Please select a reason", ShadowToast.getTextOfLatestToast());
        // Sending without a reason records nothing on the server.
        assertEquals(0, server.reports().size());
        ((RadioGroup) reasons.findViewById(R.id.radioGroup1)).getChildAt(0).performClick();
        // With the group's first reason chosen, the recorded report ends in that reason's text.
        reasons.findViewById(R.id.img_btn_send).performClick();
        waitFor(() -> server.reports().size() == 1);
        assertTrue(server.reports().get(0).endsWith(":2:Nudity or sexual content"));

        // Sharing someone else's photo sends the image with the app's link only.
        shells.findViewById(R.id.share_contest_image).performClick();
        // Sharing starts a chooser, and the send intent itself travels as the chooser's
        // EXTRA_INTENT.
        Intent send = shadowOf(contest).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", send.getType());
        // The text is exactly a newline followed by the app's link; nothing of the photo is added.
        assertEquals("\nhttp://klap.co/", send.getStringExtra(Intent.EXTRA_TEXT));

        // The author's picture opens the profile card.
        shells.findViewById(R.id.img_user).performClick();
        // The profile card is a dialog held by the contest, and the wait lets it come up after the
        // tap.
        waitFor(() -> contest.dialog_profile.isShowing());
        // ana's klap counts are read from users/1.json, not fixed in the test, so the check
        // follows whatever the server holds.
        JSONObject ana = object(contest, "users/1.json", "token-bob").getJSONObject("user");
        assertEquals(Arrays.asList("ana", "ana_ig", ana.getString("klap_given"), "Klaps given",
                ana.getString("klap_received"), "Klaps received", "Close"),
                texts(contest.dialog_profile.getWindow().getDecorView()));
    }
}
