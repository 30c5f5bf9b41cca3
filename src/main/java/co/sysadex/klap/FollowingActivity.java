/*
 * Shows the list of users that a given user follows, lets the session user follow or unfollow each
 * of them, and narrows the list by name. onCreate reads the session from the USER_DATA preferences
 * and starts AsyncTaskLoadFollowing, whose answer fills userArrayList and userArrayListAux and
 * goes to loadFollowersIntoList, which puts a FollowersListAdapter on the ListView. Typing in the
 * search box runs that adapter's filter, which narrows the loaded users locally and also starts
 * AsyncTaskSearchTerm, whose server results replace the list and its adapter. Each row's follow
 * button switches its entry at once, and AsyncTaskDoFollowing then posts the change and keeps or
 * undoes the switch by the answer.
 */
package co.sysadex.klap;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import it.sephiroth.android.library.picasso.MemoryPolicy;
import it.sephiroth.android.library.picasso.Picasso;

import java.io.IOException;
import java.util.ArrayList;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FollowingActivity extends ActionBarActivity {

    public static final String RESULT_FOLLOWER_OBJECT = "result_follower_object";

    ListView listView;

    ProgressDialog progressDialog;
    /**
     * The activity itself, set in onCreate; the tasks and the adapter use it for resources and
     * requests and cast it to Activity for APIErrorsHandler.
     */
    Context context;

    /**
     * The users the current adapter shows; each load or search result puts a new list here and
     * hands it to a new adapter, which keeps it as its backing list.
     */
    ArrayList<User> userArrayList = null;
    /**
     * Every user loaded from the following list, kept across searches; the filter restores a copy
     * of it when the search text is empty, and search results are never added to it.
     */
    ArrayList<User> userArrayListAux = null;

    //Session
    SharedPreferences settings;
    /**
     * Rows write USERID_TO_VISIT through this shared editor before opening a profile.
     */
    public SharedPreferences.Editor editor;

    String session_token;
    String session_email;
    String session_username;
    boolean session_confirmed;
    boolean session_receive_notifications;
    String session_user_id;
    /**
     * Whose following list is loaded; static, so every instance of this activity shares it, and
     * each onCreate rereads it from USER_DATA.
     */
    static String session_userid_to_visit;

    // LocalLogin ---------------
    private static final String TOKEN_NULL = "";
    /**
     * Null until the first load finishes; loadFollowersIntoList relies on that to add the search
     * watcher only once.
     */
    FollowersListAdapter myAdapter;

    //Facebook
    String fb_email = "";
    String fb_id = "";
    String from_activity = "";

    //ActionBar
    ActionBar actionBar;
    ImageView img_back_activity;
    ImageView img_action_bar;
    TextView title_action_bar;
    View viewActionBar;

    // Timer
    ArrayList<TimerTask> timerTaskArrayList = null;

    //MenuActivity
    MenuActivity menuActivity;
    MyScrollView scrollView;

    EditText ed_search;

    /**
     * The latest server search, kept so the next filtering can cancel it while it still runs.
     */
    AsyncTask searchTerm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_following);

        context = this;

        actionBar = getSupportActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.custom_action_bar_discover);
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#ffffff")));
        actionBar.setHomeButtonEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(false);

        viewActionBar = actionBar.getCustomView();
        title_action_bar = (TextView)viewActionBar.findViewById(R.id.label_title_app);
        title_action_bar.setText(getResources().getString(R.string.following));
        img_action_bar = (ImageView)viewActionBar.findViewById(R.id.image_title_app);
        img_action_bar.setVisibility(View.GONE);
        title_action_bar.setVisibility(View.VISIBLE);

        img_back_activity = (ImageView)viewActionBar.findViewById(R.id.arrow_back);
        img_back_activity.setVisibility(View.VISIBLE);
        img_back_activity.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Log.w("CONTESTACTIVITY", "onBack");
                onBackPressed();
            }
        });

        // Built before the load task below, whose constructor shows it.
        progressDialog = MyCustomProgressDialog.ctor(context);

        //LOAD DATA
        settings = context.getSharedPreferences("USER_DATA", Context.MODE_PRIVATE);
        editor = settings.edit();

        // Keys missing from USER_DATA fall back to TOKEN_NULL or false.
        session_token = settings.getString("TOKEN", TOKEN_NULL);
        session_email = settings.getString("EMAIL", TOKEN_NULL);
        session_username = settings.getString("USERNAME", TOKEN_NULL);
        session_confirmed = settings.getBoolean("CONFIRMED", false);
        session_receive_notifications = settings.getBoolean("NOTIFICATIONS", false);
        session_user_id = settings.getString("USERID", TOKEN_NULL);
        // This id picks whose following list is loaded; a tap on a row's name or picture rewrites
        // it before another profile opens.
        session_userid_to_visit = settings.getString("USERID_TO_VISIT", TOKEN_NULL);

        userArrayList = new ArrayList<User>();
        userArrayListAux = new ArrayList<User>();

        listView = (ListView) findViewById(R.id.listview);

        ed_search = (EditText)findViewById(R.id.ed_search);
        // The box cannot take focus until it is touched; the touch listener then allows focus in
        // touch mode and returns false, so the EditText still processes that same touch.
        ed_search.setFocusable(false);
        ed_search.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ed_search.setFocusableInTouchMode(true);
                return false;
            }
        });


        // Built on the UI thread because its constructor shows the progress dialog; its answer
        // builds the first adapter.
        new AsyncTaskLoadFollowing().execute();

    }

    /**
     * Builds a new adapter over the current userArrayList. The search watcher is added on the
     * first call only; it reads the myAdapter field when text changes, so it filters the newest
     * adapter.
     */
    public void loadFollowersIntoList() {
        if (myAdapter == null) {
        ed_search.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence cs, int arg1, int arg2,
                                      int arg3) {
                // Runs the filter of whatever adapter myAdapter holds when the text changes;
                // Filter computes on a worker thread and publishes on the UI thread.
                myAdapter.getFilter().filter(cs);
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1,
                                          int arg2, int arg3) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
            }

        });
        }
        // The adapter copies userArrayList into its own filter lists here, so later changes to
        // that list do not reach the filter.
        myAdapter = new FollowersListAdapter(context, R.layout.item_follower, userArrayList);
        // assign the list adapter
        listView.setAdapter(myAdapter);
    }

    /**
     * Posts to the user's follow endpoint; the request names no direction, and the "case" field of
     * the answer, read in onPostExecute, sets the entry's state.
     */
    public class AsyncTaskDoFollowing extends AsyncTask<String, Integer, JSONObject> {

        String id_user = null;

        public AsyncTaskDoFollowing(final String _id_user) {
            id_user = _id_user;
        }

        @Override
        public JSONObject doInBackground(String... params) {

            RestClient api = new RestClient("users/" + id_user + "/follow.json",context);

            try{

                // The id goes both in the path and as a parameter, together with the session email
                // and token.
                api.AddParam("id", id_user);
                api.AddParam("user_email", session_email);
                api.AddParam("user_token", session_token);
                String response = api.Execute(RestClient.RequestMethod.POST);
                JSONObject mainObject = new JSONObject(response);

                return mainObject;

            } catch (JSONException e){
                Log.e("AsyncTaskMarkClapped", "JSON Exception... Bad Json Response");
            } catch (IOException e){
                Log.e("AsyncTaskMarkClapped", "IO Exception... No Internet Conection");

                APIErrorsHandler apiErrorsHandler = new APIErrorsHandler((Activity) context);
                apiErrorsHandler.showNoIntenetMesage();

            } catch(Exception e){
                Log.e("AsyncTaskMarkClapped", "Exception... SomeThing Else");
                e.printStackTrace();
            }

            // Every caught failure ends here with null; only the IO case also shows the
            // no-internet message.
            return null;
        }

        /**
         * The views changed here belong to the row that shows the user whose id equals id_user, and
         * only that list entry changes state.
         */
        protected void onPostExecute(JSONObject result){
            Log.i("ContestActivity", "onPostExecuteKlaped =======");

            APIErrorsHandler handler = new APIErrorsHandler((Activity) context);
            if(handler.checkResultForJSONObject(result, "", "")){
                Log.i("ContestActivity", "Resultado MarkView ======= "+result+"----------------");

                for (int i2 = 0; i2 < userArrayList.size(); i2++) {

                    User user = userArrayList.get(i2);
                    // The row that shows this user now, found by its tag; none while the user's
                    // row is scrolled away, and getView then binds it from the list.
                    View item_image = listView.findViewWithTag(user);
                    TextView tv_following = item_image == null ? null : (TextView) item_image.findViewById(R.id.tv_following);

                    ImageView iv_following = item_image == null ? null : (ImageView) item_image.findViewById(R.id.iv_follogin);
                    if(user.getId().equals(id_user)){
                    try {
                        // "follow" marks the entry followed and any other value unfollowed; a
                        // missing "case" throws JSONException, which is only logged, so the entry
                        // keeps the state the tap gave it.
                        if("follow".equals(result.getString("case"))){
                            userArrayList.get(i2).setFollowing(true);
                            if(item_image != null){
                                String text = context.getResources().getString(R.string.following);
                                tv_following.setText(text);
                                tv_following.setTextColor(context.getResources().getColor(R.color.white));
                                iv_following.setBackgroundResource(R.drawable.btn_following);
                            }
                        }else {

                            userArrayList.get(i2).setFollowing(false);
                            if(item_image != null){
                                String text = context.getResources().getString(R.string.follow);
                                tv_following.setText(text);
                                tv_following.setTextColor(context.getResources().getColor(R.color.red_original));
                                iv_following.setBackgroundResource(R.drawable.btn_follow);
                            }
                        }
                    }catch (JSONException e){
                        e.printStackTrace();
                    }
                    }
                }

            } else{
                Log.e("ContestActivity", "====  Respuesta no valida");
                // The tap switched the entry at once; the request failed, so it is switched back.
                for (User user : userArrayList) {
                    if (user.getId().equals(id_user)) user.setFollowing(!user.following);
                }
                // Rebinds the visible rows, since getView sets each button from its entry's
                // following flag.
                myAdapter.notifyDataSetChanged();
            }
        }
    }


    /**
     * Loads the following list once, and its constructor must run on the UI thread because it
     * shows the progress dialog.
     */
    public class AsyncTaskLoadFollowing extends AsyncTask<String, Integer, JSONArray> {

        String url = ""; // ADD THE URL NAME

        public AsyncTaskLoadFollowing() {
            progressDialog.show();
        }

        @Override
        public JSONArray doInBackground(String... params) {
            RestClient api;
            // Both branches put the same id in the path, because the else branch runs only when
            // the two ids are equal.
            if(!session_userid_to_visit.equals(session_user_id)) {
                api = new RestClient("users/" + session_userid_to_visit + "/following.json",context);
            } else {
                api = new RestClient("users/" + session_user_id + "/following.json",context);
            }
            try {
                Log.i("tag", "data_sessionId=" + session_user_id);
                Log.i("tag", "data_sessionEmail present=" + !session_email.isEmpty());

                api.AddParam("user_email", session_email);
                api.AddParam("user_token", session_token);

                String response = api.Execute(RestClient.RequestMethod.GET);

                JSONArray jsonArray = new JSONArray(response);

                return jsonArray;

            } catch (JSONException e) {
                Log.e("AsyncTaskLoadFollowings", "JSON Exception... Bad Json Response");
            } catch (IOException e) {
                Log.e("AsyncTaskLoadFollowings", "IO Exception... No Internet Conection");

                APIErrorsHandler apiErrorsHandler = new APIErrorsHandler((Activity) context);
                apiErrorsHandler.showNoIntenetMesage();
            } catch (Exception e) {
                Log.e("AsyncTaskLoadFollowings", "Exception... SomeThing Else");
                e.printStackTrace();
            }

            return null;
        }

        protected void onPostExecute(final JSONArray result){

            APIErrorsHandler handler = new APIErrorsHandler((Activity) context);
            // When the check fails, the list is left as it was and only the dialog is dismissed
            // below.
            if(handler.checkResultForJSONArray(result, "", "")){

                // An empty array still builds an adapter, over a new empty list, so the list view
                // shows no rows.
                if(result.length() > 0){

                    Log.i("AsyncTaskLoadFollowings", "resultFollowins=" + result.toString());

                    // A fresh list, so the previous adapter's backing list is left untouched.
                    userArrayList = new ArrayList<User>();

                    for (int i = 0; i < result.length(); i++) {

                        JSONObject object = new JSONObject();

                        try {

                            // Fills fixed values for keys the list does not show and copies
                            // "image" into "image_profile", which getView loads, changing the
                            // objects inside result before each one goes to the User constructor;
                            // an entry without "image" throws JSONException and is skipped.
                            result.getJSONObject(i).put("name", "followins");
                            result.getJSONObject(i).put("image_profile", result.getJSONObject(i).getString("image"));
                            result.getJSONObject(i).put("email", "none");
                            result.getJSONObject(i).put("city", "none");
                            result.getJSONObject(i).put("birthdate", "none");
                            result.getJSONObject(i).put("gender", "none");
                            result.getJSONObject(i).put("code_referal", "none");
                            result.getJSONObject(i).put("recive_notifications", "none");
                            // Each loaded entry starts with the server's "following" (followed
                            // when absent), so another user's list shows the session user's state.
                            result.getJSONObject(i).put("following", result.getJSONObject(i).optBoolean("following", true));

                            JSONObject json_user = result.getJSONObject(i);

                            User user_temp = new User(json_user);

                            userArrayList.add(user_temp);

                            // Also kept in userArrayListAux, the pool that an empty search text
                            // restores.
                            userArrayListAux.add(user_temp);


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                    Log.i("AsyncTaskLoadFollowings", "resultFollowinsSIZE=" + userArrayList.size());

                    // Built after the loop, so the adapter sees every entry that parsed.
                    loadFollowersIntoList();

                } else{
                    Log.i("AsyncTaskLoadFollowings", "loadAdapterDefault-Result<1=");

                    userArrayList = new ArrayList<User>();

                    loadFollowersIntoList();
                }

            }

            // Runs whether or not the answer passed the check, so the dialog shown by the
            // constructor goes away in both cases.
            try{
                if(progressDialog != null || progressDialog.isShowing()){
                    progressDialog.dismiss();
                }

            }catch (Exception e){
                Log.e("Exeption", "ExeptionprogressDialog="+e.toString());
            }

        }
    }

    /**
     * Asks users/by_term.json for users that match the typed text; a run cancelled by a newer
     * search never reaches onPostExecute, because AsyncTask calls onCancelled instead.
     */
    public class AsyncTaskSearchTerm extends AsyncTask<String, Integer, JSONArray> {

        String term = "";

        public AsyncTaskSearchTerm(final String _term) {
            term = _term;
        }

        @Override
        public JSONArray doInBackground(String... params) {

            RestClient api = new RestClient("users/by_term.json",context);

            try{
                Log.i("tag", "data_sessionId="+session_user_id);
                Log.i("tag", "data_sessionEmail present="+!session_email.isEmpty());
                Log.i("tag", "data_sessionTerm="+term);

                api.AddParam("user_email", session_email);
                api.AddParam("user_token", session_token);
                api.AddParam("term", term);



                String response = api.Execute(RestClient.RequestMethod.GET);

                JSONArray jsonArray = new JSONArray(response);

                return jsonArray;

            } catch (JSONException e){
                Log.e("AsyncTaskSearchTerm", "JSON Exception... Bad Json Response");
            } catch (IOException e){
                Log.e("AsyncTaskSearchTerm", "IO Exception... No Internet Conection");

                APIErrorsHandler apiErrorsHandler = new APIErrorsHandler((Activity) context);
                apiErrorsHandler.showNoIntenetMesage();
            } catch ( Exception e){
                Log.e("AsyncTaskSearchTerm", "Exception... SomeThing Else");
                e.printStackTrace();
            }

            return null;
        }

        protected void onPostExecute(final JSONArray result){

            APIErrorsHandler handler = new APIErrorsHandler((Activity) context);
            // An invalid answer or an empty array leaves the list as the local filter left it.
            if(handler.checkResultForJSONArray(result, "", "")){

                Log.i("AsyncTaskSearchTerm", "resultTerms=" + result.toString());

                if(result.length() > 0){

                    Log.i("AsyncTaskSearchTerm", "resultTerms=" + result.toString());

                    // Applies the answer only while the box still holds text, so a reply that
                    // arrives after the box was emptied does not replace the restored list.
                    if(ed_search.getText().toString().length() != 0) {


                        // The old list is the current adapter's backing list; clearing it empties
                        // that adapter's rows before the new list and adapter take over.
                        if(userArrayList != null) {
                            userArrayList.clear();
                            userArrayList = new ArrayList<User>();
                        }

                        for (int i = 0; i < result.length(); i++) {

                            JSONObject object = new JSONObject();

                            try {

                                // Same padding as in the load task, but userArrayListAux is left
                                // alone here, so emptying the box later brings back the loaded
                                // users rather than these results.
                                result.getJSONObject(i).put("name", "followins");
                                result.getJSONObject(i).put("image_profile", result.getJSONObject(i).getString("image"));
                                result.getJSONObject(i).put("email", "none");
                                result.getJSONObject(i).put("city", "none");
                                result.getJSONObject(i).put("birthdate", "none");
                                result.getJSONObject(i).put("gender", "none");
                                result.getJSONObject(i).put("code_referal", "none");
                                result.getJSONObject(i).put("recive_notifications", "none");

                                // A "following" value is kept as sent; an entry without one is
                                // shown as followed.
                                if(result.getJSONObject(i).has("following")) {
                                    result.getJSONObject(i).put("following", result.getJSONObject(i).get("following"));
                                } else {
                                    result.getJSONObject(i).put("following", true);
                                }


                                JSONObject json_user = result.getJSONObject(i);

                                User user_temp = new User(json_user);

                                userArrayList.add(user_temp);


                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }

                        Log.e("AsyncTaskSearchTerm", "resultFollowinsResponseLength>0=" + userArrayList.size());
                        Log.i("AsyncTaskSearchTerm", "resultFollowinsSIZE=" + userArrayList.size());

                        // The new adapter's filter now matches later text against these results;
                        // the search watcher is not added a second time because myAdapter is no
                        // longer null.
                        loadFollowersIntoList();



                    }
                }
            }
        }
    }

    /**
     * ArrayAdapter that draws follower rows. list_original is the pool the filter searches and
     * list_second holds the rows getView reads; both are copies, so the adapter's clear and add,
     * which change the backing list, do not empty them.
     */
    private class FollowersListAdapter extends ArrayAdapter<User> {

        public ArrayList<User>list_second;
        private ArrayList<User> list_original = null;
        private Filter filter;

        public FollowersListAdapter(final Context context, int resourceId, final ArrayList<User> listElements) {
            super(context, resourceId, listElements);
            list_original = new ArrayList<User>(listElements);
            list_second = new ArrayList<User>(listElements);
        }

        @Override
        public Filter getFilter() {
            // One filter per adapter, created on first use.
            if (filter == null){
                filter = new ClientNameFilter();
            }

            return filter;
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View view = convertView;
            // Inflated without a parent when no recycled view is given; a recycled row keeps the
            // previous user's look until the binding below overwrites it.
            if (view == null) { // no view to re-use, create new
                LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = vi.inflate(R.layout.item_follower, null);
            }

            // Reads list_second, which publishResults keeps equal in content to the backing list
            // whose size sets the row count.
            final User listElement = list_second.get(position);
            if (listElement != null) {

                // The tag lets AsyncTaskDoFollowing find this row through its user.
                view.setTag(listElement);

                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Log.i("CityActivity","City Seleccionada");
                    }
                });


                TextView tv_username = (TextView) view.findViewById(R.id.tv_username);
                tv_username.setText(listElement.username);
                tv_username.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {

                        Intent intent = new Intent(FollowingActivity.this, ProfileOtherActivity.class);
                        intent.putExtra("user_id", listElement.id);
                        // commit writes at once, so USERID_TO_VISIT holds the new id before the
                        // profile screen starts; onCreate of this activity reads the same key.
                        editor.putString("USERID_TO_VISIT", listElement.id);
                        editor.commit();
                        FollowingActivity.this.startActivityForResult(intent, 11);
                    }
                });
                ImageView image_enterprise = (ImageView) view.findViewById(R.id.image_enterprise);
                // NO_CACHE skips Picasso's memory cache for both lookup and storage, so each bind
                // loads the picture again; the preload image shows while it loads and when loading
                // fails.
                Picasso.with(context)
                        .load(listElement.image_profile)
                        .memoryPolicy(MemoryPolicy.NO_CACHE)
                        .placeholder(R.drawable.img_preload)
                        .error(R.drawable.img_preload)
                        .into(image_enterprise);
                // A tap on the picture does the same as a tap on the name.
                image_enterprise.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        Intent intent = new Intent(FollowingActivity.this, ProfileOtherActivity.class);
                        intent.putExtra("user_id", listElement.id);
                        editor.putString("USERID_TO_VISIT", listElement.id);
                        editor.commit();
                        FollowingActivity.this.startActivityForResult(intent, 11);
                    }
                });

                final ImageView iv_following = (ImageView) view.findViewById(R.id.iv_follogin);
                final TextView tv_following = (TextView) view.findViewById(R.id.tv_following);

                // The row and the entry are switched before the request is sent, so the tap shows
                // at once and AsyncTaskDoFollowing later confirms or undoes it.
                iv_following.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {

                        if (listElement.following) {
                            iv_following.setBackgroundResource(R.drawable.btn_follow);
                            tv_following.setText(getResources().getString(R.string.follow));
                            tv_following.setTextColor(getResources().getColor(R.color.red_original));
                            listElement.setFollowing(false);
                        } else {
                            iv_following.setBackgroundResource(R.drawable.btn_following);
                            tv_following.setText(getResources().getString(R.string.following));
                            tv_following.setTextColor(getResources().getColor(R.color.white));
                            listElement.setFollowing(true);
                        }

                        new AsyncTaskDoFollowing(listElement.id).execute();
                    }
                });


                if(listElement.id.equals("1719")){
                    Log.i("dimesionList","listNotificationsElementUserFollowing="+listElement.following);
                }

                // Sets the button from the entry on every bind, because a recycled row would
                // otherwise keep the state of the user it showed before.
                if (listElement.following) {
                    String text = context.getResources().getString(R.string.following);
                    tv_following.setText(text);
                    tv_following.setTextColor(context.getResources().getColor(R.color.white));
                    iv_following.setBackgroundResource(R.drawable.btn_following);

                } else {
                    String text = context.getResources().getString(R.string.follow);
                    tv_following.setText(text);
                    tv_following.setTextColor(context.getResources().getColor(R.color.red_original));
                    iv_following.setBackgroundResource(R.drawable.btn_follow);

                }
            }
            return view;
        }


        /**
         * performFiltering runs on the filter's worker thread, and publishResults runs on the UI
         * thread.
         */
        private class ClientNameFilter extends Filter {

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {

                FilterResults results = new FilterResults();
                // Matching ignores case: both the text and each username are lowered.
                String prefix = constraint.toString().toLowerCase();
                // Empty text restores a copy of userArrayListAux, every loaded user, and starts no
                // server search.
                if (prefix == null || prefix.length() == 0) {
                    ArrayList<User> list = new ArrayList<User>(userArrayListAux);
                    results.values = list;
                    results.count = list.size();
                } else {
                    ArrayList<User> list = new ArrayList<User>(list_original);
                    ArrayList<User> nlist = new ArrayList<User>();
                    int count = list.size();
                    Log.i("tag","filterCount="+count);
                    // One server search per filtering, started on the UI thread.
                    runOnUiThread(new Runnable() {
                        // Posted to the UI thread because performFiltering runs on a worker thread
                        // and the search task has to be built and started from the UI thread.
                        public void run() {
                            //set flag for send task
                            Boolean sendTask = false;
                            // A search still running is cancelled, so only the newest term's
                            // answer reaches onPostExecute; every branch then starts a search for
                            // this prefix.
                            if (searchTerm != null) {
                                if (searchTerm.getStatus() == AsyncTask.Status.RUNNING) {
                                    searchTerm.cancel(true);
                                    sendTask = true;
                                } else {
                                    sendTask = true;
                                }
                            } else {
                                sendTask = true;
                            }
                            if (sendTask) {
                                searchTerm = new AsyncTaskSearchTerm(prefix).execute();
                            }
                        }
                    });
                    // For example, typing "An" gives prefix "an", which keeps a user named
                    // "Daniel" because "daniel" contains it; with no users, results stay empty and
                    // publishResults only clears the list.
                    if(count > 0) {
                        for (int i = 0; i < count; i++) {
                            User user = list.get(i);
                            String value = user.username.toLowerCase();

                            if (value.contains(prefix)) {
                                nlist.add(user);
                            }
                        }
                        results.values = nlist;
                        results.count = nlist.size();
                    }
                }

                return results;

            }

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Replaces list_second first, then clear and add rewrite the backing list given at
                // construction with the same users, each add notifying the list view.
                list_second = (ArrayList<User>)results.values;
                clear();
                if(list_second != null) {
                    int count = list_second.size();
                    for (int i = 0; i < count; i++) {
                        User user = list_second.get(i);
                        add(user);
                    }
                }
        }

        }

    }

}
