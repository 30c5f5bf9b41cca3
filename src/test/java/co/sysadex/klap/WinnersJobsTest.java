/*
 * Tests the winners flow: the drawer's Winners row lists the ended contests, an ended contest
 * shows its ranked photos, and an author's picture opens their card. openWinners waits for
 * WinnersActivity's grid and openMountains clicks its first cell and waits for WinnerActivity's
 * rows, so tests chain signIn, openWinners and openMountains. Checks compare visible texts in view
 * order with expected lists, and also read medals from WinnerActivity's static winnerImagesList,
 * the reports the server recorded and the share intent's text. The last test feeds a server page
 * with one author removed straight into the loader's onPostExecute.
 */
package co.sysadex.klap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The winners list, an ended contest's ranked photos, an author's card. */
public class WinnersJobsTest extends AppTestBase {

    /** Home -> drawer "Winners"; waits for the ended contests. */
    static WinnersActivity openWinners(MenuActivity home) {
        // The drawer is only clicked once Home's contest grid exists, that is after sign-in has
        // reached Home.
        waitFor(() -> home.findViewById(R.id.gridView1) != null);
        ((ListView) home.findViewById(R.id.left_drawer)).performItemClick(null, 2, 0);
        // Drawer position 2 is Winners; the activity it starts is taken as WinnersActivity.
        WinnersActivity winners = next(home, WinnersActivity.class);
        final GridView grid = (GridView) winners.findViewById(R.id.gridViewWinners);
        // The grid fills from a server load, so its child count is polled.
        waitFor(() -> grid.getChildCount() > 0);
        return winners;
    }

    /** Winners -> the first ended contest (Mountains); waits for its photos. */
    static WinnerActivity openMountains(WinnersActivity winners) {
        ((GridView) winners.findViewById(R.id.gridViewWinners)).getChildAt(0).performClick();
        // The rows fill from a server load after the activity starts, so the row count is polled
        // before returning.
        WinnerActivity winner = next(winners, WinnerActivity.class);
        final LinearLayout rows = (LinearLayout) winner.findViewById(R.id.listWinners);
        waitFor(() -> rows.getChildCount() > 0);
        return winner;
    }

    @Test
    public void theDrawersWinnersItemListsTheEndedContests() {
        // texts gives every text in the grid in view order: each cell's contest name, then its
        // status.
        WinnersActivity winners = openWinners(signIn("100002"));
        assertEquals(Arrays.asList("Mountains", "Ended", "Food", "Ended"),
                texts(winners.findViewById(R.id.gridViewWinners)));
        winners.onBackPressed();
        // Back finishes the screen with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(winners).getResultCode());
        assertTrue(winners.isFinishing());
    }

    @Test
    public void anEndedContestShowsItsPhotosRankedWithMedalsAndEachCanBeReportedAndShared() {
        // The header's first three texts are the contest name, the prize and the time left.
        WinnerActivity winner = openMountains(openWinners(signIn("100002")));
        assertEquals(Arrays.asList("Mountains", "1st place wins: $150", "Time left: Ended"),
                texts(winner.findViewById(R.id.scrollView)).subList(0, 3));
        LinearLayout rows = (LinearLayout) winner.findViewById(R.id.listWinners);
        List<String> shown = new ArrayList<String>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            // Each row's first two texts are the title and the place; the medal comes from the
            // static list in row order, so Trail in fourth place has medal 0.
            shown.add(texts(rows.getChildAt(i)).subList(0, 2) + " medal " + WinnerActivity.winnerImagesList.get(i).getMedal());
        }
        assertEquals(Arrays.asList("[Summit, 1] medal 1", "[Valley, 2] medal 2", "[Snow peak, 3] medal 3",
                "[Trail, 4] medal 0"), shown);

        // Report Valley (bob's own photo) with a reason.
        View valley = rows.getChildAt(1);
        // Options button, then Report, then the third reason in the radio group.
        valley.findViewById(R.id.linear_report).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.text_report).performClick();
        Dialog reasons = ShadowDialog.getLatestDialog();
        ((RadioGroup) reasons.findViewById(R.id.radioGroup1)).getChildAt(2).performClick();
        reasons.findViewById(R.id.img_btn_send).performClick();
        waitFor(() -> "Thanks, we will review this photo".equals(ShadowToast.getTextOfLatestToast()));
        // The server records one report, and its string ends with 2 and the chosen reason, Spam.
        assertEquals(1, server.reports().size());
        assertTrue(server.reports().get(0).endsWith(":2:Spam"));

        // Sharing one's own photo adds the app's text to the link.
        valley.findViewById(R.id.text_share).performClick();
        // The chooser's EXTRA_INTENT is the ACTION_SEND intent, sent with an image type.
        Intent send = shadowOf(winner).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", send.getType());
        // For one's own photo the text is the app's line, a newline, then the site link.
        assertEquals("Share your photos, clap for the best ones and win contests.\nhttp://klap.co/",
                send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void anAuthorsPictureShowsTheirProfileCard() throws Exception {
        WinnerActivity winner = openMountains(openWinners(signIn("100002")));
        ((LinearLayout) winner.findViewById(R.id.listWinners)).getChildAt(0).findViewById(R.id.img_user).performClick();
        // The profile card is polled rather than checked at once, as it shows only after the
        // click's work completes.
        waitFor(() -> winner.dialog_profile.isShowing());
        JSONObject ana = object(winner, "users/1.json", "token-bob").getJSONObject("user");
        // Card texts in order: the name, a second name, the klaps given and received from the
        // server's user record with their labels, then Close.
        assertEquals(Arrays.asList("ana", "ana_ig", ana.getString("klap_given"), "Klaps given",
                ana.getString("klap_received"), "Klaps received", "Close"),
                texts(winner.dialog_profile.getWindow().getDecorView()));
    }

    @Test
    public void aPhotoWhoseAuthorIsMissingGetsItsRowAndIsSharedAsSomeoneElses() throws Exception {
        signIn("100002");
        // Builds WinnerActivity directly instead of through the drawer, so the loader's result can
        // be passed in by hand.
        WinnerActivity winner = Robolectric.buildActivity(WinnerActivity.class).setup().get();
        JSONArray page = array(winner, "images.json?contest_id=4", "token-bob");
        // Removing the user key from the second item, Valley, leaves that photo without an author.
        page.getJSONObject(1).remove("user");
        winner.new AsyncTaskLoadWinners().onPostExecute(page);
        LinearLayout rows = (LinearLayout) winner.findViewById(R.id.listWinners);
        // All four photos must still get rows.
        assertEquals(4, rows.getChildCount());
        View valley = rows.getChildAt(1);
        assertEquals(Arrays.asList("Valley", "2"), texts(valley).subList(0, 2));
        ImageView photo = (ImageView) valley.findViewById(R.id.img_contest_main);
        // The photo must have loaded before the share click.
        PhotoScreenJobsTest.waitForPhoto(photo);
        valley.findViewById(R.id.text_share).performClick();
        Intent send = shadowOf(winner).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // With no author the photo is shared as someone else's, so the app's line is left out and
        // only the newline and link remain.
        assertEquals("\nhttp://klap.co/", send.getStringExtra(Intent.EXTRA_TEXT));
    }
}
