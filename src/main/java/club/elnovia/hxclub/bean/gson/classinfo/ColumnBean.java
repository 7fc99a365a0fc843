/*
 * Column info shared by ClassInfoBean and ContentInfoBean: name, cover, price, description, guide
 * text, subscription text and share data, plus the viewer's membership fields. Every field is a
 * String, and an absent field reads as null.
 */
package club.elnovia.hxclub.bean.gson.classinfo;

/**
 * 课程详情页--课程信息的JavaBean类
 */

public class ColumnBean {

    private String catname;
    private String cover;
    private String vip;
    /**
     * Text such as "19.9"; parse it before comparing or summing amounts.
     */
    private String price;

    private String desc;
    private String items;

    private String daodu;
    private String catid;

    /**
     * A String here, while ClassBean.dingyue is an int, so the same key is read as text in one
     * bean and as a number in the other.
     */
    private String dingyue;

    /**
     * The four share_* fields are independent; a missing one stays null and is never filled in
     * from catname or cover.
     */
    private String share_img;
    private String share_title;
    private String user_enddate;// 会员过期时间
    private String user_vip;// 会员 / 非会员
    private String share_url;
    private String views;
    private String share_desc;

    public String getPrice() {
        return price;
    }

    public String getCatname() {
        return catname;
    }

    public String getCover() {
        return cover;
    }

    public String getVip() {
        return vip;
    }

    public String getDesc() {
        return desc;
    }

    public String getShare_img() {
        return share_img;
    }

    public String getShare_title() {
        return share_title;
    }

    public String getShare_url() {
        return share_url;
    }

    public String getShare_desc() {
        return share_desc;
    }

    public String getDingyue() {
        return dingyue;
    }

    public String getDaodu() {
        return daodu;
    }
}
