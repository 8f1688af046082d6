/*
 * Base activity with one reusable progress dialog, back-press routing through the current
 * BaseFragment, and a paused flag. At most one dialog is tracked in mProgressDialog, and each show
 * call replaces it.
 */
package com.alrerel.android;

import android.app.ProgressDialog;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.alrerel.android.utils.ReflectUtils;

import org.androidannotations.annotations.EActivity;

@EActivity
public abstract class BaseFragmentActivity extends SherlockFragmentActivity implements IConstant, IProgressDialog {

    public static final String tag = ReflectUtils.typeof(new Object() {});
    private ProgressDialog mProgressDialog;
    private volatile boolean isBackground;

    @Override
    public final void showProgressDialog() {
        // Defaults to a dialog the user cannot cancel.
        showProgressDialog(false);
    }

    @Override
    public final void showProgressDialog(boolean cancelable) {
        // A dialog still showing is dismissed first, so dismissProgressDialog always reaches the one
        // that shows.
        dismissProgressDialog();
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.show();
        mProgressDialog.setContentView(R.layout.progressdialog);
        mProgressDialog.setCancelable(cancelable);
    }

    @Override
    public final void dismissProgressDialog() {
        // The reference is kept after dismiss, so a later call dismisses the same dialog again.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    public void onBackPressed() {
        // With no current fragment, the default back runs. If the fragment's onBackPressed returns
        // true, nothing more happens. Otherwise a fragment with no mSource falls back to the
        // default, and one with a source calls redirectBack.
        if (BaseFragment.mFragment == null) {
            super.onBackPressed();
        } else {
            BaseFragment fragment = BaseFragment.mFragment;
            if (!fragment.onBackPressed()) {
                if (fragment.mSource == null) {
                    super.onBackPressed();
                } else {
                    fragment.redirectBack();
                }
            }
        }
    }

    @Override
    protected void onResume() {
        // Cleared before super.onResume and set after super.onPause. Being volatile, other threads
        // see the latest value.
        isBackground = false;
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        isBackground = true;
    }

    public boolean isBackground() {
        return isBackground;
    }

}
