package android.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager whose swiping can be turned off, so that pages change only when the code asks.
 */
public class ViewPagerFix extends ViewPager {

    private boolean mCanScroll = true;

    public ViewPagerFix(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCanScroll(boolean canScroll) {
        mCanScroll = canScroll;
    }

    /**
     * Makes the page at this position the one prepared and shown first.
     */
    public void setPrepareNumber(int position) {
        // False skips the scroll animation, so the pager jumps straight to the position and
        // prepares the pages around it.
        setCurrentItem(position, false);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // With scrolling off, the pager neither takes the gesture from its children nor moves on a
        // drag, so only setCurrentItem changes the page.
        return mCanScroll && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mCanScroll && super.onTouchEvent(event);
    }
}
