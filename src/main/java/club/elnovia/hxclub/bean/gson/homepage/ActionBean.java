/*
 * Read-only record for one action button on the personal page: its title, image, jump type,
 * whether it can be tapped, and its url.
 */
package club.elnovia.hxclub.bean.gson.homepage;

/**
 * 个人主页操作按钮JavaBean类
 */

public class ActionBean {

    private String title;
    private String image;
    private String type;// 跳转类型
    /**
     * Any value other than "Y" means the button cannot be tapped.
     */
    private String is_enable;// "Y"为可点击
    private String url;

    public String getTitle() {
        return title;
    }

    public String getImage() {
        return image;
    }

    public String getType() {
        return type;
    }

    public String getIs_enable() {
        return is_enable;
    }

    public String getUrl() {
        return url;
    }
}
