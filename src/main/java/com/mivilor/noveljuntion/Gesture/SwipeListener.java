/*
 * Declares callbacks for swipes in four directions: finished swipes return a boolean, while swipes
 * still in progress return nothing; SimpleSwipeListener supplies empty defaults.
 */
package com.mivilor.noveljuntion.Gesture;

import android.view.MotionEvent;

/**
 * Swipe listener
 */
public interface SwipeListener {
    boolean onSwipedLeft(MotionEvent event);

    boolean onSwipedRight(MotionEvent event);

    boolean onSwipedUp(MotionEvent event);

    boolean onSwipedDown(MotionEvent event);

    void onSwipingLeft(MotionEvent event);

    void onSwipingRight(MotionEvent event);

    void onSwipingUp(MotionEvent event);

    void onSwipingDown(MotionEvent event);
}
