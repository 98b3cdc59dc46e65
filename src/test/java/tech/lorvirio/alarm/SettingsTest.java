/*
 * Robolectric tests that open the settings screen for a stored site and check what it shows, the
 * toasts it raises, the SMS commands it sends to the site's number and what it saves. Each test
 * types into or clicks the screen's views, reads the outgoing SMS through AppTestSupport, then
 * reports a send result or an incoming reply through the same helpers. Only after that report does
 * it check the stored sites and SessionManager's current site. The expectations show that the
 * screen changes a site only once its SMS is reported sent, and puts the old values back when the
 * send fails.
 */
package tech.lorvirio.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tech.lorvirio.alarm.AppTestSupport.*;

import android.app.Dialog;
import android.os.Looper;
import android.telephony.SmsManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.warkiz.widget.IndicatorSeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import tech.lorvirio.alarm.Activity.AboutUs;
import tech.lorvirio.alarm.Activity.MainActivity;
import tech.lorvirio.alarm.Activity.Settings.Settings;
import tech.lorvirio.alarm.model.Site;
import tech.lorvirio.alarm.session.SessionManager;

/** The settings screen, opened from the control screen's menu. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Before
    public void setUp() {
        // Runs before every test; the masters test also calls it partway through, before it builds
        // a second screen for another site.
        reset();
    }

    /**
     * Follows the app's own route: the site is stored and SMS permissions granted before the
     * control screen opens on index 0, the only site stored here. The settings item is then
     * selected from the control screen's menu, and Settings is built from the intent that screen
     * started, so it gets the same extras as in the app.
     */
    private static Settings settingsScreen(Site site) {
        storeSites(site);
        grantSmsPermissions();
        MainActivity control = openControlScreen(0);
        control.onOptionsItemSelected(new RoboMenuItem(R.id.action_settings));
        // setup() takes the activity through create, start and resume, so the views are filled
        // before the test reads them.
        return Robolectric.buildActivity(Settings.class, shadowOf(control).getNextStartedActivity()).setup().get();
    }

    private static String text(Settings screen, int viewId) {
        // Works for EditText fields too, since EditText extends TextView.
        return ((TextView) screen.findViewById(viewId)).getText().toString();
    }

    private static String click(Settings screen, int viewId) {
        // Clears earlier SMS first, so sent() afterwards sees only what this click sent. The
        // return value is whatever lastToast() reports after the click, and tests that don't need
        // it ignore it.
        clearSms();
        screen.findViewById(viewId).performClick();
        return lastToast();
    }

    private static String sent() {
        // Gives null when nothing was sent, which lets assertNull(sent()) prove that a click sent
        // no SMS.
        return lastSms() == null ? null : lastSms().getText();
    }

    private static Site siteWithNumbers() {
        // Fills three of the four number slots and leaves the fourth unset. Only slot 1 is master;
        // the display test and the masters test rely on this layout.
        Site site = siteWithRelays();
        site.setUserPhone1("22000001");
        site.setUserPhone2("22000002");
        site.setUserPhone3("22000003");
        site.setUserPhone1Master(true);
        return site;
    }

    @Test
    public void screenShowsTheCurrentSite() {
        // A filled slot shows its row and enables its master checkbox, while the empty fourth slot
        // is hidden and its checkbox disabled. The relay fields show siteWithRelays' values, and
        // relay 3's delay bar is hidden because its is0 box is unchecked.
        Settings screen = settingsScreen(siteWithNumbers());
        assertEquals(PHONE, text(screen, ViewIds.etSiteNumber));
        assertEquals(CODE, text(screen, ViewIds.etPassword));
        assertEquals("22000001", text(screen, ViewIds.phoneN1));
        assertEquals("22000003", text(screen, ViewIds.phoneN3));
        assertEquals(View.VISIBLE, screen.findViewById(ViewIds.phone3Lyt).getVisibility());
        assertEquals(View.GONE, screen.findViewById(ViewIds.phone4Lyt).getVisibility());
        assertTrue(screen.findViewById(ViewIds.check1).isEnabled());
        assertFalse(screen.findViewById(ViewIds.check4).isEnabled());
        assertEquals("Portail", text(screen, ViewIds.relay2Name));
        assertTrue(((CheckBox) screen.findViewById(ViewIds.is0For2)).isChecked());
        assertEquals(5, ((IndicatorSeekBar) screen.findViewById(ViewIds.relay2Delai)).getProgress());
        assertFalse(((CheckBox) screen.findViewById(ViewIds.is0For3)).isChecked());
        assertEquals(View.GONE, screen.findViewById(ViewIds.relay3Delai).getVisibility());
    }

    @Test
    public void addedNumberIsSentThenStoredWithTheCountdown() {
        Settings screen = settingsScreen(siteWithRelays());
        // The add button reveals the row of the second slot before a number can be typed into it.
        screen.findViewById(ViewIds.addPhone2).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(ViewIds.phone2Lyt).getVisibility());
        type(screen, ViewIds.phoneN2, "22000002");
        click(screen, ViewIds.savePhone2);
        assertEquals(PHONE, lastSms().getDestinationAddress());
        // The command is the site code, "n", the slot number, then the number, e.g. CODE + "n2" +
        // "22000002".
        assertEquals(CODE + "n222000002", sent());

        // The number reaches storage, the session and the enabled master checkbox only after the
        // send is reported.
        reportLastSmsSent();
        assertEquals("Numero de portable ajouté avec succès", lastToast());
        assertEquals("22000002", storedSites()[0].getUserPhone2());
        assertEquals("22000002", SessionManager.getCurrentSite().getUserPhone2());
        assertTrue(screen.findViewById(ViewIds.check2).isEnabled());
        Dialog countdown = Settings.getCountdownDialog();
        assertTrue(countdown.isShowing());
        // Moves the main looper's clock 31 s ahead so the countdown dialog's timer runs out and
        // the dialog closes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertFalse(countdown.isShowing());
    }

    @Test
    public void numberChecksRefuseEmptyShortAndSameNumbers() {
        Settings screen = settingsScreen(siteWithNumbers());
        // The checks come in this order: an empty field, then 7 digits where 8 are needed, then
        // the number already held by slot 2 (22000002). None of them sends an SMS.
        type(screen, ViewIds.phoneN2, "");
        assertEquals("Veuillez saisir votre 2eme numéro de portable", click(screen, ViewIds.savePhone2));
        type(screen, ViewIds.phoneN2, "2200000");
        assertEquals("Votre 2eme numéro de mobile doit contenir 8 chiffres", click(screen, ViewIds.savePhone2));
        type(screen, ViewIds.phoneN2, "22000002");
        assertEquals("Le même numéro, veuillez entrer un autre numéro", click(screen, ViewIds.savePhone2));
        assertNull(sent());
    }

    @Test
    public void failedSendPutsTheNumberBack() {
        Settings screen = settingsScreen(siteWithNumbers());
        type(screen, ViewIds.phoneN2, "22000009");
        click(screen, ViewIds.savePhone2);
        assertEquals(CODE + "n222000009", sent());
        // A send that fails for lack of service restores the typed field from the stored number
        // and leaves both the session and storage unchanged.
        reportLastSms(SmsManager.RESULT_ERROR_NO_SERVICE);
        assertEquals("Aucun réseau actif pour envoyer des SMS.", lastToast());
        assertEquals("22000002", text(screen, ViewIds.phoneN2));
        assertEquals("22000002", SessionManager.getCurrentSite().getUserPhone2());
        assertEquals("22000002", storedSites()[0].getUserPhone2());
    }

    @Test
    public void removedNumberIsClearedAfterConfirmation() {
        Settings screen = settingsScreen(siteWithNumbers());
        // The first confirmation dialog is cancelled, so no SMS goes out. The second is confirmed,
        // which sends "n2" with no number.
        click(screen, ViewIds.remove_n2);
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(ViewIds.btnCancel).performClick();
        assertNull(sent());
        click(screen, ViewIds.remove_n2);
        ShadowDialog.getLatestDialog().findViewById(ViewIds.btnConfirm).performClick();
        assertEquals(CODE + "n2", sent());
        // The field clears as soon as the SMS is sent, but the stored number and the master
        // checkbox change only after the send report.
        assertEquals("", text(screen, ViewIds.phoneN2));
        reportLastSmsSent();
        assertEquals("Numero de portable supprimé avec succès", lastToast());
        assertNull(storedSites()[0].getUserPhone2());
        assertFalse(screen.findViewById(ViewIds.check2).isEnabled());
    }

    @Test
    public void mastersAreSentAsFiveFlagsAndStored() {
        // With no numbers stored, saving masters is refused with a toast and nothing is sent.
        Settings empty = settingsScreen(siteWithRelays());
        assertEquals("Aucun numéro de portable enregistré", click(empty, ViewIds.btnSaveMasters));
        assertNull(sent());

        reset();
        Settings screen = settingsScreen(siteWithNumbers());
        // Slot 3 is ticked, and slot 4 is clicked too even though it holds no number.
        screen.findViewById(ViewIds.check3).performClick();
        screen.findViewById(ViewIds.check4).performClick();
        click(screen, ViewIds.btnSaveMasters);
        // The command carries five flags in slot order: 1 for slot 1, already master, 0 for slot
        // 2, 1 for the newly ticked slot 3, and 0 for slot 4 despite its click, then a fifth 0.
        // The stored flags below match this.
        assertEquals(CODE + "nm10100", sent());
        reportLastSmsSent();
        assertEquals("Numero Master ajouté avec succès", lastToast());
        Site saved = storedSites()[0];
        assertTrue(saved.isUserPhone1Master());
        assertFalse(saved.isUserPhone2Master());
        assertTrue(saved.isUserPhone3Master());
        assertFalse(saved.isUserPhone4Master());
    }

    @Test
    public void passwordChangeIsCheckedSentAndSavedOnTheUnitsReply() {
        Settings screen = settingsScreen(siteWithRelays());
        screen.findViewById(ViewIds.btnChangePassword).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        View change = dialog.findViewById(ViewIds.btnChangePassword);
        // The dialog checks its fields in order: empty new password, empty confirmation, then a
        // mismatch. Each failure only toasts, and nothing is sent.
        change.performClick();
        assertEquals("Veuillez saisir le nouveau mot de passe", lastToast());
        ((EditText) dialog.findViewById(ViewIds.new_password)).setText("nouveau1");
        change.performClick();
        assertEquals("Veuillez saisir le mot de passe de confirmation", lastToast());
        ((EditText) dialog.findViewById(ViewIds.confirm_password)).setText("nouveau2");
        change.performClick();
        assertEquals("le mot de passe et le mot de passe de confirmation ne correspondent pas.", lastToast());
        assertNull(sent());
        ((EditText) dialog.findViewById(ViewIds.confirm_password)).setText("nouveau1");
        change.performClick();
        // The command is the new password followed by "mp", with no site code in front.
        assertEquals("nouveau1mp", sent());

        // Sent, the change waits for the unit's reply; without one the countdown gives up
        reportLastSmsSent();
        assertEquals("Commande SMS envoyée avec succès", lastToast());
        assertTrue(Settings.getCountdownDialog().isShowing());
        // If no reply arrives within 31 s, the countdown gives an error toast and the password
        // field keeps the old code.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertEquals("ERREUR DE CHANGEMENT DE MOT DE PASSE", lastToast());
        assertEquals(CODE, text(screen, ViewIds.etPassword));

        screen.findViewById(ViewIds.btnChangePassword).performClick();
        dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(ViewIds.new_password)).setText("nouveau1");
        ((EditText) dialog.findViewById(ViewIds.confirm_password)).setText("nouveau1");
        dialog.findViewById(ViewIds.btnChangePassword).performClick();
        reportLastSmsSent();
        // The reply comes from "+216" + PHONE while the site stores PHONE without a prefix, and
        // the screen still accepts it.
        receiveSms("+216" + PHONE, "mdp modifier");
        assertEquals("Changement de mot de passe réussi", lastToast());
        assertEquals("nouveau1", storedSites()[0].getCode());
        assertEquals("nouveau1", text(screen, ViewIds.etPassword));
        // Once the reply has been handled, letting the countdown's time pass leaves the success
        // toast last, so no timeout error follows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertEquals("Changement de mot de passe réussi", lastToast());
    }

    @Test
    public void relayNameIsStoredAtOnceAndItsDelaySentAsTwoDigits() {
        Settings screen = settingsScreen(site("Maison", PHONE, CODE));
        // The second relay row is saved to getRelay1, so each row maps to the relay numbered one
        // below it.
        type(screen, ViewIds.relay2Name, "Portail");
        screen.findViewById(ViewIds.is0For2).performClick();
        ((IndicatorSeekBar) screen.findViewById(ViewIds.relay2Delai)).setProgress(15f);
        // The name is saved at once with its own toast, before any send report, while the delay
        // waits for the SMS result.
        assertEquals("le nom de relais changé avec succès", click(screen, ViewIds.saveRelay2));
        assertEquals("Portail", storedSites()[0].getRelay1().getTitle());
        // The delay command is "d", the relay number, then the delay in two digits: 15 on relay 1
        // gives "d115".
        assertEquals(CODE + "d115", sent());
        reportLastSmsSent();
        assertEquals("Relais1 modifié avec succès", lastToast());
        assertEquals("15", storedSites()[0].getRelay1().getDelay());

        screen.findViewById(ViewIds.is0For3).performClick();
        ((IndicatorSeekBar) screen.findViewById(ViewIds.relay3Delai)).setProgress(7f);
        click(screen, ViewIds.saveRelay3);
        // A delay of 7 on the third row (relay 2) is zero-padded, giving "d207".
        assertEquals(CODE + "d207", sent());
    }

    @Test
    public void movedDelayBarIsSentAndAFailedSendRestoresTheRelay() {
        Settings screen = settingsScreen(siteWithRelays());
        IndicatorSeekBar bar = screen.findViewById(ViewIds.relay2Delai);
        // A right D-pad key moves the bar as a user would, so the screen's seek listener sees a
        // move made by the user.
        bar.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        int moved = bar.getProgress();
        assertTrue(moved > 5);
        click(screen, ViewIds.saveRelay2);
        // The expected text pads the new value with a single zero, as for a delay below 10: 8
        // would give "d108".
        assertEquals(CODE + "d10" + moved, sent());

        // A generic failure restores relay 1 from the session's stored values: is0 ticked, the bar
        // shown at 5 and a delay of "05".
        reportLastSms(SmsManager.RESULT_ERROR_GENERIC_FAILURE);
        assertEquals("SMS non envoyé!", lastToast());
        assertTrue(((CheckBox) screen.findViewById(ViewIds.is0For2)).isChecked());
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(5, bar.getProgress());
        assertEquals("05", SessionManager.getCurrentSite().getRelay1().getDelay());
    }

    @Test
    public void menuOpensAboutAndHomeGoesBack() {
        Settings screen = settingsScreen(siteWithRelays());
        // The About item starts AboutUs, and the home (up) item finishes the settings screen.
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.action_about));
        assertEquals(AboutUs.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        screen.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(screen.isFinishing());
    }
}
