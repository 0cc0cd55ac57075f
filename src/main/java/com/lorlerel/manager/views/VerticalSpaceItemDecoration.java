/*
 * Adds a bottom gap of a fixed pixel height under every RecyclerView item; setCollapsed(true)
 * turns the gap to zero the next time the list computes item offsets.
 */
package com.lorlerel.manager.views;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class VerticalSpaceItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * The default of 10 is overwritten by the constructor argument.
     */
    private int verticalSpaceHeight = 10;
    private boolean collapsed = false;

    public VerticalSpaceItemDecoration(int height) {
        verticalSpaceHeight = height;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (collapsed) {
            outRect.bottom = 0;
        } else {
            outRect.bottom = verticalSpaceHeight;
        }
    }

    public void setCollapsed(boolean collapsed) {
        this.collapsed = collapsed;
    }
}
