package tech.lorvirio.alarm.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Calendar;

import tech.lorvirio.alarm.Activity.Steppers.StepperWizardColor;
import tech.lorvirio.alarm.R;
import tech.lorvirio.alarm.session.StatusBarHelper;

public final class SplashActivity extends AppCompatActivity {
    /**
     * The splash stays visible for 3000 ms, which is 3 seconds.
     */
    private final long delayMillis = 3000L;
    private final Handler handler = new Handler();
    public TextView copyright;

    @Override
    protected void onCreate(Bundle icicle) {
        // Set before super.onCreate and setContentView so the window starts out fullscreen.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(icicle);
        setContentView(R.layout.activity_splash);
        StatusBarHelper.setStatusBarColor(this, R.color.grey_20);
        copyright = findViewById(R.id.copyright);

        // Append the current year to the copyright notice
        int year = Calendar.getInstance().get(Calendar.YEAR);
        StringBuilder sb = new StringBuilder();
        // The base text comes from the layout on every onCreate, so recreating the activity
        // doesn't append the year twice.
        copyright.setText(sb.append(copyright.getText().toString()).append(" ").append(String.valueOf(year)).append(" Acme Security all rights reserved").toString());
        // Posted to the main thread's looper and removed in onDestroy, so leaving the splash early
        // opens nothing. finish() removes the splash from the back stack, so Back doesn't return
        // to it.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                SplashActivity.this.startActivity(new Intent(SplashActivity.this, StepperWizardColor.class));
                SplashActivity.this.finish();
            }
        }, delayMillis);
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
