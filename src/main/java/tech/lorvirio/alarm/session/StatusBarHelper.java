package tech.lorvirio.alarm.session;

import android.app.Activity;
import android.graphics.Color;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

/**
 * Colours the system status bar of a screen.
 */
public final class StatusBarHelper {

    private StatusBarHelper() {
    }

    public static void setStatusBarColor(Activity activity, int colorRes) {
        setColor(activity, ContextCompat.getColor(activity, colorRes));
    }

    /**
     * The intro pages carry their own background colours, so the status bar lets them show through.
     */
    public static void styleSystemBar(Activity activity) {
        setColor(activity, Color.TRANSPARENT);
    }

    private static void setColor(Activity activity, int color) {
        Window window = activity.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
    }
}
