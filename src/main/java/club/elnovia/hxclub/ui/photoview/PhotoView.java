package club.elnovia.hxclub.ui.photoview;

import android.content.Context;

/**
 * Image view with pinch and double-tap zoom, from the PhotoView library.
 */
public class PhotoView extends uk.co.senab.photoview.PhotoView {

    public PhotoView(Context context) {
        super(context);
    }
}
