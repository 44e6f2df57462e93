package com.smarteist.autoimageslider;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ViewFlipper;

/**
 * Stand-in for the image slider library's SliderLayout (not served): shows its SliderViews one at
 * a time and moves on to the next every setScrollTimeInSec seconds.
 */
public class SliderLayout extends ViewFlipper {

    public enum Animations {
        FILL
    }

    public SliderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAutoStart(true);
    }

    public void setIndicatorAnimation(Animations animation) {
    }

    public void setScrollTimeInSec(int seconds) {
        setFlipInterval(seconds * 1000);
    }

    public void addSliderView(SliderView sliderView) {
        addView(sliderView);
    }
}
