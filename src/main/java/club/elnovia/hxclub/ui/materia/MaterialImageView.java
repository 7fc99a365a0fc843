package club.elnovia.hxclub.ui.materia;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Banner image view; used as a plain ImageView.
 */
public class MaterialImageView extends ImageView {

    public MaterialImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
