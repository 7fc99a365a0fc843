/*
 * Payload for another user's homepage: identity, tags, contact and address display text, check-in
 * fields, share data, and grouped lists of subscribed courses, more courses, photos, works,
 * lessons and students. Each group carries a separate int count that is read on its own and never
 * computed from its list. Every getter returns the stored field directly; int fields default to 0
 * and the other fields to null when absent.
 */
package club.elnovia.hxclub.bean.gson.homepage;

import club.elnovia.hxclub.bean.gson.index.IconBean;

import java.util.ArrayList;

/**
 * 他人首页信息--JavaBean类
 */

public class HomepageBean {

    private String userid;
    /**
     * An int flag, so an absent vip reads as 0, the same as an explicit 0.
     */
    private int vip;// 是否是Vip
    private BiaoqianBean biaoqian;// 标签集合

    private String address_show;// 老师以及学生地址集合
    /**
     * The *_show strings are stored apart from the raw mobile, weixinhao and address fields below.
     * No getter derives one from the other, so each must be read on its own.
     */
    private String weixinhao_show;
    private String baoming_show;
    private String mobile_show;

    /**
     * is_qd defaults to 0 when absent. qd_txt and qd_txt2 are two separate texts, and nothing here
     * chooses between them based on is_qd.
     */
    private int is_qd;
    private String qd_txt;
    private String qd_txt2;
    private String dingdan_url;
    /**
     * buyvip is a String while vip above is an int, so the two are checked in different ways.
     */
    private String buyvip;

    private String xingming;
    private String thumb;
    private String jiaoxuelinian;
    private String shicong;
    private String qimenglaoshi;
    private String kaishixizheng;
    private String biyeyuanxiao;

    private String mobile;
    private String weixinhao;
    private String address;
    private String area;
    private String city;

    private String province;
    private String shenfen;

    private String cover;
    private String tixing;

    /* 以下为分享相关信息 */
    private String share_title;
    private String share_img;
    private String share_url;
    /**
     * self is text rather than a boolean, so callers compare its string value.
     */
    private String self;
    // 个人主页最下方的详情，即从后台传递过来的数据
    private String detail;


    /* 以下为分组信息 */
    private ArrayList<IconBean> class_dingyue;
    /**
     * A single url for the whole subscribed group, not one per entry.
     */
    private String class_dingyue_url;
    /**
     * Both course groups use IconBean from the index package, not this package's ClassBean.
     */
    private ArrayList<IconBean> class_more;
    /**
     * These counts arrive with the payload and are not taken from the lists; for example,
     * class_dingyue_num can be 5 while class_dingyue holds 3 entries or is null.
     */
    private int class_dingyue_num;
    private int class_more_num;


    /* 以下可作为用户标签信息 */
    private int photo_num;
    private ArrayList<PhotoBean> photo;
    private String photo_msg;

    private int zuopin_num;
    private ArrayList<VedioBean> zuopin;
    private String zuopin_msg;

    private int kecheng_num;
    private ArrayList<LessonBean> kecheng;
    private String kecheng_msg;

    private int xuesheng_num;
    private ArrayList<StudentBean> xuesheng;
    private String xuesheng_msg;


    public String getDingdan_url() {
        return dingdan_url;
    }

    public String getBuyvip() {
        return buyvip;
    }

    public String getBaoming_show() {
        return baoming_show;
    }

    public int getIs_qd() {
        return is_qd;
    }

    public String getQd_txt() {
        return qd_txt;
    }

    public String getQd_txt2() {
        return qd_txt2;
    }

    public String getXingming() {
        return xingming;
    }

    public String getThumb() {
        return thumb;
    }

    public String getJiaoxuelinian() {
        return jiaoxuelinian;
    }

    public String getShicong() {
        return shicong;
    }

    public String getQimenglaoshi() {
        return qimenglaoshi;
    }

    public String getKaishixizheng() {
        return kaishixizheng;
    }

    public String getBiyeyuanxiao() {
        return biyeyuanxiao;
    }

    public String getMobile() {
        return mobile;
    }

    public String getWeixinhao() {
        return weixinhao;
    }

    public String getAddress() {
        return address;
    }

    public String getArea() {
        return area;
    }

    public String getCity() {
        return city;
    }

    public String getProvince() {
        return province;
    }

    public String getShenfen() {
        return shenfen;
    }

    public String getUserid() {
        return userid;
    }

    public BiaoqianBean getBiaoqian() {
        return biaoqian;
    }

    public int getVip() {
        return vip;
    }

    public String getShare_url() {
        return share_url;
    }

    public String getShare_title() {
        return share_title;
    }

    public String getAddress_show() {
        return address_show;
    }

    public String getShare_img() {
        return share_img;
    }

    public String getCover() {
        return cover;
    }

    public String getDetail() {
        return detail;
    }

    public String getMobile_show() {
        return mobile_show;
    }

    public String getSelf() {
        return self;
    }

    /**
     * Returns the stored list itself, with no copy, so changes made by the caller also change this
     * object.
     */
    public ArrayList<IconBean> getClass_dingyue() {
        return class_dingyue;
    }

    public ArrayList<IconBean> getClass_more() {
        return class_more;
    }

    public int getClass_dingyue_num() {
        return class_dingyue_num;
    }

    public int getClass_more_num() {
        return class_more_num;
    }

    public int getKecheng_num() {
        return kecheng_num;
    }

    public ArrayList<StudentBean> getXuesheng() {
        return xuesheng;
    }

    public int getPhoto_num() {
        return photo_num;
    }

    public int getXuesheng_num() {
        return xuesheng_num;
    }

    public int getZuopin_num() {
        return zuopin_num;
    }

    public String getWeixinhao_show() {
        return weixinhao_show;
    }

    /**
     * Like the other list getters, returns null when the group is absent, even if kecheng_num is
     * nonzero.
     */
    public ArrayList<LessonBean> getKecheng() {
        return kecheng;
    }

    public ArrayList<PhotoBean> getPhoto() {
        return photo;
    }

    public ArrayList<VedioBean> getZuopin() {
        return zuopin;
    }

    public String getClass_dingyue_url() {
        return class_dingyue_url;
    }

}
