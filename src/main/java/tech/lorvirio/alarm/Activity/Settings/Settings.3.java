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
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;

import b.a.b.e;

import com.google.android.material.textfield.TextInputEditText;
import com.warkiz.widget.IndicatorSeekBar;

import java.util.ArrayList;
import java.util.List;

import tech.lorvirio.alarm.R;
import tech.lorvirio.alarm.ViewIds;
import tech.lorvirio.alarm.model.AlarmConfig;
import tech.lorvirio.alarm.model.AlarmPreset;
import tech.lorvirio.alarm.model.Site;
import tech.lorvirio.alarm.session.ActivityHelper;
import tech.lorvirio.alarm.session.StatusBarHelper;
import tech.lorvirio.alarm.session.Utility;

/**
 * Settings screen for the current site. It loads the site's phone numbers, master flags and relay
 * settings into the views. Each change is sent as an SMS command. Only when the "SMS_SENT"
 * broadcast reports success does the receiver registered in onCreate store the change on the site,
 * the site list and the "MRECEIVERList" preference.
 */
public final class Settings extends AppCompatActivity implements SeekChangeListener, androidx.core.app.a_2.c_2,
        SettingsListener {
    /**
     * These fields are static so the Companion accessors can reach them. They hold the latest
     * instance's values and outlive it.
     */
    private static AppCompatActivity activity;
    private static Utility.CountdownDialog dialog;
    public static TextInputEditText etPassword;
    public static b.b.a.a.a_2 mdToast;
    private static String password;
    private static Site userSite;
    private static List<Site> userSites;
    public static final Companion Companion = new Companion(null);
    private BroadcastReceiver receiver;
    /**
     * Set true only when the delay box is checked by the user. It decides whether saving reads the
     * seek bar.
     */
    private boolean relay2DelayEdited;
    private boolean relay3DelayEdited;
    private String phone1;
    private String phone2;
    private String phone3;
    private String phone4;
    private String phone5;
    private String newPhone;
    private PendingIntent sentIntent;
    public Utility.PlainProgressDialog progressDialog;
    private String relay2Label;
    private String relay3Label;
    private String relay2Time;
    private String relay3Time;
    private Boolean relay2DelayActive;
    private Boolean relay3DelayActive;
    public SeekBarController seekBarController;
    private boolean phone1Master;
    private boolean phone2Master;
    private boolean phone3Master;
    private boolean phone4Master;
    private boolean phone5Master;
    private ActivityHelper activityHelper;
    /**
     * -1 until a button starts a command. Each button sets it before requestPermissions so the
     * SENT receiver knows what to store.
     */
    private int currentMode = -1;
    /**
     * The phone slot, 1 to 5, that the current add or remove command targets.
     */
    private int currentIndex = -1;
    /**
     * Holds five "0"/"1" characters after btnSaveMasters, one per phone slot in order.
     */
    private String pendingMessage = "";

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.settings_activity);
        StatusBarHelper.setStatusBarColor(this, R.color.grey_20);
        activityHelper = new ActivityHelper(this);
        TextInputEditText passwordInput = (TextInputEditText) findViewCached(ViewIds.etPassword);
        etPassword = passwordInput;
        activity = this;
        // The progress dialog is shown when a command starts and hidden when the SENT receiver
        // gets its report.
        progressDialog = Utility.getInstance().newProgressDialog(this);
        userSite = Utility.getCurrentSite();
        userSites = Utility.getSites();
        seekBarController = new SeekBarController((IndicatorSeekBar) findViewCached(ViewIds.relay2Delai),
                (IndicatorSeekBar) findViewCached(ViewIds.relay3Delai), this);
        // With no current site nothing is loaded. phone1 to phone5 stay null, so the blocks below
        // treat all five slots as empty, and the relay time fields stay null.
        if (userSite != null) {
            ((EditText) findViewCached(ViewIds.etSiteNumber)).setText(userSite.getPhone());
            ((TextInputEditText) findViewCached(ViewIds.etPassword)).setText(userSite.getCode());
            phone1 = userSite.getN1();
            phone2 = userSite.getN2();
            phone3 = userSite.getN3();
            phone4 = userSite.getN4();
            phone5 = userSite.getN5();

            // The screen's relay 2 controls edit the site's relay1, an AlarmPreset with a title.
            // The relay 3 controls edit the site's relay2, an AlarmConfig with a name.
            CheckBox is0For2 = (CheckBox) findViewCached(ViewIds.is0For2);
            View relay2Delai = findViewCached(ViewIds.relay2Delai);
            AlarmPreset relay1 = userSite.getRelay1();
            if (relay1 != null && !TextUtils.isEmpty(relay1.getTitle())) {
                ((EditText) findViewCached(ViewIds.relay2Name)).setText(relay1.getTitle());
            }
            if (relay1 != null && !TextUtils.isEmpty(relay1.getRelayTime())) {
                // "00" means the relay has no delay
                if (relay1.getRelayTime().equals("00")) {
                    is0For2.setChecked(false);
                    relay2Time = "00";
                    relay2Delai.setVisibility(View.GONE);
                    relay2DelayActive = Boolean.FALSE;
                } else {
                    is0For2.setChecked(true);
                    relay2DelayActive = Boolean.TRUE;
                    // relay2Time keeps the loaded value so a later save can compare against it.
                    // The stored text must parse as an integer for the seek bar, e.g. "05" gives
                    // progress 5; anything non-numeric throws NumberFormatException.
                    relay2Time = relay1.getRelayTime().toString();
                    relay2Delai.setVisibility(View.VISIBLE);
                    ((IndicatorSeekBar) relay2Delai).setProgress(Integer.parseInt(relay1.getRelayTime()));
                }
            } else {
                // A relay with no stored time is shown as having no delay, the same as "00".
                is0For2.setChecked(false);
                relay2DelayActive = Boolean.FALSE;
                relay2Time = "00";
                relay2Delai.setVisibility(View.GONE);
            }

            CheckBox is0For3 = (CheckBox) findViewCached(ViewIds.is0For3);
            View relay3Delai = findViewCached(ViewIds.relay3Delai);
            AlarmConfig relay2 = userSite.getRelay2();
            if (relay2 != null && !TextUtils.isEmpty(relay2.getName())) {
                ((EditText) findViewCached(ViewIds.relay3Name)).setText(relay2.getName());
            }
            if (relay2 != null && !TextUtils.isEmpty(relay2.getRelayTime())) {
                if (relay2.getRelayTime().equals("00")) {
                    is0For3.setChecked(false);
                    relay3Delai.setVisibility(View.GONE);
                    relay3DelayActive = Boolean.FALSE;
                    relay3Time = "00";
                } else {
                    is0For3.setChecked(true);
                    relay3Delai.setVisibility(View.VISIBLE);
                    relay3DelayActive = Boolean.TRUE;
                    // Same rule as relay 2: the previous time is kept for comparison, and the
                    // stored text must parse as an integer for the seek bar.
                    relay3Time = relay2.getRelayTime().toString();
                    ((IndicatorSeekBar) relay3Delai).setProgress(Integer.parseInt(relay2.getRelayTime()));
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
                // Checking marks the delay as edited so that saving takes the seek bar value.
                // Unchecking only hides the bar and leaves the edited flag as it was. The initial
                // setChecked calls above run before this listener is attached, so loading does not
                // mark anything edited.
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
                View relay3Delai = Settings.this.findViewCached(ViewIds.relay3Delai);
                if (checked) {
                    relay3Delai.setVisibility(View.VISIBLE);
                    Settings.this.setRelay3DelayEdited(true);
                } else {
                    relay3Delai.setVisibility(View.GONE);
                }
            }
        });

        ((AppCompatButton) findViewCached(ViewIds.btnSaveMasters)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Site site = Companion.getUserSite();
                Settings.this.setPhone1(site.getN1());
                Settings.this.setPhone2(Companion.getUserSite().getN2());
                Settings.this.setPhone3(Companion.getUserSite().getN3());
                Settings.this.setPhone4(Companion.getUserSite().getN4());
                Settings.this.setPhone5(Companion.getUserSite().getN5());
                // The numbers come from the stored site, not from the edit fields, so only numbers
                // already confirmed by SMS count here.
                if (TextUtils.isEmpty(Settings.this.getPhone1()) && TextUtils.isEmpty(Settings.this.getPhone2())
                        && TextUtils.isEmpty(Settings.this.getPhone3()) && TextUtils.isEmpty(Settings.this.getPhone4())
                        && TextUtils.isEmpty(Settings.this.getPhone5())) {
                    Companion.setMdToast(b.b.a.a.a_2.a(Settings.this.getApplicationContext(),
                            "Aucun num\u00e9ro de portable enregistr\u00e9", b.b.a.a.a_2.a_4, 2));
                    Companion.getMdToast().show();
                    return;
                }
                // One character per phone: "1" when it is a saved master number, else "0"
                Settings.this.setPendingMessage("");
                // Example: numbers saved in slots 1, 2 and 3, with 1 and 3 marked master, give
                // "10100". A master mark on an empty slot still gives "0", so the string is always
                // five characters long.
                Settings.this.setPendingMessage(Settings.this.getPendingMessage()
                        + (Settings.this.isPhone1Master() && !TextUtils.isEmpty(Settings.this.getPhone1()) ? "1" : "0"));
                Settings.this.setPendingMessage(Settings.this.getPendingMessage()
                        + (Settings.this.isPhone2Master() && !TextUtils.isEmpty(Settings.this.getPhone2()) ? "1" : "0"));
                Settings.this.setPendingMessage(Settings.this.getPendingMessage()
                        + (Settings.this.isPhone3Master() && !TextUtils.isEmpty(Settings.this.getPhone3()) ? "1" : "0"));
                Settings.this.setPendingMessage(Settings.this.getPendingMessage()
                        + (Settings.this.isPhone4Master() && !TextUtils.isEmpty(Settings.this.getPhone4()) ? "1" : "0"));
                Settings.this.setPendingMessage(Settings.this.getPendingMessage()
                        + (Settings.this.isPhone5Master() && !TextUtils.isEmpty(Settings.this.getPhone5()) ? "1" : "0"));
                Log.i("cc****", Settings.this.getPendingMessage());
                if (!TextUtils.isEmpty(Settings.this.getPendingMessage())) {
                    // Mode 10 tells the SENT receiver to rebuild all five master flags from
                    // pendingMessage. It is set before requestPermissions because the receiver
                    // reads it only when the report arrives.
                    Settings.this.setCurrentMode(10);
                    Settings.this.getProgressDialog().show();
                    Settings.requestPermissions(Settings.this, true, false);
                }
            }
        });

        // Each slot follows one rule. An empty number disables the remove icon and the check,
        // greys the check and forces master to false; slots 2 to 5 also hide their row and keep
        // the add button. A stored number is shown, its add button is hidden, and its check is
        // drawn from the stored master flag.
        TextView check1 = (TextView) findViewCached(ViewIds.check1);
        if (TextUtils.isEmpty(phone1)) {
            ((ImageView) findViewCached(ViewIds.remove_n1)).setEnabled(false);
            phone1Master = false;
            check1.setEnabled(false);
            check1.setTextColor(Color.parseColor("#858585"));
        } else {
            ((EditText) findViewCached(ViewIds.phoneN1)).setText(phone1);
            ((ImageView) findViewCached(ViewIds.remove_n1)).setEnabled(true);
            // Only slot 1 tests its master flag for null. When the flag is null, phone1Master
            // keeps its default false and the check keeps its layout style.
            if (userSite.getN1M() != null) {
                if (userSite.getN1M()) {
                    phone1Master = true;
                    check1.setBackgroundResource(R.drawable.shape_circle_checked);
                    check1.setTextColor(Color.parseColor("#ffffff"));
                } else {
                    phone1Master = false;
                    check1.setTextColor(Color.parseColor("#211b45"));
                }
            }
        }

        TextView check2 = (TextView) findViewCached(ViewIds.check2);
        if (TextUtils.isEmpty(phone2)) {
            ((ImageView) findViewCached(ViewIds.remove_n2)).setEnabled(false);
            ((LinearLayout) findViewCached(ViewIds.phone2Lyt)).setVisibility(View.GONE);
            phone2Master = false;
            check2.setEnabled(false);
            check2.setTextColor(Color.parseColor("#858585"));
        } else {
            ((EditText) findViewCached(ViewIds.phoneN2)).setText(phone2);
            ((LinearLayout) findViewCached(ViewIds.phone2Lyt)).setVisibility(View.VISIBLE);
            ((Button) findViewCached(ViewIds.addPhone2)).setVisibility(View.GONE);
            ((ImageView) findViewCached(ViewIds.remove_n2)).setEnabled(true);
            if (userSite.getN2M()) {
                phone2Master = true;
                check2.setBackgroundResource(R.drawable.shape_circle_checked);
                check2.setTextColor(Color.parseColor("#ffffff"));
            } else {
                phone2Master = false;
                check2.setTextColor(Color.parseColor("#211b45"));
            }
        }

        TextView check3 = (TextView) findViewCached(ViewIds.check3);
        if (TextUtils.isEmpty(phone3)) {
            ((ImageView) findViewCached(ViewIds.remove_n3)).setEnabled(false);
            ((LinearLayout) findViewCached(ViewIds.phone3Lyt)).setVisibility(View.GONE);
            phone3Master = false;
            check3.setEnabled(false);
            check3.setTextColor(Color.parseColor("#858585"));
        } else {
            ((EditText) findViewCached(ViewIds.phoneN3)).setText(phone3);
            ((Button) findViewCached(ViewIds.addPhone3)).setVisibility(View.GONE);
            ((LinearLayout) findViewCached(ViewIds.phone3Lyt)).setVisibility(View.VISIBLE);
            ((ImageView) findViewCached(ViewIds.remove_n3)).setEnabled(true);
            if (userSite.getN3M()) {
                phone3Master = true;
                check3.setBackgroundResource(R.drawable.shape_circle_checked);
                check3.setTextColor(Color.parseColor("#ffffff"));
            } else {
                phone3Master = false;
                check3.setTextColor(Color.parseColor("#211b45"));
            }
        }

        TextView check4 = (TextView) findViewCached(ViewIds.check4);
        if (TextUtils.isEmpty(phone4)) {
            ((ImageView) findViewCached(ViewIds.remove_n4)).setEnabled(false);
            ((LinearLayout) findViewCached(ViewIds.phone4Lyt)).setVisibility(View.GONE);
            phone4Master = false;
            check4.setEnabled(false);
            check4.setTextColor(Color.parseColor("#858585"));
        } else {
            ((EditText) findViewCached(ViewIds.phoneN4)).setText(phone4);
            ((LinearLayout) findViewCached(ViewIds.phone4Lyt)).setVisibility(View.VISIBLE);
            ((Button) findViewCached(ViewIds.addPhone4)).setVisibility(View.GONE);
            ((ImageView) findViewCached(ViewIds.remove_n4)).setEnabled(true);
            if (userSite.getN4M()) {
                phone4Master = true;
                check4.setBackgroundResource(R.drawable.shape_circle_checked);
                check4.setTextColor(Color.parseColor("#ffffff"));
            } else {
                phone4Master = false;
                check4.setTextColor(Color.parseColor("#211b45"));
            }
        }

        TextView check5 = (TextView) findViewCached(ViewIds.check5);
        if (TextUtils.isEmpty(phone5)) {
            ((ImageView) findViewCached(ViewIds.remove_n5)).setEnabled(false);
            ((LinearLayout) findViewCached(ViewIds.phone5Lyt)).setVisibility(View.GONE);
            phone5Master = false;
            check5.setEnabled(false);
            check5.setTextColor(Color.parseColor("#858585"));
        } else {
            ((EditText) findViewCached(ViewIds.phoneN5)).setText(phone5);
            ((LinearLayout) findViewCached(ViewIds.phone5Lyt)).setVisibility(View.VISIBLE);
            ((Button) findViewCached(ViewIds.addPhone5)).setVisibility(View.GONE);
            ((ImageView) findViewCached(ViewIds.remove_n5)).setEnabled(true);
            if (userSite.getN5M()) {
                phone5Master = true;
                check5.setBackgroundResource(R.drawable.shape_circle_checked);
                check5.setTextColor(Color.parseColor("#ffffff"));
            } else {
                phone5Master = false;
                check5.setTextColor(Color.parseColor("#211b45"));
            }
        }

        ((TextView) findViewCached(ViewIds.check1)).setOnClickListener(new View.OnClickListener() {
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
        ((TextView) findViewCached(ViewIds.check2)).setOnClickListener(new View.OnClickListener() {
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
        ((TextView) findViewCached(ViewIds.check3)).setOnClickListener(new View.OnClickListener() {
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
        ((TextView) findViewCached(ViewIds.check4)).setOnClickListener(new View.OnClickListener() {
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
        ((TextView) findViewCached(ViewIds.check5)).setOnClickListener(new View.OnClickListener() {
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

        ((AppCompatButton) findViewCached(ViewIds.addPhone2)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((LinearLayout) Settings.this.findViewCached(ViewIds.phone2Lyt)).setVisibility(View.VISIBLE);
                ((Button) Settings.this.findViewCached(ViewIds.addPhone2)).setVisibility(View.GONE);
            }
        });
        ((AppCompatButton) findViewCached(ViewIds.addPhone3)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((LinearLayout) Settings.this.findViewCached(ViewIds.phone3Lyt)).setVisibility(View.VISIBLE);
                ((Button) Settings.this.findViewCached(ViewIds.addPhone3)).setVisibility(View.GONE);
            }
        });
        ((AppCompatButton) findViewCached(ViewIds.addPhone4)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((LinearLayout) Settings.this.findViewCached(ViewIds.phone4Lyt)).setVisibility(View.VISIBLE);
                ((Button) Settings.this.findViewCached(ViewIds.addPhone4)).setVisibility(View.GONE);
            }
        });
        ((AppCompatButton) findViewCached(ViewIds.addPhone5)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((LinearLayout) Settings.this.findViewCached(ViewIds.phone5Lyt)).setVisibility(View.VISIBLE);
                ((Button) Settings.this.findViewCached(ViewIds.addPhone5)).setVisibility(View.GONE);
            }
        });

        // The receiver registered below listens for the same "SMS_SENT" action. It reads the send
        // outcome through getResultCode() when this PendingIntent fires. sentIntent is created
        // once per onCreate and covers every command sent from this screen.
        sentIntent = PendingIntent.getBroadcast(this, 0, new Intent("SMS_SENT"), 0);
        // Reports the outcome of each SMS command and stores the confirmed change
        registerReceiver(receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Only RESULT_OK counts as success. A failure code outside the listed cases
                // returns at once, so the progress dialog stays visible and refreshView is not
                // called.
                int resultCode = getResultCode();
                if (resultCode != Activity.RESULT_OK) {
                    switch (resultCode) {
                        case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                        case SmsManager.RESULT_ERROR_RADIO_OFF:
                        case SmsManager.RESULT_ERROR_NULL_PDU:
                            Companion.setMdToast(b.b.a.a.a_2.a(Settings.this.getApplicationContext(),
                                    "SMS non envoy\u00e9!", b.b.a.a.a_2.a_4, 3));
                            break;
                        case SmsManager.RESULT_ERROR_NO_SERVICE:
                            Companion.setMdToast(b.b.a.a.a_2.a(Settings.this.getApplicationContext(),
                                    "Aucun r\u00e9seau actif pour envoyer des SMS.", b.b.a.a.a_2.a_4, 3));
                            break;
                        default:
                            return;
                    }
                    Companion.getMdToast().show();
                    // hide() keeps the dialog object, so the same progressDialog can be shown
                    // again for the next command.
                    if (Settings.this.getProgressDialog().isShowing()) {
                        Settings.this.getProgressDialog().hide();
                    }
                    Settings.this.refreshView();
                    return;
                }

                Log.i("listner**********", "Settings");
                Companion.setMdToast(b.b.a.a.a_2.a(Settings.this.getApplicationContext(),
                        "Commande SMS envoy\u00e9e avec succ\u00e8s", b.b.a.a.a_2.a_4, 1));
                if (Settings.this.getProgressDialog().isShowing()) {
                    Settings.this.getProgressDialog().hide();
                }
                Companion.getMdToast().show();

                // currentMode picks which change this report confirms: 10 for masters, 2 for an
                // added number, 3 or 4 for a relay, and anything else goes to the last branch. It
                // holds a single value read when the broadcast arrives, so a report is matched to
                // whichever button set the mode most recently.
                if (Settings.this.getCurrentMode() == 10) {
                    Boolean no = Boolean.FALSE;
                    Companion.getUserSite().setN1M(no);
                    // pendingMessage must still hold the five characters built by btnSaveMasters;
                    // charAt(0) to charAt(4) throw StringIndexOutOfBoundsException on a shorter
                    // string. Each flag is reset to FALSE before its character is read, so a "0"
                    // clears a master set earlier. Example: "10100" leaves N1M and N3M true and
                    // the other three false.
                    if (String.valueOf(Settings.this.getPendingMessage().charAt(0)).equals("1")) {
                        Companion.getUserSite().setN1M(Boolean.TRUE);
                    }
                    Companion.getUserSite().setN2M(no);
                    if (String.valueOf(Settings.this.getPendingMessage().charAt(1)).equals("1")) {
                        Companion.getUserSite().setN2M(Boolean.TRUE);
                    }
                    Companion.getUserSite().setN3M(no);
                    if (String.valueOf(Settings.this.getPendingMessage().charAt(2)).equals("1")) {
                        Companion.getUserSite().setN3M(Boolean.TRUE);
                    }
                    Companion.getUserSite().setN4M(no);
                    if (String.valueOf(Settings.this.getPendingMessage().charAt(3)).equals("1")) {
                        Companion.getUserSite().setN4M(Boolean.TRUE);
                    }
                    Companion.getUserSite().setN5M(no);
                    if (String.valueOf(Settings.this.getPendingMessage().charAt(4)).equals("1")) {
                        Companion.getUserSite().setN5M(Boolean.TRUE);
                    }
                    // The current site is found in userSites by exact phone match, and the first
                    // match wins. With no match the branch returns before saving or showing the
                    // success message, so the master flags set above stay only on the in-memory
                    // userSite.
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
                    // The confirmed site is written to four places: the list slot, the
                    // current-site holder, the stored site list and the "MRECEIVERList"
                    // preference. Every branch below repeats these four steps, so all copies stay
                    // in step.
                    Companion.getUserSites().set(index, Companion.getUserSite());
                    Utility.setCurrentSite(Companion.getUserSite());
                    Utility.setSites((ArrayList<Site>) Companion.getUserSites());
                    Utility.getInstance().setPref(Settings.this.getApplicationContext(), "MRECEIVERList",
                            new e().r(Companion.getUserSites()));
                    Companion.setMdToast(b.b.a.a.a_2.a(Settings.this.getApplicationContext(),
                            "Numero Master ajout\u00e9 avec succ\u00e8s", b.b.a.a.a_2.a_4, 1));
                    Companion.getMdToast().show();
                } else if (Settings.this.getCurrentMode() == 2) {
                    // The countdown dialog receives currentMode + 10, which is 12 for an added
                    // number here and 13 or 14 in the relay branch.
                    Companion.setDialog(Utility.getInstance().newCountdownDialog(Settings.this,
                            Settings.this.getCurrentMode() + 10));
                    Companion.showDialog();
                    int index = -1;
                    int position = 0;
                    for (Site site : Companion.getUserSites()) {
                        if (site.getPhone().equals(Companion.getUserSite().getPhone())) {
                            index = position;
                            break;
                        }
                        position++;
                    }
                    // Unlike the other branches, a missing site here only skips the save. The
                    // countdown dialog above is already showing either way.
                    if (index != -1) {
                        Companion.getUserSites().set(index, Companion.getUserSite());
                        Utility.setCurrentSite(Companion.getUserSite());
                        Utility.setSites((ArrayList<Site>) Companion.getUserSites());
                        Utility.getInstance().setPref(Settings.this.getApplicationContext(), "MRECEIVERList",
                                new e().r(Companion.getUserSites()));
                        Companion.setMdToast(b.b.a.a.a_2.a(Settings.this.getApplicationContext(),
                                "Numero de portable ajout\u00e9 avec succ\u00e8s", b.b.a.a.a_2.a_4, 1));
                        Companion.getMdToast().show();
                        // The slot that received a number becomes a non-master entry: its check is
                        // enabled and drawn unchecked whatever it showed before. Only the screen's
                        // flag changes here, not the master flag stored on the site.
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
                    Companion.setDialog(Utility.getInstance().newCountdownDialog(Settings.this,
                            Settings.this.getCurrentMode() + 10));
                    Companion.showDialog();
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
                    Utility.setCurrentSite(Companion.getUserSite());
                    Utility.setSites((ArrayList<Site>) Companion.getUserSites());
                    Utility.getInstance().setPref(Settings.this.getApplicationContext(), "MRECEIVERList",
                            new e().r(Companion.getUserSites()));
                    // The relay number in the message is currentMode - 2. Mode 3 gives "Relais1"
                    // and mode 4 gives "Relais2", matching the site's relay1 and relay2.
                    Companion.setMdToast(b.b.a.a.a_2.a(Settings.this.getApplicationContext(),
                            "Relais" + (Settings.this.getCurrentMode() - 2) + " modifi\u00e9 avec succ\u00e8s",
                            b.b.a.a.a_2.a_4, 1));
                    Companion.getMdToast().show();
                } else {
                    // Every mode not handled above lands here, and the site is saved followed by
                    // the number-removed message. The five blocks act only when currentMode is 5.
                    // They clear that slot's master flag on the site and on screen, then disable
                    // the check and grey it out.
                    if (Settings.this.getCurrentMode() == 5 && Settings.this.getCurrentIndex() == 1) {
                        Companion.getUserSite().setN1M(Boolean.FALSE);
                        Settings.this.setPhone1Master(false);
                        TextView check = (TextView) Settings.this.findViewCached(ViewIds.check1);
                        check.setEnabled(false);
                        check.setBackgroundResource(R.drawable.shape_circle_not_checked);
                        check.setTextColor(Color.parseColor("#858585"));
                    }
                    if (Settings.this.getCurrentMode() == 5 && Settings.this.getCurrentIndex() == 2) {
                        Companion.getUserSite().setN2M(Boolean.FALSE);
                        Settings.this.setPhone2Master(false);
                        TextView check = (TextView) Settings.this.findViewCached(ViewIds.check2);
                        check.setEnabled(false);
                        check.setBackgroundResource(R.drawable.shape_circle_not_checked);
                        check.setTextColor(Color.parseColor("#858585"));
                    }
                    if (Settings.this.getCurrentMode() == 5 && Settings.this.getCurrentIndex() == 3) {
                        Companion.getUserSite().setN3M(Boolean.FALSE);
                        Settings.this.setPhone3Master(false);
                        TextView check = (TextView) Settings.this.findViewCached(ViewIds.check3);
                        check.setEnabled(false);
                        check.setBackgroundResource(R.drawable.shape_circle_not_checked);
                        check.setTextColor(Color.parseColor("#858585"));
                    }
                    if (Settings.this.getCurrentMode() == 5 && Settings.this.getCurrentIndex() == 4) {
                        Companion.getUserSite().setN4M(Boolean.FALSE);
                        Settings.this.setPhone4Master(false);
                        TextView check = (TextView) Settings.this.findViewCached(ViewIds.check4);
                        check.setEnabled(false);
                        check.setBackgroundResource(R.drawable.shape_circle_not_checked);
                        check.setTextColor(Color.parseColor("#858585"));
                    }
                    if (Settings.this.getCurrentMode() == 5 && Settings.this.getCurrentIndex() == 5) {
                        Companion.getUserSite().setN5M(Boolean.FALSE);
                        Settings.this.setPhone5Master(false);
                        TextView check = (TextView) Settings.this.findViewCached(ViewIds.check5);
                        check.setEnabled(false);
                        check.setBackgroundResource(R.drawable.shape_circle_not_checked);
                        check.setTextColor(Color.parseColor("#858585"));
                    }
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
                    Utility.setCurrentSite(Companion.getUserSite());
                    Utility.setSites((ArrayList<Site>) Companion.getUserSites());
                    Utility.getInstance().setPref(Settings.this.getApplicationContext(), "MRECEIVERList",
                            new e().r(Companion.getUserSites()));
                    Companion.setMdToast(b.b.a.a.a_2.a(Settings.this.getApplicationContext(),
                            "Numero de portable supprim\u00e9 avec succ\u00e8s", b.b.a.a.a_2.a_4, 1));
                    Companion.getMdToast().show();
                }
            }
        }, new IntentFilter("SMS_SENT"));

        ((ImageView) findViewCached(ViewIds.remove_n1)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Dialog dialog = new Dialog(Settings.this);
                // Feature 1 is Window.FEATURE_NO_TITLE, and ColorDrawable(0) is fully transparent,
                // replacing the default window background. A width and height of -2 are
                // WRAP_CONTENT.
                dialog.requestWindowFeature(1);
                dialog.setContentView(R.layout.dialog_gdpr_basic);
                dialog.setCancelable(true);
                Window window = dialog.getWindow();
                window.setBackgroundDrawable(new ColorDrawable(0));
                WindowManager.LayoutParams params = new WindowManager.LayoutParams();
                params.copyFrom(dialog.getWindow().getAttributes());
                params.width = -2;
                params.height = -2;
                ((TextView) dialog.findViewById(ViewIds.dialogMsgBasic))
                        .setText("\u00cates-vous s\u00fbr de vouloir supprimer ce num\u00e9ro?");
                ((Button) dialog.findViewById(ViewIds.btnCancel)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View cancel) {
                        dialog.dismiss();
                    }
                });
                ((Button) dialog.findViewById(ViewIds.btnConfirm)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View confirm) {
                        // Mode 5 with currentIndex 1 tells the SENT receiver to clear slot 1's
                        // master flag and grey out its check once the SMS is reported sent. Both
                        // values are set before requestPermissions for the same reason as every
                        // other command.
                        Settings.this.setCurrentMode(5);
                        Settings.this.setCurrentIndex(1);
                        Settings.this.getProgressDialog().show();
                        Settings.requestPermissions(Settings.this, true, false);
                        dialog.dismiss();
                    }
                });
                dialog.show();
                // The wrap-content size is applied after show(), on the window the dialog has just
                // displayed, starting from the attributes copied from it earlier.
                dialog.getWindow().setAttributes(params);
            }
        });
        ((ImageView) findViewCached(ViewIds.remove_n2)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Dialog dialog = new Dialog(Settings.this);
                dialog.requestWindowFeature(1);
                dialog.setContentView(R.layout.dialog_gdpr_basic);
                dialog.setCancelable(true);
                Window window = dialog.getWindow();
                window.setBackgroundDrawable(new ColorDrawable(0));
                WindowManager.LayoutParams params = new WindowManager.LayoutParams();
                params.copyFrom(dialog.getWindow().getAttributes());
                params.width = -2;
                params.height = -2;
                ((TextView) dialog.findViewById(ViewIds.dialogMsgBasic))
                        .setText("\u00cates-vous s\u00fbr de vouloir supprimer ce num\u00e9ro?");
                ((Button) dialog.findViewById(ViewIds.btnCancel)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View cancel) {
                        dialog.dismiss();
                    }
                });
                ((Button) dialog.findViewById(ViewIds.btnConfirm)).setOnClickListener(new View.OnClickListener() {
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
        ((ImageView) findViewCached(ViewIds.remove_n3)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Dialog dialog = new Dialog(Settings.this);
                dialog.requestWindowFeature(1);
                dialog.setContentView(R.layout.dialog_gdpr_basic);
                dialog.setCancelable(true);
                Window window = dialog.getWindow();
                window.setBackgroundDrawable(new ColorDrawable(0));
                WindowManager.LayoutParams params = new WindowManager.LayoutParams();
                params.copyFrom(dialog.getWindow().getAttributes());
                params.width = -2;
                params.height = -2;
                ((TextView) dialog.findViewById(ViewIds.dialogMsgBasic))
                        .setText("\u00cates-vous s\u00fbr de vouloir supprimer ce num\u00e9ro?");
                ((Button) dialog.findViewById(ViewIds.btnCancel)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View cancel) {
                        dialog.dismiss();
                    }
                });
                ((Button) dialog.findViewById(ViewIds.btnConfirm)).setOnClickListener(new View.OnClickListener() {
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
        ((ImageView) findViewCached(ViewIds.remove_n4)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Dialog dialog = new Dialog(Settings.this);
                dialog.requestWindowFeature(1);
                dialog.setContentView(R.layout.dialog_gdpr_basic);
                dialog.setCancelable(true);
                Window window = dialog.getWindow();
                window.setBackgroundDrawable(new ColorDrawable(0));
                WindowManager.LayoutParams params = new WindowManager.LayoutParams();
                params.copyFrom(dialog.getWindow().getAttributes());
                params.width = -2;
                params.height = -2;
                ((TextView) dialog.findViewById(ViewIds.dialogMsgBasic))
                        .setText("\u00cates-vous s\u00fbr de vouloir supprimer ce num\u00e9ro?");
                ((Button) dialog.findViewById(ViewIds.btnCancel)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View cancel) {
                        dialog.dismiss();
                    }
                });
                ((Button) dialog.findViewById(ViewIds.btnConfirm)).setOnClickListener(new View.OnClickListener() {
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
        ((ImageView) findViewCached(ViewIds.remove_n5)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Dialog dialog = new Dialog(Settings.this);
                dialog.requestWindowFeature(1);
                dialog.setContentView(R.layout.dialog_gdpr_basic);
                dialog.setCancelable(true);
                Window window = dialog.getWindow();
                window.setBackgroundDrawable(new ColorDrawable(0));
                WindowManager.LayoutParams params = new WindowManager.LayoutParams();
                params.copyFrom(dialog.getWindow().getAttributes());
                params.width = -2;
                params.height = -2;
                ((TextView) dialog.findViewById(ViewIds.dialogMsgBasic))
                        .setText("\u00cates-vous s\u00fbr de vouloir supprimer ce num\u00e9ro?");
                ((Button) dialog.findViewById(ViewIds.btnCancel)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View cancel) {
                        dialog.dismiss();
                    }
                });
                ((Button) dialog.findViewById(ViewIds.btnConfirm)).setOnClickListener(new View.OnClickListener() {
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

        ((ImageView) findViewCached(ViewIds.savePhone1)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EditText phoneInput = (EditText) Settings.this.findViewCached(ViewIds.phoneN1);
                if (TextUtils.isEmpty(phoneInput.getText().toString())) {
                    Companion.setMdToast(b.b.a.a.a_2.a(Settings.this.getApplicationContext(),
                            "Veuillez saisir votre 1er num\u00e9ro de portable", b.b.a.a.a_2.a_4, 3));
                    Companion.getMdToast().show();
                    return;
                }
                // A number shorter than 8 characters is rejected and longer ones are accepted;
                // characters are not checked to be digits. Example: "1234567" is refused,
                // "12345678" passes.
                if (phoneInput.getText().toString().length() < 8) {
                    Companion.setMdToast(b.b.a.a.a_2.a(Settings.this.getApplicationContext(),
                            "Votre 1er num\u00e9ro de mobile doit contenir 8 chiffres", b.b.a.a.a_2.a_4, 3));
                    Companion.getMdToast().show();
                    return;
                }
                // Re-entering the exact number already stored for this slot is refused, so only a
                // new or changed number starts an SMS.
                if (!TextUtils.isEmpty(Companion.getUserSite().getN1())
                        && Companion.getUserSite().getN1().toString().equals(phoneInput.getText().toString())) {
                    Companion.setMdToast(b.b.a.a.a_2.a(Settings.this.getApplicationContext(),
                            "Le m\u00eame num\u00e9ro, veuillez entrer un autre num\u00e9ro", b.b.a.a.a_2.a_4, 3));
                    Companion.getMdToast().show();
                    return;
                }
                // Mode 2, newPhone and currentIndex are all set before requestPermissions, since
                // the SENT receiver uses them when the report arrives.
                Settings.this.setCurrentMode(2);
                Settings.this.setNewPhone(phoneInput.getText().toString());
                Settings.this.setCurrentIndex(1);
                Settings.this.getProgressDialog().show();
                Settings.requestPermissions(Settings.this, true, false);
            }
        });
        ((ImageView) findViewCached(ViewIds.savePhone2)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EditText phoneInput = (EditText) Settings.this.findViewCached(ViewIds.phoneN2);
                if (TextUtils.isEmpty(phoneInput.getText().toString())) {
                    Companion.setMdToast(b.b.a.a.a_2.a(Settings.this.getApplicationContext(),
                            "Veuillez saisir votre 2eme num\u00e9ro de portable", b.b.a.a.a_2.a_4, 3));
                    Companion.getMdToast().show();
                    return;
                }
                if (phoneInput.getText().toString().length() < 8) {
                    Companion.setMdToast(b.b.a.a.a_2.a(Settings.this.getApplicationContext(),
                            "Votre 2eme num\u00e9ro de mobile doit contenir 8 chiffres", b.b.a.a.a_2.a_4, 3));
                    Companion.getMdToast().show();
                    return;
                }
                if (!TextUtils.isEmpty(Companion.getUserSite().getN2())
                        && Companion.getUserSite().getN2().toString().equals(phoneInput.getText().toString())) {
                    Companion.setMdToast(b.b.a.a.a_2.a(Settings.this.getApplicationContext(),
                            "Le m\u00eame num\u00e9ro, veuillez entrer un autre num\u00e9ro", b.b.a.a.a_2.a_4, 3));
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
        ((ImageView) findViewCached(ViewIds.savePhone3)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EditText phoneInput = (EditText) Settings.this.findViewCached(ViewIds.phoneN3);
                if (TextUtils.isEmpty(phoneInput.getText().toString())) {
                    Companion.setMdToast(b.b.a.a.a_2.a(Settings.this.getApplicationContext(),
                            "Veuillez saisir votre 3eme num\u00e9ro de portable", b.b.a.a.a_2.a_4, 3));
                    Companion.getMdToast().show();
                    return;
                }
                if (phoneInput.getText().toString().length() < 8) {
                    Companion.setMdToast(b.b.a.a.a_2.a(Settings.this.getApplicationContext(),
                            "Votre 3eme num\u00e9ro de mobile doit contenir 8 chiffres", b.b.a.a.a_2.a_4, 3));
                    Companion.getMdToast().show();
                    return;
                }
                if (!TextUtils.isEmpty(Companion.getUserSite().getN3())
                        && Companion.getUserSite().getN3().toString().equals(phoneInput.getText().toString())) {
                    Companion.setMdToast(b.b.a.a.a_2.a(Settings.this.getApplicationContext(),
                            "Le m\u00eame num\u00e9ro, veuillez entrer un autre num\u00e9ro", b.b.a.a.a_2.a_4, 3));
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
        ((ImageView) findViewCached(ViewIds.savePhone4)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EditText phoneInput = (EditText) Settings.this.findViewCached(ViewIds.phoneN4);
                if (TextUtils.isEmpty(phoneInput.getText().toString())) {
                    Companion.setMdToast(b.b.a.a.a_2.a(Settings.this.getApplicationContext(),
                            "Veuillez saisir votre 4eme num\u00e9ro de portable", b.b.a.a.a_2.a_4, 3));
                    Companion.getMdToast().show();
                    return;
                }
                if (phoneInput.getText().toString().length() < 8) {
                    Companion.setMdToast(b.b.a.a.a_2.a(Settings.this.getApplicationContext(),
                            "Votre 4eme num\u00e9ro de mobile doit contenir 8 chiffres", b.b.a.a.a_2.a_4, 3));
                    Companion.getMdToast().show();
                    return;
                }
                if (!TextUtils.isEmpty(Companion.getUserSite().getN4())
                        && Companion.getUserSite().getN4().toString().equals(phoneInput.getText().toString())) {
                    Companion.setMdToast(b.b.a.a.a_2.a(Settings.this.getApplicationContext(),
                            "Le m\u00eame num\u00e9ro, veuillez entrer un autre num\u00e9ro", b.b.a.a.a_2.a_4, 3));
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
        ((ImageView) findViewCached(ViewIds.savePhone5)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EditText phoneInput = (EditText) Settings.this.findViewCached(ViewIds.phoneN5);
                if (TextUtils.isEmpty(phoneInput.getText().toString())) {
                    Companion.setMdToast(b.b.a.a.a_2.a(Settings.this.getApplicationContext(),
                            "Veuillez saisir votre 5eme num\u00e9ro de portable", b.b.a.a.a_2.a_4, 3));
                    Companion.getMdToast().show();
                    return;
                }
                if (phoneInput.getText().toString().length() < 8) {
                    Companion.setMdToast(b.b.a.a.a_2.a(Settings.this.getApplicationContext(),
                            "Votre 5eme num\u00e9ro de mobile doit contenir 8 chiffres", b.b.a.a.a_2.a_4, 3));
                    Companion.getMdToast().show();
                    return;
                }
                if (!TextUtils.isEmpty(Companion.getUserSite().getN5())
                        && Companion.getUserSite().getN5().toString().equals(phoneInput.getText().toString())) {
                    Companion.setMdToast(b.b.a.a.a_2.a(Settings.this.getApplicationContext(),
                            "Le m\u00eame num\u00e9ro, veuillez entrer un autre num\u00e9ro", b.b.a.a.a_2.a_4, 3));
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

        ((AppCompatButton) findViewCached(ViewIds.btnChangePassword)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Dialog dialog = new Dialog(Settings.this);
                dialog.requestWindowFeature(1);
                dialog.setContentView(R.layout.dialog_gdpr_change_password);
                dialog.setCancelable(true);
                Window window = dialog.getWindow();
                window.setBackgroundDrawable(new ColorDrawable(0));
                WindowManager.LayoutParams params = new WindowManager.LayoutParams();
                params.copyFrom(dialog.getWindow().getAttributes());
                params.width = -2;
                params.height = -2;
                ((AppCompatButton) dialog.findViewById(ViewIds.btnChangePassword)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View button) {
                        EditText newPassword = (EditText) dialog.findViewById(ViewIds.new_password);
                        // The checks run in this order: new password empty, confirmation empty,
                        // then exact text mismatch. Each one shows its message and keeps the
                        // dialog open.
                        if (TextUtils.isEmpty(newPassword.getText().toString())) {
                            Companion.setMdToast(b.b.a.a.a_2.a(Settings.this,
                                    "Veuillez saisir le nouveau mot de passe", b.b.a.a.a_2.a_4, 3));
                            Companion.getMdToast().show();
                            return;
                        }
                        EditText confirmPassword = (EditText) dialog.findViewById(ViewIds.confirm_password);
                        if (TextUtils.isEmpty(confirmPassword.getText().toString())) {
                            Companion.setMdToast(b.b.a.a.a_2.a(Settings.this,
                                    "Veuillez saisir le mot de passe de confirmation", b.b.a.a.a_2.a_4, 3));
                            Companion.getMdToast().show();
                            return;
                        }
                        if (!newPassword.getText().toString().equals(confirmPassword.getText().toString())) {
                            Companion.setMdToast(b.b.a.a.a_2.a(Settings.this,
                                    "le mot de passe et le mot de passe de confirmation ne correspondent pas.",
                                    b.b.a.a.a_2.a_4, 3));
                            Companion.getMdToast().show();
                            return;
                        }
                        // The new password goes into the static password and into etPassword
                        // before the SMS is sent, so both already hold it even if the send then
                        // fails.
                        Settings.this.setCurrentMode(1);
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

        ((AppCompatButton) findViewCached(ViewIds.saveRelay2)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EditText relay2Name = (EditText) Settings.this.findViewCached(ViewIds.relay2Name);
                CheckBox is0For2 = (CheckBox) Settings.this.findViewCached(ViewIds.is0For2);
                IndicatorSeekBar relay2Delai = (IndicatorSeekBar) Settings.this.findViewCached(ViewIds.relay2Delai);
                // An existing relay1 is edited in place; otherwise a new AlarmPreset is built and
                // attached further down.
                if (Companion.getUserSite().getRelay1() != null) {
                    AlarmPreset relay1 = Companion.getUserSite().getRelay1();
                    boolean nameChanged;
                    if (!TextUtils.isEmpty(relay1.getTitle())) {
                        nameChanged = !relay1.getTitle().equals(relay2Name.getText().toString());
                    } else {
                        nameChanged = true;
                    }
                    // The name is written to the site and the preferences right away, independent
                    // of the SMS sent below. An empty field leaves the stored title unchanged.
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
                            Utility.setCurrentSite(Companion.getUserSite());
                            Utility.setSites((ArrayList<Site>) Companion.getUserSites());
                            Utility.getInstance().setPref(Settings.this, "MRECEIVERList",
                                    new e().r(Companion.getUserSites()));
                            // The success message appears only when the text differs from the
                            // stored title, or when no title was stored.
                            if (nameChanged) {
                                Companion.setMdToast(b.b.a.a.a_2.a(Companion.getActivity(),
                                        "le nom de relais chang\u00e9 avec succ\u00e8s", b.b.a.a.a_2.a_4, 1));
                                Companion.getMdToast().show();
                            }
                        }
                    }
                    // An unchecked box always stores "00", the no-delay value.
                    if (!is0For2.isChecked()) {
                        Companion.getUserSite().getRelay1().setRelayTime("00");
                    }
                    if (is0For2.isChecked()) {
                        // relay2Time takes the stored time before it may be overwritten, so it
                        // holds the previous delay for the comparison at the end of this method.
                        Settings.this.setRelay2Time(Companion.getUserSite().getRelay1().getRelayTime());
                        // Without the edited flag, a checked box keeps the stored time unchanged.
                        if (Settings.this.isRelay2DelayEdited()) {
                            // Delays are sent as two digits
                            String time;
                            // Example: progress 7 gives "07" and progress 15 stays "15". A
                            // progress of 100 or more would give three characters.
                            if (relay2Delai.getProgress() < 10) {
                                time = "0" + String.valueOf(relay2Delai.getProgress());
                            } else {
                                time = String.valueOf(relay2Delai.getProgress());
                            }
                            Companion.getUserSite().getRelay1().setRelayTime(time);
                        }
                    }
                } else {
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
                            Utility.setCurrentSite(Companion.getUserSite());
                            Utility.setSites((ArrayList<Site>) Companion.getUserSites());
                            Utility.getInstance().setPref(Settings.this, "MRECEIVERList",
                                    new e().r(Companion.getUserSites()));
                            Companion.setMdToast(b.b.a.a.a_2.a(Companion.getActivity(),
                                    "le nom de relais chang\u00e9 avec succ\u00e8s", b.b.a.a.a_2.a_4, 1));
                            Companion.getMdToast().show();
                        }
                    }
                    if (!is0For2.isChecked()) {
                        relay1.setRelayTime("00");
                    }
                    if (is0For2.isChecked()) {
                        // A newly created relay has no previous delay, so relay2Time becomes null.
                        Settings.this.setRelay2Time(null);
                        if (Settings.this.isRelay2DelayEdited()) {
                            String time;
                            if (relay2Delai.getProgress() < 10) {
                                time = "0" + String.valueOf(relay2Delai.getProgress());
                            } else {
                                time = String.valueOf(relay2Delai.getProgress());
                            }
                            relay1.setRelayTime(time);
                        }
                    }
                    // The preset is attached again here because the block above attaches it only
                    // when a name was entered.
                    Companion.getUserSite().setRelay1(relay1);
                }
                // A checked box always sends mode 3. An unchecked box sends only when the edited
                // flag is set and the previous time differs from the stored "00". Example: loaded
                // "15", the box is unchecked, rechecked, then unchecked, so the flag is true and
                // "15" differs from "00", and mode 3 is sent. If the box is only unchecked once,
                // the flag stays false and nothing is sent.
                if (is0For2.isChecked()) {
                    Settings.this.setCurrentMode(3);
                    Settings.this.getProgressDialog().show();
                    Settings.requestPermissions(Settings.this, true, false);
                } else if (Settings.this.isRelay2DelayEdited()) {
                    if (!TextUtils.equals(Settings.this.getRelay2Time(),
                            Companion.getUserSite().getRelay1().getRelayTime())) {
                        Settings.this.setCurrentMode(3);
                        Settings.this.getProgressDialog().show();
                        Settings.requestPermissions(Settings.this, true, false);
                    }
                }
            }
        });

        ((AppCompatButton) findViewCached(ViewIds.saveRelay3)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EditText relay3Name = (EditText) Settings.this.findViewCached(ViewIds.relay3Name);
                CheckBox is0For3 = (CheckBox) Settings.this.findViewCached(ViewIds.is0For3);
                IndicatorSeekBar relay3Delai = (IndicatorSeekBar) Settings.this.findViewCached(ViewIds.relay3Delai);
                // Same flow as relay 2 on the site's relay2. Here the name-changed test also runs
                // only when the name field is not empty.
                if (Companion.getUserSite().getRelay2() != null) {
                    if (!TextUtils.isEmpty(relay3Name.getText().toString())) {
                        AlarmConfig relay2 = Companion.getUserSite().getRelay2();
                        boolean nameChanged;
                        if (!TextUtils.isEmpty(relay2.getName())) {
                            nameChanged = !relay2.getName().equals(relay3Name.getText().toString());
                        } else {
                            nameChanged = true;
                        }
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
                            Utility.setCurrentSite(Companion.getUserSite());
                            Utility.setSites((ArrayList<Site>) Companion.getUserSites());
                            Utility.getInstance().setPref(Settings.this, "MRECEIVERList",
                                    new e().r(Companion.getUserSites()));
                            if (nameChanged) {
                                Companion.setMdToast(b.b.a.a.a_2.a(Companion.getActivity(),
                                        "le nom de relais chang\u00e9 avec succ\u00e8s", b.b.a.a.a_2.a_4, 1));
                                Companion.getMdToast().show();
                            }
                        }
                    }
                    if (!is0For3.isChecked()) {
                        Companion.getUserSite().getRelay2().setRelayTime("00");
                    }
                    if (is0For3.isChecked()) {
                        // relay3Time takes the stored time before it may be overwritten, so it
                        // holds the previous delay for the comparison at the end of this method.
                        Settings.this.setRelay3Time(Companion.getUserSite().getRelay2().getRelayTime());
                        if (Settings.this.isRelay3DelayEdited()) {
                            String time;
                            // Two digits, as for relay 2: progress 7 gives "07" and progress 15
                            // stays "15".
                            if (relay3Delai.getProgress() < 10) {
                                time = "0" + String.valueOf(relay3Delai.getProgress());
                            } else {
                                time = String.valueOf(relay3Delai.getProgress());
                            }
                            Companion.getUserSite().getRelay2().setRelayTime(time);
                        }
                    }
                } else {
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
                            Utility.setCurrentSite(Companion.getUserSite());
                            Utility.setSites((ArrayList<Site>) Companion.getUserSites());
                            Utility.getInstance().setPref(Settings.this, "MRECEIVERList",
                                    new e().r(Companion.getUserSites()));
                            Companion.setMdToast(b.b.a.a.a_2.a(Companion.getActivity(),
                                    "le nom de relais chang\u00e9 avec succ\u00e8s", b.b.a.a.a_2.a_4, 1));
                            Companion.getMdToast().show();
                        }
                    }
                    if (!is0For3.isChecked()) {
                        relay2.setRelayTime("00");
                    }
                    if (is0For3.isChecked()) {
                        // A newly created relay has no previous delay, so relay3Time becomes null.
                        Settings.this.setRelay3Time(null);
                        if (Settings.this.isRelay3DelayEdited()) {
                            String time;
                            if (relay3Delai.getProgress() < 10) {
                                time = "0" + String.valueOf(relay3Delai.getProgress());
                            } else {
                                time = String.valueOf(relay3Delai.getProgress());
                            }
                            relay2.setRelayTime(time);
                        }
                    }
                    // The config is attached again because the block above attaches it only when a
                    // name was entered.
                    Companion.getUserSite().setRelay2(relay2);
                }
                // Same sending rule as relay 2, with mode 4.
                if (is0For3.isChecked()) {
                    Settings.this.setCurrentMode(4);
                    Settings.this.getProgressDialog().show();
                    Settings.requestPermissions(Settings.this, true, false);
                } else if (Settings.this.isRelay3DelayEdited()) {
                    if (!TextUtils.equals(Settings.this.getRelay3Time(),
                            Companion.getUserSite().getRelay2().getRelayTime())) {
                        Settings.this.setCurrentMode(4);
                        Settings.this.getProgressDialog().show();
                        Settings.requestPermissions(Settings.this, true, false);
                    }
                }
            }
        });

        Toolbar toolbar = (Toolbar) findViewById(R.id.tool);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.u(null);
        getSupportActionBar().s(true);
        // The toolbar must carry a navigation icon: getNavigationIcon() returns null otherwise,
        // and the tint call would throw. SRC_ATOP tints the icon white while keeping its shape.
        Drawable navigationIcon = toolbar.getNavigationIcon();
        navigationIcon.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
    }
}
