/*
 * One tip option: a display name and a price, both Strings returned unparsed.
 */
package club.elnovia.hxclub.bean.gson.classinfo;

/**
 * 赞赏界面的价格JavaBean类
 */

public class PriceBean {

    private String price;
    private String name;

    public String getName() {
        return name;
    }

    public String getPrice() {
        return price;
    }
}
