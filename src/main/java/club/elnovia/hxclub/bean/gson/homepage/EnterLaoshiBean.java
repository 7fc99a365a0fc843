/*
 * Teacher block inside EnterLessonBean; all six fields are Strings, so jiaoxuelinian stays in text
 * form rather than being a number.
 */
package club.elnovia.hxclub.bean.gson.homepage;

/**
 * 通过Json解析出的老师信息
 */

public class EnterLaoshiBean {

    private String xingming;
    private String sex;// 老师性别
    private String province;
    private String city;
    private String jiaoxuelinian;// 老师教学年限
    private String shicong;// 师从


    public String getXingming() {
        return xingming;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getJiaoxuelinian() {
        return jiaoxuelinian;
    }
}
