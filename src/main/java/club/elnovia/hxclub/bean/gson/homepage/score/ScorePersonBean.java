/*
 * Getter-only row for one person in a MyScoreBean list, holding userid, xingming, thumb, province,
 * city and jifen as strings, each of which stays null unless filled reflectively.
 */
package club.elnovia.hxclub.bean.gson.homepage.score;

public class ScorePersonBean {
    private String userid;
    private String thumb;
    private String city;
    private String province;
    private String jifen;
    private String xingming;

    public String getThumb() {
        return thumb;
    }

    public String getCity() {
        return city;
    }

    public String getProvince() {
        return province;
    }

    public String getXingming() {
        return xingming;
    }

    public String getUserid() {
        return userid;
    }

    public String getJifen() {
        return jifen;
    }
}
