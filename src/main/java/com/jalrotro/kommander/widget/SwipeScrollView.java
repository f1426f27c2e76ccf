/*
 * Provides a panel that slides horizontally between two positions one view-width apart by changing
 * its translation. A layout attribute decides whether it hides off the right (1, the default) or
 * off the left (0). Each size change recomputes the bounds and parks it hidden and invisible.
 * toggle makes it visible and animates it to its layout position. Touch handling claims mostly
 * horizontal drags, makes the panel follow the finger within the bounds, and on release snaps it
 * by fling speed or by halfway point. A Scroller drives the animations through computeScroll, and
 * positions are absolute x values that the setTranslationX override turns into offsets from the
 * layout left.
 */
package com.jalrotro.kommander.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.Scroller;

import com.jalrotro.kommander.AttrIdTable;

public class SwipeScrollView extends FrameLayout {
    private int touchSlop;
    private Scroller scroller;
    private float downX, downY;
    private int startX;
    /**
     * downTop and downBottom are recorded on touch down and on resize.
     */
    private int downTop;
    private int downBottom;
    private int width;

    private VelocityTracker velocityTracker;
    private boolean isDragging;

    /**
     * Absolute x limits set in onSizeChanged; one of them equals startX, the fully shown position.
     */
    int leftBound, rightBound;
    /**
     * Absolute x the panel is at or heading to; animations set it to their destination as they
     * start.
     */
    private int scrollX;
    /**
     * 1 hides the panel to the right of its layout position, and 0 hides it to the left.
     */
    private int initialState = 0;
    private boolean isOpen = false;
    OnScrollListener scrollListener;

    public SwipeScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    private void init(Context context) {
        setClickable(true);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        scroller = new Scroller(context);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, AttrIdTable.attrIds095);
        // Reads the first attribute of the table and falls back to 1 when it is not set.
        initialState = a.getInt(0,1);
        a.recycle();
        init(context);
    }

    /**
     * Runs one animation step outside the normal draw pass; toggle posts it with a delay.
     */
    private void refreshScroll() {
        computeScroll();
    }

    private void scrollToRight() {
        // Animates from scrollX over the distance to rightBound, using the Scroller's default
        // duration.
        scroller.startScroll(scrollX, 0, rightBound - scrollX, 0);
        scrollX = rightBound;
        invalidate();
    }

    private void scrollToLeft() {
        scroller.startScroll(scrollX, 0, leftBound - scrollX, 0);
        scrollX = leftBound;
        invalidate();
    }

    /**
     * Example: with startX 0 and width 300 in state 1, moveTo(300) passes 300 to the listener and
     * shifts the panel one full width right.
     */
    private void moveTo(int x) {
        if (scrollListener != null) {
            scrollListener.onScroll(x - startX);
        }
        setTranslationX(x);
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        // While the Scroller is running, each step moves the panel and invalidates to get another
        // step.
        if (scroller.computeScrollOffset()) {
            int x = scroller.getCurrX();
            moveTo(x);
            invalidate();
            // && binds tighter than ||, so this fires when the animation passes the hidden bound
            // for the current state, and the soft keyboard is then hidden.
            if (x == leftBound && initialState == 0 || x == rightBound && initialState == 1) {
                scrollX = x;
                ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getWindowToken(), 0);
            }
        }
    }

    public boolean isFullyVisible() {
        // getTranslationX is relative to the layout left, so 0 means the panel sits at startX, the
        // shown position; the int cast also counts any value strictly between -1 and 1.
        return getVisibility() == VISIBLE && (int)getTranslationX() == 0;
    }

    /**
     * Slides the panel back to its hidden bound and leaves visibility as it is.
     */
    public void resetPosition() {
        if(initialState == 1) {
            scrollToRight();
        }else{
            scrollToLeft();
        }
    }

    /**
     * Whatever the current position, this makes the panel visible and animates it to startX, the
     * shown bound.
     */
    public void toggle() {
        setVisibility(VISIBLE);
        if(initialState == 1){
            scrollToLeft();
        }else{
            scrollToRight();
        }
        // Runs one extra animation step after 30 ms, on top of the step requested by invalidate.
        postDelayed(this::refreshScroll, 30);
    }

    /**
     * Both touch handlers feed one tracker, so each event is added with the panel's own
     * translation undone: the tracked position follows the finger, in one frame for both.
     */
    private void trackMovement(MotionEvent event) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        // A copy is offset so the caller's event is not changed, and it is recycled once the
        // tracker has read it.
        MotionEvent tracked = MotionEvent.obtain(event);
        tracked.offsetLocation(getTranslationX(), 0);
        velocityTracker.addMovement(tracked);
        tracked.recycle();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Raw screen coordinates are not affected by the panel's own translation.
        float x = ev.getRawX(), y = ev.getRawY();
        trackMovement(ev);

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                isDragging = false;
                downX = x; downY = y;
                startX = getLeft();
                downTop = getTop();
                downBottom = getBottom();
                // A drag always measures from the layout left, whatever position the panel was in.
                scrollX = startX;
                break;
            case MotionEvent.ACTION_MOVE:
                if(!isDragging) {
                    // Units of 1000 give velocities in pixels per second.
                    velocityTracker.computeCurrentVelocity(1000);
                    float xVelocity = velocityTracker.getXVelocity(), yVelocity = velocityTracker.getYVelocity();

                    // The gesture is claimed on a horizontal speed above 600 px/s that beats the
                    // vertical speed, or on a horizontal move of at least touchSlop that exceeds
                    // the vertical one; for example, dx 20, dy 5 and slop 16 claims it. Returning
                    // true sends the rest of the gesture to onTouchEvent.
                    if (Math.abs(xVelocity) > 600 && Math.abs(xVelocity) > Math.abs(yVelocity)) {
                        isDragging = true;
                        return true;
                    } else if (Math.abs(x - downX) >= touchSlop && Math.abs(x - downX) > Math.abs(y - downY)) {
                        isDragging = true;
                        return true;
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                isDragging = false;
                // The tracker exists here because trackMovement ran at the top of this method.
                velocityTracker.clear();
                break;
        }
        return isDragging || super.onInterceptTouchEvent(ev);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        width = w;
        startX = getLeft();
        downTop = getTop();
        downBottom = getBottom();
        // start hidden, shifted one width off to the side chosen by initialState
        if(initialState == 1) {
            leftBound = startX;
            rightBound = leftBound + w;
            moveTo(rightBound);
            scrollX = rightBound;
        }else{
            // Example: startX 0 and width 300 give bounds -300 to 0, and the panel parks at -300.
            leftBound = startX - w;
            rightBound = startX;
            moveTo(leftBound);
            scrollX = leftBound;
        }
        // Stays invisible until toggle sets it visible.
        setVisibility(INVISIBLE);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getRawX();
        trackMovement(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                velocityTracker.computeCurrentVelocity(1000);
                float xVelocity = velocityTracker.getXVelocity();
                // A fling beyond 600 px/s decides the direction; otherwise the halfway point does.
                // For example, with leftBound 0, width 300 and scrollX 120, 120 < 150 snaps left.
                if (xVelocity < -600) {
                    scrollToLeft();
                } else if (xVelocity > 600) {
                    scrollToRight();
                } else {
                    if (scrollX - leftBound < width / 2) {
                        scrollToLeft();
                    } else {
                        scrollToRight();
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Finger travel is added to the layout left and clamped. Example: startX 0, downX
                // 500 and x 380 give -120, inside the state-0 bounds of -300 to 0.
                scrollX = (int) (startX + x - downX);
                if(scrollX < leftBound) {
                    scrollX = leftBound;
                }else if(scrollX > rightBound) {
                    scrollX = rightBound;
                }
                moveTo(scrollX);
                break;
        }
        // Every event is consumed, including those that arrive without interception, so touches
        // never pass through the panel.
        return true;
    }

    public void setOnScrollChangeListener(OnScrollListener listener) {
        this.scrollListener = listener;
    }

    // the given value is an absolute x; the view is translated relative to its layout left
    @Override
    public void setTranslationX(float translationX) {
        super.setTranslationX(translationX - startX);
    }

    public interface OnScrollListener {
        /**
         * offset is the absolute x minus startX, so 0 means fully shown.
         */
        void onScroll(int offset);
    }
}
