/*
 * Shows a paged grid of favorite images, each paired with its contest, for the signed-in user or
 * for the user being visited, loaded from a JSON endpoint. onCreateView copies session values from
 * SharedPreferences into mostly static fields, resets paging and starts AsyncTaskLoadFavorites.
 * Its background step requests one page; onPostExecute parses each item into an ObjectFavorite,
 * appends it to the static contestsList, calls loadContestsAdapter to resize and rebind the grid,
 * and advances pageRequest. The flag enabled_request links the scroll listener and the task, so
 * that each reach of the bottom starts at most one request. The task and the static adapters read
 * the static context, which onAttach and onResume keep set to the current host activity.
 */
package co.sysadex.klap;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import it.sephiroth.android.library.picasso.Picasso;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FavoritesFragment extends Fragment {


	public static final String ARG_ARTICLES_NUMBER = "options_number";
	private final String LOG_TAG = "favoriteFragment";
	/**
	 * Static, so it holds whichever activity attached last; the adapters, the task and
	 * APIErrorsHandler all cast it to Activity, so the host must be an Activity.
	 */
	private static Context context;
	public View view_favorites;
	static ProgressDialog progressDialog;
	JSONObject current_user;
	static LinearLayout content_template_empty;
	private static Display displayphone;
	private static WindowManager windowsmanager;
	private static GridView gridviewContests;
	private static MenuActivity mActivity;
	/**
	 * Bundle keys under which the Contest and ContestImage are serialized for ImageActivity.
	 */
	private static String RESULT_CONTEST_OBJECT = "result_contest_object";
	public static String RESULT_CONTEST_IMAGE_OBJECT = "result_contest_image_object";
	/**
	 * Sent as the "from_calling" extra with every tap, alongside the "favorites" flag.
	 */
	public static String ACTIVITY_FROM = "activity_menu_fragmentfavorites";
	
	private static Boolean session_visit_other_profile;

	static MyScrollView scrollView;

	static String tag = "FavoritesFragment";

	/**
	 * Number of pages already loaded; the request always asks for pageRequest + 1, so the server's
	 * pages start at 1.
	 */
	static int pageRequest = 0;
	/**
	 * Item count below which loadContestsAdapter may use the minimum grid height instead of the
	 * row-based one.
	 */
	static int base_page = 21;
	/**
	 * False while a request is pending; onPostExecute sets it true, and the scroll listener sets
	 * it false again.
	 */
	static boolean enabled_request = false;
	
	/**
	 * Holds only the tasks started from the scroll listener; the first page's task is not stored.
	 */
	static AsyncTask loadFavorites;
	public SharedPreferences.Editor editor;
	SharedPreferences settings;
	static String session_token;
	boolean session_confirmed;
	boolean session_receive_notifications;
	String session_username;
	static String session_email;
	static String session_user_id;
	static String session_profile_id="";
	/**
	 * Compared with session_user_id to decide whose favorites are requested and whether the
	 * headline changes.
	 */
	static String session_userid_to_visit;

	String fb_email="";
	String fb_id="";
	
	TextView headline;
	
	public static FavoritesFragment newInstance(Bundle bundle) {
		FavoritesFragment fragment = new FavoritesFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	public FavoritesFragment() {
		// Empty constructor required for fragment subclasses
	}

    /**
     * Read from MenuActivity's static field when the fragment is constructed; any exception thrown
     * when it is used below, a null tracker included, is caught and logged.
     */
    Tracker  tracker = MenuActivity.tracker;
    String google_analytics_enabled="";

	@SuppressWarnings("deprecation")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

        // Screen tracking runs only when this string resource is exactly "yes".
        google_analytics_enabled = context.getResources().getString(R.string.google_analytics_enabled);
        if(google_analytics_enabled.equals("yes")){
            try
            {
                tracker.setScreenName("Favorites");
                tracker.send(new HitBuilders.ScreenViewBuilder().build());
            }
            catch (Exception ex){
                Log.e("ExeptionErrorGoogleAnalytics" , "ExeptionGoogleAnalytics="+ex.toString());
            }
        }


		// Missing keys fall back to the empty string or false, so the string comparisons below
		// never meet null from these reads.
		settings = getActivity().getSharedPreferences("USER_DATA", Context.MODE_PRIVATE);
		editor = settings.edit();
		session_token = settings.getString("TOKEN",TOKEN_NULL);
		session_email = settings.getString("EMAIL", TOKEN_NULL);
		session_userid_to_visit = settings.getString("USERID_TO_VISIT", TOKEN_NULL);
		session_username = settings.getString("USERNAME", TOKEN_NULL);
		session_confirmed = settings.getBoolean("CONFIRMED", false);
		session_receive_notifications = settings.getBoolean("NOTIFICATIONS", false);
		session_user_id = settings.getString("USERID", TOKEN_NULL);
		session_profile_id = settings.getString("PROFILEID", TOKEN_NULL);
		session_visit_other_profile = settings.getBoolean("VISITOTHERPROFILE", false);
		
		// Stored statically so onPostExecute can dismiss it; it is dismissed only if it is
		// showing.
		progressDialog = MyCustomProgressDialog.ctor(context);

		/* get screen size */
		windowsmanager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		// The display width drives both the tile size and the grid height.
		displayphone = windowsmanager.getDefaultDisplay();
		
		// A fresh list each time the view is built, before any task can append to it.
		contestsList = new ArrayList<ObjectFavorite>();

		// Inflate the layout for this fragment
		view_favorites = inflater.inflate(R.layout.fragment_favorites,
				container, false);		
		
		scrollView = (MyScrollView) view_favorites
				.findViewById(R.id.scrollView);
		
		// Must run after scrollView is found, because the listeners are set on that instance.
		setScrollListeners();

		content_template_empty = (LinearLayout) view_favorites
				.findViewById(R.id.content_template_empty);

		gridviewContests = (GridView) view_favorites
				.findViewById(R.id.gridViewFavorites);
		
		headline = (TextView) view_favorites
				.findViewById(R.id.headline);
		
		// When visiting your own profile the ids match, and the layout's headline is left
		// unchanged.
		if(!session_userid_to_visit.equals(session_user_id)){
			headline.setText(" "+context.getResources().getString(R.string.holder_favorites));
		}

		/* Sending pageRequest 0; until it is done, reaching the bottom loads nothing */
		pageRequest = 0;
		enabled_request = false;

		// With pageRequest at 0, the task's constructor replaces contestsList again on this thread
		// before the background step starts.
		new AsyncTaskLoadFavorites().execute();

		getActivity().setTitle(session_username);

		// Set before onPostExecute can run on the main thread, so every tile uses it; a 1080 px
		// wide screen gives 360 px tiles.
		sizePhoto = displayphone.getWidth() / 3;

		return view_favorites;
	}
	
	public void setScrollListeners(){
		/* set a onDragEvent on Drag of the scrollView */
		scrollView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only lifting the finger starts MyScrollView's scroller task; returning false
				// leaves the touch for the scroll view to handle.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					// finger is no longer on screen
					Log.i("MyScrollView", "scroll up");
					scrollView.startScrollerTask();
				}
				return false;
			}
		});
		
		scrollView.setOnScrollStoppedListener(new MyScrollView.OnScrollStoppedListener(){

			@Override
			public void onScrollStopped() {
				// canScrollVertically(1) being false means the view is at the bottom.
				if (!scrollView.canScrollVertically(1)) {
					Log.e("peticionScrool", "scroll-llegofondo");
					// enabled_request is cleared even when no task starts, so repeated stops at
					// the bottom send nothing until the pending load finishes.
					if(enabled_request){
						loadFavorites=new AsyncTaskLoadFavorites().execute();
					}
					
					enabled_request = false;

				}

				// Reaching the top only logs; nothing reloads.
				if (!scrollView.canScrollVertically(-1)) {
					Log.e("peticionScrool", "scroll-llegoParteSuperior");

				}

			}
			
		});
	}

	private static int CONTEST_TYPE_CODE;
	private static ContestGridViewAdapter contestsAdapter;
	private static GridViewAdapter gridAdapter;

	/* variables for Contests */
	public static ArrayList<ObjectFavorite> contestsList = null;
	private static int sizePhoto;

	/**
	 * Sets the grid's height from its row count, each row being as tall as a square tile, then
	 * binds a new ContestGridViewAdapter to contestsList.
	 */
	private static void loadContestsAdapter() {
		
		// Rows are the quotient of size / 3 plus one for a remainder, e.g. 10 items give 3 + 1 = 4
		// rows. On a 1080 px screen that is 4 * 360 = 1440 px.
		int itemImpar = (contestsList.size()%3);
		int amountRows = (itemImpar > 0 ? 1 : 0) + (contestsList.size()/3);
		int heightGrid = (displayphone.getWidth()/3)*amountRows;
		ViewGroup.LayoutParams rlp = gridviewContests
				.getLayoutParams();

		DisplayMetrics displayMetrics = context.getResources()
				.getDisplayMetrics();
		
		Log.e(tag, "heightGrid======"+heightGrid+"===ScreenHeight===="+displayMetrics.heightPixels);
	
		// Both branches that use heightGrid are the same, so only lists of fewer than 9 items
		// (under three full rows) get a different height.
		if(contestsList.size()<base_page)
		{
			Log.e(tag, "uploadsResultSize====ListSize<BasePage=="+heightGrid+"===ScreenHeight===="+displayMetrics.heightPixels);
			
			if(contestsList.size()<9)
			{
			// A fixed share of the screen height, e.g. 0.66 × 2400 px = 1584 px, whatever the item
			// count.
			rlp.height = (int) (displayMetrics.heightPixels*.66);	
			}else
			{
			rlp.height = heightGrid;
			}
		}else
		{
			rlp.height = heightGrid;
		}
		
		
		gridviewContests.setLayoutParams(rlp);

		// A new adapter over the same list each time, so the grid redraws from the first item
		// after every page.
		contestsAdapter = new ContestGridViewAdapter(context,
				R.layout.listview_favorites_item, contestsList);

		gridviewContests.setAdapter(contestsAdapter);

	}

	/**
	 * This adapter is for small photos showing only a ContestImage
	 */
	public static class GridViewAdapter extends ArrayAdapter<ContestImage> {
		/**
		 * Adapter over ContestImage items only; a tap sends no Contest, only the image.
		 */
		int layoutResourceId;
		ArrayList<ContestImage> data = new ArrayList<ContestImage>();

		public GridViewAdapter(Context context, int layoutResourceId,
				ArrayList<ContestImage> data) {
			super(context, layoutResourceId, data);
			this.layoutResourceId = layoutResourceId;
			this.data = data;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Standard view recycling: inflate and tag a holder only when no old row is given,
			// otherwise reuse the holder stored on it.
			View row = convertView;
			RecordHolder holder = null;

			final ContestImage obj_contest_image = data.get(position);

			if (row == null) {
				LayoutInflater inflater = ((Activity) context)
						.getLayoutInflater();
				row = inflater.inflate(layoutResourceId, parent, false);

				holder = new RecordHolder();

				holder.imageItem = (ImageView) row
						.findViewById(R.id.img_contest_main);

				row.setTag(holder);

			} else {
				holder = (RecordHolder) row.getTag();
			}

			// set size of the grid element according screen size
			ViewGroup.LayoutParams layoutParams = row.getLayoutParams();
			// Each row becomes a square of sizePhoto, a third of the screen width, so three fill a
			// row.
			layoutParams.height = sizePhoto;
			layoutParams.width = sizePhoto;
			row.setLayoutParams(layoutParams);

			// The same drawable serves as placeholder while loading and as the image on failure.
			Picasso.with(context).load(obj_contest_image.getSource())
					.placeholder(R.drawable.img_preload).error(R.drawable.img_preload)
					.into(holder.imageItem);

			row.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Request code 1; the result goes to the host activity's onActivityResult, not
					// to this fragment.
					CONTEST_TYPE_CODE = 1;
					// context is the host activity: MenuActivity or ProfileOtherActivity.
					Intent intent = new Intent(context,
							ImageActivity.class);

					Bundle bundle = new Bundle();
					// send the variable ContestImage as an extra
					bundle.putSerializable(RESULT_CONTEST_IMAGE_OBJECT,
							obj_contest_image);

					bundle.putString("from_calling", ACTIVITY_FROM);
					bundle.putString("from_calling_flag", "favorites");

					intent.putExtras(bundle);

					((Activity) context).startActivityForResult(intent,
							CONTEST_TYPE_CODE);
				}
			});

			return row;
		}

		class RecordHolder {

			ImageView imageItem;
			LinearLayout  content_position;
			TextView position;
		}
	}

	/**
	 * This adapter is for small photos (item inside the grid view)
	 */
	public static class ContestGridViewAdapter extends ArrayAdapter<ObjectFavorite> {
		int layoutResourceId;
		ArrayList<ObjectFavorite> data = new ArrayList<ObjectFavorite>();

		public ContestGridViewAdapter(Context context, int layoutResourceId,
				ArrayList<ObjectFavorite> data) {
			super(context, layoutResourceId, data);
			this.layoutResourceId = layoutResourceId;
			this.data = data;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView;
			RecordHolder holder = null;

			// Each ObjectFavorite supplies the Contest and the ContestImage sent on a tap.
			final Contest obj_contest = data.get(position).contest;
			// this contestImage object it is very important
			final ContestImage obj_contest_image = data.get(position).contestImage;

			if (row == null) {
				LayoutInflater inflater = ((Activity) context)
						.getLayoutInflater();
				row = inflater.inflate(layoutResourceId, parent, false);

				holder = new RecordHolder();

				holder.imageItem = (ImageView) row
						.findViewById(R.id.img_contest_main);

				row.setTag(holder);

			} else {
				holder = (RecordHolder) row.getTag();
			}

			// set size of the grid element according screen size
			ViewGroup.LayoutParams layoutParams = row.getLayoutParams();
			layoutParams.height = sizePhoto;
			layoutParams.width = sizePhoto;
			row.setLayoutParams(layoutParams);

			Picasso.with(context).load(obj_contest_image.getSource())
					.placeholder(R.drawable.img_preload).error(R.drawable.img_preload)
					.into(holder.imageItem);

			row.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					
					// Winning contests open ImageActivity without asking for a result; the others
					// use startActivityForResult with code 1. Both branches send the same extras.
					if(obj_contest.isWinner()){
						
						Intent intent = new Intent(context, ImageActivity.class);
						Bundle bundle = new Bundle();
						// send the variable Contest as an extra
						bundle.putSerializable(RESULT_CONTEST_OBJECT, obj_contest);
						// send the variable ContestImage as an extra
						bundle.putSerializable(RESULT_CONTEST_IMAGE_OBJECT,
								obj_contest_image);
	
						bundle.putString("from_calling", ACTIVITY_FROM);
						bundle.putString("from_calling_flag", "favorites");
	
	
						intent.putExtras(bundle);
	
						context.startActivity(intent);
						
					}else{
					CONTEST_TYPE_CODE = 1;
					// redirect to a new activity with the Contest and
					// ContestImage as a parameter
					Intent intent = new Intent(context,
							ImageActivity.class);
					
					Bundle bundle = new Bundle();
					// send the variable Contest as an extra
					bundle.putSerializable(RESULT_CONTEST_OBJECT, obj_contest);
					// send the variable ContestImage as an extra
					bundle.putSerializable(RESULT_CONTEST_IMAGE_OBJECT,
							obj_contest_image);

					bundle.putString("from_calling", ACTIVITY_FROM);
					bundle.putString("from_calling_flag", "favorites");


					intent.putExtras(bundle);

					((Activity) context).startActivityForResult(intent,
							CONTEST_TYPE_CODE);
					}
				}
			});

			return row;
		}

		class RecordHolder {
	
			ImageView imageItem;
			LinearLayout  content_position;
			TextView position;
		}
	}

	// this Object Cover is used to list both the Contest and his ContestImage
	private static class ObjectFavorite {

		Contest contest = null;
		ContestImage contestImage = null;

		public ObjectFavorite(Contest contest, ContestImage contestImage) {
			this.contest = contest;
			this.contestImage = contestImage;

		}

		public Contest getContest() {
			return contest;
		}

		public void setContest(Contest contest) {
			this.contest = contest;
		}

		public ContestImage getContestImage() {
			return contestImage;
		}

		public void setContestImage(ContestImage contestImage) {
			this.contestImage = contestImage;
		}

	}	


	/**
	 * Default for missing string preferences in onCreateView.
	 */
	private static final String TOKEN_NULL = "";

	/**
	 * 
	 * Asynchronous task to load the FavoritesFragment
	 * 
	 */
	public static class AsyncTaskLoadFavorites extends
			AsyncTask<String, Integer, JSONArray> {

		/**
		 * Runs on the thread that creates the task, before execute; it replaces the list only for
		 * a first-page load over an existing list.
		 */
		public AsyncTaskLoadFavorites() {
			

			
			if (contestsList != null && pageRequest == 0) {
				Log.i(tag, "resultContestImagesList!=null");
				contestsList = null;
				contestsList = new ArrayList<ObjectFavorite>();
			}
		}

		/**
		 * Takes no arguments from execute; builds the GET from the static session fields and
		 * returns null on any exception, which onPostExecute then hands to
		 * checkResultForJSONArray.
		 */
		@Override
		public JSONArray doInBackground(String... params) {
			// get favorites JSON from client(get) net
			RestClient api = new RestClient("images/favorites.json", context);
			try {

				/*
				 * Check if session_userid_to_visit is different to
				 * session_user_id. Because it will have an user_id when the
				 * principal user want to see a specific profile, not his own
				 */
				
				
				if(!session_userid_to_visit.equals(session_user_id))
				{
					Log.i(tag, "enterLoadPhotosProfileSpecific===userId="+session_userid_to_visit+"====pageRequest");
					Log.i(tag, "enterLoadPhotosProfileSpecific===pageRequest="+String.valueOf(pageRequest+1));
					// user_id is added only when viewing another user; your own favorites are
					// identified by email and token alone.
					api.AddParam("user_id", session_userid_to_visit);
				}

				api.AddParam("page", String.valueOf(pageRequest + 1));
				api.AddParam("user_email", session_email);
				api.AddParam("user_token", session_token);

				String response = api.Execute(RestClient.RequestMethod.GET);

				return new JSONArray(response);

			} catch (JSONException e) {
				Log.e("AsyncTaskLoadFavorites", "JSON Exception... Bad Json Response");
			} catch (IOException e) {
				Log.e("AsyncTaskLoadFavorites", "IO Exception... No Internet Conection");
				// A network failure also asks APIErrorsHandler to show its no-internet message,
				// besides the null result.
				APIErrorsHandler apiErrorsHandler = new APIErrorsHandler((Activity)context);
				apiErrorsHandler.showNoIntenetMesage();
			} catch (Exception e) {
				Log.e("AsyncTaskLoadFavorites", "Exception... SomeThing Else");
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(JSONArray result) {

			// Set before the result is checked, so a failed or empty page still lets the next
			// reach of the bottom try again.
			enabled_request = true;
			APIErrorsHandler apiErrorsHandler = new APIErrorsHandler((Activity)context);
			// Everything below runs only if APIErrorsHandler accepts the result; the two strings
			// are the messages passed to it.
			if(apiErrorsHandler.checkResultForJSONArray(result, "Concursos actualizados!", "No se pudieron cargar tus datos, intentalo de nuevo")){

				Log.i("FavoritesFragment", "contestFavoriteONLY="+result);
				// An empty page leaves the list, the adapter, pageRequest and the empty template
				// as they were.
				if (result.length() > 0) {

					content_template_empty.setVisibility(View.GONE);

					// A first-page load starts from a new list, so items appended by any earlier
					// run are dropped.
					if (pageRequest == 0) {
						contestsList = new ArrayList<ObjectFavorite>();
					}

					for (int i = 0; i < result.length(); i++) {
						// If the item can't be read, this stays an empty object. The parse below
						// then fails, and the item is skipped.
						JSONObject objResponse = new JSONObject();
						try {
							objResponse = result.getJSONObject(i);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
						
						/*
						 * variable that have data of ContestImage
						 */
						String image_id = null;
						String image_rank = null;
						String image_title = null;
						String image_rank_status = null;
						String image_source = null;
						String image_views = null;
						String image_claps = null;
						String image_user_image = null;
						String image_username = null;
						String image_user_id = null;
						String last_claps = null;
						boolean image_clapped = false;
						boolean image_is_boosted = false;
						// last_claps is not read from the item and reaches ContestImage as null.
						int medal = 0;
						/*
						 * variable that have data of Contest
						 */
						JSONObject contest_temp = new JSONObject();
						String contest_id = null;
						String contest_name = null;
						String contest_time_left = null;
						String contest_price = null;
						String contest_image = null;
						Boolean contest_isWinner = false;
						Boolean contest_isNew = false;


						// A missing key stops parsing at that field, and the item is skipped
						// rather than added with the later fields null or false.
						try {
							/*
							 * get ContestImage data
							 */
							image_id = objResponse.getString("id");
							image_rank = objResponse.getString("rank");
							image_title = objResponse.getString("title");
							image_rank_status =  objResponse.getString("rank_status");
							image_source = objResponse.getString("source");
							image_views = objResponse.getString("views");
							image_claps = objResponse.getString("claps");
							image_clapped = objResponse.getBoolean("clapped");
							image_is_boosted = objResponse.getBoolean("is_boosted");
							medal = objResponse.getInt("medal");

							
							/*
							 * get all the user data inside ContestImage
							 */
							JSONObject user_temp = new JSONObject(objResponse
									.getString("user"));
							
							image_user_id= user_temp.getString("id");
							image_user_image= user_temp.getString("image");
							image_username = user_temp.getString("username");
							
							
							/*
							 * get all the contest data inside ContestImage
							 */
							contest_temp = new JSONObject(objResponse
									.getString("contest"));
							
							contest_id = contest_temp.getString("id");
							contest_name = contest_temp.getString("name");
							contest_time_left = contest_temp.getString("time_left");
							contest_price = contest_temp.getString("price");
							contest_image = contest_temp.getString("image");
							contest_isWinner = contest_temp.getBoolean("is_winner");
							// isNew is always false for favorites.
							contest_isNew = false;

							} catch (JSONException e) {
								Log.e("Contests contestExeption=", e.getMessage());
								continue;
						}

						// The argument order has to match the Contest constructor; contest_image
						// comes before time_left here.
						Contest theContest = new Contest(contest_id,
								contest_name, contest_image, contest_time_left,
								contest_price, contest_isWinner, contest_isNew);

						ContestImage theContestImage = new ContestImage(
								image_id, image_rank, image_title,
								image_rank_status, image_source, image_views,
								image_claps, image_user_id, image_user_image,
								image_username, image_clapped, image_is_boosted,last_claps,medal);

						// Only items whose fields all parsed reach this point.
						ObjectFavorite theObjectFavorite = new ObjectFavorite(
								theContest, theContestImage);

						contestsList.add(theObjectFavorite);

					}

					// Rebinds once per page, after every item of the page has been appended.
					loadContestsAdapter();


					/* Incrementing paginated */
					FavoritesFragment.pageRequest++;

				}
			}
			

			
			/*
			 * Just to avoid any error, check if progressDialog is not null, if
			 * it is visible...
			 */
			try {
				// The dialog may be absent or already closed; the check and the catch stop either
				// case from breaking the post-load step.
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			} catch (Exception e) {
				Log.e("Exeption", "ExeptionprogressDialog=" + e.toString());
			}

		}

	}

	/**
	 * When the host activity changed, the static context is switched to it and the fragment is
	 * detached and attached to rebuild its view.
	 */
	@Override
	public void onResume() {
		super.onResume();
		// As in UploadsFragment: after the tabs of another profile screen were shown, this view is
		// built again, so the static state is this fragment's.
		if (context != getActivity()) {
			context = getActivity();
			// Detaching and attaching again runs onCreateView anew, which reloads the session
			// values and restarts paging from page 1.
			getFragmentManager().beginTransaction().detach(this).attach(this).commitAllowingStateLoss();
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		context = activity;
	}

}
