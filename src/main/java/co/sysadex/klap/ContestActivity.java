/*
 * Shows one contest received as a Contest extra and adds its ranked images, one page at a time, to
 * a scrolling list. It also holds the static request helpers and title-bar helpers that other
 * screens use. onCreate fills the header, wires the take-photo button, the loader, the scroll
 * listeners and three shared dialogs, then starts the first page load. Each row's listeners start
 * small AsyncTasks for clapping, reporting and loading a user, and their onPostExecute updates
 * that row or a dialog. pageRequest and enabled_request keep the pages in order and allow only one
 * page request at a time.
 */
package co.sysadex.klap;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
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
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import it.sephiroth.android.library.picasso.MemoryPolicy;
import it.sephiroth.android.library.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One running contest: its header (name, first-place prize, time left) and its photos ranked,
 * base_page per page (GET images.json with contest_id and page), the next page loading when the
 * scroll stops at the bottom. Each row can be clapped, reported, shared, and its author's
 * picture opens the profile card. "Take photo" enters the contest through PhotoActivity; a
 * successful upload is passed back to the caller as RESULT_OK.
 */
public class ContestActivity extends ActionBarActivity {

    /**
     * Required. onCreate closes the screen when no contest arrives, so every later use can assume
     * it is set.
     */
    Contest contest;
    String from_activity = "";
    /**
     * The number of non-empty pages already added. The next request asks for page pageRequest + 1;
     * after two pages, for example, it asks for page 3.
     */
    int pageRequest = 0;
    /**
     * Stays false until the first page answers, so scroll stops during the first load start
     * nothing. It is cleared before each later request and set again on each answer.
     */
    boolean enabled_request = false;

    /**
     * Holds the USER_DATA preferences, where the session's USERID, EMAIL and TOKEN are read and
     * USERID_TO_VISIT is written.
     */
    SharedPreferences settings;
    public SharedPreferences.Editor editor;
    /**
     * Compared with each row's author in sharePhoto to choose the share text. It is "" when no
     * USERID is stored.
     */
    String session_user_id;

    MyScrollView scrollView;
    LinearLayout listviewContestImages;
    ImageView loaderImage;
    private AnimationDrawable animation;

    // REPORT AND PROFILE DIALOGUES, shared by all rows
    Dialog dialog_report1;
    /**
     * The second report step, with the reason chosen from radioGroup1.
     */
    Dialog dialog_report2;
    Dialog dialog_profile;
    /**
     * Written by a row's report tap just before the first report dialog opens, and read when the
     * report is sent. The last row tapped is the one reported.
     */
    String selectImageId;
    /**
     * Set only after a profile card has been filled without error. It is the user that the card's
     * picture and name open.
     */
    String profileUserId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contest);

        // Read before anything else, because the request helpers and sharePhoto need the session
        // values.
        settings = getSharedPreferences("USER_DATA", MODE_PRIVATE);
        editor = settings.edit();
        session_user_id = settings.getString("USERID", "");

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            contest = (Contest) extras.getSerializable(MenuActivity.RESULT_CONTEST_OBJECT);
            from_activity = extras.getString("from_calling");
        }
        // Same guard as in BootsActivity: the return keeps onCreate from using a null contest
        // after finish().
        if (contest == null) {
            Log.e("ContestActivity", "no contest from " + from_activity);
            finish();
            return;
        }

        setTitleBar(this, contest.getName());

        // HEADER
        ((TextView) findViewById(R.id.tv_contest_name)).setText(contest.getName());
        ((TextView) findViewById(R.id.text_one_place)).setText(
                getResources().getString(R.string.one_place_win) + ": " + contest.getPrice());
        ((TextView) findViewById(R.id.time_left)).setText(
                getResources().getString(R.string.time_left) + ": " + contest.getTime_left());

        findViewById(R.id.ll_take_photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // PhotoActivity receives the contest to enter, and DiscoverActivity.ACTIVITY_FROM
                // as the caller tag.
                Intent intent = new Intent(ContestActivity.this, PhotoActivity.class);
                intent.putExtra(MenuActivity.RESULT_CONTEST_OBJECT, contest);
                intent.putExtra("from_calling", DiscoverActivity.ACTIVITY_FROM);
                // onActivityResult matches this request code when the upload ends.
                startActivityForResult(intent, MenuActivity.RESULT_FOR_PHOTO_UPLOAD);
            }
        });

        loaderImage = (ImageView) findViewById(R.id.img_loader);
        loaderImage.setBackgroundResource(R.drawable.request_animation);
        // The cast requires the request_animation background to be an AnimationDrawable.
        animation = (AnimationDrawable) loaderImage.getBackground();

        listviewContestImages = (LinearLayout) findViewById(R.id.listContests);
        listviewContestImages.setScrollContainer(false);
        scrollView = (MyScrollView) findViewById(R.id.scrollView);
        // The listeners go on before the first load. They stay idle until enabled_request is first
        // set.
        setScrollListeners();

        // Must run before any rows exist, because the row listeners show these dialogs.
        setDialogs();

        // The first page, page 1. enabled_request stays false until it answers.
        new AsyncTaskLoadImages().execute();
    }

    public void loaderDismiss() {
        animation.stop();
        loaderImage.setVisibility(View.GONE);
    }

    public void loaderStart() {
        animation.start();
        loaderImage.setVisibility(View.VISIBLE);
    }

    /**
     * As in WinnerActivity: when a touch ends, MyScrollView watches for the scroll to stop; a stop
     * at the bottom asks for the next page, at most one request at a time.
     */
    public void setScrollListeners() {
        // Returns false so the scroll view still handles the touch and scrolls.
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Watching begins only when the finger lifts, so a drag in progress never
                    // triggers a load.
                    scrollView.startScrollerTask();
                }
                return false;
            }
        });
        scrollView.setOnScrollStoppedListener(new MyScrollView.OnScrollStoppedListener() {
            @Override
            public void onScrollStopped() {
                // canScrollVertically(1) is false only at the bottom. The flag is cleared before
                // execute, so a second stop starts nothing while this page is loading.
                if (!scrollView.canScrollVertically(1) && enabled_request) {
                    enabled_request = false;
                    new AsyncTaskLoadImages().execute();
                }
            }
        });
    }

    /**
     * The two-step report dialog and the profile card. The image being reported is kept in
     * selectImageId and the user of the card in profileUserId, so the listeners are set once.
     */
    private void setDialogs() {
        // Built once and reused by every row. The row being acted on is passed through
        // selectImageId and profileUserId.
        dialog_report1 = newDialog(R.layout.dialog_report_photo1);
        dialog_report2 = newDialog(R.layout.dialog_report_photo2);
        dialog_profile = newDialog(R.layout.dialog_profile_user);

        dialog_report1.findViewById(R.id.text_report).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The second dialog is shown before the first is dismissed, so the two steps
                // follow each other without a gap.
                dialog_report2.show();
                dialog_report1.dismiss();
            }
        });

        final RadioGroup radioSubjectGroupReport = (RadioGroup) dialog_report2.findViewById(R.id.radioGroup1);
        dialog_report2.findViewById(R.id.img_btn_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id_subject_selected = radioSubjectGroupReport.getCheckedRadioButtonId();
                // -1 means no reason is checked yet. Only a hint is shown, and the dialog stays
                // open.
                if (id_subject_selected == -1) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.msg_no_selected_item_report), Toast.LENGTH_SHORT).show();
                } else {
                    RadioButton radioSubjectSelected = (RadioButton) dialog_report2.findViewById(id_subject_selected);
                    // Clearing the check lets the next report start with no reason chosen. The
                    // chosen button was already looked up, so its label is still readable below.
                    radioSubjectGroupReport.clearCheck();
                    // Sends the visible label of the chosen reason, together with the image id
                    // held at this moment.
                    new AsyncTaskDoReport(selectImageId, radioSubjectSelected.getText().toString()).execute();
                    dialog_report2.dismiss();
                }
            }
        });

        dialog_profile.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog_profile.dismiss();
            }
        });
        // The profile id goes both as an extra and into USERID_TO_VISIT. commit() writes it before
        // the next screen starts, so ProfileOtherActivity can read it from preferences.
        View.OnClickListener openProfile = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog_profile.dismiss();
                Intent intent = new Intent(ContestActivity.this, ProfileOtherActivity.class);
                intent.putExtra("user_id", profileUserId);
                editor.putString("USERID_TO_VISIT", profileUserId);
                editor.commit();
                startActivity(intent);
            }
        };
        dialog_profile.findViewById(R.id.img_profile).setOnClickListener(openProfile);
        dialog_profile.findViewById(R.id.t_username).setOnClickListener(openProfile);
    }

    private Dialog newDialog(int layout) {
        Dialog dialog = new Dialog(this);
        // The title must be removed before setContentView; Android rejects window features
        // requested after the content is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layout);
        return dialog;
    }

    /**
     * Appends one row of listview_contest_image_item per image of a page.
     */
    private void addImageRows(JSONArray result) {
        LayoutInflater inflater = LayoutInflater.from(this);
        for (int i = 0; i < result.length(); i++) {
            // Final so that every listener of this row keeps its own image.
            final ContestImage listElement;
            try {
                // A malformed item is logged and skipped, and the rest of the page is still added.
                listElement = new ContestImage(result.getJSONObject(i));
            } catch (JSONException e) {
                Log.e("ContestActivity", "bad image " + i);
                continue;
            }
            // Inflated with the list as parent, for its layout parameters, but not attached until
            // the addView at the end of the loop.
            View view = inflater.inflate(R.layout.listview_contest_image_item, listviewContestImages, false);

            final ImageView img_main = (ImageView) view.findViewById(R.id.img_contest_main);
            // The large photo skips Picasso's memory cache.
            Picasso.with(this).load(listElement.getSource())
                    .placeholder(R.drawable.img_preload)
                    .memoryPolicy(MemoryPolicy.NO_CACHE)
                    .error(R.drawable.img_preload).into(img_main);

            ImageView img_user = (ImageView) view.findViewById(R.id.img_user);
            // An author with no image keeps the layout's default picture.
            if (listElement.getUser_image() != null && !listElement.getUser_image().equals("")) {
                Picasso.with(this).load(listElement.getUser_image()).placeholder(R.drawable.ic_profile_white).error(R.drawable.ic_profile_white).into(img_user);
            }
            // The author's picture (and name) opens the profile card.
            View.OnClickListener showCard = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each tap fetches the user again. The card only opens when that request
                    // succeeds.
                    new AsyncTaskLoadUser(listElement.getUser_id()).execute();
                }
            };
            img_user.setOnClickListener(showCard);
            view.findViewById(R.id.ll_content_profile).setOnClickListener(showCard);

            ((TextView) view.findViewById(R.id.title_contest)).setText(listElement.getTitle());
            ((TextView) view.findViewById(R.id.tv_username)).setText(listElement.getUsername());
            TextView value_rank = (TextView) view.findViewById(R.id.value_rank);
            value_rank.setText(listElement.getRank());
            value_rank.setVisibility(View.VISIBLE);

            view.findViewById(R.id.share_contest_image).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes this row's ImageView, so the bitmap shared is the one on screen.
                    sharePhoto(img_main, listElement);
                }
            });

            final TextView klaps = (TextView) view.findViewById(R.id.klaps);
            klaps.setText(listElement.getClaps());
            final ImageView imgclapped = (ImageView) view.findViewById(R.id.clapped);
            // The starting icon comes from the server's clapped flag for this image.
            imgclapped.setBackgroundResource(listElement.isClapped() ? R.drawable.ic_klap : R.drawable.clapped_none);
            imgclapped.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The icon switches at once; the count comes from the server's answer.
                    listElement.setClapped(!listElement.isClapped());
                    imgclapped.setBackgroundResource(listElement.isClapped() ? R.drawable.ic_klap : R.drawable.clapped_none);
                    // Once tapped, the count is shown in red.
                    klaps.setTextColor(Color.parseColor("#FF0000"));
                    new AsyncTaskDoClapped(listElement, klaps).execute();
                }
            });

            view.findViewById(R.id.linear_report).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Records which image is being reported before the two-step dialog starts.
                    selectImageId = listElement.getId();
                    dialog_report1.show();
                }
            });

            // Rows go after all those already added, so the pages stay in server order.
            listviewContestImages.addView(view);
        }
    }

    /**
     * The Android share chooser with the photo as a PNG, as WinnerActivity does: the app link
     * only, plus the promotional text when the photo is the user's own.
     */
    void sharePhoto(ImageView img_main, ContestImage listElement) {
        // Null while the photo is still loading or when the file could not be written. The tap
        // then does nothing.
        Uri bmpUri = getLocalBitmapUri(img_main);
        if (bmpUri == null) {
            return;
        }
        String url_app_web = getResources().getString(R.string.url_app_web);
        Intent intent = new Intent(Intent.ACTION_SEND);
        // The promotional text is added only when the photo belongs to the logged-in user.
        if (session_user_id.equals(listElement.getUser_id())) {
            intent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.text_type2_content) + "\n" + url_app_web);
        } else {
            intent.putExtra(Intent.EXTRA_TEXT, "\n" + url_app_web);
        }
        intent.putExtra(Intent.EXTRA_SUBJECT, "known Klap");
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, bmpUri);
        startActivity(Intent.createChooser(intent, "Share"));
    }

    //ON RESULT*****
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The photo was uploaded into this contest: the caller gets RESULT_OK and this screen closes.
        if (resultCode == RESULT_OK && requestCode == MenuActivity.RESULT_FOR_PHOTO_UPLOAD) {
            // The upload's data passes through unchanged, so the caller sees the same extras
            // PhotoActivity returned.
            setResult(RESULT_OK, data);
            finish();
        }
    }

    // HELPERS, also used by PhotoActivity, ProfilePhotoActivity and BootsActivity

    /**
     * The custom action bar of DiscoverActivity: white, a title and a back arrow.
     */
    static void setTitleBar(final ActionBarActivity activity, String title) {
        ActionBar actionBar = activity.getSupportActionBar();
        // Showing only the custom view hides the default title and home icon.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.custom_action_bar_discover);
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#ffffff")));
        View viewActionBar = actionBar.getCustomView();
        ((TextView) viewActionBar.findViewById(R.id.label_title_app)).setText(title);
        // The logo is hidden, and the arrow takes its place.
        viewActionBar.findViewById(R.id.image_title_app).setVisibility(View.GONE);
        View arrow_back = viewActionBar.findViewById(R.id.arrow_back);
        arrow_back.setVisibility(View.VISIBLE);
        arrow_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The arrow behaves like the system back button.
                activity.onBackPressed();
            }
        });
    }

    /**
     * Writes the image's bitmap to a PNG in Downloads and returns its file URI, or null when the
     * image has not loaded yet or the write failed (the same as DiscoverActivity's).
     */
    static Uri getLocalBitmapUri(ImageView imageView) {
        Drawable drawable = imageView.getDrawable();
        // Covers a missing drawable too: instanceof is false for null.
        if (!(drawable instanceof BitmapDrawable)) {
            return null;
        }
        try {
            // The millisecond timestamp gives each share its own file name.
            File file = new File(Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DOWNLOADS), "share_image_" + System.currentTimeMillis() + ".png");
            // Makes sure the Downloads folder exists before the stream opens.
            file.getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(file);
            ((BitmapDrawable) drawable).getBitmap().compress(Bitmap.CompressFormat.PNG, 90, out);
            out.close();
            return Uri.fromFile(file);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Sends one request with the session's user_email and user_token and the given name/value
     * pairs, and returns the answer body, or null on failure. A network failure also shows the
     * no-internet message. Runs on the calling (worker) thread.
     */
    static String request(Activity activity, String path, RestClient.RequestMethod method, String... params) {
        // Credentials are read on every call, so a new login is used without restarting the
        // screen.
        SharedPreferences settings = activity.getSharedPreferences("USER_DATA", MODE_PRIVATE);
        RestClient api = new RestClient(path, activity);
        try {
            // params holds name/value pairs. With three values, for example, only i = 0 runs, and
            // the third value is dropped.
            for (int i = 0; i + 1 < params.length; i += 2) {
                api.AddParam(params[i], params[i + 1]);
            }
            // The session credentials are added after the caller's pairs.
            api.AddParam("user_email", settings.getString("EMAIL", ""));
            api.AddParam("user_token", settings.getString("TOKEN", ""));
            return api.Execute(method);
        } catch (IOException e) {
            Log.e(path, "IO Exception... No Internet Conection");
            APIErrorsHandler apiErrorsHandler = new APIErrorsHandler(activity);
            apiErrorsHandler.showNoIntenetMesage();
        } catch (Exception e) {
            Log.e(path, "Exception... SomeThing Else");
            e.printStackTrace();
        }
        return null;
    }

    /** request() read as a JSON object; null when it failed or is not an object. */
    static JSONObject requestObject(Activity activity, String path, RestClient.RequestMethod method, String... params) {
        String response = request(activity, path, method, params);
        try {
            // A null body stays null, so callers need only one null check.
            return response == null ? null : new JSONObject(response);
        } catch (JSONException e) {
            Log.e(path, "JSON Exception... Bad Json Response");
            return null;
        }
    }

    /** request() read as a JSON array; null when it failed or is not an array. */
    static JSONArray requestArray(Activity activity, String path, RestClient.RequestMethod method, String... params) {
        String response = request(activity, path, method, params);
        try {
            return response == null ? null : new JSONArray(response);
        } catch (JSONException e) {
            Log.e(path, "JSON Exception... Bad Json Response");
            return null;
        }
    }

    //ASYNCTASK TO GET ONE PAGE OF THE CONTEST'S IMAGES
    public class AsyncTaskLoadImages extends AsyncTask<String, Integer, JSONArray> {

        public AsyncTaskLoadImages() {
            // Runs on the UI thread as the task is built, so the loader spins before the request
            // starts.
            loaderStart();
        }

        @Override
        public JSONArray doInBackground(String... params) {
            // The server page is 1-based.
            return requestArray(ContestActivity.this, "images.json", RestClient.RequestMethod.GET,
                    "contest_id", contest.getId(), "page", String.valueOf(pageRequest + 1));
        }

        @Override
        protected void onPostExecute(JSONArray result) {
            // Re-armed on every answer, so a later stop at the bottom can retry or go on.
            enabled_request = true;
            // The loader stops on every outcome, including a failure.
            loaderDismiss();
            APIErrorsHandler apiErrorsHandler = new APIErrorsHandler(ContestActivity.this);
            // An empty page leaves pageRequest as it is: the next stop at the bottom asks again.
            if (apiErrorsHandler.checkResultForJSONArray(result, "", "") && result.length() > 0) {
                addImageRows(result);
                // Counted only after the rows are added, so a failed or empty answer asks for the
                // same page next time.
                pageRequest += 1;
            }
        }
    }

    //ASYNC TASK LOAD USER (profile card)
    public class AsyncTaskLoadUser extends AsyncTask<String, Integer, JSONObject> {

        String id_user;

        public AsyncTaskLoadUser(String _id_user) {
            id_user = _id_user;
        }

        @Override
        public JSONObject doInBackground(String... params) {
            // A GET that sends only the session credentials.
            return requestObject(ContestActivity.this, "users/" + id_user + ".json", RestClient.RequestMethod.GET);
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            APIErrorsHandler apiErrorsHandler = new APIErrorsHandler(ContestActivity.this);
            // The check is given an empty error message, so a failure shows nothing and the card
            // stays closed.
            if (!apiErrorsHandler.checkResultForJSONObject(result, "", "")) {
                return;
            }
            try {
                JSONObject user = result.getJSONObject("user");
                ImageView image_profile = (ImageView) dialog_profile.findViewById(R.id.img_profile);
                // The shared dialog may still show the previous user's picture, so it is reset
                // before the new one loads.
                image_profile.setImageResource(R.drawable.ic_profile_white);
                String image = user.getString("image");
                // org.json's getString turns a JSON null into the text "null", so both that text
                // and "" mean there is no picture.
                if (!image.equals("") && !image.equals("null")) {
                    Picasso.with(ContestActivity.this).load(image).placeholder(R.drawable.ic_profile_white).error(R.drawable.ic_profile_white).into(image_profile);
                }
                String instagram = user.getString("instagram");
                // An absent Instagram name is shown as "none".
                if (instagram.equals("null") || instagram.length() == 0) {
                    instagram = "none";
                }
                ((TextView) dialog_profile.findViewById(R.id.t_username)).setText(user.getString("username"));
                ((TextView) dialog_profile.findViewById(R.id.t_instagram)).setText(instagram);
                ((TextView) dialog_profile.findViewById(R.id.t_klaps_given)).setText(user.getString("klap_given"));
                ((TextView) dialog_profile.findViewById(R.id.t_klaps_received)).setText(user.getString("klap_received"));
                // Set only after every field has been read. A JSONException above keeps the
                // previous id and leaves the card hidden.
                profileUserId = id_user;
                dialog_profile.show();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    //ASYNC TASK Report image
    public class AsyncTaskDoReport extends AsyncTask<String, Integer, JSONObject> {

        String id_img;
        String message;

        public AsyncTaskDoReport(String _id_img, String _message) {
            id_img = _id_img;
            message = _message;
        }

        @Override
        public JSONObject doInBackground(String... params) {
            // The image id is sent in the path and also as the "id" parameter.
            return requestObject(ContestActivity.this, "images/" + id_img + "/reported.json", RestClient.RequestMethod.POST,
                    "id", id_img, "message", message);
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            APIErrorsHandler apiErrorsHandler = new APIErrorsHandler(ContestActivity.this);
            if (apiErrorsHandler.checkResultForJSONObject(result, "", "")) {
                // Shows the server's confirmation text. A failed report shows nothing.
                Toast.makeText(getApplicationContext(), result.optString("message"), Toast.LENGTH_SHORT).show();
            }
        }
    }

    //ASYNC TASK clap toggle
    public class AsyncTaskDoClapped extends AsyncTask<String, Integer, JSONObject> {

        /**
         * The tapped row's image and count view are held by the task, so the answer updates that
         * row even after other rows are added.
         */
        ContestImage image;
        TextView klaps;

        public AsyncTaskDoClapped(ContestImage _image, TextView _klaps) {
            image = _image;
            klaps = _klaps;
        }

        @Override
        public JSONObject doInBackground(String... params) {
            // The same call serves both clap and unclap; the server decides which from its own
            // state.
            return requestObject(ContestActivity.this, "images/" + image.getId() + "/clapped.json", RestClient.RequestMethod.POST,
                    "id", image.getId());
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            APIErrorsHandler apiErrorsHandler = new APIErrorsHandler(ContestActivity.this);
            // Without a "claps" key, the icon keeps its switched state and the count is left
            // unchanged.
            if (apiErrorsHandler.checkResultForJSONObject(result, "", "") && result.has("claps")) {
                // The count goes to the row that was tapped, found through the task.
                image.setClaps(result.optString("claps"));
                // Shows the stored value, so the row matches the image object that later taps
                // toggle.
                klaps.setText(image.getClaps());
            }
        }
    }
}
