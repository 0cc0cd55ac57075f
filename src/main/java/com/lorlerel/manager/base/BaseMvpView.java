/*
 * Contract that a presenter uses to drive its screen: the loading overlay, the repeating refresh
 * notice, snackbar messages and a Context.
 */
package com.lorlerel.manager.base;

import android.content.Context;

public interface BaseMvpView {
    void showProgressIndicator();
    void hideProgressIndicator();

    void startRepeatingWork();
    void stopRepeatingWork();

    void showSnackBar(String message, boolean positiveFeedback);

    Context getContext();
}
