/*
 * Every field is a String, so price arrives as text such as "9.90" and must be parsed before any
 * arithmetic. Absent fields read as null, not as empty strings.
 */
package club.elnovia.hxclub.bean.gson.classinfo;

/**
 * 课程详情页--购买课程所需的JavaBean类
 * 成功：只需要msg即可
 * 失败：1.需要购买vip；2.余额不足；不足提示价格(price)和类型(catname)
 *
 */

public class BuyClassBean {

    private String status;
    private String msg;
    private String price;

    private String catname;

    /**
     * These author fields repeat those in ContentBean but are filled per response, with no link
     * between the two objects.
     */
    private String zuozhe_xingming;
    private String zuozhe_thumb;
    private String zuozhe_desc;

    private String vip;// 需要购买vip时用到的

    /**
     * desc is read independently of status, so it can be present or null on either outcome.
     */
    private String desc;

    public String getDesc() {
        return desc;
    }

    public String getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public String getPrice() {
        return price;
    }

    public String getCatname() {
        return catname;
    }

    public String getZuozhe_xingming() {
        return zuozhe_xingming;
    }

    public String getZuozhe_thumb() {
        return zuozhe_thumb;
    }

    public String getZuozhe_desc() {
        return zuozhe_desc;
    }
}
