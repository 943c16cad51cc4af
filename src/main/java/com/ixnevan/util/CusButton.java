/*
 * Builds a clickable, focusable LinearLayout whose ImageView and TextView children are created in
 * the constructor with zero padding, black text and a white background. The public setters forward
 * to those children, so the button can be restyled after construction.
 */
package com.ixnevan.util;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Vertical button made of an image above a text.
 */
public class CusButton extends LinearLayout
{
    private ImageView mButtonImage =null;
    private TextView mButtonText = null;

    public CusButton(Context context, int resourceImage, int resourceText)
    {
        super(context);
        mButtonImage = new ImageView(context);
        mButtonText = new TextView(context);

        // The child views must already exist here, because each setter dereferences them.
        setImageResource(resourceImage);
        mButtonImage.setPadding(0, 0, 0, 0);
        setText(resourceText);
        setTextColor(0xFF000000 );//默认设置文字颜色为黑色
        mButtonText.setPadding(0, 0, 0, 0);
        setClickable(true);
        setFocusable(true);
        setBackgroundResource(android.R.color.white);//默认设置背景为白色

        setOrientation(LinearLayout.VERTICAL);

        addView(mButtonImage);
        addView(mButtonText);

    }

    public void setImageResource(int resID)
    {
        mButtonImage.setImageResource(resID);
    }

    public void setText(int resID)
    {
        mButtonText.setText(resID);
    }

    public void setText(CharSequence text)
    {
        mButtonText.setText(text);
    }

    public void setTextColor(int color)
    {
        mButtonText.setTextColor(color);
    }

}
