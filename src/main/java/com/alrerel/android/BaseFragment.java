package com.alrerel.android;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.actionbarsherlock.app.SherlockFragment;
import com.alrerel.android.utils.DESUtils;

import java.lang.reflect.Field;
import java.util.HashMap;

/**
 * A screen of the one-activity app: the showing screen is mFragment, the screens kept for reuse
 * are in mFragments by class, and mSource is the screen that back returns to.
 */
public abstract class BaseFragment extends SherlockFragment implements IConstant, IProgressDialog {

    /**
     * Simple name of the runtime subclass, so each screen gets its own tag.
     */
    protected final String tag = getClass().getSimpleName();

    public static BaseFragment mFragment;

    /**
     * Holds at most one screen per class, so showing a screen replaces any kept screen of the same
     * class.
     */
    public static final HashMap<Class<? extends BaseFragment>, BaseFragment> mFragments = new HashMap<Class<? extends BaseFragment>, BaseFragment>();

    private static FragmentManager mManager;
    private static int mContainerId;

    public Class<? extends BaseFragment> mSource;

    /**
     * Shows a new screen of the class in the container, with nothing kept from earlier screens.
     */
    public static void start(FragmentManager fm, Class<? extends BaseFragment> cls, int containerId) {
        // Kept screens from an earlier start are dropped, so later redirects make fresh instances
        // of their classes.
        mFragments.clear();
        mManager = fm;
        mContainerId = containerId;
        show(newInstance(cls, null));
    }

    /**
     * Shows the current screen again in a new activity's container.
     */
    public static void start(FragmentManager fm, int containerId) {
        // mFragment must already be set by a start with a class; with it still null, show fails on
        // fragment.getClass().
        mManager = fm;
        mContainerId = containerId;
        show(mFragment);
    }

    private static BaseFragment newInstance(Class<? extends BaseFragment> cls, Bundle args) {
        try {
            // The class needs a public no-argument constructor; any failure here is rethrown
            // unchecked, so a bad class fails at the redirect itself.
            BaseFragment fragment = cls.newInstance();
            fragment.setArguments(args);
            return fragment;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static void show(BaseFragment fragment) {
        // The static fields are set before the transaction, so they already name the new screen
        // while it is being added.
        mFragment = fragment;
        mFragments.put(fragment.getClass(), fragment);
        // commitAllowingStateLoss lets the screen change even after the activity has saved its
        // state, instead of throwing; such a change may be lost on restore.
        mManager.beginTransaction().replace(mContainerId, fragment).commitAllowingStateLoss();
    }

    public void redirect(Class<? extends BaseFragment> cls) {
        redirect(cls, null);
    }

    /**
     * A kept screen of the class is reused unless arguments are given; back from it returns here.
     */
    public void redirect(Class<? extends BaseFragment> cls, Bundle args) {
        // With arguments, a fresh instance is always made, so the arguments never replace those of
        // a kept screen.
        BaseFragment fragment = args == null ? mFragments.get(cls) : null;
        if (fragment == null) {
            fragment = newInstance(cls, args);
        }
        // Redirecting to this screen's own class without arguments finds this very instance, so
        // nothing is shown again and mSource stays as it was.
        if (fragment != this) {
            // Set on every redirect, so back from a reused screen returns to its latest caller.
            fragment.mSource = getClass();
            show(fragment);
        }
    }

    public void redirectBack() {
        // Call only when hasBack() is true; with mSource null, newInstance fails with a
        // RuntimeException. A kept source screen is reused, otherwise one is made without
        // arguments.
        BaseFragment fragment = mFragments.get(mSource);
        show(fragment == null ? newInstance(mSource, null) : fragment);
    }

    public boolean hasBack() {
        return mSource != null;
    }

    /**
     * @return true when the screen has handled the back press itself
     */
    public boolean onBackPressed() {
        return false;
    }

    public void removeSelf() {
        // Only the next redirect to this class is affected; it makes a new instance. The screen
        // showing now stays.
        mFragments.remove(getClass());
    }

    /**
     * Forgets every other screen, so back cannot return to them.
     */
    public void clearTop() {
        mSource = null;
        mFragments.clear();
        // This screen stays kept, so a redirect to its own class still reuses it.
        mFragments.put(getClass(), this);
    }

    /**
     * A kept screen is added again later, and support-v4 would hand it back the child fragment
     * manager that was destroyed with it, so the next one is made fresh.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        try {
            // The field is private to the support library and found by name; if the library lacks
            // it, every detach throws.
            Field childManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childManager.setAccessible(true);
            // Cleared after super.onDetach, once the fragment is fully detached.
            childManager.set(this, null);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void showProgressDialog() {
        showProgressDialog(false);
    }

    @Override
    public void showProgressDialog(boolean cancelable) {
        // Before attach and after detach there is no activity, and the call is skipped; the
        // activity must implement IProgressDialog.
        if (getActivity() != null) {
            ((IProgressDialog) getActivity()).showProgressDialog(cancelable);
        }
    }

    @Override
    public void dismissProgressDialog() {
        if (getActivity() != null) {
            ((IProgressDialog) getActivity()).dismissProgressDialog();
        }
    }

    public boolean isBackground() {
        // A screen without an activity counts as in the background.
        return getActivity() == null || ((BaseFragmentActivity) getActivity()).isBackground();
    }

    public String encode(String text) {
        return DESUtils.encode(text);
    }

    public void KeyBoardCancle() {
        // Nothing is hidden when no view has focus.
        View focus = getActivity() == null ? null : getActivity().getCurrentFocus();
        if (focus != null) {
            InputMethodManager manager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    /**
     * A price field: digits with at most two decimals, such as "12.50". A dollar sign given with a
     * price is dropped ("$ 12.50" shows as "12.50"); a change that would make anything else is
     * refused.
     */
    public void modifyEditTextLikeSingaporeInputPrice(EditText editText) {
        editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        editText.setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // Every "$" in the change is removed and the spaces around it trimmed before the
                // check.
                String typed = source.subSequence(start, end).toString().replace("$", "").trim();
                // The whole text as it would read after the change: the part before the replaced
                // range, the cleaned change, then the part after it.
                String text = dest.subSequence(0, dstart) + typed + dest.subSequence(dend, dest.length());
                // Accepts "", "12", "12.", ".5" and "12.50", but refuses "12.505". Returning the
                // replaced part of dest keeps the old text, so a refused change does nothing.
                return text.matches("\\d*(\\.\\d{0,2})?") ? typed : dest.subSequence(dstart, dend);
            }
        }});
    }
}
