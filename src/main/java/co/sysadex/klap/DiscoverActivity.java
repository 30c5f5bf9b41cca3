/*
 * Shows a paged, filterable feed of contest photos and lets the user clap, share, report or open
 * the uploader's profile from each row. onCreate wires the views, dialogs and analytics, may start
 * AsyncTaskLoadBoots to fill contestBootsList, and then starts AsyncTaskLoadContests for the "top"
 * filter. Each contest load appends one page to contestImagesList, draws it through
 * loadContestImagesAdapter (which inserts the horizontal boosted row from loadHorizontalBoots
 * before the third row) and then increments pageRequest. pageRequest, method_to_call and
 * enabled_request are shared by the filter tabs, the scroll-stop listener and the load task, and
 * together they decide when the next page is fetched or the list is rebuilt from page zero. The
 * other AsyncTasks post claps, reports and views to the server with the email and token read from
 * SharedPreferences.
 */
package co.sysadex.klap;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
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
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import it.sephiroth.android.library.picasso.MemoryPolicy;
import it.sephiroth.android.library.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The AsyncTask subclasses below are inner classes, so they read and write this activity's fields
 * directly. Their constructors and onPostExecute run on the main thread, and doInBackground runs
 * on a worker thread.
 */
public class DiscoverActivity extends ActionBarActivity{

	//VARIABLES TO DEBUG
	String tag = "DiscoverActivity";
	
	//Tracker for Analytics
	public static Tracker tracker;
	/**
	 * tracker and analytics are static and are assigned only in onCreate, when
	 * google_analytics_enabled is "yes". Every use below checks that flag first and wraps the hit
	 * in a try, so analytics can be off or failing without stopping the click that sent it.
	 */
	public static GoogleAnalytics analytics;
	public static String RESULT_CONTEST_OBJECT = "result_contest_object";
	/**
	 * Holds every page fetched so far for the current filter, in server order. It is static, so
	 * all instances of this activity share it. The AsyncTaskLoadContests constructor empties it
	 * when pageRequest is 0, and loadContestImagesAdapter slices it by page.
	 */
	public static ArrayList<ContestImage> contestImagesList = null;
	/**
	 * Holds the boosted images for the horizontal row. AsyncTaskLoadBoots fills it, and the filter
	 * tabs don't clear it, so every rebuilt first page shows the same boosted cards.
	 */
	public static ArrayList<ContestImage> contestBootsList = null;
	Typeface HelveticaNeue_Thin;
	ActionBar actionBar;
	View viewActionBar;
	TextView title_action_bar;
	ImageView img_action_bar;
	ImageView img_back_activity;
	TextView tv_top,tv_trending,tv_new;
	View v_top,v_trending,v_new;
	/**
	 * The filter in use. Only "top", "trending" and "new" are ever assigned, and
	 * AsyncTaskLoadContests maps each one to an endpoint. It is kept in a field so that a
	 * scroll-triggered next page uses the same filter as the rows already on screen.
	 */
	String method_to_call="top";
	/**
	 * A new instance is created each time loadHorizontalBoots runs. isViewVisibleH measures
	 * against whichever instance was built last.
	 */
	MyHorizontalScrollView hsv;
	
	boolean session_confirmed;
	boolean session_receive_notifications;
	String session_email;
	String session_username;
	String session_token;
	String session_user_id;
	private static final String TOKEN_NULL = "";
	public SharedPreferences.Editor editor;
	/**
	 * USER_DATA preferences. They are read once in onCreate for the session fields, and
	 * USERID_TO_VISIT is written to them whenever a profile is opened from a row.
	 */
	SharedPreferences settings;
	
	//OBJECTS REQUEST
	AsyncTask loadContest;
	
	// REPORT AND PROFILE DIALOGUES
	Dialog dialog_report1;
	/**
	 * The _h dialogs serve the boosted row and the plain ones serve the vertical list. In each
	 * pair, the text_report view of the first dialog opens the second, which holds the reason
	 * radio group and the send button. All of them are built once in onCreate and reused by every
	 * row.
	 */
	Dialog dialog_report1_h;
	Dialog dialog_report2;
	Dialog dialog_report2_h;
	Dialog dialog_profile;
	Contest contest;
	
	public static final String ACTIVITY_FROM = "activity_contest";
	public static final String ACTIVITY_FROM_FLAG = "infowinner";
	private RadioGroup radioSubjectGroupReport;
	private RadioButton radioSubjectSelected;
	private RadioGroup radioSubjectGroupReport_h;
	private RadioButton radioSubjectSelected_h;
	
	/**
	 * Receives Facebook share results through onActivityResult. It is created before shareDialog
	 * registers its callback on it.
	 */
	CallbackManager callbackManager;
	
	TextView info_oneplace_winner;
	ImageView img_back_layout_winner;
	TextView text_one_place;
	TextView txt_time_left;
	
	
	/**
	 * Sentences used for the share text. A list row joins the first two with a space, and a
	 * boosted card concatenates them with the clap count, the contest name and the app name.
	 */
	String text_content31;
	String text_content32;
	String text_content33;
	String text_title;
	String text_content_general;
	String web_page;
	
	/**
	 * A single share dialog used by every row and card.
	 */
	ShareDialog shareDialog;
	
	
	/**
	 * The row view of the most recent clap tap. AsyncTaskDoClapped copies it when the task is
	 * constructed, so a later tap doesn't redirect an earlier response.
	 */
	View item_image;
	Button btn_close;
	MyScrollView scrollView;
	/**
	 * Holds the main image view of every drawn row, boosted cards included. It is cleared whenever
	 * the list is rebuilt from page zero.
	 */
	ArrayList<View> scrollItems;
	/**
	 * Holds only the boosted-card images. The horizontal scroll-stop listener walks this list to
	 * decide which cards count as viewed.
	 */
	ArrayList<View> scrollHItems;
	String fb_email = "";
	String fb_id = "";
	/**
	 * The caller tag from the from_calling extra. Boosted images are loaded only for the three
	 * values checked in onCreate.
	 */
	String from_activity = ""; 

	
    
	/**
	 * The number of pages already drawn for the current filter. Requests send pageRequest + 1, so
	 * 0 here asks the server for page 1. Each tab resets it to 0, and it is incremented only after
	 * a non-empty page has been drawn.
	 */
	int pageRequest=0;
	/**
	 * The page size that loadContestImagesAdapter assumes when it slices contestImagesList. It is
	 * not sent to the server.
	 */
	int base_page = 20;
	/**
	 * Allows one scroll-triggered request per completed load. AsyncTaskLoadContests.onPostExecute
	 * sets it to true, and every scroll stop at the bottom sets it to false. It starts false, so
	 * nothing is requested by scrolling before the first page has finished.
	 */
	boolean enabled_request = false;
	
	/**
	 * item_width holds the screen width in pixels. It is set while list rows are drawn, and
	 * loadHorizontalBoots uses it to size each boosted card.
	 */
	int item_width,item_height;
	// COMPONENTS ON VIEW
	ImageView la;
	
	LinearLayout ll_take_photo,content_views_contest;
	private AnimationDrawable animation;
	LinearLayout listviewContestImages;
	/**
	 * The image id chosen in step one of a report. The send button in step two reads it, for both
	 * the list dialogs and the boosted-row dialogs.
	 */
	String selectImageId;
	
	String google_analytics_enabled ="";
	LinearLayout header_content_contest;
	TextView titleContest;
	TextView text_termsuse;
	
	ProgressDialog progressDialog;
	
	/**
	 * The order of setup matters here. The Facebook SDK and callbackManager exist before
	 * shareDialog registers its callback. The scroll view is found before setScrollListeners
	 * attaches to it. loadContest is assigned at the end, before any tab can be tapped, and each
	 * tab calls cancel on it.
	 */
	@Override	
	protected void onCreate(Bundle savedInstanceState) {
		//Facebook
		FacebookSdk.sdkInitialize(getApplicationContext());
		callbackManager = CallbackManager.Factory.create();	
		 
		super.onCreate(savedInstanceState);
		
		//Inflate the Content View
		setContentView(R.layout.activity_discover);
		
		progressDialog = MyCustomProgressDialog.ctor(DiscoverActivity.this);
		// Loaded once and applied to every row and card title.
		HelveticaNeue_Thin = Typeface.createFromAsset(getAssets(), "HelveticaNeueThin.otf");
		google_analytics_enabled=this.getResources().getString(R.string.google_analytics_enabled);
		// Analytics depend on a string resource being exactly "yes". Any other value leaves
		// tracker and analytics unassigned.
		if (google_analytics_enabled.equals("yes")){
			
			//*****GooglAnalytics*****
	        analytics = GoogleAnalytics.getInstance(this);
	        // The dispatch period is given in seconds, so hits queue for up to 1800 s (30 minutes)
	        // and are then sent together.
	        analytics.setLocalDispatchPeriod(1800);
	        
	        tracker = analytics.newTracker("UA-XXXXXXXX-X");
	        tracker.enableExceptionReporting(true);
	        tracker.enableAdvertisingIdCollection(true);
	        tracker.enableAutoActivityTracking(true);
	        tracker.setScreenName("InsideContest");
	        //*****GoogleAnalytics*****
		}

        // Decoding the loader frames can run out of memory. The error is logged and not rethrown,
        // so the screen still opens, but animation stays unset for loaderStart and loaderDismiss.
        try{
			  la = (ImageView)findViewById(R.id.img_loader);
			  la.setBackgroundResource(R.drawable.request_animation);
			  animation = (AnimationDrawable) la.getBackground();
	      
			}catch (OutOfMemoryError ex) {
			    Log.e("OutOfMemoryError","progressDialog=OutOfMemoryError="+ex.toString());
			}
        
        
        //Content for sharing
        text_content31 = "Vote for this photo on Klap!";
        text_content32 = "This photo is participating in a contest, decide by yourself if it deserves to win on Klap!";
        text_title = getResources().getString(R.string.app_name);
         
        web_page = this.getResources().getString(R.string.url_app_web);
        
       // scrollView has to be assigned before setScrollListeners runs, because that method
       // attaches its listeners to it.
       scrollView = (MyScrollView) findViewById(R.id.scrollView);
       scrollItems = new ArrayList<View>();
       scrollHItems = new ArrayList<View>();
       setScrollListeners();
       content_views_contest = (LinearLayout) findViewById(R.id.content_views_contest);
       actionBar = getSupportActionBar();
       // Only the custom view is shown in the action bar. The title text and back arrow come from
       // custom_action_bar_discover, and the logo image is hidden in favour of the "Discover"
       // label.
       actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
       actionBar.setCustomView(R.layout.custom_action_bar_discover);
       actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#ffffff")));
       actionBar.setHomeButtonEnabled(false);
       actionBar.setDisplayHomeAsUpEnabled(false);
       viewActionBar = actionBar.getCustomView();
       title_action_bar = (TextView) viewActionBar.findViewById(R.id.label_title_app);
       img_action_bar = (ImageView) viewActionBar.findViewById(R.id.image_title_app);
       img_action_bar.setVisibility(View.GONE);
       title_action_bar.setText("Discover");
       title_action_bar.setVisibility(View.VISIBLE);
       img_back_activity  = (ImageView) viewActionBar.findViewById(R.id.arrow_back);
       img_back_activity.setVisibility(View.VISIBLE);
	
        // A share result reaches this callback only because onActivityResult forwards every result
        // to callbackManager.
        shareDialog= new ShareDialog(this);
        // Only a successful share is logged. Cancel and error return without doing anything.
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
			
			@Override
			public void onError(FacebookException error) {
				
			}
			
			@Override
			public void onCancel() {
				
			}
		
			@Override
			public void onSuccess(Sharer.Result result) {
				Log.e("SHARED","Shared="+result.toString());
				
			}
		});
	
        //Settings SharedPreferences
        settings = getSharedPreferences("USER_DATA", Context.MODE_PRIVATE);
    	// Missing keys fall back to empty strings and false, so a fresh
    	// install sends empty credentials.
    	editor = settings.edit();
    	session_token = settings.getString("TOKEN", TOKEN_NULL);
    	session_email = settings.getString("EMAIL", "");
    	session_username = settings.getString("USERNAME", "");
    	session_confirmed = settings.getBoolean("CONFIRMED",false);
    	session_receive_notifications = settings.getBoolean("NOTIFICATIONS",false);
        session_user_id = settings.getString("USERID", "");

        //Settings SharedPreferences
         
        contestImagesList = new ArrayList<ContestImage>();
        contestBootsList = new ArrayList<ContestImage>();
        listviewContestImages = (LinearLayout) findViewById(R.id.listContests);
        // Takes the row container out of the window's set of scroll containers. The enclosing
        // scrollView does the scrolling.
        listviewContestImages.setScrollContainer(false);
        
        
         // REPORT AND PROFILE DIALOGUES
      	dialog_report1= new Dialog(this);
      	dialog_report1.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog_report1.setContentView(R.layout.dialog_report_photo1);
        
        dialog_report2 = new Dialog(this);
        dialog_report2.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog_report2.setContentView(R.layout.dialog_report_photo2);
        
        dialog_report1_h= new Dialog(this);
      	dialog_report1_h.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog_report1_h.setContentView(R.layout.dialog_report_photo1);
        
        dialog_report2_h = new Dialog(this);
        dialog_report2_h.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog_report2_h.setContentView(R.layout.dialog_report_photo2);
        
        dialog_profile = new Dialog(this);
        dialog_profile.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog_profile.setContentView(R.layout.dialog_profile_user);
        
        
        // Boosted images load only when the caller passed one of the three from_calling values
        // below. Any other value is just logged, and the horizontal row is then drawn with no
        // cards.
        Bundle extras = getIntent().getExtras();
        //Caling activity
		
        if(getIntent().getExtras() != null){
        	from_activity = getIntent().getStringExtra("from_calling");
    		
    		
    		Log.w("CONTESTACTIVITY", " EXTRAS DIFERENTE DE NULL === fromcalling????"+ from_activity);
    		
	    	from_activity = extras.getString("from_calling");
	    	
	    	// All three matching callers start the same task. It is started here, before the first
	    	// contest load at the end of onCreate.
	    	if(from_activity.equals("activity_menu")){
	    		new AsyncTaskLoadBoots().execute();
	    	}else if(from_activity.equals("activity_menu_fragmentfavorites")){
	    		
	    		new AsyncTaskLoadBoots().execute();
	    	}else if(from_activity.equals("activity_image")){
	    		
	    		new AsyncTaskLoadBoots().execute();
	    	}else{
	    		Log.w("CONTESTACTIVITY", "fromNoMenuActivty");
	    	}
        }
      //Caling activity*****
       
	        img_back_activity.setOnClickListener(new OnClickListener() {
				
				// The back arrow goes through onBackPressed, so it returns the same result code as
				// the system back key.
				@Override
				public void onClick(final View view) {
					 Log.w("CONTESTACTIVITY", "onBack");
					DiscoverActivity.this.onBackPressed();
					
				}
			});
	        
	        
	     //FILTERS
	        
	        tv_top = (TextView) findViewById(R.id.tv_top);
	        tv_trending = (TextView) findViewById(R.id.tv_trending);
	        tv_new = (TextView) findViewById(R.id.tv_new);
	        v_top = (View) findViewById(R.id.v_top);
	        v_trending = (View) findViewById(R.id.v_trending);
	        v_new = (View) findViewById(R.id.v_new);
	        // Each tab restarts the feed. It clears the app cache directory, records the filter,
	        // moves the underline, resets pageRequest, cancels the running load and starts a new
	        // one.
	        tv_top.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(final View view) {
					if (google_analytics_enabled.equals("yes")){
						//Analytics Google
						   try {
						   tracker.setScreenName("View_top_from_discover_activity");
						   tracker.send(new HitBuilders.EventBuilder()
						   .setCategory("UX").setAction("click")
						   .setLabel("top_discover_from_discover_activity").build());
						   }catch (Exception e) {
						   Log.e("ExeptionErrorGoogleAnalytics","ExeptionGoogleAnalytics="+e.toString());
						   }
						//Analytics Google
					   }
					trimCache(DiscoverActivity.this);
					method_to_call = "top";
					resetOption();
					v_top.setVisibility(View.VISIBLE);
					// This must come before the new task is constructed, because its constructor
					// only empties the list and the views when pageRequest is 0.
					pageRequest = 0;
					// cancel(true) makes the old task call onCancelled instead of onPostExecute,
					// so a late response for the previous filter is never appended to the rebuilt
					// list.
					loadContest.cancel(true);
					loadContest = new AsyncTaskLoadContests(method_to_call).execute();
					
				}
	        });
	        
	        // Runs the same sequence as the top tab, with the "trending" filter.
	        tv_trending.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(final View view) {
					if (google_analytics_enabled.equals("yes")){
						//Analytics Google
						   try {
						   tracker.setScreenName("View_trending_from_discover_activity");
						   tracker.send(new HitBuilders.EventBuilder()
						   .setCategory("UX").setAction("click")
						   .setLabel("trending_discover_from_discover_activity").build());
						   }catch (Exception e) {
						   Log.e("ExeptionErrorGoogleAnalytics","ExeptionGoogleAnalytics="+e.toString());
						   }
						//Analytics Google
					   }
					trimCache(DiscoverActivity.this);
					method_to_call = "trending";
					resetOption();
					v_trending.setVisibility(View.VISIBLE);
					pageRequest = 0;
					loadContest.cancel(true);
					loadContest = new AsyncTaskLoadContests(method_to_call).execute();
					
				}
	        });
	        
	        // Runs the same sequence as the top tab, with the "new" filter.
	        tv_new.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(final View view) {
					if (google_analytics_enabled.equals("yes")){
						//Analytics Google
						   try {
						   tracker.setScreenName("View_new_from_discover_activity");
						   tracker.send(new HitBuilders.EventBuilder()
						   .setCategory("UX").setAction("click")
						   .setLabel("new_discover_from_discover_activity").build());
						   }catch (Exception e) {
						   Log.e("ExeptionErrorGoogleAnalytics","ExeptionGoogleAnalytics="+e.toString());
						   }
						//Analytics Google
					   }
					trimCache(DiscoverActivity.this);
					method_to_call = "new";
					resetOption();
					v_new.setVisibility(View.VISIBLE);
					pageRequest = 0;
					loadContest.cancel(true);
					loadContest = new AsyncTaskLoadContests(method_to_call).execute();
				}
	        });
	        
	        // The first page for the default "top" filter. Its constructor shows the loader right
	        // away.
	        loadContest = new AsyncTaskLoadContests(method_to_call).execute();
	}
		
		/**
		 * Hides all three tab underlines. Each tab then shows its own, so one underline is visible
		 * after a tap.
		 */
		public void resetOption(){
			v_top.setVisibility(View.GONE);
			v_trending.setVisibility(View.GONE);
			v_new.setVisibility(View.GONE);
		}
		
		/**
		 * Called from AsyncTaskLoadContests.onPostExecute, so the loader disappears once a page
		 * request has finished, whatever the outcome.
		 */
		public void loaderDismiss(){
			animation.stop();
			la.setVisibility(View.GONE);
		}
		/**
		 * Called from every AsyncTaskLoadContests constructor, so the loader shows from the moment
		 * a page is requested.
		 */
		public void loaderStart(){
			animation.start();
			la.setVisibility(View.VISIBLE);
		}
	 /**
	  * Drives paging. When the finger lifts, scrollView's scroller task starts. When scrolling
	  * then stops at the bottom, the next page of the current filter is requested, at most once
	  * per completed load.
	  */
	 public void setScrollListeners(){
	       scrollView.setOnTouchListener(new OnTouchListener() {

	            @Override
	            public boolean onTouch(View v, MotionEvent event) {
	            	// Returning false lets the ScrollView also handle the event, so scrolling and
	            	// flinging still work. Only ACTION_UP is acted on.
	            	if(event.getAction() == MotionEvent.ACTION_UP){
	            		Log.i("MyScrollView", "scroll up");
	            		scrollView.startScrollerTask();
	            	}
	                return false;
	            }
	        });
	        
	        scrollView.setOnScrollStoppedListener(new MyScrollView.OnScrollStoppedListener(){

				@Override
				public void onScrollStopped() {
					
					// canScrollVertically(1) is false when no content is left below. For example,
					// with 3000 px of content in an 1800 px viewport, this happens once the view
					// is scrolled 1200 px down.
					if (!scrollView.canScrollVertically(1)) {
						// Reached the bottom: request the next page
						Log.e("peticionScrool", "scroll-llegofondo");
						// Checks the flag that the last completed load set. A stop at the bottom
						// while a load is still running sends nothing.
						if(enabled_request==true){
							if (google_analytics_enabled.equals("yes")){
								//Analytics Google
								   try {
								   tracker.setScreenName("Scroll_from_active_contest");
								   tracker.send(new HitBuilders.EventBuilder()
								   .setCategory("UX").setAction("scroll")
								   .setLabel("scroll_new_request_from_active_contest").build());
								   }catch (Exception e) {
								   Log.e("ExeptionErrorGoogleAnalytics","ExeptionGoogleAnalytics="+e.toString());
								   }
								//Analytics Google
							   }
							loadContest = new AsyncTaskLoadContests(method_to_call).execute();
							
						}
						// Cleared even when no request was sent. Repeated stops at the bottom stay
						// idle until a load's onPostExecute sets the flag again.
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
	  * Returns true when any part of view is on screen. getLocalVisibleRect overwrites the Rect
	  * that the hit rect filled, so only its boolean result decides.
	  */
	 private boolean isViewVisible(View view) {
		 Rect scrollBounds = new Rect();
		 scrollView.getHitRect(scrollBounds);
		    if (view.getLocalVisibleRect(scrollBounds)) {
		        return true;
		    }
		    return false;
		}
	 
	 /**
	  * Works like isViewVisible but for the horizontal boosted row. It is used to decide which
	  * cards are posted as viewed.
	  */
	 private boolean isViewVisibleH(View view) {
		 Rect scrollBounds = new Rect();
		 hsv.getHitRect(scrollBounds);
		    if (view.getLocalVisibleRect(scrollBounds)) {
		        return true;
		    }
		    return false;
		}
	 
	 /**
	  * Fills the shared profile dialog from the flat user object that AsyncTaskLoadUser builds,
	  * then shows it. If a JSON field is missing, the remaining fields are skipped but the dialog
	  * still opens. Any other exception is swallowed, and the dialog then stays hidden.
	  */
	 public void loadDataUser(JSONObject result_user){
		 
	     try {
				
		  ImageView image_profile = (ImageView) dialog_profile.findViewById(R.id.img_profile);
		  TextView t_username = (TextView) dialog_profile.findViewById(R.id.t_username);
		  TextView t_instagram = (TextView) dialog_profile.findViewById(R.id.t_instagram);
		  TextView t_klaps_given = (TextView) dialog_profile.findViewById(R.id.t_klaps_given);
		  TextView t_klaps_received = (TextView) dialog_profile.findViewById(R.id.t_klaps_received);	  
		  Button btn_close = (Button) dialog_profile.findViewById(R.id.btn_close);
		
		    Log.e("AsyncTaskLoadUser", "loadDataUserImageObjec="+result_user.toString());
		    Log.e("AsyncTaskLoadUser", "loadDataUserImageField="+image_profile);
		  
		  try {
				
				Log.e("AsyncTaskLoadUser", "loadDataUserImageUrl="+result_user.getString("image"));
				// An empty image URL skips loading, so image_profile keeps whatever it last
				// showed.
				if( result_user.getString("image").equals("") || result_user.getString("image")==null ){
					
				}else{
					
					// The same drawable is used as the placeholder while loading and as the
					// fallback when loading fails.
					Picasso.with(this).load(result_user.getString("image")).placeholder(R.drawable.ic_profile_white).error(R.drawable.ic_profile_white).into(image_profile);
				}
				
				 t_username.setText(result_user.getString("username"));
				  t_instagram.setText(result_user.getString("instagram"));
				  t_klaps_given.setText(result_user.getString("klap_given"));
				  t_klaps_received.setText(result_user.getString("klap_received"));
			} catch (JSONException e) {
				e.printStackTrace();
			}  
		  
		  btn_close.setOnClickListener(new OnClickListener() {
			  public void onClick(View view) {
				  dialog_profile.dismiss();
			  }
		  });
		  
		    dialog_profile.show();
	 	}catch (Exception e) {
	 	}

	 }
	 /**
	  * Inflates and appends one row for each item of the newest page in contestImagesList, and
	  * wires the clap, share, profile and report handlers for each row. It reads pageRequest to
	  * find where the page starts, so the caller must increment pageRequest afterwards and not
	  * before. onPostExecute calls it only after appending at least one item, so the page is never
	  * empty.
	  */
	 private void loadContestImagesAdapter() {
		 
		  // List view
		 final LayoutInflater inflater = LayoutInflater.from(this); // in Activity Use getActivity() instead in fragment
		 	// The page starts at pageRequest * base_page and tentatively ends base_page items
		 	// later. For example, pageRequest 1 gives the range 20 to 40.
		 	int temp_i = pageRequest*base_page;
		 	int temp_size = temp_i+base_page;
		 	
		 	//Calcular los do siguientes cmo llegar a esas cantidades
		 	int cantidad_total = contestImagesList.size();
		 	
		 	// If the count past the start is not a multiple of base_page, the range runs to the
		 	// end of the list instead. With 33 items at pageRequest 1, (33 - 20) % 20 = 13, so
		 	// rows 20 to 32 are drawn. With 40 items the remainder is 0 and rows 20 to 39 are
		 	// drawn.
		 	if(((cantidad_total-temp_i)%base_page) != 0){
		 		temp_size = contestImagesList.size();
			 }
		 	
		 	for (int i=temp_i; i<temp_size; i++){	 
				
				View view_aux = inflater.inflate(R.layout.listview_contest_image_item, listviewContestImages, false);
				
				//Boosted images row goes before the third item
				if(i==2){
					// loadHorizontalBoots adds its row to listviewContestImages before this row's
					// view is added, so the boosted row lands between the second and third rows.
					// Only the first page has an index 2, and only when that page has at least
					// three items. item_width is already set by iterations 0 and 1.
					loadHorizontalBoots(view_aux);
				}
				
				final ContestImage listElement = contestImagesList.get(i);
				
				//Images
				ImageView img_main = (ImageView) view_aux.findViewById(R.id.img_contest_main);
				img_main.setTag(listElement.getId());
				
				// NO_CACHE skips the lookup in Picasso's memory cache, so each row's image comes
				// from disk or the network. The preload image stands in while loading and after a
				// failure.
				Picasso.with(this).load(listElement.getSource())
						.placeholder(R.drawable.img_preload)
						.memoryPolicy(MemoryPolicy.NO_CACHE)
						.error(R.drawable.img_preload).into(img_main);

				ImageView img_user = (ImageView) view_aux.findViewById(R.id.img_user);
				
				
				// With no user image, img_user keeps the image from its layout.
				if( listElement.getUser_image()==null || listElement.getUser_image().equals("") ){
					
					
				}else{
					Picasso.with(this).load(listElement.getUser_image()).memoryPolicy(MemoryPolicy.NO_CACHE).into(img_user);
				}
				
				
				Log.i(tag, "listElementMedal="+listElement.medal);
				// Medal 1, 2 and 3 map to gold, silver and bronze. 0 keeps the badge hidden, and
				// any value above 3 shows the badge with its layout image.
				if(listElement.medal>0){
					
					ImageView iv_medal_rank = (ImageView) view_aux.findViewById(R.id.iv_medal_rank);
					if(listElement.medal==1){
						iv_medal_rank.setImageResource(R.drawable.medal_gold);
					}
					if(listElement.medal==2){
						iv_medal_rank.setImageResource(R.drawable.medal_silver);
					}
					if(listElement.medal==3){
						iv_medal_rank.setImageResource(R.drawable.medal_bronce);
					}
					iv_medal_rank.setVisibility(View.VISIBLE);
					
				}
				
				LinearLayout ll_content_profile = (LinearLayout) view_aux.findViewById(R.id.ll_content_profile);
				
				// Opens the uploader's profile. The id is passed both as an extra and as
				// USERID_TO_VISIT in preferences. commit writes synchronously, so the value is
				// stored before the next activity starts. Request code 2 has no branch of its own
				// in onActivityResult.
				ll_content_profile.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View view) {
						
						if (google_analytics_enabled.equals("yes")){
							//Analytics Google
							   try {
							   tracker.setScreenName("View_profile_from_contest_active");
							   tracker.send(new HitBuilders.EventBuilder()
							   .setCategory("UX").setAction("click")
							   .setLabel("view_profile_from_contest_active").build());
							   }catch (Exception e) {
							   Log.e("ExeptionErrorGoogleAnalytics","ExeptionGoogleAnalytics="+e.toString());
							   }
							//Analytics Google
						   }
						
						Log.e("IMGUSER","imgUserID="+listElement.getUser_id());
						Intent intent=new Intent(DiscoverActivity.this, ProfileOtherActivity.class);
						intent.putExtra("user_id", listElement.getUser_id());
						editor.putString("USERID_TO_VISIT", listElement.getUser_id());
				    	editor.commit();
						startActivityForResult(intent,2);
					}
				});
				
				//Title
				TextView nameContest = (TextView) view_aux.findViewById(R.id.title_contest); 
				nameContest.setTypeface(HelveticaNeue_Thin);
				nameContest.setText(listElement.getTitle());
				
				
				TextView tv_username = (TextView) view_aux.findViewById(R.id.tv_username); 
				tv_username.setText(listElement.getUsername());
				
				//Share button
				TextView textShare = (TextView) view_aux.findViewById(R.id.share_contest_image);
				
				// Shares a link post with this row's image. When ShareDialog.canShow is false, the
				// tap does nothing.
				textShare.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View view) {
						Log.e("clickShare", "clickToShareFB");
						
						if (google_analytics_enabled.equals("yes")){
							//Analytics Google
							   try {
							   tracker.setScreenName("Share_photo_from_active_contest_"+listElement.getTitle());
							   tracker.send(new HitBuilders.EventBuilder()
							   .setCategory("UX").setAction("click")
							   .setLabel("share_photo_from_active_contest").build());
							   }catch (Exception e) {
							   Log.e("ExeptionErrorGoogleAnalytics","ExeptionGoogleAnalytics="+e.toString());
							   }
							//Analytics Google
						   }
						
						// This local variable hides the field of the same name, which stays
						// unassigned. The description is the two share sentences joined by a
						// space.
						String text_content_general=text_content31+" "+text_content32;
						if (ShareDialog.canShow(ShareLinkContent.class)) {
				             ShareLinkContent linkContent = new ShareLinkContent.Builder()
				                     .setContentTitle(text_title)
				                     .setContentDescription(text_content_general)
				                     .setImageUrl(Uri.parse(listElement.getSource()))
				                     .setContentUrl(Uri.parse(web_page))
				                     .build();
				             shareDialog.show(linkContent);
				      }
					}
				});
				
				final TextView klaps = (TextView) view_aux.findViewById(R.id.klaps);
				klaps.setText(listElement.getClaps());
				
				final ImageView imgclapped = (ImageView) view_aux.findViewById(R.id.clapped);
				
				// The icon starts from the server's clapped flag for this user.
				if(listElement.isClapped()){
					imgclapped.setBackgroundResource(R.drawable.ic_klap);
				}else{
					imgclapped.setBackgroundResource(R.drawable.clapped_none);
				}
				
				// The icon and the clapped flag flip immediately, before the server answers. The
				// same clapped.json request is posted for both clapping and unclapping. If that
				// request fails, the flipped state remains and the count is not changed.
				imgclapped.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						
						// Turns the count red as soon as the row is tapped, whatever the server
						// later returns.
						klaps.setTextColor(Color.parseColor("#FF0000"));
						DiscoverActivity.this.item_image  = view_aux;
						
						if(listElement.isClapped()){
							
							if (google_analytics_enabled.equals("yes")){
								//Analytics Google
								   try {
								   tracker.setScreenName("Unclapped_photo_from_active_contest_"+listElement.getTitle());
								   tracker.send(new HitBuilders.EventBuilder()
								   .setCategory("UX").setAction("click")
								   .setLabel("unclapped_photo_from_active_contest").build());
								   }catch (Exception e) {
								   Log.e("ExeptionErrorGoogleAnalytics","ExeptionGoogleAnalytics="+e.toString());
								   }
								//Analytics Google
							   }
							imgclapped.setBackgroundResource(R.drawable.clapped_none);
							listElement.setClapped(false);
				          }else{
				        	if (google_analytics_enabled.equals("yes")){
								//Analytics Google
								   try {
								   tracker.setScreenName("Clapped_photo_from_active_contest_"+listElement.getTitle());
								   tracker.send(new HitBuilders.EventBuilder()
								   .setCategory("UX").setAction("click")
								   .setLabel("clapped_photo_from_active_contest").build());
								   }catch (Exception e) {
								   Log.e("ExeptionErrorGoogleAnalytics","ExeptionGoogleAnalytics="+e.toString());
								   }
								//Analytics Google
							   }
							imgclapped.setBackgroundResource(R.drawable.ic_klap);
							listElement.setClapped(true);
				        }
						
						//Update claps
						
						new AsyncTaskDoClapped(listElement.getId()).execute();
					
					}
				});
				
				// Reporting happens in two steps through the dialogs shared by every list row.
				LinearLayout linear_report = (LinearLayout) view_aux.findViewById(R.id.linear_report);
				
				// text_report belongs to the single dialog_report1, so every row gets the same
				// view. Each tap on a row's report area replaces its tag and listener with that
				// row's id, so step one always reports the row tapped last.
				TextView text_report =  (TextView) dialog_report1.findViewById(R.id.text_report);	
				
				linear_report.setTag(listElement.getId());
				linear_report.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View view) {
						String imageId = view.getTag().toString();
						text_report.setTag(imageId);
						
						text_report.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View view) {

								selectImageId = view.getTag().toString();
								dialog_report2.show();
								dialog_report1.dismiss();

							}
						});
						
						dialog_report1.show();
						
					}
				});
				
				// Every row assigns the same radio group from dialog_report2 and overwrites its
				// tag with the current row's id.
				radioSubjectGroupReport = (RadioGroup) dialog_report2.findViewById(R.id.radioGroup1); 
				radioSubjectGroupReport.setTag(listElement.getId());
				
				ImageView img_btn_send_report=(ImageView) dialog_report2.findViewById(R.id.img_btn_send); 
				img_btn_send_report.setTag(listElement.getId());
				// The report is sent for selectImageId, which step one set, and not for this
				// button's tag. Each row replaces this listener, but every version reads the same
				// fields. With no reason selected (id -1), a toast appears and the dialog stays
				// open.
				img_btn_send_report.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View view) {
							view.getTag().toString();
							// get selected radio button from radioGroup
							int id_subject_selected = radioSubjectGroupReport.getCheckedRadioButtonId();
							
							// find the radiobutton by returned id
							if(radioSubjectGroupReport.getCheckedRadioButtonId() == -1 ){
						    	Toast.makeText(getApplicationContext(),getResources().getString(R.string.msg_no_selected_item_report), Toast.LENGTH_SHORT).show();
							}else{
								
								// The selected button's label becomes the report message. Clearing
								// the check afterwards makes the next report start with nothing
								// selected.
								radioSubjectSelected = (RadioButton) dialog_report2.findViewById(id_subject_selected);
						    	
						    	Log.e("ViewReport2","reportView2BTNSEND");
							    Log.e("ViewReport2","reportViewSubject="+radioSubjectSelected.getText());
							    radioSubjectGroupReport.getTag().toString();
							    
							    radioSubjectGroupReport.clearCheck();
							    
					        	Log.e("Report1", "reportView1ID="+selectImageId);
					        	new AsyncTaskDoReport(selectImageId,(String) radioSubjectSelected.getText()).execute();
					        	dialog_report2.dismiss();
						}

			
				
					}
				});
				
				scrollItems.add(img_main);
				listviewContestImages.addView(view_aux);
				
				DisplayMetrics displayMetrics = this.getResources().getDisplayMetrics();
				// Set on every iteration. Its value after iterations 0 and 1 is what
				// loadHorizontalBoots reads at index 2.
				item_width = displayMetrics.widthPixels;

			}
	}
	
	 /**
	  * Builds a new horizontal scroller that holds one card for each entry in contestBootsList,
	  * appends it to the list, and posts every card that is visible when horizontal scrolling
	  * stops. Cards reuse the list row layout and the same clap, share and profile handlers, and
	  * they report through the _h dialogs. With an empty contestBootsList, an empty scroller is
	  * still added.
	  */
	 public void loadHorizontalBoots(View view_aux_fake){
		 final LayoutInflater inflater = LayoutInflater.from(this);
		 hsv = new MyHorizontalScrollView(this);
		 
		 LinearLayout horizontalLinearLayout = new LinearLayout(this);
		 horizontalLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
		 LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
         horizontalLinearLayout.setLayoutParams(layoutParams);
         	
		 for(int j=0;j<contestBootsList.size();j++){	 
			
			 // listviewContestImages is passed only so that the inflated layout params resolve.
			 // attachToRoot is false, and the card is later added to horizontalLinearLayout.
			 View view_h = inflater.inflate(R.layout.listview_contest_image_item, listviewContestImages, false);
			 
			 //Itemwidth MATCH CENTER
			 LinearLayout itemLinear = (LinearLayout) view_h.findViewById(R.id.parent_items);
			 LinearLayout.LayoutParams layoutParams_parent = (LinearLayout.LayoutParams) itemLinear.getLayoutParams();
		        
			 DisplayMetrics displayMetrics = this.getResources().getDisplayMetrics();
			 // Each card is one screen wide, with a 50 px right margin and a 40 px bottom margin.
			 // On a 1080 px screen, a card takes 1130 px of scroll, so one card fills the view at
			 // a time.
			 LinearLayout.LayoutParams layour_params_parent = new LinearLayout.LayoutParams(item_width, LinearLayout.LayoutParams.WRAP_CONTENT);
			 layour_params_parent.setMargins(0, 0, 50, 40);
			 itemLinear.setLayoutParams(layour_params_parent);
			 
			//Itemwidth*****
			 
			final ContestImage listElementH = contestBootsList.get(j);
			
			
			//Images
			ImageView img_main = (ImageView) view_h.findViewById(R.id.img_contest_main);
			img_main.setScaleType (ImageView.ScaleType.FIT_CENTER);
			img_main.setTag(listElementH.getId());
			
			Picasso.with(this).load(listElementH.getSource()).memoryPolicy(MemoryPolicy.NO_CACHE)
				.placeholder(R.drawable.img_preload)
				.error(R.drawable.img_preload).into(img_main);
			
			ImageView img_user = (ImageView) view_h.findViewById(R.id.img_user);
			
			Log.e("IMGUSER","imgUser="+listElementH.getUser_image());
			
			 // The card image is made square at item_width by item_width, for example 1080 by
			 // 1080, and FIT_CENTER letterboxes images that are not square.
			 LinearLayout.LayoutParams layour_params_parent1 = new LinearLayout.LayoutParams(item_width, item_width);
			 img_main.setLayoutParams(layour_params_parent1);
			 
			if( listElementH.getUser_image()==null || listElementH.getUser_image().equals("") ){
				
				
			}else{
				Picasso.with(this).load(listElementH.getUser_image()).memoryPolicy(MemoryPolicy.NO_CACHE).into(img_user);
			}
			
			LinearLayout ll_content_profile = (LinearLayout) view_h.findViewById(R.id.ll_content_profile);
			
			ll_content_profile.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View view) {
					
					if (google_analytics_enabled.equals("yes")){
						//Analytics Google
						   try {
						   tracker.setScreenName("View_profile_from_contest_active");
						   tracker.send(new HitBuilders.EventBuilder()
						   .setCategory("UX").setAction("click")
						   .setLabel("view_profile_from_contest_active").build());
						   }catch (Exception e) {
						   Log.e("ExeptionErrorGoogleAnalytics","ExeptionGoogleAnalytics="+e.toString());
						   }
						//Analytics Google
					   }
					
					Log.e("IMGUSER","imgUserID="+listElementH.getUser_id());
					Intent intent=new Intent(DiscoverActivity.this, ProfileOtherActivity.class);
					intent.putExtra("user_id", listElementH.getUser_id());
					editor.putString("USERID_TO_VISIT", listElementH.getUser_id());
			    	editor.commit();
					startActivityForResult(intent,2);
				}
			});
			
			//Title Contest
			TextView nameContest = (TextView) view_h.findViewById(R.id.title_contest); 
			nameContest.setTypeface(HelveticaNeue_Thin);
			nameContest.setText(listElementH.getTitle());	
			
			//Title UserName
			TextView tv_username = (TextView) view_h.findViewById(R.id.tv_username); 
			tv_username.setText(listElementH.getUsername());
			
			//Value Rank
			final TextView value_rank = (TextView) view_h.findViewById(R.id.value_rank);
			value_rank.setText(listElementH.getRank());
			
			//Is_boosted -- STATUS BOOSTED
			if(listElementH.is_boosted==true){
				
				// The rank is shown only for boosted items, right-aligned and in bold orange.
				LinearLayout ll_conten_rank = (LinearLayout) view_h.findViewById(R.id.ll_conten_rank);
				ll_conten_rank.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
				value_rank.setVisibility(View.VISIBLE);
				value_rank.setTextColor(Color.parseColor("#D8620B"));
				value_rank.setTypeface(null, Typeface.BOLD);
			}
			
			//Share button
			TextView textShare = (TextView) view_h.findViewById(R.id.share_contest_image);
			
			textShare.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View view) {
					Log.e("clickShare", "clickToShareFB");
					if (google_analytics_enabled.equals("yes")){
						//Analytics Google
						   try {
						   tracker.setScreenName("Share_photo_from_boost_active_contest_"+listElementH.getTitle());
						   tracker.send(new HitBuilders.EventBuilder()
						   .setCategory("UX").setAction("click")
						   .setLabel("share_photo_from_boost_active_contest").build());
						   }catch (Exception e) {
						   Log.e("ExeptionErrorGoogleAnalytics","ExeptionGoogleAnalytics="+e.toString());
						   }
						//Analytics Google
					   }
					// For the boosted share, the parts are concatenated with no separators between
					// the sentences, the clap count, the contest name and the app name.
					String text_content_general=text_content31+listElementH.getClaps()+text_content32+listElementH.getContest_name()+text_title;
					if (ShareDialog.canShow(ShareLinkContent.class)) {
			             ShareLinkContent linkContent = new ShareLinkContent.Builder()
			                     .setContentTitle(text_title)
			                     .setContentDescription(text_content_general)
			                     .setImageUrl(Uri.parse(listElementH.getSource()))
			                     .setContentUrl(Uri.parse(web_page))
			                     .build();
			             shareDialog.show(linkContent);
			      }
				}
			});
			
			final TextView klaps = (TextView) view_h.findViewById(R.id.klaps);
			klaps.setText(listElementH.getClaps());
			
			final ImageView imgclapped = (ImageView) view_h.findViewById(R.id.clapped);
			
			if(listElementH.isClapped()){
				imgclapped.setBackgroundResource(R.drawable.ic_klap);
			}else{
				imgclapped.setBackgroundResource(R.drawable.clapped_none);
			}
			
			// Toggles the card in the same way as a list row. AsyncTaskDoClapped looks only in
			// contestImagesList, so this card's count changes only when the same id also appears
			// in the vertical list.
			imgclapped.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Log.d("Clapped", "clapped");
				
					klaps.setTextColor(Color.parseColor("#FF0000"));
					DiscoverActivity.this.item_image  = view_h;
					
					if(listElementH.isClapped()){
						//Google Analytics
						if (google_analytics_enabled.equals("yes")){
							//Analytics Google
							   try {
							   tracker.setScreenName("Unclapped_photo_from_boost_active_contest_"+listElementH.getTitle());
							   tracker.send(new HitBuilders.EventBuilder()
							   .setCategory("UX").setAction("click")
							   .setLabel("unclapped_photo_from_boost_active_contest_").build());
							   }catch (Exception e) {
							   Log.e("ExeptionErrorGoogleAnalytics","ExeptionGoogleAnalytics="+e.toString());
							   }
							//Analytics Google
						   }
						
						imgclapped.setBackgroundResource(R.drawable.clapped_none);
						listElementH.setClapped(false);
			          }else{
			        	if (google_analytics_enabled.equals("yes")){
							//Analytics Google
							   try {
							   tracker.setScreenName("Clapped_photo_from_boost_active_contest_"+listElementH.getTitle());
							   tracker.send(new HitBuilders.EventBuilder()
							   .setCategory("UX").setAction("click")
							   .setLabel("clapped_photo_from_boost_active_contest").build());
							   }catch (Exception e) {
							   Log.e("ExeptionErrorGoogleAnalytics","ExeptionGoogleAnalytics="+e.toString());
							   }
							//Analytics Google
						   }
						imgclapped.setBackgroundResource(R.drawable.ic_klap);
						listElementH.setClapped(true);
			          
			        }
						
					//Update claps
					new AsyncTaskDoClapped(listElementH.getId()).execute();
				
				}
			});
			
			LinearLayout linear_report = (LinearLayout) view_h.findViewById(R.id.linear_report);
			// text_report_h is the single view of dialog_report1_h. Each card tap replaces its tag
			// and listener, as with the list dialogs.
			TextView text_report_h =  (TextView) dialog_report1_h.findViewById(R.id.text_report);			
			
			linear_report.setTag(listElementH.getId());
			linear_report.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View view) {
					String imageId = view.getTag().toString();
					// selectImageId is already set when step one opens, and step one sets it again
					// from the tag, which holds the same id.
					selectImageId = listElementH.getId();
					text_report_h.setTag(imageId);
					
					text_report_h.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View view) {

							Log.e("Report1", "reportView1=");
							selectImageId = view.getTag().toString();
							Log.e("Report1", "reportView=Id="+selectImageId);
							dialog_report2_h.show();
							dialog_report1_h.dismiss();

						}
					});
					
					dialog_report1_h.show();
					
				}
			});
			
			// The radio group of the second boosted dialog. Every card assigns the same view.
			radioSubjectGroupReport_h = (RadioGroup) dialog_report2_h.findViewById(R.id.radioGroup1); 
			
			ImageView img_btn_send_report=(ImageView) dialog_report2_h.findViewById(R.id.img_btn_send); 
				// Works like the list's send button, but with the _h dialog and radio group. No
				// selection shows a toast. Otherwise the check is cleared and selectImageId is
				// reported.
				img_btn_send_report.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View view) {
						// get selected radio button from radioGroup
						int id_subject_selected = radioSubjectGroupReport_h.getCheckedRadioButtonId();
						
						// find the radiobutton by returned id
						if(radioSubjectGroupReport_h.getCheckedRadioButtonId() == -1 ){
					    	Toast.makeText(getApplicationContext(),getResources().getString(R.string.msg_no_selected_item_report), Toast.LENGTH_SHORT).show();
						}else{
							
							radioSubjectSelected_h = (RadioButton) dialog_report2_h.findViewById(id_subject_selected);
					    	
					    	Log.e("ViewReport2","reportView2BTNSEND");
						    Log.e("ViewReport2","reportViewSubject="+radioSubjectSelected_h.getText());
						    
						    radioSubjectGroupReport_h.clearCheck();
						    Log.e("Report1", "selectImageId="+selectImageId);
				        	new AsyncTaskDoReport(selectImageId,(String) radioSubjectSelected_h.getText()).execute();
				        	dialog_report2_h.dismiss();
					}
				}});
			
			// The card image goes into scrollItems with the list rows and into scrollHItems, which
			// the view tracking below reads.
			scrollItems.add(img_main);
			horizontalLinearLayout.addView(view_h);
			scrollHItems.add(img_main);
		 }
		 
		 //Listener for scrollHorizonta
		 hsv.addView(horizontalLinearLayout);
		 // The scroller joins the vertical list at the current end, which loadContestImagesAdapter
		 // makes the slot before the third row.
		 listviewContestImages.addView(hsv);
		 // Uses the same touch pattern as setScrollListeners: ACTION_UP starts the scroller task,
		 // and returning false keeps normal scrolling.
		 hsv.setOnTouchListener(new OnTouchListener() {

	            @Override
	            public boolean onTouch(View v, MotionEvent event) {
	            	if(event.getAction() == MotionEvent.ACTION_UP){
	            		Log.i("MyScrollView", "scroll left right");
	            		hsv.startScrollerTask();
	            	}
	                return false;
	            }
	        });
	        
	        hsv.setOnScrollStoppedListener(new MyHorizontalScrollView.OnScrollStoppedListener(){

				@Override
				public void onScrollStopped() {
					
					Log.i("MyScrollView", "STOPPED");
	            		
            			// Every boosted card that is even partly on screen when scrolling stops is
            			// posted as viewed, so a card that stays visible across several stops is
            			// posted each time.
            			for (int i=0; i<scrollHItems.size(); i++){
            				
	            			View item = scrollHItems.get(i);
	            			
	            			if (isViewVisibleH(item)){
	            				// The tag holds the image id as a string, and it has to parse as
	            				// an int for AsyncTaskViewImage.
	            				String id = item.getTag().toString();
		            			
	            				//Mark the image as viewed
		            			new AsyncTaskViewImage(Integer.parseInt(id)).execute();
	            				
		            			Log.i("MyScrollView", "Image " + id + " VIEWD");
	            			}
	            		}
				}
	        });
	 }
	 
	 
	 /**
	  * Downloads and decodes an image synchronously. It blocks the caller, and Android rejects
	  * network calls on the main thread, so it has to run on a worker thread. It returns null on
	  * an IOException or when the stream cannot be decoded.
	  */
	 public static Bitmap getBitmapFromURL(String src) {
		 Bitmap bitmap = null;
		    try {
		        URL url = new URL(src);
		        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		        connection.setDoInput(true);
		        connection.connect();
		        InputStream input = connection.getInputStream();
		        bitmap = BitmapFactory.decodeStream(input);
		    } catch (IOException e) {
		    }
		    return bitmap;

		}
	   
	 //ON BACK PRESSED
	    @Override
		public void onBackPressed() {
		    // The result is set before super.onBackPressed finishes the activity, so the caller
		    // receives RESULT_FIRST_USER.
		    Intent i = new Intent( DiscoverActivity.this, MenuActivity.class );
		    setResult(RESULT_FIRST_USER, i);
			
			super.onBackPressed();
		}

		//ON RESULT***** 	
		@Override
		protected void onActivityResult(int requestCode, int resultC, Intent data) {
			
			super.onActivityResult(requestCode, resultC, data);
			
			// Forwarding here is what lets the ShareDialog callback registered in onCreate run.
			callbackManager.onActivityResult(requestCode, resultC, data);
		  // A successful photo upload started from this screen hands RESULT_OK back to the caller
		  // and closes this screen.
		  if (resultC == RESULT_OK && requestCode == MenuActivity.RESULT_FOR_PHOTO_UPLOAD) {
			  Intent intent=new Intent(DiscoverActivity.this, MenuActivity.class);
			   setResult(RESULT_OK,intent);
			   finish();
		   }
		  
		}
		//ON RESULT***** 
	    
	    public Uri getLocalBitmapUri(ImageView imageView) {
	        // Saves the image view's current bitmap as a PNG and returns a file Uri. It returns
	        // null when the drawable is not a BitmapDrawable or when writing fails.
	        Drawable drawable = imageView.getDrawable();
	        Bitmap bmp = null;
	        if (drawable instanceof BitmapDrawable){
	            bmp = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
	        } else {
	            return null;
	        }
	        // Store image in the public downloads directory
	        Uri bmpUri = null;
	        try {
	            // Writes into the public Downloads folder. Each call creates a new file named with
	            // the current time in milliseconds.
	            File file =  new File(Environment.getExternalStoragePublicDirectory(
	                    Environment.DIRECTORY_DOWNLOADS), "share_image_" + System.currentTimeMillis() + ".png");
	            file.getParentFile().mkdirs();
	            FileOutputStream out = new FileOutputStream(file);
	            // PNG is lossless, so the quality argument of 90 has no effect on the output.
	            bmp.compress(Bitmap.CompressFormat.PNG, 90, out);
	            out.close();
	            bmpUri = Uri.fromFile(file);
	        } catch (IOException e) {
	            e.printStackTrace();
	        }
	        return bmpUri;
	    }
	    
	    //TrimCache memory
	    public static void trimCache(Context context) {
		        // Deletes each entry directly inside the app cache directory. A null or missing
		        // directory, or a null listing, makes this a no-op.
		        File dir = context.getCacheDir();
		        if (dir != null && dir.isDirectory()) {
		            File[] children = dir.listFiles();
		            if (children != null) {
		                for (int i=0; i<children.length; i++) {
		                    File temp = children[i];
		                        // The result of delete is ignored. File.delete fails on a
		                        // subdirectory that is not empty, so such folders and their
		                        // contents remain.
		                        temp.delete();
		                }
		            }
		        }
		}
	    
	 
	  //ASYNC TASK LOAD BOOSTED IMAGES
	  	public class AsyncTaskLoadBoots extends AsyncTask<String, Integer, JSONArray>{

	  		/**
	  		 * Fetches all boosted images in one GET with the session email and token. Any
	  		 * exception makes it return null, and checkResultForJSONArray then rejects that in
	  		 * onPostExecute.
	  		 */
	  		@Override
	  		public JSONArray doInBackground(String... params) {
	  			
	  			RestClient api = new RestClient("images/boosts.json",DiscoverActivity.this);
	  			
	  			try {
	  				// EXECUTE HTTP GET REQUEST
	  				api.AddParam("user_email", session_email);
					api.AddParam("user_token", session_token);
	 				String response = api.Execute(RestClient.RequestMethod.GET);
	 				JSONArray result = new JSONArray(response);
	 				return result;
	 				
	 			} catch (JSONException e) {
	 				Log.e("AsyncTaskLoadBoots", "JSON Exception... Bad Json Response");
	 			} catch (IOException e) {
	 				Log.e("AsyncTaskLoadBoots", "IO Exception... No Internet Conection");
	 				APIErrorsHandler apiErrorsHandler = new APIErrorsHandler(DiscoverActivity.this);
	  		        apiErrorsHandler.showNoIntenetMesage();              
	 	        } catch (Exception e) {
	 	        	Log.e("AsyncTaskLoadBoots", "Exception... SomeThing Else");
	 	        	e.printStackTrace();
	 	        }
	 			return null;
	 		}
	  		
	  		
	 		/**
	 		 * Turns each JSON item into a ContestImage and appends it to contestBootsList. An
	 		 * invalid result or an empty array adds nothing.
	 		 */
	 		@Override
	 		protected void onPostExecute(JSONArray result) {

	 			Log.e("AsyncTaskLoadBoots", "ON POST EXCECUTE");
	 			APIErrorsHandler apiErrorsHandler = new APIErrorsHandler(DiscoverActivity.this);

	 	        if(apiErrorsHandler.checkResultForJSONArray(result,"","") ){
	 	        	
	 	        	if(result.length()>0){
	 	        		for (int i=0; i<result.length(); i++) {
	 	        		
	 	        			// If item i is not an object, the empty object stays, every field read
	 	        			// below throws, and an image with default values is still added.
	 	        			JSONObject contestImageItem = new JSONObject();
	 	        			try {
	 	        				contestImageItem = result.getJSONObject(i);
	 	        			} catch (JSONException e1) {
	 	        				e1.printStackTrace();
	 	        			}
	 	        			
	 	        			String id = null;
	 	        			String rank = null;
	 	        			String title = null;
	 	        			String rank_status = null;
	 	        			String source = null;
	 	        			String views = null;
	 	        			String claps = null;
	 	        			String user_id = null;
	 	        			String user_image = null;
	 	        			String username = null;
	 	        			String last_claps = null;
	 	        			boolean clapped = false;
	 	        			boolean is_boosted = false;
	 	        			int medal = 0;
	 	        			
	 	        			JSONObject userContest = new JSONObject();
	 	        			// Fields are read in order inside one try. A missing or mistyped field
	 	        			// leaves that field and all later ones at their defaults (null, false
	 	        			// or 0), and the item is still added.
	 	        			try {
	 		                    id = contestImageItem.getString("id");
	 		                    rank = contestImageItem.getString("rank");
	 		                    title = contestImageItem.getString("title");	         	        	               
	 		                    rank_status = contestImageItem.getString("rank_status");
		        	        	source = contestImageItem.getString("source");
		        	        	views = contestImageItem.getString("views");
		        	        	claps = contestImageItem.getString("claps");
		        	        	medal = contestImageItem.getInt("medal");
		        	        	userContest = contestImageItem.getJSONObject("user");
	 		                    user_id = userContest.getString("id");
	 		                    user_image = userContest.getString("image");
	 		                    username = userContest.getString("username");
	 		                    clapped = contestImageItem.getBoolean("clapped");
	 		                    is_boosted = contestImageItem.getBoolean("is_boosted");
	
	 		                }catch (JSONException e) {
	 		                	Log.e("Boots bootsExeption=", e.getMessage());
	 		                }
	 	        			
	 	        			ContestImage theContestImage = new ContestImage(
	 		                		id, 
	 		                		rank,
	 		                		title,
	 		                		rank_status,
	 		                		source,
	 		                		views,
	 		                		claps,
	 		                		user_id, 
	 		                		user_image,
	 		                		username,
	 		                		clapped,
	 		                		is_boosted,
	 		                		last_claps,
	 		                		medal);
	 		                
	 		                // optString does not throw when contest_name is absent. Only boosted
	 		                // images get a contest name, and the boosted share text reads it.
	 		                theContestImage.setContest_name(contestImageItem.optString("contest_name"));
	 		                contestBootsList.add(theContestImage);
	 	        		}
	 	        		
	 	        		
	 	        	}
	 	        	
	 	        	// The first contest page is started by onCreate right after this task.
	 	        	// AsyncTasks run one at a time, so contestBootsList is filled before that
	 	        	// page (and the boosted row in it) is drawn. Starting another load here drew
	 	        	// page 1 twice.
	 	        }
	 		}
	  	}

		
		//ASYNCTASK TO GET CONTESTS IMAGES
	  	public class AsyncTaskLoadContests extends AsyncTask<String, Integer, JSONArray>{
	  		 
	  		/**
	  		 * The endpoint path, chosen in the constructor from the filter name.
	  		 */
	  		String url="";
	  		/**
	  		 * Runs on the main thread wherever the task is created, before execute, so the reset
	  		 * and the loader start happen before the request goes out. When pageRequest is 0 (the
	  		 * first load or a tab tap), it removes every row, including the boosted row, and
	  		 * empties the lists so that the new filter starts from page 1.
	  		 */
	  		public AsyncTaskLoadContests(String method) {
	  			
	  			Log.i(tag, "callToWS");
	  			
	  			if(contestImagesList!=null && pageRequest==0){
	  	        	Log.i(tag, "resultContestImagesList!=null");
	  	        	listviewContestImages.removeAllViews();
	  	        	contestImagesList = null;
	  	        	contestImagesList = new ArrayList<ContestImage>();
	  	        	scrollHItems.clear();
	  	        	scrollItems.clear();
	  	        }
	  			
	  			// The filter maps to an endpoint. "new" maps to images/news.json.
	  			if(method.equals("top")){
	  				url="images/top.json";
	  			}
	  			if(method.equals("trending")){
	  				url="images/trending.json";
	  			}
	  			if(method.equals("new")){
	  				url="images/news.json";
	  			}
	  			
	  			
				loaderStart();
	   	  	}
	  		
	  		
	  		@Override 
	 		public JSONArray doInBackground(String... params) {

	  			RestClient api = new RestClient(url, DiscoverActivity.this);
	            // Reads pageRequest from the worker thread and sends pageRequest + 1, so 0 becomes
	            // "1" and 2 becomes "3". Any exception makes it return null.
	            try {
	                // EXECUTE HTTP GET REQUEST
	            	 api.AddParam("page", String.valueOf((pageRequest + 1)));
	            	 api.AddParam("user_email", session_email);
	  				 api.AddParam("user_token", session_token);
	                 String response = api.Execute(RestClient.RequestMethod.GET);

	                JSONArray result = new JSONArray(response);
	                return result;
	            } catch (JSONException e) {
	                Log.e("AsyncTaskLoadContests", "JSON Exception... Bad Json Response");
	            } catch (IOException e) {
	                Log.e("AsyncTaskLoadContests", "IO Exception... No Internet Conection");
	                APIErrorsHandler apiErrorsHandler = new APIErrorsHandler(DiscoverActivity.this);
	                apiErrorsHandler.showNoIntenetMesage();
	            } catch (Exception e) {
	            	Log.e("AsyncTaskLoadContests", "Exception... SomeThing Else");
	            	e.printStackTrace();
	            }
	            return null;
	  		}
	  		
	 		@Override
	 		protected void onPostExecute(JSONArray result) {

	 			// Scroll paging is enabled again whether the load succeeded or failed.
	 			enabled_request = true;
	 			APIErrorsHandler apiErrorsHandler = new APIErrorsHandler(DiscoverActivity.this);

	 	        if(apiErrorsHandler.checkResultForJSONArray(result,"Concursos actualizados!","No se pudieron cargar tus datos, intentalo de nuevo") ){
	 	        	
	 	        	// An empty or rejected page leaves pageRequest as it is, so the next stop at
	 	        	// the bottom asks for the same page again.
	 	        	if(result.length()>0){
	 	        		// The constructor already replaced the list when pageRequest was 0, so
	 	        		// this yields the same empty list before the page is appended.
	 	        		if(pageRequest==0){
	 	        			contestImagesList = new ArrayList<ContestImage>();
	 	        		}
	 	        		for (int i=0; i<result.length(); i++) {
		        		
	 	        			JSONObject contestImageItem = new JSONObject();
		        			try {
		        				contestImageItem = result.getJSONObject(i);
		        			} catch (JSONException e1) {
		        				e1.printStackTrace();
		        			}
		        			
		        			String id = null;
		        			String rank = null;
		        			String title = null;
		        			String rank_status = null;
		        			String source = null;
		        			String views = null;
		        			String claps = null;
		        			String user_id = null;
		        			String user_image = null;
		        			String username = null;
		        			String last_claps = null;
		        			boolean clapped = false;
		        			boolean is_boosted = false;
		        			int medal = 0;
		        			
		        			JSONObject userContest = new JSONObject();
		        			try {
		                        id = contestImageItem.getString("id");
		                        rank = contestImageItem.getString("rank");
		                        title = contestImageItem.getString("title");	         	        	               
		                        rank_status = contestImageItem.getString("rank_status");
			        	        source = contestImageItem.getString("source");
			        	        views = contestImageItem.getString("views");
			        	        claps = contestImageItem.getString("claps");
			        	        medal = contestImageItem.getInt("medal");
			        	        userContest = contestImageItem.getJSONObject("user");
		                        user_id = userContest.getString("id");
		                        user_image = userContest.getString("image");
		                        username = userContest.getString("username");
		                        clapped = contestImageItem.getBoolean("clapped");
		                        is_boosted = contestImageItem.getBoolean("is_boosted");

		                    } catch (JSONException e) {
		                    	Log.e("Contests contestExeption=", e.getMessage());
		                    }
		        			
		        			ContestImage theContestImage = new ContestImage(
			                		id, 
			                		rank,
			                		title,
			                		rank_status,
			                		source,
			                		views,
			                		claps,
			                		user_id, 
			                		user_image,
			                		username,
			                		clapped,
			                		is_boosted,
			                		last_claps,
			                		medal);
			                
			                contestImagesList.add(theContestImage);
	 	        		}
	 	        		
	 	        		// The page is drawn before pageRequest is incremented, because
	 	        		// loadContestImagesAdapter computes the page start from it. On the first
	 	        		// load, with pageRequest 0 and 20 items, rows 0 to 19 are drawn and
	 	        		// pageRequest becomes 1.
	 	        		loadContestImagesAdapter();
	 	        		pageRequest += 1; 

	 	        	}
	 	        }
	 	        // Hides the loader on every outcome, including a rejected or empty response.
	 	        loaderDismiss();
	 	       try {
				   loaderDismiss();
				}catch (Exception e) {
				   Log.e("Exeption","ExeptionprogressDialog="+e.toString());
				}
	 		}
	 			
	 		
	  	}
	  	
	  //ASYNC TASK LOAD USER
	  		public class AsyncTaskLoadUser extends AsyncTask<String, Integer, JSONObject>{

	  			String id_user = null;
	  			public AsyncTaskLoadUser(String _id_user) {
	  		  
	  				id_user = _id_user;
					
	  			}
	  			
	  			/**
	  			 * GETs users/<id>.json for the id given to the constructor. Any exception makes it
	  			 * return null.
	  			 */
	  			@Override
	  			public JSONObject doInBackground(String... params) {
	  				
	  				RestClient api = new RestClient("users/"+id_user+".json",DiscoverActivity.this);
	  				
	  				try {
	  			        // EXECUTE HTTP GET REQUEST
	  				
	  					api.AddParam("user_email", session_email);
  						api.AddParam("user_token", session_token);
	  			        String response = api.Execute(RestClient.RequestMethod.GET);
	  			        JSONObject result = new JSONObject(response);
	  			        return result;
	  			        
	  			    } catch (JSONException e) {
	  			        Log.e("AsyncTaskLoadUser", "JSON Exception... Bad Json Response");
	  			        
	  			    } catch (IOException e) {
	  			        Log.e("AsyncTaskLoadUser", "IO Exception... No Internet Conection");
	  			        APIErrorsHandler apiErrorsHandler = new APIErrorsHandler(DiscoverActivity.this);
	  			        apiErrorsHandler.showNoIntenetMesage();
	  			    
	  			    } catch (Exception e) {
	 		        	Log.e("AsyncTaskLoadUser", "Exception... SomeThing Else");
	 		        	e.printStackTrace();
	 		        }
	  				return null;
	  			}
	  			
	  			
	  	 		/**
	  	 		 * Takes the object under "user", copies five fields into current_user and opens
	  	 		 * the profile dialog through loadDataUser. If a field is missing, the copy stops
	  	 		 * before loadDataUser, so no dialog appears.
	  	 		 */
	  	 		@Override
	  	 		protected void onPostExecute(JSONObject result) {
	  	 			
	  	 			APIErrorsHandler apiErrorsHandler = new APIErrorsHandler(DiscoverActivity.this);
	  	 			
	  	 			boolean validAPIResult = apiErrorsHandler.checkResultForJSONObject(result,"Referidos actualizados!","No se pudieron cargar tus datos, intentalo de nuevo");
	  	 			
	  	 			Log.i("AsyncTaskLoadUser", "result_user======= "+(result == null ? null : result.optString("id")) + "----------------");
	  	 	

	  	 			if(validAPIResult){
	  					
	  					JSONObject current_user = new JSONObject();
	  					try {
	  						
	  		  				Log.i("AsyncTaskLoadUser", "result_userSIZE======= "+result.length() );
	  		  				
	  		  				JSONObject user = result.getJSONObject("user");
	  		  				
	  		  				String instagram = user.getString("instagram");
	  		  				
	  	 					// An instagram value that is the literal text "null" or empty is shown
	  	 					// as "none".
	  	 					if(instagram.equals("null")||instagram==null||instagram.length()==0){
	  	 						instagram="none";
	  	 						
	  	 					}
	  	 					
	  	 					current_user.put("instagram", instagram);
	  	 					current_user.put("klap_received", user.getString("klap_received"));
	  	 					current_user.put("username", user.getString("username"));
	  	 					current_user.put("klap_given", user.getString("klap_given"));
	  	 					current_user.put("image", user.getString("image"));
	  	 					loadDataUser(current_user);
	  		  		
	  				} catch (JSONException e) {
	  					e.printStackTrace();
	  				}
	  					
	  					Log.e("AsyncTaskLoadUser", "current_user="+current_user.toString());
	  					
	  					
	  	 			}else{
	  					Log.e("AsyncTaskLoadUser", "====  Respuesta no valida");
	  				}
	  	 		}
	  		
	  	 	}
	  	
	  	//ASYNC TASK Mark viewed
	  			public class AsyncTaskViewImage extends AsyncTask<String, Integer, JSONObject>{
	  	  			/**
	  	  			 * The numeric id used in the viewed.json path.
	  	  			 */
	  	  			int imageId = 0;

	  				public AsyncTaskViewImage(int imageId) {
	  					this.imageId = imageId;
	  					
	  				}
	  				
	  				/**
	  				 * POSTs images/<id>/viewed.json. Errors are only logged and show the user
	  				 * nothing, since a view is recorded without any action from the user.
	  				 */
	  				@Override
	  				public JSONObject doInBackground(String... params) {
	  					RestClient api = new RestClient("images/"+imageId+"/viewed.json", DiscoverActivity.this);
	  					
	  					try {
	  						api.AddParam("user_email", session_email);
	 	  					api.AddParam("user_token", session_token);
	  		                String response = api.Execute(RestClient.RequestMethod.POST);

	  		                JSONObject result = new JSONObject(response);
	  		                return result;
	  		            } catch (JSONException e) {
	  		                Log.e("AsyncTaskLoadUploads", "JSON Exception... Bad Json Response");
	  		              
	  		            } catch (IOException e) {
	  		                Log.e("AsyncTaskLoadUploads", "IO Exception... No Internet Conection");
	  		             
	  		            } catch (Exception e) {
	  		            	Log.e("AsyncTaskLoadUploads", "Exception... SomeThing Else");
	  		            	e.printStackTrace();
	  		            }
	  		            return null;
	  					
	  				}
	  				
	  				
	  				/**
	  				 * A null result from a failed request ends here. Otherwise the server's
	  				 * message is logged, and a missing message is caught.
	  				 */
	  				@Override
	  				protected void onPostExecute(JSONObject result) {
	  					if(result==null){
	  						return;
	  					}
	  					
	  					try {
	  						String message = result.getString("message");
	  						
	  						Log.e("AsyncTaskLoadUploads", ""+message);
	  						
	  					} catch (JSONException e) {
	  						e.printStackTrace();
	  					}
	  				}
	  			}

	  			
	  	//ASYNC TASK Report image
	  			public class AsyncTaskDoReport extends AsyncTask<String, Integer, JSONObject>{
	  	  			/**
	  	  			 * The image id and the text of the chosen reason radio button.
	  	  			 */
	  	  			String id_img = null;
	  	  			String message = null;
	  				public AsyncTaskDoReport(String _id_img, String _message) {
	  					id_img = _id_img;
	  					message = _message;
	  					
	  				}
	  				
	  				/**
	  				 * POSTs images/<id>/reported.json, with the id and the reason label as the
	  				 * message parameter.
	  				 */
	  				@Override
	  				public JSONObject doInBackground(String... params) {
	  					RestClient api = new RestClient("images/"+id_img+"/reported.json", DiscoverActivity.this);
	  					
	  					try {
	  		                api.AddParam("id", id_img);
	  		                api.AddParam("message", message);
	  		                api.AddParam("user_email", session_email);
		 	  				api.AddParam("user_token", session_token);
	  		                String response = api.Execute(RestClient.RequestMethod.POST);

	  		                JSONObject result = new JSONObject(response);
	  		                return result;
	  		            } catch (JSONException e) {
	  		                Log.e("AsyncTaskDoReport", "JSON Exception... Bad Json Response");
	  		              
	  		            } catch (IOException e) {
	  		                Log.e("AsyncTaskDoReport", "IO Exception... No Internet Conection");
	  		          		APIErrorsHandler apiErrorsHandler = new APIErrorsHandler(DiscoverActivity.this);
	  		          		apiErrorsHandler.showNoIntenetMesage();
	  		             
	  		            } catch (Exception e) {
	  		            	Log.e("AsyncTaskDoReport", "Exception... SomeThing Else");
	  		            	e.printStackTrace();
	  		            }
	  		            return null;
	  					
	  				}
	  				
	  				
	  				/**
	  				 * When the response is valid, the server's message is shown as a toast.
	  				 * Otherwise only a log line is written.
	  				 */
	  				@Override
	  				protected void onPostExecute(JSONObject result) {
	  					
	  					APIErrorsHandler apiErrorsHandler = new APIErrorsHandler(DiscoverActivity.this);
	  					
			        	if( apiErrorsHandler.checkResultForJSONObject(result,"Referidos actualizados!", "No se pudieron cargar tus datos, intentalo de nuevo") ){
			        	
	  		        	String result_message = null;
	  					
	  		        	Log.i("ContestActivity", "Resultado Reported ======= "+result + "----------------");
	  		        	Log.i("ContestActivity", "Resultado Reported size======= "+result.length() );
	  					
	  					try {
	  					
	  							result_message = result.getString("message");
	  							
	  						Toast.makeText(getApplicationContext(),result_message, Toast.LENGTH_SHORT).show();
	  						
	  					} catch (JSONException e) {
	  						e.printStackTrace();
	  					}
	  				
			        }else{
			        	Log.e("AsyncTaskDoReport", "====  Respuesta no valida");
			        }
		        
	  				}
	  			}

	  			
	//ASYNC TASK Mark like 
	  public class AsyncTaskDoClapped extends AsyncTask<String, Integer, JSONObject>{
		  /**
		   * The id used in the path and in the matching in onPostExecute.
		   */
		  String id_img = null;
		  // The row tapped for this clap. item_image already points at it when the task is made.
		  View item_row = item_image;
  			public AsyncTaskDoClapped(String _id_img) {
  				id_img = _id_img;
  			}
  			
  			/**
  			 * POSTs images/<id>/clapped.json. The same request serves both a clap and an unclap,
  			 * since the tap handler has already flipped the local state.
  			 */
  			@Override
  			public JSONObject doInBackground(String... params) {
  				RestClient api = new RestClient("images/"+id_img+"/clapped.json", DiscoverActivity.this);
  				
  				try {
  	                api.AddParam("id", id_img);
  	                api.AddParam("user_email", session_email);
	  				api.AddParam("user_token", session_token);
  	                String response = api.Execute(RestClient.RequestMethod.POST);

  	                JSONObject result = new JSONObject(response);
  	                return result;
  	            } catch (JSONException e) {
  	                Log.e("AsyncTaskMarkClapped", "JSON Exception... Bad Json Response");
  	              
  	            } catch (IOException e) {
  	                Log.e("AsyncTaskMarkClapped", "IO Exception... No Internet Conection");
  	          		APIErrorsHandler apiErrorsHandler = new APIErrorsHandler(DiscoverActivity.this);
  	          		apiErrorsHandler.showNoIntenetMesage();
  	             
  	            } catch (Exception e) {
  	            	Log.e("AsyncTaskMarkClapped", "Exception... SomeThing Else");
  	            	e.printStackTrace();
  	            }
  	            return null;
  				
  			}
  			
  			
  			@Override
  			protected void onPostExecute(JSONObject result) {
  				Log.i("ContestActivity", "onPostExecuteKlaped =======");
  				APIErrorsHandler apiErrorsHandler = new APIErrorsHandler(DiscoverActivity.this);
	        	// A null or rejected result leaves the flipped icon and flag from the tap in place
	        	// and the count unchanged.
	        	if(apiErrorsHandler.checkResultForJSONObject(result,"","") ){
  				
  					Log.i("ContestActivity", "Resultado MarkView ======= "+result + "----------------");
	  				Log.i("ContestActivity", "Resultado MarkView size======= "+result.length() );
	  				
  				try {
					        // Only entries in contestImagesList are updated; boosted items live in
					        // contestBootsList. The new count is written into item_row, the row
					        // tapped for this clap, even if another row was tapped since.
					        if(!result.getString("claps").equals("")&&result.getString("claps")!=null){
					        	// A linear search by id. If the id appears more than once, every
					        	// match is updated, and each writes into the same item_row.
					        	for (int i=0; i < contestImagesList.size(); i++){
						        	ContestImage image = contestImagesList.get(i);
						        	if(image.getId().equals(id_img)){
						        		try {
						        			
											// Updates the model as well as the view, so a row that
											// is drawn again shows the server's count.
											contestImagesList.get(i).setClaps(result.getString("claps"));
											TextView klaps = (TextView) item_row.findViewById(R.id.klaps);
											klaps.setText(result.getString("claps"));
					  						
										} catch (JSONException e) {
											e.printStackTrace();
										}
						        	}
						        	
						        }
					        } 
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
        }else{
					
					Log.i("ContestActivity", "onPostExecuteKlaped ResultNoValid=======");
					
					Log.e("ContestActivity", "====  Respuesta no valida");
			}
  				
  			}
	  }
        
}
