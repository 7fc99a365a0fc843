/*
 * Student block of the tutoring response: name, sex, province, city, age and mobile, all read-only
 * Strings. age stays as text, and an absent field reads as null.
 */
package club.elnovia.hxclub.bean.gson.homepage;

/**
 * 通过Json解析出的学生信息的JavaBean类
 */

public class EnterXueshengBean {


    private String xingming;
    private String sex;
    private String province;
    private String city;
    private String age;
    /**
     * Stored as text, so leading zeros and a "+" prefix are kept.
     */
    private String mobile;// 电话号码

    public String getXingming() {
        return xingming;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getMobile() {
        return mobile;
    }

    public String getSex() {
        return sex;
    }

    public String getAge() {
        return age;
    }
}
