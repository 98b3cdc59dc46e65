/*
 * Second step of PIN setup: a four-digit entry is compared with the "FIRST_PIN" preference that
 * PinCheckActivity saved just before opening this screen. On a match the entry is stored as
 * "oldPin", SiteListActivity is started and this screen finishes. On a mismatch an error toast is
 * shown and the screen stays open for another try. onCreate must wire the listener and PIN length
 * before any input can reach onComplete.
 */
package tech.lorvirio.alarm.Activity.Pin;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.andrognito.pinlockview.IndicatorDots;
import com.andrognito.pinlockview.PinLockListener;
import com.andrognito.pinlockview.PinLockView;

import com.valdesekamdem.library.mdtoast.MDToast;
import tech.lorvirio.alarm.Activity.SiteList.SiteListActivity;
import tech.lorvirio.alarm.R;
import tech.lorvirio.alarm.session.SessionManager;

public final class ConfirmPinCheckActivity extends AppCompatActivity {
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

    /**
     * Only onComplete acts; emptying the field or typing single digits does nothing here.
     */
    private final PinLockListener pinListener = new PinLockListener() {
        @Override
        public void onComplete(String pin) {
            String firstPin = SessionManager.getInstance().getPref(ConfirmPinCheckActivity.this, "FIRST_PIN", "");
            // With no first PIN stored, a completed entry is silently ignored: no toast and no
            // navigation, so the user stays on this screen.
            if (!(firstPin == null || firstPin.length() == 0)) {
                if (firstPin.equals(pin)) {
                    // PinCheckActivity reads "oldPin" to choose between setup and verification, so
                    // after this write later launches check the PIN instead of asking for a new
                    // one.
                    SessionManager.getInstance().setPref(ConfirmPinCheckActivity.this, "oldPin", pin);
                    Intent intent = new Intent(ConfirmPinCheckActivity.this, SiteListActivity.class);
                    ConfirmPinCheckActivity.this.startActivity(intent);
                    // Finishing removes the confirmation screen, so going back from the site list
                    // does not return here.
                    ConfirmPinCheckActivity.this.finish();
                }
                else {
                    // "FIRST_PIN" is left unchanged on a mismatch, so each retry is compared with
                    // the same first entry.
                    ConfirmPinCheckActivity.this.setMdToast(MDToast.makeText(ConfirmPinCheckActivity.this.getApplicationContext(), "Les deux codes PIN ne correspondent pas. Veuillez réessayer.", MDToast.LENGTH_SHORT, MDToast.TYPE_ERROR));
                    ConfirmPinCheckActivity.this.getMdToast().show();
                }
            }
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
        // Window features have to be requested before setContentView adds the content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.pin_check_confirm);
        this.pinLockView = findViewById(R.id.pin_lock_view);
        this.indicatorDots = findViewById(R.id.indicator_dots);
        this.pinLockView.attachIndicatorDots(this.indicatorDots);
        this.pinLockView.setPinLockListener(this.pinListener);
        // PinCheckActivity also sets a length of 4, so the first entry and its confirmation can be
        // equal.
        this.pinLockView.setPinLength(4);
        this.pinLockView.setTextColor(ContextCompat.getColor(this, R.color.white));
        this.indicatorDots.setIndicatorType(2);
    }
}
