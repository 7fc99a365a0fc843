/*
 * VIP purchase payload pairing status and msg with two lists, fuli of BuyFuliBean and jiage of
 * BuyJiageBean. The two lists are independent, and a position in one says nothing about the other.
 */
package club.elnovia.hxclub.bean.gson.homepage;

import java.util.ArrayList;

/**
 * 购买Vip信息的JavaBean类
 */

public class BuyVipBean {

    private String status;
    private String msg;

    private ArrayList<BuyFuliBean> fuli;
    private ArrayList<BuyJiageBean> jiage;


    public String getMsg() {
        return msg;
    }

    public String getStatus() {
        return status;
    }

    public ArrayList<BuyFuliBean> getFuli() {
        return fuli;
    }

    public ArrayList<BuyJiageBean> getJiage() {
        return jiage;
    }
}
