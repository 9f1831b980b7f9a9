/*
 * Callback that receives an int position and a boolean isDown flag.
 */
package com.mivilor.noveljuntion.LoadMoreScroll;

public interface ScrollPosChanged {
    void ScrollPosChanged(int pos, boolean isDown);
}
