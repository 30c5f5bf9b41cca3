/*
 * Builds a serializable notification record from one JSON object and tolerates many missing keys.
 * Only "id" and "image" are required. kind, message and date default to "N.A" and following
 * defaults to false. The other fields stay null or keep their initial empty values. The shape of
 * "image" decides what is stored: an object is kept as image and may supply medal, while any other
 * value is stored as the string user_image. A JSONException stops parsing at that point and leaves
 * every later field at its default, so the result is a partial object rather than an error.
 */
package co.sysadex.klap;

import android.util.Log;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Notification implements Serializable {
    private static final long serialVersionUID = 10033L;
    String id;
    String kind;
    String message;
    String date;
    Boolean following;
    /**
     * image and user start as empty objects, so the getters return a non-null value unless a
     * setter was given null.
     */
    JSONObject image = new JSONObject ();
    JSONArray last_klaps = new JSONArray();
    /**
     * Stays 0 unless image is an object that contains "medal".
     */
    int medal = 0;
    JSONObject user = new JSONObject ();
    String username;
    String user_image;
    String followers;
    String follows;
    String accepted;
    String contest_name;

    public Notification(JSONObject json) {
        super();
        try {
            // A missing id throws at once, so every other field keeps its initializer, and kind,
            // message and date stay null instead of "N.A".
            this.id = json.getString("id");

                if (!json.has("kind")) {
                    this.kind = "N.A";
                } else {
                    this.kind = json.getString("kind");
                }


                if (!json.has("message")) {
                    this.message = "N.A";
                } else {
                    this.message = json.getString("message");
                }


                if (!json.has("date")) {
                    this.date = "N.A";
                } else {
                    this.date = json.getString("date");
                }


                if (json.has("following")) {
                    this.following = json.getBoolean("following");
                } else {
                    this.following = false;
                }


            // A user value that is not an object, such as a string or JSON null, leaves user as
            // the empty object.
            if (json.has("user")) {
                Object objectUser = json.get("user");
                if (objectUser instanceof JSONObject) {
                    this.user = json.getJSONObject("user");
                }
            }

            // json.get throws when "image" is absent. That ends parsing here, so username,
            // followers, follows, accepted and the arrays stay unset even if they are present.
            Object objectImage = json.get("image");

            if (objectImage instanceof JSONObject) {
                Log.i("ObjectNotification", "insideObjectImage=ObjectImageTrue-==");
                this.image = json.getJSONObject("image");
                if (this.image.has("medal")) {
                    this.medal = this.image.getInt("medal");
                }
            } else {
                this.user_image = json.getString("image");
            }


            if (json.has("username")) {
                this.username = json.getString("username");
            }


            // An object image stays out of user_image, as in the branch above.
            if (!(objectImage instanceof JSONObject)) {
                this.user_image = json.getString("image");
            }


            if (json.has("followers")) {
                this.followers = json.getString("followers");
            }


            if (json.has("follows")) {
                this.follows = json.getString("follows");
            }


            if (json.has("accepted")) {
                this.accepted = json.getString("accepted");
            }


            // Both keys hold arrays that are read as text and parsed again. When both are present,
            // last_klaps is read second and replaces images.
            if (json.has("images")) {
                this.last_klaps = new JSONArray(json.getString("images"));
                Log.i("ObjectNotification", "last_klaps===amount=" + this.last_klaps.length());
            }
            if (json.has("last_klaps")) {
                Log.i("exceptionObjectNotification", "trueLastKlaps===type=" + this.kind);
                this.last_klaps = new JSONArray(json.getString("last_klaps"));
                Log.i("exceptionObjectNotification", "trueLastKlapsLength=" + this.last_klaps.length() + "==type=" + this.kind);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Log.i("exceptionObjectNotification", "exceptionNotificationObject=" + e.toString());
        }
    }


    public JSONObject getImage() {
        return image;
    }

    public void setImage(JSONObject image) {
        this.image = image;
    }

    public JSONObject getUser() {
        return user;
    }

    public void setUser(JSONObject user) {
        this.user = user;
    }

}
