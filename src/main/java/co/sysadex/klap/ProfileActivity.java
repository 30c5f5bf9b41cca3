/*
 * Lets the signed-in user view and edit their profile. onCreate reads the session token, email and
 * user id from the "USER_DATA" preferences and sets up a custom action bar with back and send
 * buttons. It then builds the form and birth-year list and starts AsyncTaskLoadUser, whose JSON
 * result fills the form through setDataUser. Tapping the send area gathers the form in
 * getDataToUpdateUser and runs AsyncTaskUpdateUser, a PUT that leaves the screen on success; while
 * the account is unconfirmed, the confirm-email label runs AsyncTaskConfirmEmail. All tasks share
 * progressDialog and the session fields, and initializeFields must run before any load so the
 * views and years_all exist when setDataUser reads them.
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
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.Tracker;

import it.sephiroth.android.library.picasso.Picasso;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileActivity extends ActionBarActivity{

	public View view_profile = null;
	ImageView image_profile;
	EditText edittext_username, edittext_useremail, edittext_instagram_user;
	Spinner sp_userage, spinner_gender;
	/**
	 * Birth-year choices shown by sp_userage. A year's index in this list is its spinner position,
	 * which setDataUser relies on when selecting a stored year.
	 */
	ArrayList<Integer> years_all;
	String select_year;
	/**
	 * Default for missing string preferences, so absent session values come back as an empty
	 * string rather than null.
	 */
	private static final String TOKEN_NULL = "";
	public SharedPreferences.Editor editor;
	SharedPreferences settings;
	LinearLayout label_confirm_email, content_btn_ok;
	MenuActivity mActivity;
	/**
	 * The last user object accepted by AsyncTaskLoadUser, replaced on every valid load.
	 */
	JSONObject current_user;
	
	private final  String  LOG_TAG="profileFragment";
	
	//Session vars
	String session_token;
	/**
	 * Session values are copied from preferences once in onCreate. session_email and session_token
	 * go out as user_email and user_token with every request; session_confirmed is also refreshed
	 * by each successful load.
	 */
	String session_email;
	String session_user_id;
	String session_username;
	boolean session_confirmed;
	boolean session_receive_notifications;

	ImageView img_action_bar, img_back_activity, img_btn_send;
    public View viewActionBar = null;
    TextView title_action_bar, text_klaps_received, text_klaps_given;
    FrameLayout fl_content_center;
    
    /**
     * One dialog shared by the load and confirm tasks, which show it in their constructors and
     * dismiss it in onPostExecute.
     */
    ProgressDialog progressDialog;
    Context context;
    
    String fb_email = "";
    String fb_id = "";
    
    //Google Analytics
    ActionBar actionBar;
	Tracker tracker = MenuActivity.tracker;
	String google_analytics_enabled = "";
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        context = this;
        
        //Obtenemos todas las vistas del layout
        view_profile = getWindow().getDecorView().getRootView();
        // The same private preferences hold the session values read below; editor writes CONFIRMED
        // and USERIMAGE back to them.
        settings = getSharedPreferences("USER_DATA", Context.MODE_PRIVATE);
        editor = settings.edit();
        
		actionBar = getSupportActionBar();
		// DISPLAY_SHOW_CUSTOM replaces the default title area with the inflated custom_action_bar
		// layout, whose views are looked up next.
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.custom_action_bar);        
		actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#ffffff")));	
		
		//We get the custom view of the action bar
		viewActionBar = actionBar.getCustomView();
		
		img_back_activity = (ImageView) actionBar.getCustomView().findViewById(R.id.arrow_back);
		img_back_activity.setVisibility(View.VISIBLE);
		img_back_activity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	onBackPressed();
            }
        });
		
		//Find them to modify
        fl_content_center = (FrameLayout) (viewActionBar.findViewById(R.id.fl_content_center));
		title_action_bar = (TextView) (viewActionBar.findViewById(R.id.label_title_app));
		
		//Change the width of fl_content_center
		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) fl_content_center.getLayoutParams();
		// Stretching the center frame across the bar lets the title, given horizontal center
		// gravity below, sit in the middle rather than hug its content width.
		params.width = ViewGroup.LayoutParams.MATCH_PARENT;
		fl_content_center.setLayoutParams(params);
		
		ViewGroup.MarginLayoutParams params_title = (ViewGroup.MarginLayoutParams) title_action_bar.getLayoutParams();  
		// LayoutParams margins are in pixels, so this offset is 20 px regardless of screen
		// density.
		params_title.leftMargin = 20;
		title_action_bar.setLayoutParams(params_title);
		title_action_bar.setGravity(Gravity.CENTER_HORIZONTAL);
		
		//Find the ImageView to change image (image title if there is an image, title_text if there is only text)
		img_action_bar = (ImageView) (viewActionBar.findViewById(R.id.image_title_app));
		//Find the btn_send
		img_btn_send = (ImageView) (viewActionBar.findViewById(R.id.img_btn_send));
		
		img_action_bar.setVisibility(View.GONE);
		img_btn_send.setVisibility(View.VISIBLE);
		
		//Set events (content_btn_ok contains the send icon)
		content_btn_ok = (LinearLayout) (viewActionBar.findViewById(R.id.content_btn_ok));
		content_btn_ok.setVisibility(View.VISIBLE);
		// The whole content_btn_ok area, not only the icon inside it, submits the edited profile.
		content_btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("tag", "clickEditProfile=");
            	getDataToUpdateUser();
            }
        });
		
    	//Add title to the actionbar
        title_action_bar.setText("Edit Profile");
        title_action_bar.setVisibility(View.VISIBLE);
        
        
    	//Obtenemos las sessions vars
        session_token = settings.getString("TOKEN",TOKEN_NULL);
        session_email = settings.getString("EMAIL",TOKEN_NULL);
        session_username = settings.getString("USERNAME",TOKEN_NULL);
        session_confirmed = settings.getBoolean("CONFIRMED",false);
        session_receive_notifications = settings.getBoolean("NOTIFICATIONS",false);
        session_user_id = settings.getString("USERID",TOKEN_NULL);
        
        // Must exist before initializeFields or any task is created, because the task constructors
        // call progressDialog.show() directly.
        progressDialog = MyCustomProgressDialog.ctor(this);
        
        Log.d("confirmed", "confirmed=" + session_confirmed);
        
        select_year = context.getResources().getString(R.string.select_born_year);
 
        //Hide the keyboard when the content is touched
        ScrollView content_parent = (ScrollView) (view_profile.findViewById(R.id.parent_profile));
        // Returning false leaves the touch unconsumed, so the ScrollView still scrolls while the
        // keyboard is hidden.
        content_parent.setOnTouchListener(new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
                Log.v("clickParent", "clickParent");
                InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                return false;
            }
        });
        
        
        // Runs before the load task so that the views and years_all are ready when its result
        // reaches setDataUser.
        initializeFields();
        
        // The request runs in doInBackground off the main thread; onPostExecute then updates the
        // views back on the main thread.
        new AsyncTaskLoadUser(session_user_id).execute();
	}
	
    /**
     * Reads the current form values straight from the views, so unsaved edits are what gets sent,
     * not the last loaded user.
     */
    private void getDataToUpdateUser(){
    	String username = edittext_username.getText().toString();
    	String useremail = edittext_useremail.getText().toString();
    	// The spinner adapter holds Integer years and always has 99 entries, so a year is always
    	// selected and can be unboxed.
    	int age_aux = (Integer) sp_userage.getSelectedItem();
    	String age = String.valueOf(age_aux);
    	String instagram = edittext_instagram_user.getText().toString();
    	// Position 0 maps to "f" and 1 to "m", matching the gender_array order set in setDataUser;
    	// any other position, such as 2, sends an empty gender.
    	int gender_aux = spinner_gender.getSelectedItemPosition();
    	
    	Log.v("gender", "genderAux=" + gender_aux);
    	
    	String gender = "";
    	if(gender_aux == 0){
    		gender = "f";
    	}else if(gender_aux == 1){
    		gender = "m";
    	}
    	// Only the year is passed as age; the task constructor turns it into a date, for example
    	// "1990" becomes "1990-01-01".
    	new AsyncTaskUpdateUser(session_user_id ,username, useremail, age, instagram, gender).execute();
    }
    
	private void initializeFields(){
    	years_all = new ArrayList<Integer>();
    	
		edittext_username = (EditText) view_profile.findViewById(R.id.username);
		edittext_useremail = (EditText) view_profile.findViewById(R.id.useremail);
		sp_userage = (Spinner) view_profile.findViewById(R.id.userage);
		edittext_instagram_user = (EditText) view_profile.findViewById(R.id.instagram_user);
		image_profile = (ImageView) view_profile.findViewById(R.id.imageProfile);
    	spinner_gender = (Spinner) view_profile.findViewById(R.id.usergender);
    	label_confirm_email = (LinearLayout) view_profile.findViewById(R.id.label_confirm_email);
    	
    	// This uses the stored CONFIRMED flag; the load result checks confirmation again and may
    	// hide the label or attach the same listener.
    	if(session_confirmed){
			label_confirm_email.setVisibility(View.GONE);
    	}else{
    		label_confirm_email.setOnClickListener(new View.OnClickListener() {
 	            @Override
 	            public void onClick(View v) {
 	                Log.v("confirmed", "confirmed=");
 	            	new AsyncTaskConfirmEmail().execute();
 	            }
 	        });
    	}
    	
    	// The photo screen's result comes back through onActivityResult with the same request
    	// code.
    	image_profile.setOnClickListener( new View.OnClickListener() {
	    	@Override
	    	public void onClick(View v) {
	        Log.v("ImageProfileClick", "imageProfileClick");
	        Intent intent = new Intent(ProfileActivity.this, ProfilePhotoActivity.class);
		      startActivityForResult(intent, MenuActivity.RESULT_FOR_PROFILE_POHOTO);
	    	}
	    });
    	
    	//---Years list, from last year backwards
    	Calendar c = Calendar.getInstance(); 
    	int year = c.get(Calendar.YEAR);
    	// With a current year Y, the loop adds Y-1 down to Y-99, which is 99 entries, so index 0
    	// is last year and the current year is never offered.
    	for(int i=(year - 1); i>(year - 100); i--){
    		years_all.add(i);
    	}
        //---Adapter for age
        ArrayAdapter<Integer> adapter_age = new ArrayAdapter<Integer>(context,
               android.R.layout.simple_spinner_dropdown_item, years_all);
        sp_userage.setAdapter(adapter_age);
	}
	
	/**
	 * Refreshes the photo by reloading the whole user from the server, so the progress dialog
	 * shows again and every field is refilled.
	 */
	public void change_profile_image(){
		new AsyncTaskLoadUser(session_user_id).execute();
	}

	/**
	 * A new profile photo from ProfilePhotoActivity: stored for the drawer (USERIMAGE), as
	 * MenuActivity does, and shown here.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other request code, or a cancelled result, leaves the stored image and the screen
		// unchanged.
		if (requestCode == MenuActivity.RESULT_FOR_PROFILE_POHOTO && resultCode == RESULT_OK) {
			if (data != null && data.getStringExtra("image") != null) {
				editor.putString("USERIMAGE", data.getStringExtra("image"));
				editor.commit();
			}
			// The reload runs even when no "image" extra came back, so the server's current photo
			// is still shown.
			change_profile_image();
		}
	}
	    
    /**
     * POSTs to users/<id>/confirm_email.json with the session credentials and reports the server
     * message as a toast. The constructor shows the dialog, so the task must be created on the
     * main thread.
     */
    public class AsyncTaskConfirmEmail extends AsyncTask<String, Integer, JSONObject>{
    	
    	public AsyncTaskConfirmEmail(){
    		progressDialog.show();
    	}
     
		@Override
		public JSONObject doInBackground(String... params) {
			RestClient api = new RestClient("users/" +  session_user_id + "/confirm_email.json", context);
            try {
            	JSONObject respuesta;
                String jsonString = null;
                api.AddParam("user_email", session_email);
				api.AddParam("user_token", session_token);

				jsonString = api.Execute(RestClient.RequestMethod.POST);
				respuesta = new JSONObject(jsonString);
                return respuesta;
            } catch (JSONException e) {
                Log.e("AsyncTaskConfirmEmail", "JSON Exception... Bad Json Response");
            } catch (IOException e) {
                Log.e("AsyncTaskConfirmEmail", "IO Exception... No Internet Conection");
            	// On any exception the method falls through to return null, which onPostExecute
            	// passes to checkResultForJSONObject like any other result.
            	APIErrorsHandler apiErrorsHandler = new APIErrorsHandler((Activity) context);
            	apiErrorsHandler.showNoIntenetMesage();
            } catch (Exception e) {
            	Log.e("AsyncTaskConfirmEmail", "Exception... SomeThing Else");
            	e.printStackTrace();
            }
			return null;
		}
     
     @Override
     protected void onPostExecute(JSONObject result) {
    	 // Empty strings are passed as both messages, so any feedback comes from the toasts below.
    	 boolean validAPIResult = new APIErrorsHandler((Activity) context)
    	 .checkResultForJSONObject(result, "", ""); 
    	
    	 String result_message = "";
    	 if(validAPIResult) {
        	try {
        		result_message = result.getString("message");
			} catch (JSONException e) {
				e.printStackTrace();
			}
            Log.i("AsyncTaskConfirmEmail","userUpdate======= " + result.length()); 

            Toast.makeText(context, result_message, Toast.LENGTH_SHORT).show();
    		         
    	 } else {
         	// Only a "411" status shows the server message; a null result throws inside this try
         	// and is swallowed by the broad catch.
         	try {
				if(result.getString("status").equals("411")){
					Toast.makeText(context, result.getString("message"), Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
     	}
    	 
     	// The dialog is dismissed on both branches, so it does not stay up after a failed request.
     	try{
         	if(progressDialog != null && progressDialog.isShowing()){
         		progressDialog.dismiss();
         	}
     	}catch(Exception e){
     		Log.e("Exeption", "ExeptionprogressDialog="+e.toString());
     	}
     }
    }
    
    //---Asyntask para actualizar el usuario
    public class AsyncTaskUpdateUser extends AsyncTask<String, Integer, JSONObject>{
    	
		/**
		 * Values captured on the main thread at construction, so the background request does not
		 * read the views.
		 */
		String username = null;
		String email = null;
		String age = null;
		String instagram = null;
		String id_user = null;
		String gender = null;
		
		public AsyncTaskUpdateUser(String _id_user, String _username, String _email, 
				String _age, String _instagram, String _gender){
			
			id_user = _id_user;
			username = _username;
			email = _email;
			// The spinner year becomes a first-of-January date string, the only birthdate form
			// this screen sends.
			age = _age + "-01-01";
			instagram = _instagram;
			gender = _gender;
			Log.e("AsyncTaskLoadUser", "profileDataEmail present=" + !email.isEmpty());
		}
     
		@Override
		public JSONObject doInBackground(String... params) {
			// PUTs to users/<id>.json with nested user[...] keys for the edited fields, and
			// authenticates with the stored session values.
			RestClient api = new RestClient("users/" +  id_user + ".json", context);
            try {
            	JSONObject respuesta;
                String jsonString = null;
                api.AddParam("user[email]", email);
                api.AddParam("user[username]", username);
                api.AddParam("user[birthdate]", age);
                api.AddParam("user[instagram]", instagram);
                api.AddParam("user[gender]", gender);
                // Credentials come from the stored session, not the form, so a changed email is
                // sent as user[email] while authenticating with the old session_email.
                api.AddParam("user_email", session_email);
				api.AddParam("user_token", session_token);

                Log.v("dataUser", "dataUserIdUser=" + id_user);
                Log.v("dataUser", "dataUserUsername=" + username);
                Log.v("dataUser", "dataUserEmail present=" + !email.isEmpty());
                Log.v("dataUser", "dataUserAge=" + age);
                Log.v("dataUser", "dataUserInstagram=" + instagram);
                Log.v("dataUser", "dataUserGender=" + gender);

				jsonString = api.Execute(RestClient.RequestMethod.PUT);
				respuesta = new JSONObject(jsonString);
                return respuesta;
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
     
     @Override
     protected void onPostExecute(JSONObject result) {
    	 // Unlike the other tasks, this one never shows the shared dialog, so it does not dismiss
    	 // it.
    	 boolean validAPIResult = new APIErrorsHandler((Activity) context)
    	 .checkResultForJSONObject(result, "Referidos actualizados!",
        		"No se pudieron cargar tus datos, intentalo de nuevo"); 
    	
    	 if(validAPIResult) {
            Log.i("AsyncTaskUpdateUser","userUpdate======= " + result.optString("id") +"----------------");
            Log.i("AsyncTaskUpdateUser","userUpdate======= " + result.length());	           
            // onBackPressed comes after getString, so a success response without "message" throws
            // and the screen stays open.
            try {
				Toast.makeText(context, result.getString("message"), Toast.LENGTH_LONG).show();
	            onBackPressed();
			} catch (JSONException e) {
				e.printStackTrace();
			}    	              
    		         
    	 } else {
     		Log.e("ContestActivity","====  Respuesta no valida");
     	}
     }
    }
    
    //---Asyntask para cargar el usuario
    public class AsyncTaskLoadUser extends AsyncTask<String, Integer, JSONObject>{
     
		/**
		 * The user whose data is fetched; both callers pass session_user_id.
		 */
		String id_user = null;
		
		public AsyncTaskLoadUser(String _id_user){
			id_user = _id_user;
			progressDialog.show();
		}
		
		@Override
		public JSONObject doInBackground(String... params) {
			// GET of users/<id>.json with the credentials as parameters; the parsed object feeds
			// onPostExecute, and failures return null.
			RestClient api = new RestClient("users/" +  id_user + ".json", context);
            try {
            	JSONObject respuesta;
                String jsonString = null;
                api.AddParam("user_email", session_email);
				api.AddParam("user_token", session_token);

				jsonString = api.Execute(RestClient.RequestMethod.GET);
				respuesta = new JSONObject(jsonString);
                return respuesta;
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
     protected void onPostExecute(JSONObject result) {
    	 boolean validAPIResult = new APIErrorsHandler((Activity) context)
    	 .checkResultForJSONObject(result, "Referidos actualizados!",
        		"No se pudieron cargar tus datos, intentalo de nuevo"); 
    	
    	 // The ternary keeps this log from failing when the request returned null.
    	 Log.i("AsyncTaskLoadUser", "result_user======= " + (result == null ? null : result.optString("id")) +"----------------");
    	 if(validAPIResult) {
            current_user = null;
            Log.i("AsyncTaskLoadUser", "result_userSIZE======= " + result.length());
            try {
				current_user = result;
            	 
	            // A missing "confirmed" key throws JSONException and skips the steps below, though
	            // current_user has already been replaced.
	            session_confirmed = current_user.getBoolean("confirmed");
	            // Persisting the flag lets the next onCreate hide or arm the label before the
	            // network answers.
	            editor.putBoolean("CONFIRMED", session_confirmed);
	            editor.commit();

	            //Set the user data
                setDataUser(current_user);
                
	            if(session_confirmed){
	    			label_confirm_email.setVisibility(View.GONE);
	    		}else{
	    			// Sets the same listener initializeFields may already have set; replacing it
	    			// keeps a single handler, so a tap starts one request.
	    			label_confirm_email.setOnClickListener(new View.OnClickListener() {
	    	            @Override
	    	            public void onClick(View v) {
	    	            	Log.v("confirmed", "confirmed=");
	    	            	new AsyncTaskConfirmEmail().execute();
	    	            }
	    	        });
	    		}
			} catch (JSONException e) {
				e.printStackTrace();
			}
    		
    		         // current_user is the non-null valid result here, because it was assigned
    		         // before anything inside the try could throw.
    		         Log.e("AsyncTaskLoadUser","current_user="+ current_user.optString("id"));
    	 } else {
     		Log.e("AsyncTaskLoadUser","====  Respuesta no valida");
     	}
    	 
     	try{
         	if(progressDialog != null && progressDialog.isShowing()){
         		progressDialog.dismiss();
         	}
     	}catch(Exception e){
     		Log.e("Exeption", "ExeptionprogressDialog="+e.toString());
     	}
     }
    }
    
    /**
     * Zero-pads single-digit values to two characters, for example 5 gives "05" and 12 stays "12";
     * any value of 9 or below gets the leading "0".
     */
    private String formatDate(int date){
    	String data = "";
    	if(date > 9){
    		data = Integer.toString(date);
    	}else{
    		data = "0" + Integer.toString(date);
    	}
    	return data;
    }
    
    /**
     * Each field sits in its own try, so a missing key, which makes getString throw JSONException,
     * skips only that field and not the rest.
     */
    private void setDataUser(JSONObject current_user){

        try {
            // org.json returns the text "null" for a JSON null, so that string is rejected
            // alongside the empty one; otherwise the existing image stays.
            if(!current_user.getString("image").equals(null) &&
                    !current_user.getString("image").equals("") && !current_user.getString("image").equals("null") ){
            	//Load the image from url
      		  	Picasso.with(context).load(current_user.getString("image"))
        		  .placeholder(R.drawable.ic_profile_white) //Use a custom imageDefault
        		  .error(R.drawable.ic_profile_white) //Use a custom imageDefault
        		  .into(image_profile);
            }
		} catch (JSONException e) {
			e.printStackTrace();
		}
        try {
            if(!current_user.getString("username").equals(null) &&
                    !current_user.getString("username").equals("") && !current_user.getString("username").equals("null") ){
            	edittext_username.setText(current_user.getString("username"));
            }
		} catch (JSONException e) {
			e.printStackTrace();
		}
        try {
            if(!current_user.getString("email").equals(null) &&
                    !current_user.getString("email").equals("") && !current_user.getString("email").equals("null")){
            	edittext_useremail.setText(current_user.getString("email"));
            }
		} catch (JSONException e) {
			e.printStackTrace();
		}

        try {
            if(!current_user.getString("birthdate").equals(null) &&
                    !current_user.getString("birthdate").equals("") && !current_user.getString("birthdate").equals("null")){
            	// Only the leading four characters are used, for example "1990-01-01" gives
            	// "1990", which is then looked up in years_all.
            	String birthdate = current_user.getString("birthdate");
            	String date_db = birthdate.substring(0, Math.min(birthdate.length(), 4));

                Log.i("tag","aux_year="+date_db);

            	//We get the year from db to set the select
            	int db_aux = Integer.parseInt(date_db);
            	// bd stays 0 when the stored year is not in the list, so the spinner falls back to
            	// last year.
            	int bd = 0;
            	for(int i=0; i<years_all.size(); i++){
            		if(db_aux == years_all.get(i)){
            			bd = i;
            		}
            	}
            	sp_userage.setSelection(bd);

            }
		} catch (JSONException e) {
			e.printStackTrace();
		}
        try {
            if(!current_user.getString("instagram").equals(null) &&
                    !current_user.getString("instagram").equals("") && !current_user.getString("instagram").equals("null")){
            	// Unlike the other text fields, an empty or null Instagram value clears the box
            	// rather than leaving its old text.
            	edittext_instagram_user.setText(current_user.getString("instagram"));
            }else{
            	edittext_instagram_user.setText("");
            }
		} catch (JSONException e) {
			e.printStackTrace();
		}
        try {
            // Only hides the label; a false value leaves it as initializeFields or the load task
            // set it.
            if(current_user.getBoolean("confirmed")){
      			label_confirm_email.setVisibility(View.GONE);
            }
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			if(current_user.getString("gender") != null || !current_user.getString("gender").equals("")){

	        	// The adapter is rebuilt on every load. Positions 0, 1 and 2 stand for "f", "m"
	        	// and anything else, the same order getDataToUpdateUser turns back into a code.
	        	spinner_gender = (Spinner) view_profile.findViewById(R.id.usergender);
		        String[] list = context.getResources().getStringArray(R.array.gender_array); 
		        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_dropdown_item, list);
		        spinner_gender.setAdapter(adapter);
		        
		        
		        if(current_user.getString("gender").equals("f")){
		        	spinner_gender.setSelection(0);
		        }else if(current_user.getString("gender").equals("m")){
		        	spinner_gender.setSelection(1);
		        }else{
		        	spinner_gender.setSelection(2);
		        }
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
    }
    
    @Override
    public void onPause(){
    	super.onPause();
    	// The send area is hidden while the screen is paused and shown again in onResume, so it
    	// can only be tapped while this screen is in front.
    	content_btn_ok.setVisibility(View.GONE);
    }
    
    @Override
    public void onResume(){
    	super.onResume();
    	content_btn_ok.setVisibility(View.VISIBLE);
    }
}
