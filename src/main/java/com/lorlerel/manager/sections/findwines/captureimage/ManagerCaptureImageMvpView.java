/*
 * Callbacks the capture presenter delivers through its main-looper handler: the last gallery
 * image, the prepared upload file, navigation, submission, and the three lttt outcomes.
 */
package com.lorlerel.manager.sections.findwines.captureimage;

import com.lorlerel.manager.base.BaseMvpView;

import java.io.File;

public interface ManagerCaptureImageMvpView extends BaseMvpView {
    void getLastSuccess(File file);
    void getFileSuccess(File file);
    void goToMatch();
    void submitSuccess();

    void lttt();
    void ltttFail();
    void ltttNoMatch();

    void finish();
}
