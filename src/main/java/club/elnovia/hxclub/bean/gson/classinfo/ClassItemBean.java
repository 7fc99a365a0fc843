/*
 * One chapter row for a list. yuedu is the only field with a setter, so it is the one value that
 * can be changed in place after loading while the row object is kept.
 */
package club.elnovia.hxclub.bean.gson.classinfo;

/**
 * 小课程章节的JavaBean类
 * Item of Adapter
 */

public class ClassItemBean {

    /**
     * vip is a String here, unlike HomepageBean's int vip, so it is compared as text.
     */
    private String vip;
    private String id;
    private String title;
    private String inputtime;
    private String thumb;
    private String url;
    private String catid;
    private String yuedu;
    /**
     * The only int field; a missing px reads as 0, the same as an explicit 0.
     */
    private int px;

    public String getVip() {
        return vip;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getInputtime() {
        return inputtime;
    }

    public String getThumb() {
        return thumb;
    }

    public String getCatid() {
        return catid;
    }

    public String getUrl() {
        return url;
    }

    public int getPx() {
        return px;
    }

    public String getYuedu() {
        return yuedu;
    }

    public void setYuedu(String yuedu) {
        this.yuedu = yuedu;
    }
}
