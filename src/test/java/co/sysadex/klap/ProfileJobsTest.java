/*
 * Robolectric tests drive the profile screens against a local server and compare what each screen
 * shows with the JSON the server returns for the same request. The helper open waits for a started
 * screen, keeps its intent in the shared static started and returns the screen; back later feeds
 * that screen's result to its caller under that intent, so a test must copy started before it
 * opens another screen. openProfile and visit block until the data has loaded, so later assertions
 * see filled views. The counts and fields helpers turn both the views and the JSON into
 * space-separated strings, so one assertEquals compares seven values in a fixed order.
 */
package co.sysadex.klap;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.*;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URL;

/** The own profile, its edit, photo and email confirmation, another user's profile, and the favourites. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileJobsTest extends AppTestBase {

    /** The intent of the last screen opened, to hand its result back as Android would. */
    static Intent started;

    /**
     * Polls until from has started an activity, because the start happens asynchronously, then
     * records that intent in started and hands over to next for the screen of the given type.
     */
    static <T extends Activity> T open(Activity from, Class<T> type) {
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        started = shadowOf(from).peekNextStartedActivity();
        return next(from, type);
    }

    /**
     * Asserts the screen is finishing, then delivers its result code and result intent to caller
     * as the answer to intent, which must be the intent that started the screen.
     */
    static void back(Activity screen, Activity caller, Intent intent) {
        assertTrue(screen.isFinishing());
        shadowOf(caller).receiveResult(intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    /** Taps Profile in the drawer and waits for the user and both tabs. */
    static void openProfile(MenuActivity home) {
        // The drawer item is tapped only after a fragment fills content_frame.
        waitFor(() -> home.getSupportFragmentManager().findFragmentById(R.id.content_frame) != null);
        openDrawerItem(home, 1);
        // Loading counts as done only when the photos count is not "0", the favourites grid has an
        // adapter and the uploads list has at least one row, so the signed-in user needs at least
        // one photo and one upload.
        waitFor(() -> home.findViewById(R.id.gridViewFavorites) != null && !text(home, R.id.tv_value_photos).equals("0")
                && ((GridView) home.findViewById(R.id.gridViewFavorites)).getAdapter() != null
                && ((LinearLayout) home.findViewById(R.id.listUploads)).getChildCount() > 0);
    }

    /**
     * Always asks with the first user's token, whichever user signed in, so the result is what
     * that token sees for user id.
     */
    static JSONObject user(Activity a, int id) throws Exception {
        return object(a, "users/" + id + ".json", "token-ana");
    }

    /**
     * Builds the cell at index through the adapter with no view to reuse, clicks it, and waits for
     * the ImageActivity it starts.
     */
    static ImageActivity tapFavorite(Activity screen, int index) {
        GridView grid = (GridView) screen.findViewById(R.id.gridViewFavorites);
        grid.getAdapter().getView(index, null, grid).performClick();
        return open(screen, ImageActivity.class);
    }

    /** Own profile -> the first favourite by userId -> its author's profile. */
    static ProfileOtherActivity visit(MenuActivity home, String token, int userId) throws Exception {
        openProfile(home);
        JSONArray favorites = array(home, "images/favorites.json", token);
        // Linear search by author id; if no favourite has that author, getJSONObject throws
        // JSONException once index reaches the array's length.
        int index = 0;
        while (favorites.getJSONObject(index).getJSONObject("user").getInt("id") != userId) index++;
        ImageActivity image = tapFavorite(home, index);
        image.findViewById(R.id.ll_content_profile).performClick();
        ProfileOtherActivity other = open(image, ProfileOtherActivity.class);
        // The other profile counts as loaded when followers is not "0" and both grids have
        // adapters.
        waitFor(() -> !text(other, R.id.tv_value_followers).equals("0")
                && ((GridView) other.findViewById(R.id.gridViewUploads)).getAdapter() != null
                && ((GridView) other.findViewById(R.id.gridViewFavorites)).getAdapter() != null);
        return other;
    }

    /** Klaps, photos, followers, following, gold, silver, bronze: as shown and as served. */
    static String counts(Activity a) {
        // Each value gets a trailing space, so seven values give seven spaces; the JSON side is
        // built the same way, so the two strings match exactly.
        String out = "";
        for (int id : new int[]{R.id.tv_value_klaps, R.id.tv_value_photos, R.id.tv_value_followers,
                R.id.tv_value_following, R.id.tv_value_gold, R.id.tv_value_silver, R.id.tv_value_bronce}) out += text(a, id) + " ";
        return out;
    }

    static String fields(JSONObject o, String... keys) throws Exception {
        String out = "";
        for (String key : keys) out += o.getString(key) + " ";
        return out;
    }

    static String counts(JSONObject user) throws Exception {
        // Keys follow the same order as the view ids in counts(Activity), pairing each served
        // count with its field.
        return fields(user, "klap_received", "images_count", "followers", "follows", "gold_images", "silver_images", "bronce_images");
    }

    /** No log line holds the session's token or email. */
    static void noSecretsLogged(String token, String email) {
        // Scans every message ShadowLog captured and uses the message itself as the failure text,
        // so a failure shows the offending line.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) assertFalse(item.msg, item.msg.contains(token) || item.msg.contains(email));
    }

    static int medal(ImageView medal, boolean background) {
        // Reads the background drawable when background is true, otherwise the image drawable, and
        // returns the resource id it was created from, for comparison with R.drawable constants.
        return shadowOf(background ? medal.getBackground() : medal.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void ownProfileShowsCountsMedalsAndBothTabs() throws Exception {
        MenuActivity home = signIn("100001");
        openProfile(home);
        assertEquals(counts(user(home, 1)), counts(home));
        assertEquals(R.drawable.medal_bronce, medal((ImageView) home.findViewById(R.id.iv_medal3), true));
        noSecretsLogged("token-ana", "ana@example.com");
        // A medal count the server sends as null is skipped; the screen keeps the rest.
        Profile2Fragment profile = (Profile2Fragment) home.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // Calls onPostExecute directly with the server's user JSON and gold_images set to null,
        // which feeds the screen without running the task.
        profile.new AsyncTaskLoadUser("1").onPostExecute(user(home, 1).put("gold_images", JSONObject.NULL));
        // The expected string is fetched again from the server, so the screen must still show the
        // served gold count and every other count after the null one.
        assertEquals(counts(user(home, 1)), counts(home));
        assertEquals(R.drawable.medal_silver_no, medal((ImageView) home.findViewById(R.id.iv_medal2), true));
        // The tabs: her uploads as cards, her favourites as a grid.
        JSONArray uploads = array(home, "images/uploads.json", "token-ana");
        LinearLayout rows = (LinearLayout) home.findViewById(R.id.listUploads);
        // One row per served upload, with the first row's description equal to the first upload's
        // title.
        assertEquals(uploads.length(), rows.getChildCount());
        assertEquals(uploads.getJSONObject(0).getString("title"), text(rows.getChildAt(0), R.id.desc_item));
        assertEquals(array(home, "images/favorites.json", "token-ana").length(),
                ((GridView) home.findViewById(R.id.gridViewFavorites)).getAdapter().getCount());
    }

    /** Username, email, instagram, birth year and gender position of the edit form. */
    static String form(ProfileActivity edit) {
        return text(edit, R.id.username) + " " + text(edit, R.id.useremail) + " " + text(edit, R.id.instagram_user) + " "
                + ((Spinner) edit.findViewById(R.id.userage)).getSelectedItem() + " "
                + ((Spinner) edit.findViewById(R.id.usergender)).getSelectedItemPosition();
    }

    static ProfileActivity openEdit(MenuActivity home) {
        home.findViewById(R.id.btn_edit_profile).performClick();
        ProfileActivity edit = open(home, ProfileActivity.class);
        waitFor(() -> text(edit, R.id.username).length() > 0);
        return edit;
    }

    @Test
    public void editProfileSavesAndShowsTheNewValues() throws Exception {
        MenuActivity home = signIn("100003");
        openProfile(home);
        ProfileActivity edit = openEdit(home);
        // Saved now because the later openEdit overwrites started before back needs this intent.
        Intent editIntent = started;
        assertEquals("carla carla@example.com carla.pics 1995 0", form(edit));
        ((EditText) edit.findViewById(R.id.username)).setText("carla_b");
        ((EditText) edit.findViewById(R.id.useremail)).setText("carla.b@example.com");
        ((EditText) edit.findViewById(R.id.instagram_user)).setText("carlab");
        Spinner year = (Spinner) edit.findViewById(R.id.userage);
        // The position of 1990 is looked up in the adapter, so the test does not depend on where
        // the year list starts.
        year.setSelection(((ArrayAdapter<Integer>) year.getAdapter()).getPosition(1990));
        ((Spinner) edit.findViewById(R.id.usergender)).setSelection(1);
        // The save button lives in the action bar's custom view, not in the content layout.
        edit.getSupportActionBar().getCustomView().findViewById(R.id.content_btn_ok).performClick();
        waitFor(edit::isFinishing);
        assertEquals("Your profile was updated", ShadowToast.getTextOfLatestToast());
        // The server stores gender position 1 as "m"; the trailing space comes from fields.
        assertEquals("carla_b carla.b@example.com carlab 1990 m ",
                fields(user(home, 3), "username", "email", "instagram", "birthdate", "gender"));

        // Returns the edit result to home, then reopens the form, which must load the saved
        // values, with gender back at position 1.
        back(edit, home, editIntent);
        ProfileActivity again = openEdit(home);
        waitFor(() -> form(again).equals("carla_b carla.b@example.com carlab 1990 1"));
    }

    /** Picks photo 3 of the server in the "choose" tab and waits for the upload. */
    static void choosePhoto(PhotoActivity photo) throws Exception {
        // Downloads photo 3 from the local server and offers its bytes under the name photo3.jpg,
        // then waits for the photo screen to finish.
        choose(photo, "photo3.jpg", new URL("http://127.0.0.1:3000/files/photos/3.jpg").openStream().readAllBytes());
        waitFor(photo::isFinishing);
    }

    /** Picks a file with that name and content in the "choose" tab. */
    static void choose(PhotoActivity photo, String name, byte[] content) {
        // Selecting the tab must fire an ACTION_GET_CONTENT intent; the test then answers it
        // instead of a gallery.
        photo.choosePhotoTab.select();
        Intent pick = shadowOf(photo).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        Uri uri = Uri.parse("content://gallery/" + name);
        // Registers the content Uri so each open of it returns a new stream over content.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(content));
        shadowOf(photo).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
    }

    static int shownColor(ImageView view) {
        // Samples the pixel at (10, 10) of a bitmap drawable, or returns 0 when the view holds
        // another kind of drawable.
        return view.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(10, 10) : 0;
    }

    @Test
    public void newProfilePhotoFromTheProfileAndFromTheEditScreen() throws Exception {
        MenuActivity home = signIn("100004");
        openProfile(home);
        // Reference colour decoded from the same file the upload sends, at the same pixel.
        int color = BitmapFactory.decodeStream(new URL("http://127.0.0.1:3000/files/photos/3.jpg").openStream()).getPixel(10, 10);
        // From the profile: the result goes to MenuActivity.
        home.findViewById(R.id.iv_profile).performClick();
        ProfilePhotoActivity photo = open(home, ProfilePhotoActivity.class);
        // A chosen file that is not a photo is not sent, and the user is told.
        choose(photo, "notes.txt", "notes".getBytes());
        waitFor(() -> home.getString(R.string.photo_screen_unreadable).equals(ShadowToast.getTextOfLatestToast()));
        choosePhoto(photo);
        assertEquals("Your profile photo was updated", ShadowToast.getTextOfLatestToast());
        // started still holds the intent that opened this photo screen.
        back(photo, home, started);
        String avatar = user(home, 4).getString("image");
        // The served avatar URL carries a version, v=1 after the first upload and v=2 after the
        // second, and the USERIMAGE preference must match it.
        assertTrue(avatar.endsWith("/files/avatars/4.jpg?v=1"));
        assertEquals(avatar, home.getSharedPreferences("USER_DATA", 0).getString("USERIMAGE", ""));
        // Waits until the header shows a bitmap whose sample pixel equals the uploaded photo's.
        waitFor(() -> shownColor((ImageView) home.findViewById(R.id.iv_profile)) == color);

        // From the edit screen: the result goes to ProfileActivity.
        ProfileActivity edit = openEdit(home);
        edit.findViewById(R.id.imageProfile).performClick();
        photo = open(edit, ProfilePhotoActivity.class);
        choosePhoto(photo);
        back(photo, edit, started);
        avatar = user(home, 4).getString("image");
        assertTrue(avatar.endsWith("?v=2"));
        assertEquals(avatar, home.getSharedPreferences("USER_DATA", 0).getString("USERIMAGE", ""));
        waitFor(() -> shownColor((ImageView) edit.findViewById(R.id.imageProfile)) == color);
    }

    @Test
    public void confirmEmailReachesTheServerAndTheNoticeGoes() throws Exception {
        MenuActivity home = signIn("100001");
        openProfile(home);
        // The issue marker on drawer row 1 is visible while the email is unconfirmed.
        assertEquals(View.VISIBLE, drawerRow(home, 1).findViewById(R.id.issue).getVisibility());
        ProfileActivity edit = openEdit(home);
        Intent editIntent = started;
        View label = edit.findViewById(R.id.label_confirm_email);
        assertEquals(View.VISIBLE, label.getVisibility());
        label.performClick();
        waitFor(() -> "Your email ana@example.com is now confirmed".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(user(home, 1).getBoolean("confirmed"));

        edit.onBackPressed();
        back(edit, home, editIntent);
        ProfileActivity again = openEdit(home);
        waitFor(() -> again.findViewById(R.id.label_confirm_email).getVisibility() == View.GONE);
        again.onBackPressed();
        back(again, home, started);
        // The profile reloads and keeps the flag confirmed; the drawer notice is gone.
        Profile2Fragment profile = (Profile2Fragment) home.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // Waits on the fragment's own reloaded user object rather than on a view.
        waitFor(() -> profile.current_user.getBoolean("confirmed"));
        // After the drawer opens, the CONFIRMED preference must be true and the issue marker gone.
        openDrawerItem(home, 0);
        assertTrue(home.getSharedPreferences("USER_DATA", 0).getBoolean("CONFIRMED", false));
        assertEquals(View.GONE, drawerRow(home, 1).findViewById(R.id.issue).getVisibility());
    }

    @Test
    public void anotherUsersProfileShowsTheirDataTabsAndFollows() throws Exception {
        MenuActivity home = signIn("100001");
        ProfileOtherActivity other = visit(home, "token-ana", 2);
        JSONObject bob = user(home, 2);
        assertEquals("bob", text(other.getSupportActionBar().getCustomView(), R.id.label_title_app));
        assertEquals(counts(bob), counts(other));
        // On this screen the medal is read from the image drawable (false), while the own profile
        // reads the background.
        assertEquals(R.drawable.medal_silver, medal((ImageView) other.findViewById(R.id.iv_medal2), false));
        noSecretsLogged("token-ana", "ana@example.com");
        other.new AsyncTaskLoadUser("2").onPostExecute(user(home, 2).put("gold_images", JSONObject.NULL));
        assertEquals(counts(bob), counts(other));
        // The app's User parser reads bob's counts, refuses a half-read user, and can be passed on.
        JSONObject json = user(home, 2).put("name", "bob").put("image_profile", "").put("city", "").put("code_referal", "").put("recive_notifications", "");
        User parsed = new User(json);
        assertEquals(bob.getString("followers") + " " + bob.getString("follows"), parsed.followers + " " + parsed.follows);
        assertThrows(JSONException.class, () -> new User(json.put("following", JSONObject.NULL)));
        // Levels set after parsing must survive a Java serialization round trip along with the
        // username.
        parsed.setLevels(new JSONArray("[1,2]"));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new ObjectOutputStream(bytes).writeObject(parsed);
        User copy = (User) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        assertEquals("bob [1,2]", copy.getUsername() + " " + copy.getLevels());
        // The tabs hold bob's uploads and favourites, not ana's; 11 favourites fill 4 rows of three.
        assertEquals(array(home, "images/uploads.json?user_id=2", "token-ana").length(),
                ((GridView) other.findViewById(R.id.gridViewUploads)).getAdapter().getCount());
        JSONArray bobsFavorites = array(home, "images/favorites.json?user_id=2", "token-ana");
        GridView favorites = (GridView) other.findViewById(R.id.gridViewFavorites);
        assertEquals(11, bobsFavorites.length());
        assertEquals(11, favorites.getAdapter().getCount());
        // Grid height is rows times cell size, where cell is the display width divided by 3
        // (integer division); 11 favourites need 4 rows, so a 320-pixel width gives 4 × 106 = 424.
        assertEquals(4 * (other.getWindowManager().getDefaultDisplay().getWidth() / 3), favorites.getLayoutParams().height);

        // ana follows bob: unfollow, then follow again.
        int followers = bob.getInt("followers");
        // The follow button toggles: unfollowing lowers the served follower count by one, and
        // following again restores it.
        assertEquals("Following", text(other, R.id.tv_following));
        other.findViewById(R.id.fl_content_follow).performClick();
        waitFor(() -> text(other, R.id.tv_following).equals("Follow"));
        assertEquals(followers - 1, user(home, 2).getInt("followers"));
        other.findViewById(R.id.fl_content_follow).performClick();
        // The second tap is judged done when the progress dialog closes, and the label and count
        // are checked afterwards.
        waitFor(() -> !other.progressDialog.isShowing());
        assertEquals("Following", text(other, R.id.tv_following));
        assertEquals(followers, user(home, 2).getInt("followers"));

        // A favourite there opens the photo.
        ImageActivity image = tapFavorite(other, 0);
        assertEquals(bobsFavorites.getJSONObject(0).getString("title"), text(image, R.id.tv_photo_name));
    }

    @Test
    public void favouritesOpenThePhotoScreen() throws Exception {
        MenuActivity home = signIn("100001");
        openProfile(home);
        JSONArray favorites = array(home, "images/favorites.json", "token-ana");
        // The first is in a running contest, the last in an ended one.
        for (int i : new int[]{0, favorites.length() - 1}) {
            ImageActivity image = tapFavorite(home, i);
            JSONObject favorite = favorites.getJSONObject(i);
            assertEquals(favorite.getString("title") + " " + favorite.getJSONObject("user").getString("username"),
                    text(image, R.id.tv_photo_name) + " " + text(image, R.id.tv_username));
        }
    }

    @Test
    public void profileRules_confirmingTwiceAndARejectedEdit() throws Exception {
        MenuActivity home = signIn("100005");
        openProfile(home);
        ProfileActivity edit = openEdit(home);
        // Already confirmed (the server answers 411): its message shows, not an empty toast.
        edit.findViewById(R.id.label_confirm_email).performClick();
        // The first tap confirms; the second gets a server refusal (411), whose message must
        // appear as the toast.
        waitFor(() -> "Your email eva@example.com is now confirmed".equals(ShadowToast.getTextOfLatestToast()));
        edit.findViewById(R.id.label_confirm_email).performClick();
        waitFor(() -> "Your email is already confirmed".equals(ShadowToast.getTextOfLatestToast()));
        // A username the server refuses: the screen stays open and nothing changes.
        ((EditText) edit.findViewById(R.id.username)).setText("bob");
        edit.getSupportActionBar().getCustomView().findViewById(R.id.content_btn_ok).performClick();
        // A username already held by another user is refused: the error toast shows, the screen
        // stays open and the served username is unchanged.
        waitFor(() -> "No se pudieron cargar tus datos, intentalo de nuevo".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(edit.isFinishing());
        assertEquals("eva", user(home, 5).getString("username"));
    }
}
