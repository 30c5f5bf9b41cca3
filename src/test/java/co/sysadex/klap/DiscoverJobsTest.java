/*
 * Checks the Discover screen, reached from Home's "Discover photos" link, against the server's own
 * lists: each test reads the same pages with ana's token through array and compares them card by
 * card. cards leaves out the boosted row, a MyHorizontalScrollView that sits as the list's third
 * child, so card indexes match those of the server's pages; childrenOf reaches the boosted cards
 * inside that row. liftFinger ends a scroll with an ACTION_UP and some main-looper time, which is
 * how the tests make the screen load a further page or count a boosted photo as viewed. The later
 * tests cover Facebook sharing, photos sent without their user, and the two report dialogs.
 */
package co.sysadex.klap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Discover opened from Home's link, its filters and pages, the boosted row,
 * sharing to Facebook and reporting, signed in as ana.
 */
public class DiscoverJobsTest extends AppTestBase {

    /** Home, then the "Discover photos" link; waits for the first page. */
    static DiscoverActivity openDiscover() {
        // Signs in with the id that the class uses for ana, whose token every read in these tests
        // uses.
        return openDiscover(signIn("100001"));
    }

    static DiscoverActivity openDiscover(MenuActivity home) {
        // Home's content comes up after sign-in, so the link may not exist yet.
        waitFor(() -> home.findViewById(R.id.ll_content_discover) != null);
        home.findViewById(R.id.ll_content_discover).performClick();
        DiscoverActivity discover = next(home, DiscoverActivity.class);
        // A first page holds 20 photos, so waiting for at least that many means the first load has
        // been drawn.
        waitFor(() -> cards(discover).size() >= 20);
        return discover;
    }

    /** The photo cards of the list, in order (the boosted row left out). */
    static List<View> cards(DiscoverActivity discover) {
        LinearLayout list = (LinearLayout) discover.findViewById(R.id.listContests);
        List<View> out = new ArrayList<View>();
        // Child order is kept: for children card A, card B, boosted row, card C, the result is A,
        // B, C.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (!(list.getChildAt(i) instanceof MyHorizontalScrollView)) out.add(list.getChildAt(i));
        }
        return out;
    }

    static List<String> titles(List<View> cards) {
        List<String> out = new ArrayList<String>();
        // Every card must hold a title_contest TextView, and the titles keep the cards' order.
        for (View card : cards) out.add(((TextView) card.findViewById(R.id.title_contest)).getText().toString());
        return out;
    }

    /** The finger leaves the view, and the scroll comes to rest. */
    static void liftFinger(View view) {
        // The event is stamped with the current uptime, and 300 ms of looper time then let the
        // work the view posts after the touch run.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    @Test
    public void discoverListsTopPagesAndRestartsOnAnotherFilter() throws Exception {
        DiscoverActivity discover = openDiscover();
        // The cards match the server's top page 1, title for title and in order.
        assertEquals(titles(array(discover, "images/top.json?page=1", "token-ana")), titles(cards(discover)));

        MyScrollView scroll = (MyScrollView) discover.findViewById(R.id.scrollView);
        // Scrolling by the content's full height reaches the bottom; once the finger lifts, more
        // than 20 cards appear.
        scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
        liftFinger(scroll);
        waitFor(() -> cards(discover).size() > 20);
        List<String> both = titles(array(discover, "images/top.json?page=1", "token-ana"));
        both.addAll(titles(array(discover, "images/top.json?page=2", "token-ana")));
        // Page 2 follows page 1 with nothing repeated or dropped.
        assertEquals(both, titles(cards(discover)));

        // The news filter starts the list over from news page 1 rather than appending, and the
        // underline moves from v_top to v_new.
        discover.findViewById(R.id.tv_new).performClick();
        waitFor(() -> titles(cards(discover)).equals(titles(array(discover, "images/news.json?page=1", "token-ana"))));
        assertEquals(View.VISIBLE, discover.findViewById(R.id.v_new).getVisibility());
        assertEquals(View.GONE, discover.findViewById(R.id.v_top).getVisibility());
    }

    @Test
    public void boostedRowSitsAboveTheThirdCardAndReportsViews() throws Exception {
        DiscoverActivity discover = openDiscover();
        LinearLayout list = (LinearLayout) discover.findViewById(R.id.listContests);
        assertTrue(list.getChildAt(2) instanceof MyHorizontalScrollView);
        MyHorizontalScrollView row = (MyHorizontalScrollView) list.getChildAt(2);
        // The row's single child holds one view per boosted photo, in the server's order.
        ViewGroup boosted = (ViewGroup) row.getChildAt(0);
        JSONArray boosts = array(discover, "images/boosts.json", "token-ana");
        assertEquals(titles(boosts), titles(childrenOf(boosted)));
        TextView rank = (TextView) boosted.getChildAt(0).findViewById(R.id.value_rank);
        assertEquals(View.VISIBLE, rank.getVisibility());
        // The rank shown is the boost's rank field as the server sends it.
        assertEquals(boosts.getJSONObject(0).getString("rank"), rank.getText().toString());

        // Views are read before any scrolling, so each later wait can look for exactly one more.
        int first = boosts.getJSONObject(0).getInt("views"), second = boosts.getJSONObject(1).getInt("views");
        // The user scrolls down until the row is on screen, then lets go of it.
        ((MyScrollView) discover.findViewById(R.id.scrollView)).scrollTo(0, row.getTop());
        liftFinger(row);
        waitFor(() -> array(discover, "images/boosts.json", "token-ana").getJSONObject(0).getInt("views") == first + 1);
        assertEquals(second, array(discover, "images/boosts.json", "token-ana").getJSONObject(1).getInt("views"));

        // Scrolling the row sideways to the second card's left edge and letting go counts that
        // card, giving second + 1.
        row.scrollTo(boosted.getChildAt(1).getLeft(), 0);
        liftFinger(row);
        waitFor(() -> array(discover, "images/boosts.json", "token-ana").getJSONObject(1).getInt("views") == second + 1);
    }

    static List<View> childrenOf(ViewGroup group) {
        List<View> out = new ArrayList<View>();
        for (int i = 0; i < group.getChildCount(); i++) out.add(group.getChildAt(i));
        return out;
    }

    @Test
    public void shareToFacebookCarriesTheTitleTextAndPhoto() throws Exception {
        DiscoverActivity discover = openDiscover();
        JSONObject photo = array(discover, "images/top.json?page=1", "token-ana").getJSONObject(0);
        cards(discover).get(0).findViewById(R.id.share_contest_image).performClick();
        // For a top card the title and the description are fixed texts.
        ShareLinkContent shared = ShareDialog.lastShared();
        assertEquals("Klap", shared.getContentTitle());
        assertEquals("Vote for this photo on Klap! This photo is participating in a contest, decide by yourself"
                + " if it deserves to win on Klap!", shared.getContentDescription());
        // The image URL is the photo's source, and the content URL is the url_app_web string.
        assertEquals(photo.getString("source"), shared.getImageUrl().toString());
        assertEquals(discover.getString(R.string.url_app_web), shared.getContentUrl().toString());

        // The list's child 2 is the boosted row; its first inner card is the first boost.
        ViewGroup boosted = (ViewGroup) ((ViewGroup) ((LinearLayout) discover.findViewById(R.id.listContests)).getChildAt(2)).getChildAt(0);
        JSONObject boost = array(discover, "images/boosts.json", "token-ana").getJSONObject(0);
        boosted.getChildAt(0).findViewById(R.id.share_contest_image).performClick();
        shared = ShareDialog.lastShared();
        assertEquals("Klap", shared.getContentTitle());
        // A boosted card's description ends with the boost's contest name followed by Klap, and
        // the text contains no "null".
        assertTrue(shared.getContentDescription(), shared.getContentDescription().endsWith(boost.getString("contest_name") + "Klap"));
        assertFalse(shared.getContentDescription().contains("null"));
        assertEquals(boost.getString("source"), shared.getImageUrl().toString());
    }

    @Test
    public void photosWithoutTheirUserAreDrawn() throws Exception {
        DiscoverActivity discover = openDiscover();
        JSONArray page = array(discover, "images/top.json?page=1", "token-ana");
        // A photo and a boosted photo sent without their user data are drawn, without an avatar.
        page.getJSONObject(0).remove("user");
        JSONArray boosts = array(discover, "images/boosts.json", "token-ana");
        boosts.getJSONObject(0).remove("user");
        // Calling onPostExecute directly draws the edited JSON without a new request, first the
        // boosts and then the page.
        discover.new AsyncTaskLoadBoots().onPostExecute(boosts);
        // pageRequest goes back to 0 before the page is fed in, and the cards must then be exactly
        // this page's titles, with nothing kept from the earlier load.
        discover.pageRequest = 0;
        discover.new AsyncTaskLoadContests("top").onPostExecute(page);
        assertEquals(titles(page), titles(cards(discover)));
    }

    /** The card's report link, then the dialog's report option; returns the reasons dialog. */
    static Dialog openReport(View card) {
        card.findViewById(R.id.linear_report).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.text_report).performClick();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void reportThroughTheTwoDialogsReachesTheServer() throws Exception {
        DiscoverActivity discover = openDiscover();
        // Because cards skips the boosted row, cards(discover).get(3) shows this same fourth photo
        // of the top page.
        String id = array(discover, "images/top.json?page=1", "token-ana").getJSONObject(3).getString("id");
        Dialog reasons = openReport(cards(discover).get(3));
        RadioButton spam = (RadioButton) reasons.findViewById(R.id.radio_reason_spam);
        // setChecked chooses the reason without a click; the report that reaches the server is the
        // id, 1 and the button's text, joined by colons.
        spam.setChecked(true);
        reasons.findViewById(R.id.img_btn_send).performClick();
        waitFor(() -> server.reports().contains(id + ":1:" + spam.getText()));
        waitFor(() -> "Thanks, we will review this photo".equals(ShadowToast.getTextOfLatestToast()));
        // A report that has been sent closes the reasons dialog and thanks the user.
        assertFalse(reasons.isShowing());
    }

    @Test
    public void reportWithoutReasonShowsTheMessageAndSendsNothing() throws Exception {
        DiscoverActivity discover = openDiscover();
        int before = server.reports().size();
        Dialog reasons = openReport(cards(discover).get(1));
        reasons.findViewById(R.id.img_btn_send).performClick();
        // Without a reason the message shows, and the dialog stays open so that a reason can still
        // be chosen.
        assertEquals(discover.getString(R.string.msg_no_selected_item_report), ShadowToast.getTextOfLatestToast());
        assertTrue(reasons.isShowing());

        // The first card inside the boosted row, reached through the row and its container.
        View boostedCard = ((ViewGroup) ((ViewGroup) ((LinearLayout) discover.findViewById(R.id.listContests)).getChildAt(2)).getChildAt(0)).getChildAt(0);
        // Clearing the toasts makes sure the next check sees the boosted card's own message.
        ShadowToast.reset();
        reasons = openReport(boostedCard);
        reasons.findViewById(R.id.img_btn_send).performClick();
        assertEquals(discover.getString(R.string.msg_no_selected_item_report), ShadowToast.getTextOfLatestToast());
        waitFor(() -> true);
        // Neither send added a report.
        assertEquals(before, server.reports().size());
    }
}
