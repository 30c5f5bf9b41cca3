package co.sysadex.klap;

/**
 * One row of the side menu, drawn by DrawerListAdapter according to its type:
 * "menu" (icon and name), "title" (a section header) or "notification" (name, description and
 * date).
 */
public class DrawerItem {

    String type;
    String name;
    int iconId;
    String desc;
    String date;
    boolean selected = false;
    /**
     * Badge text for the row; "" shows no badge. Never null.
     */
    String have_issue = "";

    /**
     * A "menu" row, or a "title" row when iconId is 0.
     */
    public DrawerItem(String type, String name, int iconId) {
        this.type = type;
        this.name = name;
        this.iconId = iconId;
    }

    /**
     * A "notification" row.
     */
    public DrawerItem(String type, String name, String desc, String date) {
        this.type = type;
        this.name = name;
        this.desc = desc;
        this.date = date;
    }

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public int getIconId() {
        return iconId;
    }

    public String getDesc() {
        return desc;
    }

    public String getDate() {
        return date;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getHave_issue() {
        return have_issue;
    }

    /**
     * A null value is stored as "".
     */
    public void setHave_issue(String have_issue) {
        this.have_issue = have_issue == null ? "" : have_issue;
    }
}
