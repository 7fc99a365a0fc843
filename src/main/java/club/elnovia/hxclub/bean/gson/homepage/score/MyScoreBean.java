/*
 * Getter-only result holding two ScorePersonBean lists, bendi and quanguo, plus jifen, two paiming
 * values and guize text, alongside status and msg.
 */
package club.elnovia.hxclub.bean.gson.homepage.score;

import java.util.ArrayList;

public class MyScoreBean {
    private ArrayList<ScorePersonBean> bendi;
    private ArrayList<ScorePersonBean> quanguo;
    private String guize;
    private String status;
    /**
     * jifen and both paiming fields are strings, so any arithmetic on them needs parsing first;
     * unfilled fields, the lists included, stay null.
     */
    private String jifen;
    private String paiming_bendi;
    private String paiming_quanguo;
    private String msg;

    public String getJifen() {
        return jifen;
    }

    public String getMsg() {
        return msg;
    }

    public String getStatus() {
        return status;
    }

    public ArrayList<ScorePersonBean> getBendi() {
        return bendi;
    }

    public ArrayList<ScorePersonBean> getQuanguo() {
        return quanguo;
    }

    public String getGuize() {
        return guize;
    }

    public String getPaiming_bendi() {
        return paiming_bendi;
    }

    public String getPaiming_quanguo() {
        return paiming_quanguo;
    }
}
