package tech.lorvirio.alarm.Activity.Pin;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.andrognito.pinlockview.IndicatorDots;
import com.andrognito.pinlockview.PinLockListener;
import com.andrognito.pinlockview.PinLockView;

import com.valdesekamdem.library.mdtoast.MDToast;
import tech.lorvirio.alarm.Activity.SiteList.SiteListActivity;
import tech.lorvirio.alarm.R;
import tech.lorvirio.alarm.session.SessionManager;

/**
 * Entry PIN screen. With no "oldPin" saved, it starts setup by recording the entry as "FIRST_PIN"
 * and opening ConfirmPinCheckActivity. Otherwise it checks the entry against "oldPin" and opens
 * the site list on a match.
 */
public final class PinCheckActivity extends AppCompatActivity {
    private final String tag = "PinLockView";
    /**
     * The Pin lock view.
     */
    public PinLockView pinLockView;
    /**
     * The Indicator dots.
     */
    public IndicatorDots indicatorDots;
    public MDToast mdToast;
    public TextView profileName;

    private final PinLockListener pinListener = new PinLockListener() {
        @Override
        public void onComplete(String pin) {
            Intent intent;
            boolean isEmpty;
            String str = SessionManager.getInstance().getPref(PinCheckActivity.this, "oldPin", "");
            // Null and empty are treated alike, so an empty stored value also restarts setup.
            if (str == null || str.length() == 0) {
                isEmpty = true;
            } else {
                isEmpty = false;
            }
            // No PIN stored yet: remember the first entry and ask for confirmation
            if (isEmpty) {
                // This is written before navigating because ConfirmPinCheckActivity reads it when
                // its own entry completes. It overwrites any earlier unconfirmed entry.
                SessionManager.getInstance().setPref(PinCheckActivity.this, "FIRST_PIN", pin);
                intent = new Intent(PinCheckActivity.this, ConfirmPinCheckActivity.class);
            }
            else {
                if (str.equals(pin)) {
                    intent = new Intent(PinCheckActivity.this, SiteListActivity.class);
                }
                else {
                    PinCheckActivity.this.setMdToast(MDToast.makeText(PinCheckActivity.this.getApplicationContext(), "Code PIN incorrect. Veuillez réessayer.", MDToast.LENGTH_SHORT, 3));
                    PinCheckActivity.this.getMdToast().show();
                    // Returning early means a wrong PIN neither navigates nor finishes, leaving
                    // the screen open for another try.
                    return;
                }
            }
            PinCheckActivity.this.startActivity(intent);
            // Finishing keeps Back from returning to this PIN prompt.
            PinCheckActivity.this.finish();
        }

        @Override
        public void onEmpty() {

        }

        @Override
        public void onPinChange(int pinLength, String intermediatePin) {
        }
    };

    public final MDToast getMdToast() {
        MDToast toast = this.mdToast;
        return toast;
    }

    public final void setMdToast(MDToast toast) {
        this.mdToast = toast;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.pin_check);
        Object findViewById3 = findViewById(R.id.profile_name);
        this.profileName = (TextView) findViewById3;
        boolean isEmpty;
        String str = SessionManager.getInstance().getPref(this, "oldPin", "");
        if (str == null || str.length() == 0) {
            isEmpty = true;
        } else {
            isEmpty = false;
        }
        // During first-time setup the label keeps the text from the layout. Only a stored PIN
        // switches it to the entry prompt.
        if (!isEmpty) {
            TextView textView2 = this.profileName;
            textView2.setText("Veuillez entrer votre code PIN");
        }
        Object findViewById = findViewById(R.id.pin_lock_view);
        this.pinLockView = (PinLockView) findViewById;
        Object findViewById2 = findViewById(R.id.indicator_dots);
        this.indicatorDots = (IndicatorDots) findViewById2;
        PinLockView pinLockView2 = this.pinLockView;
        IndicatorDots indicatorDots2 = this.indicatorDots;
        pinLockView2.attachIndicatorDots(indicatorDots2);
        PinLockView pinLockView3 = this.pinLockView;
        pinLockView3.setPinLockListener(this.pinListener);
        PinLockView pinLockView4 = this.pinLockView;
        // This must match ConfirmPinCheckActivity's length so the confirmed PIN can equal
        // "FIRST_PIN".
        pinLockView4.setPinLength(4);
        PinLockView pinLockView5 = this.pinLockView;
        pinLockView5.setTextColor(ContextCompat.getColor(this, R.color.white));
        IndicatorDots indicatorDots3 = this.indicatorDots;
        indicatorDots3.setIndicatorType(2);
    }
}
