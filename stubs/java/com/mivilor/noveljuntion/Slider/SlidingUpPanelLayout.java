// Small stand-in for the SlidingUpPanelLayout library (com.sothree.slidinguppanel), which can't be had here.
package com.mivilor.noveljuntion.Slider;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/*
 * The app only declares a field of this type (SubscriptionActivity.mSlideLayout); it lays out its children as a FrameLayout.
 */
public class SlidingUpPanelLayout extends FrameLayout {

    public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
