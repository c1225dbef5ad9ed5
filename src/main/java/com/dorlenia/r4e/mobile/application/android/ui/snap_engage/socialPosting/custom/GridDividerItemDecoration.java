/*
 * Leaves a gap to the right of every cell except the last in its row, and below every cell above
 * the last row. onDraw then paints the two drawables into those gaps, beneath the cells. Cells are
 * placed by adapter position, filling rows left to right with mNumColumns to a row.
 */
package com.dorlenia.r4e.mobile.application.android.ui.snap_engage.socialPosting.custom;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Lines between the cells of a grid of numColumns columns: vertical ones between columns,
 * horizontal ones between rows.
 */
public class GridDividerItemDecoration extends RecyclerView.ItemDecoration {

    private final Drawable mVerticalDivider;
    private final Drawable mHorizontalDivider;
    private final int mNumColumns;

    public GridDividerItemDecoration(Drawable verticalDivider, Drawable horizontalDivider, int numColumns) {
        mVerticalDivider = verticalDivider;
        mHorizontalDivider = horizontalDivider;
        mNumColumns = numColumns;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // With 3 columns, position 5 is in column 5 % 3 = 2, the last one, so it gets no right
        // gap; position 4 is in column 1 and gets one.
        outRect.right = (position % mNumColumns) < mNumColumns - 1 ? mVerticalDivider.getIntrinsicWidth() : 0;
        outRect.bottom = isAboveLastRow(parent, position) ? mHorizontalDivider.getIntrinsicHeight() : 0;
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if ((position % mNumColumns) < mNumColumns - 1) {
                mVerticalDivider.setBounds(child.getRight(), child.getTop(),
                        child.getRight() + mVerticalDivider.getIntrinsicWidth(), child.getBottom());
                mVerticalDivider.draw(canvas);
            }
            if (isAboveLastRow(parent, position)) {
                mHorizontalDivider.setBounds(child.getLeft(), child.getBottom(),
                        child.getRight(), child.getBottom() + mHorizontalDivider.getIntrinsicHeight());
                mHorizontalDivider.draw(canvas);
            }
        }
    }

    private boolean isAboveLastRow(RecyclerView parent, int position) {
        int itemCount = parent.getAdapter() == null ? 0 : parent.getAdapter().getItemCount();
        // A cell's row is position / mNumColumns, and the last row is the last item's: 7 items in
        // 3 columns give 6 / 3 = 2, so positions 0 to 5 get a bottom gap and 6 does not. With no
        // adapter, (0 - 1) / 3 truncates to 0, so no cell gets one.
        return position / mNumColumns < (itemCount - 1) / mNumColumns;
    }
}
