/*
 * Chapter content response wrapping status, msg, an action string, the chapter as a ContentBean
 * and its ColumnBean. The field named list holds one object, not a collection.
 */
package club.elnovia.hxclub.bean.gson.classinfo;

/**
 * 小课程内容信息的JavaBean类
 */

public class ContentInfoBean {

    private String action;
    private String status;
    private String msg;
    private ContentBean list;
    private ColumnBean column;

    public ColumnBean getColumn() {
        return column;
    }

    public ContentBean getList() {
        return list;
    }

    public String getMsg() {
        return msg;
    }

    public String getStatus() {
        return status;
    }

    public String getAction() {
        return action;
    }
}
