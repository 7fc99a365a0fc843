/*
 * Top-level result combining a status, help_url and province, city and area strings with three
 * lists of LunbotuBean, IconBean and TeacherBean entries. The getters return the lists themselves,
 * so a caller that edits one changes this object; unfilled lists are null rather than empty, so
 * callers check before iterating.
 */
package club.elnovia.hxclub.bean.gson.index;

import java.util.ArrayList;

public class IndexBean {
    private String help_url;
    private String status;
    private String pos_city;
    private String pos_area;
    private String pos_province;
    private ArrayList<LunbotuBean> lunbotu;
    private ArrayList<IconBean> icon;
    private ArrayList<TeacherBean> laoshi;

    public String getHelp_url() {
        return help_url;
    }

    public ArrayList<IconBean> getIcon() {
        return icon;
    }

    public ArrayList<LunbotuBean> getLunbotu() {
        return lunbotu;
    }

    public ArrayList<TeacherBean> getLaoshi() {
        return laoshi;
    }

    public String getPos_area() {
        return pos_area;
    }

    public String getPos_city() {
        return pos_city;
    }

    public String getPos_province() {
        return pos_province;
    }

    public String getStatus() {
        return status;
    }
}
