package tech.lorvirio.alarm;

import android.app.Application;
import android.content.Context;

import androidx.appcompat.app.AppCompatDelegate;

public final class application extends Application {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Lets AppCompat load vector drawables referenced from resources on older platform
        // versions.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }
}
