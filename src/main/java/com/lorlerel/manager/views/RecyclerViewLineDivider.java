/*
 * Draws a divider drawable under each child view attached to the RecyclerView, stretched across
 * the list's width inside its horizontal padding, except for children tagged "nodivider".
 */
package com.lorlerel.manager.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.lorlerel.manager.R;

public class RecyclerViewLineDivider extends RecyclerView.ItemDecoration {

    private Drawable mDivider;

    public RecyclerViewLineDivider(Context context) {
        mDivider = ContextCompat.getDrawable(context, R.drawable.background_divider);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();

        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);

            // A null tag means the row has not opted out, and checking it first keeps equals from
            // being called on null.
            if (child.getTag() == null || !child.getTag().equals("nodivider")) {

                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

                // The divider begins just past the child's bottom margin and is as tall as the
                // drawable's intrinsic height.
                int top = child.getBottom() + params.bottomMargin;
                int bottom = top + mDivider.getIntrinsicHeight();

                mDivider.setBounds(left, top, right, bottom);
                mDivider.draw(c);
            }
        }
    }

}
