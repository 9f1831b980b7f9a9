/*
 * Gives every SwipeListener callback an empty default so subclasses override only the ones they
 * need: the finished-swipe methods return false and the in-progress swiping methods do nothing.
 */
package com.mivilor.noveljuntion.Gesture;

import android.view.MotionEvent;

public abstract class SimpleSwipeListener implements SwipeListener {
    @Override
    public boolean onSwipedLeft(MotionEvent event) {
        return false;
    }

    @Override
    public boolean onSwipedRight(MotionEvent event) {
        return false;
    }

    @Override
    public boolean onSwipedUp(MotionEvent event) {
        return false;
    }

    @Override
    public boolean onSwipedDown(MotionEvent event) {
        return false;
    }

    /**
     * The in-progress callbacks return nothing, so leaving them empty simply ignores the motion.
     */
    @Override
    public void onSwipingLeft(MotionEvent event) {

    }

    @Override
    public void onSwipingRight(MotionEvent event) {

    }

    @Override
    public void onSwipingUp(MotionEvent event) {

    }

    @Override
    public void onSwipingDown(MotionEvent event) {

    }
}
