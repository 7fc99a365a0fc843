/*
 * Getter-only container pairing a status and message with a list of VedioBean entries.
 */
package club.elnovia.hxclub.bean.gson.homepage;

import java.util.ArrayList;

public class VedioListBean {
    private String zuopin_msg;
    private String status;
    private ArrayList<VedioBean> zuopin;
    /**
     * Stored apart from zuopin, so it need not equal the list size; when unfilled it reads 0.
     */
    private int zuopin_num;

    public String getStatus() {
        return status;
    }

    public ArrayList<VedioBean> getZuopin() {
        return zuopin;
    }

    public String getZuopin_msg() {
        return zuopin_msg;
    }

    public int getZuopin_num() {
        return zuopin_num;
    }
}
