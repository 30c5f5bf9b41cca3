package co.sysadex.klap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/** Followers and following lists, the user search, friend suggestions. */
public class FollowJobsTest extends AppTestBase {

    /** Each shown row's texts, in order. */
    static List<List<String>> rows(ListView list) {
        List<List<String>> out = new ArrayList<List<String>>();
        for (int i = 0; i < list.getChildCount(); i++) {
            out.add(texts(list.getChildAt(i)));
        }
        return out;
    }

    /** The ids in a user list the server answers. */
    static List<Integer> ids(Activity context, String path, String token) throws Exception {
        JSONArray a = array(context, path, token);
        List<Integer> out = new ArrayList<Integer>();
        for (int i = 0; i < a.length(); i++) out.add(a.getJSONObject(i).getInt("id"));
        return out;
    }

    @Test
    public void followersListFollowsUnfollowsAndOpensProfiles() throws Exception {
        MenuActivity home = signIn("100001"); // ana follows bob and carla; bob, carla and eva follow her
        openDrawerItem(home, 1);
        shown(home, R.id.ll_content_followers).performClick();
        FollowersActivity followers = next(home, FollowersActivity.class);
        ListView list = (ListView) followers.findViewById(R.id.listview);
        row(list, "eva");
        assertEquals(List.of(List.of("bob", "Following"), List.of("carla", "Following"), List.of("eva", "Follow")),
                rows(list));
        tapFollow(list, "bob", "Follow");
        tapFollow(list, "eva", "Following");
        assertEquals(List.of(3, 5), ids(followers, "users/1/following.json", "token-ana"));
        // Two taps before the replies: each reply sets the row it was sent for.
        View bob = row(list, "bob"), carla = row(list, "carla");
        bob.findViewById(R.id.iv_follogin).performClick();
        carla.findViewById(R.id.iv_follogin).performClick();
        waitForEarlierTasks();
        waitFor(() -> true); // shows both replies
        assertEquals(List.of(List.of("bob", "Following"), List.of("carla", "Follow"), List.of("eva", "Following")),
                rows(list));
        assertEquals(List.of(2, 5), ids(followers, "users/1/following.json", "token-ana"));

        row(list, "eva").findViewById(R.id.tv_username).performClick();
        ProfileOtherActivity eva = next(followers, ProfileOtherActivity.class);
        assertEquals("5", eva.getIntent().getStringExtra("user_id"));
        shown(eva, R.id.ll_content_followers).performClick();
        ListView evas = (ListView) next(eva, FollowersActivity.class).findViewById(R.id.listview);
        assertEquals(List.of("ana", "Follow"), texts(row(evas, "ana")));

        // A first reply whose entries all lack a photo (so all are skipped) shows an empty list.
        FollowersActivity none = Robolectric.buildActivity(FollowersActivity.class).create().get();
        none.new AsyncTaskLoadFollowers().onPostExecute(new JSONArray("[{\"id\":7,\"username\":\"zoe\"}]"));
        assertEquals(0, ((ListView) none.findViewById(R.id.listview)).getCount());
    }

    @Test
    public void followingListAndUserSearch() throws Exception {
        MenuActivity home = signIn("100003"); // carla follows ana and dan
        openDrawerItem(home, 1);
        shown(home, R.id.ll_content_following).performClick();
        FollowingActivity following = next(home, FollowingActivity.class);
        ListView list = (ListView) following.findViewById(R.id.listview);
        row(list, "dan");
        assertEquals(List.of(List.of("ana", "Following"), List.of("dan", "Following")), rows(list));
        tapFollow(list, "dan", "Follow");

        ((EditText) following.findViewById(R.id.ed_search)).setText("a");
        row(list, "eva"); // the server's matches replace the list
        assertEquals(List.of(List.of("ana", "Following"), List.of("dan", "Follow"), List.of("eva", "Follow")),
                rows(list));
        tapFollow(list, "eva", "Following");
        // The search rows are new views: wait for the follow to reach the server, then compare.
        waitFor(() -> ids(following, "users/3/following.json", "token-carla").size() == 2);
        assertEquals(List.of(1, 5), ids(following, "users/3/following.json", "token-carla"));

        // A reply shown after a later tap sets its own row, not the row tapped last.
        View dan = row(list, "dan"), eva = row(list, "eva");
        dan.findViewById(R.id.iv_follogin).performClick();
        waitForEarlierTasks(); // dan's reply is posted, not yet shown
        CountDownLatch gate = new CountDownLatch(1); // holds eva's request back
        AsyncTask.SERIAL_EXECUTOR.execute(() -> { try { gate.await(); } catch (InterruptedException e) { } });
        eva.findViewById(R.id.iv_follogin).performClick();
        waitFor(() -> true); // shows dan's reply
        List<List<String>> shown = rows(list);
        gate.countDown();
        assertEquals(List.of(List.of("ana", "Following"), List.of("dan", "Following"), List.of("eva", "Follow")), shown);
        waitFor(() -> ids(following, "users/3/following.json", "token-carla").equals(List.of(1, 4)));
    }

    @Test
    public void friendSuggestionsWithPhotosFollowAndOpen() throws Exception {
        MenuActivity home = signIn("100004"); // dan follows bob only
        openDrawerItem(home, 3);
        shown(home, R.id.ll_content_suggestions).performClick();
        FriendsSuggestionsActivity suggestions = next(home, FriendsSuggestionsActivity.class);
        ListView list = (ListView) suggestions.findViewById(R.id.listview);
        row(list, "eva");
        JSONArray sent = array(suggestions, "users/4/suggestions.json", "token-dan");
        assertEquals(3, sent.length());
        for (int i = 0; i < sent.length(); i++) {
            String name = sent.getJSONObject(i).getString("username");
            ViewGroup strip = (ViewGroup) row(list, name).findViewById(R.id.ll_content_images_type1_1);
            assertEquals(name, sent.getJSONObject(i).getJSONArray("last_klaps").length(), strip.getChildCount());
        }

        tapFollow(list, "carla", "Following");
        assertEquals(List.of(2, 3), ids(suggestions, "users/4/following.json", "token-dan"));
        row(list, "eva"); // scrolls down, then back: carla's row is bound again
        assertEquals(List.of("carla", "Following"), texts(row(list, "carla")));
        // Two taps before the replies: each reply sets the row it was sent for.
        View carla = row(list, "carla"), eva = row(list, "eva");
        carla.findViewById(R.id.iv_follogin).performClick();
        eva.findViewById(R.id.iv_follogin).performClick();
        waitForEarlierTasks();
        waitFor(() -> true); // shows both replies
        assertEquals(List.of("carla", "Follow"), texts(carla));
        assertEquals(List.of("eva", "Following"), texts(eva));

        JSONObject photo = sent.getJSONObject(1).getJSONArray("last_klaps").getJSONObject(3);
        ((ViewGroup) row(list, "carla").findViewById(R.id.ll_content_images_type1_1)).getChildAt(3).performClick();
        ImageActivity image = next(suggestions, ImageActivity.class);
        assertTrue(texts(image.getWindow().getDecorView()).contains(photo.getString("title")));

        row(list, "eva").findViewById(R.id.ll_content_profile).performClick();
        assertEquals("5", next(suggestions, ProfileOtherActivity.class).getIntent().getStringExtra("user_id"));
    }

    @Test
    public void searchSendsOneRequestPerKeystrokeAndClearingRestoresTheList() {
        MenuActivity home = signIn("100005"); // eva follows ana only
        openDrawerItem(home, 1);
        shown(home, R.id.ll_content_following).performClick();
        FollowingActivity following = next(home, FollowingActivity.class);
        ListView list = (ListView) following.findViewById(R.id.listview);
        row(list, "ana");
        List<List<String>> loaded = rows(list);
        EditText search = (EditText) following.findViewById(R.id.ed_search);
        int before = server.searches().size();

        search.setText("a");
        row(list, "dan");
        search.setText("an"); // now filters the 3 users found
        waitFor(() -> server.searches().size() == before + 2 && rows(list).size() == 2 && !list.isLayoutRequested());
        assertEquals(List.of(List.of("ana", "Following"), List.of("dan", "Follow")), rows(list));

        search.setText("");
        waitFor(() -> rows(list).equals(loaded));
        assertEquals(List.of("a", "an"), server.searches().subList(before, server.searches().size()));
    }
}
