/*
 * One benefit row: an id and a title, both Strings with getters only.
 */
package club.elnovia.hxclub.bean.gson.homepage;

/**
 * 购买Vip信息中“福利”列表的JavaBean类
 */

public class BuyFuliBean {

    private String id;
    private String title;

    public String getTitle() {
        return title;
    }

    public String getId() {
        return id;
    }
}
