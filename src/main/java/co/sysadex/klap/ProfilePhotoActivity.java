package co.sysadex.klap;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import org.json.JSONObject;

/**
 * Changes the user's profile photo: the same camera and gallery tabs as PhotoActivity, with
 * TakePhotoFragment attached as activity_type 2. The photo goes to POST users/{USERID}/image.json;
 * on success the caller gets RESULT_OK with the new avatar URL under "image". Nothing is stored
 * here: the caller refreshes the profile.
 */
public class ProfilePhotoActivity extends PhotoActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        et_title.setVisibility(View.GONE);
        setTitle(R.string.photo_screen_profile_title);
    }

    @Override
    int activityType() {
        return 2;
    }

    @Override
    JSONObject upload(String base64) {
        String session_user_id = getSharedPreferences("USER_DATA", MODE_PRIVATE).getString("USERID", "");
        return ContestActivity.requestObject(this, "users/" + session_user_id + "/image.json", RestClient.RequestMethod.POST,
                "image", base64);
    }

    @Override
    void uploaded(JSONObject result) {
        Toast.makeText(getApplicationContext(), result.optString("message"), Toast.LENGTH_SHORT).show();
        Intent intent = new Intent();
        intent.putExtra("image", result.optString("image"));
        setResult(RESULT_OK, intent);
        finish();
    }
}
