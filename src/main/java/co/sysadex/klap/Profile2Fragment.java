/*
 * Shows a profile screen for either the signed-in user or a visited user, then fills its counters,
 * photo and medals from a user record fetched from the server. onCreateView reads the session
 * (token, email, user id) from the "USER_DATA" preferences, records the visit mode there, starts
 * AsyncTaskLoadUser, inflates the two-tab layout and binds the views. That task's onPostExecute
 * passes the record to setDataUser. The inner update, confirm-email and follow tasks send
 * authenticated requests with the same session email and token. The context field set in onAttach
 * is used by the listeners, the tasks and setDataUser, so they depend on the fragment being
 * attached.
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
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import it.sephiroth.android.library.picasso.Picasso;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hosted only by MenuActivity: the host is cast to it, and its action bar custom view, tracker and
 * tab fragments are used directly.
 */
public class Profile2Fragment extends Fragment {
	private final String LOG_TAG = "profileFragment";

	/**
	 * The bundle must carry "options_number", "visit_user" and "user_id", which onCreateView
	 * reads. "visit_user" must be non-null because equals is called on it.
	 */
	public static Profile2Fragment newInstance(Bundle bundle) {
		Profile2Fragment fragment = new Profile2Fragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	LinearLayout content_btn_ok, label_confirm_email;
	String select_year;
	public SharedPreferences.Editor editor;
	EditText edittext_username, edittext_useremail, edittext_instagram_user;
	boolean session_confirmed, session_receive_notifications;
	Context context;
	ImageView iv_profile, img_btn_send, img_action_bar;
	private static final String TOKEN_NULL = "";
	private final String tag = "Profile2Fragment";
	ProgressDialog progressDialog;
	Button btn_edit_profile;
	String session_email, session_username, session_token, session_user_id;
	String fb_email = "", fb_id = "";
	public static final String ARG_ARTICLES_NUMBER = "options_number";
	public View view_profile;
	public View viewActionBar;
	SharedPreferences settings;
	TextView title_action_bar, tv_value_klaps, tv_value_photos,
			tv_value_followers, tv_value_following;
	LinearLayout ll_content_following, ll_content_followers;
	ActionBar actionBar;
	JSONObject current_user;
	/**
	 * Copied from MenuActivity's static field when the fragment object is constructed, so it holds
	 * whatever tracker that field held at that moment.
	 */
	Tracker tracker = MenuActivity.tracker;
	MenuActivity mActivity;
	String google_analytics_enabled = "";
	/**
	 * Both defaults are replaced in onCreateView by the argument values, and onResume and
	 * AsyncTaskLoadUser read them afterwards.
	 */
	String visit_user = "";
	String user_id = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Throws ClassCastException if the host activity is anything other than MenuActivity.
		mActivity = (MenuActivity) getActivity();

		// context is assigned in onAttach, which the fragment lifecycle runs before onCreateView,
		// so it is already set here.
		google_analytics_enabled = context.getResources().getString(
				R.string.google_analytics_enabled);
		// OBTENEMOS EL TRACKER DE GOOGLE ANALYTICS
		if (google_analytics_enabled.equals("yes")) {
			// Analytics failures are only logged, so a tracker problem never stops the screen from
			// building.
			try {
				tracker.setScreenName("Profile");
				tracker.send(new HitBuilders.ScreenViewBuilder().build());
			} catch (Exception ex) {
				Log.e("ExeptionErrorGoogleAnalytics", "ExeptionGoogleAnalytics="
						+ ex.toString());
			}
		}

		// The same preference file supplies the session keys below and receives the visit flags
		// that other screens read.
		settings = getActivity().getSharedPreferences("USER_DATA", Context.MODE_PRIVATE);
		editor = settings.edit();

		actionBar = mActivity.getSupportActionBar();

		// Assumes the host has installed a custom action bar view containing label_title_app,
		// image_title_app and content_btn_ok; otherwise the findViewById results are null and the
		// following calls throw.
		viewActionBar = actionBar.getCustomView();

		title_action_bar = (TextView) viewActionBar
				.findViewById(R.id.label_title_app);
		img_action_bar = (ImageView) viewActionBar
				.findViewById(R.id.image_title_app);
		img_action_bar.setVisibility(View.GONE);

		// View for menu bar
		content_btn_ok = (LinearLayout) viewActionBar
				.findViewById(R.id.content_btn_ok);

		content_btn_ok.setVisibility(View.GONE);

		// A missing key gives TOKEN_NULL or an empty string. These still go out as request
		// parameters in every task.
		session_token = settings.getString("TOKEN", TOKEN_NULL);
		session_email = settings.getString("EMAIL", "");
		session_username = settings.getString("USERNAME", "");
		session_confirmed = settings.getBoolean("CONFIRMED", false);
		session_receive_notifications = settings.getBoolean("NOTIFICATIONS", false);
		session_user_id = settings.getString("USERID", "");

		// The dialog is created here, and AsyncTaskConfirmEmail and AsyncTaskFollow show it in
		// their constructors, so those tasks must be built only after onCreateView has run.
		progressDialog = MyCustomProgressDialog.ctor(getActivity());

		// Only whether a token and an email are present is logged, not the values themselves.
		Log.d(tag, "session_token present=" + !session_token.isEmpty());
		Log.d(tag, "session_email present=" + !session_email.isEmpty());
		Log.d("confirmed", "confirmed=" + session_confirmed);

		// Getting arguments passed to this fragment
		Log.i("tag", "params=" + getArguments().toString());

		// Used later as an index into R.array.Tags, so it must fall inside that array's bounds.
		int optionsNumber = getArguments().getInt(ARG_ARTICLES_NUMBER);
		visit_user = getArguments().getString("visit_user");
		user_id = getArguments().getString("user_id");
		Log.i("tag", "paramsUserId=" + user_id);

		// In visit mode the visited id and VISITOTHERPROFILE=true are committed before the task
		// starts, so its onPostExecute finds the flag set and resets the host's tab paging.
		if (visit_user.equals("visit_profile")) {
			editor.putString("PROFILEID", user_id);
			editor.putBoolean("VISITOTHERPROFILE", true);
			editor.commit();
			// The task is started before the layout is inflated. onPostExecute is posted to the
			// main thread, though, and cannot run until this method returns, so the views bound by
			// initializeFields already exist when setDataUser runs.
			new AsyncTaskLoadUser(user_id).execute();

		} else {
			// The title is set only for the own profile. In visit mode the title already in the
			// shared action bar stays as it is.
			title_action_bar.setText("Profile");
			editor.putBoolean("VISITOTHERPROFILE", false);
			editor.commit();
			new AsyncTaskLoadUser(session_user_id).execute();
		}
		title_action_bar.setVisibility(View.VISIBLE);

		view_profile = inflater.inflate(R.layout.fragment_profile2, container,
				false);
		select_year = getResources().getString(R.string.select_born_year);

		TabHost tabs = (TabHost) view_profile.findViewById(android.R.id.tabhost);// TabHost
		// setup() is required before addTab when a TabHost is found by id rather than provided by
		// a TabActivity.
		tabs.setup();

		TabHost.TabSpec spec = tabs.newTabSpec("mitab1");
		spec.setContent(R.id.tab1);
		spec.setIndicator("Uploads");
		tabs.addTab(spec);

		spec = tabs.newTabSpec("mitab2");
		spec.setContent(R.id.tab2);
		spec.setIndicator("Favorites");
		tabs.addTab(spec);


        TabWidget tw = (TabWidget) tabs.findViewById(android.R.id.tabs);
        View tabView1 = tw.getChildTabViewAt(0);
        TextView tabTitle1 = (TextView) tabView1.findViewById(android.R.id.title);
        View tabView2 = tw.getChildTabViewAt(1);
        TextView tabTitle2 = (TextView) tabView2.findViewById(android.R.id.title);


        // Every tab child that has a title TextView gets the tab background and a height of 87.
        // LayoutParams heights are raw pixels, so the on-screen size varies with screen density.
        for (int j = 0; j < tw.getChildCount(); j++) {
            View v = tw.getChildAt(j);

            TextView tv = (TextView) v.findViewById(android.R.id.title);
            if (tv == null)
                continue;

            v.setBackgroundResource(R.drawable.tab_drawable);
            v.getLayoutParams().height = 87;
        }


		// This must come after inflation because every view it binds is looked up inside
		// view_profile.
		initializeFields();

		String tagName = getResources().getStringArray(R.array.Tags)[optionsNumber];

		// The activity title is set to the stored signed-in username in both modes, including when
		// another user's profile is shown.
		getActivity().setTitle(session_username);

		return view_profile;
	}

	/**
	 * Reads the username and email fields
	 */
	private void getDataToUpdateUser() {

		String dataUserUsername = edittext_username.getText().toString();
		String dataUserEmail = edittext_useremail.getText().toString();

	}

	/**
	 * Binds the profile views and sets their click listeners
	 */
	private void initializeFields() {

		// These four counters are the TextViews that setDataUser fills. Until a valid record
		// arrives they keep the layout's initial text.
		tv_value_klaps = (TextView) view_profile
				.findViewById(R.id.tv_value_klaps);
		tv_value_photos = (TextView) view_profile
				.findViewById(R.id.tv_value_photos);
		tv_value_followers = (TextView) view_profile
				.findViewById(R.id.tv_value_followers);
		tv_value_following = (TextView) view_profile
				.findViewById(R.id.tv_value_following);

		btn_edit_profile = (Button) view_profile
				.findViewById(R.id.btn_edit_profile);


		btn_edit_profile.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

                // The request is started on the host activity, so request code 19 comes back to
                // the activity's onActivityResult and not to this fragment. The same applies to
                // codes 8 and 9 below.
                Intent intent = new Intent(context, ProfileActivity.class);
                ((Activity) context).startActivityForResult(intent,19);

			}
		});

		ll_content_following = (LinearLayout) view_profile
				.findViewById(R.id.ll_content_following);

		ll_content_followers = (LinearLayout) view_profile
				.findViewById(R.id.ll_content_followers);

		ll_content_following.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

                Intent intent = new Intent(context, FollowingActivity.class);
                ((Activity) context).startActivityForResult(intent,8);

			}
		});

		ll_content_followers.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

                Intent intent = new Intent(context, FollowersActivity.class);
                ((Activity) context).startActivityForResult(intent,9);


			}
		});


        iv_profile = (ImageView) view_profile.findViewById(R.id.iv_profile);

        iv_profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.v("ImageProfileClick", "imageProfileClick");
                Intent intent = new Intent(getActivity(),
                        ProfilePhotoActivity.class);
                // getActivity() is the same activity as context here, so this behaves like the
                // other listeners and returns to the host with RESULT_FOR_PROFILE_POHOTO.
                getActivity().startActivityForResult(intent,
                        MenuActivity.RESULT_FOR_PROFILE_POHOTO);

            }
        });

	}

	/**
	 * Reloads the signed-in user's record even in visit mode, and the photo and counts are then
	 * refreshed through the same onPostExecute and setDataUser path.
	 */
	public void change_profile_image() {

		new AsyncTaskLoadUser(session_user_id).execute();

	}
	/**
	 * Pads values below 10 to two characters: 7 gives "07", 0 gives "00", and 12 stays "12".
	 */
	private String formatDate(int value) {

		String data;
		if (value > 9) {
			data = Integer.toString(value);
		} else {
			data = "0" + Integer.toString(value);
		}
		return data;

	}


	/**
	 * Sets the current values of the user on the UI, skipping empty ones
	 */
	private void setDataUser(JSONObject user) {

        // Each field sits in its own try, so a missing key (getString throws JSONException) skips
        // only that field. Android's getString returns "null" for a JSON null, which is why that
        // text is excluded too.
        try {
            if (!(user.getString("image").equals(null)) && !(user.getString("image").equals("")) && !(user.getString("image").equals("null"))) {

                Picasso.with(context)
                        .load(user.getString("image"))
                        .placeholder(R.drawable.ic_profile_white)
                        .error(R.drawable.ic_profile_white)
                        .into(iv_profile);
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        // Klaps
        try {
            // Klaps are shown when klap_received is non-empty. The parse normalises the text, so
            // "007" is shown as "7".
            if (!(user.getString("klap_received").equals(null))
                    && !(user.getString("klap_received").equals(""))
                    && !user.getString("klap_received").equals("null")) {
                int klaps = Integer.parseInt(user.getString("klap_received"));
                tv_value_klaps.setText(String.valueOf(klaps));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Photos

        try {
            // The photo, follower and following counts are copied as the raw server text without
            // parsing, unlike the klaps count above.
            if (!(user.getString("images_count").equals(null)) && !(user.getString("images_count").equals(""))&& !(user.getString("images_count").equals("null"))) {
                tv_value_photos.setText(user.getString("images_count"));
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        // Followers
        try {
            if (!(user.getString("followers").equals(null)) && !(user.getString("followers").equals(""))&& !(user.getString("followers").equals("null"))) {
                tv_value_followers.setText(user.getString("followers"));
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        // Following
        try {
            if (!(user.getString("follows").equals(null)) && !(user.getString("follows").equals("")) && !(user.getString("follows").equals("null"))) {
                tv_value_following.setText(user.getString("follows"));

            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }


		// Medals for number of ranked photos
		int amount;

		// Gold Medal
		if (user.has("gold_images")) {

			ImageView iv_medal1 = (ImageView) view_profile.findViewById(R.id.iv_medal1);
			TextView tv_value_gold = (TextView) view_profile.findViewById(R.id.tv_value_gold);


			try {
				amount = Integer.valueOf(user.getString("gold_images"));
				if (amount > 0) {
                    Log.e("Profile2Fragment", "amountGold==" + user.getString("gold_images"));
					tv_value_gold.setText(user.getString("gold_images"));
					// setBackground requires API level 16 or higher.
					iv_medal1.setBackground(context.getResources().getDrawable(R.drawable.medal_gold));

                }
			} catch (JSONException | NumberFormatException e) {
				e.printStackTrace();
			}
		}

		// SILVER Medal
		if (user.has("silver_images")) {
			ImageView iv_medal2 = (ImageView) view_profile.findViewById(R.id.iv_medal2);
			TextView tv_value_silver = (TextView) view_profile.findViewById(R.id.tv_value_silver);
			try {
				amount = Integer.valueOf(user.getString("silver_images"));
				if (amount > 0) {
                    tv_value_silver.setText(user.getString("silver_images"));
                    iv_medal2.setBackground(context.getResources().getDrawable(R.drawable.medal_silver));
				}
			} catch (JSONException | NumberFormatException e) {
				e.printStackTrace();
			}
		}

		// BRONCE Medal
		if (user.has("bronce_images")) {
			ImageView iv_medal3 = (ImageView) view_profile.findViewById(R.id.iv_medal3);
			TextView tv_value_bronce = (TextView) view_profile.findViewById(R.id.tv_value_bronce);
			try {
				amount = Integer.valueOf(user.getString("bronce_images"));
				if (amount > 0) {
                    tv_value_bronce.setText(user.getString("bronce_images"));
                    iv_medal3.setBackground(context.getResources().getDrawable(R.drawable.medal_bronce));
				}
			} catch (JSONException | NumberFormatException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * PerformAsynchTask that send request to server for load data of an user
	 */
	public class AsyncTaskLoadUser extends AsyncTask<String, Integer, JSONObject> {

		/**
		 * The id is placed straight into the path, so id "42" requests "users/42.json"; null would
		 * produce "users/null.json".
		 */
		String id_user = null;

		public AsyncTaskLoadUser(String _id_user) {
			id_user = _id_user;
		}

		@Override
		public JSONObject doInBackground(String... params) {
			// The session email and token are added as parameters, so even a visited profile is
			// fetched with the signed-in user's credentials.
			RestClient api = new RestClient("users/" + id_user + ".json",context);
			try {

				api.AddParam("user_email", session_email);
				api.AddParam("user_token", session_token);

				String response = api.Execute(RestClient.RequestMethod.GET);
				// A response that is not a JSON object throws JSONException, and the task then
				// returns null.
				JSONObject jso = new JSONObject(response);
				return jso;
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
			// Every failure path reaches this line, so onPostExecute receives null and leaves the
			// decision to APIErrorsHandler.
			return null;
		}

		// Validación de respuesta valida
		@Override
		protected void onPostExecute(JSONObject result) {
			// validate result
			APIErrorsHandler apiHandler = new APIErrorsHandler((Activity) context);
			// Whether the record is used depends entirely on APIErrorsHandler's check. On failure
			// the views keep their earlier values.
			boolean valid_result = apiHandler
					.checkResultForJSONObject(
							result,
							"Referidos actualizados!",
							"No se pudieron cargar tus datos, intentalo de nuevo");
			// The null check is needed because result is null after any failure in doInBackground.
			Log.i("AsyncTaskLoadUser", "result_user======= " + (result == null ? null : result.optString("id")) + "----------------");

			if (valid_result) {

				current_user = null;
				Log.i("AsyncTaskLoadUser", "result_userSIZE======= " + result.length());
				current_user = result;
				// The server's confirmed flag is stored, so the "confirm your email" notices go once
				// the account is confirmed (the own profile only; a visited one keeps the stored flag).
				if (!visit_user.equals("visit_profile")) session_confirmed = result.optBoolean("confirmed", session_confirmed);
				// The flag is written in both modes. In visit mode this stores the value read from
				// preferences again, unchanged.
				editor.putBoolean("CONFIRMED", session_confirmed);
				editor.commit();

				setDataUser(current_user);

				// Re-reading preferences picks up the VISITOTHERPROFILE value committed in
				// onCreateView. When it is true, the pageRequest counters of the host's Uploads
				// and Favorites fragments are reset to 0.
				settings = context.getSharedPreferences("USER_DATA", Context.MODE_PRIVATE);

				if (settings.getBoolean("VISITOTHERPROFILE", false)) {
					mActivity.fragment_uploads.pageRequest = 0;
					mActivity.fragment_favorites.pageRequest = 0;
				}

				Log.e("AsyncTaskLoadUser", "current_user=" + current_user.optString("id"));

			} else {
				Log.e("AsyncTaskLoadUser", "====  Respuesta no valida");
			}
			try {
				// This task never shows the dialog itself, so the check only dismisses one left
				// open by another task.
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			} catch (Exception e) {
				Log.e("Exeption", "ExeptionprogressDialog=" + e.toString());
			}

		}
	}

	/**
	 * AsyncTask for send user's update data
	 */
	public class AsyncTaskUpdateUser extends AsyncTask<String, Integer, JSONObject> {

		String id_user = null;
		String username = null;
		String email = null;
		String age = null;
		String instagram = null;
		String gender = null;

		/**
		 * _age is a year string that becomes a date: "1990" becomes "1990-01-01". _email must be
		 * non-null because isEmpty is called on it below.
		 */
		public AsyncTaskUpdateUser(String _id_user, String _username, String _email,
				String _age, String _instagram, String _gender) {
			id_user = _id_user;
			username = _username;
			email = _email;
			age = _age + "-01-01";
			instagram = _instagram;
			gender = _gender;

			Log.e("AsyncTaskLoadUser", "profileDataEmail present=" + !email.isEmpty());
		}

		@Override
		public JSONObject doInBackground(String... params) {
			// Same path as the load task, but sent as a PUT. The new values go in user[...]
			// parameters next to the session credentials.
			RestClient api = new RestClient("users/" + id_user + ".json",context);
			try {
				api.AddParam("user[email]", email);
				api.AddParam("user[username]", username);
				api.AddParam("user[birthdate]", age);
				api.AddParam("user[instagram]", instagram);
				api.AddParam("user[gender]", gender);
				api.AddParam("user_email", session_email);
				api.AddParam("user_token", session_token);
				Log.v("dataUser", "dataUserIdUser=" + id_user);
				Log.v("dataUser", "dataUserUsername=" + username);
				Log.v("dataUser", "dataUserEmail present=" + !email.isEmpty());
				Log.v("dataUser", "dataUserAge=" + age);
				Log.v("dataUser", "dataUserInstagram=" + instagram);
				Log.v("dataUser", "dataUserGender=" + gender);

				String response = api.Execute(RestClient.RequestMethod.PUT);
				JSONObject jso = new JSONObject(response);
				return jso;
			} catch (JSONException e) {
				Log.e("AsyncTaskUpdateUser", "JSON Exception... Bad Json Response");
			} catch (IOException e) {
				Log.e("AsyncTaskUpdateUser", "IO Exception... No Internet Conection");

				APIErrorsHandler apiErrorsHandler = new APIErrorsHandler((Activity) context);
				apiErrorsHandler.showNoIntenetMesage();

			} catch (Exception e) {
				Log.e("AsyncTaskUpdateUser", "Exception... SomeThing Else");
				e.printStackTrace();
			}
			return null;
		}

		// Validación de respuesta valida
		@Override
		protected void onPostExecute(JSONObject result) {
			// validate result
			APIErrorsHandler apiHandler = new APIErrorsHandler((Activity) context);
			boolean valid_result = apiHandler
					.checkResultForJSONObject(
							result,
							"Referidos actualizados!",
							"No se pudieron cargar tus datos, intentalo de nuevo");

			if (valid_result) {
				Log.i("AsyncTaskUpdateUser", "userUpdate======= " + result.optString("id") + "----------------");
				Log.i("AsyncTaskUpdateUser", "userUpdate======= " + result.length());

				try {
					// If the response has no "message", the JSONException skips both the toast and
					// the switch to Home.
					Toast.makeText(context, result.getString("message"),
							Toast.LENGTH_LONG).show();
					// After a successful update, the host switches to Home.
					mActivity.selectItem(MenuActivity.POSITION_HOME);

				} catch (JSONException e) {
					e.printStackTrace();
				}

			} else {
				Log.e("ContestActivity", "====  Respuesta no valida");
			}

		}

	}

	/**
	 * AsyncTask for send code to verify user's email
	 */
	public class AsyncTaskConfirmEmail extends
			AsyncTask<String, Integer, JSONObject> {

		/**
		 * The dialog is shown at construction, so this task must be created on the main thread
		 * after onCreateView has built progressDialog.
		 */
		public AsyncTaskConfirmEmail() {
			progressDialog.show();

		}

		@Override
		public JSONObject doInBackground(String... params) {
			// The path always uses the signed-in user's id, whichever profile is on screen.
			RestClient api = new RestClient("users/" + session_user_id
					+ "/confirm_email.json",context);
			try {

				api.AddParam("user_email", session_email);
				api.AddParam("user_token", session_token);
				String response = api.Execute(RestClient.RequestMethod.POST);
				JSONObject jso = new JSONObject(response);

				return jso;
			} catch (JSONException e) {
				Log.e("AsyncTaskConfirmEmail", "JSON Exception... Bad Json Response");
			} catch (IOException e) {
				Log.e("AsyncTaskConfirmEmail", "IO Exception... No Internet Conection");

				APIErrorsHandler apiErrorsHandler = new APIErrorsHandler((Activity) context);
				apiErrorsHandler.showNoIntenetMesage();

			} catch (Exception e) {
				Log.e("AsyncTaskConfirmEmail", "Exception... SomeThing Else");
				e.printStackTrace();
			}
			return null;
		}

		// Validación de respuesta valida
		@Override
		protected void onPostExecute(JSONObject result) {
			// validate result
			APIErrorsHandler apiHandler = new APIErrorsHandler((Activity) context);
			boolean valid_result = apiHandler
					.checkResultForJSONObject(
							result,
							"",
							"");
			// If a valid response lacks "message", the JSONException is only printed and the toast
			// shows this empty text.
			String result_message = "";
			if (valid_result) {

				try {
					result_message = result.getString("message");
				} catch (JSONException e) {
					e.printStackTrace();
				}

				Log.i("AsyncTaskConfirmEmail", "userUpdate======= " + result.length());
				Toast.makeText(context, result_message, Toast.LENGTH_SHORT)
						.show();

			} else {
				try {
					// Only status "411" produces a message on failure. A null result throws here
					// and is caught by the catch below.
					if (result.getString("status").equals("411")) {
						Toast.makeText(context, result.getString("message"), Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
			try {
				if ((progressDialog != null) || progressDialog.isShowing()) {
					progressDialog.dismiss();
				}

			} catch (Exception e) {
				Log.e("Exeption", "ExeptionprogressDialog=" + e.toString());
			}
		}
	}

	/**
	 * AsyncTask that follows a user
	 */
	public class AsyncTaskFollow extends AsyncTask<String, Integer, JSONObject> {

		String id_user = null;

		/**
		 * Shows the shared progress dialog immediately, and onPostExecute dismisses it. The id
		 * appears both in the path and as the "id" parameter.
		 */
		public AsyncTaskFollow(String _id_user) {
			id_user = _id_user;
			progressDialog.show();

		}

		@Override
		public JSONObject doInBackground(String... params) {
			RestClient api = new RestClient("users/" + id_user + "/follow.json",context);
			try {

				api.AddParam("id", id_user);

				api.AddParam("user_email", session_email);
				api.AddParam("user_token", session_token);
				String response = api.Execute(RestClient.RequestMethod.POST);
				JSONObject jso = new JSONObject(response);

				return jso;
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

		// Validación de respuesta valida
		@Override
		protected void onPostExecute(JSONObject result) {
			// validate result
			APIErrorsHandler apiHandler = new APIErrorsHandler((Activity) context);
			boolean valid_result = apiHandler
					.checkResultForJSONObject(
							result,
							"Referidos actualizados!",
							"No se pudieron cargar tus datos, intentalo de nuevo");

			// A successful follow is only logged. Nothing on screen, such as the follower count,
			// is updated here.
			if (valid_result) {
				Log.i("ContestActivity", "Resultado MarkFollow======= " + result + "----------------");
				Log.i("ContestActivity", "Resultado MarkFollow size======= " + result.length());


			} else {
				Log.e("ContestActivity", "====  Respuesta no valida");
			}

			progressDialog.dismiss();
		}
	}


	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// The only place context is assigned, so listeners and tasks that run after the fragment
		// detaches still hold this activity.
		context = activity;
	}

	@Override
	public void onPause() {
		super.onPause();
		// The OK button lives in the host's shared action bar view, so it is hidden on both pause
		// and resume to keep it off this screen.
		content_btn_ok.setVisibility(View.GONE);
	}

	@Override
	public void onResume() {

		super.onResume();

		content_btn_ok.setVisibility(View.GONE);

        Log.e("OnresumeMyProfile2", "onResumeMyProfile=");

		// On every resume, the id to visit (read by the Uploads and Favorites tabs) is reset to the
		// shown profile: the visited user's in visit mode, else the signed-in user's own id.
		editor.putString("USERID_TO_VISIT", visit_user.equals("visit_profile") ? user_id : session_user_id);
		editor.commit();

	}

}
