package tech.lorvirio.alarm.Activity.Settings;

import android.app.PendingIntent;
import android.telephony.SmsManager;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.warkiz.widget.IndicatorSeekBar;

import java.util.ArrayList;
import java.util.HashMap;

import tech.lorvirio.alarm.ViewIds;
import tech.lorvirio.alarm.model.AlarmConfig;
import tech.lorvirio.alarm.model.AlarmPreset;
import tech.lorvirio.alarm.model.Site;
import tech.lorvirio.alarm.session.ActivityHelper;
import tech.lorvirio.alarm.session.SessionManager;

/**
 * Settings screen that edits five slot values and two relay delays on the shared userSite, and
 * sends SMS commands once a dialog confirms.
 */
public final class Settings extends AppCompatActivity implements SeekChangeListener, androidx.core.app.a_2.c_2,
        SettingsListener {

    /**
     * Set true by onSecondSeekChanged. Nothing here resets it, so once true it stays true for this
     * activity instance.
     */
    private boolean changedInM;
    /**
     * Set true by onFirstSeekChanged, which logs the same "changes2" tag as the second listener.
     */
    private boolean changedInK;
    /**
     * -1 means no mode chosen yet. refreshView then falls to the default branch, and
     * restoreSlot(-1) matches no slot and does nothing.
     */
    private int currentMode = -1;
    /**
     * Slot number 1 to 5. Any other value makes updateSlotView and restoreSlot do nothing.
     */
    private int currentIndex = -1;
    private ArrayList<String> itemList = new ArrayList<>();
    private String lastValue = "";
    private String currentPassword;
    private String backupFlags;
    private PendingIntent sentIntent;
    private String phone1;
    private String phone2;
    private String phone3;
    private String phone4;
    private String phone5;
    private String smsCode;
    private Boolean relay1Checked;
    private Boolean relay2Checked;
    private String relay1Value;
    private String relay2Value;
    private ActivityHelper currentData;
    private boolean autoStartEnabled;
    private boolean darkModeEnabled;
    private HashMap cache;
    /**
     * Static, so it is shared by every Settings instance. It must be set before refreshView runs
     * in mode 1, or setText throws NullPointerException.
     */
    public static TextInputEditText currentInput;
    /**
     * Static and shared. Every slot and relay edit on this screen writes into this one Site.
     */
    private static Site userSite;
    public SessionManager.PlainProgressDialog progressDialog;


    /**
     * Writes currentPassword into the slot given by index. A null or empty value passes null to
     * the Site setter, blanks the field and disables Remove. Add is re-enabled either way.
     */
    public final void updateSlotView(int index) {
        String button = "";
        String str;
        Site site;
        ImageView imageView;
        switch (index) {
            case 1:
                str = this.currentPassword;
                if (str == null || str.length() == 0) {
                    site = userSite;
                    site.s(null);
                    imageView = (ImageView) this.findViewCached(ViewIds.slot1Remove);
                    imageView.setEnabled(false);
                    ((EditText) this.findViewCached(ViewIds.slot1Edit)).setText("");
                } else {
                    site = userSite;
                    site.s(this.currentPassword);
                    ((EditText) this.findViewCached(ViewIds.slot1Edit)).setText(this.currentPassword);
                    imageView = (ImageView) this.findViewCached(ViewIds.slot1Remove);
                    imageView.setEnabled(true);
                }

                imageView = (ImageView) this.findViewCached(ViewIds.slot1Add);
                imageView.setEnabled(true);
                break;
            case 2:
                str = this.currentPassword;
                if(str == null  || str.length() == 0) {
                    site = userSite;
                    site.t(null);
                    ImageView imageView2 = (ImageView) this.findViewCached(ViewIds.slot2Remove);
                    imageView2.setEnabled(false);
                    ((EditText) this.findViewCached(ViewIds.slot2Edit)).setText(button);
                }else {
                    site = userSite;
                    site.t(this.currentPassword);
                    ((EditText) this.findViewCached(ViewIds.slot2Edit)).setText(this.currentPassword);
                    imageView = (ImageView) this.findViewCached(ViewIds.slot2Remove);
                    imageView.setEnabled(true);
                }

                imageView = (ImageView) this.findViewCached(ViewIds.slot1Add);
                imageView.setEnabled(true);
                break;
            case 3:
                str = this.currentPassword;
                if (str == null || str.length() == 0) {
                    site = userSite;
                    site.u(null);
                    imageView = (ImageView) this.findViewCached(ViewIds.slot3Remove);
                    imageView.setEnabled(false);
                    ((EditText) this.findViewCached(ViewIds.slot3Edit)).setText(button);
                } else {
                    site = userSite;
                    site.u(this.currentPassword);
                    ((EditText) this.findViewCached(ViewIds.slot3Edit)).setText(this.currentPassword);
                    imageView = (ImageView) this.findViewCached(ViewIds.slot3Remove);
                    imageView.setEnabled(true);
                }
                imageView = (ImageView) this.findViewCached(ViewIds.slot3Add);
                imageView.setEnabled(true);
                break;
            case 4:
                str = this.currentPassword;
                if (str == null || str.length() == 0) {
                    site = userSite;
                    site.v(null);
                    imageView = (ImageView) this.findViewCached(ViewIds.slot4Remove);
                    imageView.setEnabled(false);
                    ((EditText) this.findViewCached(ViewIds.slot4Edit)).setText(button);
                } else {
                    site = userSite;
                    site.v(this.currentPassword);
                    ((EditText) this.findViewCached(ViewIds.slot4Edit)).setText(this.currentPassword);
                    imageView = (ImageView) this.findViewCached(ViewIds.slot4Remove);
                    imageView.setEnabled(true);
                }
                imageView = (ImageView) this.findViewCached(ViewIds.slot4Add);
                imageView.setEnabled(true);
                break;
            case 5:
                str = this.currentPassword;
                if (str == null || str.length() == 0) {
                    site = userSite;
                    site.w(null);
                    imageView = (ImageView) this.findViewCached(ViewIds.slot5Remove);
                    imageView.setEnabled(false);
                    ((EditText) this.findViewCached(ViewIds.slot5Edit)).setText(button);
                } else {
                    site = userSite;
                    site.w(this.currentPassword);
                    ((EditText) this.findViewCached(ViewIds.slot5Edit)).setText(this.currentPassword);
                    imageView = (ImageView) this.findViewCached(ViewIds.slot5Remove);
                    imageView.setEnabled(true);
                }
                imageView = (ImageView) this.findViewCached(ViewIds.slot5Add);
                imageView.setEnabled(true);
                break;
        }

    }

    /**
     * Mode 3 updates the first relay block and any other mode updates the second. Runs for modes 3
     * and 4 from refreshView.
     */
    public final void updateRelayDelay() {
        float value = 1.0F;
        String relayTime = "00";
        IndicatorSeekBar seekBar;
        String stored;
        if (this.currentMode == 3) {
            // relay1Checked is a Boolean, so a null value throws NullPointerException when unboxed
            // here.
            if (this.relay1Checked) {
                AlarmPreset relay1 = userSite.n();
                // When checked, the preset stores "00" whatever relay1Value holds, and the seek
                // bar is hidden.
                relay1.e("00");
                CheckBox checkBox = (CheckBox) this.findViewCached(ViewIds.is0For2Check);
                checkBox.setChecked(true);
                View view = (IndicatorSeekBar) this.findViewCached(ViewIds.relay2DelaySeek);
                view.setVisibility(View.GONE);
            } else {
                AlarmPreset relay1 = userSite.n();
                relay1.e(this.relay1Value);
                CheckBox checkBox = (CheckBox) this.findViewCached(ViewIds.is0For2Check);
                checkBox.setChecked(false);
                View view = (IndicatorSeekBar) this.findViewCached(ViewIds.relay2DelaySeek);
                view.setVisibility(View.VISIBLE);
            }

            // The bar shows the stored value even while it is hidden. For example, relay1Value
            // "15" gives progress 15.
            stored = this.relay1Value;
            seekBar = (IndicatorSeekBar) this.findViewCached(ViewIds.relay2DelaySeek);
            if (stored != null && stored.length() != 0) {
                // parseInt throws NumberFormatException on non-digit text such as "1.5". Null or
                // empty keeps the default of 1.
                value = Integer.parseInt(stored);
            }
        } else {
            AlarmConfig relay2;
            // Same Boolean unboxing rule as relay1Checked: null throws.
            if (this.relay2Checked) {
                CheckBox checkBox = (CheckBox) this.findViewCached(ViewIds.is0For3Check);
                checkBox.setChecked(true);
                View view = (IndicatorSeekBar) this.findViewCached(ViewIds.relay3DelaySeek);
                view.setVisibility(View.GONE);
                relay2 = userSite.o();
            } else {
                CheckBox checkBox = (CheckBox) this.findViewCached(ViewIds.is0For3Check);
                checkBox.setChecked(false);
                View view = (IndicatorSeekBar) this.findViewCached(ViewIds.relay3DelaySeek);
                view.setVisibility(View.VISIBLE);
                relay2 = userSite.o();
                relayTime = this.relay2Value;
            }
            // relayTime stays "00" when checked. Otherwise it is relay2Value, which may be null or
            // empty.
            relay2.e(relayTime);

            stored = this.relay2Value;
            seekBar = (IndicatorSeekBar) this.findViewCached(ViewIds.relay3DelaySeek);
            if (stored != null && stored.length() != 0) {
                value = Integer.parseInt(stored);
            }
        }

        seekBar.setProgress(value);
    }

    /**
     * Re-applies the pending edit of the current mode to the Site and the views. Modes other than
     * 1 to 4 restore the backed-up slot value.
     */
    public final void refreshView() {
        switch (this.currentMode) {
            case 1:
                EditText current = currentInput;
                Site site = userSite;
                // Puts whatever userSite.l() returns into the shared input. For modes 3 and 4 the
                // same value also starts the outgoing SMS text.
                current.setText(site.l());
                break;

            case 2:
                this.updateSlotView(this.currentIndex);
                break;

            case 3:
            case 4:
                this.updateRelayDelay();
                break;

            default:
                this.restoreSlot(this.currentIndex);
        }
    }

    /**
     * Puts backupFlags back into the slot given by index. A null or empty backup leaves the Site
     * and the views unchanged.
     */
    public final void restoreSlot(int index) {
        if (index == 1) {
            String button = this.backupFlags;
            if (button != null && button.length() != 0) {
                Site site = userSite;
                site.s(this.backupFlags);
                ((EditText) this.findViewCached(ViewIds.slot1Edit)).setText(this.backupFlags);
                ImageView imageView = (ImageView) this.findViewCached(ViewIds.slot1Remove);
                imageView.setEnabled(true);
                imageView = (ImageView) this.findViewCached(ViewIds.slot1Add);
                imageView.setEnabled(true);
            }
        }
        if (index == 2) {
            String button = this.backupFlags;
            if (button != null && button.length() != 0) {
                Site site = userSite;
                site.t(this.backupFlags);
                ((EditText) this.findViewCached(ViewIds.slot2Edit)).setText(this.backupFlags);
                ImageView imageView = (ImageView) this.findViewCached(ViewIds.slot2Remove);
                imageView.setEnabled(true);
                imageView = (ImageView) this.findViewCached(ViewIds.slot1Add);
                imageView.setEnabled(true);
            }
        }
        if (index == 3) {
            String button = this.backupFlags;
            if (button != null && button.length() != 0) {
                Site site = userSite;
                site.u(this.backupFlags);
                ((EditText) this.findViewCached(ViewIds.slot3Edit)).setText(this.backupFlags);
                ImageView imageView = (ImageView) this.findViewCached(ViewIds.slot3Remove);
                imageView.setEnabled(true);
                imageView = (ImageView) this.findViewCached(ViewIds.slot3Add);
                imageView.setEnabled(true);
            }
        }
        if (index == 4) {
            String button = this.backupFlags;
            if (button != null && button.length() != 0) {
                Site site = userSite;
                site.v(this.backupFlags);
                ((EditText) this.findViewCached(ViewIds.slot4Edit)).setText(this.backupFlags);
                ImageView imageView = (ImageView) this.findViewCached(ViewIds.slot4Remove);
                imageView.setEnabled(true);
                imageView = (ImageView) this.findViewCached(ViewIds.slot4Add);
                imageView.setEnabled(true);
            }
        }
        if (index == 5) {
            String button = this.backupFlags;
            if (button != null && button.length() != 0) {
                Site site = userSite;
                site.w(this.backupFlags);
                ((EditText) this.findViewCached(ViewIds.slot5Edit)).setText(this.backupFlags);
                ImageView imageView = (ImageView) this.findViewCached(ViewIds.slot5Remove);
                imageView.setEnabled(true);
                imageView = (ImageView) this.findViewCached(ViewIds.slot5Add);
                imageView.setEnabled(true);
            }
        }

    }

    public final int getCurrentMode() {
        return this.currentMode;
    }

    @Override
    public void onDialogCancelled(int index) {}

    public final int getCurrentIndex() {
        return this.currentIndex;
    }

    // Carries out the pending action of the current mode.
    @Override
    public void onSlotCleared(int index) {
        // Modes 3 and 4 send the delay stored in the preset, not the seek bar value, so
        // updateRelayDelay must have stored it first.
        switch (this.currentMode) {
            case 1:
                this.sendMediaCommand();
                break;
            case 2:
                this.saveContactNumber(this.smsCode, this.currentIndex);
                break;
            case 3: {
                Site site = userSite;
                AlarmPreset relay1 = userSite.n();
                String relayTime = relay1.b();
                // The last argument picks relay 1. Mode 4 passes 2.
                this.sendSmsMessage(site, relayTime, 1);
                break;
            }
            case 4: {
                Site site = userSite;
                AlarmConfig relay2 = userSite.o();
                String relayTime = relay2.b();
                this.sendSmsMessage(site, relayTime, 2);
                break;
            }
            case 5:
                this.clearContactNumber(this.currentIndex);
                break;
            case 10: {
                SmsManager smsManager = SmsManager.getDefault();
                // This string is only logged. The message is built again below.
                String prefix = userSite.l().toString() + "nm";
                Log.i("cc****", prefix + this.lastValue);
                String phone = userSite.m();
                // Format is l() + "nm" + lastValue. For example, l() giving "1234" and lastValue
                // "07" gives "1234nm07". lastValue starts empty, which sends just the prefix and
                // "nm".
                String message = userSite.l().toString() + "nm" + this.lastValue;
                // Sent to the number from userSite.m(). sentIntent reports the send result and may
                // be null, in which case no report is delivered. No delivery intent is passed.
                smsManager.sendTextMessage(phone, null, message, this.sentIntent, null);
                break;
            }
        }

    }

    public final String getValue1() {
        return this.phone1;
    }

    public final String getValue2() {
        return this.phone2;
    }

    public final String getValue3() {
        return this.phone3;
    }

    @Override
    public void onFirstSeekChanged(boolean isNormal) {
        // Only raises the flag. The isNormal argument is ignored.
        Log.i("listner****", "changes2");
        this.changedInK = true;
    }

    public final String getValue4() {
        return this.phone4;
    }

    public final String getValue5() {
        return this.phone5;
    }

    @Override
    public void onSecondSeekChanged(boolean isNormal) {
        Log.i("listner****", "changes2");
        // Only raises the flag. The isNormal argument is ignored.
        this.changedInM = true;
    }

    public final String getRelay1Value() {
        return this.relay1Value;
    }

    @Override
    public void onListSelected(int index, ArrayList<String> list) {}

    public final String getRelay2Value() {
        return this.relay2Value;
    }

    @Override
    public void onItemSelected(int index) {}

    public final SessionManager.PlainProgressDialog getProgressDialog() {
        return this.progressDialog;
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed already closes the activity by default. The extra finish() makes
        // sure it closes even if back handling is overridden higher up.
        super.onBackPressed();
        this.finish();
    }
}
