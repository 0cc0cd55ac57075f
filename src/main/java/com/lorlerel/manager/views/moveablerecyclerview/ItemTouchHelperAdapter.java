/*
 * Callbacks a list adapter implements to apply drag moves and swipe dismissals.
 */
package com.lorlerel.manager.views.moveablerecyclerview;

public interface ItemTouchHelperAdapter {

    boolean onItemMove(int fromPosition, int toPosition);

    void onItemDismiss(int position);

}
