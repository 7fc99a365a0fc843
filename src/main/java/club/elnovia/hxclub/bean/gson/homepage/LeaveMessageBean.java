/*
 * One message entry: id, poster's userid, name and thumb, time text, title, spaceid and ather.
 * Every field is a String returned as received, so inputtime is not parsed or formatted here.
 */
package club.elnovia.hxclub.bean.gson.homepage;

/**
 * 留言信息类
 */

public class LeaveMessageBean {

    private String id;
    private String userid;
    private String xingming;
    private String thumb;
    private String inputtime;
    private String title;
    private String spaceid;
    private String ip;
    private String ather;
    private String status;

    public String getId() {
        return id;
    }

    public String getUserid() {
        return userid;
    }

    public String getXingming() {
        return xingming;
    }

    public String getThumb() {
        return thumb;
    }

    /**
     * Returned as raw text, so any date formatting must happen in the caller.
     */
    public String getInputtime() {
        return inputtime;
    }

    public String getTitle() {
        return title;
    }

    public String getSpaceid() {
        return spaceid;
    }

    public String getAther() {
        return ather;
    }
}
