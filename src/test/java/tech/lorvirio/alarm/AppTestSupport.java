/*
 * Robolectric helpers shared by the app's tests. They write stored sites into preferences, reach
 * screens through the app's own navigation, and fake SMS traffic in both directions through the
 * shadow SmsManager and system broadcasts. Tests call reset first, then storeSites and the screen
 * openers. Static session state, preferences and the last sent SMS are shared across tests and
 * live for the whole process.
 */
package tech.lorvirio.alarm;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Telephony;
import android.telephony.SmsManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;


import com.google.gson.Gson;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import tech.lorvirio.alarm.Activity.MainActivity;
import tech.lorvirio.alarm.Activity.SiteList.SiteListActivity;
import tech.lorvirio.alarm.model.AlarmConfig;
import tech.lorvirio.alarm.model.AlarmPreset;
import tech.lorvirio.alarm.model.Site;
import tech.lorvirio.alarm.session.SessionManager;

/** Shared steps of the tests: stored sites, the screens' own navigation, SMS in and out. */
public final class AppTestSupport {
    /**
     * Local number with no country prefix. Sent SMS go to it as written, and the control tests add
     * "+216" when they fake the unit's replies.
     */
    public static final String PHONE = "22123456";
    public static final String CODE = "123456";

    private AppTestSupport() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Runs the main-looper tasks that are already due without moving the clock. Delayed tasks need
     * idleFor.
     */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A missing preference reads as the empty string.
     */
    public static String pref(String name) {
        return SessionManager.getInstance().getPref(app(), name, "");
    }

    public static void setPref(String name, String value) {
        SessionManager.getInstance().setPref(app(), name, value);
    }

    public static Site site(String name, String phone, String code) {
        Site site = new Site();
        site.setSiteName(name);
        site.setPhone(phone);
        site.setCode(code);
        return site;
    }

    /** A site with both relays configured: relay 1 delay "05", relay 2 without delay. */
    public static Site siteWithRelays() {
        Site site = site("Maison", PHONE, CODE);
        AlarmPreset relay1 = new AlarmPreset();
        relay1.setTitle("Portail");
        relay1.setDelay("05");
        site.setRelay1(relay1);
        AlarmConfig relay2 = new AlarmConfig();
        relay2.setName("Garage");
        relay2.setDelay("00");
        site.setRelay2(relay2);
        return site;
    }

    public static void storeSites(Site... sites) {
        // Replaces the whole stored list with the sites in argument order, as JSON under the key
        // that storedSites reads back.
        setPref("MRECEIVERList", new Gson().toJson(new ArrayList<>(Arrays.asList(sites))));
    }

    public static Site[] storedSites() {
        return new Gson().fromJson(pref("MRECEIVERList"), Site[].class);
    }

    public static void grantSmsPermissions() {
        shadowOf(app()).grantPermissions(Manifest.permission.SEND_SMS, Manifest.permission.READ_SMS,
                Manifest.permission.RECEIVE_SMS);
    }

    /** Opens the device list and taps the card of the given row, as a user reaches the control screen. */
    public static MainActivity openControlScreen(int row) {
        return controlScreenLifecycle(row).get();
    }

    /** The same, keeping the control screen's lifecycle to pause and resume it. */
    public static ActivityController<MainActivity> controlScreenLifecycle(int row) {
        // setup() takes the list through create, start and resume. The control screen is then
        // built from the very Intent the list started, so it gets the same extras a real tap would
        // give.
        SiteListActivity list = Robolectric.buildActivity(SiteListActivity.class).setup().get();
        laidOutList(list).getChildAt(row).performClick();
        Intent next = shadowOf(list).getNextStartedActivity();
        return Robolectric.buildActivity(MainActivity.class, next).setup();
    }

    /** The device list's RecyclerView, laid out on a phone-sized screen so its rows exist. */
    public static RecyclerView laidOutList(SiteListActivity list) {
        RecyclerView recycler = list.findViewById(ViewIds.recycleSite);
        // Exact 1080×1920 specs force a layout pass, which bound rows need. Only rows that fit in
        // that height exist, so getChildAt works only for such an index.
        recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 1080, 1920);
        return recycler;
    }

    public static ShadowSmsManager.TextSmsParams lastSms() {
        return shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
    }

    public static void clearSms() {
        shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
    }

    /** Reports the last SMS as sent (Activity.RESULT_OK) or failed, through its sent PendingIntent. */
    public static void reportLastSms(int resultCode) {
        // getSavedIntent gives the Intent wrapped in the PendingIntent of the last SMS. Sending it
        // as an ordered broadcast with resultCode makes getResultCode() in the app's receiver
        // return that code.
        Intent sent = shadowOf(lastSms().getSentIntent()).getSavedIntent();
        app().sendOrderedBroadcast(sent, null, null, null, resultCode, null, null);
        idle();
    }

    public static void reportLastSmsSent() {
        reportLastSms(Activity.RESULT_OK);
    }

    public static String lastToast() {
        // Idles first, so toasts that were posted to the looper have been shown before the latest
        // one is read.
        idle();
        return ShadowToast.getTextOfLatestToast();
    }

    /** Delivers an SMS from the given number as the system's SMS_RECEIVED broadcast. */
    public static void receiveSms(String from, String body) {
        Intent intent = new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION);
        // "pdus" holds the raw PDUs and "format" says how to parse them, as the platform's
        // SMS_RECEIVED broadcast does.
        intent.putExtra("pdus", new Object[] {deliverPdu(from, body)});
        intent.putExtra("format", "3gpp");
        app().sendBroadcast(intent);
        idle();
    }

    /** A 3GPP SMS-DELIVER PDU in the GSM 7-bit alphabet (ASCII letters, digits and punctuation). */
    private static byte[] deliverPdu(String from, String body) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(0x00);
        pdu.write(0x04);
        String digits = from.replace("+", "");
        // The length byte counts digits, not bytes, and a leading "+" selects the other type byte.
        // from must contain only digits after an optional "+".
        pdu.write(digits.length());
        pdu.write(from.startsWith("+") ? 0x91 : 0x81);
        // Digits are stored two per byte with each pair swapped, and an odd count is padded with
        // F. For example, "123" becomes "123F", which is written as 0x21 and 0xF3.
        String padded = digits.length() % 2 == 1 ? digits + "F" : digits;
        for (int i = 0; i < padded.length(); i += 2) {
            pdu.write(Character.digit(padded.charAt(i + 1), 16) << 4 | Character.digit(padded.charAt(i), 16));
        }
        pdu.write(0x00);
        pdu.write(0x00);
        pdu.write(new byte[] {0x62, 0x21, 0x71, 0x21, 0x43, 0x65, 0x00}, 0, 7);
        // The length is the count of 7-bit characters. Only its low eight bits are written, so a
        // body must stay under 256 characters.
        pdu.write(body.length());
        int bits = 0;
        int acc = 0;
        for (char c : body.toCharArray()) {
            // Each character adds its low seven bits above the bits still waiting, and every full
            // byte is written at once. For "AB": 0x41 is followed by 0x42<<7, so acc is 0x2141;
            // 0x41 is written, and the remaining 0x21 goes out at the end.
            acc |= (c & 0x7f) << bits;
            bits += 7;
            while (bits >= 8) {
                pdu.write(acc & 0xff);
                acc >>>= 8;
                bits -= 8;
            }
        }
        // Writes the last partial byte. Without it, the final bits of the last character would be
        // lost.
        if (bits > 0) {
            pdu.write(acc & 0xff);
        }
        return pdu.toByteArray();
    }

    /** The first view under root that shows exactly this text. */
    public static View viewWithText(View root, String text) {
        // contentEquals compares the displayed CharSequence, spans included. The search is
        // depth-first in child order, so the first match in that order wins.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = viewWithText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static void type(Activity activity, int viewId, String text) {
        ((TextView) activity.findViewById(viewId)).setText(text);
    }

    /** Clears the process-wide state the app keeps in statics and preferences between tests. */
    public static void reset() {
        // Clears the static current site and site list, then the preferences, then the last SMS,
        // so nothing from an earlier test shows up. commit() finishes the clear before reset
        // returns.
        SessionManager.setCurrentSite(null);
        SessionManager.setSites(null);
        app().getSharedPreferences(app().getPackageName(), Context.MODE_PRIVATE).edit().clear().commit();
        clearSms();
    }
}
