/*
 * Lets callers show a progress dialog, optionally cancellable, and dismiss it.
 */
package com.alrerel.android;

public interface IProgressDialog {

    void showProgressDialog();

    void showProgressDialog(boolean cancelable);

    void dismissProgressDialog();

}
