/*
 * Getter-only profile for one entry in IndexBean's laoshi list, with identity, location and price
 * fields among others. All eighteen fields are Strings, so values that look numeric or boolean
 * arrive as text and the caller must parse them; nothing here assigns a field, so any not filled
 * reflectively stays null.
 */
package club.elnovia.hxclub.bean.gson.index;

public class TeacherBean {

    private String userid;
    private String thumb;
    private String xingming;
    private String qimenglaoshi;
    private String desc;
    private String area;
    private String sex;
    private String kaishixizheng;
    private String shicong;
    private String biyeyuanxiao;
    /**
     * minprice and maxprice are separate strings and nothing here checks that either parses or
     * that min is not above max; comparing "90" with "100" as text puts "100" first, so convert
     * before comparing.
     */
    private String minprice;
    private String maxprice;
    private String hehuoren;
    private String hongxian;
    private String address;
    private String province;
    private String city;
    private String vip;

    public String getAddress() {
        return address;
    }

    public String getArea() {
        return area;
    }

    public String getBiyeyuanxiao() {
        return biyeyuanxiao;
    }

    public String getCity() {
        return city;
    }

    public String getDesc() {
        return desc;
    }

    public String getHehuoren() {
        return hehuoren;
    }

    public String getHongxian() {
        return hongxian;
    }

    public String getKaishixizheng() {
        return kaishixizheng;
    }

    public String getMaxprice() {
        return maxprice;
    }

    public String getMinprice() {
        return minprice;
    }

    public String getProvince() {
        return province;
    }

    public String getQimenglaoshi() {
        return qimenglaoshi;
    }

    public String getSex() {
        return sex;
    }

    public String getShicong() {
        return shicong;
    }

    public String getThumb() {
        return thumb;
    }

    public String getUserid() {
        return userid;
    }

    public String getVip() {
        return vip;
    }

    public String getXingming() {
        return xingming;
    }
}
