/*
 * Draws a line drawable beneath each visible row of a RecyclerView, spanning the list's width
 * inside its padding.
 */
package com.peltenex.quran.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.peltenex.quran.R;

public class LineDividerDecoration extends RecyclerView.ItemDecoration {
    private final Drawable divider;


    public LineDividerDecoration(Context context) {
        divider = androidx.core.content.res.ResourcesCompat.getDrawable(context.getResources(), R.drawable.line_divider,
                context.getTheme());
    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();

        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);

            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            // onDrawOver runs after the rows are drawn, so the line sits on top of them; with a
            // row bottom of 200, a bottom margin of 8 and a 2-pixel drawable, the bounds run from
            // 208 to 210.
            int top = child.getBottom() + params.bottomMargin;
            int bottom = top + divider.getIntrinsicHeight();

            divider.setBounds(left, top, right, bottom);
            divider.draw(canvas);
        }
    }
}
