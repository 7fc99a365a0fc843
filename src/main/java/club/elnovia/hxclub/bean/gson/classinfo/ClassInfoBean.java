/*
 * Course detail payload that combines the author block, the column info and two chapter lists of
 * ClassItemBean.
 */
package club.elnovia.hxclub.bean.gson.classinfo;

import java.util.ArrayList;

/**
 * ClassFragment---课程详情页信息JavaBean类
 */

public class ClassInfoBean {

    private AuthorBean zuozhe;
    private ColumnBean column;

    /**
     * Either list may be null when its key is absent, so check before iterating or handing it to
     * an adapter.
     */
    private ArrayList<ClassItemBean> list_try;// 试听课程
    private ArrayList<ClassItemBean> list_other;// 正式课程

    public ArrayList<ClassItemBean> getList_other() {
        return list_other;
    }

    public ArrayList<ClassItemBean> getList_try() {
        return list_try;
    }

    public ColumnBean getColumn() {
        return column;
    }

    public AuthorBean getZuozhe() {
        return zuozhe;
    }
}
