/*
 * Serializable, getter-only record that repeats every VedioBean field name and adds response
 * status and msg, plus dianzan, inputtime, xingming and self. Every field is a String, so any
 * numeric or flag value arrives as text and callers must parse it; nothing here assigns a field,
 * so absent ones read as null.
 */
package club.elnovia.hxclub.bean.gson.homepage;

import java.io.Serializable;

public class VedioInfoBean implements Serializable {
    private String title;
    /**
     * status and msg sit beside the item's own fields, so one object carries both the response
     * outcome and the item data.
     */
    private String msg;
    private String status;
    private String userid;
    private String id;
    private String desc;
    private String videothumb;
    private String videourl;
    private String dianzan;
    private String inputtime;
    private String xingming;
    private String self;

    public String getXingming() {
        return xingming;
    }

    public String getInputtime() {
        return inputtime;
    }

    public String getDianzan() {
        return dianzan;
    }

    public String getVideourl() {
        return videourl;
    }

    public String getVideothumb() {
        return videothumb;
    }

    public String getDesc() {
        return desc;
    }

    public String getId() {
        return id;
    }

    public String getUserid() {
        return userid;
    }

    public String getTitle() {
        return title;
    }

    public String getMsg() {
        return msg;
    }

    public String getStatus() {
        return status;
    }

    public String getSelf() {
        return self;
    }
}
