/*
 * Turns each incoming GCM downstream message into a status-bar notification whose tap opens
 * MainActivity with extras chosen by the message's "action" field. For "image", the JSON string in
 * "image" is reshaped into two JSON objects, wrapped as Contest and ContestImage, and attached as
 * serializable extras together with origin flags and a medal value. For "user", only the user id
 * and origin flags are attached, and any other action leaves the intent without extras.
 * sendNotification then wraps the intent in a PendingIntent and posts it.
 */
package co.sysadex.klap;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GcmListenerService;

import org.json.JSONException;
import org.json.JSONObject;

public class MyGcmListenerService extends GcmListenerService {

    private static final String TAG = "MyGcmListenerService";

    @Override
    public void onMessageReceived(String from, Bundle data) {


        // Keys for the two serializable extras set in the image branch.
        String RESULT_CONTEST_OBJECT = "result_contest_object";
        String RESULT_CONTEST_IMAGE_OBJECT = "result_contest_image_object";
        // "text" becomes the notification body; "id" is used only by the user branch.
        String message = data.getString("text");
        String action = data.getString("action");
        String user_id = data.getString("id");
        Log.d(TAG, "From: " + from);
        Log.d(TAG, "Message: " + message);
        Log.d(TAG, "Action: " + action);
        Log.d(TAG, "User: " + user_id);
        Log.d(TAG, "Data: " + data.toString());

        if (from.startsWith("/topics/")) {
            // message received from some topic.
        } else {
            // normal downstream message.
        }


        Intent actionIntent = new Intent(this, MainActivity.class);

        if (action.equals("image")) {

            String image_json = data.getString("image");


            JSONObject json_image;
            JSONObject aux_contest;
            try {
                // If "image" is not valid JSON, the outer catch skips both objects and the
                // notification still posts with a bare intent.
                json_image = new JSONObject(image_json);
                aux_contest = new JSONObject();
                try {
                    // A missing contest_id, contest_name or source throws here; the catch below
                    // swallows it and Contest is built from whatever keys were put before the
                    // failure.
                    aux_contest.put("id", json_image.getString("contest_id"));
                    aux_contest.put("name", json_image.getString("contest_name"));
                    aux_contest.put("image", json_image.getString("source"));
                    // Fields the push does not carry get fixed placeholders: empty time left,
                    // price "0", not a winner, not new.
                    aux_contest.put("time_left", "");
                    aux_contest.put("price", "0");
                    aux_contest.put("winner", false);
                    aux_contest.put("is_new", false);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Contest obj_contest = new Contest(aux_contest);



                JSONObject aux_contest_image;
                try {
                    aux_contest_image = new JSONObject();
                    aux_contest_image.put("id", json_image.getInt("id"));
                    aux_contest_image.put("rank", "0");
                    aux_contest_image.put("title", json_image.getString("title"));
                    aux_contest_image.put("rank_status", "title");
                    aux_contest_image.put("source", json_image.getString("source"));
                    // Only views is optional, defaulting to "0". Every other key uses a strict
                    // getter, so one missing key throws, skips the whole bundle and leaves the
                    // intent without extras.
                    aux_contest_image.put("views", json_image.optString("views", "0"));
                    aux_contest_image.put("claps", json_image.getString("claps"));
                    aux_contest_image.put("clapped", json_image.getBoolean("is_clapped"));
                    aux_contest_image.put("is_boosted", json_image.getBoolean("is_boosted"));
                    aux_contest_image.put("medal", json_image.getInt("medal"));
                    aux_contest_image.put("user", json_image.getJSONObject("user"));
                    ContestImage obj_contest_image = new ContestImage(aux_contest_image);

                    Bundle bundle = new Bundle();
                    bundle.putSerializable(RESULT_CONTEST_OBJECT, obj_contest);
                    bundle.putSerializable(RESULT_CONTEST_IMAGE_OBJECT, obj_contest_image);
                    bundle.putString("from_calling", "push_notification");
                    bundle.putString("from_calling_flag", "image");
                    // The value is passed on as text, so a push with "new_medal": 2 yields "2" and
                    // one without it yields "0".
                    if (json_image.has("new_medal")) {
                        bundle.putString("new_medal", json_image.getString("new_medal"));
                    } else {
                        bundle.putString("new_medal", "0");
                    }
                    actionIntent.putExtras(bundle);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }


        } else if (action.equals("user")) {
            actionIntent.putExtra("user_id", user_id);
            actionIntent.putExtra("from_calling", "push_notification");
            actionIntent.putExtra("from_calling_flag", "user");
       }

        // Reached for every action, so an unknown action still posts a notification that opens
        // MainActivity with no extras.
        sendNotification(message, actionIntent);
    }


    private void sendNotification(String message, Intent intent) {
        int color = getResources().getColor(R.color.red_original);
        // If MainActivity is already in the task, the activities above it are closed rather than
        // another copy being stacked on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // With FLAG_ONE_SHOT the PendingIntent can be sent only once, so the tap works a single
        // time. FLAG_UPDATE_CURRENT gives it this push's extras, not those of an earlier untapped one.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);


        Log.v("MyGcmListenService", "message=" + message);


        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(getNotificationIcon())
                .setColor(color)
                .setContentTitle("KLAP")
                .setContentText(message)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);


        // The fixed id 0 makes each new push replace the previous notification instead of adding
        // another.
        notificationManager.notify(0, notificationBuilder.build());
    }

    /**
     * API 21 and later get ic_notifications_red as the small icon; earlier versions get klap_icon.
     */
    private int getNotificationIcon() {
        boolean useWhiteIcon;
        useWhiteIcon = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
        return useWhiteIcon ? R.mipmap.ic_notifications_red : R.mipmap.klap_icon;
    }
}
