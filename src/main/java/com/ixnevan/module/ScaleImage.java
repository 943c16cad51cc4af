/*
 * Sets ScaleType.MATRIX in all three constructors, so whether the view is built in code or
 * inflated from a layout, it draws its drawable through the image matrix instead of fitting it to
 * its bounds.
 */
package com.ixnevan.module;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 可縮放的圖片：以矩陣（ScaleType.MATRIX）顯示，拖曳與兩指縮放由所在畫面依觸控計算矩陣後設定。
 */
public class ScaleImage extends ImageView {

    public ScaleImage(Context context) {
        super(context);
        setScaleType(ScaleType.MATRIX);
    }

    public ScaleImage(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
    }

    public ScaleImage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setScaleType(ScaleType.MATRIX);
    }
}
