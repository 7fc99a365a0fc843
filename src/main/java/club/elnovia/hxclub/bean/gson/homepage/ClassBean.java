/*
 * Course entry with an id, a name, an image and an int dingyue. dingyue defaults to 0 when absent,
 * unlike the String dingyue in ColumnBean.
 */
package club.elnovia.hxclub.bean.gson.homepage;

/**
 * 从用户基础信息列表解析的“更多课程”和“订阅课程”的JavaBean类
 */

public class ClassBean {

    private String catid;
    private String catname;
    private int dingyue;
    private String image;

    public String getImage() {
        return image;
    }

    public String getCatid() {
        return catid;
    }

    public int getDingyue() {
        return dingyue;
    }

    public String getCatname() {
        return catname;
    }
}
