/*
 * One level option with an id and a display name, both Strings.
 */
package club.elnovia.hxclub.bean.gson.homepage;

/**
 * 通过Json解析出的一对一辅导等级信息的list
 */

public class EnterLevelBean {

    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
