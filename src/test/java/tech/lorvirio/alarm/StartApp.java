/*
 * Walks the app from its launcher intent through up to three screens, printing the class and the
 * visible texts of each. For each screen it idles the main looper 3 s so a delayed start can fire,
 * clicks the intro's skip button when present, then follows the next started intent. It stops
 * early when a screen starts nothing.
 */
package tech.lorvirio.alarm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * Starts the app as the launcher would (the manifest's MAIN/LAUNCHER activity) and follows the
 * screens it opens, printing what each shows. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The bound of 3 covers the splash, the intro and the PIN screen, and a null intent ends
        // the walk sooner.
        for (int screen = 0; screen < 3 && intent != null; screen++) {
            Activity activity = Robolectric.buildActivity(activityClass(intent), intent).setup().get();
            System.out.println("== " + activity.getClass().getSimpleName());
            print(activity.getWindow().getDecorView());
            // The splash moves on after 3 s; the intro's "Suivant" leads through its pages
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            View skip = activity.findViewById(R.id.btn_skip);
            // Four clicks take the intro through its three later pages and then start the PIN
            // screen from the last one. Screens without btn_skip are not clicked.
            for (int page = 0; skip != null && page < 4; page++) {
                skip.performClick();
                shadowOf(Looper.getMainLooper()).idle();
            }
            intent = shadowOf(activity).getNextStartedActivity();
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            // A class name that cannot be loaded becomes an IllegalStateException, which fails the
            // run.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void print(View view) {
        // Returning on any view that is not VISIBLE skips its whole subtree, so hidden rows print
        // nothing.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons and EditTexts extend TextView, so their non-empty texts are printed too.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
