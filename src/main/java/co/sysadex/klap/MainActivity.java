package co.sysadex.klap;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;

import com.facebook.FacebookSdk;

/**
 * The launcher. With no session (USER_DATA "TOKEN" empty, e.g. after the logout in
 * SettingsFragment) it shows the Facebook login (FragmentLoginFB). With a session it opens
 * MenuActivity and finishes; a tapped push notification (from_calling "push_notification",
 * MyGcmListenerService) is routed to ImageActivity or ProfileOtherActivity on top of MenuActivity,
 * so that back returns to Home.
 */
public class MainActivity extends ActionBarActivity {

    String tag = "MainActivity";
    public static final String ACTIVITY_FROM = "activity_main";
    public static String RESULT_CONTEST_IMAGE_OBJECT = "result_contest_image_object";
    private static final String TOKEN_NULL = "";

    SharedPreferences settings;
    public SharedPreferences.Editor editor;
    String session_token;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //Facebook: initialised before the login button is used
        FacebookSdk.sdkInitialize(getApplicationContext());
        // The screens opened from here copy MenuActivity.tracker when they are constructed.
        MenuActivity.setupTracker(this);

        super.onCreate(savedInstanceState);

        this.settings = getSharedPreferences("USER_DATA", Context.MODE_PRIVATE);
        this.editor = settings.edit();
        this.session_token = settings.getString("TOKEN", TOKEN_NULL);

        if (session_token.equals(TOKEN_NULL)) {
            Log.i(tag, "no session, showing login");
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }
            setContentView(R.layout.activity_main);
            // After a re-creation the fragment manager restores the login fragment itself.
            if (savedInstanceState == null) {
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.main_container, FragmentLoginFB.newInstance(), FragmentLoginFB.FRAGMENT_TAG)
                        .commit();
            }
        } else {
            openSession();
        }
    }

    /**
     * Opens MenuActivity (an existing one is brought back, with whatever was above it closed), plus
     * the target of a push notification on top of it, then finishes. Called with a stored session,
     * also by FragmentLoginFB right after signing in.
     */
    public void openSession() {
        Intent menuIntent = new Intent(this, MenuActivity.class);
        menuIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        Intent target = getPushTarget();
        startActivity(menuIntent);
        if (target != null) {
            // Started after MenuActivity, so it lands on top of it and back returns to Home.
            startActivity(target);
        }
        finish();
    }

    /**
     * The screen a push notification asks for, or null when this start did not come from one or
     * its extras are incomplete.
     */
    private Intent getPushTarget() {
        Bundle extras = getIntent().getExtras();
        if (extras == null || !"push_notification".equals(extras.getString("from_calling"))) {
            return null;
        }
        String from_calling_flag = extras.getString("from_calling_flag");
        Log.i(tag, "push_notification flag=" + from_calling_flag);

        if ("image".equals(from_calling_flag)) {
            if (extras.getSerializable(MenuActivity.RESULT_CONTEST_OBJECT) == null
                    || extras.getSerializable(RESULT_CONTEST_IMAGE_OBJECT) == null) {
                return null;
            }
            // Same extras, with this activity as the caller; ImageActivity shows the medal modal
            // when new_medal is not "0" and needs the key to be present.
            Bundle bundle = new Bundle(extras);
            bundle.putString("from_calling", ACTIVITY_FROM);
            String new_medal = extras.getString("new_medal");
            bundle.putString("new_medal", new_medal == null ? "0" : new_medal);
            Intent intent = new Intent(this, ImageActivity.class);
            intent.putExtras(bundle);
            return intent;

        } else if ("user".equals(from_calling_flag)) {
            String user_id = extras.getString("user_id");
            if (user_id == null || user_id.equals("")) {
                return null;
            }
            editor.putString("USERID_TO_VISIT", user_id);
            editor.commit();
            Intent intent = new Intent(this, ProfileOtherActivity.class);
            intent.putExtra("user_id", user_id);
            intent.putExtra("from_calling", ACTIVITY_FROM);
            return intent;
        }
        return null;
    }

    /**
     * Facebook screens answer through the activity; the login fragment hands them to its
     * CallbackManager.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Fragment login = getSupportFragmentManager().findFragmentByTag(FragmentLoginFB.FRAGMENT_TAG);
        if (login != null) {
            login.onActivityResult(requestCode, resultCode, data);
        }
    }
}
