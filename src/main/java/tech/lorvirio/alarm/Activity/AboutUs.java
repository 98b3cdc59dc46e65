/*
 * Shows a static about screen. It inflates the about layout and tints the status bar with the
 * grey_20 color through StatusBarHelper, and does nothing else.
 */
package tech.lorvirio.alarm.Activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import tech.lorvirio.alarm.R;
import tech.lorvirio.alarm.session.StatusBarHelper;

public final class AboutUs extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_app_simple);
        StatusBarHelper.setStatusBarColor(this, R.color.grey_20);
    }
}
