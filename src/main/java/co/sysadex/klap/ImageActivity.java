/*
 * Shows one contest photo received through the launching Intent and lets the user clap it, report
 * it, share it, open the uploader's profile and read the terms of use. onCreate wires every view
 * and dialog, reads the session email and token from the "USER_DATA" preferences, and takes the
 * Contest and ContestImage objects from the Intent extras; everything after the extras block
 * depends on those two objects. Network calls run in three inner AsyncTask classes that send the
 * session email and token through RestClient and pass the parsed JSON to APIErrorsHandler before
 * updating the UI. getLocalBitmapUri serves both the main share button and the medal dialog's
 * share button.
 */
package co.sysadex.klap;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.widget.ShareDialog;

import it.sephiroth.android.library.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for a single ContestImage inside its Contest; the fields below are filled in onCreate and
 * then read by click listeners and the inner tasks.
 */
public class ImageActivity extends ActionBarActivity {
    ImageView iv_arrow_back,img_contest_main;
    LinearLayout content_views_contest;
    SharedPreferences settings;
    public static String RESULT_CONTEST_OBJECT = "result_contest_object";
    public static final String ACTIVITY_FROM = "activity_image";
    /**
     * Fallback for the TOKEN preference, so session_token is a non-null String after onCreate even
     * when no token is stored.
     */
    private static final String TOKEN_NULL = "";
    /**
     * Loaded once in onCreate from preferences; the async tasks read session_email and
     * session_token when they build each request, not at construction time.
     */
    String session_token, session_email,session_username,session_user_id;
    boolean session_receive_notifications,session_confirmed;
    /**
     * Kept open so the profile-row click can store USERID_TO_VISIT and commit it before starting
     * the profile screen.
     */
    public SharedPreferences.Editor editor;
    /**
     * Created once in onCreate and reused on every tap; reporting always goes through
     * dialog_report1 first, whose text view opens dialog_report2.
     */
    Dialog dialog_report1, dialog_report2,dialog_profile,dialog_terms_and_policy;
    /**
     * Shown by the AsyncTaskDoClapped constructor and dismissed at the end of its onPostExecute,
     * so it covers exactly one clap request.
     */
    ProgressDialog progressDialog;
    TextView  tv_username,tv_photo_name,info_oneplace_winner,title_action_bar,share_contest_image,num_klaps;
    String fb_email = "";
    String fb_id = "";
    /**
     * Both objects come from the Intent extras; obj_contest_image is also changed in place by the
     * clap toggle and by the server's claps count.
     */
    Contest obj_contest;
    ContestImage obj_contest_image;
    ImageView img_user,img_back_layout_winner,imgclapped;
    LinearLayout ll_content_profile ,linear_report,listviewContestImages,ll_take_photo;
    /**
     * Overlay holding the winner info; its back arrow hides it and restores the action bar and the
     * main content.
     */
    View layout_info_winner;
    // FB Sdk
    CallbackManager callbackManager;
    /**
     * Registered with callbackManager in onCreate; only a successful share is logged, cancel and
     * error do nothing.
     */
    ShareDialog shareDialog;
    android.support.v7.app.ActionBar actionBar;
    View viewActionBar;
    /**
     * Caller identifiers read from the "from_calling" and "from_calling_flag" extras and compared
     * against fixed literals in onCreate.
     */
    String from_activity = "",text_content31,text_content32,from_activity_flag="";
    TextView text_termsuse;
    WebView webviewTermsUse, webViewprivacyPolicy;
    Button btn_close;
    /**
     * Radio group inside dialog_report2; the text of the checked button becomes the report message
     * sent to the server.
     */
    private RadioGroup radioSubjectGroupReport;
    private RadioButton radioSubjectSelected;

    /**
     * Builds the whole screen in a fixed order: action bar, Facebook share setup, session values,
     * dialogs, Intent extras, then views and listeners. The code after the extras block
     * dereferences obj_contest and obj_contest_image without checks, so callers must always supply
     * both serializable extras.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image);
        content_views_contest = (LinearLayout) this.findViewById(R.id.content_views_contest);
        layout_info_winner =  findViewById(R.id.layout_info_winner);
        info_oneplace_winner = (TextView) layout_info_winner.findViewById(R.id.info_oneplace_winner);
        img_back_layout_winner = (ImageView) layout_info_winner.findViewById(R.id.img_arrowlg_back);
        ll_take_photo =  (LinearLayout)layout_info_winner.findViewById(R.id.ll_take_photo);

        actionBar = this.getSupportActionBar();
        // DISPLAY_SHOW_CUSTOM swaps the default title for the simple_action_bar layout;
        // setCustomView has to come before getCustomView below, since the title and back-arrow
        // views are looked up inside that custom view.
        actionBar.setDisplayOptions(android.support.v7.app.ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.simple_action_bar);
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#ffffff")));

        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);

        viewActionBar = actionBar.getCustomView();
        title_action_bar = (TextView) viewActionBar.findViewById(R.id.label_title_app);
        iv_arrow_back = (ImageView) viewActionBar.findViewById(R.id.iv_arrow_back);
        // The back arrow in the custom bar behaves exactly like the system back key.
        iv_arrow_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        text_content31    = "Vote for this photo on Klap!";
        // text_content32 later becomes the EXTRA_TEXT of the main share intent through
        // text_content_general.
        text_content32  = "This photo is participating in a contest, decide by yourself if it deserves to win on Klap! www.contest-app.example";

        // The SDK is initialised before the CallbackManager and ShareDialog are created from it.
        FacebookSdk.sdkInitialize(getApplicationContext());
        //SHARE FACEBOOK
        callbackManager = CallbackManager.Factory.create();
        shareDialog = new ShareDialog(this);
        // this part is optional
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                Log.e("SHARED","Shared="+result.toString());
            }
            @Override
            public void onCancel() {

            }
            @Override
            public void onError(FacebookException e) {

            }
        });

        // Private preferences shared with the rest of the app; missing keys fall back to empty
        // strings or false.
        settings = getSharedPreferences("USER_DATA", MODE_PRIVATE);
        editor = settings.edit();
        session_token = settings.getString("TOKEN", TOKEN_NULL);
        session_email = settings.getString("EMAIL","");
        session_username = settings.getString("USERNAME","");
        session_confirmed = settings.getBoolean("CONFIRMED", false);
        session_receive_notifications = settings.getBoolean("NOTIFICATIONS", false);
        session_user_id = settings.getString("USERID", "");

        progressDialog = MyCustomProgressDialog.ctor(this);
        dialog_report1= new Dialog(this);
        // Android requires requestWindowFeature before setContentView, otherwise the dialog throws
        // when the feature is requested after content is added.
        dialog_report1.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog_report1.setContentView(R.layout.dialog_report_photo1);

        dialog_report2 = new Dialog(this);
        dialog_report2.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog_report2.setContentView(R.layout.dialog_report_photo2);

        dialog_profile = new Dialog(this);
        dialog_profile.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog_profile.setContentView(R.layout.dialog_profile_user);

        Bundle extras = getIntent().getExtras();
        // Without extras the whole block is skipped and both model objects stay null.
        if (getIntent().getExtras() != null){
            from_activity = getIntent().getStringExtra("from_calling");
            Log.w("CONTESTACTIVITY", " EXTRAS DIFERENTE DE NULL === fromcalling????" + from_activity);

            // Keys come from MenuActivity's constants, so any caller must store the objects under
            // those same names as Serializable extras.
            obj_contest  = (Contest) extras.getSerializable(MenuActivity.RESULT_CONTEST_OBJECT);
            obj_contest_image  = (ContestImage) extras.getSerializable(MenuActivity.RESULT_CONTEST_IMAGE_OBJECT);

            Log.w("OBJCONTEST", "ObjContest=" + obj_contest.toString());
            Log.w("OBJCONTESTIMAGE", "ObjContestImage=" + obj_contest_image.toString());
            Log.w("OBJCONTESTIMAGE", "ObjContestImageUserId=" + obj_contest_image.user_id);
            from_activity = extras.getString("from_calling");
            from_activity_flag = extras.getString("from_calling_flag");
            Log.i("Recieve", "listElementMedal="+obj_contest_image.medal);
            // Medal 1, 2 and 3 pick gold, silver and bronze; for example medal 2 sets medal_silver
            // and shows the view. Any other positive value shows the view with the image its
            // layout already has.
            if (obj_contest_image.medal>0){
                ImageView iv_medal_rank = (ImageView) findViewById(R.id.iv_medal_rank);
                if (obj_contest_image.medal==1){ iv_medal_rank.setImageResource(R.drawable.medal_gold);}
                if (obj_contest_image.medal==2){iv_medal_rank.setImageResource(R.drawable.medal_silver);}
                if (obj_contest_image.medal==3){iv_medal_rank.setImageResource(R.drawable.medal_bronce);}
                iv_medal_rank.setVisibility(View.VISIBLE);
            }

            // from_calling must be present because equals is called on it directly. Of these
            // branches only activity_main changes the screen; the others only log.
            if (from_activity.equals("activity_menu")){
                Log.w("CONTESTACTIVITY", "fromMenuActivty-ContestID=" + obj_contest.getId());
                if (from_activity_flag.equals("menu_notifications")){
                    //APPLY VOTE
                }
            }else if (from_activity.equals("activity_menu_fragmentfavorites")){
                Log.w("CONTESTACTIVITY", "fromFavorites-ContestID=" + obj_contest.getId());
                if (from_activity_flag.equals("fragment_favorites")){
                    // APPLY VOTE
                }
            }else if (from_activity.equals("activity_menu_fragmentactions")){
                Log.w("CONTESTACTIVITY", "fromFavorites-ContestID=" + obj_contest.getId());
                if (from_activity_flag.equals("fragment_actions")){
                    // APPLY VOTE
                }
            }else if (from_activity.equals("activity_main")){
                Log.w("ImageACTIVITY", "fromMainActivity=");
                // "new_medal" is required on this path; "0" means no medal, and any other value
                // opens the medal dialog, which styles only "1", "2" and "3".
                String medal = extras.getString("new_medal");
                if(!medal.equals("0"))
                {
                    show_medal_modal(medal, obj_contest_image);
                }
            }else{
                Log.w("CONTESTACTIVITY", "fromNoMenuActivty");
            }
        }

        ll_content_profile = (LinearLayout) findViewById(R.id.ll_content_profile);
        // Tapping the profile row passes the uploader's id both as the user_id extra and as
        // USERID_TO_VISIT in preferences; commit writes synchronously, so the value is stored
        // before ProfileOtherActivity starts.
        ll_content_profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ImageActivity.this, ProfileOtherActivity.class);
                intent.putExtra("user_id",obj_contest_image.user_id);
                editor.putString("USERID_TO_VISIT", obj_contest_image.user_id);
                editor.commit();
                startActivityForResult(intent,111);
            }
        });
        img_contest_main = (ImageView) findViewById(R.id.img_contest_main);
        imgclapped = (ImageView) findViewById(R.id.clapped);
        num_klaps = (TextView) findViewById(R.id.klaps);
        linear_report = (LinearLayout) findViewById(R.id.linear_report);
        text_termsuse =   (TextView) findViewById(R.id.text_termsuse);
        TextView text_report = (TextView) dialog_report1.findViewById(R.id.text_report);

        // Opens the first report step; each tap re-attaches the listener that moves the user on to
        // the second step.
        linear_report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.v("report", "report=");
                // setOnClickListener replaces any earlier listener, so repeated taps do not stack
                // handlers.
                text_report.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.e("Report1", "reportView1");
                        dialog_report2.show();
                        dialog_report1.dismiss();
                    }
                });
                dialog_report1.show();

            }
        });
        radioSubjectGroupReport = (RadioGroup) dialog_report2.findViewById(R.id.radioGroup1);
        ImageView img_btn_send_report   = (ImageView) dialog_report2.findViewById(R.id.img_btn_send);
        // Checked id -1 means no reason is selected, which only shows a toast. Otherwise the
        // chosen button's text is sent as the message, the group is cleared so the next report
        // starts with nothing selected, and the dialog closes.
        img_btn_send_report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int idSubjectSelected = radioSubjectGroupReport.getCheckedRadioButtonId();
                if (radioSubjectGroupReport.getCheckedRadioButtonId() == -1) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.msg_no_selected_item_report), Toast.LENGTH_SHORT).show();
                } else{
                    radioSubjectSelected =     (RadioButton) dialog_report2.findViewById(idSubjectSelected);
                    Log.e("ViewReport2", "reportView2BTNSEND");
                    Log.e("ViewReport2", "reportViewSubject=" + radioSubjectSelected.getText());
                    radioSubjectGroupReport.clearCheck();
                    new AsyncTaskDoReport(obj_contest_image.getId(),(String) radioSubjectSelected.getText()).execute();
                    dialog_report2.dismiss();
                }
            }
        });

        // Full-screen dialog hosting two WebViews; the terms link shows only the terms view.
        dialog_terms_and_policy =  new Dialog(ImageActivity.this,android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog_terms_and_policy.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog_terms_and_policy.setContentView(R.layout.dialog_terms_and_policy);
        text_termsuse =   (TextView) findViewById(R.id.text_termsuse);
        webviewTermsUse = (WebView) dialog_terms_and_policy.findViewById(R.id.webViewTermsUse);
        webViewprivacyPolicy= (WebView) dialog_terms_and_policy.findViewById(R.id.webViewTermsPolicy);
        // Terms HTML is loaded from the server response, with JavaScript and zoom controls enabled
        // on that WebView.
        webviewTermsUse.getSettings().setJavaScriptEnabled(true);
        // A placeholder until the terms arrive from the server (GetInformation below).
        webviewTermsUse.loadData("<html><h1>TermsUse</h1></html>", "text/html", "utf-8");
        webviewTermsUse.getSettings().setBuiltInZoomControls(true);
        // Anonymous GetInformation overriding onPostExecute; on a result the checker accepts, the
        // "terms" field replaces the HTML, and optString yields an empty string if the field is
        // missing.
        new GetInformation(this) {
            @Override
            protected void onPostExecute(JSONObject result) {
                if (new APIErrorsHandler(ImageActivity.this).checkResultForJSONObject(result, "", "")) {
                    webviewTermsUse.loadData(result.optString("terms"), "text/html", "utf-8");
                }
            }
        }.execute();
        btn_close = (Button) dialog_terms_and_policy.findViewById(R.id.btn_close);
        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog_terms_and_policy.dismiss();
            }
        });

        // show() is wrapped so a failure is only logged; the visibility switch after it still
        // runs, keeping terms visible and privacy policy hidden.
        text_termsuse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    dialog_terms_and_policy.show();
                } catch (Exception e) {
                    Log.e("showDialog", "showDialog" + e.toString());
                }
                webviewTermsUse.setVisibility(View.VISIBLE);
                webViewprivacyPolicy.setVisibility(View.GONE);
            }
        });

        // Final local copy so the anonymous listener below can capture the share text.
        final String text_content_general = text_content32;
        share_contest_image = (TextView) findViewById(R.id.share_contest_image);
        share_contest_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.v("share", "shareText");
                // getLocalBitmapUri returns null when the ImageView has no BitmapDrawable or the
                // file write fails; the tap then does nothing.
                Uri bmpUri = getLocalBitmapUri(img_contest_main);
                if (bmpUri != null) {
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.putExtra(Intent.EXTRA_TEXT, text_content_general);
                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, "known Klap");
                    shareIntent.setType("image/*");
                    shareIntent.putExtra(Intent.EXTRA_STREAM, bmpUri);
                    startActivity(Intent.createChooser(shareIntent, "Share"));
                }
            }
        });

        // Starts the clap icon from the model's flag; an unclapped image keeps the layout's
        // default background.
        if (obj_contest_image.isClapped()) {
            imgclapped.setBackgroundResource(R.drawable.ic_klap);
        }

        // The toggle flips the icon and the local flag at once, before any reply, and every tap
        // turns the count red. For example, isClapped false sets ic_klap and the flag true; the
        // count itself changes only when the server answers.
        imgclapped.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.v("clapped", "clapped");
                num_klaps.setTextColor(Color.parseColor("#FF0000"));
                if (obj_contest_image.isClapped()) {
                    imgclapped.setBackgroundResource(R.drawable.clapped_none);
                    obj_contest_image.setClapped(false);
                } else {
                    imgclapped.setBackgroundResource(R.drawable.ic_klap);
                    obj_contest_image.setClapped(true);
                }
                // The same clapped.json endpoint is posted for both clap and unclap; the request
                // carries only the image id and session, not the new state.
                new AsyncTaskDoClapped(obj_contest_image.getId()).execute();

            }
        });
        num_klaps.setText(obj_contest_image.getClaps());
        img_user = (ImageView) findViewById(R.id.img_user);
        Log.e("IMGUSER", "imgUserImage="+obj_contest_image.getUser_image());

        // Load the user image of the contestImageLoaded in this activity
        if (obj_contest_image.getUser_image() != null && !obj_contest_image.getUser_image().equals("") && !obj_contest_image.getUser_image().equals("null")){
            // Loads the avatar only for a non-null, non-empty URL that is not the literal text
            // "null"; the white profile icon shows while loading and on error.
            Picasso.with(this)
                    .load(obj_contest_image.getUser_image())
                    .placeholder(R.drawable.ic_profile_white)
                    .error(R.drawable.ic_profile_white)
                    .into(img_user);
        }

        // Unlike the profile row, tapping the avatar fetches the user and shows the in-screen
        // profile dialog through AsyncTaskLoadUser and loadDataUser.
        img_user.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("IMGUSER", "imgUserID=" + obj_contest_image.getUser_id());
                new AsyncTaskLoadUser(obj_contest_image.getUser_id()).execute();
            }
        });

        // No placeholder is set; until Picasso finishes, the share buttons get no bitmap from this
        // view.
        Picasso.with(this)
                .load(obj_contest_image.getSource())
                .into(img_contest_main);
        tv_photo_name = (TextView) findViewById(R.id.tv_photo_name);
        tv_photo_name.setText(obj_contest_image.getTitle());

        tv_username = (TextView) findViewById(R.id.tv_username);
        tv_username.setText(obj_contest_image.getUsername());

        title_action_bar.setText(obj_contest.getName());
        Log.w("CONTESTACTIVITY", "price-objcontest=" + obj_contest.getPrice());

        String text_place_profile = getResources().getString(R.string.one_place_win);
        String text_time_left_profile = getResources().getString(R.string.time_left);
        String text_one_place_win = text_place_profile + ": " + obj_contest.getPrice();
        String text_time_left = text_time_left_profile + ": " + obj_contest.getTime_left();

        // append keeps the label text from the layout and adds the prize after a space.
        info_oneplace_winner.append(" " + obj_contest.getPrice());


        // Hides the winner overlay and brings back the action bar and the contest content.
        img_back_layout_winner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layout_info_winner.setVisibility(View.GONE);
                getSupportActionBar().show();
                content_views_contest.setVisibility(View.VISIBLE);
            }
        });
    }
    /**
     * Builds a fresh dialog on every call, kept only in a local variable. The medal string picks
     * title, label, medal drawable and background colour for "1", "2" or "3"; any other value
     * leaves the layout's defaults. The photo, username and title always come from contest_image.
     */
    public void show_medal_modal(String medal, ContestImage contest_image) {
        final Dialog dialog = new Dialog(ImageActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_win_medal);
        // Transparent window background, so only the dialog layout's own drawing is visible around
        // the content.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        ImageView iv_main= (ImageView) dialog.findViewById(R.id.iv_main);
        Picasso.with(ImageActivity.this)
                .load(contest_image.getSource())
                .into(iv_main);
        final RelativeLayout rl_content_desc = (RelativeLayout) dialog.findViewById(R.id.rl_content_desc);
        TextView tv_title_medal = (TextView) dialog.findViewById(R.id.tv_title_medal);
        final TextView tv_name_medal = (TextView) dialog.findViewById(R.id.tv_name_medal);
        final ImageView iv_medal = (ImageView) dialog.findViewById(R.id.iv_medal);
        TextView tv_username = (TextView) dialog.findViewById(R.id.tv_username);
        tv_username.setText(contest_image.username);
        TextView tv_title_photo = (TextView) dialog.findViewById(R.id.tv_title_photo);
        tv_title_photo.setText(contest_image.getTitle());

        TextView tv_share = (TextView) dialog.findViewById(R.id.tv_share);
        // A String switch compares with equals, so "1" matches here while "01" would fall through
        // to the layout defaults.
        switch (medal) {
            case "1":
                tv_title_medal.setText(getResources().getString(R.string.win_medal_gold));
                tv_name_medal.setText(getResources().getString(R.string.gold_medal_winner));
                iv_medal.setBackground(getResources().getDrawable(R.drawable.medal_gold));
                rl_content_desc.setBackgroundColor(getResources().getColor(R.color.background_gold));
                break;
            case "2":
                tv_title_medal.setText(getResources().getString(R.string.win_medal_silver));
                tv_name_medal.setText(getResources().getString(R.string.silver_medal_winner));
                iv_medal.setBackground(getResources().getDrawable(R.drawable.medal_silver));
                rl_content_desc.setBackgroundColor(getResources().getColor(R.color.background_silver));
                break;
            case "3":
                tv_title_medal.setText(getResources().getString(R.string.win_medal_bronze));
                tv_name_medal.setText(getResources().getString(R.string.bronze_medal_winner));
                iv_medal.setBackground(getResources().getDrawable(R.drawable.medal_bronce));
                rl_content_desc.setBackgroundColor(getResources().getColor(R.color.background_bronze));
                break;
        }

        tv_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.v("share", "shareText");
                // Shares whatever bitmap iv_main holds; before Picasso loads it the Uri is null
                // and nothing is shared.
                Uri bmpUri = getLocalBitmapUri(iv_main);
                if (bmpUri != null) {
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.putExtra(Intent.EXTRA_TEXT, "Content to Share medal");
                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, "known Klap");
                    shareIntent.setType("image/*");
                    shareIntent.putExtra(Intent.EXTRA_STREAM, bmpUri);
                    startActivity(Intent.createChooser(shareIntent, "Share"));
                }
            }
        });
        Button btn_close = (Button) dialog.findViewById(R.id.btn_close);
        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Copies the ImageView's bitmap into a PNG in the public Downloads directory and returns a
     * file Uri for share intents. Each call writes a new file, and the millisecond timestamp keeps
     * the names apart. It returns null for a non-bitmap drawable or on an IOException.
     */
    public Uri getLocalBitmapUri(ImageView imageView) {
        // Extract Bitmap from ImageView drawable
        Drawable drawable = imageView.getDrawable();
        Bitmap bmp = null;
        if (drawable instanceof BitmapDrawable) {
            bmp = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
        } else {
            return null;
        }
        // Store image in the public Downloads directory
        Uri bmpUri = null;
        try {
            File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "share_image_" + System.currentTimeMillis() + ".png");
            // Creates the Downloads directory if needed; the result of mkdirs is not checked, and
            // a missing directory surfaces as an IOException when the stream opens.
            file.getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(file);
            // PNG is lossless, so the quality value 90 is ignored by compress.
            bmp.compress(Bitmap.CompressFormat.PNG, 90, out);
            out.close();
            bmpUri = Uri.fromFile(file);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bmpUri;
    }

    /**
     * Sends a report for one image; the id and message come from the constructor and the execute
     * parameters are ignored.
     */
    public class AsyncTaskDoReport extends AsyncTask<String, Integer, JSONObject> {
        String id_img = null;
        String message = null;

        public AsyncTaskDoReport(String _id_img, String _message) {
            id_img = _id_img;
            message = _message;
        }

        /**
         * POSTs id, message, email and token to images/<id>/reported.json and returns the parsed
         * reply. Every failure returns null, and an IOException also asks APIErrorsHandler to show
         * its no-internet message.
         */
        public JSONObject doInBackground(String... params) {
            RestClient api = new RestClient("images/" + id_img + "/reported.json", ImageActivity.this);
            try {

                api.AddParam("id", id_img);
                api.AddParam("message", message);
                api.AddParam("user_email", session_email);
                api.AddParam("user_token", session_token);
                String response = api.Execute(RestClient.RequestMethod.POST);
                return new JSONObject(response);
            } catch (JSONException e) {
                Log.e("AsyncTaskDoReport", "JSON Exception... Bad Json Response");
            } catch (IOException e) {
                Log.e("AsyncTaskDoReport", "IO Exception... No Internet Conection");
                APIErrorsHandler apiErrorsHandler = new APIErrorsHandler(ImageActivity.this);
                apiErrorsHandler.showNoIntenetMesage();
            } catch (Exception e) {
                Log.e("AsyncTaskDoReport", "Exception... SomeThing Else");
                e.printStackTrace();
            }
            return null;
        }

        protected void onPostExecute(JSONObject result) {
            APIErrorsHandler apiErrorsHandler = new APIErrorsHandler(ImageActivity.this);
            String msgSuccess = "Referidos actualizados!";
            String msgError = "No se pudieron cargar tus datos, intentalo de nuevo";
            // result is null whenever doInBackground failed; it is only dereferenced inside the
            // branch the checker accepts.
            if (apiErrorsHandler.checkResultForJSONObject(result, msgSuccess, msgError)) {

                Log.i("ContestActivity", "Resultado Reported ======= " + result + "----------------");
                Log.i("ContestActivity", "Resultado Reported size======= " + result.length());

                try {
                    // The server's "message" field is shown as a toast; if the field is missing,
                    // the JSONException is only printed.
                    String result_message = result.getString("message");
                    Toast.makeText(getApplicationContext(), result_message, Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Log.e("AsyncTaskDoReport", "====  Respuesta no valida");
            }
        }
    }

    // Engine async task Mark Clapped
    public class AsyncTaskDoClapped extends AsyncTask<String, Integer, JSONObject> {
        String id_img = null;

        /**
         * Called from the click handler on the main thread, so showing the progress dialog here is
         * allowed; it stays up until onPostExecute.
         */
        public AsyncTaskDoClapped(String _id_img) {
            id_img = _id_img;
            progressDialog.show();
        }

        public JSONObject doInBackground(String... params) {
            // POSTs only the image id and session to images/<id>/clapped.json; failures return
            // null just as in AsyncTaskDoReport.
            RestClient api = new RestClient("images/"+id_img+"/clapped.json", ImageActivity.this);
            try {
                api.AddParam("id",id_img);
                api.AddParam("user_email",session_email);
                api.AddParam("user_token",session_token);
                String response = api.Execute(RestClient.RequestMethod.POST);
                return new JSONObject(response);
            } catch (JSONException e){
                Log.e("AsyncTaskMarkClapped", "JSON Exception... Bad Json Response");
            } catch (IOException e) {
                Log.e("AsyncTaskMarkClapped", "IO Exception... No Internet Conection");
                APIErrorsHandler apiErrorsHandler = new APIErrorsHandler(ImageActivity.this);
                apiErrorsHandler.showNoIntenetMesage();
            } catch (Exception e){
                Log.e("AsyncTaskMarkClapped", "Exception... SomeThing Else");
                e.printStackTrace();
            }
            return null;
        }

        protected void onPostExecute(JSONObject result) {
            APIErrorsHandler apiErrorsHandler = new APIErrorsHandler(ImageActivity.this);
            String msgSuccess = "Referidos actualizados!";
            String msgError = "No se pudieron cargar tus datos, intentalo de nuevo";
            if(apiErrorsHandler.checkResultForJSONObject(result, msgSuccess, msgError)) {

                Log.i("ContestActivity", "Resultado MarkView ======= " + result + "----------------");
                Log.i("ContestActivity", "Resultado MarkView size======= " + result.length());

                try {
                    // A missing "claps" key throws and is caught by the outer handler; a non-empty
                    // value updates both the model and the klaps view, so the server's count
                    // replaces the one shown.
                    if(!result.getString("claps").equals("") && result.getString("claps") != null) {
                        try {
                            obj_contest_image.setClaps(result.getString("claps"));
                            TextView klaps = (TextView) findViewById(R.id.klaps);
                            klaps.setText(result.getString("claps"));
                        }catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Log.e("ContestActivity", "====  Respuesta no valida");
            }
            // Runs after both branches, so the progress dialog closes whether or not the reply was
            // accepted.
            progressDialog.dismiss();
        }
    }

    // Loads a user's profile and shows it in the profile dialog
    public class AsyncTaskLoadUser extends AsyncTask<String, Integer, JSONObject> {
        /**
         * Fetches one user's profile and hands selected fields to loadDataUser, which opens the
         * profile dialog.
         */
        String id_user = null;
        public AsyncTaskLoadUser(String _id_user) {
            id_user = _id_user;
        }

        /**
         * GET to users/<id>.json with the session email and token; failures return null.
         */
        public JSONObject doInBackground(String... params) {
            RestClient api = new RestClient("users/"+id_user+".json", ImageActivity.this);
            try {
                api.AddParam("user_email",session_email);
                api.AddParam("user_token",session_token);
                String response = api.Execute(RestClient.RequestMethod.GET);
                return new JSONObject(response);
            } catch (JSONException e){
                Log.e("AsyncTaskLoadUser", "JSON Exception... Bad Json Response");
            } catch (IOException e) {
                Log.e("AsyncTaskLoadUser", "IO Exception... No Internet Conection");
                APIErrorsHandler apiErrorsHandler = new APIErrorsHandler(ImageActivity.this);
                apiErrorsHandler.showNoIntenetMesage();
            } catch (Exception e){
                Log.e("AsyncTaskLoadUser", "Exception... SomeThing Else");
                e.printStackTrace();
            }
            return null;
        }

        protected void onPostExecute(JSONObject result) {
            APIErrorsHandler apiErrorsHandler = new APIErrorsHandler(ImageActivity.this);
            String msgSuccess = "";
            String msgError = "";
            if(apiErrorsHandler.checkResultForJSONObject(result, msgSuccess, msgError)) {
                Log.i("AsyncTaskLoadUser", "result_user======= " + result.optString("id") + "----------------");
                // Only instagram, klap_received, username, klap_given and image are copied;
                // getString throws if any is missing in "user", so loadDataUser is skipped and the
                // dialog does not open.
                JSONObject current_user = new JSONObject();
                Log.i("AsyncTaskLoadUser", "result_userSIZE======= " + result.length());

                JSONObject user;
                try {
                    user = result.getJSONObject("user");
                    current_user.put("instagram", user.getString("instagram"));
                    current_user.put("klap_received", user.getString("klap_received"));
                    current_user.put("username", user.getString("username"));
                    current_user.put("klap_given", user.getString("klap_given"));
                    current_user.put("image", user.getString("image"));
                    loadDataUser(current_user);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Log.e("AsyncTaskLoadUser", "current_user=" + current_user.toString());
            } else {
                Log.e("AsyncTaskLoadUser", "====  Respuesta no valida");
            }
        }
    }

    /**
     * Fills the reused profile dialog from the five-field object built by AsyncTaskLoadUser and
     * shows it. The close listener is re-set on every call, replacing the earlier one.
     */
    public void loadDataUser(JSONObject user) {

        ImageView image_profile =   (ImageView)dialog_profile.findViewById(R.id.img_profile);
        TextView t_username = (TextView) dialog_profile.findViewById(R.id.t_username);
        TextView t_instagram = (TextView) dialog_profile.findViewById(R.id.t_instagram);
        TextView t_klaps_given = (TextView) dialog_profile.findViewById(R.id.t_klaps_given);
        TextView t_klaps_received = (TextView) dialog_profile.findViewById(R.id.t_klaps_received);

        Button btn_close = (Button) dialog_profile.findViewById(R.id.btn_close);

        LinearLayout layout = (LinearLayout) findViewById(R.id.ll_content_profile);


        Log.e("AsyncTaskLoadUser", "loadDataUserImageObjec="+user.toString());
        Log.e("AsyncTaskLoadUser", "loadDataUserImageField="+image_profile);
        try {
            Log.e("AsyncTaskLoadUser", "loadDataUserImageUrl="+user.getString("image"));
            // A non-empty image URL is loaded with the profile icon as placeholder and error
            // image; otherwise the ImageView is left unchanged.
            if(!user.getString("image").equals("") && user.getString("image") != null) {
                Picasso.with(ImageActivity.this)
                        .load(user.getString("image"))
                        .placeholder(R.drawable.ic_profile_white)
                        .error(R.drawable.ic_profile_white)
                        .into(image_profile);
            }
            // If any getString throws, the remaining fields keep their earlier text, but the
            // dialog is still shown because show() sits outside the try.
            t_username.setText(user.getString("username"));
            t_instagram.setText(user.getString("instagram"));
            t_klaps_given.setText(user.getString("klap_given"));
            t_klaps_received.setText(user.getString("klap_received"));


        } catch (JSONException e3) {
            e3.printStackTrace();
        }

        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog_profile.dismiss();
            }
        });
        dialog_profile.show();


    }
    /**
     * Inflates menu_image and returns true so the menu is displayed.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_image, menu);
        return true;
    }

    /**
     * The home item calls the base back handling directly; every item, home included, then also
     * goes through the superclass handler.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        Log.e("ImageActivity", "buttonhomeMenuItem="+id);
        switch (item.getItemId()) {
            case android.R.id.home:
                super.onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

}
