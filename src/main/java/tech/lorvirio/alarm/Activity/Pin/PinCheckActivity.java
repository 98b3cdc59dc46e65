/*
 * PIN entry screen with two roles, chosen by whether the "oldPin" preference is empty. If it is
 * empty, the completed four-digit PIN is saved as "FIRST_PIN" and ConfirmPinCheckActivity opens to
 * confirm it. Otherwise the entry is compared with "oldPin": a match opens SiteListActivity, and a
 * mismatch shows an error toast and keeps this screen. The same emptiness test runs in onCreate to
 * pick the prompt and in onComplete to pick the branch, and both successful paths finish this
 * activity.
 */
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
            // The preference is read on every completion rather than cached, so a PIN saved by the
            // confirmation screen is picked up.
            String storedPin = SessionManager.getInstance().getPref(PinCheckActivity.this, "oldPin", "");
            // A null value and an empty string both mean no PIN has been set yet.
            boolean isEmpty = storedPin == null || storedPin.length() == 0;
            // No PIN stored yet: remember the first entry and ask for confirmation
            if (isEmpty) {
                // Each new setup entry overwrites the previous one, so an abandoned confirmation
                // does not leave an old first PIN in use.
                SessionManager.getInstance().setPref(PinCheckActivity.this, "FIRST_PIN", pin);
                intent = new Intent(PinCheckActivity.this, ConfirmPinCheckActivity.class);
            }
            else {
                if (storedPin.equals(pin)) {
                    intent = new Intent(PinCheckActivity.this, SiteListActivity.class);
                }
                else {
                    PinCheckActivity.this.setMdToast(MDToast.makeText(PinCheckActivity.this.getApplicationContext(), "Code PIN incorrect. Veuillez réessayer.", MDToast.LENGTH_SHORT, MDToast.TYPE_ERROR));
                    PinCheckActivity.this.getMdToast().show();
                    // Returning here skips startActivity and finish, so the user stays on this
                    // screen and can retry.
                    return;
                }
            }
            // Both paths that reach this point have assigned intent; finishing keeps the back
            // button from returning to the PIN screen.
            PinCheckActivity.this.startActivity(intent);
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
        return this.mdToast;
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
        // During setup the layout's own text stays; it is replaced only once a PIN exists.
        this.profileName = findViewById(R.id.profile_name);
        String storedPin = SessionManager.getInstance().getPref(this, "oldPin", "");
        boolean isEmpty = storedPin == null || storedPin.length() == 0;
        if (!isEmpty) {
            this.profileName.setText("Veuillez entrer votre code PIN");
        }
        this.pinLockView = findViewById(R.id.pin_lock_view);
        this.indicatorDots = findViewById(R.id.indicator_dots);
        this.pinLockView.attachIndicatorDots(this.indicatorDots);
        this.pinLockView.setPinLockListener(this.pinListener);
        // Must stay equal to the confirmation screen's length of 4, or the two entries could never
        // match.
        this.pinLockView.setPinLength(4);
        this.pinLockView.setTextColor(ContextCompat.getColor(this, R.color.white));
        this.indicatorDots.setIndicatorType(2);
    }
}
