/*
 * Reuses one divider drawable for every accepted row, moving its bounds before each draw; a
 * subclass picks which rows get one by overriding hasDivider.
 */
package com.dorlenia.r4e.mobile.application.android.ui.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.dorlenia.r4e.mobile.application.android.R;

/**
 * Draws a divider under each row that hasDivider accepts, all rows unless a subclass says
 * otherwise. It is drawn after the children, so it sits on top of them.
 */
public class RecyclerViewItemDecoration extends RecyclerView.ItemDecoration {
    /**
     * Its intrinsic height sets the divider's thickness.
     */
    private Drawable mDivider;

    public RecyclerViewItemDecoration(Context context) {
        mDivider = ContextCompat.getDrawable(context, R.drawable.line_divider);

    }

    protected boolean hasDivider(RecyclerView.ViewHolder holder) {
        return holder != null;
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        // The divider spans the width inside the padding, e.g. width 1080 with paddings 16 and 24
        // gives 16 to 1056.
        int right = parent.getWidth() - parent.getPaddingRight();

        // Only the children laid out now are visited, not every adapter item.
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {

            View child = parent.getChildAt(i);
            RecyclerView.ViewHolder holder = parent.getChildViewHolder(child);
            if (hasDivider(holder)) {
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                // Placed below the bottom margin, e.g. child bottom 200 with margin 2 gives top
                // 202.
                int top = child.getBottom() + params.bottomMargin;
                int bottom = top + mDivider.getIntrinsicHeight();

                mDivider.setBounds(left, top, right, bottom);
                mDivider.draw(c);

            }
        }
    }
}
