/*
 * One lesson of a user, with id, userid, typeid, title, desc, price, status and further String
 * attributes such as bili, renshu and danyuan. Every value is read-only text except shichang.
 */
package club.elnovia.hxclub.bean.gson.homepage;

/**
 * 用户课程JavaBean类
 */

public class LessonBean {

    private String bili;
    private String desc;
    private String typeid;
    private String renshu;

    private String id;
    /**
     * price is text, so parse it before arithmetic or comparison.
     */
    private String price;
    private String status;
    private String title;

    private String userid;
    private String danyuan;
    private String shichang;// 课程时长

    public String getDanyuan() {
        return danyuan;
    }

    public String getStatus() {
        return status;
    }

    public String getTitle() {
        return title;
    }

    public String getUserid() {
        return userid;
    }

    public String getDesc() {
        return desc;
    }

    public String getBili() {
        return bili;
    }

    public String getId() {
        return id;
    }

    public String getPrice() {
        return price;
    }

    public String getRenshu() {
        return renshu;
    }

    public String getShichang() {
        return shichang;
    }

    /**
     * The only setter in this class, so shichang is the one field whose text can be replaced in
     * place after loading, for example to reformat it for display.
     */
    public void setShichang(String shichang) {
        this.shichang = shichang;
    }

    public String getTypeid() {
        return typeid;
    }
}
