package com.ixnevan.util;

import android.content.Context;

import androidx.recyclerview.widget.DividerItemDecoration;

/**
 * The thin line drawn between the rows of the store's and the reception's lists.
 */
public class FrontPageLayoutDivider extends DividerItemDecoration {

    public FrontPageLayoutDivider(Context context) {
        // VERTICAL draws the line under each row of a vertically scrolling list.
        super(context, VERTICAL);
    }
}
