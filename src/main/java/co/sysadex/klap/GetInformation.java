package co.sysadex.klap;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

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
        if (context == null) {
            return null;
        }
        SharedPreferences settings = context.getSharedPreferences("USER_DATA", 0);
        RestClient api = new RestClient("information.json", context);
        JSONObject result = null;
        try {
            api.AddParam("user_email", settings.getString("EMAIL", ""));
            api.AddParam("user_token", settings.getString("TOKEN", ""));

            String response = api.Execute(RestClient.RequestMethod.GET);
            result = new JSONObject(response);

        } catch (JSONException e) {
            Log.e("GetInformation", "JSON Exception... Bad Json Response");
        } catch (IOException e) {
            Log.e("GetInformation", "IO Exception... No Internet Conection");
            if (context instanceof Activity) {
                new APIErrorsHandler((Activity) context).showNoIntenetMesage();
            }
        } catch (Exception e) {
            Log.e("GetInformation", "Exception... SomeThing Else");
            e.printStackTrace();
        }
        return result;
    }
}
