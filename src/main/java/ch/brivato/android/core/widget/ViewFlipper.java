/*
 * Slides between a current child and a previous or next view inside a RelativeLayout, using
 * horizontal translate animations. Callers install the visible view with setCurrent and register
 * neighbours with setPrevious and setNext; showNext or showPrevious then attaches the neighbour
 * and animates both views. The two StateListener objects are shared by every animation and hold
 * the underway flag, which blocks a second flip while a callback is pending. Animations are built
 * lazily from flipDuration and cached until setFlipDuration discards them.
 */
package ch.brivato.android.core.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

public class ViewFlipper extends RelativeLayout {

    public static final int DIRECTION_LEFT = 0;
    public static final int DIRECTION_RIGHT = 1;
    /**
     * Created with the view, so delayed callbacks run on the looper of the thread that constructed
     * it.
     */
    private Handler handler = new Handler();
    private ViewFlipper flipper;
    private Animation inFromLeft;
    private Animation inFromRight;
    private Animation outToRight;
    private Animation outToLeft;
    private StateListener inState = new StateListener();
    private StateListener outState = new StateListener();
    /**
     * Stays 0 until setFlipDuration is called, so animations built before then are instant.
     */
    private int flipDuration;
    private View next;
    private View current;
    private View previous;

    public ViewFlipper(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }

    public ViewFlipper(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ViewFlipper(Context context) {
        super(context);
    }

    public ViewFlipper getFlipper() {
        return flipper;
    }

    /**
     * Dropping the cached animations makes the next flip rebuild them with the new duration;
     * animations already handed out keep the old one.
     */
    public void setFlipDuration(int millis) {
        this.flipDuration = millis;
        inFromLeft = null;
        outToLeft = null;
        inFromRight = null;
        outToRight = null;
    }

    public int getFlipDuration() {
        return flipDuration;
    }

    public View getPrevious() {
        return previous;
    }

    public void setPrevious(View previous) {
        Log.d(getClass().getName(), "setPrevious: " + previous);
        this.previous = previous;
    }

    public View getCurrent() {
        return current;
    }

    public void setCurrent(View current) {
        Log.d(getClass().getName(), "setCurrent: " + current);
        // Every existing child, including views attached by an earlier flip, is removed so the
        // layout holds only the new current view.
        removeAllViews();
        this.current = current;
        addView(current);
        Log.d(getClass().getName(), "View count: " + getChildCount());
    }

    public View getNext() {
        return next;
    }

    public void setNext(View next) {
        Log.d(getClass().getName(), "setNext: " + next);
        this.next = next;
    }

    /**
     * In this class both flags change only through setUnderway, so either one alone would give the
     * same answer.
     */
    private boolean isUnderway() {
        return inState.underway && outState.underway;
    }

    private void setUnderway(boolean underway) {
        inState.underway = underway;
        outState.underway = underway;
    }

    public void showNext(final Runnable callback) {
        Log.d(getClass().getName(), "showNext");
        // A flip starts only when none is pending and the target view is set and not yet attached
        // to a parent; current must already be set by setCurrent, or startAnimation fails on null.
        if (!isUnderway() && next != null && next.getParent()==null) {
            setUnderway(true);
            addView(next);
            current.startAnimation(outToLeftAnimation());
            next.startAnimation(inFromRightAnimation());
            if (callback != null) {
                // The callback runs after twice the flip duration, e.g. 600 ms for a 300 ms flip,
                // and only then is the underway flag cleared; without a callback the flag clears
                // at once, so another flip may start while this one is still animating.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        callback.run();
                        setUnderway(false);
                    }
                }, flipDuration * 2);
            } else {
                setUnderway(false);
            }
        }
    }

    public void showPrevious(final Runnable callback) {
        Log.d(getClass().getName(), "showPrevious");
        // Mirror of showNext: previous enters from the left while current leaves to the right,
        // under the same guard and callback timing.
        if (!isUnderway() && previous != null && previous.getParent()==null) {
            setUnderway(true);
            addView(previous);
            current.startAnimation(outToRightAnimation());
            previous.startAnimation(inFromLeftAnimation());
            if (callback != null) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        callback.run();
                        setUnderway(false);
                    }
                }, flipDuration * 2);
            } else {
                setUnderway(false);
            }
        }
    }

    private Animation inFromLeftAnimation() {
        if (inFromLeft == null) {
            // RELATIVE_TO_PARENT with -1.0 starts the view one parent width to the left, e.g. at x
            // = -400 in a 400 px wide parent, and ends at its own position; y is unchanged.
            Animation inFromLeft = new TranslateAnimation(Animation.RELATIVE_TO_PARENT,
                    -1.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                    Animation.RELATIVE_TO_PARENT, 0.0f,
                    Animation.RELATIVE_TO_PARENT, 0.0f);
            inFromLeft.setDuration(flipDuration);
            inFromLeft.setInterpolator(new AccelerateInterpolator());
            // Incoming animations report to inState and outgoing ones to outState, so one listener
            // serves both directions.
            inFromLeft.setAnimationListener(inState);
            this.inFromLeft = inFromLeft;
        }
        return inFromLeft;
    }

    private Animation outToRightAnimation() {
        if (outToRight == null) {
            Animation outToRight = new TranslateAnimation(Animation.RELATIVE_TO_PARENT,
                    0.0f, Animation.RELATIVE_TO_PARENT, +1.0f,
                    Animation.RELATIVE_TO_PARENT, 0.0f,
                    Animation.RELATIVE_TO_PARENT, 0.0f);
            outToRight.setDuration(flipDuration);
            outToRight.setInterpolator(new AccelerateInterpolator());
            outToRight.setAnimationListener(outState);
            this.outToRight = outToRight;
        }
        return outToRight;
    }

    private Animation inFromRightAnimation() {
        if (inFromRight == null) {
            Animation inFromRight = new TranslateAnimation(Animation.RELATIVE_TO_PARENT,
                    +1.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                    Animation.RELATIVE_TO_PARENT, 0.0f,
                    Animation.RELATIVE_TO_PARENT, 0.0f);
            inFromRight.setDuration(flipDuration);
            inFromRight.setInterpolator(new AccelerateInterpolator());
            inFromRight.setAnimationListener(inState);
            this.inFromRight = inFromRight;
        }
        return inFromRight;
    }

    private Animation outToLeftAnimation() {
        if (outToLeft == null) {
            Animation outToLeft = new TranslateAnimation(Animation.RELATIVE_TO_PARENT,
                    0.0f, Animation.RELATIVE_TO_PARENT, -1.0f,
                    Animation.RELATIVE_TO_PARENT, 0.0f,
                    Animation.RELATIVE_TO_PARENT, 0.0f);
            outToLeft.setDuration(flipDuration);
            outToLeft.setInterpolator(new AccelerateInterpolator());
            outToLeft.setAnimationListener(outState);
            this.outToLeft = outToLeft;
        }
        return outToLeft;
    }

    class StateListener implements Animation.AnimationListener {

        boolean underway = false;

        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {

        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    }
}
