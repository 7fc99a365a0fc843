// Stand-in for the SwitchButton library (not served here): a two-state button. A tap toggles it
// (CompoundButton does that before the click listener runs); it draws a track that is green when
// on and grey when off, faded while disabled, with the thumb on the matching side.
package com.kyleduo.switchbutton;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CompoundButton;

public class SwitchButton extends CompoundButton {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        setMinWidth((int) (48 * density));
        setMinHeight((int) (28 * density));
        setBackground(null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth(), h = getHeight(), r = h / 2;
        paint.setAlpha(255);
        paint.setColor(isChecked() ? 0xFF4CAF50 : 0xFFBDBDBD);
        if (!isEnabled()) paint.setAlpha(110);
        rect.set(0, 0, w, h);
        canvas.drawRoundRect(rect, r, r, paint);
        paint.setColor(0xFFFFFFFF);
        if (!isEnabled()) paint.setAlpha(160);
        canvas.drawCircle(isChecked() ? w - r : r, r, r - 3, paint);
    }
}
