/*
 * Shows and edits the signed-in user's profile and sends changes to the server. onAttach stores
 * the activity as context, which onCreateView needs first; onCreateView reads the session from the
 * "USER_DATA" preferences, binds the form through initializeFields and starts AsyncTaskLoadUser,
 * whose GET result setDataUser writes into the form. Tapping the action bar's send image passes
 * the form values through getDataToUpdateUser to AsyncTaskUpdateUser (PUT), and tapping the
 * unconfirmed-email label starts AsyncTaskConfirmEmail (POST). The load and confirm tasks share
 * one progressDialog, and every task sends the stored session email and token.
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
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import it.sephiroth.android.library.picasso.Picasso;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileFragment extends Fragment {
    /**
     * Argument key whose int value indexes R.array.Tags to choose the screen title; newInstance
     * callers must supply it.
     */
    public static final String ARG_ARTICLES_NUMBER = "options_number";
    private final String LOG_TAG = "profileFragment";
    /**
     * Default token returned when the preferences hold no "TOKEN" entry.
     */
    private static final String TOKEN_NULL="";
    TextView text_klaps_given;
    TextView text_klaps_received;
    EditText edittext_username;
    EditText edittext_useremail;
    EditText edittext_instagram_user;
    Spinner sp_userage;
    String select_year;
    ImageView image_profile;
    Spinner spinner_gender;
    LinearLayout label_confirm_email;

    ProgressDialog progressDialog;
    Context context;

    /**
     * The "user" object from the last successful load; it is set to null before each parse, so a
     * failed parse leaves it null.
     */
    JSONObject current_user;
    /**
     * Editor on the "USER_DATA" preferences, used to write back the server's "CONFIRMED" value
     * after a load.
     */
    public SharedPreferences.Editor editor;
    SharedPreferences settings;

    /**
     * Session values are copied from the preferences once in onCreateView; token and email go with
     * every request as user_token and user_email.
     */
    String session_token;
    String session_email;
    String session_user_id;
    String session_username;
    boolean session_confirmed;
    boolean session_receive_notifications;
    ActionBar actionBar;
    public View viewActionBar;
    LinearLayout content_btn_ok;
    /**
     * Set at the end of onCreateView; the update task uses it to switch the menu to the home
     * screen.
     */
    MenuActivity mActivity;
    ImageView img_btn_send;

    /**
     * Backing list of the birth-year spinner; a year's index here equals its spinner position,
     * which setDataUser relies on when selecting a loaded year.
     */
    ArrayList<Integer> years_all;

    String fb_email = "" ;
    String fb_id = "" ;

    //google analytics
    Tracker tracker = MenuActivity.tracker;
    /**
     * Screen-view hits are sent only when the string resource holds exactly "yes".
     */
    String google_analytics_enabled="";

    /**
     * The Bundle must contain ARG_ARTICLES_NUMBER, because onCreateView reads it without a
     * fallback.
     */
    public static ProfileFragment newInstance(Bundle args) {
        ProfileFragment fragment = new ProfileFragment();
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Root of the inflated layout; initializeFields and setDataUser find every form view inside
     * it, so it must be inflated before either runs.
     */
    public View view_profile;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Uses the context saved in onAttach, which the fragment lifecycle runs before
        // onCreateView.
        google_analytics_enabled = context.getResources().getString(R.string.google_analytics_enabled);

        if (google_analytics_enabled.equals("yes")) {
            // Tracking failures are only logged so they cannot stop the screen from opening.
            try {
                tracker.setScreenName("Profile");
                tracker.send(new HitBuilders.ScreenViewBuilder().build());
            } catch (Exception ex) {
                Log.e("ExeptionErrorGoogleAnalytics", "ExeptionGoogleAnalytics=" + ex.toString());
            }
        }

        settings = getActivity().getSharedPreferences("USER_DATA", Context.MODE_PRIVATE);
        editor = settings.edit();

        // The host must be an ActionBarActivity whose custom action bar view contains
        // content_btn_ok and img_btn_send, otherwise the cast or the lookups below fail.
        actionBar = ((ActionBarActivity)context).getSupportActionBar();
        viewActionBar = actionBar.getCustomView();

        content_btn_ok = (LinearLayout) viewActionBar.findViewById(R.id.content_btn_ok);
        content_btn_ok.setVisibility(View.VISIBLE);

        img_btn_send = (ImageView) viewActionBar.findViewById(R.id.img_btn_send);
        // Each tap reads the current form and starts a new update request, so repeated taps send
        // repeated PUTs.
        img_btn_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("sendUpdateProfile","sendUpdateProfile");
                getDataToUpdateUser();
            }
        });

        // Missing keys fall back to empty strings and false, so with no stored user the requests
        // go to "users/.json".
        session_token = settings.getString("TOKEN", TOKEN_NULL);
        session_email = settings.getString("EMAIL", "");
        session_username = settings.getString("USERNAME", "");
        session_confirmed = settings.getBoolean("CONFIRMED", false);
        session_receive_notifications = settings.getBoolean("NOTIFICATIONS", false);
        session_user_id = settings.getString("USERID", "");
        // The dialog must exist before AsyncTaskLoadUser is constructed further down, because its
        // constructor calls show().
        progressDialog = MyCustomProgressDialog.ctor(getActivity());
        Log.d("confirmed","confirmed="+session_confirmed);
        view_profile = inflater.inflate(R.layout.fragment_profile, container, false);

        // getArguments() must be non-null here; the int picks the title from the Tags array.
        int i = getArguments().getInt(ARG_ARTICLES_NUMBER);
        String article = getResources().getStringArray(R.array.Tags)[i];
        getActivity().setTitle(article);

        select_year = getResources().getString(R.string.select_born_year);

        ScrollView content_parent = (ScrollView) view_profile.findViewById(R.id.parent_profile);
        // Touching the scroll area hides the keyboard; returning false lets the scroll view still
        // handle the touch.
        content_parent.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Log.v("clickParent","clickParent");
                InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                return false;
            }
        });

        // Runs before the load task so the views and years_all are ready when its result arrives.
        initializeFields();

        // The profile is fetched again each time the view is created.
        AsyncTaskLoadUser asyncTaskLoadUser = new AsyncTaskLoadUser(session_user_id);
        asyncTaskLoadUser.execute();

        mActivity = (MenuActivity)getActivity();
        return view_profile;
    }

    /**
     * Builds the update request from the form; the birth-year spinner holds Integer items, so its
     * selection is unboxed into a year.
     */
    private void getDataToUpdateUser(){
        String username = edittext_username.getText().toString();
        String useremail = edittext_useremail.getText().toString();
        int age_aux = (Integer) sp_userage.getSelectedItem();
        String age = String.valueOf(age_aux);
        String instagram = edittext_instagram_user.getText().toString();
        String gender;
        int genderAux = spinner_gender.getSelectedItemPosition();
        Log.v("gender","genderAux="+genderAux);
        // Spinner positions map 0 to "f", 1 to "m" and any other to "", the same order setDataUser
        // uses when selecting; for example position 2 sends an empty gender.
        if(genderAux==0){
            gender = "f";
        }else if(genderAux==1){
            gender = "m";
        }else{
            gender = "";
        } 
        // age is a bare year such as "1990"; the task's constructor turns it into a date.
        AsyncTaskUpdateUser asyncTaskUpdateUser = new AsyncTaskUpdateUser(session_user_id, username, useremail, age, instagram, gender);
        asyncTaskUpdateUser.execute();

    }

    private void initializeFields(){

        // A fresh list on each call, so re-creating the view does not duplicate years.
        years_all = new ArrayList<Integer>();

        text_klaps_given = (TextView)view_profile.findViewById(R.id.number_klaps_given);
        text_klaps_received = (TextView)view_profile.findViewById(R.id.number_klaps_received);

        edittext_username = (EditText) view_profile.findViewById(R.id.username);
        edittext_useremail = (EditText) view_profile.findViewById(R.id.useremail);
        sp_userage = (Spinner) view_profile.findViewById(R.id.userage);
        edittext_instagram_user = (EditText) view_profile.findViewById(R.id.instagram_user);

        image_profile = (ImageView) view_profile.findViewById(R.id.imageProfile);
        spinner_gender = (Spinner) view_profile.findViewById(R.id.usergender);
        label_confirm_email = (LinearLayout) view_profile.findViewById(R.id.label_confirm_email);

        // Uses the stored flag first; the load task repeats this check with the server's value
        // once it answers.
        if(session_confirmed){
            label_confirm_email.setVisibility(View.GONE);
        }else{
            label_confirm_email.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.v("confirmed","confirmed=");
                    AsyncTaskConfirmEmail asyncTaskConfirmEmail = new AsyncTaskConfirmEmail();
                    asyncTaskConfirmEmail.execute();
                }
            });
        }

        // Started from the activity, so the result reaches the activity's onActivityResult rather
        // than this fragment's.
        image_profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.v("ImageProfileClick","imageProfileClick");
                Intent intent = new Intent(getActivity(), ProfilePhotoActivity.class);
                getActivity().startActivityForResult(intent, MenuActivity.RESULT_FOR_PROFILE_POHOTO);
            }
        });

        // birth years: from last year back 99 years
        int year = Calendar.getInstance().get(Calendar.YEAR);
        // With current year Y the loop adds Y-1 down to Y-99, 99 entries newest first, so position
        // 0 is last year.
        for(int i=year-1;i>(year-100);i--){
            years_all.add(i);
        }
        ArrayAdapter<Integer> adapter_age = new ArrayAdapter<Integer>(context,
                android.R.layout.simple_spinner_dropdown_item, years_all);

        sp_userage.setAdapter(adapter_age);

    }

    /**
     * Refreshes the picture by reloading the whole user, which also shows the progress dialog and
     * rewrites every field.
     */
    public void change_profile_image() {
        AsyncTaskLoadUser asyncTaskLoadUser = new AsyncTaskLoadUser(session_user_id);
        asyncTaskLoadUser.execute();
    }

    /**
     * Pads to two digits: 5 gives "05", 9 gives "09", 10 gives "10".
     */
    private String formatDate(int number){
        String data;
        if(number> 9){
            data = Integer.toString(number);
        }else{
            data = "0"+Integer.toString(number);
        }
        return data;
    }

    /**
     * Each field has its own try, so a missing key only skips that field; on Android a JSON null
     * reads back as the text "null", which is why that text is rejected too.
     */
    private void setDataUser(JSONObject user){
        //Imagen perfil
        try {
            if(!user.getString("image").equals(null) && !user.getString("image").equals("") && !user.getString("image").equals("null")) {
                // Picasso shows the default profile drawable while loading and if the download
                // fails.
                Picasso.with(context).load(user.getString("image")).placeholder(R.drawable.ic_profile_white).error(R.drawable.ic_profile_white).into(image_profile);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        //klades recibidos
        try {
            // Empty or null counters leave whatever text the views already hold.
            if(!user.getString("klap_received").equals(null) && !user.getString("klap_received").equals("") && !user.getString("klap_received").equals("null")) {
                text_klaps_received.setText(user.getString("klap_received"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        //klades entregados
        try {
            if(!user.getString("klap_given").equals(null) && !user.getString("klap_given").equals("") && !user.getString("klap_given").equals("null")) {
                text_klaps_given.setText(user.getString("klap_given"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        //username
        try {
            if(!user.getString("username").equals(null) && !user.getString("username").equals("") && !user.getString("username").equals("null")) {
                edittext_username.setText(user.getString("username"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        //email
        try {
            if(!user.getString("email").equals(null) && !user.getString("email").equals("") && !user.getString("email").equals("null")) {
                edittext_useremail.setText(user.getString("email"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        //birthdate
        try {
            if(!user.getString("birthdate").equals(null) && !user.getString("birthdate").equals("") && !user.getString("birthdate").equals("null")) {
                // The year is the first four characters, for a bare year such as "1990" or a date
                // such as "1990-01-01" (the format this screen sends).
                int db_aux = Integer.parseInt(user.getString("birthdate").substring(0, Math.min(user.getString("birthdate").length(), 4)));

                // bd starts at 0, so a year outside the list selects position 0; for "1990-01-01"
                // with current year Y, 1990 sits at index Y-1-1990.
                int bd=0;
                for(int i=0;i<(years_all.size());i++){
                    if(db_aux==years_all.get(i)){
                        bd=i;
                    }
                }
                sp_userage.setSelection(bd);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        //instagram
        try {
            // Unlike the other text fields, an empty or null instagram clears the box instead of
            // keeping old text.
            if(!user.getString("instagram").equals(null) && !user.getString("instagram").equals("") && !user.getString("instagram").equals("null")) {
                edittext_instagram_user.setText(user.getString("instagram"));
            }else{
                edittext_instagram_user.setText("");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        //CHECKED
        try {
            // This only hides the label; a false value leaves its visibility unchanged.
            if(user.getBoolean("confirmed")) {
                label_confirm_email.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            // The adapter is rebuilt from R.array.gender_array on each load; "f" selects 0, "m"
            // selects 1 and any other value selects 2.
            if(user.getString("gender")!=null || !user.getString("gender").equals("") ) {
                spinner_gender = (Spinner) view_profile.findViewById(R.id.usergender);
                String[] list = context.getResources().getStringArray(R.array.gender_array);
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,
                        android.R.layout.simple_spinner_dropdown_item, list);

                spinner_gender.setAdapter(adapter);

                if(user.getString("gender").equals("f")){
                    spinner_gender.setSelection(0);
                }else if(user.getString("gender").equals("m")){
                    spinner_gender.setSelection(1);
                }else{
                    spinner_gender.setSelection(2);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Fetches the user with a GET; the constructor shows the shared dialog on the calling thread
     * and onPostExecute dismisses it.
     */
    public class AsyncTaskLoadUser extends AsyncTask<String, Integer, JSONObject> {

        String id_user = null;

        public AsyncTaskLoadUser(String _id_user) {
            this.id_user = _id_user;
            progressDialog.show();
        }

        @Override
        public JSONObject doInBackground(String... params) {
            String response;
            // Stays null on any failure below, and onPostExecute passes that null to the validity
            // check.
            JSONObject jsonResponse = null;

            // The path embeds the user id; the session email and token go as request parameters.
            RestClient api = new RestClient("users/"+id_user+".json", context);

            try {
                api.AddParam("user_email", session_email);
                api.AddParam("user_token", session_token);

                response = api.Execute(RestClient.RequestMethod.GET);

                jsonResponse = new JSONObject(response);
            } catch (JSONException e) {
                Log.e("AsyncTaskLoadUser", "JSON Exception... Bad Json Response");

            } catch (IOException e) {
                Log.e("AsyncTaskLoadUser", "IO Exception... No Internet Conection");

                APIErrorsHandler apiErrorsHandler = new APIErrorsHandler( (Activity) context );
                apiErrorsHandler.showNoIntenetMesage();

            } catch (Exception e) {
                Log.e("AsyncTaskLoadUser", "Exception... SomeThing Else");
                e.printStackTrace();

            }

            return jsonResponse;
        }

        @Override
        protected void onPostExecute(JSONObject result) {

            APIErrorsHandler apiErrorsHandler = new APIErrorsHandler((Activity) context);

            // Validity is decided by APIErrorsHandler, given a success text and a failure text.
            boolean validAPIResult = apiErrorsHandler.checkResultForJSONObject(result,
                    "Referidos actualizados!","No se pudieron cargar tus datos, intentalo de nuevo");
            Log.i("AsyncTaskLoadUser", "result_user======= " + (result == null ? null : result.optString("id")) + "----------------");
            if(validAPIResult){
                current_user = null;
                Log.i("AsyncTaskLoadUser", "result_userSIZE======= " + result.length());
                try {
                    current_user = result.getJSONObject("user");

                    // The server's confirmed flag is committed to the preferences before the form
                    // is filled, so later screens read the new value.
                    session_confirmed = current_user.getBoolean("confirmed");
                    editor.putBoolean("CONFIRMED",session_confirmed);
                    editor.commit();

                    setDataUser(current_user);
                    // Repeats the label logic from initializeFields with the fresh flag, attaching
                    // the click handler only when still unconfirmed.
                    if(session_confirmed){
                        label_confirm_email.setVisibility(View.GONE);
                    }else{
                        label_confirm_email.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Log.v("confirmed","confirmed=");
                                AsyncTaskConfirmEmail asyncTaskConfirmEmail = new AsyncTaskConfirmEmail();
                                asyncTaskConfirmEmail.execute();
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs after the try even when parsing failed, reading current_user.
                Log.e("AsyncTaskLoadUser", "current_user=" + current_user.optString("id"));
            }
            else{
                Log.e("AsyncTaskLoadUser", "====  Respuesta no valida");
            }
            try{
                // With a dialog present, dismiss runs whether or not it is showing; any exception
                // is logged so it cannot break onPostExecute.
                if (progressDialog!=null || progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }catch(Exception e) {
                Log.e("Exeption", "ExeptionprogressDialog=" + e.toString());
            }
        }
    }


    /**
     * Sends the edited fields with a PUT; unlike the other two tasks it does not show the progress
     * dialog.
     */
    public class AsyncTaskUpdateUser extends AsyncTask<String, Integer, JSONObject> {

        String id_user = null;
        String username = null;
        String email = null;
        String age = null;
        String instagram = null;
        String gender = null;

        public AsyncTaskUpdateUser(String _id_user, String _username, String _email, String _age, String _instagram, String _gender) {
            this.id_user = _id_user;
            this.username = _username;
            this.email = _email;
            // Turns a bare year into a date: "1990" becomes "1990-01-01", whose first four
            // characters setDataUser reads back.
            this.age =  _age + "-01-01";
            this.instagram = _instagram;
            this.gender = _gender;
            // Logs only whether an email is present, not the address; email comes from an
            // EditText, so it is not null here.
            Log.e("AsyncTaskLoadUser", "profileDataEmail present=" + !email.isEmpty());
        }

        @Override
        public JSONObject doInBackground(String... params) {
            String response;
            JSONObject jsonResponse = null;

            RestClient api = new RestClient("users/"+id_user+".json", context);

            try {
                // Form fields use the nested user[...] names, and the session credentials are sent
                // alongside them.
                api.AddParam("user[email]", email);
                api.AddParam("user[username]", username);
                api.AddParam("user[birthdate]", age);
                api.AddParam("user[instagram]", instagram);
                api.AddParam("user[gender]", gender);
                api.AddParam("user_email", session_email);
                api.AddParam("user_token", session_token);

                Log.v("dataUser","dataUserIdUser=" + id_user);
                Log.v("dataUser","dataUserUsername=" + username);
                Log.v("dataUser","dataUserEmail present=" + !email.isEmpty());
                Log.v("dataUser","dataUserAge=" + age);
                Log.v("dataUser","dataUserInstagram=" + instagram);
                Log.v("dataUser","dataUserGender=" + gender);

                response = api.Execute(RestClient.RequestMethod.PUT);

                jsonResponse = new JSONObject(response);
            } catch (JSONException e) {
                Log.e("AsyncTaskUpdateUser", "JSON Exception... Bad Json Response");

            } catch (IOException e) {
                Log.e("AsyncTaskUpdateUser", "IO Exception... No Internet Conection");

                APIErrorsHandler apiErrorsHandler = new APIErrorsHandler( (Activity) context );
                apiErrorsHandler.showNoIntenetMesage();

            } catch (Exception e) {
                Log.e("AsyncTaskUpdateUser", "Exception... SomeThing Else");
                e.printStackTrace();

            }

            return jsonResponse;
        }

        @Override
        protected void onPostExecute(JSONObject result) {

            APIErrorsHandler apiErrorsHandler = new APIErrorsHandler((Activity) context);

            boolean validAPIResult = apiErrorsHandler.checkResultForJSONObject(result,
                    "Referidos actualizados!", "No se pudieron cargar tus datos, intentalo de nuevo");
            // On an invalid result only a log line is written; the form keeps the user's edits.
            if(validAPIResult){
                Log.i("AsyncTaskUpdateUser", "userUpdate======= " + result.optString("id") + "----------------");
                Log.i("AsyncTaskUpdateUser", "userUpdate======= " + result.length());
                try {
                    // On success, the server's message is shown and MenuActivity switches to Home,
                    // which leaves this screen.
                    Toast.makeText(context, result.getString("message"), Toast.LENGTH_LONG).show();
                    mActivity.selectItem(MenuActivity.POSITION_HOME);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            else{
                Log.e("ContestActivity", "====  Respuesta no valida");
            }
        }
    }

    /**
     * Asks the server to send a confirmation email with a POST; the constructor shows the shared
     * dialog.
     */
    public class AsyncTaskConfirmEmail extends AsyncTask<String, Integer, JSONObject> {

        public AsyncTaskConfirmEmail() {
            progressDialog.show();
        }

        @Override
        public JSONObject doInBackground(String... params) {
            String response;
            JSONObject jsonResponse = null;

            // The path embeds session_user_id from the preferences, not an id from the loaded
            // user.
            RestClient api = new RestClient("users/"+session_user_id+"/confirm_email.json", context);

            try {
                api.AddParam("user_email", session_email);
                api.AddParam("user_token", session_token);

                response = api.Execute(RestClient.RequestMethod.POST);

                jsonResponse = new JSONObject(response);
            } catch (JSONException e) {
                Log.e("AsyncTaskConfirmEmail", "JSON Exception... Bad Json Response");

            } catch (IOException e) {
                Log.e("AsyncTaskConfirmEmail", "IO Exception... No Internet Conection");

                APIErrorsHandler apiErrorsHandler = new APIErrorsHandler( (Activity) context );
                apiErrorsHandler.showNoIntenetMesage();

            } catch (Exception e) {
                Log.e("AsyncTaskConfirmEmail", "Exception... SomeThing Else");
                e.printStackTrace();

            }

            return jsonResponse;
        }

        @Override
        protected void onPostExecute(JSONObject result) {

            APIErrorsHandler apiErrorsHandler = new APIErrorsHandler((Activity) context);

            // Empty texts are passed as the success and failure messages.
            boolean validAPIResult = apiErrorsHandler.checkResultForJSONObject(result, "", "");
            String message = "";
            // message stays empty if the response lacks "message", so the toast can be blank.
            if(validAPIResult){
                try {
                    message = result.getString("message");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Log.i("AsyncTaskConfirmEmail", "userUpdate======= " + result.length());
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
            else{
                try {
                    // A failed result with status "411" shows the server's message; a null result
                    // throws here, the catch logs it and nothing is shown.
                    if(result.getString("status").equals("411")){
                        Toast.makeText(context, result.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            try{
                // Same dismissal as the load task, guarded so an exception is only logged.
                if (progressDialog!=null || progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }catch(Exception e) {
                Log.e("Exeption", "ExeptionprogressDialog=" + e.toString());
            }
        }
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Saved context used by every view lookup, resource read and request in this class.
        context = activity;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The shared action bar control is hidden while this screen is paused and shown again on
        // resume, so it is visible only while the screen is in front.
        content_btn_ok.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        content_btn_ok.setVisibility(View.VISIBLE);
    }


}
