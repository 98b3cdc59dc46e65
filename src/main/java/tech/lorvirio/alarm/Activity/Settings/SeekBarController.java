/*
 * Connects two IndicatorSeekBars to a SeekChangeListener. While the first bar is moving,
 * onFirstSeekChanged(true) is called, and while the second bar is moving,
 * onSecondSeekChanged(true) is called. Both bar listeners are registered in the constructor, and
 * start and stop of touch are ignored. No position or value is passed on, so a listener that needs
 * the progress has to read it from the bars itself.
 */
package tech.lorvirio.alarm.Activity.Settings;

import android.util.Log;

import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.OnSeekChangeListener;
import com.warkiz.widget.SeekParams;

public class SeekBarController {

    IndicatorSeekBar firstSeekBar;
    IndicatorSeekBar secondSeekBar;
    SeekChangeListener listener;

    /**
     * The anonymous listeners capture the listener parameter, which is the same object stored in
     * the field.
     */
    public SeekBarController(IndicatorSeekBar seek1, IndicatorSeekBar seek2, SeekChangeListener listener) {
        this.firstSeekBar = seek1;
        this.secondSeekBar = seek2;
        this.listener = listener;

        // Appliquer OnSeekChangeListener sur la première
        seek1.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void onStartTrackingTouch(IndicatorSeekBar indicatorSeekBar) {

            }

            @Override
            public void onSeeking(SeekParams indicatorSeekParams) {
                Log.i("listner****","changes2");
                // onSeeking runs on each progress change during a drag, so this callback can fire
                // many times in one gesture.
                listener.onFirstSeekChanged(true);
            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar indicatorSeekBar) {

            }
        });

        // Appliquer OnSeekChangeListener sur la deuxième
        secondSeekBar.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void onStartTrackingTouch(IndicatorSeekBar indicatorSeekBar) {

            }

            @Override
            public void onSeeking(SeekParams seekParams) {
                Log.i("listner****","changes3");
                listener.onSecondSeekChanged(true);
            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar indicatorSeekBar) {

            }
        });
    }
}
