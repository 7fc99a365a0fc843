/*
 * Getter-only record of six strings, among them videothumb and videourl; nothing here assigns
 * them, so each stays null unless filled reflectively, as by a JSON parser. VedioListBean holds a
 * list of these.
 */
package club.elnovia.hxclub.bean.gson.homepage;

public class VedioBean {
    private String title;
    private String userid;
    private String id;
    private String videothumb;
    private String videourl;
    private String desc;

    public String getTitle() {
        return title;
    }

    public String getUserid() {
        return userid;
    }

    public String getId() {
        return id;
    }

    public String getDesc() {
        return desc;
    }

    public String getVideothumb() {
        return videothumb;
    }

    public String getVideourl() {
        return videourl;
    }
}
