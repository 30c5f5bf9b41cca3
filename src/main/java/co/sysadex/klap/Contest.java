package co.sysadex.klap;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * One contest, as shown in the contest grids and passed between screens under
 * MenuActivity.RESULT_CONTEST_OBJECT.
 */
public class Contest implements Serializable {

    /**
     * A fixed value keeps serialized instances readable after compatible changes to this class.
     */
    private static final long serialVersionUID = 10015L;

    String id;
    String name;
    String image;
    String time_left;
    String price;
    boolean winner;
    boolean is_new;

    public Contest(String id, String name, String image, String time_left, String price,
                   boolean winner, boolean is_new) {
        this.id = id;
        this.name = name;
        this.image = image;
        this.time_left = time_left;
        this.price = price;
        this.winner = winner;
        this.is_new = is_new;
    }

    /**
     * Reads the keys id, name, image, time_left, price, winner and is_new. Any key may be
     * missing: text fields then become "", except image, which stays null so that no image is
     * requested; winner and is_new become false.
     */
    public Contest(JSONObject item) {
        this.id = item.optString("id", "");
        this.name = item.optString("name", "");
        this.image = item.isNull("image") ? null : item.optString("image");
        this.time_left = item.optString("time_left", "");
        this.price = item.optString("price", "");
        this.winner = item.optBoolean("winner", false);
        this.is_new = item.optBoolean("is_new", false);
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public String getTime_left() {
        return time_left;
    }

    public String getPrice() {
        return price;
    }

    public boolean isWinner() {
        return winner;
    }

    public boolean isNew() {
        return is_new;
    }
}
