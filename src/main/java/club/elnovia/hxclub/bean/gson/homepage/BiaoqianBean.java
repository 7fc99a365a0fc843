/*
 * Four tag flags, each a String that is null when absent, so callers compare their text.
 */
package club.elnovia.hxclub.bean.gson.homepage;

/**
 * 从用户基础信息列表的“biaoqian”数据中解析出个人标签的JavaBean类
 */

public class BiaoqianBean {

    private String hehuoren;
    private String hongxian;
    private String sex;
    private String showvip;


    public String getSex() {
        return sex;
    }

    public String getHehuoren() {
        return hehuoren;
    }

    public String getHongxian() {
        return hongxian;
    }

    public String getShowvip() {
        return showvip;
    }
}
