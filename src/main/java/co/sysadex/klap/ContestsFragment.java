/*
 * Loads the list of contests from a REST endpoint in the background, shows it in a two-column
 * grid, and can open a boost or end-of-contest dialog when the view is built. onCreateView reads
 * the session values from the "USER_DATA" preferences and inflates the layout. It then starts
 * AsyncTaskLoadContests, whose constructor starts the loader animation, and opens a dialog for
 * each of boostImg and endcontest_modal_image that is non-null at that moment. The load task turns
 * each JSON object into a Contest in the static contestsList, and loadContestsAdapter sizes the
 * grid to fit and binds it. Each dialog, once shown, sends AsyncTaskNotificationViewedKlap to mark
 * its notification as viewed.
 */
package co.sysadex.klap;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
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

public class ContestsFragment extends Fragment {

    /**
     * Tag used only by the lifecycle log calls, so a logcat filter on it traces the order of the
     * fragment callbacks.
     */
    private final String LOG_TAG = "testCilceLifeFragment";

    WindowManager windowsmanager;
    Display displayphone;
    Context context;
    public View view_contests;
    /**
     * Static, so it points at the scroll view of whichever instance inflated last; each
     * onCreateView overwrites it.
     */
    public static LockableScrollView scroll;
    LinearLayout ll_content_discover;
    GridView gridviewContests;
    ProgressDialog progressDialog;
    ImageView lc;
    String session_token;

    String session_email;
    boolean session_show_suggest_boost;
    String session_username;
    String session_user_id;
    boolean session_confirmed;
    boolean session_receive_notifications;
    public SharedPreferences.Editor editor;
    SharedPreferences settings;
    ContestGridViewAdapter contestsAdapter;
    public static String RESULT_CONTEST_IMAGE_OBJECT = "result_contest_image_object";
    /**
     * Default for a missing "TOKEN" preference; requests then send this value as user_token.
     */
    private static final String TOKEN_NULL="";

    public boolean scrollMainEnable,scrollContestEnable;
    LockableScrollView scrollcontest;
    private AnimationDrawable animationC, animationW;
    /**
     * Static and shared by all instances: onCreateView replaces it with an empty list and
     * AsyncTaskLoadContests refills it, so whichever load finishes last decides its contents.
     */
    public static ArrayList<Contest> contestsList = null;
    public static final String ARG_ARTICLES_NUMBER = "options_number";
    String fb_email="" ;
    String fb_id ="" ;
    String noti_count_klaps="";
    boolean session_rated;
    /**
     * Read only by show_claps_counter at the end of onCreateView, so it must be set before the
     * view is created for the banner to appear.
     */
    public int claps_count = 0;
    RelativeLayout claps_count_layout;
    TextView claps_count_label;
    CountDownTimer timer;
    public int direction;
    public String google_analytics_enabled="";
    /**
     * Copied once, when the fragment object is constructed, so a later change to
     * MenuActivity.tracker is not seen here; a null reference makes the analytics calls throw, and
     * their catch blocks absorb that.
     */
    Tracker tracker = MenuActivity.tracker;



    Contest contest;
    /**
     * Never assigned in this class; when it is non-null at onCreateView, show_boost_modal reads
     * its claps, rank and source.
     */
    ContestImage boostImg;
    /**
     * Same pattern as boostImg: when it is non-null at onCreateView, show_end_contest_modal reads
     * its source, contest name, claps and rank.
     */
    ContestImage endcontest_modal_image;

    /**
     * Keeps the activity as context so onCreateView can read its string resources before it
     * replaces context with the container's context.
     */
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.context = activity;
        Log.v(LOG_TAG, "fragmentonAttach");
    }



    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.v(LOG_TAG, "fragmentonCreate");
    }

    /**
     * The bundle must hold an int under ARG_ARTICLES_NUMBER, an index into R.array.Tags, and may
     * hold "idnoti" and "idnoti2"; onCreateView calls getArguments() without a null check.
     */
    public static ContestsFragment newInstance(Bundle bundle) {
        ContestsFragment f = new ContestsFragment();
        f.setArguments(bundle);
        return f;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Still uses the activity context from onAttach; the reassignment from the container comes
        // a few lines later.
        google_analytics_enabled = context.getResources().getString(R.string.google_analytics_enabled);

        if (google_analytics_enabled.equals("yes")) {
            try {
                tracker.setScreenName("Home");
                tracker.send(new HitBuilders.ScreenViewBuilder().build());
            } catch (Exception e) {    e.printStackTrace();  }
        }
        context= container.getContext();
        settings = getActivity().getSharedPreferences("USER_DATA", Context.MODE_PRIVATE);
        editor = settings.edit();
        // The session values are read only here; both async tasks read these fields, so they must
        // be loaded before the load task starts.
        session_token = settings.getString("TOKEN", TOKEN_NULL);
        session_email = settings.getString("EMAIL","");
        session_username = settings.getString("USERNAME","");
        session_confirmed = settings.getBoolean("CONFIRMED", false);
        session_receive_notifications= settings.getBoolean("NOTIFICATIONS",false);
        session_user_id = settings.getString("USERID","");
        session_rated = settings.getBoolean("RATED",false);

        windowsmanager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        displayphone = windowsmanager.getDefaultDisplay();
        // Create dialog progress bar
        progressDialog=MyCustomProgressDialog.ctor(getActivity());

        // Reset the list so old contests are not shown
        contestsList = null;
        // A fresh empty list, so that an empty or failed load cannot show contests left over from
        // an earlier instance.
        contestsList = new ArrayList<Contest>();
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        view_contests = inflater.inflate(R.layout.fragment_contests, container, false);
        scroll = (LockableScrollView) view_contests.findViewById(R.id.scrollgrids);
        ll_content_discover =(LinearLayout) view_contests.findViewById(R.id.ll_content_discover);


        ll_content_discover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (google_analytics_enabled.equals("yes")) {
                    try {
                        tracker.setScreenName("View_discover_from_active_contest");
                        tracker.send(new HitBuilders.EventBuilder()
                                .setCategory("UX")
                                .setAction("click")
                                .setLabel("show_discover_from_active_contest")
                                .build());
                    } catch (Exception e) {
                        Log.e("ExeptionErrorGoogleAnalytics", "ExeptionGoogleAnalytics=" + e.toString());
                    }
                }
                Intent intent = new Intent (context , DiscoverActivity.class);
                intent.putExtra("from_calling", "activity_menu");
                startActivity(intent);
            }
        });

        lc = (ImageView) view_contests.findViewById(R.id.img_loader_contest);
        // The background must be the animation before the cast below, and animationC and lc must
        // both be set before the task on the next step is constructed, because its constructor
        // calls loaderContestStart.
        lc.setBackgroundResource(R.drawable.request_animation);
        animationC = (AnimationDrawable) lc.getBackground();


        claps_count_layout = (RelativeLayout) view_contests.findViewById(R.id.claps_count_layout);
        claps_count_label = (TextView) view_contests.findViewById(R.id.claps_count_label);


        gridviewContests = (GridView) view_contests.findViewById(R.id.gridView1);
        // The task is constructed here on the UI thread, so the loader starts at once; the grid is
        // filled later, in onPostExecute.
        new AsyncTaskLoadContests().execute();

        // Set the title according to the selected option
        int i = getArguments().getInt(ARG_ARTICLES_NUMBER);
        // Notification ids passed on to the dialogs, which send them as notification_id once they
        // are shown.
        String idnoti = getArguments().getString("idnoti");
        String idnoti2 = getArguments().getString("idnoti2");


        // getInt returns 0 when the key is absent, so the first tag is the default title; an index
        // beyond the array throws.
        String article = getResources().getStringArray(R.array.Tags)[i];
        getActivity().setTitle(article);

        if (boostImg!=null) {
            Log.w("BOOS IMAGE DATA","BOOSTIMAGE 3= "+boostImg.getClaps() +" RANK "+boostImg.getRank());
            show_boost_modal(idnoti);}

        if (endcontest_modal_image!= null) {
            show_end_contest_modal(idnoti2);
        }


        // Runs last, after the counter views have been found.
        show_claps_counter();

        return view_contests;
    }
    public void onViewCreated(View view,  Bundle savedInstanceState) {

    }

    /**
     * Example: with claps_count 5, the banner shows "5" and after 7000 ms is hidden with its label
     * reset to "0"; onTick does nothing, so the 1000 ms interval has no effect, and claps_count
     * itself is not reset.
     */
    public void show_claps_counter () {


        if(claps_count > 0 ){

            claps_count_layout.setVisibility(View.VISIBLE);
            claps_count_label.setText(""+claps_count);

            timer = new CountDownTimer(7000, 1000) {
                public void onTick(long millisUntilFinished) {}
                public void onFinish() {
                    claps_count_layout.setVisibility(View.GONE);
                    claps_count_label.setText("0");
                }
            }.start();
        }

    }

    /**
     * Uses the shared dialog_notification layout, showing its boost block and hiding the
     * share/rate block; end-of-contest uses the same layout the other way round.
     */
    public  void show_boost_modal( String id_noti) {

        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_notification);

        // Set background color of dialog
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView tv_title= (TextView) dialog.findViewById(R.id.tv_title);
        tv_title.setText( getResources().getString(R.string.dialog_noti1_title));

        LinearLayout content_sandgive= (LinearLayout) dialog.findViewById(R.id.content_sandgive);

        LinearLayout content_boost= (LinearLayout) dialog.findViewById(R.id.content_boost);
        content_boost.setVisibility(View.VISIBLE);
        content_sandgive.setVisibility(View.GONE);

        Button btn_close = (Button) dialog.findViewById(R.id.btn_close);
        TextView tv_boost = (TextView) dialog.findViewById(R.id.tv_boost);
        TextView btn_count_klaps = (TextView) dialog.findViewById(R.id.btn_count_klaps);
        TextView btn_value_rank = (TextView) dialog.findViewById(R.id.btn_value_rank);


        // Example: 12 claps gives the label "12 Klaps".
        btn_count_klaps.setText(boostImg.getClaps()+ " Klaps");
        btn_value_rank.setText(boostImg.getRank());


        tv_boost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Log.i("BuyBoost", "buyBoostFromModalSuggest");
                Log.i("BuyBoost", "buyBoostFromModalSuggestURL=" + boostImg.getSource());
                // Started through the host activity's startActivityForResult, so the result
                // arrives at the activity under MenuActivity.RESULT_FOR_BOOST and not at this
                // fragment; context must be an Activity for the cast.
                Intent intent = new Intent((Activity) context, BootsActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable(RESULT_CONTEST_IMAGE_OBJECT, boostImg);
                bundle.putString("from_calling","activity_menu_uploads_fragment");

                intent.putExtras(bundle);
                ((Activity) context).startActivityForResult(intent, MenuActivity.RESULT_FOR_BOOST);

            }
        });

        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
        // The viewed request is sent as soon as the dialog appears, whether or not the user taps
        // anything in it.
        new AsyncTaskNotificationViewedKlap(id_noti).execute();
    }

    /**
     * Sets generic texts first and then overwrites tv_main, tv_lb1 and tv_lb2 with the
     * end-of-contest texts further down, so the later values are the ones shown.
     */
    public void show_end_contest_modal(String id_noti) {

        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_notification);

        // Set background color of dialog
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView tv_title= (TextView) dialog.findViewById(R.id.tv_title);
        tv_title.setText( getResources().getString(R.string.dialog_noti2_title));

        final LinearLayout content_sandgive= (LinearLayout) dialog.findViewById(R.id.content_sandgive);

        LinearLayout layout = (LinearLayout) dialog.findViewById(R.id.content_rate);
        LinearLayout content_boost= (LinearLayout) dialog.findViewById(R.id.content_boost);
        content_boost.setVisibility(View.GONE);
        final ImageView img_aux= (ImageView) dialog.findViewById(R.id.img_aux);

        TextView tv_main= (TextView) dialog.findViewById(R.id.tv_main);
        TextView tv_share= (TextView) dialog.findViewById(R.id.tv_share);
        TextView tv_lb1= (TextView) dialog.findViewById(R.id.tv_lb1);
        TextView tv_lb2= (TextView) dialog.findViewById(R.id.tv_lb2);

        TextView tv_rate= (TextView) dialog.findViewById(R.id.tv_rate);
        tv_main.setText( getResources().getString(R.string.dialog_message1));
        tv_lb1.setText( getResources().getString(R.string.you_gain));
        tv_lb2.setText( getResources().getString(R.string.your_rank_is));

        // Picasso loads asynchronously, so img_aux may still lack a bitmap when share is tapped;
        // getLocalBitmapUri then returns null and the share does nothing.
        Picasso.with(context).load(endcontest_modal_image.getSource()).into(img_aux);

        if (!session_rated){
        }

        Button btn_close = (Button) dialog.findViewById(R.id.btn_close);
        TextView btn_count_klaps = (TextView) dialog.findViewById(R.id.btn_count_klaps);
        TextView btn_value_rank = (TextView) dialog.findViewById(R.id.btn_value_rank);

        content_sandgive.setVisibility(View.VISIBLE);

        // The final texts: the contest name followed by the end message, the total-klaps and
        // rank-was labels, and the image's own claps and rank.
        tv_main.setText(endcontest_modal_image.getContest_name()+" "+ getResources().getString(R.string.dialog_msg_end_contest));
        tv_lb1.setText(getResources().getString(R.string.total_klaps));
        tv_lb2.setText(getResources().getString(R.string.your_rank_was));
        btn_count_klaps.setText(endcontest_modal_image.getClaps()+ " Klaps");
        btn_value_rank.setText(endcontest_modal_image.getRank());

        tv_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Log.v("share", "shareText");
                Uri bmpUri = getLocalBitmapUri(img_aux);
                // A null Uri means there was no bitmap or the file write failed; in both cases the
                // tap does nothing.
                if (bmpUri != null) {
                    // Construct a ShareIntent with link to image
                    Intent shareIntent = new Intent();
                    shareIntent.setAction(Intent.ACTION_SEND);
                    shareIntent.putExtra(Intent.EXTRA_TEXT,"");
                    shareIntent.setType("image/*");
                    shareIntent.putExtra(Intent.EXTRA_STREAM, bmpUri);
                    // The chooser lets the user pick the target app; the image travels as
                    // EXTRA_STREAM with an empty text.
                    context.startActivity(Intent.createChooser(shareIntent, "Share"));
                }
            }
        });

        tv_rate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchMarket();
            }
        });

        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the share/rate block before dismissing the dialog.
                content_sandgive.setVisibility(View.GONE);

                dialog.dismiss();
            }
        });

        dialog.show();
        new AsyncTaskNotificationViewedKlap(id_noti).execute();
    }


    /**
     * The rated flag is set in memory and committed synchronously before the launch attempt, so it
     * stays true when the catch path shows the toast.
     */
    private void launchMarket() {
        Uri uri = Uri.parse("market://details?id="+ context.getPackageName());
        Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            session_rated=true;
            editor.putBoolean("RATED", true);
            editor.commit();
            context.startActivity(myAppLinkToMarket);

        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, " unable to find market app", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Returns null when the drawable is not a BitmapDrawable or when writing fails; otherwise it
     * returns a file Uri to a PNG copy.
     */
    public Uri getLocalBitmapUri(ImageView imageView) {
        // Extract Bitmap from ImageView drawable
        Bitmap bmp = null;
        Uri bmpUri = null;
       if (imageView.getDrawable() instanceof BitmapDrawable){
            bmp = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
        } else {
            return null;
        }
        // Store image in the public downloads directory
        try {
            // The name carries the current time in milliseconds, so each share writes a new file
            // to the public Downloads directory.
            File file =  new File(Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DOWNLOADS), "share_image_" + System.currentTimeMillis() + ".png");
            file.getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(file);
            // PNG is lossless, so Bitmap.compress ignores the quality value of 90.
            bmp.compress(Bitmap.CompressFormat.PNG, 90, out);
            out.close();
            bmpUri = Uri.fromFile(file);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bmpUri;
    }// getLocalBitmapUri


    /**
     * Clears an adapter that still holds items, then builds a new one over contestsList; the
     * grid's height is set by hand so the whole grid shows inside the outer scroll view.
     */
    private void loadContestsAdapter() {

        if (contestsAdapter != null && contestsAdapter.getCount() > 0) {
            contestsAdapter.clear();
            contestsAdapter.notifyDataSetChanged();
        }



        //Set Custom height to Grid depending on items inside it"
        //and make the half of display (with) its height because 2 images will be Horizontally display
        int numberRows = contestsList.size()%2;
        int itemImpar = numberRows ;
        // Rows are size/2 rounded up: 5 contests give 1 + 2 = 3 rows, 4 give 0 + 2 = 2.
        numberRows = numberRows + (contestsList.size()/2) ;
        Log.i("ContestList", "numberRows=" + numberRows);


        // Each row is as tall as half the display width, so cells are square; example: a 1080 px
        // wide display and 3 rows give 540 * 3 = 1620 px.
        int heightGrid = (displayphone.getWidth()/2) * numberRows;
        Log.i("ContestList", "heightGrid=" + heightGrid);

        ViewGroup.LayoutParams layoutParams = gridviewContests.getLayoutParams();
        layoutParams.height=heightGrid;
        gridviewContests.setLayoutParams(layoutParams);


        //Loads Contest LIST
        try {
            // If construction throws, contestsAdapter keeps its previous value, and that is what
            // the grid receives.
            contestsAdapter = new ContestGridViewAdapter(context, R.layout.grid_item,contestsList);

        } catch (Exception e) {
            Log.e("ContestList", "ContestList=LoadAdapterExeption=" + e.toString());
        }

        //Assing Adapter for Photos
        gridviewContests.setAdapter(contestsAdapter);


    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.v(LOG_TAG, "fragmentonActivityCreated");
    }

    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        Log.v(LOG_TAG, "fragmentonViewStateRestored");
    }


    public void onStart() {
        super.onStart();
        Log.v(LOG_TAG, "fragmentonStart");
    }

    public void onResume() {
        super.onResume();
        Log.v(LOG_TAG, "fragmentonResume");
    }


    public void onPause() {
        super.onPause();
        Log.v(LOG_TAG, "fragmentonPause");
    }


    public void onStop() {
        super.onStop();
        Log.v(LOG_TAG, "fragmentonStop");
        // Cancelling keeps onFinish from touching the banner views after the fragment stops; the
        // null lets a later onStop skip this.
        if (timer !=null) {
            timer.cancel();
            timer = null;
        }
    }


    public void onDestroyView() {
        super.onDestroyView();
        Log.v(LOG_TAG, "fragmentononDestroyView");
    }


    public void onDestroy() {
        super.onDestroy();
        Log.v(LOG_TAG, "fragmentonDestroy");
    }

    public void onDetach() {
        super.onDetach();
        Log.v(LOG_TAG, "fragmentonDetach");
    }

    // Loader animation helpers
    public void loaderContestDismiss() {

        // Stop, then hide; the load task calls this only while the animation is running.
        animationC.stop();
        lc.setVisibility(View.GONE);
    }
    public void loaderContestStart() {

        // Start, then show; called from the load task's constructor, so it runs on the thread that
        // creates the task.
        animationC.start();
        lc.setVisibility(View.VISIBLE);
    }

    /**
     * Marks one notification as viewed with a PUT to
     * users/<session_user_id>/notification_viewed.json, sending the id together with the session
     * email and token.
     */
    public class AsyncTaskNotificationViewedKlap extends AsyncTask<String, Integer, JSONObject> {

        String notification_id= null;

        public AsyncTaskNotificationViewedKlap(String _id_notify) {
            notification_id = _id_notify;

        }

        @Override
        public JSONObject doInBackground(String... params) {
            RestClient api = new RestClient("users/"+ session_user_id +"/notification_viewed.json", context);
            try {
                api.AddParam("notification_id", notification_id);
                api.AddParam("user_email", session_email);
                api.AddParam("user_token", session_token);
                Log.v("NotificationViewed", "notificatonID="+notification_id);

                // The response must be a JSON object; any exception leaves doInBackground
                // returning null, and onPostExecute receives that null.
                String response = api.Execute(RestClient.RequestMethod.PUT);
                JSONObject data = new JSONObject(response);

                return data;

            } catch (JSONException e) {
                Log.e("RegistrationActivity", "JSON Exception... Bad Json Response");

            } catch (IOException e) {
                Log.e("RegistrationActivity", "IO Exception... No Internet Conection");
                //SHOW MESSAGE
                APIErrorsHandler apiErrorsHandler = new APIErrorsHandler((Activity)context);
                // On a network failure the no-internet message is shown in addition to the log
                // line.
                apiErrorsHandler.showNoIntenetMesage();

            } catch (Exception e) {
                Log.e("RegistrationActivity", "Exception... SomeThing Else");
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(JSONObject result) {



            APIErrorsHandler apiErrorsHandler = new APIErrorsHandler((Activity)context);
            String okMessage= "";
            String errorMessage="";
            // Blank ok and error messages are passed, and the returned result is not used, so the
            // outcome only reaches the handler and the log.
            apiErrorsHandler.checkResultForJSONObject(result, okMessage, errorMessage);

            Log.v("RegistrationRESULT", "=============" + result);

        }
    }

    /**
     * Fetches all contests with a GET to contests.json, authenticated by the session email and
     * token, and rebuilds the grid when the handler accepts the array.
     */
    public class AsyncTaskLoadContests extends AsyncTask<String, Integer, JSONArray> {


        public AsyncTaskLoadContests() {

            //Loading init
            loaderContestStart();

        }

        @Override
        public JSONArray doInBackground(String... params) {
            // Runs off the UI thread; the response must be a JSON array, and any exception gives
            // null, which the handler in onPostExecute receives.
            RestClient api = new RestClient("contests.json", context);
            try {
                api.AddParam("user_email", session_email);
                api.AddParam("user_token", session_token);

                String response = api.Execute(RestClient.RequestMethod.GET);
                JSONArray data = new JSONArray(response);

                return data;

            } catch (JSONException e) {
                Log.e("AsyncTaskLoadContests", "JSON Exception... Bad Json Response");
            } catch (IOException e) {
                Log.e("AsyncTaskLoadContests", "IO Exception... No Internet Conection");

                //SHOW MESSAGE
                APIErrorsHandler apiErrorsHandler = new APIErrorsHandler((Activity)context);
                apiErrorsHandler.showNoIntenetMesage();

            } catch (Exception e) {
                Log.e("AsyncTaskLoadContests", "Exception... SomeThing Else");
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(JSONArray result) {

            Log.e("AsyncTaskLoadContests", "On POST EXCECUTE");

            APIErrorsHandler apiErrorsHandler = new APIErrorsHandler((Activity)context);
            String okMessage= "Concursos actualizados!";
            String errorMessage="No se pudieron cargar tus datos, intentalo de nuevo";
            // The handler decides success and is given the Spanish ok and error texts; nothing
            // below it runs unless it returns true.
            boolean resultOK = apiErrorsHandler.checkResultForJSONArray(result, okMessage, errorMessage);

            if (resultOK) {

                Log.i("MenuActivity", "ContestslistAmount=" + result.length());
                Log.i("MenuActivity", "contestONLY=" + result);

                // An empty array skips the rebuild, and loadContestsAdapter then lays out whatever
                // contestsList already holds, usually the empty list from onCreateView, which
                // gives a grid height of 0.
                if (result.length()>0) {
                    if (contestsList!=null) {
                        // A new list, so a repeated load replaces the earlier contests and does
                        // not append to them.
                        contestsList = null;
                        contestsList = new ArrayList<Contest>();
                    }

                    for(int i=0;i<result.length();i++) {

                        JSONObject contestItem = new JSONObject();

                        try {
                            // If this fails, contestItem stays an empty object, every getString
                            // below throws, and a Contest with all fields null is still added.
                            contestItem = result.getJSONObject(i);
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                        String id=null,name=null,image=null,time_left=null,price=null;
                        Boolean is_declared_winner=false,is_new=false;

                        try {
                            // Fields are read in order, and the first missing key stops the rest:
                            // a missing "price" leaves price null and is_new false, while id,
                            // name, image and time_left are kept.
                            id=  contestItem.getString("id");
                            name=  contestItem.getString("name");
                            image=  contestItem.getString("image");
                            time_left=  contestItem.getString("time_left");
                            price=  contestItem.getString("price");
                            is_new= contestItem.getBoolean("is_new");

                        } catch (JSONException e) {
                            Log.e("Contests contestExeption=",e.getMessage());
                        }


                        // is_declared_winner is never read from the JSON, so every Contest built
                        // here gets false.
                        Contest theContest = new Contest(id, name, image, time_left, price, is_declared_winner, is_new);
                        contestsList.add(theContest);

                    }

                }

                // Runs after every accepted response, including an empty one, so the grid height
                // always matches the current list.
                loadContestsAdapter();

            }

            // Stop the loader animation
            try {
                // Every path ends here, so this stops the loader on the UI thread, failures included.
                if (animationC != null  ) {
                    if (animationC.isRunning()) {
                        loaderContestDismiss();
                    }
                }
            } catch (Exception  e) {
                Log.e("Exeption", "ExeptionprogressDialog=" + e.toString());
            }


        }
    }
}
