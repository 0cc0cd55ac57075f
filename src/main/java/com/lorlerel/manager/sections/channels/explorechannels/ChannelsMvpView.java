/*
 * Callbacks the presenter uses to deliver the loaded channel list and to report a completed
 * channel selection.
 */
package com.lorlerel.manager.sections.channels.explorechannels;

import com.lorlerel.manager.base.BaseMvpView;
import com.lorlerel.manager.base.BaseRecyclerViewItem;

import java.util.ArrayList;

public interface ChannelsMvpView extends BaseMvpView {

    void swapData(final ArrayList<BaseRecyclerViewItem> channels);

    void accountSelected();
}
