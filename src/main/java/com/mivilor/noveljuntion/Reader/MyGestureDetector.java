/*
 * Turns horizontal flings into page turns by calling JavaScript functions on appVar.bookViewer,
 * with appVar.textToSpeachPlay as the argument.
 */
package com.mivilor.noveljuntion.Reader;

import android.view.GestureDetector;
import android.view.MotionEvent;

public class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {

    public static final int SWIPE_MIN_DISTANCE = 120;
    public static final int SWIPE_MAX_OFF_PATH = 250;
    public static final int SWIPE_THRESHOLD_VELOCITY = 200;


    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                           float velocityY) {
        try {
            // Flings that drift more than 250 pixels vertically are ignored. For example, with
            // start x 400, end x 200, vertical drift 50 and velocityX -800, 200 exceeds 120 and
            // 800 exceeds 200, so navPageLeft runs.
            if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
                return false;
            if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE
                    && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                // Right to left swipe
                appVar.bookViewer.loadUrl("javascript:navPageLeft(" + appVar.textToSpeachPlay + ");");
            } else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE
                    && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                // Left to right swipe
                appVar.bookViewer.loadUrl("javascript:navPageRight(" + appVar.textToSpeachPlay + ");");
            }
        } catch (Exception e) {
        }
        // Returns false in every case, so the fling is never reported as consumed; exceptions are
        // dropped.
        return false;
    }
}
