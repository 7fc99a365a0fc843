/*
 * Getter-only record for one entry of IndexBean's lunbotu list, with image, title, url, id, catid
 * and type plus four share_ strings. Every field is a String and nothing here assigns one, so a
 * value absent from the filled data reads as null.
 */
package club.elnovia.hxclub.bean.gson.index;

public class LunbotuBean {
    private String image;
    private String title;
    private String url;
    private String id;
    private String catid;
    private String type;
    private String share_img;
    private String share_url;
    private String share_title;
    private String share_desc;

    public String getImage() {
        return image;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getShare_img() {
        return share_img;
    }

    public String getShare_desc() {
        return share_desc;
    }

    public String getShare_title() {
        return share_title;
    }

    public String getShare_url() {
        return share_url;
    }

    public String getCatid() {
        return catid;
    }

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }
}
