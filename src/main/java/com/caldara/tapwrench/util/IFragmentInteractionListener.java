/*
 * Callbacks a fragment uses to ask its host activity for dialogs, toasts, the keyboard, browsing,
 * PDF work and finishing. TWBaseFragment takes the host as this listener when it implements it and
 * drops it on detach.
 */
package com.caldara.tapwrench.util;

import android.graphics.Bitmap;

/**
 * What fragments ask of their host activity.
 */
public interface IFragmentInteractionListener {
    void hideSoftKeyboard();

    void askToOpenBrowserWithUrl(String url);

    void dismissProgressDialog();

    void showProgressDialog();

    void showToastWithMessage(int strId);

    void showToastWithMessage(int strId, int duration);

    void showToastWithMessage(String message);

    void showToastWithMessage(String message, int duration);

    void handleFailedFetch(String message);

    void finishMyActivity();

    String getMyPackageName();

    void createPdf(Bitmap bitmap, String filepath);

    void openGeneratedPDF(String path);
}
