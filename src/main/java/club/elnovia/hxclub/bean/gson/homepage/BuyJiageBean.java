/*
 * One price option: title and price as Strings, so the price is text, not a number.
 */
package club.elnovia.hxclub.bean.gson.homepage;

/**
 * 购买Vip信息中，价格列表的JavaBean类
 */

public class BuyJiageBean {

    private String price;
    private String title;

    public String getTitle() {
        return title;
    }

    public String getPrice() {
        return price;
    }
}
