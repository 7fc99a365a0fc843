/*
 * Getter-only record of a userid, thumb and xingming string; nothing here assigns them, so each
 * defaults to null.
 */
package club.elnovia.hxclub.bean.gson.homepage;

public class StudentBean {
    private String userid;
    private String thumb;
    private String xingming;

    public String getUserid() {
        return userid;
    }

    public String getThumb() {
        return thumb;
    }

    public String getXingming() {
        return xingming;
    }
}
