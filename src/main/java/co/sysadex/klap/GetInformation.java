package co.sysadex.klap;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import org.json.JSONObject;

/**
 * Loads the terms of use and privacy policy ({"terms": "<html>", "policy": "<html>"}) from
 * information.json. The result is null when the request or its parsing fails; callers override
 * onPostExecute to show it.
 */
public class GetInformation extends AsyncTask<Void, Void, JSONObject> {

    Context context;

    public GetInformation(Context context) {
        this.context = context;
    }

    @Override
    protected JSONObject doInBackground(Void... params) {
        if (!(context instanceof Activity)) {
            return null;
        }
        return ContestActivity.requestObject((Activity) context, "information.json", RestClient.RequestMethod.GET);
    }
}
