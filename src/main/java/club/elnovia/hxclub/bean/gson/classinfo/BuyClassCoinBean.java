/*
 * Coin-payment purchase result exposing status and msg as Strings, each null when absent.
 */
package club.elnovia.hxclub.bean.gson.classinfo;

/**
 * 课程详情页--购买课程所需的JavaBean类（使用金币）
 */

public class BuyClassCoinBean {

    private String status;
    private String leave_coin;
    private String msg;

    public String getMsg() {
        return msg;
    }

    public String getStatus() {
        return status;
    }
}
