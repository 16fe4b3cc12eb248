/*
 * Arranges children in wrapping lines: rows when orientation is 0, filled right to left unless rtl
 * is false, and otherwise columns filled top to bottom. onMeasure measures each visible child and
 * starts a new line when the child would pass the available size or asks for one. It stores every
 * child's final x and y in its FlowLayoutParams. onLayout only copies those stored positions onto
 * the children, so it depends on a measure pass having run first. In row mode each row's children
 * are bottom-aligned to its tallest child, and spacing comes from the child's own attributes when
 * set, else from the layout's.
 */
package com.peltenex.quran.view.layout;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.peltenex.quran.R;

public class FlowLayout extends ViewGroup {
    private int horizontalSpacing = 0;
    private int verticalSpacing = 0;
    private int orientation = 0;
    private boolean rtl = true;

    public static class FlowLayoutParams extends ViewGroup.LayoutParams {
        /**
         * -1 marks a spacing that the child's XML did not give, so the layout-wide value applies;
         * a spacing that resolves to exactly -1 px is read the same way.
         */
        private static int UNSET = -1;
        private int horizontalSpacing = UNSET;
        private int verticalSpacing = UNSET;
        private boolean newLine = false;
        /**
         * Top-left corner computed in onMeasure and read back in onLayout.
         */
        private int x, y;

        public FlowLayoutParams(int width, int height) {
            super(width, height);
        }

        public FlowLayoutParams(Context ctx, AttributeSet attrs) {
            super(ctx, attrs);
            readAttributes(ctx, attrs);
        }

        /**
         * Only width and height are taken from lps; spacing stays unset and newLine stays false.
         */
        public FlowLayoutParams(ViewGroup.LayoutParams lps) {
            super(lps);
        }

        private void readAttributes(Context ctx, AttributeSet attrs){
            TypedArray a = ctx.obtainStyledAttributes(attrs, R.styleable.FlowLayout_LayoutParams);
            try {
                horizontalSpacing = a.getDimensionPixelSize(R.styleable.FlowLayout_LayoutParams_layout_horizontalSpacing, UNSET);
                verticalSpacing = a.getDimensionPixelSize(R.styleable.FlowLayout_LayoutParams_layout_verticalSpacing, UNSET);
                newLine = a.getBoolean(R.styleable.FlowLayout_LayoutParams_layout_newLine, false);
            } finally {
                a.recycle();
            }
        }

        public boolean hasVerticalSpacing(){
            return verticalSpacing != UNSET;
        }

        public boolean hasHorizontalSpacing(){
            return horizontalSpacing != UNSET;
        }

        public void setPosition(int x, int y){
            this.x = x;
            this.y = y;
        }
    }

    public FlowLayout(Context context) {
        super(context);
        readAttributes(context, null);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public FlowLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs);
    }

    private void readAttributes(Context ctx, AttributeSet attrs){
        TypedArray a = ctx.obtainStyledAttributes(attrs, R.styleable.FlowLayout);
        try {
            // Orientation 0 lays children out in rows; any other value lays them out in columns.
            horizontalSpacing = a.getDimensionPixelSize(R.styleable.FlowLayout_itemSpacing, 0);
            verticalSpacing = a.getDimensionPixelSize(R.styleable.FlowLayout_verticalSpacing, 0);
            orientation = a.getInteger(R.styleable.FlowLayout_orientation, 0);
            rtl = a.getBoolean(R.styleable.FlowLayout_rtl, true);
        } finally {
            a.recycle();
        }
    }

    private int horizontalSpacingFor(FlowLayoutParams lps){
        return lps.hasHorizontalSpacing() ? lps.horizontalSpacing : horizontalSpacing;
    }
    private int verticalSpacingFor(FlowLayoutParams lps){
        return lps.hasVerticalSpacing() ? lps.verticalSpacing : verticalSpacing;
    }

    @Override
    protected FlowLayoutParams generateDefaultLayoutParams() {
        return new FlowLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public FlowLayoutParams generateLayoutParams(AttributeSet attrs) {
        return new FlowLayoutParams(getContext(), attrs);
    }

    @Override
    protected FlowLayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new FlowLayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        return p instanceof FlowLayoutParams;
    }

    /**
     * Moves each visible child of one line down so that its bottom lines up with the tallest child.
     */
    private void shiftChildrenY(int firstChild, int lastChild, int shift) {
        for (int i = firstChild; i < lastChild; ++i) {
            View child = getChildAt(i);
            if (child.getVisibility() == View.GONE)
                continue;
            FlowLayoutParams lp = (FlowLayoutParams)child.getLayoutParams();
            int totalHeight = child.getMeasuredHeight();
            // At this point lp.y holds the row's top, so adding shift minus the child's height
            // moves the child down by the gap. A 30 px child in a row whose tallest child is 40 px
            // moves down 10 px.
            int alignedOffset = shift - totalHeight;
            lp.y += alignedOffset;
        }
    }

    /**
     * Return a size spec that is equivalent to the given sizeSpec, but has availableSpace as its size.
     */
    private int childSpecFrom(int sizeSpec, int availableSpace){
        // EXACTLY becomes AT_MOST so a child may measure smaller than the layout, while AT_MOST
        // and UNSPECIFIED keep their mode. A 300 px EXACTLY spec gives each child AT_MOST 300.
        return MeasureSpec.makeMeasureSpec(availableSpace, MeasureSpec.getMode(sizeSpec) == MeasureSpec.EXACTLY ? MeasureSpec.AT_MOST : MeasureSpec.getMode(sizeSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Children are placed at the positions stored by the last onMeasure, with their measured
        // sizes; l, t, r and b are ignored.
        int childCount = getChildCount();
        for (int i=0; i<childCount; i++) {
            View child = getChildAt(i);
            FlowLayoutParams lp = (FlowLayoutParams)child.getLayoutParams();
            child.layout(lp.x, lp.y, lp.x + child.getMeasuredWidth(), lp.y + child.getMeasuredHeight());
        }
    }

    @Override
    protected void onMeasure(int mspecW, int mspecH) {
        // Inner size after padding; along the line direction this is the wrap limit.
        int sizeW = MeasureSpec.getSize(mspecW) - getPaddingRight() - getPaddingLeft();
        int sizeH = MeasureSpec.getSize(mspecH) - getPaddingBottom() - getPaddingTop();

        int modeW = MeasureSpec.getMode(mspecW);
        int modeH = MeasureSpec.getMode(mspecH);

        // Rows wrap against the width and columns against the height, so the loop below works in
        // line terms: X runs along the line and Y across it.
        int maxSpace = orientation == 0 ? sizeW : sizeH;
        int mode = orientation == 0 ? modeW : modeH;

        int childCount = getChildCount();
        // Running position along the current line, including the spacing after the last child
        int currentLineX = 0;
        // Largest line length, used as the content size along the line direction
        int contentSizeX = 0;
        int contentSizeY = 0;

        // Sum of the cross-axis extents of all finished lines
        int cumulativeMaxSpaceY = 0;
        // Cross-axis extent of the current line, spacing included
        int currentLineMaxSpaceY = 0;
        // Largest cross-axis child size of the current line, spacing excluded
        int currentLineMaxChildY = 0;

        // Index of the first child of the current line, used to align the children of that line
        int indexOfFirstChild = 0;

        for (int i = 0; i < childCount; ++i) {
            View child = getChildAt(i);
            if (child.getVisibility() == View.GONE)
                continue;
            // Each child is measured against the full inner size, not against the space left on
            // the current line.
            child.measure(childSpecFrom(mspecW, sizeW), childSpecFrom(mspecH, sizeH));
            FlowLayoutParams lp = (FlowLayoutParams)child.getLayoutParams();

            int hSpacing = horizontalSpacingFor(lp);
            int vSpacing = verticalSpacingFor(lp);

            int childW = child.getMeasuredWidth();
            int childH = child.getMeasuredHeight();

            int spaceX = orientation == 0 ? hSpacing : vSpacing;
            int spaceY = orientation == 0 ? vSpacing : hSpacing;
            int childLength = orientation == 0 ? childW : childH;
            int childThickness = orientation == 0 ? childH : childW;
            // End of this child on the line, spacing excluded
            int lineEnd = currentLineX + childLength;
            currentLineX = lineEnd + spaceX;
            // The test ignores trailing spacing. With 100 px available, 40 px children and 10 px
            // spacing, the second child ends at 90 and stays on the line, while the third would
            // end at 140 and wraps.
            boolean lineFull = lineEnd > maxSpace;

            // newLine always breaks. Overflow breaks only under a constrained size, so an
            // UNSPECIFIED spec keeps everything on one line unless a child is flagged.
            if (lp.newLine || (mode != MeasureSpec.UNSPECIFIED && lineFull)) {
                if (orientation == 0) {
                    // The finished row is bottom-aligned before its first index is replaced;
                    // column mode skips this alignment.
                    shiftChildrenY(indexOfFirstChild, i, currentLineMaxChildY);
                    indexOfFirstChild = i;
                }

                // Reset new line values
                cumulativeMaxSpaceY += currentLineMaxSpaceY;
                // The new line starts with this child, so the running position and the cross sizes
                // restart from its own size, while the finished line's cross extent, spacing
                // included, was added to the offset.
                currentLineX = childLength + spaceX;
                currentLineMaxChildY = childThickness;
                currentLineMaxSpaceY = childThickness + spaceY;
                lineEnd = childLength;
            }

            currentLineMaxSpaceY = Math.max(currentLineMaxSpaceY, spaceY + childThickness);
            currentLineMaxChildY = Math.max(currentLineMaxChildY, childThickness);

            int childX = 0;
            int childY = 0;
            if (orientation == 0) {
                if (rtl) {
                    // In rtl rows, lineEnd counts from the right edge. In the 100 px example the
                    // first child gets x 60 and the second x 10, each plus the left padding.
                    childX = getPaddingLeft() + sizeW - lineEnd;
                } else {
                    childX = getPaddingLeft() + lineEnd - childW;
                }

                childY = getPaddingTop() + cumulativeMaxSpaceY;
            } else {
                childX = getPaddingLeft() + cumulativeMaxSpaceY;
                // Columns place each child so that its bottom ends at lineEnd; rtl has no effect
                // here.
                childY = getPaddingTop() + lineEnd - childH;
            }

            lp.setPosition(childX, childY);

            // contentSizeX keeps the longest line without trailing spacing, and contentSizeY adds
            // only the current line's tallest child, so no spacing is counted after the last line.
            contentSizeX = Math.max(contentSizeX, lineEnd);
            contentSizeY = cumulativeMaxSpaceY + currentLineMaxChildY;
        }

        if (orientation == 0) {
            // The last row is never closed by a break inside the loop, so it is aligned here.
            shiftChildrenY(indexOfFirstChild, childCount, currentLineMaxChildY);

            int sx = ViewGroup.resolveSize(contentSizeX + getPaddingLeft() + getPaddingRight(), mspecW);
            int sy = ViewGroup.resolveSize(contentSizeY + getPaddingTop() + getPaddingBottom(), mspecH);
            // rtl rows were placed from the right of the available width: move them to the right
            // of the measured width, which wrap_content can make narrower.
            for (int i = 0; rtl && i < childCount; ++i) {
                // The shift is the measured width minus padding minus sizeW. With sizeW 100 and an
                // AT_MOST spec whose content is 90 px, children move 10 px left; under EXACTLY the
                // shift is 0.
                if (getChildAt(i).getVisibility() != View.GONE)
                    ((FlowLayoutParams) getChildAt(i).getLayoutParams()).x += sx - getPaddingLeft() - getPaddingRight() - sizeW;
            }
            setMeasuredDimension(sx, sy);
        } else {
            // Columns swap the axes: line length becomes the height and the summed column widths
            // become the width.
            int sx = ViewGroup.resolveSize(contentSizeY + getPaddingLeft() + getPaddingRight(), mspecW);
            int sy = ViewGroup.resolveSize(contentSizeX + getPaddingTop() + getPaddingBottom(), mspecH);
            setMeasuredDimension(sx, sy);
        }
    }
}
