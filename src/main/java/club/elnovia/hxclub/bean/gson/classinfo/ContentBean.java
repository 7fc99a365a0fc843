/*
 * Content of a single chapter: its title, a video address, a web address, share data and the
 * author's name, thumb and description. Nothing links video and weburl, so both, either or neither
 * may be set, and the caller decides which one to show. Every field is a read-only String.
 */
package club.elnovia.hxclub.bean.gson.classinfo;

/**
 * 小课程内容的JavaBean类
 * 视频url，web资料url等
 */

public class ContentBean {

    private String title;
    private String video;
    private String weburl;

    private String share_img;
    private String share_title;
    private String share_url;
    private String share_desc;

    /**
     * These author fields repeat those in BuyClassBean, filled separately for each response.
     */
    private String zuozhe_xingming;
    private String zuozhe_thumb;
    private String zuozhe_desc;

    public String getZuozhe_desc() {
        return zuozhe_desc;
    }

    public String getZuozhe_thumb() {
        return zuozhe_thumb;
    }

    public String getZuozhe_xingming() {
        return zuozhe_xingming;
    }

    public String getShare_desc() {
        return share_desc;
    }

    public String getShare_url() {
        return share_url;
    }

    public String getShare_title() {
        return share_title;
    }

    public String getShare_img() {
        return share_img;
    }

    public String getVideo() {
        return video;
    }

    public String getWeburl() {
        return weburl;
    }

    public String getTitle() {
        return title;
    }
}
