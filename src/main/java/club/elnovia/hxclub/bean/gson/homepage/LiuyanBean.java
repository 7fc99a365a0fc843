/*
 * Read-only record of five text fields tied to a userid; with no setters or constructor, any field
 * not filled reflectively, as by a JSON parser, stays null.
 */
package club.elnovia.hxclub.bean.gson.homepage;

public class LiuyanBean {
    private String userid;
    private String xingming;
    private String thumb;
    private String title;
    private String inputtime;

    public String getThumb() {
        return thumb;
    }

    public String getXingming() {
        return xingming;
    }

    public String getUserid() {
        return userid;
    }

    public String getTitle() {
        return title;
    }

    public String getInputtime() {
        return inputtime;
    }
}
