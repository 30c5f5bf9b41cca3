/*
 * Shows a user's uploaded contest photos, loaded page by page from the images/uploads.json
 * endpoint into the static contestUploadsList. onCreateView reads the session from the USER_DATA
 * preferences, builds the shared dialogs and starts AsyncTaskLoadUploads. Its onPostExecute
 * appends the parsed ContestImage items and then either inflates editable rows into
 * listviewContestUploads (own profile) or sizes a three-column GridView (another user's profile).
 * When a scroll stops at the bottom, the next page loads, guarded by pageRequest and
 * enabled_request. Edit and delete go through the option dialogs to AsyncTaskUpdateImage and
 * AsyncTaskDeleteImage, which read the static selectImageId and item_image set by the row clicked
 * last, so context and progressDialog must already be set before any of these run.
 */
package co.sysadex.klap;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import it.sephiroth.android.library.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadsFragment extends Fragment {
    public static final String ARG_ARTICLES_NUMBER = "options_number";
    private static final String TOKEN_NULL = "";
    /**
     * The session fields are filled from the USER_DATA preferences in onCreateView; when
     * session_userid_to_visit equals session_user_id the own-uploads rows are shown, otherwise the
     * grid of that user's uploads.
     */
    static String session_user_id;
    static String session_email;
    static String session_token;
    static String session_userid_to_visit;
    static boolean session_show_suggest_boost;
    /**
     * Editor on the USER_DATA preferences, created in onCreateView; loadContestUploadsAdapter uses
     * it to clear SUGGEST_BOOST after the boost suggestion is shown.
     */
    public static SharedPreferences.Editor editor;
    ActionBar actionBar;
    public View viewActionBar;
    /**
     * Holds one inflated row per drawn upload, each tagged with its image id; its child count
     * marks where the next page of rows starts.
     */
    static LinearLayout listviewContestUploads;
    /**
     * Created in onCreateView. The update and delete task constructors call show on it, so they
     * need a view to have been created first; every onPostExecute dismisses it.
     */
    static ProgressDialog progressDialog;
    /**
     * Keys under which Contest and ContestImage objects travel as serializable intent extras.
     */
    public static String RESULT_CONTEST_OBJECT = "result_contest_object";
    public static String RESULT_CONTEST_IMAGE_OBJECT = "result_contest_image_object";
    public static String RESULT_IMAGE_ID = "result_image_id";
    public static int CONTEST_TYPE_CODE = 0;
    public static View view_uploads;
    static String ACTIVITY_FROM = "menu_activity";
    private static MenuActivity mActivity;
    private static WindowManager windowsmanager;
    private static Display displayphone;
    private static GridView gridviewContests;
    private static ContestGridViewAdapter contestsGridAdapter;
    /**
     * Set in onAttach and again in onResume. It is static so the static tasks and adapters can
     * reach the activity, and several places cast it to Activity.
     */
    private static Context context;
    static String tag = "UploadFragment";
    /**
     * One third of the display width, set by loadGrid before the grid adapter is built, so each
     * grid cell is square.
     */
    private static int sizePhoto;
    /**
     * Every upload loaded so far, in server order. It is replaced by an empty list when page 0 is
     * requested.
     */
    public static ArrayList<ContestImage> contestUploadsList = null;
    /**
     * Row view of the upload chosen last in the options dialog; the update and delete tasks change
     * or remove this view when they finish.
     */
    public static View item_image;
    static String selectImageId;
    private static Boolean session_visit_other_profile;
    static String session_profile_id = "";
    static AsyncTask loadUploads;
    /**
     * Taken from MenuActivity when this class is first initialised, not when a view is created.
     */
    static Tracker tracker=MenuActivity.tracker;
    /**
     * Read from a string resource in onCreateView; analytics hits are sent only when it equals
     * "yes".
     */
    static String google_analytics_enabled="";
    /*** SHARED PHOTO **/
    static String text_share_general;
    static String text_share1;
    static String text_share2;
    static String text_share3;
    /**
     * One instance of each dialog per created view, shared by all rows; the row listeners rebind
     * its buttons on each click.
     */
    static Dialog dialog_edit_photo;
    static Dialog dialog_options_uploads;
    static LinearLayout content_uploads_empty=null;


    TextView headline;
    Contest obj_contest;
    /**
     * Sends a DELETE for images/<id>.json with the session email and token, then drops the
     * matching entry from contestUploadsList and the row held in item_image. The constructor shows
     * progressDialog, so it has to run on the UI thread after onCreateView.
     */
    public static class AsyncTaskDeleteImage extends AsyncTask<String, Integer, JSONObject> {

        String image_id = null;

        public AsyncTaskDeleteImage(String image_id) {
            this.image_id = image_id;
            progressDialog.show();

        }

        public JSONObject doInBackground(String... params) {
            RestClient api = new RestClient("images/" + image_id + ".json", context);
            JSONObject jObject = null;
            // Any exception here leaves jObject null, which onPostExecute passes to the result
            // check.
            try {
                api.AddParam("user_email", UploadsFragment.session_email);
                api.AddParam("user_token", UploadsFragment.session_token);
                String response = api.Execute(RestClient.RequestMethod.DELETE);
                jObject = new JSONObject(response);
            } catch (JSONException e) {
                Log.e("AsyncTaskDeleteImage", "JSON Exception... Bad Json Response");
            } catch (IOException e) {
                Log.e("AsyncTaskDeleteImage", "IO Exception... No Internet Conection");
                APIErrorsHandler apiErrorsHandler = new APIErrorsHandler((Activity) context);
                apiErrorsHandler.showNoIntenetMesage();

            } catch (Exception e) {
                Log.e("AsyncTaskDeleteImage", "Exception... SomeThing Else");
                e.printStackTrace();
            }
            return jObject;
        }

        protected void onPostExecute(JSONObject result) {
            APIErrorsHandler apiErrorsHandler = new APIErrorsHandler((Activity) context);
            // The APIErrorsHandler check decides whether the message is shown and the row removed;
            // the two strings are handed to it as its texts.
            if (apiErrorsHandler.checkResultForJSONObject(result, "Referidos actualizados!", "No se pudieron cargar tus datos, intentalo de nuevo")) {
                Log.i("AsyncTaskDeleteImage", "resultDeleteImage ======= " + result + "----------------");
                try {
                    String result_message = result.getString("message");
                    Toast.makeText(context, result_message, Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Entries are matched by id, but the view removed is item_image, so item_image
                // must be the row of image_id, which the delete click sets before the task starts.
                for (int auxIndex = 0; auxIndex < contestUploadsList.size(); auxIndex++) {
                    ContestImage auxContestImage = contestUploadsList.get(auxIndex);
                    if (auxContestImage.getId().equals(image_id)) {
                        ((ViewGroup) item_image.getParent()).removeView(item_image);
                        contestUploadsList.remove(auxIndex);
                    }
                }
            } else {
                Log.e("AsyncTaskDeleteImage", "====  Respuesta no valida");
            }
            // Dismissed on both branches, so a failed request still clears the progress dialog.
            progressDialog.dismiss();
        }
    }
    /**
     * Sends a PUT for images/<id>.json with image[title] and the session credentials, then stores
     * the new title in the matching list entry and in the desc_item text of item_image.
     */
    public static class AsyncTaskUpdateImage extends AsyncTask<String, Integer, JSONObject> {

        String image_id = null;
        String title = null;

        public AsyncTaskUpdateImage(String image_id, String title) {
            this.image_id = image_id;
            this.title = title;
            progressDialog.show();

        }

        public JSONObject doInBackground(String... params) {
            RestClient api = new RestClient("images/" + image_id + ".json", context);
            JSONObject jObject = null;
            try {
                api.AddParam("image[title]", title);
                api.AddParam("user_email", UploadsFragment.session_email);
                api.AddParam("user_token", UploadsFragment.session_token);
                String response = api.Execute(RestClient.RequestMethod.PUT);
                jObject = new JSONObject(response);
            } catch (JSONException e) {
                Log.e("AsyncTaskUpdateImage", "JSON Exception... Bad Json Response");
            } catch (IOException e) {
                Log.e("AsyncTaskUpdateImage", "IO Exception... No Internet Conection");
                APIErrorsHandler apiErrorsHandler = new APIErrorsHandler((Activity) context);
                apiErrorsHandler.showNoIntenetMesage();

            } catch (Exception e) {
                Log.e("AsyncTaskUpdateImage", "Exception... SomeThing Else");
                e.printStackTrace();
            }
            return jObject;
        }

        protected void onPostExecute(JSONObject result) {
            APIErrorsHandler apiErrorsHandler = new APIErrorsHandler((Activity) context);
            if (apiErrorsHandler.checkResultForJSONObject(result, "", "")) {
                Log.i("AsyncTaskUpdateImage", "resultUpdateImage ======= " + result + "----------------");
                try {
                    String result_message = result.getString("message");
                    Toast.makeText(context, result_message, Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Matching is by id; the text changed is in item_image, which the edit click sets
                // to the row being edited.
                for (int auxIndex = 0; auxIndex < contestUploadsList.size(); auxIndex++) {
                    ContestImage auxContestImage = contestUploadsList.get(auxIndex);
                    if (auxContestImage.getId().equals(image_id)) {
                        contestUploadsList.get(auxIndex).setTitle(title);
                        TextView item_name = (TextView) item_image.findViewById(R.id.desc_item);
                        item_name.setText(title);
                    }
                }
            } else {
                Log.e("AsyncTaskUpdateImage", "====  Respuesta no valida");
            }
            progressDialog.dismiss();
        }
    }


    /**
     * Grid adapter used when another user's uploads are shown. Each cell is sizePhoto pixels
     * square and opens ImageActivity for its image.
     */
    public static class  ContestGridViewAdapter extends ArrayAdapter<ContestImage> {

        int layoutResourceId;
        ArrayList<ContestImage> data = new ArrayList<ContestImage>();

        public ContestGridViewAdapter(Context context, int layoutResourceId,
                                      ArrayList<ContestImage> data) {
            super(context, layoutResourceId, data);
            this.layoutResourceId = layoutResourceId;
            // Keeps the same list object the adapter was built on, so get(position) reads
            // contestUploadsList directly.
            this.data = data;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses the row and its RecordHolder when the grid recycles a view; only new rows are
            // inflated and looked up.
            View row = convertView;
            RecordHolder holder = null;
            final ContestImage obj_contest_image = data.get(position);
            if (row == null) {
                // context here is the static fragment field, not the adapter's own context, and it
                // is cast to Activity.
                LayoutInflater inflater = ((Activity) context).getLayoutInflater();
                row = inflater.inflate(layoutResourceId, parent, false);
                holder = new RecordHolder();
                holder.imageItem = (ImageView) row.findViewById(R.id.img_contest_main);
                 holder.imageMedal = (ImageView) row.findViewById(R.id.iv_medal3);
                row.setTag(holder);
            } else {
                holder = (RecordHolder) row.getTag();
            }
            /*** Ajuste de altura y ancho de la imagen **/
            ViewGroup.LayoutParams params = row.getLayoutParams();
            // Forces the cell to a square of sizePhoto; loadGrid sets that value before building
            // this adapter.
            params.height = sizePhoto;
            params.width = sizePhoto;
            row.setLayoutParams(params);
            // Picasso shows img_preload while loading and also when loading fails.
            Picasso.with(context)
                    .load(obj_contest_image.getSource())
                    .placeholder(R.drawable.img_preload)
                    .error(R.drawable.img_preload)
                    .into(holder.imageItem);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // ImageActivity gets both a Contest and the ContestImage; the Contest is built
                    // from a JSON object with id "0", price "0", winner and is_new false, and the
                    // image's contest name, source and time left.
                    final JSONObject aux_contest = new JSONObject();
                    try {
                        aux_contest.put("id", "0");
                        aux_contest.put("name", obj_contest_image.contest_name);
                        aux_contest.put("image", obj_contest_image.source);
                        aux_contest.put("time_left", obj_contest_image.time_left);
                        aux_contest.put("price", "0");
                        aux_contest.put("winner", false);
                        aux_contest.put("is_new", false);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Built outside the try, so if a put fails the Contest is made from the fields
                    // put so far.
                    final Contest obj_contest = new Contest(aux_contest);
                    Intent intent = new Intent(context, ImageActivity.class);
                    Bundle extras = new Bundle();
                    extras.putSerializable(RESULT_CONTEST_OBJECT, obj_contest);
                    extras.putSerializable(RESULT_CONTEST_IMAGE_OBJECT, obj_contest_image);
                    extras.putString("from_calling", ACTIVITY_FROM);
                    extras.putString("from_calling_flag", "favorites");
                    intent.putExtras(extras);
                    context.startActivity(intent);
                }
            });
            return row;

        }

        /**
         * Only imageItem and imageMedal are set in getView; the other fields stay null.
         */
        class RecordHolder {
            LinearLayout content_position;
            TextView position;
            ImageView imageItem;
            ImageView imageMedal;
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Analytics failures are only logged, so they never stop the view from being built.
        google_analytics_enabled=context.getResources().getString(R.string.google_analytics_enabled);
        if (google_analytics_enabled.equals("yes")) {
            try {
                tracker.setScreenName("Uploads");
                tracker.send(new HitBuilders.ScreenViewBuilder().build());
            } catch (Exception ex) {
                Log.e("ExeptionErrorGoogleAnalytics", "ExeptionGoogleAnalytics=" + ex.toString());
            }
        }
        // The default display sets the grid height in loadGridContestsAdapter and the cell size in
        // loadGrid.
        windowsmanager = (WindowManager) context.getSystemService(Activity.WINDOW_SERVICE);
        displayphone = windowsmanager.getDefaultDisplay();
        view_uploads = inflater.inflate(R.layout.fragment_uploads, container, false);
        scrollView = (MyScrollView) view_uploads.findViewById(R.id.scrollView);
        // The scroll listeners are set before the first load, but bottom-reach loading stays off
        // until enabled_request is set by the load's onPostExecute.
        setScrollListeners();
        content_uploads_empty = (LinearLayout) view_uploads.findViewById(R.id.content_uploads_empty);
        gridviewContests = (GridView) view_uploads.findViewById(R.id.gridViewUploads);
        // Fixed share texts, combined with a clap count when an ended upload is shared.
        text_share1 = getResources().getString(R.string.text_type31_content);
        text_share2 = getResources().getString(R.string.text_type32_content);
        text_share3 = getResources().getString(R.string.text_type33_content);
        headline = (TextView) view_uploads.findViewById(R.id.headline);


        /*** shared preferences for login data**/
        settings = getActivity().getSharedPreferences("USER_DATA", Context.MODE_PRIVATE);
        UploadsFragment.editor = settings.edit();
        session_token = settings.getString("TOKEN", "");
        session_email = settings.getString("EMAIL", "");
        session_userid_to_visit = settings.getString("USERID_TO_VISIT", "");
        session_username = settings.getString("USERNAME", "");
        session_confirmed = settings.getBoolean("CONFIRMED", false);
        session_receive_notifications = settings.getBoolean("NOTIFICATIONS", false);
        session_user_id = settings.getString("USERID", "");
        session_show_suggest_boost = settings.getBoolean("SUGGEST_BOOST", false);
        /** User profile to show****/
        session_profile_id = settings.getString("PROFILEID", "");
        session_visit_other_profile = settings.getBoolean("VISITOTHERPROFILE", false);
        getActivity().setTitle(session_username);
        // For the own profile the headline stays as laid out; when another user's uploads are
        // shown it gets the holder_uploads text with a leading space.
        if(session_userid_to_visit.equals(session_user_id))
        {

        }
        else
        {
            headline.setText(" "+context.getResources().getString(R.string.holder_uploads));

        }
        // A new progress dialog per view; the update and delete tasks show and dismiss this one.
        progressDialog = MyCustomProgressDialog.ctor(context);
        contestUploadsList = new ArrayList<ContestImage>();

        /*** DIALOG OPTIONS UPLOADS **/
        dialog_options_uploads = new Dialog(getActivity());
        dialog_options_uploads.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog_options_uploads.setContentView(R.layout.dialog_options_uploads);

        /*** DIALOG EDIT PHOTO**/
        dialog_edit_photo = new Dialog(getActivity());
        dialog_edit_photo.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog_edit_photo.setContentView(R.layout.dialog_edit_uploads);


        listviewContestUploads = (LinearLayout) view_uploads.findViewById(R.id.listUploads);
        getActivity().getIntent().getExtras();
          Log.i(tag, "visitOtherProfile=" + UploadsFragment.session_visit_other_profile);
        // Resetting to 0 before the load makes its constructor start a fresh list and fetch page
        // 1. Until it is done, reaching the bottom loads nothing.
        pageRequest = 0;
        enabled_request = false;

        // Starts page 1; with pageRequest at 0 the task's constructor also empties
        // contestUploadsList.
        loadUploads = new AsyncTaskLoadUploads().execute();

        return view_uploads;
    }



    /**
     * Wires end-of-scroll detection: lifting the finger starts the scroll view's stop check, and
     * onScrollStopped decides whether to load the next page.
     */
    public void setScrollListeners() {
        scrollView
                .setOnTouchListener(new View.OnTouchListener() {

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Stop detection starts when the finger lifts. Returning false leaves the
                        // touch to the scroll view's own handling.
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            Log.i("MyScrollView", "scroll up");
                            scrollView.startScrollerTask();
                        }

                        return false;
                    }
                });
        scrollView
                .setOnScrollStoppedListener(new MyScrollView.OnScrollStoppedListener() {

                    @Override
                    public void onScrollStopped() {

                        // canScrollVertically(1) is false only at the bottom. A new page is
                        // requested only if enabled_request is true, and the flag is then cleared
                        // so further stops at the bottom start nothing until that load's
                        // onPostExecute sets it again. Example: after page 1, pageRequest is 1 and
                        // the flag is true, so reaching the bottom requests page 2 once.
                        if (!scrollView.canScrollVertically(1)) {
                            Log.e("peticionScrool", "scroll-llegofondo");
                            if (enabled_request == true) {
                                loadUploads = new AsyncTaskLoadUploads().execute();
                            }
                            enabled_request = false;
                        }
                        // Reaching the top is only logged.
                        if (!scrollView.canScrollVertically(-1)) {
                            Log.e("peticionScrool", "scroll-llegoParteSuperior");
                        }
                    }
                });
    }

    /**
     * Finds the rows whose tag equals image_id, which loadContestUploadsAdapter sets to each
     * upload's id, hides their boost button and shows the BOOSTED status, then sends one analytics
     * event however many rows matched.
     */
    public void mark_image_as_boosted(String image_id) {
        for (int auxIndex = 0; auxIndex < listviewContestUploads.getChildCount(); auxIndex++) {
            View currentUpload = listviewContestUploads.getChildAt(auxIndex);

            if (currentUpload.getTag().equals((image_id))) {
                ImageView imgboost = (ImageView) currentUpload.findViewById(R.id.button_boost);
                imgboost.setVisibility(View.GONE);
                TextView upload_status = (TextView) currentUpload.findViewById(R.id.upload_status);
                upload_status.setVisibility(View.VISIBLE);
                upload_status.setText("BOOSTED");

            }

        }
        if (google_analytics_enabled.equals("yes")) {
            try {
                tracker.setScreenName("Boost_photo_from_uploads");
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("UX")
                        .setAction("click")
                        .setLabel("boost_photo_from_uploads")
                        .build());

            } catch (Exception ex) {
                Log.e("ExeptionErrorGoogleAnalytics", "ExeptionGoogleAnalytics=" + ex.toString());
            }
        }
    }
    /**
     * Sizes the grid to hold every cell and attaches a new adapter over the whole list. Rows are
     * the item count divided by 3, rounded up, and each row is one third of the screen width: 7
     * items on a 1080-wide display give 1 + 2 = 3 rows and 3 × 360 = 1080 pixels.
     */
    private static void loadGridContestsAdapter() {
        int itemImpar = contestUploadsList.size() % 3;
        int amountRows = (itemImpar > 0 ? 1 : 0) + (contestUploadsList.size() / 3);
        int heightGrid = (displayphone.getWidth() / 3) * (amountRows);
        ViewGroup.LayoutParams paramImages = gridviewContests.getLayoutParams();
        gridviewContests.setVisibility(View.VISIBLE);
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        Log.e(tag, "heightGrid======" + heightGrid + "===ScreenHeight====" + metrics.heightPixels);

        // With fewer than base_page items and fewer than 9 items the grid takes 66 percent of the
        // screen height instead; 4 items on a 1920-high screen give 1267 pixels. Any other count
        // uses heightGrid.
        if (contestUploadsList.size() < base_page) {
            Log.e(tag, "uploadsResultSize====ListSize<BasePage==" + heightGrid + "===ScreenHeight====" + metrics.heightPixels);
            if (contestUploadsList.size() < 9) {
                paramImages.height = (int) ((metrics.heightPixels) * .66);
            } else {
                paramImages.height = heightGrid;
            }
        } else {
            paramImages.height = heightGrid;
        }
        gridviewContests.setLayoutParams(paramImages);
        // A fresh adapter is set after each page, so the grid redraws all loaded cells, not just
        // the new page.
        contestsGridAdapter = new ContestGridViewAdapter(context, R.layout.item_grid_uploads, contestUploadsList);
        gridviewContests.setAdapter(contestsGridAdapter);
    }

    private static void loadContestUploadsAdapter() {
        LayoutInflater inflater = LayoutInflater.from(context);
        /*** Range of list items that belong to the current page ***/
        // The page starts after the rows already drawn, which a delete may have made fewer than
        // full pages.
        int temp_i = listviewContestUploads.getChildCount();
        int temp_size = temp_i + base_page;
        // A list shorter than one page is drawn in full. A page of other than base_page items is
        // drawn up to the list's end. A page of exactly base_page items keeps the default end.
        if (contestUploadsList.size() < base_page) {
            temp_size = contestUploadsList.size();
        } else if ((contestUploadsList.size() - temp_i) != base_page) {
            temp_size = contestUploadsList.size();
        }
        // Example: rows 0 to 39 exist and the list holds 45, so 45 − 40 = 5 is not base_page and
        // rows 40 to 44 are drawn. After one delete, 19 rows and 39 items give 39 − 19 = 20, so
        // the end stays 19 + 20 = 39.
        for (int i = temp_i; i < temp_size; i++) {
            // Inflated against the list so the layout params fit it, but attached only after it
            // has been filled in.
            final View view = inflater.inflate(R.layout.listview_uploads_item, listviewContestUploads, false);

            final ContestImage listElement = contestUploadsList.get(i);
            // The id tag lets mark_image_as_boosted find this row later.
            view.setTag(listElement.getId());
            final ImageView img_main = (ImageView) view.findViewById(R.id.img_contest_main);
            Picasso.with(context)
                    .load(listElement.getSource())
                    .placeholder(R.drawable.img_preload)
                    .error(R.drawable.img_preload)
                    .into(img_main);

            /*** Update share button ***/
            TextView option_share = (TextView) view.findViewById(R.id.option_share);
            // An ended upload is shared with the fixed share texts around its clap count;
            // otherwise the title and content strings with fixed trailing text are used. The image
            // is written out by getLocalBitmapUri, and nothing is shared when that returns null.
            option_share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (google_analytics_enabled.equals("yes")) {
                        try {
                            tracker.setScreenName("Share_photo_from_uploads");
                            tracker.send(new HitBuilders.EventBuilder()
                                    .setCategory("UX")
                                    .setAction("click")
                                    .setLabel("share_photo_from_uploads")
                                    .build());

                        } catch (Exception ex) {
                            Log.e("ExeptionErrorGoogleAnalytics", "ExeptionGoogleAnalytics=" + ex.toString());
                        }
                    }
                    if(listElement.isEnded()){
                        text_share_general = text_share1 + " " + listElement.getClaps() + " " + text_share2 + " " + text_share3;
                    }else{
                        String share_title = context.getResources().getString(R.string.text_type1_title);
                        String share_content = context.getResources().getString(R.string.text_type11_content);
                        text_share_general = share_title   +share_content + "  on http://www.photo-contest.example/";
                    }

                    Uri bmpUri = getLocalBitmapUri(img_main);
                    if (bmpUri != null) {
                        // Construct a ShareIntent with link to image
                        Intent shareIntent = new Intent();
                        shareIntent.setAction(Intent.ACTION_SEND);
                        shareIntent.putExtra(Intent.EXTRA_TEXT, text_share_general);
                        shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "known Klap Subject");
                        shareIntent.setType("image/*");
                        shareIntent.putExtra(Intent.EXTRA_STREAM, bmpUri);
                        // Launch sharing dialog for image
                        context.startActivity(Intent.createChooser(shareIntent, "Share image using"));
                    }
                }
            });

            // last_claps must be an integer string; above zero, the claps badge is shown with that
            // value.
            int count_claps=Integer.parseInt(listElement.getLast_claps());
            if(count_claps>0){
                RelativeLayout claps_count_layout=(RelativeLayout) view.findViewById(R.id.claps_count_layout);
                claps_count_layout.setVisibility(View.VISIBLE);
                TextView claps_count_label=(TextView) view.findViewById(R.id.claps_count_label);
                claps_count_label.setText(listElement.getLast_claps());
            }


            TextView nameContest = (TextView) view.findViewById(R.id.title_contest);
            nameContest.setText(listElement.getContest_name());
            TextView value_rank = (TextView) view.findViewById(R.id.value_rank);
            value_rank.setText(listElement.getRank());
            TextView klaps = (TextView) view.findViewById(R.id.klaps);
            klaps.setText(listElement.getClaps());
            TextView item_desc = (TextView) view.findViewById(R.id.desc_item);
            item_desc.setText(listElement.getTitle());
            TextView value_time_left = (TextView) view.findViewById(R.id.value_time_left);
            value_time_left.setText(listElement.getTime_left());

            /*** OPTIONS UPLOAD EDIT **/
            LinearLayout linear_report = (LinearLayout) view.findViewById(R.id.linear_report);
            // These views belong to the shared dialogs, so every row captures the same text_edit,
            // text_delete and field_name objects.
            final TextView text_edit = (TextView) dialog_options_uploads.findViewById(R.id.text_edit);
            final TextView text_delete = (TextView) dialog_options_uploads.findViewById(R.id.text_delete);
            final EditText field_name = (EditText) dialog_edit_photo.findViewById(R.id.field_name);


            /**** SHOW OPTIONS EDIT/DELETE ****/
            linear_report.setTag(listElement.getId());
            // Clicking a row's report area retags the shared edit and delete entries with this
            // row's id and rebinds their listeners to capture this row's view and listElement, so
            // the options dialog always acts on the row clicked last.
            linear_report.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String id_item = v.getTag().toString();
                    text_edit.setTag(id_item);
                    text_delete.setTag(id_item);
                    text_edit.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Log.e("Report1", "editClick");
                            // selectImageId and item_image are static, so the update button and
                            // the delete task read the choice made here.
                            selectImageId = v.getTag().toString();
                            item_image = view;
                            field_name.setText(listElement.getTitle());
                            dialog_edit_photo.show();
                            dialog_options_uploads.dismiss();
                        }
                    });

                    text_delete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Log.e("Report1", "deleteCLick");
                            dialog_options_uploads.dismiss();
                            // The id comes from the tag set by the report click, which matches the
                            // row whose view is stored next.
                            selectImageId = v.getTag().toString();
                            item_image = view;
                            String title_confirm = context.getResources().getString(R.string.are_you_sure);
                            String message_confirm = context.getResources().getString(R.string.message_delete_upload);

                            String yes = context.getResources().getString(R.string.yes);
                            String no = context.getResources().getString(R.string.no);
                            AlertDialog.Builder builder = new AlertDialog.Builder(context)
                                    .setTitle(title_confirm)
                                    .setMessage(message_confirm)
                                    .setIcon(android.R.drawable.ic_dialog_alert)
                                    .setPositiveButton(yes, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            Log.e("Report1", "deleteCLickItemId=" + selectImageId);
                                            // The delete request starts only after the user
                                            // confirms; the negative button just closes the alert.
                                            new AsyncTaskDeleteImage(selectImageId).execute();

                                        }
                                    })
                                    .setNegativeButton(no, null);
                            builder.show();

                        }
                    });
                    dialog_options_uploads.show();
                }
            });

            /*** UPDATE BUTTON ***/
            ImageView img_btn_update = (ImageView) dialog_edit_photo.findViewById(R.id.img_btn_send);
            // This listener is set again for every row in the loop, but it reads only the shared
            // field_name and the static selectImageId, so any of these bindings behaves the same.
            img_btn_update.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.e("Viewupdate", "updateBTNSEND");
                    Log.e("Viewupdate", "updateBTNSEND-id=" + selectImageId);
                    String name = field_name.getText().toString();
                    Log.e("ViewReport2", "nameEdit=" + name);
                    // A blank or whitespace-only title shows a toast and sends nothing; the edit
                    // dialog is dismissed in both cases.
                    if (name.equals("") || name.trim().length() == 0 || name.isEmpty()) {
                        Toast.makeText((Activity) context, context.getResources().getString(R.string.name_image_is_empty), Toast.LENGTH_LONG).show();
                    } else {
                        new AsyncTaskUpdateImage(selectImageId,name).execute();
                    }
                    dialog_edit_photo.dismiss();
                }
            });
            final ImageView imgboost = (ImageView) view.findViewById(R.id.button_boost);

            // Ended takes precedence over boosted. Only an upload that is neither gets a working
            // boost button, which opens BootsActivity for a result with
            // MenuActivity.RESULT_FOR_BOOST.
            if (listElement.ended) {
                imgboost.setVisibility(View.GONE);
                TextView upload_status = (TextView) view.findViewById(R.id.upload_status);
                upload_status.setVisibility(View.VISIBLE);
                upload_status.setText("ENDED");
            } else if (listElement.is_boosted) {
                imgboost.setVisibility(View.GONE);
                TextView upload_status = (TextView) view.findViewById(R.id.upload_status);
                upload_status.setVisibility(View.VISIBLE);
                upload_status.setText("BOOSTED");
            } else {
                imgboost.setTag(listElement.getId());
                imgboost.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        Log.w("BOOST", "BOOSTING");
                        Intent intent = new Intent((Activity) context,
                                BootsActivity.class);
                        Bundle extras = new Bundle();
                        extras.putSerializable(RESULT_CONTEST_IMAGE_OBJECT, listElement);
                        extras.putString("from_calling", "activity_menu_uploads_fragment");
                        intent.putExtras(extras);
                        ((Activity) context).startActivityForResult(intent, MenuActivity.RESULT_FOR_BOOST);
                    }


                });
            }

            // Rows are appended after those already drawn, so later pages extend the list without
            // rebuilding it.
            listviewContestUploads.addView(view);

        }
        // The boost suggestion uses the first upload in the list, so the list must be non-empty
        // here. The stored flag is cleared with commit so later sessions do not show it again, and
        // the read copy too, so the next page of this list does not show it again.
        if (session_show_suggest_boost == true) {
            Log.i("inShowClapsNoti", "noticlaps");
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_suggest_boost);
            Drawable d = new ColorDrawable(android.graphics.Color.TRANSPARENT);
            dialog.getWindow().setBackgroundDrawable(d);

            final ImageView img_btn_boost = (ImageView) dialog.findViewById(R.id.img_btn_boost);
            final Button btn_close = (Button) dialog.findViewById(R.id.btn_close);
            btn_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            img_btn_boost.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.i("BuyBoost", "buyBoostFromModalSuggest");
                    // The boost offered here is always for the first upload in contestUploadsList.
                    Log.i("BuyBoost", "buyBoostFromModalSuggestURL=" + contestUploadsList.get(0).getSource());
                    dialog.dismiss();
                    Intent intent = new Intent(context, BootsActivity.class);
                    Bundle extras = new Bundle();
                    extras.putSerializable(RESULT_CONTEST_IMAGE_OBJECT, contestUploadsList.get(0));
                    extras.putString("from_calling", "activity_menu_uploads_fragment");
                    intent.putExtras(extras);
                    ((Activity) context).startActivityForResult(intent, MenuActivity.RESULT_FOR_BOOST);

                }
            });
            dialog.show();
            editor.putBoolean("SUGGEST_BOOST", false);
            editor.commit();
            session_show_suggest_boost = false;
        }


    }

    /**
     * Writes the bitmap shown in an ImageView to a PNG in the public downloads directory and
     * returns a file URI for it. It returns null when the drawable is not a BitmapDrawable or when
     * writing fails with an IOException.
     */
    public static Uri getLocalBitmapUri(ImageView imageView) {
        // Extract Bitmap from ImageView drawable
        Drawable drawable = imageView.getDrawable();
        Bitmap bmp = null;
        if (drawable instanceof BitmapDrawable) {
            bmp = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
        } else {
            return null;
        }
        // Store image in the public downloads directory
        Uri bmpUri = null;
        try {
            File file = new File(Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DOWNLOADS), "share_image_" + System.currentTimeMillis() + ".png");
            // Creates the downloads directory if it is missing before the file is opened.
            file.getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(file);
            bmp.compress(Bitmap.CompressFormat.PNG, 90, out);
            out.close();
            bmpUri = Uri.fromFile(file);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bmpUri;
    }

    /**
     * Fetches one page of uploads: the visited user's when session_userid_to_visit differs from
     * session_user_id, otherwise the signed-in user's own. It appends the parsed items, draws them
     * as rows or a grid, and on a non-empty page advances pageRequest.
     */
    public static class AsyncTaskLoadUploads extends AsyncTask<String, Integer, JSONArray> {

        public AsyncTaskLoadUploads() {
            // Only a reload from page 0 empties the list; later pages keep appending to the same
            // list.
            if (contestUploadsList!= null && pageRequest==0) {
                Log.i(tag, "resultContestImagesList!=null");
                contestUploadsList = null;
                contestUploadsList = new ArrayList<ContestImage>();
            }

        }

        public JSONArray doInBackground(String... params) {
            RestClient api = new RestClient("images/uploads.json", context);
            JSONArray resultContestImagesList = null;
            try {
                Log.i(tag, "pageTOCall=" + String.valueOf(pageRequest));
                Log.i(tag, "session_userid_to_visit=" + session_userid_to_visit);
                Log.i(tag, "session_user_id=" + session_user_id);
                // For the own profile no user_id is sent, so the request relies on the email and
                // token alone.
                if (session_userid_to_visit.equals(session_user_id)) {

                } else {
                    Log.i(tag, "enterLoadPhotosProfileSpecific");
                    api.AddParam("user_id", session_userid_to_visit);
                }
                // pageRequest counts the pages already loaded from 0, while the request's page
                // parameter starts at 1.
                api.AddParam("page", String.valueOf((pageRequest + 1)));
                api.AddParam("user_email", session_email);
                api.AddParam("user_token", session_token);

                String response = api.Execute(RestClient.RequestMethod.GET);
                resultContestImagesList = new JSONArray(response);
            } catch (JSONException e) {
                Log.e("AsyncTaskLoadUploads", "JSON Exception... Bad Json Response");
            } catch (IOException e) {
                Log.e("AsyncTaskLoadUploads", "IO Exception... No Internet Conection");
                APIErrorsHandler apiErrorsHandler = new APIErrorsHandler((Activity) context);
                apiErrorsHandler.showNoIntenetMesage();

            } catch (Exception e) {
                Log.e("AsyncTaskLoadUploads", "Exception... SomeThing Else");
                e.printStackTrace();
            }
            return resultContestImagesList;
        }


        protected void onPostExecute(JSONArray result) {
            // Set before the result check, so a failed or empty load still allows another request
            // at the bottom. Because pageRequest advances only on a non-empty page, that request
            // asks for the same page again.
            enabled_request = true;
            APIErrorsHandler apiErrorsHandler = new APIErrorsHandler((Activity) context);
            if (apiErrorsHandler.checkResultForJSONArray(result, "", "")) {
                Log.i("UploadsFragment", "uploadsRESULTIMPLICIT=" + result);
                // An empty first page leaves content_uploads_empty and listviewContestUploads as
                // laid out.
                if (result.length() > 0) {
                    Log.i("UploadsFragment", "uploadsResultSize=" + result.length());
                    // The list is reset again here on page 0, so items added while the first page
                    // was loading are dropped.
                    if (pageRequest == 0) {
                        contestUploadsList = new ArrayList<ContestImage>();
                    }
                    content_uploads_empty.setVisibility(View.GONE);
                    listviewContestUploads.setVisibility(View.VISIBLE);
                    for (int i = 0; i < result.length(); i++) {
                        // If the element cannot be read as an object, this empty object makes
                        // the first get throw, so the element is skipped.
                        JSONObject json_data = new JSONObject();
                        try {
                            json_data = result.getJSONObject(i);
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                            Log.e("Contests contestExeption=", "ExeptionUploadsImplicit1=" + e1.getMessage());
                        }
                        // All reads share one try block, so an item with a missing key is skipped
                        // rather than added with the later fields null or false.
                        String id = null, rank = null, title = null, rank_status = "0", source = null, views = null, claps = null, user_id = null, user_image = null, username = null,contest_name = null,time_left = null,last_claps = null;
                        int medal = 0;
                        boolean clapped = false, is_boosted = false, ended = false;
                        JSONObject object_user = new JSONObject();
                        try {
                            id = json_data.getString("id");
                            rank = json_data.getString("rank");
                            title = json_data.getString("title");
                            rank_status = json_data.getString("rank_status");
                            source = json_data.getString("source");
                            views = json_data.getString("views");
                            claps = json_data.getString("claps");
                            medal = json_data.getInt("medal");
                            object_user = json_data.getJSONObject("user");
                            user_id = object_user.getString("id");
                            user_image = object_user.getString("image");
                            username = object_user.getString("username");
                            clapped = json_data.getBoolean("clapped");
                            is_boosted = json_data.getBoolean("is_boosted");
                            ended = json_data.getBoolean("ended");
                            contest_name = json_data.getString("contest_name");
                            time_left = json_data.getString("time_left");
                            last_claps = json_data.getString("last_claps");

                        } catch (JSONException e) {
                            Log.e("Contests contestExeption=", "ExeptionUploadsImplicit=" + e.getMessage());
                            continue;
                        }
                        // rank_status starts at "0", but a missing key skips the whole item
                        // anyway, so that default is never stored.
                        ContestImage theContestImage = new ContestImage(id, rank, title, rank_status, source, views, claps, user_id, user_image, username, clapped, is_boosted, last_claps,medal);
                        theContestImage.setContest_name(contest_name);
                        theContestImage.setTime_left(time_left);
                        theContestImage.setEnded(ended);
                        contestUploadsList.add(theContestImage);

                    }
                    // The same session test as the request picks the view: editable rows for the
                    // own profile, the square grid for another user.
                    if (session_userid_to_visit.equals(session_user_id)) {
                        loadContestUploadsAdapter();
                    } else {
                        loadGrid();
                    }
                    // Advanced only after the items are drawn, so loadContestUploadsAdapter and
                    // loadGridContestsAdapter still see the page just fetched as the current one.
                    pageRequest = pageRequest + 1;
                }
            }

            // The progress dialog may not be showing; the check and the catch keep a dismiss
            // failure from ending onPostExecute.
            try {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            } catch (Exception ex) {
                Log.e("Exeption", "ExeptionprogressDialog=" + ex.toString());
            }
        }


    }


    /**
     * Sets sizePhoto to one third of the display width before the grid adapter is built; an empty
     * list leaves the grid and the empty-state view untouched.
     */
    public static void loadGrid() {
        windowsmanager = (WindowManager) context.getSystemService(Activity.WINDOW_SERVICE);
        displayphone = windowsmanager.getDefaultDisplay();
        if (contestUploadsList.size() > 0) {
            content_uploads_empty.setVisibility(View.GONE);
            sizePhoto = (displayphone.getWidth()) / 3;
            loadGridContestsAdapter();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Sets the static context that every static task, adapter and helper in the fragment uses.
        this.context = activity;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The state is static, shared with the tabs of the profile screen shown last: after
        // another one was shown, this view is built again, so the state is this fragment's.
        if (context != getActivity()) {
            // Detaching and attaching run onCreateView again, which resets pageRequest and loads
            // page 1 into the current activity.
            context = getActivity();
            getFragmentManager().beginTransaction().detach(this).attach(this).commitAllowingStateLoss();
        }
    }

    /**
     * The USER_DATA preferences read in onCreateView; editor is made from them.
     */
    SharedPreferences settings;
    String fb_email = "";
    String fb_id = "";
    String from_activity = "";

    /**
     * This stays false until the first AsyncTaskLoadUploads of a view finishes, so reaching the
     * bottom before then requests nothing.
     */
    static boolean enabled_request = false;
    /**
     * Number of pages loaded so far for the current view; 0 means the next load starts over with
     * an empty list.
     */
    static int pageRequest = 0;
    /**
     * Expected number of items per page; it sets the row range in loadContestUploadsAdapter and
     * picks the grid height rule in loadGridContestsAdapter.
     */
    static int base_page = 20;
    /**
     * Static so the listeners set in setScrollListeners act on the scroll view of the latest view
     * created.
     */
    static MyScrollView scrollView;
    LockableScrollView scrollcontest;
    TextView titleContest;
    TextView txt_time_left;
    TextView text_one_place;
    boolean session_confirmed;
    boolean session_receive_notifications;
    String session_username;
    Contest contest;
}
