/*
 * Runs the settings screen of an alarm unit that is driven by SMS. It shows the unit's number and
 * code, five user phone slots with master marks, and a name and delay for two relays, all read
 * from the current Site kept by SessionManager. Each action button records a mode (and a slot
 * index where needed), shows the progress dialog and asks ActivityHelper for SMS permissions;
 * onPermissionsGranted then builds and sends the SMS for that mode with sentPI attached. The
 * receiver registered in onCreate gets the send result: on a known failure it shows a toast and
 * refreshView puts the changed field back, and on success it writes the Site into the site list
 * and saves that list as JSON under "MRECEIVERList". Relay names skip the SMS and are saved
 * straight away. Static fields and the nested Companion let code outside the activity reach the
 * current site, the pending password, the countdown dialog and the toast.
 */
package tech.lorvirio.alarm.Activity.Settings;

import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.google.gson.Gson;

import com.google.android.material.textfield.TextInputEditText;
import com.valdesekamdem.library.mdtoast.MDToast;
import com.warkiz.widget.IndicatorSeekBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import tech.lorvirio.alarm.Activity.AboutUs;
import tech.lorvirio.alarm.R;
import tech.lorvirio.alarm.ViewIds;
import tech.lorvirio.alarm.model.AlarmConfig;
import tech.lorvirio.alarm.model.AlarmPreset;
import tech.lorvirio.alarm.model.Site;
import tech.lorvirio.alarm.session.ActivityHelper;
import tech.lorvirio.alarm.session.SessionManager;
import tech.lorvirio.alarm.session.StatusBarHelper;

/**
 * Implements SeekChangeListener so the two delay bars can report movement, and receives permission
 * outcomes through the onPermissions overrides; onPermissionsGranted is the one place where each
 * SMS command is sent. Per-command state lives in instance fields set by the click handlers, while
 * the site data, the toast and the countdown dialog sit in static fields.
 */
public final class Settings extends AppCompatActivity
        implements SeekChangeListener, ActivityCompat.OnRequestPermissionsResultCallback, SettingsListener {
    /**
     * These static fields are shared by every instance and outlive any single activity. The send,
     * save and clear methods read userSite from here, so it must be set first.
     * These fields are static so the Companion accessors can reach them. They hold the latest
     * instance's values and outlive it.
     */
    private static AppCompatActivity activity;
    /**
     * Countdown dialog created by the receiver after a successful send, with the mode plus 10 as
     * its second argument; Companion.showDialog shows it and Companion.dismissDialog hides it. It
     * stays null until the first confirmed command.
     */
    private static SessionManager.CountdownDialog countdownDialog;
    /**
     * Set in onCreate to the password input, so refreshView, showPasswordError and savePassword
     * can write a code into it without holding the activity.
     */
    public static TextInputEditText currentInput;
    /**
     * Holds the toast most recently built. Each message is stored here first and then shown
     * through getMdToast, so a show acts on the last toast set.
     */
    public static MDToast mdToast;
    /**
     * New password taken from the change dialog. sendPasswordCommand puts it in front of "mp", and
     * Companion.savePassword copies it into the Site as the new code.
     */
    private static String password;
    /**
     * The Site being edited, taken from SessionManager.getCurrentSite() in onCreate. Number and
     * delay edits are written into this object before the SMS goes out; the receiver stores it in
     * the list when the send succeeds, and refreshView puts values back when it fails.
     */
    private static Site userSite;
    /**
     * Site list from SessionManager.getSites(). Entries are matched to userSite by unit phone and
     * replaced, and the list is cast to ArrayList when it is handed back to
     * SessionManager.setSites.
     */
    private static List<Site> userSites;
    /**
     * Single Companion instance; it has no fields and only forwards to the static members of
     * Settings.
     */
    public static final Companion Companion = new Companion();
    /**
     * The SMS_SENT receiver registered in onCreate, kept so onDestroy can unregister the same
     * object.
     */
    private BroadcastReceiver receiver;
    /**
     * -1 until a button starts a command. Each button sets it before requestPermissions so the
     * SENT receiver knows what to store.
     * -1 means no mode chosen yet. refreshView then falls to the default branch, and
     * restoreSlot(-1) matches no slot and does nothing.
     */
    private int currentMode = -1;
    /**
     * The phone slot, 1 to 5, that the current add or remove command targets.
     * Slot number 1 to 5. Any other value makes updateSlotView and restoreSlot do nothing.
     */
    private int currentIndex = -1;
    /**
     * Set true when the user checks the delay box or moves its bar (onFirstSeekChanged for relay 2,
     * onSecondSeekChanged for relay 3). It decides whether saving reads the seek bar.
     */
    private boolean relay2DelayEdited;
    private boolean relay3DelayEdited;
    /**
     * Copies of the five user numbers. onCreate fills them from userSite to decide how each slot
     * looks, and the master-save button refreshes them from the Site before it builds the flags;
     * adding or removing a number does not update them.
     */
    private String phone1;
    private String phone2;
    private String phone3;
    private String phone4;
    private String phone5;
    /**
     * Number typed in a slot, kept from the save click until onPermissionsGranted hands it to
     * saveContactNumber.
     */
    private String newPhone;
    /**
     * Broadcast PendingIntent created in onCreate and passed as the sent intent of every SMS, so
     * each send outcome reaches the receiver.
     */
    private PendingIntent sentPI;
    /**
     * Shown by each action just before permissions are requested and hidden by the receiver when
     * the send result arrives.
     */
    public SessionManager.PlainProgressDialog progressDialog;
    /**
     * Number that saveContactNumber replaced; updateSlotView writes it back into the Site and the
     * field when the send fails. Null or empty means the slot was empty before the add.
     */
    private String previousPhone;
    /**
     * Number that clearContactNumber took out of a slot; restoreSlot puts it back when the send
     * fails.
     */
    private String removedPhone;
    private String relay2Label;
    private String relay3Label;
    /**
     * Delay text of the first relay row, two digits such as "05", with "00" for none. onCreate
     * sets it from the stored delay, and saveRelay2 sets it to the stored delay before overwriting
     * that delay, so it holds the value in force before the save; updateRelayDelay and the
     * unchecked-save test both read it.
     */
    private String relay2Time;
    /**
     * Same role as relay2Time for the second relay row, set by onCreate and saveRelay3.
     */
    private String relay3Time;
    /**
     * Whether the first relay row had a delay when onCreate ran; later saves do not change it.
     * updateRelayDelay uses it to restore the checkbox and the stored delay after a failed mode 3
     * send. It stays null when onCreate found no current site.
     */
    private Boolean relay2DelayActive;
    /**
     * Same as relay2DelayActive for the second relay row and mode 4.
     */
    private Boolean relay3DelayActive;
    /**
     * Built in onCreate from both delay bars and this activity; onFirstSeekChanged and
     * onSecondSeekChanged are the listener methods that mark a bar as edited.
     */
    public SeekBarController seekBarController;
    /**
     * Master string sent after "nm" in mode 10: five characters of "1" or "0", one per slot in
     * order. The master-save button rebuilds it each time, and the receiver reads its characters
     * back when the send succeeds.
     */
    private String masterFlags = "";
    /**
     * On-screen master tick of each slot. onCreate sets them from the Site and the circle click
     * handlers flip them; they reach the Site only through masterFlags after a successful mode 10
     * send.
     */
    private boolean phone1Master;
    private boolean phone2Master;
    private boolean phone3Master;
    private boolean phone4Master;
    private boolean phone5Master;

    /**
     * List of permissions
     */
    private ArrayList<String> permissions = new ArrayList<>();
    /**
     * Requests runtime permissions for this activity and receives the system result forwarded from
     * onRequestPermissionsResult.
     */
    private ActivityHelper activityHelper;
    /**
     * Map from view id to view, created when first needed and filled on first lookup by
     * findViewCached.
     */
    private HashMap<Integer, View> viewCache;

    /**
     * Returns the instance stored in onCreate; Companion uses it as the context for toasts and for
     * the preference write in savePassword.
     */
    public static final AppCompatActivity getActivity() {
        return activity;
    }

    public static final TextInputEditText getCurrentInput() {
        return currentInput;
    }

    public static final MDToast getMdToast() {
        return mdToast;
    }

    /**
     * Adds the three SMS permissions to the list and asks ActivityHelper for them with request
     * code 1. Nothing is sent here: the command runs from onPermissionsGranted, which reads the
     * mode and index the caller set beforehand.
     */
    private final void startAPI23Permissions(boolean firstRun, boolean repeat) {
        permissions.add("android.permission.SEND_SMS");
        permissions.add("android.permission.READ_SMS");
        permissions.add("android.permission.RECEIVE_SMS");
        this.activityHelper.requestPermissions(this.permissions, "Explain here why the app needs permissions", 1);
    }

    public static final String getPassword() {
        return password;
    }

    /**
     * Static entry points for the SMS receiver, which reaches the Companion through the class.
     */
    public static final void dismissDialog() {
        Companion.dismissDialog();
    }

    public static final void savePassword() {
        Companion.savePassword();
    }

    // Sends "<code>d<index><value>" to the alarm's phone number
    private final void sendRelayDelay(Site site, String value, int index) {
        // Logs the delay and the row index as JSON strings under the same tag before sending.
        Log.i("cc***", (new Gson()).toJson(value));
        Log.i("cc***", (new Gson()).toJson(index));
        SmsManager smsManager = SmsManager.getDefault();
        String phone = site.getPhone();
        // Example: code "1234", index 1 and value "05" build "1234d105". Index 1 is used for the
        // first relay row in mode 3 and index 2 for the second row in mode 4.
        String message = site.getCode().toString() + "d" + index + value;
        // Only a sent intent is attached, so the receiver learns that the SMS left the phone, not
        // that the unit acted on it.
        smsManager.sendTextMessage(phone, null, message, this.sentPI, null);
    }

    public static final SessionManager.CountdownDialog getCountdownDialog() {
        return countdownDialog;
    }

    public static final List<Site> getUserSites() {
        return userSites;
    }

    public static final Site getUserSite() {
        return userSite;
    }

    public static final void setMdToast(MDToast toast) {
        mdToast = toast;
    }

    public static final void setPassword(String value) {
        password = value;
    }

    public static final void setCountdownDialog(SessionManager.CountdownDialog value) {
        countdownDialog = value;
    }

    /**
     * Static route used by every action handler. The caller must set currentMode, and currentIndex
     * or newPhone where they apply, before calling, because onPermissionsGranted and the receiver
     * read them later.
     */
    public static final void requestPermissions(Settings settings, boolean firstRun, boolean repeat) {
        settings.startAPI23Permissions(firstRun, repeat);
    }

    // Stores the number in the given slot and sends "<code>n<index><number>"
    private final void saveContactNumber(String number, int index) {
        // Only indexes 1 to 5 change the Site. previousPhone is taken before the new number is
        // written, so a failed send can put the old one back through updateSlotView. The SMS below
        // is built and sent for any index.
        if (index == 1) {
            previousPhone = userSite.getUserPhone1();
            userSite.setUserPhone1(number);
            // Remove is enabled at once, before the send result, because the Site slot now holds a
            // number.
            this.findViewCached(ViewIds.remove_n1).setEnabled(true);
        } else if (index == 2) {
            previousPhone = userSite.getUserPhone2();
            userSite.setUserPhone2(number);
            this.findViewCached(ViewIds.remove_n2).setEnabled(true);
        } else if (index == 3) {
            previousPhone = userSite.getUserPhone3();
            userSite.setUserPhone3(number);
            this.findViewCached(ViewIds.remove_n3).setEnabled(true);
        } else if (index == 4) {
            previousPhone = userSite.getUserPhone4();
            userSite.setUserPhone4(number);
            this.findViewCached(ViewIds.remove_n4).setEnabled(true);
        } else if (index == 5) {
            previousPhone = userSite.getUserPhone5();
            userSite.setUserPhone5(number);
            this.findViewCached(ViewIds.remove_n5).setEnabled(true);
        }

        // Message is the code, "n", the slot index and the number, sent to the unit's own phone.
        // Example: code "1234", slot 2 and "12345678" give "1234n212345678".
        SmsManager smsManager = SmsManager.getDefault();
        String phone = userSite.getPhone();
        String message = userSite.getCode().toString() + "n" + index + number;
        smsManager.sendTextMessage(phone, null, message, this.sentPI, null);
    }

    /**
     * Sends the new password followed by "mp" without the current code, for example "4321mp". The
     * Site keeps its old code until Companion.savePassword runs.
     */
    private final void sendPasswordCommand() {
        SmsManager sms = SmsManager.getDefault();
        String phone = userSite.getPhone();
        String message = password + "mp";
        sms.sendTextMessage(phone, null, message, this.sentPI, null);
    }

    // Clears the number in the given slot and sends "<code>n<index>"
    private final void clearContactNumber(int index) {
        // For indexes 1 to 5 it saves the old number in removedPhone, nulls it in the Site, blanks
        // the field and disables Remove, all before the SMS is sent; restoreSlot reverses these
        // steps if the send fails.
        if (index == 1) {
            this.removedPhone = userSite.getUserPhone1();
            userSite.setUserPhone1(null);
            ((EditText) this.findViewCached(ViewIds.phoneN1)).setText("");
            this.findViewCached(ViewIds.remove_n1).setEnabled(false);
        } else if (index == 2) {
            this.removedPhone = userSite.getUserPhone2();
            userSite.setUserPhone2(null);
            ((EditText) this.findViewCached(ViewIds.phoneN2)).setText("");
            this.findViewCached(ViewIds.remove_n2).setEnabled(false);
        } else if (index == 3) {
            this.removedPhone = userSite.getUserPhone3();
            userSite.setUserPhone3(null);
            this.findViewCached(ViewIds.remove_n3).setEnabled(false);
            EditText input = (EditText) this.findViewCached(ViewIds.phoneN3);
            input.setText("");
        } else if (index == 4) {
            this.removedPhone = userSite.getUserPhone4();
            userSite.setUserPhone4(null);
            this.findViewCached(ViewIds.remove_n4).setEnabled(false);
            EditText input = (EditText) this.findViewCached(ViewIds.phoneN4);
            input.setText("");
        } else if (index == 5) {
            this.removedPhone = userSite.getUserPhone5();
            this.findViewCached(ViewIds.remove_n5).setEnabled(false);
            userSite.setUserPhone5(null);
            EditText input = (EditText) this.findViewCached(ViewIds.phoneN5);
            input.setText("");
        }

        // The command is the code, "n" and the index with no number after it. Example: code "1234"
        // and slot 3 give "1234n3".
        SmsManager smsManager = SmsManager.getDefault();
        String phone = userSite.getPhone().toString();
        String message = userSite.getCode() + "n" + index;
        smsManager.sendTextMessage(phone, null, message, this.sentPI, null);
    }

    public final void setPhone2Master(boolean enabled) {
        this.phone2Master = enabled;
    }

    public final void setPhone3Master(boolean enabled) {
        this.phone3Master = enabled;
    }

    public final void setPhone4Master(boolean enabled) {
        this.phone4Master = enabled;
    }

    public final void setPhone5Master(boolean enabled) {
        this.phone5Master = enabled;
    }

    public final void setCurrentIndex(int index) {
        this.currentIndex = index;
    }

    public final void setNewPhone(String value) {
        this.newPhone = value;
    }

    public final void setPhone1(String value) {
        this.phone1 = value;
    }

    public final void setPhone2(String value) {
        this.phone2 = value;
    }

    public final void setPhone3(String value) {
        this.phone3 = value;
    }

    public final void setPhone4(String value) {
        this.phone4 = value;
    }

    public final void setPhone5(String value) {
        this.phone5 = value;
    }

    public final void setRelay2Time(String value) {
        this.relay2Time = value;
    }

    public final void setRelay3Time(String value) {
        this.relay3Time = value;
    }

    /**
     * Looks the id up in the map and calls findViewById only on a miss. A view that is not found
     * is stored as null, and because get returns null for it again, the search repeats on each
     * later call.
     */
    public View findViewCached(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap<>();
        }

        View view = this.viewCache.get(id);
        if (view == null) {
            view = this.findViewById(id);
            this.viewCache.put(id, view);
        }

        return view;
    }

    public final void setRelay3DelayEdited(boolean value) {
        this.relay3DelayEdited = value;
    }

    public final void setRelay2DelayEdited(boolean value) {
        this.relay2DelayEdited = value;
    }

    public final void setMasterFlags(String value) {
        this.masterFlags = value;
    }

    /**
     * Builds the whole screen in one pass: reads the current site, fills the inputs, wires every
     * button, registers the SMS_SENT receiver and sets up the toolbar. userSite, userSites,
     * currentInput, activity and progressDialog are all set here, so every other method depends on
     * onCreate having run first.
     */
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.settings_activity);
        StatusBarHelper.setStatusBarColor(this, R.color.grey_20);
        activityHelper = new ActivityHelper(this);
        // The password field becomes the shared currentInput, which Companion and refreshView use
        // to show the new or restored code.
        TextInputEditText passwordInput = (TextInputEditText) findViewCached(ViewIds.etPassword);
        currentInput = passwordInput;
        // Stored statically so Companion and the toasts in the relay handlers can use this
        // activity as their context.
        activity = this;
        // One progress dialog is reused for every command on this screen.
        progressDialog = SessionManager.getInstance().newProgressDialog(this);
        // Edits act on this Site object, and the list entry with the same unit phone is later
        // replaced with it.
        userSite = SessionManager.getCurrentSite();
        userSites = SessionManager.getSites();
        // The controller gets both delay bars and this activity, whose seek callbacks set the
        // edited flags read by the relay save buttons.
        seekBarController = new SeekBarController((IndicatorSeekBar) findViewCached(ViewIds.relay2Delai),
                (IndicatorSeekBar) findViewCached(ViewIds.relay3Delai), this);
        // With no current site this whole block is skipped: the phone copies stay null, so every
        // slot below is set up as empty, and the relay checkboxes and the two Active flags keep
        // their defaults.
        if (userSite != null) {
            ((EditText) findViewCached(ViewIds.etSiteNumber)).setText(userSite.getPhone());
            ((TextInputEditText) findViewCached(ViewIds.etPassword)).setText(userSite.getCode());
            // Local copies used by the slot setup further down.
            phone1 = userSite.getUserPhone1();
            phone2 = userSite.getUserPhone2();
            phone3 = userSite.getUserPhone3();
            phone4 = userSite.getUserPhone4();
            phone5 = userSite.getUserPhone5();

            CheckBox is0For2 = (CheckBox) findViewCached(ViewIds.is0For2);
            View relay2Delai = findViewCached(ViewIds.relay2Delai);
            // getRelay1 fills the first relay row (relay2Name, is0For2, relay2Delai) and getRelay2
            // the second (relay3Name, is0For3, relay3Delai); the view names run one higher than
            // the model getters.
            AlarmPreset relay1 = userSite.getRelay1();
            if (relay1 != null && !TextUtils.isEmpty(relay1.getTitle())) {
                ((EditText) findViewCached(ViewIds.relay2Name)).setText(relay1.getTitle());
            }
            // A stored delay other than "00" checks the box, shows the bar and moves it to the
            // value; a missing preset or an empty delay is treated the same as "00".
            if (relay1 != null && !TextUtils.isEmpty(relay1.getDelay())) {
                // "00" means the relay has no delay
                if (relay1.getDelay().equals("00")) {
                    is0For2.setChecked(false);
                    relay2Time = "00";
                    relay2Delai.setVisibility(View.GONE);
                    relay2DelayActive = Boolean.FALSE;
                } else {
                    is0For2.setChecked(true);
                    relay2DelayActive = Boolean.TRUE;
                    // relay2Time keeps the stored text as is; the bar gets it through parseInt, so
                    // "07" shows as progress 7 and text that is not a whole number throws
                    // NumberFormatException.
                    relay2Time = relay1.getDelay().toString();
                    relay2Delai.setVisibility(View.VISIBLE);
                    ((IndicatorSeekBar) relay2Delai).setProgress(Integer.parseInt(relay1.getDelay()));
                }
            } else {
                is0For2.setChecked(false);
                relay2DelayActive = Boolean.FALSE;
                relay2Time = "00";
                relay2Delai.setVisibility(View.GONE);
            }

            // Same setup for the second relay row, using AlarmConfig's name instead of the preset
            // title.
            CheckBox is0For3 = (CheckBox) findViewCached(ViewIds.is0For3);
            View relay3Delai = findViewCached(ViewIds.relay3Delai);
            AlarmConfig relay2 = userSite.getRelay2();
            if (relay2 != null && !TextUtils.isEmpty(relay2.getName())) {
                ((EditText) findViewCached(ViewIds.relay3Name)).setText(relay2.getName());
            }
            if (relay2 != null && !TextUtils.isEmpty(relay2.getDelay())) {
                if (relay2.getDelay().equals("00")) {
                    is0For3.setChecked(false);
                    relay3Delai.setVisibility(View.GONE);
                    relay3DelayActive = Boolean.FALSE;
                    relay3Time = "00";
                } else {
                    is0For3.setChecked(true);
                    relay3Delai.setVisibility(View.VISIBLE);
                    relay3DelayActive = Boolean.TRUE;
                    relay3Time = relay2.getDelay().toString();
                    ((IndicatorSeekBar) relay3Delai).setProgress(Integer.parseInt(relay2.getDelay()));
                }
            } else {
                is0For3.setChecked(false);
                relay3DelayActive = Boolean.FALSE;
                relay3Time = "00";
                relay3Delai.setVisibility(View.GONE);
            }
        }

        ((CheckBox) findViewCached(ViewIds.is0For2)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                // Checking shows the bar and raises the edited flag so saving reads the bar;
                // unchecking only hides it and leaves the flag as it was, so a later unchecked
                // save still compares the old time.
                View relay2Delai = Settings.this.findViewCached(ViewIds.relay2Delai);
                if (checked) {
                    relay2Delai.setVisibility(View.VISIBLE);
                    Settings.this.setRelay2DelayEdited(true);
                } else {
                    relay2Delai.setVisibility(View.GONE);
                }
            }
        });
        ((CheckBox) findViewCached(ViewIds.is0For3)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                // Same behaviour for the second relay row and its edited flag.
                View relay3Delai = Settings.this.findViewCached(ViewIds.relay3Delai);
                if (checked) {
                    relay3Delai.setVisibility(View.VISIBLE);
                    Settings.this.setRelay3DelayEdited(true);
                } else {
                    relay3Delai.setVisibility(View.GONE);
                }
            }
        });

        // Sends the master marks of all five slots as one mode 10 command.
        findViewCached(ViewIds.btnSaveMasters).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Numbers are read back from the Site rather than from the fields, so a typed
                // number that was never sent cannot be marked master.
                Settings.this.setPhone1(Companion.getUserSite().getUserPhone1());
                Settings.this.setPhone2(Companion.getUserSite().getUserPhone2());
                Settings.this.setPhone3(Companion.getUserSite().getUserPhone3());
                Settings.this.setPhone4(Companion.getUserSite().getUserPhone4());
                Settings.this.setPhone5(Companion.getUserSite().getUserPhone5());
                // With all five slots empty, the command is not built and only an error toast is
                // shown.
                if (TextUtils.isEmpty(Settings.this.getPhone1()) && TextUtils.isEmpty(Settings.this.getPhone2())
                        && TextUtils.isEmpty(Settings.this.getPhone3()) && TextUtils.isEmpty(Settings.this.getPhone4())
                        && TextUtils.isEmpty(Settings.this.getPhone5())) {
                    Companion.setMdToast(MDToast.makeText(Settings.this.getApplicationContext(),
                            "Aucun num\u00e9ro de portable enregistr\u00e9", MDToast.LENGTH_SHORT, 2));
                    Companion.getMdToast().show();
                    return;
                }
                // One character per phone: "1" when it is a saved master number, else "0"
                Settings.this.setMasterFlags("");
                Settings.this.setMasterFlags(Settings.this.getMasterFlags()
                        + (Settings.this.isPhone1Master() && !TextUtils.isEmpty(Settings.this.getPhone1()) ? "1" : "0"));
                Settings.this.setMasterFlags(Settings.this.getMasterFlags()
                        + (Settings.this.isPhone2Master() && !TextUtils.isEmpty(Settings.this.getPhone2()) ? "1" : "0"));
                Settings.this.setMasterFlags(Settings.this.getMasterFlags()
                        + (Settings.this.isPhone3Master() && !TextUtils.isEmpty(Settings.this.getPhone3()) ? "1" : "0"));
                Settings.this.setMasterFlags(Settings.this.getMasterFlags()
                        + (Settings.this.isPhone4Master() && !TextUtils.isEmpty(Settings.this.getPhone4()) ? "1" : "0"));
                Settings.this.setMasterFlags(Settings.this.getMasterFlags()
                        + (Settings.this.isPhone5Master() && !TextUtils.isEmpty(Settings.this.getPhone5()) ? "1" : "0"));
                // Example: ticks on slots 1, 2 and 3 with slot 2 empty give "10100"; a tick on an
                // empty slot becomes "0".
                Log.i("cc****", Settings.this.getMasterFlags());
                if (!TextUtils.isEmpty(Settings.this.getMasterFlags())) {
                    // Mode 10 tells the SENT receiver to rebuild all five master flags from
                    // masterFlags. It is set before requestPermissions because the receiver
                    // reads it only when the report arrives.
                    Settings.this.setCurrentMode(10);
                    // Progress is shown before the permission request; the receiver hides it when
                    // the send result comes back.
                    Settings.this.getProgressDialog().show();
                    Settings.requestPermissions(Settings.this, true, false);
                }
            }
        });

        // Slot 1 has no row or Add button to toggle here; slots 2 to 5 also hide their row and
        // keep Add visible when empty.
        TextView check1 = (TextView) findViewCached(ViewIds.check1);
        // An empty slot disables Remove and greys out its master circle, which then does not
        // respond to clicks.
        if (TextUtils.isEmpty(phone1)) {
            findViewCached(ViewIds.remove_n1).setEnabled(false);
            phone1Master = false;
            check1.setEnabled(false);
            check1.setTextColor(Color.parseColor("#858585"));
        } else {
            ((EditText) findViewCached(ViewIds.phoneN1)).setText(phone1);
            findViewCached(ViewIds.remove_n1).setEnabled(true);
            // Slot 1 alone checks for a null master value first; when it is null the circle keeps
            // its default look and phone1Master keeps its initial false.
            if (userSite.isUserPhone1Master() != null) {
                if (userSite.isUserPhone1Master()) {
                    phone1Master = true;
                    check1.setBackgroundResource(R.drawable.shape_circle_checked);
                    check1.setTextColor(Color.parseColor("#ffffff"));
                } else {
                    phone1Master = false;
                    check1.setTextColor(Color.parseColor("#211b45"));
                }
            }
        }

        // Slots 2 to 5 follow one pattern: a filled slot shows its row, hides its Add button,
        // enables Remove and draws the circle from the Site's master value.
        TextView check2 = (TextView) findViewCached(ViewIds.check2);
        if (TextUtils.isEmpty(phone2)) {
            findViewCached(ViewIds.remove_n2).setEnabled(false);
            findViewCached(ViewIds.phone2Lyt).setVisibility(View.GONE);
            phone2Master = false;
            check2.setEnabled(false);
            check2.setTextColor(Color.parseColor("#858585"));
        } else {
            ((EditText) findViewCached(ViewIds.phoneN2)).setText(phone2);
            findViewCached(ViewIds.phone2Lyt).setVisibility(View.VISIBLE);
            findViewCached(ViewIds.addPhone2).setVisibility(View.GONE);
            findViewCached(ViewIds.remove_n2).setEnabled(true);
            if (userSite.isUserPhone2Master()) {
                phone2Master = true;
                check2.setBackgroundResource(R.drawable.shape_circle_checked);
                check2.setTextColor(Color.parseColor("#ffffff"));
            } else {
                phone2Master = false;
                check2.setTextColor(Color.parseColor("#211b45"));
            }
        }

        // Slot 3 uses the slot 2 pattern with its own views.
        TextView check3 = (TextView) findViewCached(ViewIds.check3);
        if (TextUtils.isEmpty(phone3)) {
            findViewCached(ViewIds.remove_n3).setEnabled(false);
            findViewCached(ViewIds.phone3Lyt).setVisibility(View.GONE);
            phone3Master = false;
            check3.setEnabled(false);
            check3.setTextColor(Color.parseColor("#858585"));
        } else {
            ((EditText) findViewCached(ViewIds.phoneN3)).setText(phone3);
            findViewCached(ViewIds.addPhone3).setVisibility(View.GONE);
            findViewCached(ViewIds.phone3Lyt).setVisibility(View.VISIBLE);
            findViewCached(ViewIds.remove_n3).setEnabled(true);
            if (userSite.isUserPhone3Master()) {
                phone3Master = true;
                check3.setBackgroundResource(R.drawable.shape_circle_checked);
                check3.setTextColor(Color.parseColor("#ffffff"));
            } else {
                phone3Master = false;
                check3.setTextColor(Color.parseColor("#211b45"));
            }
        }

        // Slot 4 uses the slot 2 pattern with its own views.
        TextView check4 = (TextView) findViewCached(ViewIds.check4);
        if (TextUtils.isEmpty(phone4)) {
            findViewCached(ViewIds.remove_n4).setEnabled(false);
            findViewCached(ViewIds.phone4Lyt).setVisibility(View.GONE);
            phone4Master = false;
            check4.setEnabled(false);
            check4.setTextColor(Color.parseColor("#858585"));
        } else {
            ((EditText) findViewCached(ViewIds.phoneN4)).setText(phone4);
            findViewCached(ViewIds.phone4Lyt).setVisibility(View.VISIBLE);
            findViewCached(ViewIds.addPhone4).setVisibility(View.GONE);
            findViewCached(ViewIds.remove_n4).setEnabled(true);
            if (userSite.isUserPhone4Master()) {
                phone4Master = true;
                check4.setBackgroundResource(R.drawable.shape_circle_checked);
                check4.setTextColor(Color.parseColor("#ffffff"));
            } else {
                phone4Master = false;
                check4.setTextColor(Color.parseColor("#211b45"));
            }
        }

        // Slot 5 uses the slot 2 pattern with its own views.
        TextView check5 = (TextView) findViewCached(ViewIds.check5);
        if (TextUtils.isEmpty(phone5)) {
            findViewCached(ViewIds.remove_n5).setEnabled(false);
            findViewCached(ViewIds.phone5Lyt).setVisibility(View.GONE);
            phone5Master = false;
            check5.setEnabled(false);
            check5.setTextColor(Color.parseColor("#858585"));
        } else {
            ((EditText) findViewCached(ViewIds.phoneN5)).setText(phone5);
            findViewCached(ViewIds.phone5Lyt).setVisibility(View.VISIBLE);
            findViewCached(ViewIds.addPhone5).setVisibility(View.GONE);
            findViewCached(ViewIds.remove_n5).setEnabled(true);
            if (userSite.isUserPhone5Master()) {
                phone5Master = true;
                check5.setBackgroundResource(R.drawable.shape_circle_checked);
                check5.setTextColor(Color.parseColor("#ffffff"));
            } else {
                phone5Master = false;
                check5.setTextColor(Color.parseColor("#211b45"));
            }
        }

        // Each circle only flips its local flag and its colours; nothing is stored or sent until
        // the master-save button is pressed.
        findViewCached(ViewIds.check1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TextView check = (TextView) Settings.this.findViewCached(ViewIds.check1);
                if (Settings.this.isPhone1Master()) {
                    check.setBackgroundResource(R.drawable.shape_circle_not_checked);
                    check.setTextColor(Color.parseColor("#211b45"));
                    Settings.this.setPhone1Master(false);
                } else {
                    check.setBackgroundResource(R.drawable.shape_circle_checked);
                    check.setTextColor(Color.parseColor("#ffffff"));
                    Settings.this.setPhone1Master(true);
                }
            }
        });
        // Same toggle for slot 2.
        findViewCached(ViewIds.check2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TextView check = (TextView) Settings.this.findViewCached(ViewIds.check2);
                if (Settings.this.isPhone2Master()) {
                    check.setBackgroundResource(R.drawable.shape_circle_not_checked);
                    check.setTextColor(Color.parseColor("#211b45"));
                    Settings.this.setPhone2Master(false);
                } else {
                    check.setBackgroundResource(R.drawable.shape_circle_checked);
                    check.setTextColor(Color.parseColor("#ffffff"));
                    Settings.this.setPhone2Master(true);
                }
            }
        });
        // Same toggle for slot 3.
        findViewCached(ViewIds.check3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TextView check = (TextView) Settings.this.findViewCached(ViewIds.check3);
                if (Settings.this.isPhone3Master()) {
                    check.setBackgroundResource(R.drawable.shape_circle_not_checked);
                    check.setTextColor(Color.parseColor("#211b45"));
                    Settings.this.setPhone3Master(false);
                } else {
                    check.setBackgroundResource(R.drawable.shape_circle_checked);
                    check.setTextColor(Color.parseColor("#ffffff"));
                    Settings.this.setPhone3Master(true);
                }
            }
        });
        // Same toggle for slot 4.
        findViewCached(ViewIds.check4).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TextView check = (TextView) Settings.this.findViewCached(ViewIds.check4);
                if (Settings.this.isPhone4Master()) {
                    check.setBackgroundResource(R.drawable.shape_circle_not_checked);
                    check.setTextColor(Color.parseColor("#211b45"));
                    Settings.this.setPhone4Master(false);
                } else {
                    check.setBackgroundResource(R.drawable.shape_circle_checked);
                    check.setTextColor(Color.parseColor("#ffffff"));
                    Settings.this.setPhone4Master(true);
                }
            }
        });
        // Same toggle for slot 5.
        findViewCached(ViewIds.check5).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TextView check = (TextView) Settings.this.findViewCached(ViewIds.check5);
                if (Settings.this.isPhone5Master()) {
                    check.setBackgroundResource(R.drawable.shape_circle_not_checked);
                    check.setTextColor(Color.parseColor("#211b45"));
                    Settings.this.setPhone5Master(false);
                } else {
                    check.setBackgroundResource(R.drawable.shape_circle_checked);
                    check.setTextColor(Color.parseColor("#ffffff"));
                    Settings.this.setPhone5Master(true);
                }
            }
        });

        // Add buttons only reveal the hidden row and hide themselves; the number is sent later by
        // that row's save button.
        findViewCached(ViewIds.addPhone2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Settings.this.findViewCached(ViewIds.phone2Lyt).setVisibility(View.VISIBLE);
                Settings.this.findViewCached(ViewIds.addPhone2).setVisibility(View.GONE);
            }
        });
        // Same reveal for slot 3.
        findViewCached(ViewIds.addPhone3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Settings.this.findViewCached(ViewIds.phone3Lyt).setVisibility(View.VISIBLE);
                Settings.this.findViewCached(ViewIds.addPhone3).setVisibility(View.GONE);
            }
        });
        // Same reveal for slot 4.
        findViewCached(ViewIds.addPhone4).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Settings.this.findViewCached(ViewIds.phone4Lyt).setVisibility(View.VISIBLE);
                Settings.this.findViewCached(ViewIds.addPhone4).setVisibility(View.GONE);
            }
        });
        // Same reveal for slot 5.
        findViewCached(ViewIds.addPhone5).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Settings.this.findViewCached(ViewIds.phone5Lyt).setVisibility(View.VISIBLE);
                Settings.this.findViewCached(ViewIds.addPhone5).setVisibility(View.GONE);
            }
        });

        // The receiver registered below listens for the same "SMS_SENT" action. It reads the send
        // outcome through getResultCode() when this PendingIntent fires. sentPI is created
        // once per onCreate and covers every command sent from this screen.
        sentPI = PendingIntent.getBroadcast(this, 0, new Intent("SMS_SENT"), 0);
        // Reports the outcome of each SMS command and stores the confirmed change
        registerReceiver(receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The result code of this broadcast tells whether the system sent the SMS passed
                // with sentPI.
                int resultCode = getResultCode();
                if (resultCode != Activity.RESULT_OK) {
                    // Generic failure, radio off and null PDU share one message and no service has
                    // its own; any other failing code returns at this point.
                    switch (resultCode) {
                        case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                        case SmsManager.RESULT_ERROR_RADIO_OFF:
                        case SmsManager.RESULT_ERROR_NULL_PDU:
                            Companion.setMdToast(MDToast.makeText(Settings.this.getApplicationContext(),
                                    "SMS non envoy\u00e9!", MDToast.LENGTH_SHORT, MDToast.TYPE_ERROR));
                            break;
                        case SmsManager.RESULT_ERROR_NO_SERVICE:
                            Companion.setMdToast(MDToast.makeText(Settings.this.getApplicationContext(),
                                    "Aucun r\u00e9seau actif pour envoyer des SMS.", MDToast.LENGTH_SHORT, MDToast.TYPE_ERROR));
                            break;
                        default:
                            return;
                    }
                    // After a known failure: show the toast, hide progress, then let refreshView
                    // undo the screen and Site changes for the current mode.
                    Companion.getMdToast().show();
                    if (Settings.this.getProgressDialog().isShowing()) {
                        Settings.this.getProgressDialog().hide();
                    }
                    Settings.this.refreshView();
                    return;
                }

                // From here the send succeeded; the branches below may follow this toast with a
                // second, more specific one.
                Log.i("listner**********", "Settings");
                Companion.setMdToast(MDToast.makeText(Settings.this.getApplicationContext(),
                        "Commande SMS envoy\u00e9e avec succ\u00e8s", MDToast.LENGTH_SHORT, MDToast.TYPE_SUCCESS));
                if (Settings.this.getProgressDialog().isShowing()) {
                    Settings.this.getProgressDialog().hide();
                }
                Companion.getMdToast().show();

                // currentMode picks which change this report confirms: 10 for masters, 2 for an
                // added number, 3 or 4 for a relay, 1 for the password (stored by savePassword on
                // the unit's reply), and anything else goes to the last branch. It
                // holds a single value read when the broadcast arrives, so a report is matched to
                // whichever button set the mode most recently.
                if (Settings.this.getCurrentMode() == 10) {
                    Companion.getUserSite().setUserPhone1Master(Boolean.FALSE);
                    // masterFlags must still hold the five characters built by btnSaveMasters;
                    // charAt(0) to charAt(4) throw StringIndexOutOfBoundsException on a shorter
                    // string. Each flag is reset to FALSE before its character is read, so a "0"
                    // clears a master set earlier. Example: "10100" leaves the marks of phones 1
                    // and 3 true and the other three false.
                    if (String.valueOf(Settings.this.getMasterFlags().charAt(0)).equals("1")) {
                        Companion.getUserSite().setUserPhone1Master(Boolean.TRUE);
                    }
                    Companion.getUserSite().setUserPhone2Master(Boolean.FALSE);
                    if (String.valueOf(Settings.this.getMasterFlags().charAt(1)).equals("1")) {
                        Companion.getUserSite().setUserPhone2Master(Boolean.TRUE);
                    }
                    Companion.getUserSite().setUserPhone3Master(Boolean.FALSE);
                    if (String.valueOf(Settings.this.getMasterFlags().charAt(2)).equals("1")) {
                        Companion.getUserSite().setUserPhone3Master(Boolean.TRUE);
                    }
                    Companion.getUserSite().setUserPhone4Master(Boolean.FALSE);
                    if (String.valueOf(Settings.this.getMasterFlags().charAt(3)).equals("1")) {
                        Companion.getUserSite().setUserPhone4Master(Boolean.TRUE);
                    }
                    Companion.getUserSite().setUserPhone5Master(Boolean.FALSE);
                    if (String.valueOf(Settings.this.getMasterFlags().charAt(4)).equals("1")) {
                        Companion.getUserSite().setUserPhone5Master(Boolean.TRUE);
                    }
                    // Looks for the list entry with the current site's unit phone, taking the
                    // first match; with no match this branch returns before anything is stored or
                    // toasted. Example: a match at the second entry gives index 1.
                    int index = -1;
                    int position = 0;
                    for (Site site : Companion.getUserSites()) {
                        if (site.getPhone().equals(Companion.getUserSite().getPhone())) {
                            index = position;
                            break;
                        }
                        position++;
                    }
                    if (index == -1) {
                        return;
                    }
                    // Replacing the list entry, the current site and the saved JSON together keeps
                    // SessionManager's memory and the stored preference in step.
                    Companion.getUserSites().set(index, Companion.getUserSite());
                    SessionManager.setCurrentSite(Companion.getUserSite());
                    SessionManager.setSites((ArrayList<Site>) Companion.getUserSites());
                    SessionManager.getInstance().setPref(Settings.this.getApplicationContext(), "MRECEIVERList",
                            new Gson().toJson(Companion.getUserSites()));
                    // Second toast of this branch, shown only after the list and preference were
                    // written.
                    Companion.setMdToast(MDToast.makeText(Settings.this.getApplicationContext(),
                            "Numero Master ajout\u00e9 avec succ\u00e8s", MDToast.LENGTH_SHORT, MDToast.TYPE_SUCCESS));
                    Companion.getMdToast().show();
                } else if (Settings.this.getCurrentMode() == 2) {
                    // The countdown is created with the mode plus 10, so an added number gives 12,
                    // a relay change 13 or 14, and a password change 11.
                    Companion.setDialog(SessionManager.getInstance().newCountdownDialog(Settings.this,
                            Settings.this.getCurrentMode() + 10));
                    Companion.showDialog();
                    // Unlike the other branches, a missing entry does not return here; it skips
                    // the save, the toast and the circle reset.
                    int index = -1;
                    int position = 0;
                    for (Site site : Companion.getUserSites()) {
                        if (site.getPhone().equals(Companion.getUserSite().getPhone())) {
                            index = position;
                            break;
                        }
                        position++;
                    }
                    if (index != -1) {
                        Companion.getUserSites().set(index, Companion.getUserSite());
                        SessionManager.setCurrentSite(Companion.getUserSite());
                        SessionManager.setSites((ArrayList<Site>) Companion.getUserSites());
                        SessionManager.getInstance().setPref(Settings.this.getApplicationContext(), "MRECEIVERList",
                                new Gson().toJson(Companion.getUserSites()));
                        Companion.setMdToast(MDToast.makeText(Settings.this.getApplicationContext(),
                                "Numero de portable ajout\u00e9 avec succ\u00e8s", MDToast.LENGTH_SHORT, MDToast.TYPE_SUCCESS));
                        Companion.getMdToast().show();
                        // The added slot starts as not master: its flag is cleared and its circle
                        // is enabled and drawn unticked, whatever it showed before.
                        if (Settings.this.getCurrentIndex() == 1) {
                            Settings.this.setPhone1Master(false);
                            TextView check = (TextView) Settings.this.findViewCached(ViewIds.check1);
                            check.setEnabled(true);
                            check.setBackgroundResource(R.drawable.shape_circle_not_checked);
                            check.setTextColor(Color.parseColor("#211b45"));
                        }
                        if (Settings.this.getCurrentIndex() == 2) {
                            Settings.this.setPhone2Master(false);
                            TextView check = (TextView) Settings.this.findViewCached(ViewIds.check2);
                            check.setEnabled(true);
                            check.setBackgroundResource(R.drawable.shape_circle_not_checked);
                            check.setTextColor(Color.parseColor("#211b45"));
                        }
                        if (Settings.this.getCurrentIndex() == 3) {
                            Settings.this.setPhone3Master(false);
                            TextView check = (TextView) Settings.this.findViewCached(ViewIds.check3);
                            check.setEnabled(true);
                            check.setBackgroundResource(R.drawable.shape_circle_not_checked);
                            check.setTextColor(Color.parseColor("#211b45"));
                        }
                        if (Settings.this.getCurrentIndex() == 4) {
                            Settings.this.setPhone4Master(false);
                            TextView check = (TextView) Settings.this.findViewCached(ViewIds.check4);
                            check.setEnabled(true);
                            check.setBackgroundResource(R.drawable.shape_circle_not_checked);
                            check.setTextColor(Color.parseColor("#211b45"));
                        }
                        if (Settings.this.getCurrentIndex() == 5) {
                            Settings.this.setPhone5Master(false);
                            TextView check = (TextView) Settings.this.findViewCached(ViewIds.check5);
                            check.setEnabled(true);
                            check.setBackgroundResource(R.drawable.shape_circle_not_checked);
                            check.setTextColor(Color.parseColor("#211b45"));
                        }
                    }
                } else if (Settings.this.getCurrentMode() == 3 || Settings.this.getCurrentMode() == 4) {
                    Companion.setDialog(SessionManager.getInstance().newCountdownDialog(Settings.this,
                            Settings.this.getCurrentMode() + 10));
                    Companion.showDialog();
                    // Same lookup; with no entry the branch returns after the countdown has
                    // already been shown.
                    int index = -1;
                    int position = 0;
                    for (Site site : Companion.getUserSites()) {
                        if (site.getPhone().equals(Companion.getUserSite().getPhone())) {
                            index = position;
                            break;
                        }
                        position++;
                    }
                    if (index == -1) {
                        return;
                    }
                    Companion.getUserSites().set(index, Companion.getUserSite());
                    SessionManager.setCurrentSite(Companion.getUserSite());
                    SessionManager.setSites((ArrayList<Site>) Companion.getUserSites());
                    SessionManager.getInstance().setPref(Settings.this.getApplicationContext(), "MRECEIVERList",
                            new Gson().toJson(Companion.getUserSites()));
                    Companion.setMdToast(MDToast.makeText(Settings.this.getApplicationContext(),
                            "Relais" + (Settings.this.getCurrentMode() - 2) + " modifi\u00e9 avec succ\u00e8s",
                            MDToast.LENGTH_SHORT, MDToast.TYPE_SUCCESS));
                    Companion.getMdToast().show();
                } else if (Settings.this.getCurrentMode() == 1) {
                    // Mode 11: a countdown that ends without the unit's reply shows the error.
                    Companion.setDialog(SessionManager.getInstance().newCountdownDialog(Settings.this,
                            Settings.this.getCurrentMode() + 10));
                    Companion.showDialog();
                } else {
                    // A removed number loses its master mark in the Site, and its circle is greyed
                    // out and disabled like an empty slot.
                    if (Settings.this.getCurrentMode() == 5 && Settings.this.getCurrentIndex() == 1) {
                        Companion.getUserSite().setUserPhone1Master(Boolean.FALSE);
                        Settings.this.setPhone1Master(false);
                        TextView check = (TextView) Settings.this.findViewCached(ViewIds.check1);
                        check.setEnabled(false);
                        check.setBackgroundResource(R.drawable.shape_circle_not_checked);
                        check.setTextColor(Color.parseColor("#858585"));
                    }
                    if (Settings.this.getCurrentMode() == 5 && Settings.this.getCurrentIndex() == 2) {
                        Companion.getUserSite().setUserPhone2Master(Boolean.FALSE);
                        Settings.this.setPhone2Master(false);
                        TextView check = (TextView) Settings.this.findViewCached(ViewIds.check2);
                        check.setEnabled(false);
                        check.setBackgroundResource(R.drawable.shape_circle_not_checked);
                        check.setTextColor(Color.parseColor("#858585"));
                    }
                    if (Settings.this.getCurrentMode() == 5 && Settings.this.getCurrentIndex() == 3) {
                        Companion.getUserSite().setUserPhone3Master(Boolean.FALSE);
                        Settings.this.setPhone3Master(false);
                        TextView check = (TextView) Settings.this.findViewCached(ViewIds.check3);
                        check.setEnabled(false);
                        check.setBackgroundResource(R.drawable.shape_circle_not_checked);
                        check.setTextColor(Color.parseColor("#858585"));
                    }
                    if (Settings.this.getCurrentMode() == 5 && Settings.this.getCurrentIndex() == 4) {
                        Companion.getUserSite().setUserPhone4Master(Boolean.FALSE);
                        Settings.this.setPhone4Master(false);
                        TextView check = (TextView) Settings.this.findViewCached(ViewIds.check4);
                        check.setEnabled(false);
                        check.setBackgroundResource(R.drawable.shape_circle_not_checked);
                        check.setTextColor(Color.parseColor("#858585"));
                    }
                    if (Settings.this.getCurrentMode() == 5 && Settings.this.getCurrentIndex() == 5) {
                        Companion.getUserSite().setUserPhone5Master(Boolean.FALSE);
                        Settings.this.setPhone5Master(false);
                        TextView check = (TextView) Settings.this.findViewCached(ViewIds.check5);
                        check.setEnabled(false);
                        check.setBackgroundResource(R.drawable.shape_circle_not_checked);
                        check.setTextColor(Color.parseColor("#858585"));
                    }
                    // Same lookup as above; with no matching entry nothing is saved or toasted.
                    int index = -1;
                    int position = 0;
                    for (Site site : Companion.getUserSites()) {
                        if (site.getPhone().equals(Companion.getUserSite().getPhone())) {
                            index = position;
                            break;
                        }
                        position++;
                    }
                    if (index == -1) {
                        return;
                    }
                    Companion.getUserSites().set(index, Companion.getUserSite());
                    SessionManager.setCurrentSite(Companion.getUserSite());
                    SessionManager.setSites((ArrayList<Site>) Companion.getUserSites());
                    SessionManager.getInstance().setPref(Settings.this.getApplicationContext(), "MRECEIVERList",
                            new Gson().toJson(Companion.getUserSites()));
                    Companion.setMdToast(MDToast.makeText(Settings.this.getApplicationContext(),
                            "Numero de portable supprim\u00e9 avec succ\u00e8s", MDToast.LENGTH_SHORT, MDToast.TYPE_SUCCESS));
                    Companion.getMdToast().show();
                }
            }
        }, new IntentFilter("SMS_SENT"));

        // Remove asks for confirmation first; only Confirm sets mode 5 and the slot, shows
        // progress and starts the permission request, while Cancel just closes the dialog.
        findViewCached(ViewIds.remove_n1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Dialog dialog = new Dialog(Settings.this);
                // The transparent drawable replaces the default window background.
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_gdpr_basic);
                dialog.setCancelable(true);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                // Width and height are set to wrap content on a copy of the window attributes,
                // which is applied after show().
                WindowManager.LayoutParams params = new WindowManager.LayoutParams();
                params.copyFrom(dialog.getWindow().getAttributes());
                params.width = WindowManager.LayoutParams.WRAP_CONTENT;
                params.height = WindowManager.LayoutParams.WRAP_CONTENT;
                ((TextView) dialog.findViewById(ViewIds.dialogMsgBasic))
                        .setText("\u00cates-vous s\u00fbr de vouloir supprimer ce num\u00e9ro?");
                dialog.findViewById(ViewIds.btnCancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View cancel) {
                        dialog.dismiss();
                    }
                });
                dialog.findViewById(ViewIds.btnConfirm).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View confirm) {
                        // Mode and index are set before the request because the granted callback
                        // and the receiver both read them.
                        Settings.this.setCurrentMode(5);
                        Settings.this.setCurrentIndex(1);
                        Settings.this.getProgressDialog().show();
                        Settings.requestPermissions(Settings.this, true, false);
                        dialog.dismiss();
                    }
                });
                dialog.show();
                dialog.getWindow().setAttributes(params);
            }
        });
        // Same confirmation flow for slot 2, with index 2.
        findViewCached(ViewIds.remove_n2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Dialog dialog = new Dialog(Settings.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_gdpr_basic);
                dialog.setCancelable(true);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                WindowManager.LayoutParams params = new WindowManager.LayoutParams();
                params.copyFrom(dialog.getWindow().getAttributes());
                params.width = WindowManager.LayoutParams.WRAP_CONTENT;
                params.height = WindowManager.LayoutParams.WRAP_CONTENT;
                ((TextView) dialog.findViewById(ViewIds.dialogMsgBasic))
                        .setText("\u00cates-vous s\u00fbr de vouloir supprimer ce num\u00e9ro?");
                dialog.findViewById(ViewIds.btnCancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View cancel) {
                        dialog.dismiss();
                    }
                });
                dialog.findViewById(ViewIds.btnConfirm).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View confirm) {
                        Settings.this.setCurrentMode(5);
                        Settings.this.setCurrentIndex(2);
                        Settings.this.getProgressDialog().show();
                        Settings.requestPermissions(Settings.this, true, false);
                        dialog.dismiss();
                    }
                });
                dialog.show();
                dialog.getWindow().setAttributes(params);
            }
        });
        // Same confirmation flow for slot 3, with index 3.
        findViewCached(ViewIds.remove_n3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Dialog dialog = new Dialog(Settings.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_gdpr_basic);
                dialog.setCancelable(true);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                WindowManager.LayoutParams params = new WindowManager.LayoutParams();
                params.copyFrom(dialog.getWindow().getAttributes());
                params.width = WindowManager.LayoutParams.WRAP_CONTENT;
                params.height = WindowManager.LayoutParams.WRAP_CONTENT;
                ((TextView) dialog.findViewById(ViewIds.dialogMsgBasic))
                        .setText("\u00cates-vous s\u00fbr de vouloir supprimer ce num\u00e9ro?");
                dialog.findViewById(ViewIds.btnCancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View cancel) {
                        dialog.dismiss();
                    }
                });
                dialog.findViewById(ViewIds.btnConfirm).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View confirm) {
                        Settings.this.setCurrentMode(5);
                        Settings.this.setCurrentIndex(3);
                        Settings.this.getProgressDialog().show();
                        Settings.requestPermissions(Settings.this, true, false);
                        dialog.dismiss();
                    }
                });
                dialog.show();
                dialog.getWindow().setAttributes(params);
            }
        });
        // Same confirmation flow for slot 4, with index 4.
        findViewCached(ViewIds.remove_n4).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Dialog dialog = new Dialog(Settings.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_gdpr_basic);
                dialog.setCancelable(true);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                WindowManager.LayoutParams params = new WindowManager.LayoutParams();
                params.copyFrom(dialog.getWindow().getAttributes());
                params.width = WindowManager.LayoutParams.WRAP_CONTENT;
                params.height = WindowManager.LayoutParams.WRAP_CONTENT;
                ((TextView) dialog.findViewById(ViewIds.dialogMsgBasic))
                        .setText("\u00cates-vous s\u00fbr de vouloir supprimer ce num\u00e9ro?");
                dialog.findViewById(ViewIds.btnCancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View cancel) {
                        dialog.dismiss();
                    }
                });
                dialog.findViewById(ViewIds.btnConfirm).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View confirm) {
                        Settings.this.setCurrentMode(5);
                        Settings.this.setCurrentIndex(4);
                        Settings.this.getProgressDialog().show();
                        Settings.requestPermissions(Settings.this, true, false);
                        dialog.dismiss();
                    }
                });
                dialog.show();
                dialog.getWindow().setAttributes(params);
            }
        });
        // Same confirmation flow for slot 5, with index 5.
        findViewCached(ViewIds.remove_n5).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Dialog dialog = new Dialog(Settings.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_gdpr_basic);
                dialog.setCancelable(true);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                WindowManager.LayoutParams params = new WindowManager.LayoutParams();
                params.copyFrom(dialog.getWindow().getAttributes());
                params.width = WindowManager.LayoutParams.WRAP_CONTENT;
                params.height = WindowManager.LayoutParams.WRAP_CONTENT;
                ((TextView) dialog.findViewById(ViewIds.dialogMsgBasic))
                        .setText("\u00cates-vous s\u00fbr de vouloir supprimer ce num\u00e9ro?");
                dialog.findViewById(ViewIds.btnCancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View cancel) {
                        dialog.dismiss();
                    }
                });
                dialog.findViewById(ViewIds.btnConfirm).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View confirm) {
                        Settings.this.setCurrentMode(5);
                        Settings.this.setCurrentIndex(5);
                        Settings.this.getProgressDialog().show();
                        Settings.requestPermissions(Settings.this, true, false);
                        dialog.dismiss();
                    }
                });
                dialog.show();
                dialog.getWindow().setAttributes(params);
            }
        });

        // Three checks stop the send with a toast: an empty field, fewer than 8 characters, or the
        // number this slot already holds in the Site. Example: "1234567" fails on length,
        // "12345678" passes.
        findViewCached(ViewIds.savePhone1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EditText phoneInput = (EditText) Settings.this.findViewCached(ViewIds.phoneN1);
                if (TextUtils.isEmpty(phoneInput.getText().toString())) {
                    Companion.setMdToast(MDToast.makeText(Settings.this.getApplicationContext(),
                            "Veuillez saisir votre 1er num\u00e9ro de portable", MDToast.LENGTH_SHORT, MDToast.TYPE_ERROR));
                    Companion.getMdToast().show();
                    return;
                }
                // The length test counts characters, so any 8 characters pass it.
                if (phoneInput.getText().toString().length() < 8) {
                    Companion.setMdToast(MDToast.makeText(Settings.this.getApplicationContext(),
                            "Votre 1er num\u00e9ro de mobile doit contenir 8 chiffres", MDToast.LENGTH_SHORT, MDToast.TYPE_ERROR));
                    Companion.getMdToast().show();
                    return;
                }
                // Compared with the Site, not with phone1, so it also catches a number added
                // earlier on this screen.
                if (!TextUtils.isEmpty(Companion.getUserSite().getUserPhone1())
                        && Companion.getUserSite().getUserPhone1().toString().equals(phoneInput.getText().toString())) {
                    Companion.setMdToast(MDToast.makeText(Settings.this.getApplicationContext(),
                            "Le m\u00eame num\u00e9ro, veuillez entrer un autre num\u00e9ro", MDToast.LENGTH_SHORT, MDToast.TYPE_ERROR));
                    Companion.getMdToast().show();
                    return;
                }
                // Mode, number and index are stored before the request; the Site itself changes in
                // saveContactNumber just before the SMS goes out.
                Settings.this.setCurrentMode(2);
                Settings.this.setNewPhone(phoneInput.getText().toString());
                Settings.this.setCurrentIndex(1);
                Settings.this.getProgressDialog().show();
                Settings.requestPermissions(Settings.this, true, false);
            }
        });
        // Same checks and flow for slot 2, with index 2.
        findViewCached(ViewIds.savePhone2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EditText phoneInput = (EditText) Settings.this.findViewCached(ViewIds.phoneN2);
                if (TextUtils.isEmpty(phoneInput.getText().toString())) {
                    Companion.setMdToast(MDToast.makeText(Settings.this.getApplicationContext(),
                            "Veuillez saisir votre 2eme num\u00e9ro de portable", MDToast.LENGTH_SHORT, MDToast.TYPE_ERROR));
                    Companion.getMdToast().show();
                    return;
                }
                if (phoneInput.getText().toString().length() < 8) {
                    Companion.setMdToast(MDToast.makeText(Settings.this.getApplicationContext(),
                            "Votre 2eme num\u00e9ro de mobile doit contenir 8 chiffres", MDToast.LENGTH_SHORT, MDToast.TYPE_ERROR));
                    Companion.getMdToast().show();
                    return;
                }
                if (!TextUtils.isEmpty(Companion.getUserSite().getUserPhone2())
                        && Companion.getUserSite().getUserPhone2().toString().equals(phoneInput.getText().toString())) {
                    Companion.setMdToast(MDToast.makeText(Settings.this.getApplicationContext(),
                            "Le m\u00eame num\u00e9ro, veuillez entrer un autre num\u00e9ro", MDToast.LENGTH_SHORT, MDToast.TYPE_ERROR));
                    Companion.getMdToast().show();
                    return;
                }
                Settings.this.setCurrentMode(2);
                Settings.this.setNewPhone(phoneInput.getText().toString());
                Settings.this.setCurrentIndex(2);
                Settings.this.getProgressDialog().show();
                Settings.requestPermissions(Settings.this, true, false);
            }
        });
        // Same checks and flow for slot 3, with index 3.
        findViewCached(ViewIds.savePhone3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EditText phoneInput = (EditText) Settings.this.findViewCached(ViewIds.phoneN3);
                if (TextUtils.isEmpty(phoneInput.getText().toString())) {
                    Companion.setMdToast(MDToast.makeText(Settings.this.getApplicationContext(),
                            "Veuillez saisir votre 3eme num\u00e9ro de portable", MDToast.LENGTH_SHORT, MDToast.TYPE_ERROR));
                    Companion.getMdToast().show();
                    return;
                }
                if (phoneInput.getText().toString().length() < 8) {
                    Companion.setMdToast(MDToast.makeText(Settings.this.getApplicationContext(),
                            "Votre 3eme num\u00e9ro de mobile doit contenir 8 chiffres", MDToast.LENGTH_SHORT, MDToast.TYPE_ERROR));
                    Companion.getMdToast().show();
                    return;
                }
                if (!TextUtils.isEmpty(Companion.getUserSite().getUserPhone3())
                        && Companion.getUserSite().getUserPhone3().toString().equals(phoneInput.getText().toString())) {
                    Companion.setMdToast(MDToast.makeText(Settings.this.getApplicationContext(),
                            "Le m\u00eame num\u00e9ro, veuillez entrer un autre num\u00e9ro", MDToast.LENGTH_SHORT, MDToast.TYPE_ERROR));
                    Companion.getMdToast().show();
                    return;
                }
                Settings.this.setCurrentMode(2);
                Settings.this.setNewPhone(phoneInput.getText().toString());
                Settings.this.setCurrentIndex(3);
                Settings.this.getProgressDialog().show();
                Settings.requestPermissions(Settings.this, true, false);
            }
        });
        // Same checks and flow for slot 4, with index 4.
        findViewCached(ViewIds.savePhone4).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EditText phoneInput = (EditText) Settings.this.findViewCached(ViewIds.phoneN4);
                if (TextUtils.isEmpty(phoneInput.getText().toString())) {
                    Companion.setMdToast(MDToast.makeText(Settings.this.getApplicationContext(),
                            "Veuillez saisir votre 4eme num\u00e9ro de portable", MDToast.LENGTH_SHORT, MDToast.TYPE_ERROR));
                    Companion.getMdToast().show();
                    return;
                }
                if (phoneInput.getText().toString().length() < 8) {
                    Companion.setMdToast(MDToast.makeText(Settings.this.getApplicationContext(),
                            "Votre 4eme num\u00e9ro de mobile doit contenir 8 chiffres", MDToast.LENGTH_SHORT, MDToast.TYPE_ERROR));
                    Companion.getMdToast().show();
                    return;
                }
                if (!TextUtils.isEmpty(Companion.getUserSite().getUserPhone4())
                        && Companion.getUserSite().getUserPhone4().toString().equals(phoneInput.getText().toString())) {
                    Companion.setMdToast(MDToast.makeText(Settings.this.getApplicationContext(),
                            "Le m\u00eame num\u00e9ro, veuillez entrer un autre num\u00e9ro", MDToast.LENGTH_SHORT, MDToast.TYPE_ERROR));
                    Companion.getMdToast().show();
                    return;
                }
                Settings.this.setCurrentMode(2);
                Settings.this.setNewPhone(phoneInput.getText().toString());
                Settings.this.setCurrentIndex(4);
                Settings.this.getProgressDialog().show();
                Settings.requestPermissions(Settings.this, true, false);
            }
        });
        // Same checks and flow for slot 5, with index 5.
        findViewCached(ViewIds.savePhone5).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EditText phoneInput = (EditText) Settings.this.findViewCached(ViewIds.phoneN5);
                if (TextUtils.isEmpty(phoneInput.getText().toString())) {
                    Companion.setMdToast(MDToast.makeText(Settings.this.getApplicationContext(),
                            "Veuillez saisir votre 5eme num\u00e9ro de portable", MDToast.LENGTH_SHORT, MDToast.TYPE_ERROR));
                    Companion.getMdToast().show();
                    return;
                }
                if (phoneInput.getText().toString().length() < 8) {
                    Companion.setMdToast(MDToast.makeText(Settings.this.getApplicationContext(),
                            "Votre 5eme num\u00e9ro de mobile doit contenir 8 chiffres", MDToast.LENGTH_SHORT, MDToast.TYPE_ERROR));
                    Companion.getMdToast().show();
                    return;
                }
                if (!TextUtils.isEmpty(Companion.getUserSite().getUserPhone5())
                        && Companion.getUserSite().getUserPhone5().toString().equals(phoneInput.getText().toString())) {
                    Companion.setMdToast(MDToast.makeText(Settings.this.getApplicationContext(),
                            "Le m\u00eame num\u00e9ro, veuillez entrer un autre num\u00e9ro", MDToast.LENGTH_SHORT, MDToast.TYPE_ERROR));
                    Companion.getMdToast().show();
                    return;
                }
                Settings.this.setCurrentMode(2);
                Settings.this.setNewPhone(phoneInput.getText().toString());
                Settings.this.setCurrentIndex(5);
                Settings.this.getProgressDialog().show();
                Settings.requestPermissions(Settings.this, true, false);
            }
        });

        // Opens the change-password dialog; its own button validates both fields and starts a mode
        // 1 send.
        findViewCached(ViewIds.btnChangePassword).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Dialog dialog = new Dialog(Settings.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_gdpr_change_password);
                dialog.setCancelable(true);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                WindowManager.LayoutParams params = new WindowManager.LayoutParams();
                params.copyFrom(dialog.getWindow().getAttributes());
                params.width = WindowManager.LayoutParams.WRAP_CONTENT;
                params.height = WindowManager.LayoutParams.WRAP_CONTENT;
                // This id is looked up in the dialog's views, so it finds the dialog's button and
                // not the screen button with the same id.
                dialog.findViewById(ViewIds.btnChangePassword).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View button) {
                        EditText newPassword = (EditText) dialog.findViewById(ViewIds.new_password);
                        if (TextUtils.isEmpty(newPassword.getText().toString())) {
                            Companion.setMdToast(MDToast.makeText(Settings.this,
                                    "Veuillez saisir le nouveau mot de passe", MDToast.LENGTH_SHORT, MDToast.TYPE_ERROR));
                            Companion.getMdToast().show();
                            return;
                        }
                        EditText confirmPassword = (EditText) dialog.findViewById(ViewIds.confirm_password);
                        if (TextUtils.isEmpty(confirmPassword.getText().toString())) {
                            Companion.setMdToast(MDToast.makeText(Settings.this,
                                    "Veuillez saisir le mot de passe de confirmation", MDToast.LENGTH_SHORT, MDToast.TYPE_ERROR));
                            Companion.getMdToast().show();
                            return;
                        }
                        // Both texts must match exactly, character for character.
                        if (!newPassword.getText().toString().equals(confirmPassword.getText().toString())) {
                            Companion.setMdToast(MDToast.makeText(Settings.this,
                                    "le mot de passe et le mot de passe de confirmation ne correspondent pas.",
                                    MDToast.LENGTH_SHORT, MDToast.TYPE_ERROR));
                            Companion.getMdToast().show();
                            return;
                        }
                        // The field shows the new password at once. If the send fails, refreshView
                        // puts the Site code back; otherwise Companion.savePassword or
                        // showPasswordError settles it later.
                        Settings.this.setCurrentMode(1);
                        // The static password is what sendPasswordCommand sends and what
                        // savePassword later stores in the Site.
                        Companion.setPassword(newPassword.getText().toString());
                        ((TextInputEditText) Settings.this.findViewCached(ViewIds.etPassword)).setText(Companion.getPassword());
                        Settings.this.getProgressDialog().show();
                        Settings.requestPermissions(Settings.this, true, false);
                        dialog.dismiss();
                    }
                });
                dialog.show();
                dialog.getWindow().setAttributes(params);
            }
        });

        // Saves the first relay row. The name is stored on the phone straight away with no SMS;
        // the delay is written into the Site and sent as a mode 3 command under the conditions at
        // the end.
        findViewCached(ViewIds.saveRelay2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EditText relay2Name = (EditText) Settings.this.findViewCached(ViewIds.relay2Name);
                CheckBox is0For2 = (CheckBox) Settings.this.findViewCached(ViewIds.is0For2);
                IndicatorSeekBar relay2Delai = (IndicatorSeekBar) Settings.this.findViewCached(ViewIds.relay2Delai);
                if (Companion.getUserSite().getRelay1() != null) {
                    AlarmPreset relay1 = Companion.getUserSite().getRelay1();
                    // A name counts as changed when the stored title is empty or differs from the
                    // field; only then does the success toast appear.
                    boolean nameChanged;
                    if (!TextUtils.isEmpty(relay1.getTitle())) {
                        nameChanged = !relay1.getTitle().equals(relay2Name.getText().toString());
                    } else {
                        nameChanged = true;
                    }
                    // An empty name field leaves the stored title as it is and saves nothing.
                    if (!TextUtils.isEmpty(relay2Name.getText().toString())) {
                        Companion.getUserSite().getRelay1().setTitle(relay2Name.getText().toString());
                        int index = -1;
                        int position = 0;
                        for (Site site : Companion.getUserSites()) {
                            if (site.getPhone().equals(Companion.getUserSite().getPhone())) {
                                index = position;
                                break;
                            }
                            position++;
                        }
                        if (index != -1) {
                            Companion.getUserSites().set(index, Companion.getUserSite());
                            SessionManager.setCurrentSite(Companion.getUserSite());
                            SessionManager.setSites((ArrayList<Site>) Companion.getUserSites());
                            SessionManager.getInstance().setPref(Settings.this, "MRECEIVERList",
                                    new Gson().toJson(Companion.getUserSites()));
                            if (nameChanged) {
                                Companion.setMdToast(MDToast.makeText(Companion.getActivity(),
                                        "le nom de relais chang\u00e9 avec succ\u00e8s", MDToast.LENGTH_SHORT, MDToast.TYPE_SUCCESS));
                                Companion.getMdToast().show();
                            }
                        }
                    }
                    // Unchecked means no delay, stored as "00".
                    if (!is0For2.isChecked()) {
                        Companion.getUserSite().getRelay1().setDelay("00");
                    }
                    if (is0For2.isChecked()) {
                        // relay2Time takes the delay in force before this save, so a failed send
                        // can restore it through updateRelayDelay.
                        Settings.this.setRelay2Time(Companion.getUserSite().getRelay1().getDelay());
                        if (Settings.this.isRelay2DelayEdited()) {
                            // Delays are sent as two digits
                            String time;
                            // Example: progress 7 gives "07", progress 12 gives "12".
                            if (relay2Delai.getProgress() < 10) {
                                time = "0" + String.valueOf(relay2Delai.getProgress());
                            } else {
                                time = String.valueOf(relay2Delai.getProgress());
                            }
                            Companion.getUserSite().getRelay1().setDelay(time);
                        }
                    }
                } else {
                    // With no preset yet a new one is built; it is attached at once when a name is
                    // given, and in any case by setRelay1 at the end.
                    AlarmPreset relay1 = new AlarmPreset();
                    if (!TextUtils.isEmpty(relay2Name.getText().toString())) {
                        relay1.setTitle(relay2Name.getText().toString());
                        Companion.getUserSite().setRelay1(relay1);
                        int index = -1;
                        int position = 0;
                        for (Site site : Companion.getUserSites()) {
                            if (site.getPhone().equals(Companion.getUserSite().getPhone())) {
                                index = position;
                                break;
                            }
                            position++;
                        }
                        if (index != -1) {
                            Companion.getUserSites().set(index, Companion.getUserSite());
                            SessionManager.setCurrentSite(Companion.getUserSite());
                            SessionManager.setSites((ArrayList<Site>) Companion.getUserSites());
                            SessionManager.getInstance().setPref(Settings.this, "MRECEIVERList",
                                    new Gson().toJson(Companion.getUserSites()));
                            Companion.setMdToast(MDToast.makeText(Companion.getActivity(),
                                    "le nom de relais chang\u00e9 avec succ\u00e8s", MDToast.LENGTH_SHORT, MDToast.TYPE_SUCCESS));
                            Companion.getMdToast().show();
                        }
                    }
                    if (!is0For2.isChecked()) {
                        relay1.setDelay("00");
                    }
                    if (is0For2.isChecked()) {
                        // There is no earlier delay to remember, so relay2Time is cleared.
                        Settings.this.setRelay2Time(null);
                        if (Settings.this.isRelay2DelayEdited()) {
                            String time;
                            if (relay2Delai.getProgress() < 10) {
                                time = "0" + String.valueOf(relay2Delai.getProgress());
                            } else {
                                time = String.valueOf(relay2Delai.getProgress());
                            }
                            relay1.setDelay(time);
                        }
                    }
                    Companion.getUserSite().setRelay1(relay1);
                }
                // Checked always sends. Unchecked sends only when the delay was marked edited and
                // relay2Time differs from the stored delay, now "00": "05" against "00" sends,
                // "00" against "00" does not.
                if (is0For2.isChecked()) {
                    Settings.this.setCurrentMode(3);
                    Settings.this.getProgressDialog().show();
                    Settings.requestPermissions(Settings.this, true, false);
                } else if (Settings.this.isRelay2DelayEdited()) {
                    if (!TextUtils.equals(Settings.this.getRelay2Time(),
                            Companion.getUserSite().getRelay1().getDelay())) {
                        Settings.this.setCurrentMode(3);
                        Settings.this.getProgressDialog().show();
                        Settings.requestPermissions(Settings.this, true, false);
                    }
                }
            }
        });

        // Same flow for the second relay row with AlarmConfig and mode 4; here the name-changed
        // test runs only when the name field is non-empty.
        findViewCached(ViewIds.saveRelay3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EditText relay3Name = (EditText) Settings.this.findViewCached(ViewIds.relay3Name);
                CheckBox is0For3 = (CheckBox) Settings.this.findViewCached(ViewIds.is0For3);
                IndicatorSeekBar relay3Delai = (IndicatorSeekBar) Settings.this.findViewCached(ViewIds.relay3Delai);
                if (Companion.getUserSite().getRelay2() != null) {
                    if (!TextUtils.isEmpty(relay3Name.getText().toString())) {
                        AlarmConfig relay2 = Companion.getUserSite().getRelay2();
                        boolean nameChanged;
                        if (!TextUtils.isEmpty(relay2.getName())) {
                            nameChanged = !relay2.getName().equals(relay3Name.getText().toString());
                        } else {
                            nameChanged = true;
                        }
                        // The second relay's name is set, then the list and preference are saved
                        // at once, with no SMS.
                        Companion.getUserSite().getRelay2().setName(relay3Name.getText().toString());
                        int index = -1;
                        int position = 0;
                        for (Site site : Companion.getUserSites()) {
                            if (site.getPhone().equals(Companion.getUserSite().getPhone())) {
                                index = position;
                                break;
                            }
                            position++;
                        }
                        if (index != -1) {
                            Companion.getUserSites().set(index, Companion.getUserSite());
                            SessionManager.setCurrentSite(Companion.getUserSite());
                            SessionManager.setSites((ArrayList<Site>) Companion.getUserSites());
                            SessionManager.getInstance().setPref(Settings.this, "MRECEIVERList",
                                    new Gson().toJson(Companion.getUserSites()));
                            if (nameChanged) {
                                Companion.setMdToast(MDToast.makeText(Companion.getActivity(),
                                        "le nom de relais chang\u00e9 avec succ\u00e8s", MDToast.LENGTH_SHORT, MDToast.TYPE_SUCCESS));
                                Companion.getMdToast().show();
                            }
                        }
                    }
                    // Unchecked stores "00" for the second relay.
                    if (!is0For3.isChecked()) {
                        Companion.getUserSite().getRelay2().setDelay("00");
                    }
                    if (is0For3.isChecked()) {
                        // relay3Time takes the delay in force before this save, for rollback
                        // through updateRelayDelay.
                        Settings.this.setRelay3Time(Companion.getUserSite().getRelay2().getDelay());
                        if (Settings.this.isRelay3DelayEdited()) {
                            String time;
                            // Same two-digit rule: progress 3 gives "03".
                            if (relay3Delai.getProgress() < 10) {
                                time = "0" + String.valueOf(relay3Delai.getProgress());
                            } else {
                                time = String.valueOf(relay3Delai.getProgress());
                            }
                            Companion.getUserSite().getRelay2().setDelay(time);
                        }
                    }
                } else {
                    // New AlarmConfig when the site had none; setRelay2 at the end attaches it in
                    // any case.
                    AlarmConfig relay2 = new AlarmConfig();
                    if (!TextUtils.isEmpty(relay3Name.getText().toString())) {
                        relay2.setName(relay3Name.getText().toString());
                        Companion.getUserSite().setRelay2(relay2);
                        int index = -1;
                        int position = 0;
                        for (Site site : Companion.getUserSites()) {
                            if (site.getPhone().equals(Companion.getUserSite().getPhone())) {
                                index = position;
                                break;
                            }
                            position++;
                        }
                        if (index != -1) {
                            Companion.getUserSites().set(index, Companion.getUserSite());
                            SessionManager.setCurrentSite(Companion.getUserSite());
                            SessionManager.setSites((ArrayList<Site>) Companion.getUserSites());
                            SessionManager.getInstance().setPref(Settings.this, "MRECEIVERList",
                                    new Gson().toJson(Companion.getUserSites()));
                            Companion.setMdToast(MDToast.makeText(Companion.getActivity(),
                                    "le nom de relais chang\u00e9 avec succ\u00e8s", MDToast.LENGTH_SHORT, MDToast.TYPE_SUCCESS));
                            Companion.getMdToast().show();
                        }
                    }
                    if (!is0For3.isChecked()) {
                        relay2.setDelay("00");
                    }
                    if (is0For3.isChecked()) {
                        Settings.this.setRelay3Time(null);
                        if (Settings.this.isRelay3DelayEdited()) {
                            String time;
                            if (relay3Delai.getProgress() < 10) {
                                time = "0" + String.valueOf(relay3Delai.getProgress());
                            } else {
                                time = String.valueOf(relay3Delai.getProgress());
                            }
                            relay2.setDelay(time);
                        }
                    }
                    Companion.getUserSite().setRelay2(relay2);
                }
                // Same send rule as the first row, with relay3Time and mode 4.
                if (is0For3.isChecked()) {
                    Settings.this.setCurrentMode(4);
                    Settings.this.getProgressDialog().show();
                    Settings.requestPermissions(Settings.this, true, false);
                } else if (Settings.this.isRelay3DelayEdited()) {
                    if (!TextUtils.equals(Settings.this.getRelay3Time(),
                            Companion.getUserSite().getRelay2().getDelay())) {
                        Settings.this.setCurrentMode(4);
                        Settings.this.getProgressDialog().show();
                        Settings.requestPermissions(Settings.this, true, false);
                    }
                }
            }
        });

        // The back arrow is tinted white; pressing it reaches onOptionsItemSelected as
        // android.R.id.home.
        Toolbar toolbar = findViewById(R.id.tool);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(null);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Drawable navigationIcon = toolbar.getNavigationIcon();
        navigationIcon.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
    }

    /**
     * Writes previousPhone into the slot given by index. A null or empty value passes null to
     * the Site setter, blanks the field and disables Remove. Add is re-enabled either way.
     */
    public final void updateSlotView(int index) {
        // Example: slot 3 was empty, saveContactNumber wrote a new number and the send failed;
        // previousPhone is null, so the Site field returns to null and the input is cleared.
        switch (index) {
            case 1:
                if (this.previousPhone == null || this.previousPhone.length() == 0) {
                    userSite.setUserPhone1(null);
                    this.findViewCached(ViewIds.remove_n1).setEnabled(false);
                    ((EditText) this.findViewCached(ViewIds.phoneN1)).setText("");
                } else {
                    userSite.setUserPhone1(this.previousPhone);
                    ((EditText) this.findViewCached(ViewIds.phoneN1)).setText(this.previousPhone);
                    this.findViewCached(ViewIds.remove_n1).setEnabled(true);
                }

                this.findViewCached(ViewIds.savePhone1).setEnabled(true);
                break;
            case 2:
                if (this.previousPhone == null || this.previousPhone.length() == 0) {
                    userSite.setUserPhone2(null);
                    this.findViewCached(ViewIds.remove_n2).setEnabled(false);
                    ((EditText) this.findViewCached(ViewIds.phoneN2)).setText("");
                } else {
                    userSite.setUserPhone2(this.previousPhone);
                    ((EditText) this.findViewCached(ViewIds.phoneN2)).setText(this.previousPhone);
                    this.findViewCached(ViewIds.remove_n2).setEnabled(true);
                }

                this.findViewCached(ViewIds.savePhone2).setEnabled(true);
                break;
            case 3:
                if (this.previousPhone == null || this.previousPhone.length() == 0) {
                    userSite.setUserPhone3(null);
                    this.findViewCached(ViewIds.remove_n3).setEnabled(false);
                    ((EditText) this.findViewCached(ViewIds.phoneN3)).setText("");
                } else {
                    userSite.setUserPhone3(this.previousPhone);
                    ((EditText) this.findViewCached(ViewIds.phoneN3)).setText(this.previousPhone);
                    this.findViewCached(ViewIds.remove_n3).setEnabled(true);
                }
                this.findViewCached(ViewIds.savePhone3).setEnabled(true);
                break;
            case 4:
                if (this.previousPhone == null || this.previousPhone.length() == 0) {
                    userSite.setUserPhone4(null);
                    this.findViewCached(ViewIds.remove_n4).setEnabled(false);
                    ((EditText) this.findViewCached(ViewIds.phoneN4)).setText("");
                } else {
                    userSite.setUserPhone4(this.previousPhone);
                    ((EditText) this.findViewCached(ViewIds.phoneN4)).setText(this.previousPhone);
                    this.findViewCached(ViewIds.remove_n4).setEnabled(true);
                }
                this.findViewCached(ViewIds.savePhone4).setEnabled(true);
                break;
            case 5:
                if (this.previousPhone == null || this.previousPhone.length() == 0) {
                    userSite.setUserPhone5(null);
                    this.findViewCached(ViewIds.remove_n5).setEnabled(false);
                    ((EditText) this.findViewCached(ViewIds.phoneN5)).setText("");
                } else {
                    userSite.setUserPhone5(this.previousPhone);
                    ((EditText) this.findViewCached(ViewIds.phoneN5)).setText(this.previousPhone);
                    this.findViewCached(ViewIds.remove_n5).setEnabled(true);
                }
                this.findViewCached(ViewIds.savePhone5).setEnabled(true);
                break;
        }

    }

    /**
     * Rolls back one relay row after a failed send: mode 3 uses the first row with
     * relay2DelayActive and relay2Time, any other mode the second row with relay3DelayActive and
     * relay3Time. The Active flags come from onCreate, so the checkbox returns to how the screen
     * opened, and the delay to the time held before the failed save.
     */
    public final void updateRelayDelay() {
        // Progress used when the saved time is null or empty.
        float value = 1.0F;
        // Delay written to the second relay when it had none.
        String relayTime = "00";
        IndicatorSeekBar seekBar;
        String stored;
        if (this.currentMode == 3) {
            // relay2DelayActive is a Boolean, so a null value throws NullPointerException when unboxed
            // here.
            if (!this.relay2DelayActive) {
                AlarmPreset relay1 = userSite.getRelay1();
                // With no delay, as onCreate shows it, the preset stores "00" whatever relay2Time
                // holds, the box is unchecked and the seek bar is hidden.
                relay1.setDelay("00");
                CheckBox checkBox = (CheckBox) this.findViewCached(ViewIds.is0For2);
                checkBox.setChecked(false);
                this.findViewCached(ViewIds.relay2Delai).setVisibility(View.GONE);
            } else {
                AlarmPreset relay1 = userSite.getRelay1();
                relay1.setDelay(this.relay2Time);
                CheckBox checkBox = (CheckBox) this.findViewCached(ViewIds.is0For2);
                checkBox.setChecked(true);
                this.findViewCached(ViewIds.relay2Delai).setVisibility(View.VISIBLE);
            }

            // The bar shows the stored value even while it is hidden. For example, relay2Time
            // "15" gives progress 15.
            stored = this.relay2Time;
            seekBar = (IndicatorSeekBar) this.findViewCached(ViewIds.relay2Delai);
            if (stored != null && stored.length() != 0) {
                value = Integer.parseInt(stored);
            }
        } else {
            AlarmConfig relay2;
            // Same Boolean unboxing rule as relay2DelayActive: null throws.
            if (!this.relay3DelayActive) {
                CheckBox checkBox = (CheckBox) this.findViewCached(ViewIds.is0For3);
                checkBox.setChecked(false);
                this.findViewCached(ViewIds.relay3Delai).setVisibility(View.GONE);
                relay2 = userSite.getRelay2();
            } else {
                CheckBox checkBox = (CheckBox) this.findViewCached(ViewIds.is0For3);
                checkBox.setChecked(true);
                this.findViewCached(ViewIds.relay3Delai).setVisibility(View.VISIBLE);
                relay2 = userSite.getRelay2();
                // The restored delay is relay3Time, the value in force before the failed save.
                relayTime = this.relay3Time;
            }
            // relayTime stays "00" when the relay has no delay. Otherwise it is relay3Time, which may be null or
            // empty.
            relay2.setDelay(relayTime);

            stored = this.relay3Time;
            seekBar = (IndicatorSeekBar) this.findViewCached(ViewIds.relay3Delai);
            if (stored != null && stored.length() != 0) {
                value = Integer.parseInt(stored);
            }
        }

        seekBar.setProgress(value);
    }

    /**
     * Undoes the change of the failed command by mode: 1 restores the code in the shared input, 2
     * the previous number, 3 and 4 the relay row, and every other mode, 5 and 10 included, tries
     * to restore removedPhone into currentIndex.
     */
    public final void refreshView() {
        switch (this.currentMode) {
            case 1:
                // Puts whatever userSite.getCode() returns into the shared input. For modes 3 and 4 the
                // same value also starts the outgoing SMS text.
                currentInput.setText(userSite.getCode());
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
     * Puts removedPhone back into the slot given by index. A null or empty backup leaves the Site
     * and the views unchanged.
     */
    public final void restoreSlot(int index) {
        // Example: removing slot 2 with removedPhone "12345678" fails, so the Site value, the
        // field, Remove and Save for slot 2 come back.
        if (index == 1) {
            if (this.removedPhone != null && this.removedPhone.length() != 0) {
                userSite.setUserPhone1(this.removedPhone);
                ((EditText) this.findViewCached(ViewIds.phoneN1)).setText(this.removedPhone);
                this.findViewCached(ViewIds.remove_n1).setEnabled(true);
                this.findViewCached(ViewIds.savePhone1).setEnabled(true);
            }
        }
        if (index == 2) {
            if (this.removedPhone != null && this.removedPhone.length() != 0) {
                userSite.setUserPhone2(this.removedPhone);
                ((EditText) this.findViewCached(ViewIds.phoneN2)).setText(this.removedPhone);
                this.findViewCached(ViewIds.remove_n2).setEnabled(true);
                this.findViewCached(ViewIds.savePhone2).setEnabled(true);
            }
        }
        if (index == 3) {
            if (this.removedPhone != null && this.removedPhone.length() != 0) {
                userSite.setUserPhone3(this.removedPhone);
                ((EditText) this.findViewCached(ViewIds.phoneN3)).setText(this.removedPhone);
                this.findViewCached(ViewIds.remove_n3).setEnabled(true);
                this.findViewCached(ViewIds.savePhone3).setEnabled(true);
            }
        }
        if (index == 4) {
            if (this.removedPhone != null && this.removedPhone.length() != 0) {
                userSite.setUserPhone4(this.removedPhone);
                ((EditText) this.findViewCached(ViewIds.phoneN4)).setText(this.removedPhone);
                this.findViewCached(ViewIds.remove_n4).setEnabled(true);
                this.findViewCached(ViewIds.savePhone4).setEnabled(true);
            }
        }
        if (index == 5) {
            if (this.removedPhone != null && this.removedPhone.length() != 0) {
                userSite.setUserPhone5(this.removedPhone);
                ((EditText) this.findViewCached(ViewIds.phoneN5)).setText(this.removedPhone);
                this.findViewCached(ViewIds.remove_n5).setEnabled(true);
                this.findViewCached(ViewIds.savePhone5).setEnabled(true);
            }
        }

    }

    public final int getCurrentMode() {
        return this.currentMode;
    }

    @Override
    public void onPermissionsDenied(int requestCode) {}

    public final int getCurrentIndex() {
        return this.currentIndex;
    }

    // Carries out the pending action of the current mode.
    @Override
    public void onPermissionsGranted(int requestCode) {
        // Each mode uses fields its handler set: 2 reads newPhone and currentIndex, 5 reads
        // currentIndex, 10 reads masterFlags, and 1, 3 and 4 read the password or the delay
        // already stored in the Site.
        switch (this.currentMode) {
            case 1:
                this.sendPasswordCommand();
                break;
            case 2:
                this.saveContactNumber(this.newPhone, this.currentIndex);
                break;
            // The delay sent is the one saveRelay2 just wrote into the first preset; mode 4 sends
            // the second relay's delay with index 2.
            case 3: {
                AlarmPreset relay1 = userSite.getRelay1();
                String relayTime = relay1.getDelay();
                this.sendRelayDelay(userSite, relayTime, 1);
                break;
            }
            case 4: {
                AlarmConfig relay2 = userSite.getRelay2();
                String relayTime = relay2.getDelay();
                this.sendRelayDelay(userSite, relayTime, 2);
                break;
            }
            case 5:
                this.clearContactNumber(this.currentIndex);
                break;
            case 10: {
                SmsManager smsManager = SmsManager.getDefault();
                String prefix = userSite.getCode().toString() + "nm";
                Log.i("cc****", prefix + this.masterFlags);
                String phone = userSite.getPhone();
                // Format is getCode() + "nm" + masterFlags. For example, code "1234" and masterFlags
                // "07" gives "1234nm07". masterFlags starts empty, which sends just the prefix and
                // "nm".
                String message = userSite.getCode().toString() + "nm" + this.masterFlags;
                // Sent to the number from userSite.getPhone(). sentPI reports the send result and may
                // be null, in which case no report is delivered. No delivery intent is passed.
                smsManager.sendTextMessage(phone, null, message, this.sentPI, null);
                break;
            }
        }

    }

    public final String getPhone1() {
        return this.phone1;
    }

    public final String getPhone2() {
        return this.phone2;
    }

    public final String getPhone3() {
        return this.phone3;
    }

    @Override
    public void onFirstSeekChanged(boolean changed) {
        // Only raises the flag. The changed argument is ignored.
        Log.i("listner****", "changes2");
        this.relay2DelayEdited = true;
    }

    public final String getPhone4() {
        return this.phone4;
    }

    public final String getPhone5() {
        return this.phone5;
    }

    @Override
    public void onSecondSeekChanged(boolean changed) {
        Log.i("listner****", "changes2");
        // Only raises the flag. The changed argument is ignored.
        this.relay3DelayEdited = true;
    }

    public final String getRelay2Time() {
        return this.relay2Time;
    }

    @Override
    public void onPermissionsPartlyGranted(int requestCode, ArrayList<String> granted) {}

    public final String getRelay3Time() {
        return this.relay3Time;
    }

    @Override
    public void onPermissionsDeniedForGood(int requestCode) {}

    public final SessionManager.PlainProgressDialog getProgressDialog() {
        return this.progressDialog;
    }

    /**
     * Finishes the screen after the default back handling.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.finish();
    }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    this.getMenuInflater().inflate(R.menu.menu_basic, menu);
    return true;
  }

  /**
   * Unregisters the receiver created in onCreate, so send reports that arrive after this are not
   * handled by this screen.
   */
  @Override
  protected void onDestroy() {
    this.unregisterReceiver(this.receiver);
    // Clears the flags returned by isRelay3DelayEdited and isRelay2DelayEdited.
    this.relay3DelayEdited = false;
    this.relay2DelayEdited = false;
    super.onDestroy();
  }

  /**
   * Home closes the screen; any other menu item opens AboutUs. Both then fall through to the
   * superclass.
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == android.R.id.home) {
      this.finish();
    } else {
      this.startActivity(new Intent(this, AboutUs.class));
    }

    return super.onOptionsItemSelected(item);
  }

  /**
   * Passes the system result to ActivityHelper as well as to the superclass.
   */
  @Override
  public void onRequestPermissionsResult(
      int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    this.activityHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
  }

  public final String getMasterFlags() {
    return this.masterFlags;
  }

  public final boolean isPhone1Master() {
    return this.phone1Master;
  }

  public final boolean isPhone2Master() {
    return this.phone2Master;
  }

  public final boolean isPhone3Master() {
    return this.phone3Master;
  }

  public final boolean isPhone4Master() {
    return this.phone4Master;
  }

  public final boolean isPhone5Master() {
    return this.phone5Master;
  }

  public final boolean isRelay3DelayEdited() {
    return this.relay3DelayEdited;
  }

  public final boolean isRelay2DelayEdited() {
    return this.relay2DelayEdited;
  }

  /**
   * Called before every permission request; the value is read later by onPermissionsGranted, the
   * receiver and refreshView.
   */
  public final void setCurrentMode(int index) {
    this.currentMode = index;
  }

  public final void setPhone1Master(boolean enabled) {
    this.phone1Master = enabled;
  }

  /**
   * Forwards every call to the static members of Settings, so holding Companion is the same as
   * reading those fields; it keeps no state of its own.
   */
  public static final class Companion {

      private Companion() {}

      /**
       * Shows the countdown dialog stored through setDialog, so setDialog must run first.
       */
      public final void showDialog() {
         this.getDialog().show();
      }

      /**
       * Undoes the on-screen password change: the field gets the Site's current code again, an
       * error toast is shown and the countdown is hidden. The Site and the stored list are left
       * unchanged.
       */
      public final void showPasswordError() {
         this.getCurrentEditText().setText(getUserSite().getCode());
         MDToast toast = MDToast.makeText(
                  getActivity(),
                  "ERREUR DE CHANGEMENT DE MOT DE PASSE",
                  MDToast.LENGTH_SHORT,
                  MDToast.TYPE_ERROR);
         this.setMdToast(toast);
         this.getMdToast().show();
         dismissDialog();
      }

      public final AppCompatActivity getActivity() {
           return Settings.getActivity();
      }

      public final TextInputEditText getCurrentEditText() {
           return Settings.getCurrentInput();
      }

      public final MDToast getMdToast() {
           return Settings.getMdToast();
      }

      public final String getPassword() {
           return Settings.getPassword();
      }

      public final SessionManager.CountdownDialog getDialog() {
           return Settings.getCountdownDialog();
      }

      public final List<Site> getUserSites() {
           return Settings.getUserSites();
      }

      public final Site getUserSite() {
           return Settings.getUserSite();
      }

      /**
       * Hides the dialog rather than dismissing it, and does nothing when none was created yet or
       * it is not showing.
       */
      public final void dismissDialog() {
         if (this.getDialog() != null && this.getDialog().isShowing()) {
            this.getDialog().hide();
         }

      }

      public final void setMdToast(MDToast mdToast) {
           Settings.setMdToast(mdToast);
      }

      public final void setPassword(String value) {
        Settings.setPassword(value);
      }

      public final void setDialog(SessionManager.CountdownDialog value) {
          Settings.setCountdownDialog(value);
      }

      /**
       * Commits the pending password: the Site takes it as its code and the field shows it, then
       * the list entry with the same unit phone is replaced and the list saved as JSON. With no
       * matching entry the Site keeps the new code but nothing is stored and no toast appears.
       */
      public final void savePassword() {
         getUserSite().setCode(getPassword());
         this.getCurrentEditText().setText(getPassword());
         List<Site> accounts = getUserSites();
         int index = -1;
         int position = 0;

         // Find the stored site that has the current site's phone number
         for (Iterator<Site> iterator = accounts.iterator();
               iterator.hasNext();
               ++position) {
            String phone = iterator.next().getPhone();
            if (phone.equals(Settings.Companion.getUserSite().getPhone())) {
               index = position;
               break;
            }
         }

         if (index != -1) {
            getUserSites().set(index, getUserSite());
            SessionManager.setCurrentSite(getUserSite());
            // This cast requires the list from getUserSites to be an ArrayList, or it throws
            // ClassCastException.
            SessionManager.setSites((ArrayList<Site>) getUserSites());
            // The context for the preference write is the activity stored by the latest onCreate.
            SessionManager.getInstance()
                  .setPref(getActivity(), "MRECEIVERList", (new Gson()).toJson(getUserSites()));
            MDToast toast = MDToast.makeText(
                     getActivity(),
                     "Changement de mot de passe réussi",
                     MDToast.LENGTH_SHORT,
                     MDToast.TYPE_SUCCESS);
            this.setMdToast(toast);
            this.getMdToast().show();
         }

      }

  }
}
