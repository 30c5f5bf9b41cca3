/*
 * These tests sign in as fixed users, read the activity feed straight from the server with the
 * user's token, and then open drawer item 3 and check that the list shows the same items. first
 * picks an item by its "kind", rowOf finds the row for that item, and feedList waits until the
 * list holds the whole feed. Kinds 10 and 12 open ImageActivity and kind 11 opens
 * ProfileOtherActivity. Following a new user makes the reopened feed longer. With the server
 * stopped, the screens show the no_internet toast.
 */
package co.sysadex.klap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The activity feed (drawer item 3), built by the server from what followed users and the user's photos did. */
public class ActivityFeedJobsTest extends AppTestBase {

    /** The first item of that kind in the feed. */
    static JSONObject first(JSONArray feed, String kind) throws Exception {
        // Scans in server order, so the earliest item of the kind wins when there are several.
        for (int i = 0; i < feed.length(); i++) {
            if (kind.equals(feed.getJSONObject(i).getString("kind"))) return feed.getJSONObject(i);
        }
        // Failing here names the missing kind, rather than passing null on to rowOf.
        throw new AssertionError("no kind " + kind);
    }

    /** The row showing that item: its user's name and its message without the name. */
    static View rowOf(ListView list, JSONObject item) throws Exception {
        String name = item.getJSONObject("user").getString("username");
        // The name is drawn apart from the message, so it is cut out before matching. For example,
        // the message "bob uploaded a photo" with name "bob" is matched as " uploaded a photo".
        View row = row(list, item.getString("message").replace(name, ""));
        assertTrue(texts(row).contains(name));
        return row;
    }

    /** Waits for the feed list to hold as many rows as the server's feed. */
    static ListView feedList(MenuActivity home, JSONArray feed) {
        ListView list = (ListView) shown(home, R.id.listview);
        // Waiting for the full count keeps a half-filled adapter from being searched.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == feed.length());
        return list;
    }

    @Test
    public void feedShowsTheThreeKindsAndOpensPhotosAndUsers() throws Exception {
        MenuActivity home = signIn("100001"); // ana follows bob and carla
        JSONArray feed = array(home, "users/1/activity.json", "token-ana");
        openDrawerItem(home, 3);
        ListView list = feedList(home, feed);
        // An item of a kind this screen doesn't draw gets an empty row, not null
        ArrayAdapter<Notification> adapter = (ArrayAdapter<Notification>) list.getAdapter();
        // The round trip through toString copies the item, so setting the unhandled kind "13"
        // leaves the feed itself unchanged.
        adapter.add(new Notification(new JSONObject(feed.getJSONObject(0).toString()).put("kind", "13")));
        // Position feed.length() is the item just appended after the server's items.
        assertNotNull(adapter.getView(feed.length(), null, list));

        JSONObject klaps = first(feed, "10");
        ((ViewGroup) rowOf(list, klaps).findViewById(R.id.ll_content_images_type1_1)).getChildAt(0).performClick();
        ImageActivity image = next(home, ImageActivity.class);
        assertTrue(texts(image.getWindow().getDecorView())
                .contains(klaps.getJSONArray("last_klaps").getJSONObject(0).getString("title")));

        JSONObject upload = first(feed, "12");
        rowOf(list, upload).findViewById(R.id.iv_type2_1).performClick();
        image = next(home, ImageActivity.class);
        assertTrue(texts(image.getWindow().getDecorView()).contains(upload.getJSONObject("image").getString("title")));

        JSONObject medal = first(feed, "11");
        View row = rowOf(list, medal);
        assertEquals(View.VISIBLE, row.findViewById(R.id.iv_medal).getVisibility());
        // Tapping a medal row opens the profile of that item's user, passed as the user_id extra.
        row.performClick();
        assertEquals(medal.getJSONObject("user").getString("id"),
                next(home, ProfileOtherActivity.class).getIntent().getStringExtra("user_id"));
    }

    @Test
    public void reopenedFeedHoldsTheItemsOfANewlyFollowedUser() throws Exception {
        MenuActivity home = signIn("100005"); // eva follows ana only
        // The count is taken before following, so it can show the feed grow.
        int before = array(home, "users/5/activity.json", "token-eva").length();
        openDrawerItem(home, 3);
        ListView list = (ListView) shown(home, R.id.listview);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == before);
        home.findViewById(R.id.ll_content_suggestions).performClick();
        FriendsSuggestionsActivity suggestions = next(home, FriendsSuggestionsActivity.class);
        // The "Following" label is set only once the server's reply arrives, so the follow is
        // stored before the feed is read again.
        tapFollow((ListView) suggestions.findViewById(R.id.listview), "bob", "Following");

        JSONArray feed = array(home, "users/5/activity.json", "token-eva");
        assertTrue(feed.length() > before);
        openDrawerItem(home, 3);
        // Reopening the item builds a new list view; waiting for it keeps the old, stale list from
        // being checked.
        waitFor(() -> home.findViewById(R.id.listview) != list);
        rowOf(feedList(home, feed), first(feed, "12")); // bob's upload
    }

    @Test
    public void withoutTheServerTheFeedAndSuggestionsShowTheNoInternetMessage() {
        MenuActivity home = signIn("100002");
        // The finally block starts a fresh server so the later tests in this class still have one.
        server.stop();
        try {
            openDrawerItem(home, 3);
            String message = home.getString(R.string.no_internet);
            waitFor(() -> ShadowToast.showedToast(message));
            ListView list = (ListView) home.findViewById(R.id.listview);
            assertEquals(0, list.getChildCount());
            // Clearing the toasts makes the next wait need a toast from the suggestions screen
            // itself.
            ShadowToast.reset();
            home.findViewById(R.id.ll_content_suggestions).performClick();
            FriendsSuggestionsActivity suggestions = next(home, FriendsSuggestionsActivity.class);
            waitFor(() -> ShadowToast.showedToast(message));
            assertEquals(0, ((ListView) suggestions.findViewById(R.id.listview)).getChildCount());
        } finally {
            startServer();
        }
    }
}
