/*
 * Signs a user in with the Facebook SDK login button and turns the backend's answer into the
 * stored session. The button's success callback passes the access token's user id and token to
 * AsyncTaskFacebookLogin, which posts them in the background and, back on the UI thread, hands a
 * valid answer to saveSession and, when that succeeds, to the host MainActivity's openSession. The
 * fragment and its task share context, set in onAttach, and editor and progressDialog, set in
 * onCreateView, so the view must exist before a login task is built. The callbacks fire only after
 * onActivityResult passes the SDK's result to callbackManager.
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds a reference to a Facebook SDK login button widget.
 *
 * The login screen shown by MainActivity when USER_DATA holds no session token. The Facebook
 * identity reported to the button's callback is sent to users/facebook.json; the answer is the
 * user with its token, which is stored as the session before MainActivity opens MenuActivity.
 * FacebookSdk.sdkInitialize must have run before this view is inflated (MainActivity does it).
 */
public class FragmentLoginFB extends Fragment {

    private LoginButton loginButton;

    private static final String tag = "FragmentLoginFB";
    public static final String FRAGMENT_TAG = "fragment_login_fb";

    Context context;
    /**
     * Created anew with each view; onActivityResult uses whichever one is current.
     */
    CallbackManager callbackManager;
    SharedPreferences settings;
    public SharedPreferences.Editor editor;
    ProgressDialog progressDialog;
    View view_login;

    public static FragmentLoginFB newInstance() {
        return new FragmentLoginFB();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // onAttach runs before onCreateView, so context is set by the time the preferences are
        // opened there.
        this.context = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        settings = context.getSharedPreferences("USER_DATA", Context.MODE_PRIVATE);
        editor = settings.edit();
        progressDialog = MyCustomProgressDialog.ctor(getActivity());

        callbackManager = CallbackManager.Factory.create();

        view_login = inflater.inflate(R.layout.fragment_login_fb, container, false);

        loginButton = (LoginButton) view_login.findViewById(R.id.login_button);
        loginButton.setReadPermissions("public_profile", "email");
        loginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                AccessToken accessToken = loginResult.getAccessToken();
                Log.i(tag, "facebookLogin userId=" + accessToken.getUserId());
                // The task's constructor shows the progress dialog, so it is built here on the UI
                // thread.
                new AsyncTaskFacebookLogin(accessToken.getUserId(), accessToken.getToken()).execute();
            }

            @Override
            public void onCancel() {
                Log.i(tag, "facebookLogin cancelled");
            }

            @Override
            public void onError(FacebookException error) {
                Log.e(tag, "facebookLogin error=" + error);
                // A failure before any request is sent shows the same login error text that the
                // task uses.
                Toast.makeText(context, context.getResources().getString(R.string.main_login_error),
                        Toast.LENGTH_LONG).show();
            }
        });

        return view_login;
    }

    /**
     * The Facebook screens answer through the host activity, which hands the result on here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // callbackManager stays null until onCreateView has run, and a result that arrives earlier
        // is dropped.
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Stores the session keys of USER_DATA from the sign-in answer. The user fields are read at top
     * level, or under "user" when the top level lacks them.
     */
    private boolean saveSession(JSONObject result) {
        try {
            // For example, an answer shaped {"token": …, "user": {"id": …, "email": …}} has no
            // top-level "id", so the user fields come from "user" and the token from the top
            // level.
            JSONObject user = result.has("id") ? result : result.getJSONObject("user");
            String token = result.has("token") ? result.getString("token") : user.getString("token");
            // An empty token stores nothing and counts as failure.
            if (token.equals("")) {
                return false;
            }
            // A missing id, email or token throws JSONException, so commit is not reached and
            // false is returned.
            String user_id = user.getString("id");
            editor.putString("TOKEN", token);
            editor.putString("EMAIL", user.getString("email"));
            editor.putString("USERID", user_id);
            // The visited id starts as the user's own, so a screen that reads USERID_TO_VISIT,
            // such as FollowingActivity, begins with this user.
            editor.putString("USERID_TO_VISIT", user_id);
            editor.putString("USERNAME", user.optString("username", ""));
            editor.putBoolean("CONFIRMED", user.optBoolean("confirmed", false));
            // A top-level "notifications" wins over the one under "user", and false is used when
            // neither exists.
            editor.putBoolean("NOTIFICATIONS", result.optBoolean("notifications",
                    user.optBoolean("notifications", false)));
            // A JSON null image is stored as an empty string, because optString would turn it into
            // the text "null".
            editor.putString("USERIMAGE", user.isNull("image") ? "" : user.optString("image", ""));
            editor.commit();
            return true;
        } catch (JSONException e) {
            Log.e(tag, "saveSession: incomplete user " + e.getMessage());
        }
        return false;
    }

    public class AsyncTaskFacebookLogin extends AsyncTask<String, Integer, JSONObject> {

        String facebook_id;
        String facebook_token;

        public AsyncTaskFacebookLogin(String facebook_id, String facebook_token) {
            this.facebook_id = facebook_id;
            this.facebook_token = facebook_token;
            // Shows the dialog, so the task must be built on the UI thread after onCreateView has
            // set progressDialog.
            progressDialog.show();
        }

        @Override
        public JSONObject doInBackground(String... params) {
            // Signing in needs no session yet, so no user_email / user_token are sent.
            RestClient api = new RestClient("users/facebook.json", context);
            try {
                api.AddParam("facebook_id", facebook_id);
                api.AddParam("facebook_token", facebook_token);

                String response = api.Execute(RestClient.RequestMethod.POST);
                return new JSONObject(response);

            } catch (JSONException e) {
                Log.e("AsyncTaskFacebookLogin", "JSON Exception... Bad Json Response");
            } catch (IOException e) {
                Log.e("AsyncTaskFacebookLogin", "IO Exception... No Internet Conection");
                APIErrorsHandler apiErrorsHandler = new APIErrorsHandler((Activity) context);
                apiErrorsHandler.showNoIntenetMesage();
            } catch (Exception e) {
                Log.e("AsyncTaskFacebookLogin", "Exception... SomeThing Else");
                e.printStackTrace();
            }
            // Every caught failure ends here with null; only the IO case also shows the
            // no-internet message.
            return null;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            try {
                // The dialog is dismissed first, whatever the answer.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            } catch (Exception e) {
                Log.e("Exeption", "ExeptionprogressDialog=" + e.toString());
            }

            APIErrorsHandler apiErrorsHandler = new APIErrorsHandler((Activity) context);
            String errorMessage = context.getResources().getString(R.string.main_login_error);
            if (apiErrorsHandler.checkResultForJSONObject(result, "", errorMessage)) {
                if (saveSession(result)) {
                    Log.i("AsyncTaskFacebookLogin", "session stored");
                    // The host may be gone when the answer arrives late.
                    if (isAdded() && getActivity() instanceof MainActivity) {
                        ((MainActivity) getActivity()).openSession();
                    }
                } else {
                    // The answer passed the check but held no usable session.
                    Toast.makeText(context, errorMessage, Toast.LENGTH_LONG).show();
                }
            } else {
                Log.e("AsyncTaskFacebookLogin", "====  Respuesta no valida");
            }
        }
    }
}
