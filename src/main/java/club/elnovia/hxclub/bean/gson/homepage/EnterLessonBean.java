/*
 * One-to-one tutoring response that joins student, teacher and course blocks with two option
 * lists. The nested blocks and lists read null when absent, for example when status reports a
 * failure and msg carries the error.
 */
package club.elnovia.hxclub.bean.gson.homepage;

import java.util.ArrayList;

/**
 * 用户一对一辅导信息的JavaBean类
 */

public class EnterLessonBean {

    private String status;// 成功失败
    private String msg;// 返回的错误信息

    private EnterXueshengBean xuesheng;
    private EnterLaoshiBean laoshi;
    private EnterKechengBean kecheng;

    /**
     * level and shichang are separate lists; an entry's index in one does not match anything in
     * the other.
     */
    private ArrayList<EnterLevelBean> level;
    private ArrayList<EnterShichangBean> shichang;

    public String getMsg() {
        return msg;
    }

    public String getStatus() {
        return status;
    }

    public EnterKechengBean getKecheng() {
        return kecheng;
    }

    public EnterLaoshiBean getLaoshi() {
        return laoshi;
    }

    public ArrayList<EnterLevelBean> getLevel() {
        return level;
    }

    public ArrayList<EnterShichangBean> getShichang() {
        return shichang;
    }

    public EnterXueshengBean getXuesheng() {
        return xuesheng;
    }
}
