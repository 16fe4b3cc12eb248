/*
 * A LinearLayoutManager whose smooth scrolls run at the speed held in the static scrollSpeed
 * field, which all instances share. The three-argument constructor sets that field. The XML
 * constructor leaves it as it is, so an inflated instance uses the last value set, or 0 if none
 * was set.
 */
package com.peltenex.quran.view.layout;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

public class CustomLinearLayoutManager extends LinearLayoutManager {

    public static float scrollSpeed;

    public CustomLinearLayoutManager(Context context, int orientation, boolean reverseLayout, float scrollSpeed) {
        super(context, orientation, reverseLayout);
        CustomLinearLayoutManager.scrollSpeed = scrollSpeed;
    }

    public CustomLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        RecyclerView.SmoothScroller smoothScroller = new LinearSmoothScroller(recyclerView.getContext()) {
            @Override
            public PointF computeScrollVectorForPosition(int targetPosition) {
                // The direction toward the target comes from the layout manager, so orientation
                // and reverseLayout are respected.
                return CustomLinearLayoutManager.this.computeScrollVectorForPosition(targetPosition);
            }

            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                // LinearSmoothScroller reads this value as milliseconds per pixel, so a larger
                // scrollSpeed scrolls more slowly. For example, scrollSpeed 80 at 320 dpi gives
                // 0.25 ms per pixel, so 1000 px takes 250 ms.
                return scrollSpeed / displayMetrics.densityDpi;
            }
        };
        smoothScroller.setTargetPosition(position);
        startSmoothScroll(smoothScroller);
    }
}
