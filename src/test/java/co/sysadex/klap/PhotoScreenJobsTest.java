/*
 * Exercises clapping and the photo screen against the test server while ana is signed in. Helpers
 * open a favourite through the drawer's Profile grid, fetch a photo's or a user's figures from the
 * server with ana's token, and read back the PNG that a share chooser points at. With these, each
 * test compares what a screen shows with what the server holds. clap checks the icon, the red
 * count and both server figures after one tap. tapPush drives a push through the listener service
 * and the notification's tap into MainActivity, which opens the photo screen and Home.
 */
package co.sysadex.klap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Clapping, the photo screen (ImageActivity) from its callers, sharing it
 * as an image, the author's card and profile, and the medal modal of a push; signed in as ana.
 * Graphics are native so the shared PNG files hold the real pixels.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoScreenJobsTest extends AppTestBase {

    /** Drawer "Profile", then the Favorites grid cell of the given photo. */
    static ImageActivity openFavorite(MenuActivity home, String title) {
        ((ListView) home.findViewById(R.id.left_drawer)).performItemClick(null, 1, 1);
        // The drawer click replaces Home's content, so the test waits first for the favourites
        // grid to exist and then for its adapter to fill.
        waitFor(() -> home.findViewById(R.id.gridViewFavorites) != null);
        GridView grid = (GridView) home.findViewById(R.id.gridViewFavorites);
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
        // Opens each cell in turn and stops at the first photo screen with the wanted title.
        // Screens opened for cells that did not match stay started. If no cell matches, it throws
        // AssertionError.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View cell = grid.getAdapter().getView(i, null, grid);
            cell.performClick();
            ImageActivity photo = next(home, ImageActivity.class);
            if (photo.obj_contest_image.getTitle().equals(title)) return photo;
        }
        throw new AssertionError("no favourite " + title);
    }

    /** A photo as the server describes it to ana (POST images/{id}.json). */
    static JSONObject item(Activity context, int id) throws Exception {
        // Builds a POST to images/{id}.json with ana's token as the user_token parameter, then
        // parses the string that Execute returns.
        RestClient client = new RestClient("images/" + id + ".json", context);
        client.AddParam("user_token", "token-ana");
        return new JSONObject(client.Execute(RestClient.RequestMethod.POST));
    }

    /**
     * The server's klap_given figure for user 1, read with ana's token.
     */
    static int klapsGiven(Activity context) throws Exception {
        return object(context, "users/1.json", "token-ana").getInt("klap_given");
    }

    /**
     * Gives the drawable resource the background was inflated from, through Robolectric's shadow,
     * so tests can compare it with R.drawable constants such as ic_klap or clapped_none.
     */
    static int background(View view) {
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    /**
     * A placeholder, a drawable that is not a bitmap, or a bitmap of any other width keeps the
     * wait going. A loaded photo is expected to be 320 pixels wide.
     */
    static void waitForPhoto(ImageView view) {
        waitFor(() -> view.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth() == 320);
    }

    /** The image of the last share chooser started by the activity, read back from its file. */
    static Bitmap sharedImage(Activity from) {
        Intent chooser = shadowOf(from).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        try {
            byte[] png = java.nio.file.Files.readAllBytes(new java.io.File(stream.getPath()).toPath());
            return BitmapFactory.decodeByteArray(png, 0, png.length);
        } catch (java.io.IOException e) {
            // A read failure becomes an AssertionError, so callers need no throws clause.
            throw new AssertionError(e);
        }
    }

    /** Taps the row's clap icon; the icon, the count shown and the server's figures follow. */
    static void clap(View row, int id, int claps, int icon, int given) throws Exception {
        // The count view is fetched before the tap, so the wait watches the same view the tap
        // updates.
        TextView count = (TextView) row.findViewById(R.id.klaps);
        row.findViewById(R.id.clapped).performClick();
        // The icon is checked right after the click, before the server replies, so it must switch
        // at once. The count must reach the new figure and turn red, and the server must agree on
        // both the photo's claps and ana's klaps given.
        assertEquals(icon, background(row.findViewById(R.id.clapped)));
        waitFor(() -> count.getText().toString().equals(String.valueOf(claps)));
        assertEquals(Color.RED, count.getCurrentTextColor());
        Activity context = (Activity) row.getContext();
        assertEquals(claps, item(context, id).getInt("claps"));
        assertEquals(given, klapsGiven(context));
    }

    @Test
    public void clapAndUnclapInDiscoverContestAndPhotoScreens() throws Exception {
        MenuActivity home = signIn("100001");
        // A baseline read before any tap. Each clap and unclap pair below brings the figure back
        // to it.
        int given = klapsGiven(home);

        // Discover: the first card, "Waves" (id 2, 4 klaps), clapped by ana.
        DiscoverActivity discover = DiscoverJobsTest.openDiscover(home);
        View card = DiscoverJobsTest.cards(discover).get(0);
        assertEquals("Waves", ((TextView) card.findViewById(R.id.title_contest)).getText().toString());
        // Waves already has ana's klap, so the first tap removes it: 4 becomes 3, the icon becomes
        // clapped_none and klaps given drops by 1. The second tap restores 4, ic_klap and the
        // baseline.
        clap(card, 2, 3, R.drawable.clapped_none, given - 1);
        clap(card, 2, 4, R.drawable.ic_klap, given);

        // ContestActivity: Home's "Beach" cell, then "Palm" (id 4, no klaps).
        GridView grid = (GridView) home.findViewById(R.id.gridView1);
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
        // Cell 0 is Beach. Clicking a freshly inflated cell opens ContestActivity for that
        // contest.
        grid.getAdapter().getView(0, null, grid).performClick();
        ContestActivity contest = next(home, ContestActivity.class);
        LinearLayout rows = (LinearLayout) contest.findViewById(R.id.listContests);
        waitFor(() -> rows.getChildCount() > 0);
        View row = null;
        // The contest's rows are plain children of a LinearLayout; the row whose texts include
        // Palm is kept.
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (texts(rows.getChildAt(i)).contains("Palm")) row = rows.getChildAt(i);
        }
        // Palm starts with no klaps, so the first tap adds one (1 klap, ic_klap, given + 1) and
        // the second removes it.
        clap(row, 4, 1, R.drawable.ic_klap, given + 1);
        clap(row, 4, 0, R.drawable.clapped_none, given);

        // The photo screen: the favourite "Coral" (id 18, 4 klaps), clapped by ana.
        ImageActivity photo = openFavorite(home, "Coral");
        // On the photo screen, the clap icon and the count sit inside content_views_contest, which
        // stands in for the row. Coral starts clapped, so its icon is ic_klap.
        View screen = photo.findViewById(R.id.content_views_contest);
        assertEquals(R.drawable.ic_klap, background(photo.findViewById(R.id.clapped)));
        clap(screen, 18, 3, R.drawable.clapped_none, given - 1);
        clap(screen, 18, 4, R.drawable.ic_klap, given);
    }

    @Test
    public void photoScreenFromFavoritesAndActivityShowsThePhotoAndReports() throws Exception {
        MenuActivity home = signIn("100001");
        ImageActivity photo = openFavorite(home, "Valley");
        JSONObject valley = item(photo, 31);
        // The action bar shows the contest name. The texts run author, title and klap count, then
        // the labels Share, Report and Terms of use.
        assertEquals("Mountains", photo.title_action_bar.getText().toString());
        assertEquals("[bob, Valley, 3, Share, Report, Terms of use]", texts(photo.content_views_contest).toString());
        ImageView medal = (ImageView) photo.findViewById(R.id.iv_medal_rank);
        assertEquals(View.VISIBLE, medal.getVisibility());
        assertEquals(2, valley.getInt("medal"));
        // The server gives Valley medal 2, and the screen shows the silver medal drawable.
        assertEquals(R.drawable.medal_silver, shadowOf(medal.getDrawable()).getCreatedFromResId());
        waitForPhoto((ImageView) photo.findViewById(R.id.img_contest_main));

        // Report: with no reason the message shows and nothing is sent; then with one.
        photo.findViewById(R.id.linear_report).performClick();
        // Report opens a dialog whose text_report item opens a second dialog of reasons; each
        // dialog is taken as the latest shown.
        ShadowDialog.getLatestDialog().findViewById(R.id.text_report).performClick();
        Dialog reasons = ShadowDialog.getLatestDialog();
        reasons.findViewById(R.id.img_btn_send).performClick();
        // With no reason checked, sending shows the message toast and the server records no
        // report.
        assertEquals(photo.getString(R.string.msg_no_selected_item_report), ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.reports().size());
        RadioButton other = (RadioButton) reasons.findViewById(R.id.radio_reason_other);
        other.setChecked(true);
        reasons.findViewById(R.id.img_btn_send).performClick();
        // The server records a report as the photo id, ana's user id 1 and the reason's label,
        // joined by colons.
        waitFor(() -> server.reports().contains("31:1:" + other.getText()));

        // Activity (drawer 3): the first thumbnail of a "klapped" row.
        ((ListView) home.findViewById(R.id.left_drawer)).performItemClick(null, 3, 3);
        waitFor(() -> home.findViewById(R.id.listview) != null);
        ListView feed = (ListView) home.findViewById(R.id.listview);
        waitFor(() -> feed.getAdapter() != null && feed.getAdapter().getCount() > 0);
        LinearLayout thumbs = (LinearLayout) feed.getAdapter().getView(0, null, feed).findViewById(R.id.ll_content_images_type1_1);
        // Each thumbnail's tag is a JSON string that holds the photo id, so the server's own
        // record gives the expected contest, author, title and claps.
        JSONObject shown = item(home, new JSONObject((String) thumbs.getChildAt(0).getTag()).getInt("id"));
        thumbs.getChildAt(0).performClick();
        photo = next(home, ImageActivity.class);
        assertEquals(shown.getString("contest_name"), photo.title_action_bar.getText().toString());
        assertEquals("[" + shown.getJSONObject("user").getString("username") + ", " + shown.getString("title") + ", "
                + shown.getString("claps") + ", Share, Report, Terms of use]", texts(photo.content_views_contest).toString());
        waitForPhoto((ImageView) photo.findViewById(R.id.img_contest_main));
    }

    @Test
    public void shareAsImageSendsTheSavedPhotoThroughTheChooser() throws Exception {
        ImageActivity photo = openFavorite(signIn("100001"), "Coral");
        waitForPhoto((ImageView) photo.findViewById(R.id.img_contest_main));
        photo.findViewById(R.id.share_contest_image).performClick();
        // peekNextStartedActivity leaves the chooser queued, so sharedImage can still take it. The
        // share text must be the screen's text_content32.
        Intent send = shadowOf(photo).peekNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(photo.text_content32, send.getStringExtra(Intent.EXTRA_TEXT));
        Bitmap shared = sharedImage(photo);
        assertEquals(320, shared.getWidth());
        Bitmap shown = ((BitmapDrawable) ((ImageView) photo.findViewById(R.id.img_contest_main)).getDrawable()).getBitmap();
        // Equal pixels at (10, 10) show that the saved file holds the shown bitmap itself. Native
        // graphics mode makes this comparison meaningful.
        assertEquals(shown.getPixel(10, 10), shared.getPixel(10, 10));
    }

    @Test
    public void authorCardShowsTheServersFiguresAndLeadsToTheProfile() throws Exception {
        MenuActivity home = signIn("100001");
        // Discover's cards lead to the author's profile.
        DiscoverActivity discover = DiscoverJobsTest.openDiscover(home);
        View first = DiscoverJobsTest.cards(discover).get(0);
        // The first Discover card is bob's. Its profile area opens his profile, whose title fills
        // in once the profile has loaded.
        first.findViewById(R.id.ll_content_profile).performClick();
        ProfileOtherActivity bob = next(discover, ProfileOtherActivity.class);
        waitFor(() -> "bob".equals(bob.title_action_bar.getText().toString()));

        ImageActivity photo = openFavorite(home, "Snow peak");
        // Snow peak is carla's photo, and her figures are fetched from the server to check the
        // author card.
        JSONObject carla = object(photo, "users/3.json", "token-ana").getJSONObject("user");
        photo.findViewById(R.id.img_user).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog card = ShadowDialog.getLatestDialog();
        assertEquals("carla", text(card, R.id.t_username));
        assertEquals("carla.pics", text(card, R.id.t_instagram));
        // The card shows the server's figures as text, so they are compared as strings.
        assertEquals(carla.getString("klap_given"), text(card, R.id.t_klaps_given));
        assertEquals(carla.getString("klap_received"), text(card, R.id.t_klaps_received));
        card.findViewById(R.id.btn_close).performClick();
        assertTrue(!card.isShowing());

        // Opening the profile passes carla's id 3 as the user_id extra and also stores it as
        // USERID_TO_VISIT.
        photo.findViewById(R.id.ll_content_profile).performClick();
        ProfileOtherActivity profile = next(photo, ProfileOtherActivity.class);
        assertEquals("3", profile.getIntent().getStringExtra("user_id"));
        assertEquals("3", home.getSharedPreferences("USER_DATA", Context.MODE_PRIVATE).getString("USERID_TO_VISIT", ""));
        waitFor(() -> "carla".equals(profile.title_action_bar.getText().toString()));
    }

    /** A push about a photo, tapped: MainActivity opens Home and the photo screen on top of it. */
    static ImageActivity tapPush(Activity context, JSONObject photo, String newMedal) throws Exception {
        // The extras mirror a push about a photo: action image, the photo id, and the photo's JSON
        // with new_medal added. The JSON is copied through toString so the caller's object is left
        // unchanged.
        Intent push = new Intent(context, MyGcmListenerService.class);
        push.putExtra("from", "123456");
        push.putExtra("text", "You won a medal");
        push.putExtra("action", "image");
        push.putExtra("id", photo.getString("id"));
        push.putExtra("image", new JSONObject(photo.toString()).put("new_medal", newMedal).toString());
        Robolectric.buildService(MyGcmListenerService.class, push).create().startCommand(0, 1);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Sends the content intent of the notification the service posted under id 0. The activity
        // that intent starts is then launched as MainActivity.
        shadowOf(manager).getNotification(0).contentIntent.send();
        Intent tap = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
        // MainActivity must open the photo screen and also start Home; the Home start is read
        // after the photo screen's.
        ImageActivity photoScreen = next(main, ImageActivity.class);
        assertEquals(MenuActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        return photoScreen;
    }

    @Test
    public void medalModalShowsEachMedalAndSharesThePhoto() throws Exception {
        MenuActivity home = signIn("100001");
        // With new_medal 0, no medal dialog appears. The latest dialog is either absent or lacks
        // tv_title_medal, and the screen shows photo 30's title, Summit.
        ImageActivity plain = tapPush(home, item(home, 30), "0");
        Dialog before = ShadowDialog.getLatestDialog();
        assertTrue(before == null || before.findViewById(R.id.tv_title_medal) == null);
        assertEquals("Summit", ((TextView) plain.findViewById(R.id.tv_photo_name)).getText().toString());

        // Parallel arrays are indexed by m, and push m sends new_medal m + 1. For example, m = 1
        // sends 2 for photo 31 and expects the silver title, the silver name and the silver
        // background colour.
        int[] photos = {30, 31, 32};
        int[] titles = {R.string.win_medal_gold, R.string.win_medal_silver, R.string.win_medal_bronze};
        int[] names = {R.string.gold_medal_winner, R.string.silver_medal_winner, R.string.bronze_medal_winner};
        int[] colours = {R.color.background_gold, R.color.background_silver, R.color.background_bronze};
        for (int m = 0; m < 3; m++) {
            JSONObject photo = item(home, photos[m]);
            ImageActivity screen = tapPush(home, photo, String.valueOf(m + 1));
            Dialog modal = ShadowDialog.getLatestDialog();
            // Each push must show a new dialog, not the one from the previous round.
            assertNotSame(before, modal);
            assertEquals(home.getString(titles[m]), ((TextView) modal.findViewById(R.id.tv_title_medal)).getText().toString());
            assertEquals(home.getString(names[m]), ((TextView) modal.findViewById(R.id.tv_name_medal)).getText().toString());
            assertEquals(home.getColor(colours[m]), ((ColorDrawable) modal.findViewById(R.id.rl_content_desc).getBackground()).getColor());
            assertEquals(photo.getJSONObject("user").getString("username"), ((TextView) modal.findViewById(R.id.tv_username)).getText().toString());
            assertEquals(photo.getString("title"), ((TextView) modal.findViewById(R.id.tv_title_photo)).getText().toString());
            // Only the gold round shares. The chooser is started by the photo screen, so the image
            // is read from the screen, and its pixel (5, 5) must match the modal's photo.
            if (m == 0) {
                ImageView medalPhoto = (ImageView) modal.findViewById(R.id.iv_main);
                waitForPhoto(medalPhoto);
                modal.findViewById(R.id.tv_share).performClick();
                Bitmap shared = sharedImage(screen);
                assertEquals(320, shared.getWidth());
                assertEquals(((BitmapDrawable) medalPhoto.getDrawable()).getBitmap().getPixel(5, 5), shared.getPixel(5, 5));
            }
            before = modal;
        }
    }
}
