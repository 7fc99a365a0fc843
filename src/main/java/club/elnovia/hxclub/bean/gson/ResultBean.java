/*
 * Read-only status and message pair; both are Strings and read null when absent.
 */
package club.elnovia.hxclub.bean.gson;

/**
 * Json操作结果返回JavaBean类
 */

public class ResultBean {

    private String status;
    private String msg;

    public String getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }
}
