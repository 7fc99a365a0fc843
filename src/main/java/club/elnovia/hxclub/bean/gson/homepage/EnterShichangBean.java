/*
 * One duration option: num and name as Strings, so num must be parsed before arithmetic.
 */
package club.elnovia.hxclub.bean.gson.homepage;

/**
 * 通过Json解析出的时长信息的JavaBean类，便于Adapter操作
 */

public class EnterShichangBean {

    private String num;
    private String name;

    public String getName() {
        return name;
    }

    public String getNum() {
        return num;
    }
}
