/*
 * User identity record, built through the constructor or filled reflectively, since its fields are
 * private and have no setters. The constructor sets all seven profile fields but skips status and
 * msg. On a constructed instance those two always return null.
 */
package club.elnovia.hxclub.bean.gson;

/**
 * 普通用户的实体类
 */

public class UserBean {

    private String status;// 返回状态
    private String msg;

    private String userid;// 用户id
    private String authid;
    private String ssoid;
    private String username;

    private String xingming;// 显示名称
    private String thumb;
    private String mobile;

    /**
     * Argument order matters: all seven parameters are Strings, so swapping e.g. userid and authid
     * still compiles and silently stores each value in the other's field.
     */
    public UserBean(String userid, String authid, String ssoid, String username, String xingming, String thumb, String mobile) {
        this.userid = userid;
        this.authid = authid;
        this.ssoid = ssoid;
        this.username = username;
        this.xingming = xingming;
        this.thumb = thumb;
        this.mobile = mobile;
    }

    public String getMobile() {
        return mobile;
    }

    public String getStatus() {
        return status;
    }

    public String getXingming() {
        return xingming;
    }

    public String getUserid() {
        return userid;
    }

    public String getSsoid() {
        return ssoid;
    }

    public String getAuthid() {
        return authid;
    }

    public String getMsg() {
        return msg;
    }

    public String getThumb() {
        return thumb;
    }

    public String getUsername() {
        return username;
    }

}
