/*
 * A touch-driven picker drawn entirely in onDraw. setViewAdapter supplies the items; currentItem
 * is the index shown in the centre; scrollOffset shifts all rows while a finger drags.
 * onTouchEvent turns drag distance into steps of setCurrentItem, which clamps the index, notifies
 * listeners and invalidates. onDraw then renders the rows around currentItem, fading them with
 * distance from the centre.
 */
package com.peltenex.quran.view.layout.wheel;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical picker showing the adapter's current item in the middle with two neighbours on each
 * side. Dragging steps through the items; each change of the current item is reported to the
 * changing listeners.
 */
public class WheelView extends View {
    /**
     * The measured height fits exactly this many rows; onDraw treats the middle one as current.
     */
    private static final int VISIBLE_ITEMS = 5;

    private WheelAdapter adapter;
    private int currentItem;
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<>();
    private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint();
    /**
     * Row pitch in pixels, 1.6 times the font spacing of 18sp text; it is used for measuring,
     * drawing and the drag thresholds.
     */
    private int itemHeight;
    /**
     * Vertical pixel shift of all rows during a drag; positive moves them down. It is kept within
     * about half a row by onTouchEvent and reset on release.
     */
    private float scrollOffset;
    private float lastY;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Takes the theme's primary text colour, falling back to black; the divider lines reuse it
        // at low alpha.
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.textColorPrimary});
        textPaint.setColor(a.getColor(0, Color.BLACK));
        a.recycle();
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, getResources().getDisplayMetrics()));
        linePaint.setColor(textPaint.getColor());
        linePaint.setAlpha(60);
        itemHeight = (int) (textPaint.getFontSpacing() * 1.6f);
    }

    public void setViewAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        // Keeps the current index in range for the new adapter; with an empty adapter the
        // expression gives 0.
        currentItem = Math.max(0, Math.min(currentItem, adapter.getItemsCount() - 1));
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * The index is clamped to the adapter's range; listeners hear only a real change.
     */
    public void setCurrentItem(int index, boolean animated) {
        if (adapter == null || adapter.getItemsCount() == 0) {
            return;
        }
        index = Math.max(0, Math.min(index, adapter.getItemsCount() - 1));
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            for (OnWheelChangedListener listener : changingListeners) {
                listener.onChanged(this, old, index);
            }
        }
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // E.g. a 60px row gives 300px plus padding; resolveSize lets a tighter parent limit win.
        int height = itemHeight * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The two lines drawn next bracket the current row, half a row above and below this
        // centre.
        float centre = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        canvas.drawLine(0, centre - itemHeight / 2f, getWidth(), centre - itemHeight / 2f, linePaint);
        canvas.drawLine(0, centre + itemHeight / 2f, getWidth(), centre + itemHeight / 2f, linePaint);
        if (adapter == null) {
            return;
        }
        int left = getPaddingLeft();
        int width = getWidth() - left - getPaddingRight();
        int gravity = Gravity.getAbsoluteGravity(adapter.getTextGravity(), getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
        // Offset that centres the glyphs vertically on each row's y, instead of placing the
        // baseline there.
        float baseline = -(textPaint.ascent() + textPaint.descent()) / 2f;
        // Three rows on each side, one more than are visible, so a row sliding in during a drag is
        // already drawn.
        int half = VISIBLE_ITEMS / 2 + 1;
        for (int k = -half; k <= half; k++) {
            int index = currentItem + k;
            if (index < 0 || index >= adapter.getItemsCount()) {
                continue;
            }
            float y = centre + k * itemHeight + scrollOffset;
            CharSequence text = TextUtils.ellipsize(adapter.getItemText(index), textPaint, width, TextUtils.TruncateAt.END);
            float textWidth = textPaint.measureText(text, 0, text.length());
            float x = gravity == Gravity.LEFT ? left : gravity == Gravity.RIGHT ? left + width - textWidth : left + (width - textWidth) / 2f;
            // Fades with distance: with a 60px row, the centre row gets 255, one row away 165, two
            // rows away 75; the floor is 40.
            textPaint.setAlpha(Math.max(40, 255 - (int) (Math.abs(y - centre) * 180 / (itemHeight * 2))));
            canvas.drawText(text, 0, text.length(), x, y + baseline, textPaint);
        }
        // Restored because the paint is a shared field and the last row's fade would otherwise
        // persist.
        textPaint.setAlpha(255);
    }

    /**
     * Dragging down by half an item shows the previous one, dragging up the next one.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (adapter == null) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                // Keeps a scrolling parent from taking over the vertical drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                scrollOffset += event.getY() - lastY;
                lastY = event.getY();
                // Steps once the drag passes half a row. E.g. with a 60px row, an offset of 40
                // becomes -20 and the previous item becomes current. The loop handles fast moves
                // spanning several rows.
                while (scrollOffset > itemHeight / 2f && currentItem > 0) {
                    scrollOffset -= itemHeight;
                    setCurrentItem(currentItem - 1, false);
                }
                while (scrollOffset < -itemHeight / 2f && currentItem < adapter.getItemsCount() - 1) {
                    scrollOffset += itemHeight;
                    setCurrentItem(currentItem + 1, false);
                }
                // At the first or last item the rows cannot be pulled past the end.
                if ((currentItem == 0 && scrollOffset > 0) || (currentItem == adapter.getItemsCount() - 1 && scrollOffset < 0)) {
                    scrollOffset = 0;
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // On release the rows snap back to the resting position; the current item stays as
                // stepped.
                scrollOffset = 0;
                invalidate();
                break;
        }
        return true;
    }
}
