/*
 * Shows another user's public profile. onCreate reads the signed-in session from the USER_DATA
 * preferences, builds a custom action bar and two tabs that host the uploads and favourites
 * fragments, then starts AsyncTaskLoadUser for the user id passed in the intent. That task's
 * result goes to setDataUser, which fills the title, counters, avatar, medals and follow button.
 * Tapping the follow button runs AsyncTaskFollow, which posts to the server and reverts the button
 * when the server reports an unfollow. Both tasks sign their requests with the session email and
 * token read in onCreate and use the same progressDialog.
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
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.google.android.gms.analytics.Tracker;

import it.sephiroth.android.library.picasso.Picasso;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileOtherActivity extends ActionBarActivity{
    ImageView iv_profile,iv_follogin;
	EditText edittext_instagram_user,edittext_username,edittext_useremail;
	ProgressDialog progressDialog;

	Context context;
	TextView tv_following,tv_value_klaps,tv_value_photos,tv_value_followers,tv_value_following,title_action_bar;
	FrameLayout fl_content_follow,fl_content_center;
	LinearLayout content_btn_ok,ll_content_following,ll_content_followers;
	/**
	 * Default for the TOKEN and EMAIL lookups below when no session is stored.
	 */
	private static final String TOKEN_NULL = "";
	SharedPreferences settings;
	public SharedPreferences.Editor editor;
	String session_token,session_user_id,session_email,session_username;
	String fb_email="",fb_id="";
	/**
	 * Last user JSON accepted by AsyncTaskLoadUser; it is replaced on each valid load.
	 */
	JSONObject current_user;
	Tracker t =MenuActivity.tracker;

    String google_analytics_enabled = "";
    UploadsFragment uploadsFragment;
    FavoritesFragment favoritesFragment;
    ActionBar actionBar;
    public View viewActionBar;
    boolean session_confirmed,session_receive_notifications;
    ImageView img_action_bar, img_back_activity,img_btn_send;
    MenuActivity mActivity;
    LinearLayout label_confirm_email;

	public View view_profile;


	String visit_user = "";
	/**
	 * Id of the profile shown, taken from the "user_id" extra. It keeps its initial value when the
	 * intent has no extras, and both tasks and onResume use it as it stands.
	 */
	String user_id = "";
	String tag = "ProfileOther";
	String from_activity = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_other);
        context = this;
		view_profile = getWindow().getDecorView().getRootView();




        // The session keys below come from this same preference file. The editor is kept for the
        // writes in onResume and AsyncTaskLoadUser.
        settings = getSharedPreferences("USER_DATA", Context.MODE_PRIVATE);
        editor = settings.edit();

        actionBar = getSupportActionBar();
        // With only DISPLAY_SHOW_CUSTOM set, the home and title parts are hidden, so only the
        // custom layout is drawn.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.custom_action_bar);
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#ffffff")));
        viewActionBar = actionBar.getCustomView();

        img_back_activity = (ImageView) actionBar.getCustomView().findViewById(R.id.arrow_back);
        img_back_activity.setVisibility(View.VISIBLE);
        img_back_activity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The arrow in the custom bar behaves exactly like the system back key.
                onBackPressed();
            }
        });

       fl_content_center = (FrameLayout) viewActionBar.findViewById(R.id.fl_content_center);
       title_action_bar = (TextView) viewActionBar.findViewById(R.id.label_title_app);

        // MATCH_PARENT lets the centre frame span the bar, so the title it holds can use the full
        // width.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) fl_content_center.getLayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        fl_content_center.setLayoutParams(params);

        final float d = this.getResources().getDisplayMetrics().density;
        // Scales 3 dp to pixels and truncates: density 2.0 gives 6 px, and density 1.5 gives 4 px
        // (4.5 cut down).
        int margin_title = (int) (3 * d); // margin in pixels
        FrameLayout.LayoutParams llp = (FrameLayout.LayoutParams) title_action_bar.getLayoutParams();
        llp.setMargins(margin_title, 0, 0, 0);
        title_action_bar.setLayoutParams(llp);

        img_action_bar = (ImageView) viewActionBar.findViewById(R.id.image_title_app);
        // The logo and the OK button of the shared action bar layout are not used here; onPause
        // and onResume hide the button again.
        img_action_bar.setVisibility(View.GONE);
        
        content_btn_ok = (LinearLayout) viewActionBar.findViewById(R.id.content_btn_ok);
        content_btn_ok.setVisibility(View.GONE);

        session_token = settings.getString("TOKEN", TOKEN_NULL);
        session_email = settings.getString("EMAIL", TOKEN_NULL);
        session_username = settings.getString("USERNAME", "");
        session_confirmed = settings.getBoolean("CONFIRMED", false);
        session_receive_notifications = settings.getBoolean("NOTIFICATIONS", false);
        session_user_id = settings.getString("USERID", "");
        // One dialog instance serves both tasks and exists before either can run.
        progressDialog = MyCustomProgressDialog.ctor(ProfileOtherActivity.this);
        

        // Only whether a token and an email are present is logged, not the values themselves.
        Log.d(tag, "session_token present=" + !session_token.isEmpty());
        Log.d(tag, "session_email present=" + !session_email.isEmpty());
        Log.d("confirmed", "confirmed="+session_confirmed);



		// extras and getIntent().getExtras() are the same bundle. When it is null, nothing is
		// loaded and the profile views keep their layout defaults.
		Bundle extras = getIntent().getExtras();
				if (getIntent().getExtras() != null) {
					from_activity = getIntent().getStringExtra("from_calling");
					Log.w("CONTESTACTIVITY", " EXTRAS DIFERENTE DE NULL === fromcalling????" + from_activity);
					from_activity = extras.getString("from_calling");
					user_id = extras.getString("user_id");
					Log.i("tag", "paramsUserId="+user_id);
					// The request is only started here. Its onPostExecute runs on the main thread
					// after onCreate returns, so initializeFields has bound the views setDataUser
					// writes into by then.
					new AsyncTaskLoadUser(user_id).execute();
				}

				// Setting up the tabs
				
				 TabHost tabs=(TabHost)view_profile.findViewById(android.R.id.tabhost);
				 // setup() is required before addTab when the TabHost is found by id rather than
				 // hosted by a TabActivity.
				 tabs.setup();
				 
				 
				 TabHost.TabSpec spec=tabs.newTabSpec("mitab1");
				 // tab1 and tab2 are the containers the fragments are added to below, so each tab
				 // shows one fragment.
				 spec.setContent(R.id.tab1);
				 spec.setIndicator("Uploads");
				 
				 tabs.addTab(spec);
				 
				 spec=tabs.newTabSpec("mitab2");
				 spec.setContent(R.id.tab2);
				 spec.setIndicator("Favorites");
				 
				 tabs.addTab(spec);
				 



				TabWidget tw = (TabWidget) tabs.findViewById(android.R.id.tabs);
				View tabView1 = tw.getChildTabViewAt(0);
				TextView tv1 = (TextView) tabView1.findViewById(android.R.id.title);
				
				View tabView2 = tw.getChildTabViewAt(1);
				TextView tv2 = (TextView) tabView2.findViewById(android.R.id.title);
				  
				// Each tab child that has a title view gets the custom background. The height 87
				// is raw pixels, not scaled by density like the title margin.
				for( int i=0; i < tw.getChildCount(); i++ ){
				    View v = tw.getChildAt(i);
				    TextView tv = (TextView) v.findViewById(android.R.id.title);
				    if(tv!=null){
				    	v.setBackgroundResource(R.drawable.tab_drawable);
				    	v.getLayoutParams().height = 87;
				    }
				}

				// The tabs hold the visited user's uploads and favourites (the user the caller stored
				// as USERID_TO_VISIT), as MenuActivity does for Profile2Fragment.
				if (savedInstanceState == null) {
					// This runs only on a fresh start, because after recreation the
					// FragmentManager restores both fragments itself and adding them again would
					// stack duplicates.
					getSupportFragmentManager().beginTransaction().add(R.id.tab1, uploadsFragment = new UploadsFragment())
							.add(R.id.tab2, favoritesFragment = FavoritesFragment.newInstance(new Bundle())).commit();
				}
	            
	             
	        // Binds the counter, follow and list views and their listeners, which the load result
	        // later writes into.
	        initializeFields();
    }
	private void initializeFields(){

		tv_value_klaps = (TextView) view_profile.findViewById(R.id.tv_value_klaps);
		tv_value_photos = (TextView) view_profile.findViewById(R.id.tv_value_photos);
		tv_value_followers = (TextView) view_profile.findViewById(R.id.tv_value_followers);
		tv_value_following = (TextView) view_profile.findViewById(R.id.tv_value_following);
		tv_following = (TextView) view_profile.findViewById(R.id.tv_following);
        iv_follogin = (ImageView) view_profile.findViewById(R.id.iv_follogin);
        fl_content_follow = (FrameLayout) view_profile.findViewById(R.id.fl_content_follow);

		ll_content_following = (LinearLayout) view_profile.findViewById(R.id.ll_content_following);
		ll_content_followers = (LinearLayout) view_profile.findViewById(R.id.ll_content_followers);

        ll_content_following.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, FollowingActivity.class);
				// Request code 8 here and 9 for followers; neither intent carries extras.
				startActivityForResult(intent, 8);
			}
		});

		ll_content_followers.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, FollowersActivity.class);
				startActivityForResult(intent, 9);
			}
		});

        iv_profile = (ImageView) view_profile.findViewById(R.id.iv_profile);

        // The button switches to the Following look before the server answers. The server toggles:
        // when its answer's "case" is "unfollow", onPostExecute puts the Follow look back.
        fl_content_follow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iv_follogin.setBackgroundResource(R.drawable.btn_following);
                tv_following.setText("Following");
                tv_following.setTextColor(getResources().getColor(R.color.white));

                // Sends the current user_id. The constructor shows the progress dialog on this UI
                // thread before the request starts.
                new AsyncTaskFollow(user_id).execute();
            }
        });



        iv_profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.v("ImageProfileClick", "imageProfileClick");
            }
        });
	}

       //Here connects the data
    private void setDataUser(JSONObject user){
        // Each field sits in its own try, so a missing key skips only that part. In this first
        // block, though, a missing username also skips the following flag and the avatar.
        try{
            title_action_bar.setText(user.getString("username"));
            title_action_bar.setVisibility(View.VISIBLE);
            fl_content_follow.setVisibility(View.VISIBLE);
            // getBoolean throws when "following" is absent, which ends this block before the
            // avatar. A false value leaves the button as the layout defines it.
            if(user.getBoolean("following")){

				// This sets the src drawable, while the click handler sets the background.
				iv_follogin.setImageDrawable(getResources().getDrawable(R.drawable.btn_following));
                tv_following.setText("Following");
                tv_following.setTextColor(getResources().getColor(R.color.white));

            }

            // On Android, getString returns the text "null" for a JSON null and turns numbers into
            // text. The avatar is therefore loaded only when the value is neither empty nor that
            // literal.
            if(!user.getString("image").equals(null) && (!user.getString("image").equals("")) && !user.getString("image").equals("null")){


                // Picasso loads asynchronously, showing ic_profile_white while loading and on
                // failure.
                Picasso.with(context)
                        .load(user.getString("image"))
                        .placeholder(R.drawable.ic_profile_white)
                        .error(R.drawable.ic_profile_white)
                        .into(iv_profile);
            }
        }
        catch(JSONException e){
            e.printStackTrace();
        }
        try{
            if(!user.getString("klap_received").equals(null) && !user.getString("klap_received").equals("") && !user.getString("klap_received").equals("null") ){


                // Parsing normalises the number before display, so "012" is shown as "12".
                int klaps = Integer.parseInt(user.getString("klap_received"));

                tv_value_klaps.setText(String.valueOf(klaps));

            }
        }
        catch(JSONException e){
            e.printStackTrace();
        }
        try{
            if(!user.getString("images_count").equals(null) && !user.getString("images_count").equals("") && !user.getString("images_count").equals("null")) {


                // Unlike the klap count, the remaining counts are shown exactly as received,
                // without parsing.
                tv_value_photos.setText(user.getString("images_count"));
            }
        }
        catch(JSONException e){
            e.printStackTrace();
        }
        try{
            if(!user.getString("followers").equals(null) && !user.getString("followers").equals("") && !user.getString("followers").equals("null")){


                tv_value_followers.setText(user.getString("followers"));


            }
        }
        catch(JSONException e){
            e.printStackTrace();
        }

        try{
            if(!user.getString("follows").equals(null)&& !user.getString("follows").equals("") && !user.getString("follows").equals("null")){


                tv_value_following.setText(user.getString("follows"));


            }
        }
        catch(JSONException e){
            e.printStackTrace();
        }



        // A medal only changes when its count parses to more than zero. "3" sets the text to 3 and
        // shows the gold drawable; "0" or a non-number leaves both views as laid out.
        if(user.has("gold_images")){
            ImageView iv_medal1 = (ImageView) view_profile.findViewById(R.id.iv_medal1);
            TextView tv_value_gold = (TextView) view_profile.findViewById(R.id.tv_value_gold);
            try {
                int amountGold = Integer.valueOf(user.getString("gold_images"));
                if(amountGold > 0){
                    Log.e(tag, "amountGold=="+user.getString("gold_images"));
                    tv_value_gold.setText(user.getString("gold_images"));
                    iv_medal1.setImageDrawable(context.getResources().getDrawable(R.drawable.medal_gold));
                }
            } catch (JSONException | NumberFormatException e) {
                e.printStackTrace();
            }
        }

        // Same rule as gold, for the silver count and drawable.
        if(user.has("silver_images")){
            ImageView iv_medal2 = (ImageView) view_profile.findViewById(R.id.iv_medal2);
            TextView tv_value_silver = (TextView) view_profile.findViewById(R.id.tv_value_silver);
            try {
                int amountSilver = Integer.valueOf(user.getString("silver_images"));
                if(amountSilver > 0) {
                    tv_value_silver.setText(user.getString("silver_images"));
                    iv_medal2.setImageDrawable(context.getResources().getDrawable(R.drawable.medal_silver));
                }
            } catch (JSONException | NumberFormatException e) {
                e.printStackTrace();
            }

        }

        // Same rule again; the key and drawable are spelled "bronce".
        if (user.has("bronce_images")){
            ImageView iv_medal3 = (ImageView) view_profile.findViewById(R.id.iv_medal3);
            TextView tv_value_bronce = (TextView) view_profile.findViewById(R.id.tv_value_bronce);
            try {
                int amountBronce = Integer.valueOf(user.getString("bronce_images"));
                if(amountBronce > 0) {
                    tv_value_bronce.setText(user.getString("bronce_images"));
                    iv_medal3.setImageDrawable(context.getResources().getDrawable(R.drawable.medal_bronce));
                }
            } catch (JSONException | NumberFormatException e) {
                e.printStackTrace();
            }
        }

    }

	/**
	 * Posts a follow toggle for one user id. Because the constructor shows the progress dialog,
	 * the task must be created on the UI thread; onPostExecute dismisses the dialog at the end in
	 * both branches.
	 */
	public class AsyncTaskFollow extends AsyncTask<String, Integer, JSONObject> {
		String id_user = null;

		public AsyncTaskFollow(String _id_user) {
			id_user = _id_user;
			progressDialog.show();
		}

		@Override
		public JSONObject doInBackground(String... params) {

			// The id goes both in the path and as the "id" parameter, along with the session email
			// and token read in onCreate.
			RestClient api = new RestClient("users/" + id_user + "/follow.json", context);
			String response = null;

			try {

				api.AddParam("id", id_user);
				api.AddParam("user_email", session_email);
				api.AddParam("user_token", session_token);
				response = api.Execute(RestClient.RequestMethod.POST);

				// Every failure, including a body that is not a JSON object, ends in the null
				// return below, and onPostExecute then receives null.
				return new JSONObject(response);

			} catch (JSONException e) {

				Log.e("AsyncTaskFollow", "JSON Exception... Bad Json Response");

			} catch (IOException e) {

				Log.e("AsyncTaskFollow", "IO Exception... No Internet Conection");

				APIErrorsHandler apiErrorsHandler = new APIErrorsHandler((Activity) context);
				apiErrorsHandler.showNoIntenetMesage();

			} catch (Exception e) {

				Log.e("AsyncTaskFollow", "Exception... SomeThing Else");
				e.printStackTrace();

			}
			return null;
		}

		@Override
		protected void onPostExecute(JSONObject result) {

			// APIErrorsHandler decides, from the result and these two messages, whether the result
			// counts as valid.
			boolean validAPIResult = new APIErrorsHandler((Activity) context).checkResultForJSONObject(result, "Referidos actualizados!",
					"No se pudieron cargar tus datos, intentalo de nuevo");

			if (validAPIResult) {

				Log.i("ContestActivity", "Resultado MarkFollow======= " + result + "----------------");

				Log.i("ContestActivity", "Resultado MarkFollow size======= " + result.length());
				// optString does not throw when "case" is missing, so only an explicit "unfollow"
				// reverts the button. Any other answer keeps the Following look set by the click.
				if ("unfollow".equals(result.optString("case"))) {
					// Clearing the src drawable set by setDataUser lets the btn_follow background
					// underneath show.
					iv_follogin.setImageDrawable(null);
					iv_follogin.setBackgroundResource(R.drawable.btn_follow);
					tv_following.setText(R.string.follow);
					tv_following.setTextColor(getResources().getColor(R.color.red_original));
				}

			} else {
				Log.e("ContestActivity", "====  Respuesta no valida");
			}

			progressDialog.dismiss();

		}
	}
    
    /**
     * Fetches the visited user's JSON with GET and feeds it to setDataUser. It never shows the
     * dialog itself; it only dismisses it afterwards if the dialog is showing.
     */
    public class AsyncTaskLoadUser extends AsyncTask<String, Integer, JSONObject> {
		String id_user = null;

		public AsyncTaskLoadUser(String _id_user) {
			id_user = _id_user;
		}

		@Override
		public JSONObject doInBackground(String... params) {

			// Unlike the follow request, the id goes only in the path; the session email and token
			// are sent as parameters.
			RestClient api = new RestClient("users/" + id_user + ".json", context);
			String response = null;

			try {

				api.AddParam("user_email", session_email);
				api.AddParam("user_token", session_token);
				response = api.Execute(RestClient.RequestMethod.GET);

				return new JSONObject(response);

			} catch (JSONException e) {

				Log.e("AsyncTaskLoadUser", "JSON Exception... Bad Json Response");

			} catch (IOException e) {

				Log.e("AsyncTaskLoadUser", "IO Exception... No Internet Conection");

				APIErrorsHandler apiErrorsHandler = new APIErrorsHandler((Activity) context);
				apiErrorsHandler.showNoIntenetMesage();

			} catch (Exception e) {

				Log.e("AsyncTaskLoadUser", "Exception... SomeThing Else");
				e.printStackTrace();

			}
			return null;
		}

		@Override
		protected void onPostExecute(JSONObject result_user) {

			boolean validAPIResult = new APIErrorsHandler((Activity) context).checkResultForJSONObject(result_user, "Referidos actualizados!",
					"No se pudieron cargar tus datos, intentalo de nuevo");

			// The null check keeps this log from throwing when the request failed.
			Log.i("AsyncTaskLoadUser", "result_user======= " + (result_user == null ? null : result_user.optString("id")) + "----------------");

			if (validAPIResult) {

				current_user = null;

				Log.i("AsyncTaskLoadUser", "result_userSIZE======= " + result_user.length());
				
					current_user = result_user;
					// Stores again the CONFIRMED value read in onCreate, replacing whatever was
					// written to that key since.
					editor.putBoolean("CONFIRMED",session_confirmed);
					editor.commit();
                    setDataUser(current_user);
					// Re-reads the preferences so the VISITOTHERPROFILE check sees values written
					// after onCreate.
					settings = context.getSharedPreferences("USER_DATA", Context.MODE_PRIVATE);
					if (settings.getBoolean("VISITOTHERPROFILE",false)){
						// When that flag is set, both fragments have pageRequest set back to 0
						// once the user has loaded.
						uploadsFragment.pageRequest = 0;
						favoritesFragment.pageRequest=0;

					}						
					Log.e("AsyncTaskLoadUser", "current_user="+current_user.optString("id"));

			} else {
				Log.e("AsyncTaskLoadUser", "====  Respuesta no valida");
			}

            try{
                // Dismisses only a dialog that is showing, and the try keeps a failing dismiss
                // from propagating out of onPostExecute.
                if (progressDialog != null && progressDialog.isShowing()){
                    progressDialog.dismiss();
                }
            }catch (Exception e){
                Log.e("Exeption", "ExeptionprogressDialog=" + e.toString());
            }

		}
	}

	@Override
	public void onPause(){
		super.onPause();
        // The shared OK button is hidden on every pause as well as every resume.
        content_btn_ok.setVisibility(View.GONE);
	}
    @Override
    public void onResume(){
        super.onResume();
        content_btn_ok.setVisibility(View.GONE);
        // The tabs and the followers lists read the shown user from USERID_TO_VISIT, which the
        // screens opened from here overwrite, as Profile2Fragment.onResume does for the own one.
        editor.putString("USERID_TO_VISIT", user_id);
        editor.commit();

    }
}
