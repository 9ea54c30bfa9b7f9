/*
 * Drives a platform android.widget.ViewFlipper with horizontal slide animations. onFlip picks
 * enter and exit animations by direction and calls showPrevious or showNext, while
 * setDisplayedChild jumps to a child without animating. The four TranslateAnimation objects are
 * built lazily from flipDuration and cached; setFlipDuration discards them, so the next flip
 * rebuilds them. An optional Runnable is posted on a Handler to run once the flip duration has
 * elapsed.
 */
package ch.brivato.android.core.widget.controller;

import android.os.Handler;
import android.util.Log;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ViewFlipper;

public class FlipperController {

    public static final int DIRECTION_LEFT = 0;
    public static final int DIRECTION_RIGHT = 1;
    private ViewFlipper flipper;
    private int flipDuration;
    /**
     * Made in the constructor, so the controller must be created on a thread with a Looper, and
     * posted runnables run on that thread.
     */
    private Handler handler;
    private Animation inFromLeft;
    private Animation inFromRight;
    private Animation outToRight;
    private Animation outToLeft;

    public FlipperController(ViewFlipper flipper, int flipDuration) {
        this.flipper = flipper;
        this.flipDuration = flipDuration;
        handler = new Handler();
    }

    public ViewFlipper getFlipper() {
        return flipper;
    }

    public void setDisplayedChild(int childIndex) {
        Log.d(getClass().getName(), "setSelected: " + childIndex);
        // Zeroing the duration and clearing the flipper's animations makes the switch instant;
        // restoring the old duration afterwards again discards the cached animations, so the next
        // onFlip rebuilds them at the normal length.
        int oldDuration = flipDuration;
        setFlipDuration(0);
        flipper.setInAnimation(null);
        flipper.setOutAnimation(null);
        flipper.setDisplayedChild(childIndex);
        setFlipDuration(oldDuration);
    }

    public void setFlipDuration(int millis) {
        this.flipDuration = millis;
        inFromLeft = null;
        outToLeft = null;
        inFromRight = null;
        outToRight = null;
    }

    public void onFlip(int direction) {
        onFlip(direction, null);
    }

    /**
     * LEFT shows the previous child sliding in from the left, and RIGHT the next child sliding in
     * from the right; any other value changes nothing, yet the runnable is still posted.
     */
    public void onFlip(int direction, Runnable runnable) {
        switch (direction) {
            case DIRECTION_LEFT:
                Log.d(getClass().getName(), "Show previous");
                flipper.setInAnimation(inFromLeftAnimation());
                flipper.setOutAnimation(outToRightAnimation());
                flipper.showPrevious();
                break;
            case DIRECTION_RIGHT:
                Log.d(getClass().getName(), "Show next");
                flipper.setInAnimation(inFromRightAnimation());
                flipper.setOutAnimation(outToLeftAnimation());
                flipper.showNext();
                break;
        }
        if (runnable != null) {
            // The runnable is due one flip duration after this call, e.g. 250 ms for a 250 ms
            // slide, counted from here rather than from the animation's actual end.
            handler.postDelayed(runnable, flipDuration);
        }
    }

    private Animation inFromLeftAnimation() {
        if (inFromLeft == null) {
            // With RELATIVE_TO_PARENT, -1.0 is one flipper width to the left, so in a 480 px wide
            // flipper the incoming child starts at x = -480 and slides to 0.
            Animation inFromLeft = new TranslateAnimation(Animation.RELATIVE_TO_PARENT,
                    -1.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                    Animation.RELATIVE_TO_PARENT, 0.0f,
                    Animation.RELATIVE_TO_PARENT, 0.0f);
            inFromLeft.setDuration(flipDuration);
            inFromLeft.setInterpolator(new AccelerateInterpolator());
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
            this.outToLeft = outToLeft;
        }
        return outToLeft;
    }
}
