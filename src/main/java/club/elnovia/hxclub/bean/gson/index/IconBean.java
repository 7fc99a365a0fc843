/*
 * Record for one entry of IndexBean's icon list, holding display strings, catname and catid;
 * dingyue is its only int field and reads 0 when unfilled, while every other field reads null.
 */
package club.elnovia.hxclub.bean.gson.index;

public class IconBean {
    private String image;
    private String title;
    private String url;
    private String catname;
    private String catid;
    private String type;
    private int dingyue;
    private String share_img;
    private String share_url;
    private String share_title;
    private String share_desc;

    public String getUrl() {
        return url;
    }

    public String getCatname() {
        return catname;
    }

    public String getCatid() {
        return catid;
    }

    public String getTitle() {
        return title;
    }

    public String getImage() {
        return image;
    }

    public String getType() {
        return type;
    }
}
