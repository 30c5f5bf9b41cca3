/*
 * Holds one image entry in a contest: its rank, title, view and clap counts, boost and medal
 * state, and the uploading user. It is filled either from explicit values or from a JSON object.
 * It is Serializable so it can travel inside Intents and Bundles. The JSON constructor leaves
 * last_claps, ended, contest_name and time_left unset, so callers set them through setters.
 */
package co.sysadex.klap;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ContestImage implements Serializable{

    /**
     * A fixed serial UID keeps serialized instances readable after the class changes.
     */
    private static final long serialVersionUID = 10014L;

    String id;
    String rank;
    String title;
    String rank_status;
    String source;
    String views;
    String claps;
    String user_id;
    String user_image;
    String username;
    boolean clapped;
    boolean is_boosted;
    int medal;

    String last_claps;
    boolean ended;
    String contest_name,time_left;

    public String getLast_claps() {
        return last_claps;
    }

    public void setLast_claps(String last_claps) {
        this.last_claps = last_claps;
    }

    public boolean isEnded() {
        return ended;
    }

    public void setEnded(boolean ended) {
        this.ended = ended;
    }

    public String getContest_name() {
        return contest_name;
    }

    public void setContest_name(String contest_name) {
        this.contest_name = contest_name;
    }

    public String getTime_left() {
        return time_left;
    }

    public void setTime_left(String time_left) {
        this.time_left = time_left;
    }

    /**
     * Returns the same field as isIs_boosted; both accessors exist side by side.
     */
    public boolean is_boosted() {
        return is_boosted;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getRank() {
        return rank;
    }

    public void setRank(String rank) {
        this.rank = rank;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getRank_status() {
        return rank_status;
    }

    public void setRank_status(String rank_status) {
        this.rank_status = rank_status;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getViews() {
        return views;
    }

    public void setViews(String views) {
        this.views = views;
    }

    public String getClaps() {
        return claps;
    }

    public void setClaps(String claps) {
        this.claps = claps;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getUser_image() {
        return user_image;
    }

    public void setUser_image(String user_image) {
        this.user_image = user_image;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public boolean isClapped() {
        return clapped;
    }

    public void setClapped(boolean clapped) {
        this.clapped = clapped;
    }

    public boolean isIs_boosted() {
        return is_boosted;
    }

    public void setIs_boosted(boolean is_boosted) {
        this.is_boosted = is_boosted;
    }

    public int getMedal() {
        return medal;
    }

    public void setMedal(int medal) {
        this.medal = medal;
    }

    /**
     * Does not set ended, contest_name or time_left, and medal comes last, after last_claps.
     */
    public ContestImage(String id, String rank, String title, String rank_status, String source, String views, String claps, String user_id, String user_image, String username, boolean clapped, boolean is_boosted, String last_claps, int medal) {
        super();
        this.id = id;
        this.rank = rank;
        this.title = title;
        this.rank_status = rank_status;
        this.source = source;
        this.views = views;
        this.claps = claps;
        this.user_id = user_id;
        this.user_image = user_image;
        this.username = username;
        this.clapped = clapped;
        this.is_boosted = is_boosted;
        this.last_claps = last_claps;
        this.medal=medal;
    }

    /**
     * Keys are read in order and missing ones are not defaulted. If "views" is absent, for
     * example, id through source keep their values, views and everything after stay null, false or
     * 0, and no exception reaches the caller.
     */
    public ContestImage(JSONObject item){

        try {
            this.id=item.getString("id");
            this.rank=item.getString("rank");
            this.title=item.getString("title");
            this.rank_status=item.getString("rank_status");
            this.source=item.getString("source");
            this.views=item.getString("views");
            this.claps=item.getString("claps");
            // getBoolean and getInt throw JSONException when a key is absent, which ends the
            // remaining parsing through the catch below.
            this.clapped=item.getBoolean("clapped");
            this.is_boosted=item.getBoolean("is_boosted");
            this.medal=item.getInt("medal");

            // User data is optional: when "user" is missing or is not an object, such as JSON
            // null, the three user fields stay null.
            if(item.has("user")){
                Object object = item.get("user");
                if (object instanceof JSONObject){
                    JSONObject userObject=item.getJSONObject("user");
                    this.user_id=userObject.getString("id");
                    this.user_image=userObject.getString("image");
                    this.username=userObject.getString("username");
                }
            }

        } catch (JSONException e) {
            // The exception is only logged, so a partly filled object is still created and
            // returned to the caller.
            e.printStackTrace();
        }
    }
}
