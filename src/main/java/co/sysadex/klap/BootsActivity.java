/*
 * Lets the user buy a boost for one contest image received as an extra, and hands the result back
 * to the caller. onCreate reads the image, fills the photo, rank and klaps, and wires the buy
 * button to AsyncTaskBuyBoost. The task's constructor runs on the UI thread, where it locks the
 * button and shows the progress dialog; the request runs on a worker thread; onPostExecute unlocks
 * the button and either closes with the result or shows the server's refusal under the photo.
 */
package co.sysadex.klap;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import it.sephiroth.android.library.picasso.Picasso;

import org.json.JSONObject;

/**
 * Buys a boost for one of the user's photos ("Boots" = boosts). Shows the photo, its rank and
 * klaps and a buy button: POST images/{id}/boost.json. An unpaid answer ({"status":..,
 * "message":..}) is shown and changes nothing; a bought boost returns RESULT_OK with the image id
 * under UploadsFragment.RESULT_IMAGE_ID, for UploadsFragment.mark_image_as_boosted.
 */
public class BootsActivity extends ActionBarActivity {

    /**
     * The image to boost. Every later member assumes it is set, because onCreate closes the screen
     * when it is missing.
     */
    ContestImage contestImage;
    /**
     * Only printed in the error log. It becomes null when the extras carry no "from_calling" key.
     */
    String from_activity = "";

    TextView tv_boost_message;
    Button btn_buy_boost;
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_boots);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            contestImage = (ContestImage) extras.getSerializable(MenuActivity.RESULT_CONTEST_IMAGE_OBJECT);
            from_activity = extras.getString("from_calling");
        }
        // The return is needed because finish() does not stop onCreate; without it the views below
        // would be filled from a null image.
        if (contestImage == null) {
            Log.e("BootsActivity", "no image from " + from_activity);
            finish();
            return;
        }

        ContestActivity.setTitleBar(this, getResources().getString(R.string.label_boost_photo));
        // Must exist before the first click, because AsyncTaskBuyBoost's constructor shows it.
        progressDialog = MyCustomProgressDialog.ctor(this);

        Picasso.with(this).load(contestImage.getSource())
                .placeholder(R.drawable.img_preload)
                .error(R.drawable.img_preload)
                .into((ImageView) findViewById(R.id.img_contest_main));
        ((TextView) findViewById(R.id.value_rank)).setText(
                getResources().getString(R.string.label_rank) + " " + contestImage.getRank());
        ((TextView) findViewById(R.id.klaps)).setText(
                getResources().getString(R.string.label_klaps) + " " + contestImage.getClaps());

        tv_boost_message = (TextView) findViewById(R.id.tv_boost_message);
        btn_buy_boost = (Button) findViewById(R.id.btn_buy_boost);
        // Each tap builds a new task. The constructor disables the button inside this click, so a
        // second buy cannot start before the first answer arrives.
        btn_buy_boost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("BuyBoost", "buyBoost image=" + contestImage.getId());
                new AsyncTaskBuyBoost().execute();
            }
        });
    }

    //ASYNC TASK buy the boost
    public class AsyncTaskBuyBoost extends AsyncTask<String, Integer, JSONObject> {

        /**
         * Runs on the UI thread while the task is built, before execute().
         */
        public AsyncTaskBuyBoost() {
            btn_buy_boost.setEnabled(false);
            progressDialog.show();
        }

        @Override
        public JSONObject doInBackground(String... params) {
            // Sends only the session's user_email and user_token. A network failure returns null,
            // and request() has already shown the no-internet message.
            return ContestActivity.requestObject(BootsActivity.this, "images/" + contestImage.getId() + "/boost.json",
                    RestClient.RequestMethod.POST);
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            // Dismissing can throw when the dialog's window is no longer attached. The error is
            // only logged, so the button below is still re-enabled.
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
                Log.e("AsyncTaskBuyBoost", "progressDialog " + e);
            }
            // Enabled again on every outcome, so a refused or failed buy can be retried.
            btn_buy_boost.setEnabled(true);
            APIErrorsHandler apiErrorsHandler = new APIErrorsHandler(BootsActivity.this);
            // An error answer carries "status" (402 while boosts cannot be bought) and fails the check.
            if (apiErrorsHandler.checkResultForJSONObject(result, "", "")) {
                // The result is not null here, because the check above rejects null.
                Toast.makeText(getApplicationContext(), result.optString("message"), Toast.LENGTH_SHORT).show();
                Intent intent = new Intent();
                // The caller uses this id to mark the row as boosted.
                intent.putExtra(UploadsFragment.RESULT_IMAGE_ID, contestImage.getId());
                setResult(RESULT_OK, intent);
                finish();
            } else if (result != null && result.has("message")) {
                // Not bought (the server answers unpaid): say why, and leave everything as it is.
                tv_boost_message.setText(result.optString("message"));
                // A null answer, or one without "message", leaves the screen unchanged.
                tv_boost_message.setVisibility(View.VISIBLE);
            }
        }
    }
}
