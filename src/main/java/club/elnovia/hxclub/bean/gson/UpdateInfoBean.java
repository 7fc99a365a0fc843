/*
 * Read-only record describing an available version: its number, whether installing it is required,
 * its title, description, file name and package address.
 */
package club.elnovia.hxclub.bean.gson;

/**
 * 版本更新信息JavaBean类
 */

public class UpdateInfoBean {

    /**
     * It has no setters, so these values can only be filled in by field assignment such as
     * deserialization.
     */
    private String version;// 最新版本号
    private String mustInstall;// "1"为必须安装
    private String title;
    private String description;
    private String filename;
    private String url;// 安装包地址

    public String getVersion() {
        return version;
    }

    public String getMustInstall() {
        return mustInstall;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getFilename() {
        return filename;
    }

    public String getUrl() {
        return url;
    }
}
