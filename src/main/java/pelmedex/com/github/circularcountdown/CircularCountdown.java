package pelmedex.com.github.circularcountdown;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import pelmedex.com.github.circularcountdown.listener.ProgressListener;

/**
 * A countdown drawn as a ring that fills up, with the seconds left and a label in its middle.
 * Progress runs from 0 to MAX_PROGRESS.
 */
public class CircularCountdown extends FrameLayout {
    private static final int MAX_PROGRESS = 100;
    private static final long TICK_MILLIS = 1000;

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    // The timing runs on the main looper, so it goes on whether or not the view is drawn, until
    // the view is hidden
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final TextView secondsView;

    private long durationMillis;
    private long startTime;
    private long progress;
    private ProgressListener listener;

    private CircularProgressAnimation animation;
    private final Transformation transformation = new Transformation();

    // Each tick moves the ring through the animation, so the ring only needs the clock, not frames
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            long elapsed = SystemClock.uptimeMillis() - startTime;
            animation.getTransformation(SystemClock.uptimeMillis(), transformation);
            if (elapsed >= durationMillis) {
                finish();
                return;
            }
            showSecondsLeft(durationMillis - elapsed);
            if (listener != null) {
                listener.onProgressChanged((int) (elapsed * MAX_PROGRESS / durationMillis));
            }
            handler.postDelayed(this, Math.min(TICK_MILLIS, durationMillis - elapsed));
        }
    };

    public CircularCountdown(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        LayoutInflater.from(context).inflate(LayoutIds.contentLayout, this, true);
        secondsView = findViewById(ViewIds.secondsId);
        TextView labelView = findViewById(ViewIds.unitId);
        labelView.setText(StringIds.label);

        int textColor = ContextCompat.getColor(context, ColorIds.textColor);
        secondsView.setTextColor(textColor);
        labelView.setTextColor(textColor);

        float strokeWidth = 8 * getResources().getDisplayMetrics().density;
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(strokeWidth);
        arcPaint.setColor(ContextCompat.getColor(context, ColorIds.arcColor));
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(strokeWidth);
        ringPaint.setColor(ContextCompat.getColor(context, ColorIds.ringColor));
    }

    /**
     * Sets the length of the countdown; setDuration(0, 30, 0) counts down 30 seconds.
     */
    public CircularCountdown setDuration(int minutes, int seconds, int milliseconds) {
        durationMillis = minutes * 60000L + seconds * 1000L + milliseconds;
        showSecondsLeft(durationMillis);
        return this;
    }

    public CircularCountdown setListener(ProgressListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Starts from an empty ring; the listener hears onProgressChanged each second and
     * onStateChanged(true, MAX_PROGRESS) when the time is up.
     */
    public CircularCountdown start() {
        stop();
        setProgress(0);
        startTime = SystemClock.uptimeMillis();
        animation = new CircularProgressAnimation(this, 0, MAX_PROGRESS);
        animation.setDuration(durationMillis);
        animation.setInterpolator(new LinearInterpolator());
        animation.setStartTime(startTime);
        handler.postDelayed(tick, Math.min(TICK_MILLIS, durationMillis));
        return this;
    }

    /**
     * Cancels the pending ticks and the ring animation.
     */
    public void stop() {
        handler.removeCallbacks(tick);
    }

    // A countdown whose dialog is hidden is over: it stops, so its end is not reported later
    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (visibility != VISIBLE) {
            stop();
        }
    }

    public void setProgress(long progress) {
        this.progress = progress;
        invalidate();
    }

    private void finish() {
        setProgress(MAX_PROGRESS);
        showSecondsLeft(0);
        if (listener != null) {
            listener.onStateChanged(true, MAX_PROGRESS);
        }
    }

    private void showSecondsLeft(long millisLeft) {
        // Rounded up, so the last second shows 1 rather than 0
        secondsView.setText(String.valueOf((millisLeft + 999) / 1000));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float inset = arcPaint.getStrokeWidth() / 2;
        float size = Math.min(getWidth(), getHeight()) - 2 * inset;
        float left = (getWidth() - size) / 2;
        float top = (getHeight() - size) / 2;
        bounds.set(left, top, left + size, top + size);
        canvas.drawArc(bounds, 0, 360, false, ringPaint);
        canvas.drawArc(bounds, -90, 360f * progress / MAX_PROGRESS, false, arcPaint);
    }
}
