// Stand-in for the PinLockView library (not served by the registries): a keypad of buttons
// 1-9, 0 and delete that builds the PIN, shows it on the attached IndicatorDots and reports it
// to a PinLockListener; once complete the entry starts over, so a wrong PIN can be retried.
package com.andrognito.pinlockview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class PinLockView extends LinearLayout {

    private static final String DELETE = "\u232b";
    private static final String[] KEYS = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "", "0", DELETE};

    private final List<Button> buttons = new ArrayList<>();
    private String pin = "";
    private int pinLength = 4;
    private PinLockListener listener;
    private IndicatorDots dots;

    public PinLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LinearLayout row = null;
        for (int i = 0; i < KEYS.length; i++) {
            if (i % 3 == 0) {
                row = new LinearLayout(context);
                addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
            final String key = KEYS[i];
            LayoutParams params = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
            if (key.isEmpty()) {
                row.addView(new View(context), params);
                continue;
            }
            Button button = new Button(context);
            button.setText(key);
            button.setTextSize(24);
            button.setBackgroundColor(Color.TRANSPARENT);
            button.setOnClickListener(v -> press(key));
            buttons.add(button);
            row.addView(button, params);
        }
    }

    public void attachIndicatorDots(IndicatorDots dots) {
        this.dots = dots;
        dots.update(pin.length(), pinLength);
    }

    public void setPinLockListener(PinLockListener listener) {
        this.listener = listener;
    }

    public void setPinLength(int pinLength) {
        this.pinLength = pinLength;
        reset();
    }

    public void setTextColor(int color) {
        for (Button button : buttons) {
            button.setTextColor(color);
        }
    }

    private void press(String key) {
        if (key.equals(DELETE)) {
            if (pin.isEmpty()) {
                return;
            }
            pin = pin.substring(0, pin.length() - 1);
            showDots();
            if (listener != null) {
                if (pin.isEmpty()) {
                    listener.onEmpty();
                } else {
                    listener.onPinChange(pin.length(), pin);
                }
            }
            return;
        }
        if (pin.length() >= pinLength) {
            return;
        }
        pin = pin + key;
        showDots();
        if (listener != null) {
            listener.onPinChange(pin.length(), pin);
        }
        if (pin.length() == pinLength) {
            if (listener != null) {
                listener.onComplete(pin);
            }
            reset();
        }
    }

    private void reset() {
        pin = "";
        showDots();
    }

    private void showDots() {
        if (dots != null) {
            dots.update(pin.length(), pinLength);
        }
    }
}
