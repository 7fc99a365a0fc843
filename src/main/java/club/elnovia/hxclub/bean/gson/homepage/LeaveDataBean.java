/*
 * One page of messages. list holds only this page's entries, while sum is a String total across
 * all pages; for example, a page of 10 entries can come with sum "57".
 */
package club.elnovia.hxclub.bean.gson.homepage;

import java.util.ArrayList;

/**
 * 留言区的数据
 */

public class LeaveDataBean {


    private String sum;// 留言总数量，不是分页的item数量
    private String url;
    private int num;
    private int page;

    private ArrayList<LeaveMessageBean> list;

    public ArrayList<LeaveMessageBean> getList() {
        return list;
    }


    /**
     * Text rather than an int, so parse it before comparing it with list.size().
     */
    public String getSum() {
        return sum;
    }
}
