package tech.lorvirio.alarm.Activity.Settings;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.telephony.SmsManager;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import b.a.b.e;

import com.google.android.material.textfield.TextInputEditText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import tech.lorvirio.alarm.ViewIds;
import tech.lorvirio.alarm.model.Site;
import tech.lorvirio.alarm.session.ActivityHelper;
import tech.lorvirio.alarm.session.SessionManager;

public final class Settings extends androidx.appcompat.app.c_2
        implements SeekChangeListener, androidx.core.app.a_2.c_2, SettingsListener {
    /**
     * These static fields are shared by every instance and outlive any single activity. The send,
     * save and clear methods read alarm from here, so it must be set first.
     */
    private static androidx.appcompat.app.c_2 activity;
    private static SessionManager.Callback callback;
    public static TextInputEditText currentInput;
    public static b.b.a.a.a_2 permissionHelper;
    private static String password;
    private static Site alarm;
    private static List<Site> alarms;
    public static final Companion Companion = new Companion(null);
    private BroadcastReceiver receiver;
    /**
     * Both stay -1 until a value is assigned.
     */
    private int currentIndex = -1;
    private int currentMode = -1;
    private boolean changedInM;
    private boolean changedInK;
    private String phone1;
    private String phone2;
    private String phone3;
    private String phone4;
    private String phone5;
    private String smsCode;
    private PendingIntent sentPI;
    public SessionManager.PlainProgressDialog progressDialog;
    private String currentPassword;
    private String backupFlags;
    private String prefixR;
    private String prefixS;
    private Boolean flagT;
    private Boolean flagU;
    public SeekBarController adapter;
    /**
     * Starts as an empty string, so it is never null before setLastValue is first called.
     */
    private String lastValue = "";
    private boolean flagW;
    private boolean phone2Checked;
    private boolean phone3Checked;
    private boolean autoStartEnabled;
    private boolean darkModeEnabled;

    /**
     * List of permissions
     */
    private ArrayList<String> itemList = new ArrayList<>();
    private ActivityHelper activityHelper;
    private HashMap cache;

    public static final androidx.appcompat.app.c_2 getActivity() {
        return activity;
    }

    public static final TextInputEditText getCurrentInput() {
        return currentInput;
    }

    public static final b.b.a.a.a_2 getPermissionHelper() {
        return permissionHelper;
    }

    private final void startAPI23Permissions(boolean firstRun, boolean repeat) {
        itemList.add("android.permission.SEND_SMS");
        itemList.add("android.permission.READ_SMS");
        itemList.add("android.permission.RECEIVE_SMS");
        ActivityHelper helper = this.activityHelper;

        // Request code 1 is how the permission result is told apart from other requests when it
        // comes back.
        helper.requestPermissions(this.itemList, "Explain here why the app needs permissions", 1);
    }

    public static final String getPassword() {
        return password;
    }

    // Sends "<code>d<index><value>" to the alarm's phone number
    private final void sendSmsMessage(Site site, String value, int index) {
        Log.i("cc***", (new e()).r(value));
        Log.i("cc***", (new e()).r(index));
        SmsManager smsManager = SmsManager.getDefault();
        String phone = site.getPhone();
        String s = site.getCode().toString() + "d";
        s = s + String.valueOf(index);
        s += value;
        PendingIntent pendingIntent = this.sentPI;

        // sentPI is the sent-status intent for the SMS. No delivery intent is passed, so delivery
        // is not reported.
        smsManager.sendTextMessage(phone, null, s, pendingIntent, null);
    }

    public static final SessionManager.Callback getCallback() {
        return callback;
    }

    public static final List getAlarms() {
        return alarms;
    }

    public static final Site getAlarm() {
        return alarm;
    }

    public static final void setPermissionHelper(b.b.a.a.a_2 helper) {
        permissionHelper = helper;
    }

    public static final void setPassword(String value) {
        password = value;
    }

    public static final void setCallback(SessionManager.Callback value) {
        callback = value;
    }

    /**
     * This static bridge lets code outside the class start the private permission request on a
     * given instance.
     */
    public static final void accessStartAPI23Permissions(Settings settings, boolean firstRun, boolean repeat) {
        settings.startAPI23Permissions(firstRun, repeat);
    }

    // Stores the number in the given slot and sends "<code>n<index><number>"
    private final void saveContactNumber(String number, int index) {
        ImageView imageView;
        if (index == 1) {
            Site site = alarm;

            currentPassword = site.getAddress();
            site = alarm;

            site.setAddress(number);
            imageView = (ImageView) this.findViewCached(ViewIds.removeButton1);
            imageView.setEnabled(true);
        } else if (index == 2) {
            Site site = alarm;

            currentPassword = site.getCity();
            site = alarm;

            site.setCity(number);
            imageView = (ImageView) this.findViewCached(ViewIds.removeButton2);
            imageView.setEnabled(true);
        } else if (index == 3) {
            Site site = alarm;

            currentPassword = site.getRegion();
            site = alarm;

            site.setRegion(number);
            imageView = (ImageView) this.findViewCached(ViewIds.removeButton3);
            imageView.setEnabled(true);
        } else if (index == 4) {
            Site site = alarm;

            currentPassword = site.getCountry();
            site = alarm;

            site.setCountry(number);
            imageView = (ImageView) this.findViewCached(ViewIds.removeButton4);
            imageView.setEnabled(true);
        } else if (index == 5) {
            Site site = alarm;

            currentPassword = site.getZipCode();
            site = alarm;

            site.setZipCode(number);
            imageView = (ImageView) this.findViewCached(ViewIds.removeButton5);
            imageView.setEnabled(true);
        }

        SmsManager smsManager = SmsManager.getDefault();
        Site site = alarm;

        String phone = site.getPhone();
        site = alarm;

        String command = site.getCode().toString() + "n";
        String withIndex = command + String.valueOf(index);
        String message = withIndex + number;
        PendingIntent pendingIntent = this.sentPI;

        smsManager.sendTextMessage(phone, null, message, pendingIntent, null);
    }

    /**
     * This message starts with the static password, not with the site code used by the other
     * commands. It goes to the alarm's phone as "<password>mp".
     */
    private final void sendMediaCommand() {
        SmsManager sms = SmsManager.getDefault();
        Site site = alarm;

        String phone = site.getPhone();
        String message = password + "mp";
        PendingIntent pendingIntent = this.sentPI;

        sms.sendTextMessage(phone, null, message, pendingIntent, null);
    }

    // Clears the number in the given slot and sends "<code>n<index>"
    private final void clearContactNumber(int index) {
        ImageView imageView;
        if (index == 1) {
            Site av = alarm;

            this.backupFlags = av.getAddress();
            av = alarm;

            av.setAddress(null);
            ((EditText) this.findViewCached(ViewIds.input1)).setText("");
            imageView = (ImageView) this.findViewCached(ViewIds.removeButton1);
            imageView.setEnabled(false);
        } else if (index == 2) {
            Site av = alarm;

            this.backupFlags = av.getCity();
            av = alarm;

            av.setCity(null);
            ((EditText) this.findViewCached(ViewIds.input2)).setText("");
            imageView = (ImageView) this.findViewCached(ViewIds.removeButton2);
            imageView.setEnabled(false);
        } else if (index == 3) {
            Site av = alarm;

            this.backupFlags = av.getRegion();
            av = alarm;

            av.setRegion(null);
            imageView = (ImageView) this.findViewCached(ViewIds.removeButton3);
            imageView.setEnabled(false);
            EditText input = (EditText) this.findViewCached(ViewIds.input3);
            input.setText("");
        } else if (index == 4) {
            Site av = alarm;

            this.backupFlags = av.getCountry();
            av = alarm;

            av.setCountry(null);
            imageView = (ImageView) this.findViewCached(ViewIds.removeButton4);
            imageView.setEnabled(false);
            EditText input = (EditText) this.findViewCached(ViewIds.input4);
            input.setText("");
        } else if (index == 5) {
            Site av = alarm;

            this.backupFlags = av.getZipCode();
            imageView = (ImageView) this.findViewCached(ViewIds.removeButton5);
            imageView.setEnabled(false);
            av = alarm;

            av.setZipCode(null);
            EditText input = (EditText) this.findViewCached(ViewIds.input5);
            input.setText("");
        }

        SmsManager smsManager = SmsManager.getDefault();
        Site av = alarm;

        String phone = av.getPhone().toString();
        av = alarm;

        String message = av.getCode() + "n";
        message = message + String.valueOf(index);
        PendingIntent pendingIntent = this.sentPI;

        smsManager.sendTextMessage(phone, null, message, pendingIntent, null);
    }

    /**
     * These setters write to fields whose names differ from the setter names, so the field named
     * in each body is what changes.
     */
    public final void setVibrate(boolean enabled) {
        this.phone2Checked = enabled;
    }

    public final void setRepeat(boolean enabled) {
        this.phone3Checked = enabled;
    }

    public final void setSilent(boolean enabled) {
        this.autoStartEnabled = enabled;
    }

    public final void setSnoozed(boolean enabled) {
        this.darkModeEnabled = enabled;
    }

    public final void setSelectedIndex(int index) {
        this.currentIndex = index;
    }

    public final void setTextK(String value) {
        this.smsCode = value;
    }

    public final void setTextF(String value) {
        this.phone1 = value;
    }

    public final void setTextG(String value) {
        this.phone2 = value;
    }

    public final void setTextH(String value) {
        this.phone3 = value;
    }

    public final void setTextI(String value) {
        this.phone4 = value;
    }

    public final void setTextJ(String value) {
        this.phone5 = value;
    }

    public final void setPrefixR(String value) {
        this.prefixR = value;
    }

    public final void setPrefixS(String value) {
        this.prefixS = value;
    }

    /**
     * Views are looked up once and kept per activity instance, keyed by the boxed id. The map is
     * created on first use. A lookup that finds no view stores null, so that id is searched again
     * on every later call.
     */
    public View findViewCached(int id) {
        if (this.cache == null) {
            this.cache = new HashMap();
        }

        View view = (View)this.cache.get(id);
        if (view == null) {
            view = this.findViewById(id);
            this.cache.put(id, view);
        }

        return view;
    }

    public final void setFlagD(boolean value) {
        this.changedInM = value;
    }

    public final void setFlagE(boolean value) {
        this.changedInK = value;
    }

    public final void setLastValue(String value) {
        this.lastValue = value;
    }
}
