/*
 * Shows the signed-in user's activity feed. onCreateView reads the session from the USER_DATA
 * preferences, sets the action bar title and starts AsyncTaskLoadActivity, which fetches the feed
 * as a JSON array on a background thread. onPostExecute turns each element into a Notification,
 * and loadAdapterListView hands the list to NotificationListAdapter, which builds a row for each
 * notification kind. Tapping a row stores USERID_TO_VISIT and opens ProfileOtherActivity; tapping
 * an image builds Contest and ContestImage objects from the notification JSON and opens
 * ImageActivity. The context, list, adapter, ListView, font and preferences editor are static and
 * shared with the static adapter, so onAttach must run before onCreateView, and the instance
 * attached last sets them for all.
 */
package co.sysadex.klap;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.analytics.Tracker;

import it.sephiroth.android.library.picasso.Picasso;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Provides UI for the user's activity screen.
 */

public class ActionsFragment extends Fragment {



    /**
     * Key of an int argument that onCreateView reads from the arguments Bundle.
     */
    public final static String ARG_ARTICLES_NUMBER = "options_number";
    private static final String tag = "Profile2Fragment";
    static MenuActivity mActivity;
    /**
     * Assigned in onAttach and read by onCreateView, the load task and the static adapter; because
     * it is static, it holds whichever activity attached last.
     */
    static Context context;
    /**
     * Bundle keys for the Serializable Contest and ContestImage put into the ImageActivity intent
     * when an image is tapped.
     */
    public static String RESULT_CONTEST_OBJECT = "result_contest_object";
    public static String RESULT_CONTEST_IMAGE_OBJECT = "result_contest_image_object";
    /**
     * Sent as the from_calling extra, together with from_calling_flag "actions", on every
     * ImageActivity launch from this screen.
     */
    public static String ACTIVITY_FROM = "activity_menu_fragmentactions";

    /**
     * USER_DATA preferences, opened in onCreateView; the session fields below are read from it.
     */
    SharedPreferences settings;
    /**
     * Static so that the static adapter's row click listeners can write USERID_TO_VISIT through
     * it; created in onCreateView.
     */
    public static SharedPreferences.Editor editor;

    /**
     * Tokens NULL are used for determine if the user data exists in SharedPreferences
     */
    private static final String TOKEN_NULL = "";
    private final String LOG_TAG = "profileFragment";

    //Fonts
    static Typeface HelveticaNeue_Thin;

    //SessionUser DATA
    String session_email, session_username, session_token, session_user_id;
    boolean session_confirmed, session_receive_notifications;

    String fb_email = "", fb_id = "";

    ImageView iv_profile, iv_follogin;
    LinearLayout ll_content_suggestions, ll_content_following, ll_content_followers;
    /**
     * OK button container inside the action bar custom view; hidden in onCreateView, onPause and
     * onResume.
     */
    LinearLayout content_btn_ok;
    FrameLayout fl_content_follow;
    ProgressDialog progressDialog;

    ActionBar actionBar;
    /**
     * viewActionBar is the host action bar's custom view; view_actions is this fragment's inflated
     * layout, which initializeFields searches.
     */
    public View viewActionBar, view_actions;
    ImageView img_btn_send, img_action_bar;
    TextView title_action_bar;
    //Google analitycs
    Tracker tracker = MenuActivity.tracker;
    /**
     * visit_user and user_id are filled from the arguments Bundle in onCreateView.
     */
    String google_analytics_enabled = "", visit_user = "", user_id = "";

    //For Activity
    static ArrayList<Notification> notificationArrayList;
    /**
     * Replaced by loadAdapterListView on each non-empty load.
     */
    static NotificationListAdapter myAdapter;
    /**
     * Found in initializeFields; loadAdapterListView sets its adapter, so initializeFields must
     * run before the load finishes, as it does in onCreateView.
     */
    static ListView listview;

    /**
     * Factory method to generate a new instance of the fragment with the given arguments.
     */
    public static ActionsFragment newInstance(Bundle args) {
        // The Bundle must be non-null, because onCreateView calls getArguments().toString() and
        // reads visit_user and user_id from it.
        ActionsFragment fragment = new ActionsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Runs after onAttach, which sets the static context used here for the font asset and the
     * preferences. The order inside matters: progressDialog is built before AsyncTaskLoadActivity,
     * whose constructor shows it, and the layout is inflated before initializeFields looks up its
     * views.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Throws ClassCastException unless the host is a MenuActivity; the support action bar
        // below is read from it.
        mActivity = (MenuActivity) getActivity();
        // Loaded from assets on every view creation and stored in a static field that the adapter
        // applies to message labels.
        HelveticaNeue_Thin = Typeface.createFromAsset(context.getAssets(), "HelveticaNeueThin.otf");

        // The session keys below are read from this USER_DATA file.
        settings = context.getSharedPreferences("USER_DATA", Context.MODE_PRIVATE);
        // The editor is shared statically with the adapter's click listeners.
        editor = settings.edit();

        actionBar = mActivity.getSupportActionBar();
        // The title, image and OK button below are looked up inside the host's custom action bar
        // view, so this screen changes the activity's bar rather than its own layout.
        viewActionBar = actionBar.getCustomView();
        title_action_bar = (TextView) viewActionBar.findViewById(R.id.label_title_app);
        img_action_bar = (ImageView) viewActionBar.findViewById(R.id.image_title_app);
        img_action_bar.setVisibility(View.GONE);


        content_btn_ok = (LinearLayout) viewActionBar.findViewById(R.id.content_btn_ok);
        content_btn_ok.setVisibility(View.GONE);

        //SESSION
        session_token = settings.getString("TOKEN", TOKEN_NULL);
        // A missing key yields TOKEN_NULL or false; the user id, email and token feed the request
        // path and parameters in doInBackground.
        session_email = settings.getString("EMAIL", TOKEN_NULL);
        session_username = settings.getString("USERNAME", TOKEN_NULL);
        session_confirmed = settings.getBoolean("CONFIRMED", false);
        session_receive_notifications = settings.getBoolean("NOTIFICATIONS", false);
        session_user_id = settings.getString("USERID", TOKEN_NULL);
        // Built before the task is created at the end of this method, because the task's
        // constructor shows it.
        progressDialog = MyCustomProgressDialog.ctor(this.getActivity());

        // Logs only whether the token and email are non-empty, not their values.
        Log.d(tag, "session_token present=" + !session_token.isEmpty());
        Log.d(tag, "session_email present=" + !session_email.isEmpty());
        Log.d("confirmed", "confirmed=" + session_confirmed);

        // Assumes arguments were set, as newInstance does; with none, getArguments returns null
        // and this call throws.
        Log.i("tag", "params=" + getArguments().toString());

        getArguments().getInt(ARG_ARTICLES_NUMBER);
        // Bundle.getString gives null for a missing key; the activity request below uses the
        // stored USERID rather than this user_id.
        visit_user = getArguments().getString("visit_user");
        user_id = getArguments().getString("user_id");
        Log.i("tag", "paramsUserId=" + user_id);
        // Title text comes from the activity string resource; the title image was hidden above, so
        // only the label shows.
        title_action_bar.setText(context.getResources().getString(R.string.activity));
        title_action_bar.setVisibility(View.VISIBLE);

        // attachToRoot is false because the fragment manager attaches the returned view to
        // container itself.
        view_actions = inflater.inflate(R.layout.fragment_actions, container, false);

        initializeFields();
        // A fresh fetch starts every time the view is created, for example after returning from
        // the back stack.
        new AsyncTaskLoadActivity().execute();
        return view_actions;
    }

    /**
     * Looks up views inside view_actions, so it can run only after the inflate in onCreateView.
     */
    private void initializeFields() {

        ll_content_suggestions = (LinearLayout) view_actions.findViewById(R.id.ll_content_suggestions);

        ll_content_suggestions.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Request code 10007 tags this launch so that a result callback can tell it apart.
                Intent intent = new Intent(context, FriendsSuggestionsActivity.class);
                startActivityForResult(intent, 10007);
            }
        });






        // Stored in a static field so that the static loadAdapterListView can reach it after the
        // background load.
        listview = (ListView) view_actions.findViewById(R.id.listview);






    }

    private void setDataUser(JSONObject user) {

    }


    /**
     * Precondition: notificationArrayList, context and listview are set; onPostExecute calls it
     * only right after filling a new list.
     */
    private static void loadAdapterListView() {

        Log.i("dimesionList", "dimensionListNotifications=" + notificationArrayList.size());

        // A new adapter over the newly loaded list on every load, so the row count matches the
        // list that getView reads.
            myAdapter = new NotificationListAdapter(context, R.layout.item_noti_kind1, notificationArrayList);
        // Setting the adapter replaces any earlier one, so the ListView shows only the latest
        // load.
        listview.setAdapter(myAdapter);

    }

    /**
     * Non-static inner class, so it reads the enclosing fragment's session fields and
     * progressDialog. One task is created and executed per onCreateView.
     */
    public class AsyncTaskLoadActivity extends AsyncTask<String, Integer, JSONArray> {

        public AsyncTaskLoadActivity() {
            // Runs on the thread that constructs the task, so construction must happen on the UI
            // thread, as it does in onCreateView.
            progressDialog.show();
        }

        @Override
        public JSONArray doInBackground(String... params) {

            // Path example: with USERID "42" the resource is users/42/activity.json, relative to
            // whatever base RestClient uses.
            RestClient api = new RestClient("users/" + session_user_id + "/activity.json", context);

            // Stays null on every failure path below, and onPostExecute hands that null to
            // APIErrorsHandler.
            JSONArray result = null;

            try {

                // Email and token are sent as request parameters for the GET; their encoding is
                // left to RestClient.
                api.AddParam("user_email", session_email);
                api.AddParam("user_token", session_token);

                String response = api.Execute(RestClient.RequestMethod.GET);
                // The body must be a top-level JSON array; an object or plain error text raises
                // JSONException and leaves result null.
                result = new JSONArray(response);

            } catch (JSONException e) {
                Log.e("AsyncTaskLoadActivity", "JSON Exception... Bad Json Response");
            } catch (IOException e) {
                Log.e("AsyncTaskLoadActivity", "IO Exception... No Internet Conection");
                // On a network failure the error handler, built on the attached activity, is asked
                // to show its no-internet message, and result stays null.
                APIErrorsHandler apiErrorsHandler = new APIErrorsHandler((Activity) context);
                apiErrorsHandler.showNoIntenetMesage();
            } catch (Exception e) {
                // Any other exception, including a RuntimeException from RestClient, is logged and
                // printed, and result stays null.
                Log.e("AsyncTaskLoadActivity", "Exception... SomeThing Else");
                e.printStackTrace();
            }
            return result;
        }

        /**
         * Runs on the UI thread with the value from doInBackground, which may be null.
         */
        @Override
        protected void onPostExecute(JSONArray result) {

            APIErrorsHandler api = new APIErrorsHandler((Activity) context);
            // APIErrorsHandler decides whether result is usable; result is read only when it
            // reports true.
            boolean validAPIResult = api.checkResultForJSONArray(result, "", "");
            Log.i("AsyncTaskLoadActivity", "result_actuvityObjectResult======= " + result + "----------------");

            if (validAPIResult) {


                // An empty array leaves notificationArrayList and the adapter as they were, so an
                // earlier load's rows stay on screen.
                if (result.length() > 0) {
                    // A new list each time, so the adapter already set keeps its own list until
                    // loadAdapterListView replaces it.
                    notificationArrayList = new ArrayList<Notification>();
                    Log.i("AsyncTaskLoadActivity", "result_activity======= " + result.length());
                    for (int i = 0; i < result.length(); i++) {

                        try {
                            // An element whose getJSONObject call or Notification constructor
                            // throws JSONException is skipped and the rest still load, so a 5-item
                            // array with one bad item shows 4 rows.
                            JSONObject notificationItem = result.getJSONObject(i);
                            Notification aux_noti = new Notification(notificationItem);
                            Log.i("AsyncTaskLoadActivity", "result_activityObejectNotification======= " + aux_noti.last_klaps.toString());
                            notificationArrayList.add(aux_noti);

                            Log.i("dimesionList", "listNotificationsAuxKind=" + aux_noti.kind);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // Called once after the loop, not once per item, so the ListView updates a
                    // single time.
                    loadAdapterListView();
                }

            } else {
                Log.e("AsyncTaskLoadActivity", "====  Respuesta no valida");
            }

            // Runs after both the valid and the invalid branch so that the dialog shown in the
            // constructor is closed; any exception while dismissing is logged and ignored.
            try {
                if (progressDialog!=null || progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            } catch (Exception e) {
                Log.e("Exeption", "ExeptionprogressDialog=" + e.toString());
            }

        }
    }

    //Clases para listview
    private static class NotificationListAdapter extends ArrayAdapter<Notification> {

        /**
         * The same list object passed to super, so getCount and this field count the same list.
         */
        private ArrayList<Notification> listElements;

        /**
         * context here is the constructor parameter; getView uses the outer static context
         * instead.
         */
        public NotificationListAdapter(Context context, int resource, ArrayList<Notification> objects) {
            super(context, resource, objects);
            this.listElements = objects;
        }


        /**
         * convertView is never reused: each call inflates a fresh row and binds new listeners and
         * Picasso loads, so scrolling back rebuilds a row from its Notification.
         */
        public View getView(int position, View convertView, ViewGroup parent) {

            // Rows read from listElements, the list this adapter counts, so a later load that
            // assigns a new static list doesn't change the rows of an adapter already shown.
            final Notification listElement = listElements.get(position);
            // The inflater comes from the static outer context, which is the activity attached
            // last.
            LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            Log.i("dimesionList", "listNotificationsSize=" + listElements.size());
            Log.i("dimesionList", "listNotificationsKind=" + listElement.kind);

            if (listElement != null) {

                // Kind "10" uses item_noti_kind1 with a strip of thumbnails from last_klaps. Kind
                // "12" uses item_noti_kind2 and kind "11" uses item_noti_kind3, each with one
                // image. Any other kind falls through and gets an empty row.
                if (listElement.kind.equals("10")) {

                    // Inflated without a parent, so the row root's layout_ attributes are not
                    // applied and the ListView supplies default params.
                    View view = vi.inflate(R.layout.item_noti_kind1, null);

                    ImageView iv_profile_type1_1 = (ImageView) view.findViewById(R.id.iv_profile_type1_1);

                    try {

                        Log.i("dimesionList", "listNotificationsElementUserImage=" + listElement.user.getString("image"));
                        // User avatar, with ic_profile_white shown until the image loads. A
                        // missing image key throws JSONException and stops filling the rest of the
                        // row, though the row click below is still set.
                        Picasso.with(context)
                                .load(listElement.user.getString("image"))
                                .placeholder(R.drawable.ic_profile_white)
                                .into(iv_profile_type1_1);

                        TextView tv_username_type1_1 = (TextView) view.findViewById(R.id.tv_username_type1_1);
                        String username = listElement.user.getString("username");
                        tv_username_type1_1.setText(username);

                        Log.i("dimesionList", "listNotificationsElementUserUsername=" + listElement.user.getString("username"));

                        TextView tv_label_type1_1 = (TextView) view.findViewById(R.id.tv_label_type1_1);

                        String message_complete = listElement.message;

                        // Every occurrence of the username is removed from the message, because
                        // the name has its own label. For example, username "user1" and message
                        // "user1 clapped your photo" give " clapped your photo", with the leading
                        // space kept.
                        String message = message_complete.replace(username,"");

                        tv_label_type1_1.setText(message);
                        tv_label_type1_1.setVisibility(View.VISIBLE);
                        // Uses the static font loaded in onCreateView.
                        tv_label_type1_1.setTypeface(HelveticaNeue_Thin);

                        final HorizontalScrollView view1 = (HorizontalScrollView) view.findViewById(R.id.svh_photos);

                        final LinearLayout ll_content_images_type1_1 = (LinearLayout) view.findViewById(R.id.ll_content_images_type1_1);
                        // Clears any children declared in the layout so the strip holds exactly
                        // one thumbnail per last_klaps entry.
                        ll_content_images_type1_1.removeAllViews();
                        ll_content_images_type1_1.setTag(listElement);

                        Notification tag1 = (Notification) ll_content_images_type1_1.getTag();

                        Log.i("exceptionObjectNotification", "afterForElementImagesCount=" + listElement.last_klaps.length());
                        Log.i("exceptionObjectNotification", "afterForElementImagesString=" + listElement.last_klaps.toString());

                        // Each last_klaps entry becomes one thumbnail, added left to right inside
                        // the horizontal scroll view.
                        for (int i = 0; i < listElement.last_klaps.length(); i++) {


                            Log.i("exceptionObjectNotification", "createViewInForIdElement=" + listElement.id);
                            Log.i("exceptionObjectNotification", "createViewInForIdElementImages=" + listElement.last_klaps.toString());

                            //Definimos las propiedades de la imagen
                            final ImageView iv_item_h = new ImageView(context);
                            // Sizes are raw pixels, not dp, so thumbnails look smaller on denser
                            // screens.
                            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(150, 150);
                            iv_item_h.setLayoutParams(layoutParams);

                            // getString returns a string entry as it is and an object entry as its
                            // JSON text, so either form parses here.
                            final JSONObject json_img = new JSONObject(listElement.last_klaps.getString(i).toString());
                            // The klap's JSON text is stored on the view tag; the click handler
                            // parses it again from v, so each thumbnail opens its own klap.
                            iv_item_h.setTag(json_img.toString());
                            Picasso.with(context)
                                    .load(json_img.getString("source"))
                                    .into(iv_item_h);

                            ll_content_images_type1_1.addView(iv_item_h);

                            iv_item_h.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {

                                    // Builds a Contest and a ContestImage from the tapped klap and
                                    // opens ImageActivity; a missing key in the klap JSON throws
                                    // JSONException and nothing opens.
                                    String tag = (String) v.getTag();
                                    try {
                                        JSONObject json_tag = new JSONObject(tag);
                                        JSONObject user_object=new JSONObject();
                                        // The image's owner comes from the klap's own user object,
                                        // not from the notification's user.
                                        JSONObject user_parent_image = json_tag.getJSONObject("user");

                                        JSONObject aux_contest = new JSONObject();
                                        try {
                                                // If a contest key is missing, the exception is
                                                // printed and Contest is still built from the keys
                                                // put so far.
                                                aux_contest.put("id", json_tag.getString("contest_id"));
                                            aux_contest.put("name", json_tag.getString("contest_name"));
                                            aux_contest.put("image", json_tag.getString("source"));
                                            aux_contest.put("time_left", "");
                                            aux_contest.put("price", "0");
                                            aux_contest.put("winner", false);
                                            aux_contest.put("is_new", false);


                                            } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        Contest obj_contest = new Contest(aux_contest);

                                        JSONObject aux_contest_image = new JSONObject();
                                        try {

                                            // id is read as an int here, while kinds 11 and 12
                                            // copy it as a string.
                                            aux_contest_image.put("id", json_tag.getInt("id"));
                                            aux_contest_image.put("rank", "0");
                                            aux_contest_image.put("title", json_tag.getString("title"));
                                            aux_contest_image.put("rank_status", "title");
                                            aux_contest_image.put("source", json_tag.getString("source"));
                                            // views comes from the notification's image object,
                                            // not from the tapped klap; the other stats come from
                                            // the klap.
                                            aux_contest_image.put("views", listElement.image.getString("views"));
                                            aux_contest_image.put("claps", json_tag.getString("claps"));
                                            aux_contest_image.put("clapped", json_tag.getBoolean("is_clapped"));
                                            aux_contest_image.put("is_boosted", json_tag.getBoolean("is_boosted"));
                                            aux_contest_image.put("medal", json_tag.getInt("medal"));
                                            aux_contest_image.put("user", user_parent_image);

                                            // The user's id, image and username are also put as
                                            // flat keys next to the nested user object.
                                            aux_contest_image.put("user_id", user_parent_image.getString("id"));
                                            aux_contest_image.put("user_image", user_parent_image.getString("image"));
                                            aux_contest_image.put("username", user_parent_image.getString("username"));

                                            ContestImage obj_contest_image = new ContestImage(aux_contest_image);

                                            Intent intent = new Intent(context, ImageActivity.class);
                                            Bundle extras = new Bundle();
                                            extras.putSerializable(RESULT_CONTEST_OBJECT, obj_contest);
                                            extras.putSerializable(RESULT_CONTEST_IMAGE_OBJECT, obj_contest_image);
                                            extras.putString("from_calling", ACTIVITY_FROM);
                                            extras.putString("from_calling_flag", "actions");
                                            intent.putExtras(extras);
                                            // context is the attached activity, so startActivity
                                            // needs no new-task flag.
                                            context.startActivity(intent);

                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }



                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                }
                            });

                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.i("exceptionObjectNotification", "exceptionNotificationObject=" + e.toString());
                    }

                    //CLICK EN FILA ITEM
                    view.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {

                            try {
                                // Opens the notification user's profile. USERID_TO_VISIT is
                                // committed first, and commit writes synchronously, so the value
                                // is stored before ProfileOtherActivity starts. Request code 1
                                // goes to the activity's onActivityResult, not to this fragment's.
                                Intent intent = new Intent(context, ProfileOtherActivity.class);
                                intent.putExtra("user_id", listElement.user.getString("id"));
                                editor.putString("USERID_TO_VISIT", listElement.user.getString("id"));
                                editor.commit();
                                ((Activity) context).startActivityForResult(intent, 1);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }


                        }
                    });

                    // Returning here keeps the kind checks below from running for this element.
                    return view;
                }

                if (listElement.kind.equals("12")) {

                    // Kind 12 row: an avatar without a placeholder, the username, the trimmed
                    // message and one image from listElement.image.
                    View view = vi.inflate(R.layout.item_noti_kind2, null);

                    ImageView iv_profile_type2_1 = (ImageView) view.findViewById(R.id.iv_profile_type2_1);

                    try {
                        Log.i("tag", "value_for_image=" + listElement.user.getString("id") + "===IMAGE=" + listElement.user.getString("image"));
                        Picasso.with(context)
                                .load(listElement.user.getString("image"))
                                .into(iv_profile_type2_1);

                        TextView tv_username_type2_1 = (TextView) view.findViewById(R.id.tv_username_type2_1);
                        String username = listElement.user.getString("username");
                        tv_username_type2_1.setText(username);

                        TextView tv_label_type2_1 = (TextView) view.findViewById(R.id.tv_label_type2_1);

                        String message_complete = listElement.message;

                        String message = message_complete.replace(username,"");

                        tv_label_type2_1.setText(message);
                        tv_label_type2_1.setTypeface(HelveticaNeue_Thin);

                        ImageView iv_type2_1 = (ImageView) view.findViewById(R.id.iv_type2_1);

                        Picasso.with(context)
                                .load(listElement.image.getString("source"))
                                .into(iv_type2_1);

                        // Unlike kind 10, the ContestImage is built from listElement.image with
                        // contest id "0", claps "0", clapped and is_boosted false and medal 0.
                        iv_type2_1.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {

                                JSONObject aux_contest = new JSONObject();
                                try {

                                    // A JSONException here is printed and Contest is still built
                                    // from the keys put so far; one in the image block below stops
                                    // the launch.
                                    aux_contest.put("id", "0");
                                    aux_contest.put("name", listElement.image.getString("contest_name"));
                                    aux_contest.put("image", listElement.image.getString("source"));
                                    aux_contest.put("time_left", "");
                                    aux_contest.put("price", "0");
                                    aux_contest.put("winner", false);
                                    aux_contest.put("is_new", false);


                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                Contest obj_contest = new Contest(aux_contest);

                                JSONObject aux_contest_image = new JSONObject();
                                try {

                                    aux_contest_image.put("id", listElement.image.getString("id"));
                                    aux_contest_image.put("rank", "0");
                                    aux_contest_image.put("title", listElement.image.getString("title"));
                                    aux_contest_image.put("rank_status", "title");
                                    aux_contest_image.put("source", listElement.image.getString("source"));
                                    aux_contest_image.put("views", listElement.image.getString("views"));
                                    aux_contest_image.put("claps", "0");
                                    aux_contest_image.put("clapped", false);
                                    aux_contest_image.put("is_boosted", false);
                                    aux_contest_image.put("medal", 0);
                                    aux_contest_image.put("user", listElement.user);

                                    aux_contest_image.put("user_id", listElement.user.getString("id"));
                                    aux_contest_image.put("user_image", listElement.user.getString("image"));
                                    aux_contest_image.put("username", listElement.user.getString("username"));

                                    ContestImage obj_contest_image = new ContestImage(aux_contest_image);

                                    Intent intent = new Intent(context, ImageActivity.class);
                                    Bundle extras = new Bundle();
                                    extras.putSerializable(RESULT_CONTEST_OBJECT, obj_contest);
                                    extras.putSerializable(RESULT_CONTEST_IMAGE_OBJECT, obj_contest_image);
                                    extras.putString("from_calling", ACTIVITY_FROM);
                                    extras.putString("from_calling_flag", "actions");
                                    intent.putExtras(extras);
                                    context.startActivity(intent);

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }
                        });

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                    // The same profile-opening click as kind 10 rows, storing USERID_TO_VISIT
                    // before the launch.
                    view.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {

                            try {
                                Intent intent = new Intent(context, ProfileOtherActivity.class);
                                intent.putExtra("user_id", listElement.user.getString("id"));
                                editor.putString("USERID_TO_VISIT", listElement.user.getString("id"));
                                editor.commit();
                                ((Activity) context).startActivityForResult(intent, 1);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }


                        }
                    });

                    return view;
                }

                if (listElement.kind.equals("11")) {

                    // Kind 11 row: like kind 12, plus an optional medal and a fixed label size on
                    // wide screens.
                    View view = vi.inflate(R.layout.item_noti_kind3, null);

                    ImageView iv_profile_type3_1 = (ImageView) view.findViewById(R.id.iv_profile_type3_1);
                    try {

                        Picasso.with(context)
                                .load(listElement.user.getString("image"))
                                .into(iv_profile_type3_1);

                        TextView tv_username_type3_1 = (TextView) view.findViewById(R.id.tv_username_type3_1);
                        String username = listElement.user.getString("username");
                        tv_username_type3_1.setText(username);

                        // getContext is the adapter's own context, passed to its constructor.
                        float scale = getContext().getResources().getDisplayMetrics().density;
                        // 14 dp in pixels, rounded: density 2.0 gives (int)(28 + 0.5) = 28, and
                        // density 2.625 gives (int)(36.75 + 0.5) = 37.
                        int dpAsPixels = (int) (14 * scale + 0.5f);

                        DisplayMetrics metrics = context.getResources().getDisplayMetrics();


                        TextView tv_label_type3_1 = (TextView) view.findViewById(R.id.tv_label_type3_1);
                        String message_complete = listElement.message;

                        String message = message_complete.replace(username,"");

                        tv_label_type3_1.setText(message);
                        tv_label_type3_1.setTypeface(HelveticaNeue_Thin);
                        Log.i(tag, "screanWidth===" + metrics.widthPixels);

                        if (metrics.widthPixels > 700) {
                            // Applied only on screens wider than 700 pixels. Dividing back by
                            // density gives the label size in sp: 28 / 2.0 = 14 and 37 / 2.625 ≈
                            // 14.1, cast to 14, since the one-argument setTextSize uses sp.
                            tv_label_type3_1.setTextSize((int) (dpAsPixels / context.getResources().getDisplayMetrics().density));
                        }

                        // Medals 1, 2 and 3 map to the gold, silver and bronze drawables. Any
                        // other positive value makes iv_medal visible without setting an image
                        // here, and zero or less leaves it as the layout sets it.
                        if (listElement.medal > 0) {
                            ImageView iv_medal = (ImageView) view.findViewById(R.id.iv_medal);


                            if (listElement.medal == 1)
                                iv_medal.setImageResource(R.drawable.medal_gold);

                            if (listElement.medal == 2)
                                iv_medal.setImageResource(R.drawable.medal_silver);

                            if (listElement.medal == 3)
                                iv_medal.setImageResource(R.drawable.medal_bronce);

                            iv_medal.setVisibility(View.VISIBLE);
                        }


                        ImageView iv_type3_1 = (ImageView) view.findViewById(R.id.iv_type3_1);

                        Picasso.with(context)
                                .load(listElement.image.getString("source"))
                                .into(iv_type3_1);

                        // The same ContestImage defaults as kind 12 rows; the medal shown on the
                        // row is not passed on, since medal is put as 0.
                        iv_type3_1.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {

                                JSONObject aux_contest = new JSONObject();
                                try {

                                    aux_contest.put("id", "0");
                                    aux_contest.put("name", listElement.image.getString("contest_name"));
                                    aux_contest.put("image", listElement.image.getString("source"));
                                    aux_contest.put("time_left", "");
                                    aux_contest.put("price", "0");
                                    aux_contest.put("winner", false);
                                    aux_contest.put("is_new", false);


                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                Contest obj_contest = new Contest(aux_contest);

                                JSONObject aux_contest_image = new JSONObject();
                                try {

                                    aux_contest_image.put("id", listElement.image.getString("id"));
                                    aux_contest_image.put("rank", "0");
                                    aux_contest_image.put("title", listElement.image.getString("title"));
                                    aux_contest_image.put("rank_status", "title");
                                    aux_contest_image.put("source", listElement.image.getString("source"));
                                    aux_contest_image.put("views", listElement.image.getString("views"));
                                    aux_contest_image.put("claps", "0");
                                    aux_contest_image.put("clapped", false);
                                    aux_contest_image.put("is_boosted", false);
                                    aux_contest_image.put("medal", 0);
                                    aux_contest_image.put("user", listElement.user);

                                    aux_contest_image.put("user_id", listElement.user.getString("id"));
                                    aux_contest_image.put("user_image", listElement.user.getString("image"));
                                    aux_contest_image.put("username", listElement.user.getString("username"));

                                    ContestImage obj_contest_image = new ContestImage(aux_contest_image);

                                    Intent intent = new Intent(context, ImageActivity.class);
                                    Bundle extras = new Bundle();
                                    extras.putSerializable(RESULT_CONTEST_OBJECT, obj_contest);
                                    extras.putSerializable(RESULT_CONTEST_IMAGE_OBJECT, obj_contest_image);
                                    extras.putString("from_calling", ACTIVITY_FROM);
                                    extras.putString("from_calling_flag", "actions");
                                    intent.putExtras(extras);
                                    context.startActivity(intent);

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                    // A row tap opens the user's profile, as for the other kinds.
                    view.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {

                            try {
                                Intent intent = new Intent(context, ProfileOtherActivity.class);
                                intent.putExtra("user_id", listElement.user.getString("id"));
                                editor.putString("USERID_TO_VISIT", listElement.user.getString("id"));
                                editor.commit();
                                ((Activity) context).startActivityForResult(intent, 1);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }


                        }
                    });

                    return view;
                }


            }

            return new View(context);
        }

    }


    /**
     * Runs before onCreateView, so the static context is set before onCreateView reads assets and
     * preferences through it.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = activity;
    }


    /**
     * The action bar custom view belongs to the host activity and outlives this fragment's view,
     * so its OK button is hidden again here and in onResume.
     */
    @Override
    public void onPause() {
        super.onPause();
        content_btn_ok.setVisibility(View.GONE);
    }

    /**
     * Repeats the hide on resume so that the shared bar's OK button is hidden whenever this
     * fragment is in front.
     */
    @Override
    public void onResume() {
        super.onResume();
        content_btn_ok.setVisibility(View.GONE);
    }


}
