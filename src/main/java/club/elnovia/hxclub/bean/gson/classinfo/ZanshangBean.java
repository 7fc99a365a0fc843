/*
 * Tip screen payload: title, status, msg and a list of PriceBean options kept in the order filled;
 * level is null when absent.
 */
package club.elnovia.hxclub.bean.gson.classinfo;

import java.util.ArrayList;

/**
 * 赞赏界面的JavaBean类
 */

public class ZanshangBean {

    private String title;
    private String status;
    private String msg;
    private ArrayList<PriceBean> level;

    public String getTitle() {
        return title;
    }

    public String getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public ArrayList<PriceBean> getLevel() {
        return level;
    }
}
