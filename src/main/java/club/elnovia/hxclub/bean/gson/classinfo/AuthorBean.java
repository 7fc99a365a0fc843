/*
 * Author section of a course detail page; of its five String fields, zuozhe_url is the one with a
 * getter.
 */
package club.elnovia.hxclub.bean.gson.classinfo;

/**
 * 课程详情页---作者简介的JavaBean类
 */

public class AuthorBean {

    private String zuozhe_url;
    private String zuozhe_xingming;
    private String zuozhe_desc;
    private String zuozhe_gengxin;
    private String zuozhe_thumb;

    public String getZuozhe_url() {
        return zuozhe_url;
    }
}
