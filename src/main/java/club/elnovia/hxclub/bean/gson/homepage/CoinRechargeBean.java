/*
 * Coin recharge payload: status and msg, store options, an ad image and link, a web link and the
 * coin text. The store entries are typed as CoinAdapter's nested CoinPriceBean, so this bean
 * depends on that adapter class.
 */
package club.elnovia.hxclub.bean.gson.homepage;

import club.elnovia.hxclub.adapter.CoinAdapter;

import java.util.ArrayList;

/**
 *
 * 充值金币的JavaBean类
 */

public class CoinRechargeBean {

    private String status;
    private String msg;
    /**
     * Returns the stored list itself, so the adapter and this bean share the same entries.
     */
    private ArrayList<CoinAdapter.CoinPriceBean> store;
    private String ad_thumb;
    private String ad_url;
    private String web_url;
    /**
     * The coin amount is text, so parse it before any arithmetic.
     */
    private String coin;

    public String getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public ArrayList<CoinAdapter.CoinPriceBean> getStore() {
        return store;
    }

    public String getAd_thumb() {
        return ad_thumb;
    }

    public String getAd_url() {
        return ad_url;
    }

    public String getCoin() {
        return coin;
    }

    public String getWeb_url() {
        return web_url;
    }
}
