/*
 * Robolectric tests of the control screen, which is reached from the device list. They fake taps,
 * SMS replies from the unit, sent-result broadcasts and the passing of time on the paused main
 * looper. They check the SMS text and destination, toasts, view visibility, dialogs and the sites
 * saved after a status reply. Each test starts from reset() and no pending command.
 */
package tech.lorvirio.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tech.lorvirio.alarm.AppTestSupport.*;

import android.Manifest;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import tech.lorvirio.alarm.Activity.AlertDialogActivity;
import tech.lorvirio.alarm.Activity.MainActivity;
import tech.lorvirio.alarm.Activity.Settings.Settings;
import tech.lorvirio.alarm.Activity.SiteList.SiteListActivity;
import tech.lorvirio.alarm.model.Site;

/** The control screen, the unit's replies, the alert and the countdown dialog. */
@RunWith(RobolectricTestRunner.class)
public class ControlTest {
    /**
     * The sender address of the unit's replies, that is PHONE with the "+216" prefix.
     * statusRepliesAreTakenOnlyFromTheCurrentDevice shows that the same digits behind "+33" are
     * ignored.
     */
    private static final String UNIT = "+216" + PHONE;

    @Before
    public void setUp() {
        reset();
        // Clears the static pending command, so that a command remembered in an earlier test is
        // not sent after this test's permission result.
        MainActivity.setPendingCommand(-1);
    }

    private static MainActivity controlScreen(Site site) {
        storeSites(site);
        grantSmsPermissions();
        return openControlScreen(0);
    }

    /**
     * Returns "destination text" of the SMS this click sent, or null if it sent none. Clearing
     * first keeps an earlier message from being counted.
     */
    private static String click(MainActivity screen, int viewId) {
        clearSms();
        screen.findViewById(viewId).performClick();
        idle();
        return lastSms() == null ? null : lastSms().getDestinationAddress() + " " + lastSms().getText();
    }

    @Test
    public void eachCommandSendsTheCodeAndItsWordToTheDevice() {
        MainActivity screen = controlScreen(siteWithRelays());
        assertEquals("Maison", ((TextView) screen.findViewById(ViewIds.deviceName)).getText().toString());
        assertEquals("Portail", ((TextView) screen.findViewById(ViewIds.relay2txt)).getText().toString());
        // The delay text shows relay 1's "05". Commands go to PHONE with no prefix, as CODE, a
        // space and the command word.
        assertEquals("Delai : 05 Secondes", ((TextView) screen.findViewById(ViewIds.relay2Time)).getText().toString());
        assertEquals(PHONE + " " + CODE + " active", click(screen, ViewIds.activeButton));
        assertEquals(PHONE + " " + CODE + " desactive", click(screen, ViewIds.deactivateButton));
        assertEquals(PHONE + " " + CODE + " relay1", click(screen, ViewIds.relay1Button));
        assertEquals(PHONE + " " + CODE + " relay2", click(screen, ViewIds.relay2Button));
        clearSms();
        // On this screen the action_about item sends the status query. Only its text is checked.
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.action_about));
        assertEquals(CODE + " status", lastSms().getText());
    }

    @Test
    public void relayCommandsAndRepliesNeedTheRelayConfigured() {
        MainActivity screen = controlScreen(site("Maison", PHONE, CODE));
        // With no relays set up, each relay button sends nothing and shows a toast. A relay 2
        // reply leaves its stop text hidden and shows the same toast again.
        assertNull(click(screen, ViewIds.relay1Button));
        assertEquals("Le relais 1 non configuré", lastToast());
        assertNull(click(screen, ViewIds.relay2Button));
        assertEquals("Le relais 2 non configuré", lastToast());
        receiveSms(UNIT, "relay 1 actionne");
        receiveSms(UNIT, "relay 2 actionne");
        assertEquals(View.GONE, screen.findViewById(ViewIds.relay2TimeStop).getVisibility());
        assertEquals("Le relais 2 non configuré", lastToast());
    }

    @Test
    public void commandWaitsForThePermissionGrant() {
        storeSites(siteWithRelays());
        MainActivity screen = openControlScreen(0);
        // With no SMS permission the click sends nothing and asks for permissions, SEND_SMS first.
        // After the grant, the result with request code 1 sends the remembered command.
        assertNull(click(screen, ViewIds.activeButton));
        String[] asked = shadowOf(screen).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.SEND_SMS, asked[0]);
        grantSmsPermissions();
        screen.onRequestPermissionsResult(1, asked, new int[] {PackageManager.PERMISSION_GRANTED,
                PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals(CODE + " active", lastSms().getText());
    }

    @Test
    public void sentResultShowsItsToastAndTheCountdownThatClosesAfterThirtySeconds() {
        MainActivity screen = controlScreen(siteWithRelays());
        click(screen, ViewIds.activeButton);
        // Each failure code has its own toast, and no progress dialog is shown. A success on relay
        // 1 shows a confirm toast and then "<title> activée", so showedToast checks the first and
        // lastToast the second.
        reportLastSms(SmsManager.RESULT_ERROR_GENERIC_FAILURE);
        assertEquals("SMS non envoyé!", lastToast());
        assertFalse(screen.getProgressDialog().isShowing());

        click(screen, ViewIds.activeButton);
        reportLastSms(SmsManager.RESULT_ERROR_NO_SERVICE);
        assertEquals("Aucun réseau actif pour envoyer des SMS.", lastToast());

        click(screen, ViewIds.relay1Button);
        reportLastSmsSent();
        assertTrue(ShadowToast.showedToast("Commande SMS envoyée avec succès"));
        assertEquals("Portail activée", lastToast());
        Dialog countdown = MainActivity.getAlarmDialog();
        assertTrue(countdown.isShowing());
        assertTrue(countdown.findViewById(R.id.circularCountdown).isShown());
        // The countdown dialog is still open after 29 seconds of the main-looper clock and closed
        // after 31.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
        assertTrue(countdown.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(countdown.isShowing());
    }

    @Test
    public void sentResultIsTakenOnceAfterTheScreenWasPausedAndResumed() {
        storeSites(siteWithRelays());
        grantSmsPermissions();
        // Two pause and resume cycles must not leave extra sent-result receivers. One successful
        // "active" command has to add exactly one toast.
        MainActivity screen = controlScreenLifecycle(0).pause().resume().pause().resume().get();
        click(screen, ViewIds.activeButton);
        int toasts = ShadowToast.shownToastCount();
        reportLastSmsSent();
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
    }

    @Test
    public void settingsMenuOpensTheSettingsScreenAndUpLeadsToTheDeviceList() {
        MainActivity screen = controlScreen(siteWithRelays());
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.action_settings));
        assertEquals(Settings.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // The up target is read from getSupportParentActivityIntent, without pressing up.
        assertEquals(SiteListActivity.class.getName(), screen.getSupportParentActivityIntent().getComponent().getClassName());
    }

    @Test
    public void statusRepliesAreTakenOnlyFromTheCurrentDevice() {
        MainActivity screen = controlScreen(siteWithRelays());
        TextView status = screen.findViewById(ViewIds.alarmStatus);
        click(screen, ViewIds.activeButton);
        reportLastSmsSent();
        assertTrue(MainActivity.getAlarmDialog().isShowing());

        // A reply from another number, or from the same digits behind another country prefix,
        // leaves the status hidden and the dialog open.
        receiveSms("+21699999999", "alarme activee");
        receiveSms("+33" + PHONE, "alarme activee");
        assertEquals(View.GONE, status.getVisibility());
        assertTrue(MainActivity.getAlarmDialog().isShowing());

        // A reply from the current device sets the status text, shows a toast and closes the
        // dialog. For the "already disarmed" reply, the status text and the toast differ.
        receiveSms(UNIT, "alarme activee");
        assertEquals("Votre alarme est active maintenant", status.getText().toString());
        assertEquals("Votre alarme est active maintenant", lastToast());
        assertFalse(MainActivity.getAlarmDialog().isShowing());

        receiveSms(UNIT, "Alarme deja desactivee");
        assertEquals("Votre alarme est maintenant désactivée", status.getText().toString());
        assertEquals("Votre alarme est déjà désactivée", lastToast());
        receiveSms(UNIT, "activation manuelle");
        assertEquals("Votre alarme est active manuellement", lastToast());
    }

    @Test
    public void relayReplyShowsTheRelaysOffCountdown() {
        MainActivity screen = controlScreen(siteWithRelays());
        TextView stop = screen.findViewById(ViewIds.relay2TimeStop);
        // Relay 1 has a 5-second delay. Its stop text is visible at once, reads as the relay's
        // title after 1 second, and is hidden by 6 seconds. Relay 2 has delay "00", so its off
        // toast comes at once.
        receiveSms(UNIT, "relay 1 actionne");
        assertEquals(View.VISIBLE, stop.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(stop.getText().toString().startsWith("Portail est maintenant désactivée"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(View.GONE, stop.getVisibility());

        receiveSms(UNIT, "relay 2 actionne");
        assertEquals("Garage est maintenant désactivée", lastToast());
    }

    @Test
    public void statusReplyIsAppliedToTheSiteAndSaved() {
        MainActivity screen = controlScreen(siteWithRelays());
        // Fields split on commas. Field 0 ("1") sets the active flag, fields 5 and 6 the relay
        // delays, and fields 7 to 11 the five user phones, empty ones as "". The last field,
        // "10100", gives the master flags in order, one digit per phone.
        receiveSms(UNIT, "1,0,1,1,0,12,07,22000001,,22000003,,22000005,10100");
        Site saved = storedSites()[0];
        assertTrue(saved.isActive());
        assertEquals("12", saved.getRelay1().getDelay());
        assertEquals("07", saved.getRelay2().getDelay());
        assertEquals("22000001", saved.getUserPhone1());
        assertEquals("", saved.getUserPhone2());
        assertEquals("22000005", saved.getUserPhone5());
        assertTrue(saved.isUserPhone1Master());
        assertFalse(saved.isUserPhone2Master());
        assertTrue(saved.isUserPhone3Master());
        assertFalse(saved.isUserPhone4Master());
        assertFalse(saved.isUserPhone5Master());
        assertEquals("Delai : 12 Secondes", ((TextView) screen.findViewById(ViewIds.relay2Time)).getText().toString());
        assertEquals("Votre alarme est active maintenant",
                ((TextView) screen.findViewById(ViewIds.alarmStatus)).getText().toString());
    }

    @Test
    public void shortStatusReplyStopsAtTheMissingField() {
        controlScreen(siteWithRelays());
        try {
            // "0,1" has no field 2, so parsing throws. The in-memory site has already taken
            // active=false from field 0, but the stored copy is still null, because nothing was
            // saved.
            MainActivity.controller.parseSettings("0,1");
        } catch (IndexOutOfBoundsException expected) {
            assertFalse(MainActivity.getUserSite().isActive());
            assertTrue(storedSites()[0].isActive() == null);
            return;
        }
        throw new AssertionError("a reply without field 2 must not be applied");
    }

    @Test
    public void alertReplyOpensTheAlertWhichNotifiesAndCanDisarm() {
        MainActivity screen = controlScreen(siteWithRelays());
        receiveSms(UNIT, "attention !! verifier votre locale");
        // The alert screen is started from the application context, so the shadow application
        // records it, not the control screen.
        Intent alertIntent = shadowOf(app()).getNextStartedActivity();
        assertEquals(AlertDialogActivity.class.getName(), alertIntent.getComponent().getClassName());

        AlertDialogActivity alert = Robolectric.buildActivity(AlertDialogActivity.class, alertIntent).setup().get();
        NotificationManager notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification posted = shadowOf(notifications).getAllNotifications().get(0);
        // Building the alert posts a notification on the "TCAChannel" channel. Its dialog shows
        // the reply with the first letter upper-cased.
        assertEquals("TCAChannel", posted.getChannelId());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Attention !! verifier votre locale",
                ((TextView) dialog.findViewById(R.id.dialogMsgBasic)).getText().toString());
        clearSms();
        // The disarm button sends CODE plus "desactive" and finishes the alert.
        dialog.findViewById(R.id.bt_desactive).performClick();
        assertEquals(CODE + " desactive", lastSms().getText());
        assertTrue(alert.isFinishing());

        // A second alert built from the same intent closes on the confirm button, which is checked
        // only by isFinishing.
        AlertDialogActivity second = Robolectric.buildActivity(AlertDialogActivity.class, alertIntent).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_confirm).performClick();
        assertTrue(second.isFinishing());
    }
}
