/*
 * Robolectric tests of the device list, deleting a device, opening the control screen, adding a
 * device and the about screen. Sites are seeded in preferences with storeSites, and the list is
 * laid out so its rows can be tapped. Stored results are checked by reading the JSON list back.
 * Each test starts from reset().
 */
package tech.lorvirio.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tech.lorvirio.alarm.AppTestSupport.*;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import tech.lorvirio.alarm.Activity.AboutUs;
import tech.lorvirio.alarm.Activity.MainActivity;
import tech.lorvirio.alarm.Activity.PhoneVerif.VerificationPhone;
import tech.lorvirio.alarm.Activity.SiteList.SiteListActivity;
import tech.lorvirio.alarm.model.Site;
import tech.lorvirio.alarm.session.SessionManager;

/** The device list, adding a device and the about screen. */
@RunWith(RobolectricTestRunner.class)
public class DeviceListTest {

    @Before
    public void setUp() {
        reset();
    }

    @Test
    public void listShowsStoredSitesOrTheEmptyLayout() {
        // Built before any site is stored, so the empty layout shows and the RecyclerView is gone.
        SiteListActivity empty = Robolectric.buildActivity(SiteListActivity.class).setup().get();
        assertEquals(View.VISIBLE, empty.findViewById(ViewIds.empty).getVisibility());
        assertEquals(View.GONE, empty.findViewById(ViewIds.recycleSite).getVisibility());

        storeSites(site("Maison", PHONE, CODE), site("Bureau", "22999888", CODE));
        SiteListActivity list = Robolectric.buildActivity(SiteListActivity.class).setup().get();
        assertEquals(View.GONE, list.findViewById(ViewIds.empty).getVisibility());
        // Row 1 is the second stored site. Its phone is shown with a "+216 " prefix that the
        // stored phone does not have.
        View row = laidOutList(list).getChildAt(1);
        assertEquals("Bureau", ((TextView) row.findViewById(ViewIds.siteName)).getText().toString());
        assertEquals("+216 22999888", ((TextView) row.findViewById(ViewIds.sitePhone)).getText().toString());
    }

    @Test
    public void deleteAsksForConfirmationThenRewritesTheList() {
        storeSites(site("Maison", PHONE, CODE), site("Bureau", "22999888", CODE));
        SiteListActivity list = Robolectric.buildActivity(SiteListActivity.class).setup().get();
        laidOutList(list).getChildAt(0).findViewById(ViewIds.delete).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Cancel leaves both stored sites in place.
        dialog.findViewById(ViewIds.btnCancel).performClick();
        assertEquals(2, storedSites().length);

        laidOutList(list).getChildAt(0).findViewById(ViewIds.delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(ViewIds.btnConfirm).performClick();
        // Idles so the work posted by the confirm button has run. The remaining site keeps its
        // order, and the adapter shrinks to one row.
        idle();
        Site[] left = storedSites();
        assertEquals(1, left.length);
        assertEquals("22999888", left[0].getPhone());
        assertEquals(1, laidOutList(list).getAdapter().getItemCount());
    }

    @Test
    public void tappingACardMakesItCurrentAndOpensTheControlScreen() {
        storeSites(site("Maison", PHONE, CODE), site("Bureau", "22999888", CODE));
        SiteListActivity list = Robolectric.buildActivity(SiteListActivity.class).setup().get();
        laidOutList(list).getChildAt(1).performClick();
        idle();
        // The tapped site becomes the static current site and is also saved as JSON under
        // "CurrentUser".
        assertEquals("22999888", SessionManager.getCurrentSite().getPhone());
        assertTrue(pref("CurrentUser").contains("\"phone\":\"22999888\""));
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void menuOpensAddDeviceAndAbout() {
        ActivityController<SiteListActivity> controller = Robolectric.buildActivity(SiteListActivity.class).setup();
        SiteListActivity list = controller.get();
        // On the list screen, action_settings opens the add-device screen and action_about opens
        // AboutUs. The check passes if any view there shows the app name.
        list.onOptionsItemSelected(new RoboMenuItem(R.id.action_settings));
        assertEquals(VerificationPhone.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
        list.onOptionsItemSelected(new RoboMenuItem(R.id.action_about));
        Intent about = shadowOf(list).getNextStartedActivity();
        assertEquals(AboutUs.class.getName(), about.getComponent().getClassName());
        AboutUs screen = Robolectric.buildActivity(AboutUs.class, about).setup().get();
        assertNotNull(viewWithText(screen.getWindow().getDecorView(), screen.getString(R.string.app_name)));
    }

    private static VerificationPhone addDeviceScreen() {
        SiteListActivity list = Robolectric.buildActivity(SiteListActivity.class).setup().get();
        list.onOptionsItemSelected(new RoboMenuItem(R.id.action_settings));
        return Robolectric.buildActivity(VerificationPhone.class, shadowOf(list).getNextStartedActivity()).setup().get();
    }

    /**
     * Fills name, number and password, submits, and returns the latest toast. A failed submit
     * keeps the screen open, so one screen can be reused.
     */
    private static String submit(VerificationPhone screen, String name, String number, String password) {
        type(screen, ViewIds.siteName, name);
        type(screen, ViewIds.receiver, number);
        type(screen, ViewIds.password, password);
        screen.findViewById(ViewIds.submit).performClick();
        return lastToast();
    }

    @Test
    public void addDeviceStoresANewSite() {
        storeSites(site("Maison", PHONE, CODE));
        VerificationPhone screen = addDeviceScreen();
        assertEquals("Cet appareil a été ajouté avec succès", submit(screen, "Bureau", "22999888", "secret1"));
        Site[] stored = storedSites();
        assertEquals(2, stored.length);
        assertEquals("Bureau", stored[1].getSiteName());
        assertEquals("secret1", stored[1].getCode());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void addDeviceChecksEachFieldAndRefusesAKnownNumber() {
        storeSites(site("Maison", PHONE, CODE));
        VerificationPhone screen = addDeviceScreen();
        // Checks come in order: name, number, empty password, then length. "12345" has 5
        // characters, which is under the minimum of 6.
        assertEquals("Veuillez saisir le nom de votre appareil", submit(screen, "", "22999888", "secret1"));
        assertEquals("Veuillez saisir le numéro de SIM de votre appareil", submit(screen, "Bureau", "", "secret1"));
        assertEquals("Veuillez saisir votre mot de passe actuel", submit(screen, "Bureau", "22999888", ""));
        assertEquals("Votre mot de passe doit contenir au moins 6 caractères", submit(screen, "Bureau", "22999888", "12345"));
        assertEquals(1, storedSites().length);
        // A number already stored is refused even under a new name, and the list stays at one
        // site.
        assertEquals("Cet appareil existe déjà", submit(screen, "Autre", PHONE, "secret1"));
        assertEquals(1, storedSites().length);
    }

    @Test
    public void firstDeviceIsStoredIntoAnEmptyList() {
        // No sites are stored here, so the empty preference must still give a one-site list.
        VerificationPhone screen = addDeviceScreen();
        assertEquals("Cet appareil a été ajouté avec succès", submit(screen, "Maison", PHONE, CODE));
        assertEquals(PHONE, storedSites()[0].getPhone());
    }
}
