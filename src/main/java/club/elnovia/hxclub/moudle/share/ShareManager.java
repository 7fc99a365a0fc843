/*
 * Refuses or opens sharing for one item: share() hands the ToShareBean to a ShareDialog only when
 * the bean exists and CommonUtils.isAvailable accepts its webpage URL. Otherwise it shows a toast
 * and stops. ToShareBean is a Serializable holder whose fields are set only by its constructors.
 */
package club.elnovia.hxclub.moudle.share;

import android.content.Context;

import club.elnovia.hxclub.R;
import club.elnovia.hxclub.ui.dialog.ShareDialog;
import club.elnovia.hxclub.util.common.CommonUtils;

import java.io.Serializable;

public class ShareManager {
    private Context context;
    ToShareBean toShareBean;


    public ShareManager(Context context, ToShareBean toShareBean) {
        this.context = context;
        this.toShareBean = toShareBean;
    }

    public void share() {
        // The null check runs first, so getWebpageUrl is never called on a null bean. A bean with
        // no usable webpage URL is refused even if it has a title or thumbnail.
        if (toShareBean == null || !CommonUtils.isAvailable(toShareBean.getWebpageUrl())) {
            CommonUtils.toast(context,"此对象暂不支持分享");
            return;
        }
        ShareDialog shareDialog = new ShareDialog(context, toShareBean);
        shareDialog.show();
    }

    public static class ToShareBean implements Serializable {
        private String musicUrl, webpageUrl, thumbUrl,title,description;
        /**
         * This default drawable stays when the four-argument constructor is used, since that
         * constructor does not set thumbRes.
         */
        private int thumbRes = R.drawable.ic_launcher;

        public ToShareBean(String webpageUrl, String musicUrl, String thumbUrl, int thumbRes,String title,String description) {
            super();
            this.webpageUrl = webpageUrl;
            this.musicUrl = musicUrl;
            this.thumbUrl = thumbUrl;
            this.thumbRes = thumbRes;
            this.title =title;
            this.description =description;
        }


        /**
         * This constructor leaves musicUrl null.
         */
        public ToShareBean(String webpageUrl, String thumbUrl, String title,String description) {
            super();
            this.webpageUrl = webpageUrl;
            this.thumbUrl = thumbUrl;
            this.title =title;
            this.description =description;
        }

        public int getThumbRes() {
            return thumbRes;
        }

        public String getDescription(){
            return description;
        }

        public String getThumbUrl() {
            return thumbUrl;
        }

        public String getTitle() {
            return title;
        }

        public String getWebpageUrl() {
            return webpageUrl;
        }

        public String getMusicUrl() {
            return musicUrl;
        }
    }
}
