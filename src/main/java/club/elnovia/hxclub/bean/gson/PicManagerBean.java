/*
 * Album-management response holding a count and a list of PhotoBean; num is text rather than a
 * number, and both fields read null when absent.
 */
package club.elnovia.hxclub.bean.gson;

import club.elnovia.hxclub.bean.gson.homepage.PhotoBean;

import java.util.ArrayList;

/**
 * 相册管理对象
 */

public class PicManagerBean {

    private String num;
    private ArrayList<PhotoBean> list;


    public ArrayList<PhotoBean> getList() {
        return list;
    }

    public String getNum() {
        return num;
    }

}
