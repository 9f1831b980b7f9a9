/*
 * Names eight swipe events, an in-progress and a finished form for each of four directions.
 */
package com.mivilor.noveljuntion.Gesture;

/**
 * Provides Swipe Events
 */
public enum SwipeEvent {
    SWIPING_LEFT,
    SWIPED_LEFT,

    SWIPING_RIGHT,
    SWIPED_RIGHT,

    SWIPING_UP,
    SWIPED_UP,

    SWIPING_DOWN,
    SWIPED_DOWN
}
