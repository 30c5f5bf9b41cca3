package co.sysadex.klap;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Judges the results of RestClient calls and tells the user about failures.
 *
 * The ok message passed to the checks is never shown; the error message is shown as a Toast only
 * when it is not empty.
 */
public class APIErrorsHandler {
    private static final String TAG = "APIErrorsHandler";

    private Activity activity;

    public APIErrorsHandler(Activity activity) {
        this.activity = activity;
    }

    /**
     * Shows the "no internet connection" message. Callers run this on an AsyncTask worker thread,
     * so the Toast is posted to the UI thread. Nothing is shown when the activity is gone or
     * finishing.
     */
    public void showNoIntenetMesage() {
        Log.w(TAG, "No internet connection");
        if (isGone()) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isGone()) {
                    Toast.makeText(activity, R.string.no_internet, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * An array result is valid when it is not null. An empty array is valid.
     */
    public boolean checkResultForJSONArray(JSONArray result, String okMessage, String errorMessage) {
        if (result == null) {
            showError(errorMessage);
            return false;
        }
        return true;
    }

    /**
     * An object result is valid when it is not null and carries no "status" key, which marks an
     * error answer such as {"status":"411","message":"..."}.
     */
    public boolean checkResultForJSONObject(JSONObject result, String okMessage, String errorMessage) {
        if (result == null || result.has("status")) {
            showError(errorMessage);
            return false;
        }
        return true;
    }

    private void showError(final String errorMessage) {
        if (TextUtils.isEmpty(errorMessage) || isGone()) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isGone()) {
                    Toast.makeText(activity, errorMessage, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private boolean isGone() {
        return activity == null || activity.isFinishing();
    }
}
