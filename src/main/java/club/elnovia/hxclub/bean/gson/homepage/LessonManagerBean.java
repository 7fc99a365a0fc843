/*
 * Read-only holder of a status, a message and a LessonBean list; nothing here assigns the fields,
 * so any left unfilled stay null.
 */
package club.elnovia.hxclub.bean.gson.homepage;

import java.io.Serializable;
import java.util.ArrayList;

public class LessonManagerBean implements Serializable{
    private String status;
    private String msg;
    private ArrayList<LessonBean> list;

    public String getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public ArrayList<LessonBean> getList() {
        return list;
    }
}
