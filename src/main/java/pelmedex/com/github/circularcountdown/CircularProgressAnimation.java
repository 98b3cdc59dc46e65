/*
 * Animates a CircularCountdown's progress from a start value to an end value. On each frame it
 * computes a linearly interpolated value and passes it to the bar through setProgress.
 */
package pelmedex.com.github.circularcountdown;

import android.view.animation.Animation;
import android.view.animation.Transformation;

public final class CircularProgressAnimation extends Animation {
    private final CircularCountdown progressBar;
    private final float startValue;
    private final float endValue;

    public CircularProgressAnimation(CircularCountdown progressBar, float startValue, float endValue) {
        this.progressBar = progressBar;
        this.startValue = startValue;
        this.endValue = endValue;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        super.applyTransformation(interpolatedTime, t);
        // Linear interpolation between the start and end progress values
        float current = startValue + ((endValue - startValue) * interpolatedTime);
        // The cast truncates toward zero. For example, going from 0 to 10 at interpolatedTime 0.55
        // gives 5.5, so the bar is set to 5.
        progressBar.setProgress((long)current);
    }
}
