/*
 * Holds a user's profile as received from the server, and can be built either from a JSON object
 * or from separate values. It is Serializable. Because levels and medals are JSONArray fields,
 * writeObject appends them as JSON text after the default fields, and readObject reads them back
 * in the same order and parses them again. The remaining members are plain getters and setters
 * over the public fields.
 */
package co.sysadex.klap;

import java.io.IOException;
import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class User implements Serializable{
	/**
	 * Fixed so that serialized users stay readable while the class's fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;
	public String id;
    public String name;
    public String username;
    public String email;
    public String city;
    public String birthdate;
    public String gender;
    public String recive_notifications;
	public String image_profile;
    public String code_referal;
    // JSONArray is not serializable: writeObject and readObject carry levels and medals as JSON text.
    public transient JSONArray levels , medals;
    /**
     * A Boolean object, so it stays null for users built with the value constructor.
     */
    public Boolean following;
    public String follows;
    public String followers;
    public String accepted;

    /**
     * Builds a user from server JSON. getString throws on a missing key, and the exception goes on
     * to the caller, so no half-built user is returned. This constructor never sets levels or
     * medals.
     */
    public User(JSONObject json_user) throws JSONException
    {
        // The catch only prints the stack trace and rethrows, so the caller still receives the
        // original JSONException.
        try {
            id=json_user.getString("id");

            name = json_user.getString("name");
            image_profile = json_user.getString("image_profile");
            username = json_user.getString("username");
            email = json_user.getString("email");
            city = json_user.getString("city");
            birthdate = json_user.getString("birthdate");
            gender = json_user.getString("gender");
            code_referal = json_user.getString("code_referal");
            recive_notifications = json_user.getString("recive_notifications");

            // getBoolean accepts a JSON boolean or the strings "true" and "false". Any other value
            // throws.
            following = json_user.getBoolean("following");

            // follows, followers and accepted are read when the server sends them. Otherwise they
            // stay null.
            followers = json_user.optString("followers", null);
            follows = json_user.optString("follows", null);
            accepted = json_user.optString("accepted", null);
        } catch (JSONException e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Leaves image_profile, following, follows, followers and accepted null; they can be filled in
     * later through setters or the public fields.
     */
    public User(String id, String name, String username, String email, String city, String birthdate,
                String gender , String code_referal , JSONArray _levels , JSONArray _medals, String recive_notifications)
    {
        this.id = id;
        this.name = name;
        this.username = username;
        this.email = email;
        this.city = city;
        this.birthdate = birthdate;
        this.gender = gender;
        this.code_referal = code_referal;
        this.levels = _levels;
        this.medals = _medals;
        this.recive_notifications = recive_notifications;
    }

    /**
     * defaultWriteObject stores every non-transient field. Then levels and medals follow as
     * strings, in that order, with null written for a missing array.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        out.writeObject(levels == null ? null : levels.toString());
        out.writeObject(medals == null ? null : medals.toString());
    }

    /**
     * Must read the two strings in the order writeObject wrote them. A null string restores a null
     * array.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        String _levels = (String) in.readObject(), _medals = (String) in.readObject();
        try {
            levels = _levels == null ? null : new JSONArray(_levels);
            medals = _medals == null ? null : new JSONArray(_medals);
        } catch (JSONException e) {
            // Unparsable array text makes deserialization fail as a whole rather than yield a user
            // missing its levels or medals.
            throw new InvalidObjectException(e.getMessage());
        }
    }

    /**
     * Returns the stored array itself, so changes the caller makes to it show up in this user.
     */
    public JSONArray getLevels(){
        return this.levels;
    }
    public void setLevels(JSONArray levels){
        this.levels = levels;
    }

    public JSONArray getMedals(){
        return this.medals;
    }
    public void setMedals(JSONArray medals){
        this.medals = medals;
    }

    public String getCode_referal(){
        return this.code_referal;
    }
    public void setCode_referal(String code_referal){
        this.code_referal = code_referal;
    }

    public String getId(){
        return this.id;
    }
    public void setId(String id){
        this.id = id;
    }

    public String getName() {
        return name;
    }
    public String getUsername(){
        return username;
    }
    public void setUsername(String username){
        this.username = username;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail(){
        return email;
    }
    public void setEmail(String email){
        this.email = email;
    }

    public String getCity(){
        return city;
    }
    public void setCity(String city){
        this.city = city;
    }

    public String getBirthdate(){
        return this.birthdate;
    }

    public void setBirthdate(String birthdate){
        this.birthdate = birthdate;
    }

    public String getGender(){
        return gender;
    }

    public void setGender(String gender){
        this.gender = gender;
    }

    public String getRecive_notifications(){
        return recive_notifications;
    }

    public void setRecive_notifications( String recive_notifications ){
        this.recive_notifications = recive_notifications;
    }

	public String getImage_profile(){
		return image_profile;
	}

	public void setImage_profile(String image){
		image_profile = image;
	}
    public Boolean getFollowing(){
        return following;
    }

    public void setFollowing(Boolean following){
        this.following = following;
    }

}
