/*
 * Drives the Settings screen under Robolectric. Each test signs in a user by numeric id, reaches
 * Settings through the drawer with openSettings and clicks one option. It then checks the screen
 * (toasts, dialogs, visibility, started intents) and what the local server recorded. The shared
 * static helpers poll with waitFor until a fragment view or the WebView content is ready, and send
 * fills a message dialog and presses its send button. Server state is read back through
 * server.contacts() and object(...), so those checks wait for the app's request to finish.
 */
package co.sysadex.klap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The Settings screen reached from the drawer, and the photo screen's terms link. */
public class SettingsJobsTest extends AppTestBase {

    /**
     * Toast expected after a suggestion or contact message is accepted; it is compared with
     * equals, so the wording must match exactly.
     */
    static final String THANKS = "Thanks for your message, we will get back to you soon";

    /** Signs in, waits for Home, then taps the drawer's Settings row; returns the Settings view. */
    static View openSettings(MenuActivity menu) {
        // Waits for Home's ContestsFragment before touching the drawer, so the drawer is only used
        // once sign-in has reached Home.
        waitFor(() -> menu.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof ContestsFragment);
        openDrawerItem(menu, MenuActivity.POSITION_SETTINGS);
        // Fragment transactions and view creation run later on the main thread, so the check
        // requires both the fragment type and a non-null view; returning earlier could give a null
        // view.
        waitFor(() -> {
            Fragment f = menu.getSupportFragmentManager().findFragmentById(R.id.content_frame);
            return f instanceof SettingsFragment && f.getView() != null;
        });
        return menu.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView();
    }

    /** The terms dialog's terms WebView, once the server's terms are loaded in it. */
    static WebView termsShown() {
        // Takes the most recently shown dialog, so this must be called right after the click that
        // opens the terms dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        WebView terms = (WebView) dialog.findViewById(R.id.webViewTermsUse);
        // The terms text arrives from the server after the dialog shows, so the WebView's last
        // loadData content is polled rather than checked once.
        waitFor(() -> shadowOf(terms).getLastLoadData().data.contains("Terms of use"));
        assertEquals(View.VISIBLE, terms.getVisibility());
        return terms;
    }

    /**
     * A null subject leaves the subject field untouched; the contact test passes null and the
     * suggestion test passes a subject.
     */
    static void send(Dialog dialog, String subject, String message) {
        if (subject != null) ((EditText) dialog.findViewById(R.id.field_subject)).setText(subject);
        ((EditText) dialog.findViewById(R.id.field_message)).setText(message);
        dialog.findViewById(R.id.img_btn_send).performClick();
    }

    @Test
    public void notificationSwitchStartsFromTheSettingAndStoresTheServersAnswer() throws Exception {
        // 100002 signs in as bob (token-bob, users/2.json), whose switch must start checked from
        // his stored setting.
        MenuActivity menu = signIn("100002");
        Switch sw = (Switch) openSettings(menu).findViewById(R.id.swicht_notifications);
        assertTrue("bob receives notifications", sw.isChecked());

        // One click turns notifications off. The toast appears at once, but the stored preference
        // and the server's user record only change once the request answers, hence the poll and
        // the final server read.
        sw.performClick();
        assertEquals("Notifications Off", ShadowToast.getTextOfLatestToast());
        waitFor(() -> !menu.getSharedPreferences("USER_DATA", Context.MODE_PRIVATE).getBoolean("NOTIFICATIONS", true));
        assertFalse(object(menu, "users/2.json", "token-bob").getBoolean("notifications"));
    }

    @Test
    public void suggestionReachesTheServerWithItsSubject() {
        MenuActivity menu = signIn("100003");
        openSettings(menu).findViewById(R.id.option_suggest).performClick();
        send(ShadowDialog.getLatestDialog(), "Night sky", "Photos of the stars");
        // The server records each contact as a colon-joined string: here user 3, the subject, then
        // the message.
        waitFor(() -> server.contacts().contains("3:Night sky:Photos of the stars"));
        waitFor(() -> THANKS.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void contactMessageReachesTheServer() {
        MenuActivity menu = signIn("100004");
        openSettings(menu).findViewById(R.id.option_contact_us).performClick();
        send(ShadowDialog.getLatestDialog(), null, "The app is great");
        // The contact message has no subject, and the server records 2 in that place, giving
        // 4:2:message for user 4.
        waitFor(() -> server.contacts().contains("4:2:The app is great"));
        waitFor(() -> THANKS.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void emptyMessagesShowTheCodesMessageAndSendNothing() {
        MenuActivity menu = signIn("100005");
        View settings = openSettings(menu);
        // Counts recorded contacts before any attempt, so the end proves nothing new was sent
        // regardless of entries from other tests.
        int before = server.contacts().size();
        String empty = menu.getString(R.string.mmessage_empty);

        settings.findViewById(R.id.option_contact_us).performClick();
        // A whitespace-only message counts as empty, as does the blank message sent with a subject
        // in the suggestion below.
        send(ShadowDialog.getLatestDialog(), null, "   ");
        assertEquals(empty, ShadowToast.getTextOfLatestToast());

        // Clearing the toast history makes the next assertion see the suggestion dialog's own
        // toast, since it has the same text as the contact one.
        ShadowToast.reset();
        settings.findViewById(R.id.option_suggest).performClick();
        send(ShadowDialog.getLatestDialog(), "A subject", "");
        assertEquals(empty, ShadowToast.getTextOfLatestToast());

        // Drains pending main-thread work before the count is compared.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(before, server.contacts().size());
    }

    @Test
    public void inviteFriendsOpensTheShareSheetWithTheTextAndTheAppIcon() {
        MenuActivity menu = signIn("100002");
        openSettings(menu).findViewById(R.id.option_share).performClick();
        // The app wraps its ACTION_SEND intent in a chooser, so the real send intent is read from
        // the chooser's EXTRA_INTENT.
        Intent chooser = shadowOf(menu).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(menu.getString(R.string.text_type2_title) + menu.getString(R.string.text_type2_content),
                send.getStringExtra(Intent.EXTRA_TEXT));
        // The stream URI's authority is passed to getIdentifier as the package, its first path
        // segment as the type and its last as the name; resolving it must give the app icon's id.
        Uri icon = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(R.mipmap.klap_icon, menu.getResources().getIdentifier(
                icon.getLastPathSegment(), icon.getPathSegments().get(0), icon.getAuthority()));
    }

    @Test
    public void termsComeFromTheServerInSettingsAndOnThePhotoScreen() {
        // 100001 is ana, whose drawer lists a boost notification.
        MenuActivity ana = signIn("100001");
        openSettings(ana).findViewById(R.id.option_terms_conditions).performClick();
        termsShown();

        // ana's boost notification in the drawer opens her photo; its terms link shows the same terms.
        ListView drawer = (ListView) ana.findViewById(R.id.left_drawer);
        String boost = ana.getString(R.string.menu_notification_boost);
        // Rows are searched by visible name because the boost row's position is not fixed; row
        // stays -1 when no row matches, and the last match wins if several do.
        int row = -1;
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            if (boost.equals(((DrawerItem) drawer.getAdapter().getItem(i)).getName())) row = i;
        }
        openDrawerItem(ana, row);
        // The drawer tap opens the photo screen, whose terms link must show the same server terms
        // as Settings.
        ImageActivity photo = next(ana, ImageActivity.class);
        photo.findViewById(R.id.text_termsuse).performClick();
        termsShown();
    }

    @Test
    public void howItWorksShowsAndItsBackArrowReturnsToSettings() {
        MenuActivity menu = signIn("100002");
        View settings = openSettings(menu);
        // How it works is shown inside the same fragment view: the page becomes visible, the
        // settings content is gone and the action bar is hidden.
        settings.findViewById(R.id.option_how_it_works).performClick();
        View page = settings.findViewById(R.id.how_it_works_template);
        assertEquals(View.VISIBLE, page.getVisibility());
        assertEquals(View.GONE, settings.findViewById(R.id.content_settings).getVisibility());
        assertFalse(menu.getSupportActionBar().isShowing());

        page.findViewById(R.id.img_arrowlg_back).performClick();
        assertEquals(View.GONE, page.getVisibility());
        assertEquals(View.VISIBLE, settings.findViewById(R.id.content_settings).getVisibility());
        // The action bar is checked only after the main looper is idled, so its reappearance is
        // expected from posted work rather than at once.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(menu.getSupportActionBar().isShowing());
    }
}
