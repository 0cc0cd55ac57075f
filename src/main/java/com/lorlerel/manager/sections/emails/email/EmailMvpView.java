/*
 * Callbacks the email screen implements to receive results: new list items, the loaded campaign,
 * and success of saving, staging, testing and downloading a file.
 */
package com.lorlerel.manager.sections.emails.email;

import com.lorlerel.manager.base.BaseMvpView;
import com.lorlerel.manager.base.BaseRecyclerViewItem;
import com.lorlerel.manager.models.Campaign;

import java.io.File;
import java.util.ArrayList;

public interface EmailMvpView extends BaseMvpView {
    void swapData(ArrayList<BaseRecyclerViewItem> dataToSet);

    void campaignLoaded(Campaign campaign);

    void saveSuccess(boolean exit);

    void stageSuccess();

    void testSuccess();

    void downloadSuccess(File file);
}
