/*
 * Callbacks through which the payments presenter hands the fragment a new invoice list or a
 * downloaded invoice file.
 */
package com.lorlerel.manager.sections.accounts.payments;

import com.lorlerel.manager.base.BaseMvpView;
import com.lorlerel.manager.base.BaseRecyclerViewItem;

import java.io.File;
import java.util.ArrayList;

public interface PaymentsMvpView extends BaseMvpView {
    void swapData(ArrayList<BaseRecyclerViewItem> data);

    void downloadSuccess(File file);
}
