/*
 * Serializable, getter-only record of an id and two image-url strings; any field left unfilled
 * stays null.
 */
package club.elnovia.hxclub.bean.gson.homepage;

import java.io.Serializable;

public class PhotoBean implements Serializable {
    private String id;
    private String imgurl;
    private String big_imgurl;

    public String getBig_imgurl() {
        return big_imgurl;
    }

    public String getId() {
        return id;
    }

    public String getImgurl() {
        return imgurl;
    }
}
