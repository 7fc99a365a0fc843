/*
 * Profile record of the current user, loaded once and then changed in place through its setters.
 * Unlike the response beans around it, status is an int, so an absent value reads as 0 rather than
 * null. Every other field is a String that is stored and returned exactly as given, with no
 * parsing, trimming or checks.
 */
package club.elnovia.hxclub.bean.gson;

/**
 * 我的个人信息JavaBean类
 */

public class UserInfoBean {

    private String msg;
    /**
     * Compare as a number; a missing status cannot be told apart from an explicit 0.
     */
    private int status;

    private String thumb;
    private String xingming;
    private String sex;
    private String shenfen;
    private String province;
    private String area;
    private String city;
    private String address;
    private String mobile;
    private String biyeyuanxiao;
    private String kaishixizheng;
    private String qimenglaoshi;
    private String shicong;
    private String jiaoxuelinian;

    /**
     * Kept as text like the rest; its getter and setter do no validation or formatting.
     */
    private String y_code;

    public String getY_code() {
        return y_code;
    }

    public void setY_code(String y_code) {
        this.y_code = y_code;
    }

    private String quhao;
    private String weixinhao;
    private String age;
    private String diqu;

    private String cover;


    public String getMsg() {
        return msg;
    }

    public int getStatus() {
        return status;
    }

    public String getThumb() {
        return thumb;
    }

    public String getXingming() {
        return xingming;
    }

    public String getSex() {
        return sex;
    }

    public String getShenfen() {
        return shenfen;
    }

    /**
     * province, city and area are independent fields, and setting one never updates or clears the
     * others. A caller that changes province must also set city and area to keep the three
     * consistent.
     */
    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getArea() {
        return area;
    }

    public String getAddress() {
        return address;
    }

    /**
     * Because mobile is a String, a value such as "0123" keeps its leading zero.
     */
    public String getMobile() {
        return mobile;
    }

    public String getBiyeyuanxiao() {
        return biyeyuanxiao;
    }

    public String getKaishixizheng() {
        return kaishixizheng;
    }

    public String getQimenglaoshi() {
        return qimenglaoshi;
    }

    public String getShicong() {
        return shicong;
    }

    public String getJiaoxuelinian() {
        return jiaoxuelinian;
    }

    /**
     * Each setter assigns its argument as given, with no trim and no null check. Passing null
     * clears the field, and the matching getter then returns null.
     */
    public void setSex(String sex) {
        this.sex = sex;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setBiyeyuanxiao(String biyeyuanxiao) {
        this.biyeyuanxiao = biyeyuanxiao;
    }

    public void setKaishixizheng(String kaishixizheng) {
        this.kaishixizheng = kaishixizheng;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public void setQimenglaoshi(String qimenglaoshi) {
        this.qimenglaoshi = qimenglaoshi;
    }

    public void setShenfen(String shenfen) {
        this.shenfen = shenfen;
    }

    public void setJiaoxuelinian(String jiaoxuelinian) {
        this.jiaoxuelinian = jiaoxuelinian;
    }

    public void setShicong(String shicong) {
        this.shicong = shicong;
    }

    public void setXingming(String xingming) {
        this.xingming = xingming;
    }

}
