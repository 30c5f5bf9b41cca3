/*
 * Shows the contest winners as a grid. onCreate sets up a custom action bar titled Winners, loads
 * session values from the USER_DATA preferences and starts AsyncTaskLoadWinners. That task fetches
 * contests/winners.json with the session email and token on a background thread. Its onPostExecute
 * turns each entry into a Contest flagged as a winner, stores them in the static
 * contestsWinnersList, and sizes and fills the grid. A loader animation runs from the task's
 * creation until onPostExecute ends, and both the action-bar arrow and the back button leave with
 * RESULT_OK.
 */
package co.sysadex.klap;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WinnersActivity extends ActionBarActivity {
    private final String LOG_TAG = "testCilceLifeFragment";
    SharedPreferences settings;
    public SharedPreferences.Editor editor;
    Context context;
    /*** SESSION DATA OF USER*/
    private static final String TOKEN_NULL = "";
    /**
     * Filled from shared preferences in onCreate; only the email and token are sent to the server.
     */
    String session_token, session_email, session_username, session_user_id;
    boolean session_receive_notifications,session_confirmed,session_rated,session_show_suggest_boost;
    public static String RESULT_CONTEST_IMAGE_OBJECT = "result_contest_image_object";
    ActionBar actionBar;
    ImageView img_action_bar;
    TextView title_action_bar;

    ProgressDialog progressDialog;

    public final static String ARG_ARTICLES_NUMBER = "options_number";

    View viewActionBar;

    Display displayphone;
    WindowManager windowsmanager;

    LinearLayout ll_content_discover;

    GridView gridviewWinners;

    public int direction;
    public boolean scrollWinnersEnable;
    public boolean scrollMainEnable;

    LockableScrollView scrollcontest;
    Contest contest;
    ImageView img_back_activity;
    ContestImage endcontest_modal_image;
    ContestImage boostImg;
    /**
     * Static, so the list is shared by all instances and survives the activity. onCreate and each
     * successful load replace it with a fresh list.
     */
    public static ArrayList<Contest> contestsWinnersList = null;


    ContestGridViewAdapter contestsAdapter;

    ImageView lw;
    private AnimationDrawable animationW, animationC;

    String fb_email = "";
    String fb_id = "";

    public String google_analytics_enabled = "";
    Tracker tracker;

    /**
     * Takes MenuActivity's static tracker as it is at construction. If that is null, the calls in
     * onCreate throw and the catch there absorbs the error.
     */
    public WinnersActivity(){
        tracker = MenuActivity.tracker;

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        google_analytics_enabled = getResources().getString(R.string.google_analytics_enabled);

        // Screen views are only sent when the resource string is exactly "yes".
        if(google_analytics_enabled.equals("yes")){
            try {
                tracker.setScreenName("Home");
                tracker.send(new HitBuilders.ScreenViewBuilder().build());
            }catch (Exception ex){
                ex.printStackTrace();
            }
        }


        actionBar = getSupportActionBar();

        actionBar.setDisplayOptions(actionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.custom_action_bar_discover);
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#ffffff")));
        actionBar.setHomeButtonEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(false);

        viewActionBar = actionBar.getCustomView();

        title_action_bar = (TextView) viewActionBar.findViewById(R.id.label_title_app);
        img_action_bar = (ImageView) viewActionBar.findViewById(R.id.image_title_app);

        img_action_bar.setVisibility(View.GONE);
        title_action_bar.setText("Winners");
        title_action_bar.setVisibility(View.VISIBLE);

        img_back_activity = (ImageView) viewActionBar.findViewById(R.id.arrow_back);
        img_back_activity.setVisibility(View.VISIBLE);

        img_back_activity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.w("CONTESTACTIVITY", "onBack");
                // Routes the arrow through onBackPressed so both exits return the same result.
                onBackPressed();
            }
        });

        this.context = this;
        this.settings = getSharedPreferences("USER_DATA", Context.MODE_PRIVATE);
        this.editor = settings.edit();
        // A missing token reads as an empty string.
        this.session_token = settings.getString("TOKEN", TOKEN_NULL);
        this.session_email = settings.getString("EMAIL", "");
        this.session_username = settings.getString("USERNAME", "");
        this.session_confirmed = settings.getBoolean("CONFIRMED", false);
        this.session_receive_notifications = settings.getBoolean("NOTIFICATIONS", false);
        this.session_user_id = settings.getString("USERID", "");
        this.session_rated = settings.getBoolean("RATED", false);

        windowsmanager = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
        displayphone = windowsmanager.getDefaultDisplay();

        progressDialog = MyCustomProgressDialog.ctor(this);

        // Starts each activity instance with an empty shared list, dropping winners from an
        // earlier screen.
        contestsWinnersList = null;
        contestsWinnersList = new ArrayList<Contest>();
        // The content view must be set before the findViewById calls below.
        setContentView(R.layout.activity_winners);

        lw = (ImageView) findViewById(R.id.img_loader_winner);

        lw.setBackgroundResource(R.drawable.request_animation);
        // Get the background, which has been compiled to an AnimationDrawable object.
        animationW = (AnimationDrawable) lw.getBackground();

        gridviewWinners = (GridView) findViewById(R.id.gridViewWinners);

        // Creating the task starts the loader right away on the UI thread. The request itself runs
        // in doInBackground.
        new AsyncTaskLoadWinners().execute();

    }
    /**
     * Gives the grid a fixed height that fits every row, assuming two columns of square cells each
     * half the screen width. For example, 5 contests give 5 % 2 = 1 plus 5 / 2 = 2, so 3 rows. On
     * a 1080-wide screen that is 540 * 3 = 1620.
     */
    private void loadContestsWinnersAdapter()
    {
        int itemImpar = contestsWinnersList.size() % 2;

        int amountRows = itemImpar + (contestsWinnersList.size() / 2);

        int heightGrid = displayphone.getWidth()/2 * amountRows;

        ViewGroup.LayoutParams layoutParams = gridviewWinners.getLayoutParams();
        layoutParams.height = heightGrid;
        gridviewWinners.setLayoutParams(layoutParams);

        contestsAdapter = new ContestGridViewAdapter(this, R.layout.grid_item_winner, contestsWinnersList);
        // assign adapter to grid view
        gridviewWinners.setAdapter(contestsAdapter);
    }
    public void loaderWinnerDismiss(){
        animationW.stop();
        lw.setVisibility(View.GONE);
    }

    public void loaderWinnerStart(){
        animationW.start();
        lw.setVisibility(View.VISIBLE);
    }

    /**
     * The constructor runs on the thread that creates the task, so loaderWinnerStart must be
     * called from the UI thread.
     */
    public class AsyncTaskLoadWinners extends AsyncTask<String, Integer, JSONArray> {

        public AsyncTaskLoadWinners(){

            loaderWinnerStart();
        }

        /**
         * Every failure, whether network, bad JSON or anything else, is logged and turns into a
         * null result for onPostExecute to handle.
         */
        @Override
        public JSONArray doInBackground(String... params) {

            RestClient api = new RestClient("contests/winners.json",WinnersActivity.this);

            try {
                api.AddParam("user_email", session_email);
                api.AddParam("user_token", session_token);

                String response = api.Execute(RestClient.RequestMethod.GET);

                // The response has to be a top-level JSON array; any other shape throws
                // JSONException and the method returns null.
                JSONArray contests = new JSONArray(response);

                return contests;
            }
            catch (JSONException e)
            {
                Log.e("AsyncTaskLoadWinners", "JSON Exception... Bad Json Response");
            } catch (IOException e) {
                Log.e("AsyncTaskLoadWinners", "IO Exception... No Internet Conection");
            } catch (Exception e){
                Log.e("AsyncTaskLoadWinners", "Exception... SomeThing Else");
                e.printStackTrace();
            }

            return null;
        }

        /**
         * Runs on the UI thread. The grid is rebuilt only when the error handler accepts the
         * result, but the loader is dismissed in every case.
         */
        @Override
        protected void onPostExecute(JSONArray result)
        {

            APIErrorsHandler error_handler = new APIErrorsHandler(WinnersActivity.this);

            if (error_handler.checkResultForJSONArray(result, "", "")) {
                Log.i("MenuActivity", "ContestsWinners=" + result.toString());


                // Replaces the shared list so a repeated load does not add the same winners twice.
                if (contestsWinnersList != null) {
                    contestsWinnersList = null;
                    contestsWinnersList = new ArrayList<Contest>();
                }
                if (result.length() > 0)
                {

                    for (int i1 = 0; i1 < result.length(); i1++) {
                        // If an entry cannot be read, this empty object stays, the first getString
                        // below throws, and a Contest with all-null fields is still added.
                        JSONObject contestItem = new JSONObject();

                        try {
                            contestItem = result.getJSONObject(i1);

                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }

                        String id = null;
                        String name = null;
                        String image = null;
                        String time_left = null;
                        String price = null;
                        // Every contest here is marked as a winner and never as new.
                        Boolean isWinner = true;
                        Boolean isNew = false;

                        // The fields are read in order, and the first missing key stops the
                        // reading. For example, an entry without price keeps id, name, image and
                        // time_left, and its price is null.
                        try{
                            id = contestItem.getString("id");
                            name = contestItem.getString("name");
                            image = contestItem.getString("image");
                            time_left = contestItem.getString("time_left");
                            price = contestItem.getString("price");

                            isNew = false;
                        }catch (JSONException e){
                            Log.e("ContentFragment", e.getMessage());
                        }

                        Contest theContest = new Contest(id, name, image, time_left, price,isWinner,isNew);

                        contestsWinnersList.add(theContest);
                    }

                }

                Log.e("AsyncTaskLoadWinners", "callBeforeContestWinner");

                // Also called for an empty array, which sets the grid height to 0 and binds an
                // empty adapter.
                loadContestsWinnersAdapter();
            }

            loaderWinnerDismiss();
        }
    }

    /**
     * Does not call super. It sets RESULT_OK with an intent naming MenuActivity and then finishes
     * the activity.
     */
    @Override
    public void onBackPressed() {
        Intent setIntent = new Intent(WinnersActivity.this, MenuActivity.class);
        setResult(Activity.RESULT_OK,setIntent);
        finish();
    }
}
