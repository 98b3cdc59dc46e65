// Stand-in for the PinLockView library's IndicatorDots (not served by the registries): one round
// dot per digit of the PIN, filled for the digits entered.
package com.andrognito.pinlockview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

public class IndicatorDots extends LinearLayout {

    public IndicatorDots(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    // One look only: the type is accepted and ignored
    public void setIndicatorType(int type) {
    }

    // Shows `entered` filled dots out of `length`
    void update(int entered, int length) {
        int size = (int) (14 * getResources().getDisplayMetrics().density);
        if (getChildCount() != length) {
            removeAllViews();
            for (int i = 0; i < length; i++) {
                LayoutParams params = new LayoutParams(size, size);
                params.setMargins(size / 2, 0, size / 2, 0);
                addView(new View(getContext()), params);
            }
        }
        for (int i = 0; i < length; i++) {
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(i < entered ? Color.WHITE : Color.TRANSPARENT);
            dot.setStroke(size / 7, Color.WHITE);
            getChildAt(i).setBackground(dot);
        }
    }
}
