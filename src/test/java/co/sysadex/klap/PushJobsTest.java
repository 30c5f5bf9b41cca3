/*
 * Tests deliver a push by building an intent and running MyGcmListenerService once through
 * Robolectric, then read the posted notification from NotificationManager. Tapping replays the
 * notification's saved intent into a new MainActivity, and opened checks which screen it started
 * along with Home. The photo helper fetches real photo JSON from the server to use as an image
 * push payload, and medalModal finds the medal dialog among the shown dialogs.
 */
package co.sysadex.klap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** A push delivered to MyGcmListenerService, its notification, and where its tap leads (also to the medal modal). */
public class PushJobsTest extends AppTestBase {

    /** Delivers a push as GCM does and returns the notification it posted. */
    static Notification push(Context context, String text, String action, String id, String image) {
        Intent intent = new Intent(context, MyGcmListenerService.class);
        // from, text and action are always set; id and image are added only when not null.
        intent.putExtra("from", "1234567890");
        intent.putExtra("text", text);
        intent.putExtra("action", action);
        if (id != null) intent.putExtra("id", id);
        if (image != null) intent.putExtra("image", image);
        // create then startCommand runs the service once on the intent; the posted notification is
        // then read back under id 0.
        Robolectric.buildService(MyGcmListenerService.class, intent).create().startCommand(0, 1);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getNotification(0);
    }

    /** Taps the notification: MainActivity starts with its intent. */
    static MainActivity tap(Notification notification) {
        // Takes the intent saved in the notification's PendingIntent and runs MainActivity through
        // setup with it.
        Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /** The screen MainActivity opened last, on top of Home, which it opened before. */
    static <T extends Activity> T opened(MainActivity main, Class<T> type) {
        // After the requested screen, the next started activity must be MenuActivity; otherwise
        // the assertion fails.
        T screen = next(main, type);
        assertEquals(MenuActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        return screen;
    }

    static Dialog medalModal() {
        // Returns the first shown dialog that contains the medal title view, or null when none
        // does.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.findViewById(R.id.tv_title_medal) != null) return d;
        }
        return null;
    }

    /** A photo of a contest as the server sends it (the Klap shape a push carries). */
    static JSONObject photo(Activity context, String token, String contestId, String title) throws Exception {
        // Asks only for page 1 of the contest's photos and throws AssertionError naming the title
        // when it is not on that page.
        RestClient client = new RestClient("images.json", context);
        client.AddParam("user_token", token);
        client.AddParam("contest_id", contestId);
        client.AddParam("page", "1");
        JSONArray photos = new JSONArray(client.Execute(RestClient.RequestMethod.GET));
        for (int i = 0; i < photos.length(); i++) {
            if (photos.getJSONObject(i).getString("title").equals(title)) return photos.getJSONObject(i);
        }
        throw new AssertionError(title);
    }

    @Test
    public void imagePushOpensThePhotoWithTheMedalModal() throws Exception {
        MenuActivity home = signIn("100002");
        // new_medal "2" is added to the payload, and the modal must show the silver title.
        JSONObject valley = photo(home, "token-bob", "4", "Valley").put("new_medal", "2");
        Notification n = push(home, "You won a medal", "image", null, valley.toString());
        assertEquals("KLAP", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("You won a medal", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        ImageActivity image = opened(tap(n), ImageActivity.class);
        Dialog medal = medalModal();
        assertTrue(medal.isShowing());
        assertEquals(image.getString(R.string.win_medal_silver), ((TextView) medal.findViewById(R.id.tv_title_medal)).getText().toString());
        assertEquals("bob", ((TextView) medal.findViewById(R.id.tv_username)).getText().toString());
        assertEquals("Valley", ((TextView) medal.findViewById(R.id.tv_title_photo)).getText().toString());
        ContestImage shown = (ContestImage) image.getIntent().getSerializableExtra(MenuActivity.RESULT_CONTEST_IMAGE_OBJECT);
        // The ContestImage handed to ImageActivity keeps the served view count.
        assertEquals("90", shown.getViews());
    }

    @Test
    public void userPushOpensTheProfileEvenAfterAnEarlierPush() throws Exception {
        MenuActivity home = signIn("100002");
        // An earlier image push comes first; the later user push must still lead to the profile of
        // user "3".
        push(home, "Photo", "image", null, photo(home, "token-bob", "1", "Waves").toString());
        Notification n = push(home, "carla follows you", "user", "3", null);

        ProfileOtherActivity profile = opened(tap(n), ProfileOtherActivity.class);
        assertEquals("3", profile.getIntent().getStringExtra("user_id"));
        waitFor(() -> texts(profile.getWindow().getDecorView()).contains("carla"));
    }

    @Test
    public void pushesWithoutAMedalOrWithABrokenPhotoOpenNoModal() throws Exception {
        MenuActivity home = signIn("100002");
        // A payload that is not JSON: MainActivity starts only Home, nothing after it, and
        // finishes.
        MainActivity main = tap(push(home, "Broken", "image", null, "{not json"));
        assertEquals(MenuActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(main).getNextStartedActivity());
        assertTrue(main.isFinishing());

        // A valid photo without new_medal opens ImageActivity but no medal dialog.
        opened(tap(push(home, "New klaps", "image", null, photo(home, "token-bob", "1", "Waves").toString())), ImageActivity.class);
        assertNull(medalModal());
    }
}
