/*
 * Shows users suggested for the signed-in user to follow, and lets them follow a user, open a
 * profile or open one of the user's images. onCreate reads the session from the "USER_DATA"
 * preferences, sets up a centred action bar title and a back arrow, then starts
 * AsyncTaskLoadSuggestions. That task GETs the suggestions with the email and token, turns each
 * array element into a Notification, and hands the list to NotificationListAdapter through
 * loadAdapterListView. Rows are bound from notificationArrayList, and AsyncTaskDoFollowing updates
 * both that list and any visible row, matched through the user id stored in the follow button's
 * tag.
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
import android.view.Gravity;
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

public class FriendsSuggestionsActivity extends ActionBarActivity {

	public static final String ARG_ARTICLES_NUMBER = "options_number";
	/**
	 * Bundle key under which the image-tap handler stores the Contest it builds for ImageActivity.
	 */
	public static String RESULT_CONTEST_OBJECT = "result_contest_object";
	/**
	 * Bundle key for the matching ContestImage built in the same handler.
	 */
	public static String RESULT_CONTEST_IMAGE_OBJECT = "result_contest_image_object";
	/**
	 * Sent to ImageActivity as the "from_calling" extra so it can tell which screen opened it.
	 */
	public static String ACTIVITY_FROM = "activity_friends_suggestions";

	/**
	 * Set to this in onCreate; the tasks and the adapter cast it back to Activity for dialogs,
	 * resources and startActivityForResult.
	 */
	Context context;
	/**
	 * The session fields are filled from preferences in onCreate, defaulting to "" or false when a
	 * key is absent, and are sent as user_email and user_token on every request.
	 */
	String session_token;
	String session_email;
	String session_username;
	boolean session_confirmed;
	boolean session_receive_notifications;
	String session_user_id;
	SharedPreferences settings;
	/**
	 * Used by the profile click to store USERID_TO_VISIT; changes are written with commit.
	 */
	public SharedPreferences.Editor editor;
	MenuActivity mActivity;
	/**
	 * Created in onCreate, shown by the AsyncTaskLoadSuggestions constructor and dismissed in its
	 * onPostExecute.
	 */
	ProgressDialog progressDialog;

	// RELACIONADO CON EL ACTIONBAR ---- INI
	ActionBar actionBar;
	public View viewActionBar;
	ImageView img_back_activity;
	ImageView img_action_bar;
	TextView title_action_bar;
	FrameLayout fl_content_center;

	// RELACIONADO CON EL ACTIONBAR ---- FIN

	private final String LOG_TAG = "profileFragment";
	private final String tag = "Profile2Fragment";
	String fb_email = "";
	String fb_id = "";
	private final String TOKEN_NULL = "";

	FrameLayout fl_content_follow;
	LinearLayout ll_content_followers;
	LinearLayout ll_content_following;
	/**
	 * Counts every getView call across all rows; it is only logged.
	 */
	int auxCountItems = 0;
	LinearLayout content_btn_ok;
	/**
	 * Copied from MenuActivity's static field when the activity object is constructed, so it holds
	 * whatever that field held at that moment.
	 */
	Tracker tracker = MenuActivity.tracker;
	String google_analytics_enabled = "";
	ImageView iv_follogin;
	ImageView iv_profile;
	ImageView img_btn_send;

	/**
	 * Bound in initializeFields; AsyncTaskDoFollowing searches it by tag to find the row of the
	 * followed user.
	 */
	ListView listview;
	/**
	 * Built once by loadAdapterListView and reused on later calls.
	 */
	NotificationListAdapter myAdapter;
	LinearLayout label_confirm_email;
	/**
	 * Replaced with a new list on each non-empty load; read by the follow task to find entries by
	 * user id.
	 */
	ArrayList<Notification> notificationArrayList;
	String visit_user = "";
	String user_id = "";
	Runnable runnable = null;

	/**
	 * Loads the suggestions list and fills the ListView, with the progress dialog covering the
	 * request.
	 */
	public class AsyncTaskLoadSuggestions extends
			AsyncTask<String, Integer, JSONArray> {
		/**
		 * Shows the dialog on the thread that builds the task, so the task must be created on the
		 * UI thread after progressDialog is assigned in onCreate.
		 */
		public AsyncTaskLoadSuggestions() {
			progressDialog.show();
		}

		@Override
		public JSONArray doInBackground(String... params) {
			RestClient api = new RestClient("users/" + session_user_id
					+ "/suggestions.json",
					FriendsSuggestionsActivity.this.context);
			try {
				api.AddParam("user_email", session_email);
				api.AddParam("user_token", session_token);
				String response = api.Execute(RestClient.RequestMethod.GET);
				return new JSONArray(response);
			} catch (JSONException e1) {
				Log.e("AsyncTaskLoadSuggestions",
						"JSON Exception... Bad Json Response");
			} catch (IOException e) {
				Log.e("AsyncTaskLoadSuggestions",
						"IO Exception... No Internet Conection");
				APIErrorsHandler apiErrorsHandler = new APIErrorsHandler(
						(Activity) context);
				apiErrorsHandler.showNoIntenetMesage();
			} catch (Exception e) {
				Log.e("AsyncTaskLoadSuggestions",
						"Exception... SomeThing Else");
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(JSONArray result) {
			// Verify if response is real json or error
			boolean validAPIResult = new APIErrorsHandler(
					(Activity) FriendsSuggestionsActivity.this.context)
					.checkResultForJSONArray(result, "", "");
			Log.i("AsyncTaskLoadSuggestions", "result_FriendSuggestions======= "
					+ result + "----------------");
			if (validAPIResult) {
				if (result.length() > 0) {
					JSONObject notificationItem = null;
					notificationArrayList = new ArrayList<Notification>();
					Log.i("AsyncTaskLoadSuggestions",
							"result_friend_suggestionsLength======= "
									+ result.length());
					for (int i = 0; i < result.length(); i++) {
						// An element whose parsing throws JSONException is skipped, and the
						// remaining elements are still added in order.
						try {
							notificationItem = result.getJSONObject(i);
							Log.i("AsyncTaskLoadSuggestions",
									"result_friend_suggestionsObeject======= "
											+ notificationItem.toString());
							Notification aux_noti = new Notification(
									notificationItem);
							Log.i("AsyncTaskLoadSuggestions",
									"result_friend_suggestionsObejectNotification======= "
											+ aux_noti.last_klaps.toString());
							notificationArrayList.add(aux_noti);

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					// Called once after the loop, so the adapter is attached only when every
					// element has been tried.
					loadAdapterListView();
				}
			} else {
				Log.e("AsyncTaskLoadActivity", "====  Respuesta no valida");
			}
			// The dialog is dismissed on the valid and the invalid path alike; any exception while
			// dismissing is only logged.
			try {
				if (progressDialog != null || progressDialog.isShowing())
					progressDialog.dismiss();
			} catch (Exception ex) {
				Log.e("Exeption", "ExeptionprogressDialog=" + ex.toString());
			}

		}
	}

	/**
	 * POSTs images/{id}.json with the id, email and token; the parsed result is only logged and no
	 * view is changed.
	 */
	public class AsyncTaskLoadImage extends AsyncTask<String, Integer, JSONObject> {
		String id_img = null;

		public AsyncTaskLoadImage(String _id_img) {
			this.id_img = _id_img;
		}

		@Override
		public JSONObject doInBackground(String... params) {
			RestClient api = new RestClient("images/" + this.id_img + ".json",
					FriendsSuggestionsActivity.this);
			try {
				api.AddParam("id", this.id_img);
				api.AddParam("user_email", session_email);
				api.AddParam("user_token", session_token);
				String response = api.Execute(RestClient.RequestMethod.POST);
				return new JSONObject(response);
			} catch (JSONException e) {
				Log.e("AsyncTaskMarkClapped",
						"JSON Exception... Bad Json Response");
			} catch (IOException e) {
				Log.e("AsyncTaskMarkClapped",
						"IO Exception... No Internet Conection");
				APIErrorsHandler apiErrorsHandler = new APIErrorsHandler(
						FriendsSuggestionsActivity.this);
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
			// Verify if response is real json or error
			boolean validAPIResult = new APIErrorsHandler(
					FriendsSuggestionsActivity.this).checkResultForJSONObject(
					result, "", "");
			if (validAPIResult) {
				Log.i("ContestActivity", "Resultado Image ======= " + result
						+ "----------------");

			} else {
				Log.i("ContestActivity", "onPostExecuteResultImage=======");
				Log.e("ContestActivity", "====  Respuesta no valida");
			}
		}
	}

	/**
	 * POSTs to users/{id}/follow.json and restyles the follow button of the row showing that user
	 * from the response's "case" field. id_user is the user id read from the tapped button's tag.
	 */
	public class AsyncTaskDoFollowing extends
			AsyncTask<String, Integer, JSONObject> {
		String id_user = null;

		public AsyncTaskDoFollowing(String _id_user) {
			this.id_user = _id_user;
		}

		@Override
		public JSONObject doInBackground(String... params) {
			RestClient api = new RestClient("users/" + this.id_user
					+ "/follow.json",
					FriendsSuggestionsActivity.this.context);
			try {
				api.AddParam("id", this.id_user);
				api.AddParam("user_email", session_email);
				api.AddParam("user_token", session_token);
				String response = api.Execute(RestClient.RequestMethod.POST);
				return new JSONObject(response);
			} catch (JSONException e) {
				Log.e("AsyncTaskDoFollow", "JSON Exception... Bad Json Response");
			} catch (IOException e) {
				Log.e("AsyncTaskDoFollow",
						"IO Exception... No Internet Conection");
				APIErrorsHandler apiErrorsHandler = new APIErrorsHandler(
						(Activity) context);
				apiErrorsHandler.showNoIntenetMesage();
			} catch (Exception e) {
				Log.e("AsyncTaskDoFollow", "Exception... SomeThing Else");
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			Log.i("AsyncTaskDoFollowOnPostExecute", "onPostExecuteKlaped =======");
			// Verify if response is real json or error
			boolean validAPIResult = new APIErrorsHandler(
					(Activity) FriendsSuggestionsActivity.this.context)
					.checkResultForJSONObject(result, "", "");
			if (validAPIResult) {
				Log.i("AsyncTaskDoFollow", "ResultadoMarkFollow ======= "
						+ result + "----------------");
				try {
					// A response without "case" throws here and only logs; the same lookup inside
					// the loop throws again, so no entry's following flag changes.
					Log.i("AsyncTaskDoFollow", "ResultadoMarkFollowCASE ======= "+ result.getString("case") + "----------------");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Every entry is checked, so a user listed more than once has each entry and each
				// visible row updated.
				for (int i = 0; i < notificationArrayList.size(); i++) {
					Notification noti = notificationArrayList.get(i);
					// The follow button of the row that shows this user now, found by its tag (the
					// user id); none while the row is scrolled away, and getView then binds it from
					// noti.following.
					View item_image = listview.findViewWithTag(noti.id);
					// The label is looked up in the button's parent, so the row layout must keep
					// tv_following as a sibling of the follow button.
					TextView tv_following = item_image == null ? null : (TextView) ((View) item_image.getParent()).findViewById(R.id.tv_following);
					ImageView iv_following = (ImageView) item_image;
					if (noti.id.equals(this.id_user)) {
						try {
							
							// A "case" of "follow" means the user is now followed, so the button
							// gets the following style. Any other value gets the follow style.
							// noti.following keeps it for getView when the row is bound again.
							if (result.getString("case").equals("follow")) {
									noti.following = true;
									if (item_image != null) {
										String text = context.getResources().getString(R.string.following);
										tv_following.setText(text);
										tv_following.setTextColor(context.getResources().getColor(R.color.white));
										iv_following.setBackgroundResource(R.drawable.btn_following);
									}
								
							} else {
									noti.following = false;
									if (item_image != null) {
										String text = context.getResources().getString(R.string.follow);
										tv_following.setText(text);
										tv_following.setTextColor(context.getResources().getColor(R.color.red_original));
										iv_following.setBackgroundResource(R.drawable.btn_follow);
									}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

				}

			} else {
				Log.e("AsyncTaskDoFollow", "====  Respuesta no valida");
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friends_suggestions);
		settings = getSharedPreferences("USER_DATA", Context.MODE_PRIVATE);
		editor = settings.edit();
		context = this;

		// Inicio - ACTIONBAR -- TITULO CENTRADO
		actionBar = getSupportActionBar();
		actionBar.setDisplayOptions(android.support.v7.app.ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.custom_action_bar_discover);
		actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#ffffff")));
		actionBar.setHomeButtonEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(false);
		viewActionBar = actionBar.getCustomView();

		fl_content_center = (FrameLayout) viewActionBar.findViewById(R.id.fl_content_center);
		title_action_bar = (TextView) viewActionBar.findViewById(R.id.label_title_app);

		// Stretching the centre frame to full width and zeroing the title's left margin lets the
		// title centre across the whole bar.
		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) fl_content_center.getLayoutParams();
		params.width = ViewGroup.LayoutParams.MATCH_PARENT;
		fl_content_center.setLayoutParams(params);

		ViewGroup.MarginLayoutParams params_title = (ViewGroup.MarginLayoutParams) title_action_bar.getLayoutParams();
		params_title.leftMargin = 0;
		title_action_bar.setLayoutParams(params_title);
		title_action_bar.setGravity(Gravity.CENTER_HORIZONTAL);

		title_action_bar = (TextView) viewActionBar.findViewById(R.id.label_title_app);
		title_action_bar.setText(getResources().getString(R.string.friends_suggestions));
		img_action_bar = (ImageView) viewActionBar.findViewById(R.id.image_title_app);
		img_action_bar.setVisibility(View.GONE);
		title_action_bar.setVisibility(View.VISIBLE);

		img_back_activity = (ImageView) viewActionBar.findViewById(R.id.arrow_back);
		img_back_activity.setVisibility(View.VISIBLE);
		// The back arrow behaves like the system back key.
		img_back_activity.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.w("CONTESTACTIVITY", "onBack");
				FriendsSuggestionsActivity.this.onBackPressed();
			}
		});
		// Fin - ACTIONBAR -- TITULO CENTRADO

		// Load user info in session
		session_token = settings.getString("TOKEN", "");
		session_email = settings.getString("EMAIL", "");
		session_username = settings.getString("USERNAME", "");
		session_confirmed = settings.getBoolean("CONFIRMED", false);
		session_receive_notifications = settings.getBoolean("NOTIFICATIONS",
				false);
		session_user_id = settings.getString("USERID", "");
		// Must come before the task is created at the end of onCreate, because the task's
		// constructor shows this dialog.
		progressDialog = MyCustomProgressDialog.ctor(this);
		// The token and email are masked in the log, and only whether each is empty is recorded.
		Log.d(tag, "session_token=" + (session_token.isEmpty() ? "" : "***"));
		Log.d(tag, "session_email=" + (session_email.isEmpty() ? "" : "***"));
		Log.d("confirmed", "confirmed=" + session_confirmed);
		// Initialize fields

		initializeFields();
		new AsyncTaskLoadSuggestions().execute();

	}

	private void initializeFields() {
		listview = (ListView) findViewById(R.id.listview);
	}

	/**
	 * The adapter is created only on the first call, with the list that exists at that moment;
	 * later calls just set the same adapter on the ListView again.
	 */
	private void loadAdapterListView() {
		Log.i("dimesionList", "dimensionListNotifications="
				+ notificationArrayList.size());
		if (myAdapter == null) {
			myAdapter = new NotificationListAdapter(this.context,
					R.layout.template_item_friend_suggestion,
					notificationArrayList);
		}
		listview.setAdapter(myAdapter);
	}

	/**
	 * Binds each suggestion to a row of avatar, username, follow button and a horizontal strip of
	 * recent images.
	 */
	private class NotificationListAdapter extends ArrayAdapter<Notification> {
		/**
		 * Kept so getItem and getView read elements straight from the list given to the
		 * constructor.
		 */
		private ArrayList<Notification> listElements;

		public NotificationListAdapter(Context myContext, int textViewResourceId,
				ArrayList<Notification> list_elementsf) {
			super(myContext, textViewResourceId, list_elementsf);
			listElements = list_elementsf;
			for (int i = 0; i < list_elementsf.size(); i++) {
				Log.i("dimesionList", "listNotificationsINDEXID="+ this.listElements.get(i).id);
				Log.i("dimesionList", "listNotificationsINDEXUSERNAME="+this.listElements.get(i).username);
			}
		}

		@Override
		public Notification getItem(int position) {
			return listElements.get(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View view = convertView;

			if (view == null) {
				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = vi.inflate(R.layout.template_item_friend_suggestion,null);
			}
			Log.i("dimesionList", "cantidadItems-auxCountItems="+ auxCountItems);
			Log.i("dimesionList", "cantidadItems-AmountImages="+ listElements.get(position).last_klaps.length());
			auxCountItems++;
			final Notification listElement = listElements.get(position);
			Log.i("dimesionList", "listNotificationsSize=" + listElements.size());
			Log.i("dimesionList", "listNotificationsKind=" + listElement.kind);
			Log.i("dimesionList", "listNotificationsImage=" + listElement.image);
			if (listElement != null) {
				ImageView iv_profile_type1_1 = (ImageView) view.findViewById(R.id.iv_profile_type1_1);
				TextView tv_label_type1_1 = (TextView) view.findViewById(R.id.tv_label_type1_1);
				tv_label_type1_1.setVisibility(View.GONE);
				
				LinearLayout ll_content_profile = (LinearLayout) view.findViewById(R.id.ll_content_profile);
				// Opens the user's profile with request code 1, passing the id both as the
				// "user_id" extra and as USERID_TO_VISIT in preferences.
				ll_content_profile.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent next_activity = new Intent(context,ProfileOtherActivity.class);
						next_activity.putExtra("user_id", listElement.id);
						editor.putString("USERID_TO_VISIT", listElement.id);
						editor.commit();
						((Activity) context).startActivityForResult(next_activity, 1);
					}
				});
				
				
				// A JSONException anywhere below stops filling this row; images already added
				// before the failure stay in the strip.
				try {
					Log.i("dimesionList", "listNotificationsElementUserImage=" + listElement.user_image);
					Picasso.with(context).load(listElement.user_image).into(iv_profile_type1_1);
					TextView tv_username_type1_1 = (TextView) view.findViewById(R.id.tv_username_type1_1);
					tv_username_type1_1.setText(listElement.username);
					Log.i("dimesionList", "listNotificationsElementUserUsername=" + listElement.username);
                    
                    final TextView tv_following=(TextView) view.findViewById(R.id.tv_following);
                    final ImageView iv_following = (ImageView) view.findViewById(R.id.iv_follogin);
                    // The button style comes from following, which the follow task keeps up to
                    // date, so a row rebound after scrolling shows the latest state.
                    if(listElement.following){
							String text = context.getResources().getString(R.string.following);
							tv_following.setText(text);
							tv_following.setTextColor(context.getResources().getColor(R.color.white));
							iv_following.setBackgroundResource(R.drawable.btn_following);

					}else{
							String text = context.getResources().getString(R.string.follow);
							tv_following.setText(text);
							tv_following.setTextColor(context.getResources().getColor(R.color.red_original));
							iv_following.setBackgroundResource(R.drawable.btn_follow);
					}
                   

					ImageView iv_follogin = (ImageView) view.findViewById(R.id.iv_follogin);
					// The button carries this row's user id in its tag, and the click reads it
					// back from the tag. A recycled row therefore always follows the user from its
					// latest binding, and AsyncTaskDoFollowing finds the row by the same tag.
					iv_follogin.setTag(listElement.id);
					iv_follogin.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							String id_element = (String) v.getTag();
							Log.i("exceptionObjectNotification", "followID="+ id_element);
							new AsyncTaskDoFollowing(id_element).execute();
						}
					});
					HorizontalScrollView photosScrollView = (HorizontalScrollView) view.findViewById(R.id.svh_photos);
					LinearLayout ll_content_images_type1_1 = (LinearLayout) view.findViewById(R.id.ll_content_images_type1_1);
					// Clears the images of the row's previous binding before this user's images
					// are added.
					ll_content_images_type1_1.removeAllViews();
					// The tag is set and read back at once, so aux_notification is the same object
					// as listElement and is used only for logging.
					ll_content_images_type1_1.setTag(listElement);
					Notification aux_notification = (Notification) ll_content_images_type1_1.getTag();
					for (int j = 0; j < listElements.get(position).last_klaps.length(); j++) {
						Log.i("exceptionObjectNotification", "createViewInForIdElement="+ aux_notification.id);
						Log.i("exceptionObjectNotification","createViewInForIdElementImages="+ aux_notification.last_klaps.getString(j));
						ImageView iv_item_h = new ImageView(context);
						android.widget.LinearLayout.LayoutParams lp = null;
						// 150 by 150 raw pixels, not density-independent units, so the thumbnails
						// look smaller on denser screens.
						lp = new LinearLayout.LayoutParams(150, 150);
						if (j == 0) {
							Log.i("exceptionObjectNotification","widthImage=" + iv_profile_type1_1.getMeasuredWidth());
							final float scale = getContext().getResources().getDisplayMetrics().density;
							// Converts 42 dp to pixels with rounding; at density 2.0 this gives
							// (int) (84 + 0.5) = 84, and at 1.5 gives (int) (63 + 0.5) = 63.
							int pixels = (int) (42 * scale + 0.5f);
							lp.setMargins(pixels, 0, 0, 0);
						} else {
							// Images after the first are spaced by 3 raw pixels.
							lp.setMargins(3, 0, 0, 0);
						}
						iv_item_h.setLayoutParams(lp);
						// Each last_klaps entry is parsed as a JSON object; its text form goes
						// into the view's tag so the click handler can rebuild it later.
						JSONObject json_img = new JSONObject(listElement.last_klaps.getString(j).toString());
						iv_item_h.setTag(json_img.toString());
						// The thumbnail is loaded from the entry's "source" field.
						Picasso.with(context).load(json_img.getString("source")).into(iv_item_h);
						ll_content_images_type1_1.addView(iv_item_h);
						iv_item_h.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Builds the Contest and ContestImage that ImageActivity expects
								// from the tapped image's JSON and the row's user, then opens
								// ImageActivity.
								String tag = (String) v.getTag();
								JSONObject json_tag;
								try {
									json_tag = new JSONObject(tag);
									listElement.setImage(json_tag);
									JSONObject json_user = new JSONObject();
									json_user.put("id", listElement.id);
									json_user.put("username",listElement.username);
									json_user.put("image", listElement.user_image);
									listElement.setUser(json_user);
									
										// Fields the image JSON lacks get fixed values: an empty
										// time_left, price "0", winner and is_new false.
										JSONObject aux_contest = new JSONObject();
									try {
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
									// Unlike the contest block, a missing field here skips
									// creating the ContestImage and launching ImageActivity.
									try {
										aux_contest_image.put("id", json_tag.getInt("id"));
										aux_contest_image.put("rank", "0");
										// The title is read from listElement.image after setImage
										// was given the tapped image's JSON.
										aux_contest_image.put("title", listElement.image.getString("title"));
										aux_contest_image.put("rank_status", "title");
										aux_contest_image.put("source", json_tag.getString("source"));
										aux_contest_image.put("views", "0");
										aux_contest_image.put("claps", json_tag.getString("claps"));
										aux_contest_image.put("clapped", json_tag.getBoolean("is_clapped"));
										aux_contest_image.put("is_boosted", json_tag.getBoolean("is_boosted"));
										aux_contest_image.put("medal", json_tag.getInt("medal"));
										// The user values come from listElement.user, read after
										// setUser was given the id, username and image assembled
										// above.
										aux_contest_image.put("user", listElement.user);
										aux_contest_image.put("user_id", listElement.user.getString("id"));
										aux_contest_image.put("user_image", listElement.user.getString("image"));
										aux_contest_image.put("username", listElement.user.getString("username"));
										ContestImage obj_contest_image=new ContestImage(aux_contest_image);

										Intent next_activity_image = new Intent( context,
												ImageActivity.class);
										Bundle conData = new Bundle();
										conData.putSerializable(RESULT_CONTEST_OBJECT,obj_contest);
										conData.putSerializable( RESULT_CONTEST_IMAGE_OBJECT, obj_contest_image);
										// Both extras tell ImageActivity which screen opened it.
										conData.putString("from_calling",ACTIVITY_FROM);
	                                    conData.putString("from_calling_flag","firend_suggestions");
										next_activity_image.putExtras(conData);
										((Activity) context).startActivityForResult( next_activity_image, 1000);
									} catch (JSONException e) {
										e.printStackTrace();
									}
								} catch (JSONException e1) {
									e1.printStackTrace();
								}

							}
						});
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Log.i("exceptionObjectNotification","exceptionNotificationObject=" + e.toString());
				}
			}

			Log.i(tag, "RETURN-VIEW=");
			return view;
		}

	}

	/**
	 * Both lifecycle overrides only call the superclass; tasks already started are not cancelled
	 * here and run to completion.
	 */
	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

}
