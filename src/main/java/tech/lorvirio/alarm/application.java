/*
 * Application subclass that, at process start, turns on AppCompat's loading of vector drawables
 * from resources.
 */
package tech.lorvirio.alarm;

import android.app.Application;

import androidx.appcompat.app.AppCompatDelegate;

public final class application extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }
}
