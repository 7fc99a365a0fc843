/*
 * Read-only record of one tutoring course offered for sign-up: its title, price and description.
 */
package club.elnovia.hxclub.bean.gson.homepage;

/**
 * 一对一辅导报名的课程信息
 */

public class EnterKechengBean {

    private String title;
    private String price;
    private String desc;

    public String getTitle() {
        return title;
    }

    public String getPrice() {
        return price;
    }

    public String getDesc() {
        return desc;
    }
}
