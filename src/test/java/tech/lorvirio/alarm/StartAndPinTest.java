/*
 * Robolectric tests for the first screens a user meets: the splash, the four-page intro and the
 * PIN setup and check screens. Each test builds one activity, drives it through clicks or by
 * idling the main looper, and reads the intent it starts next along with the shared preferences it
 * writes (ISFIRSTTIME, FIRST_PIN, oldPin). State from earlier runs is set up with setPref instead
 * of walking through the earlier screens.
 */
package tech.lorvirio.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tech.lorvirio.alarm.AppTestSupport.*;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Calendar;

import tech.lorvirio.alarm.Activity.Pin.ConfirmPinCheckActivity;
import tech.lorvirio.alarm.Activity.Pin.PinCheckActivity;
import tech.lorvirio.alarm.Activity.SiteList.SiteListActivity;
import tech.lorvirio.alarm.Activity.SplashActivity;
import tech.lorvirio.alarm.Activity.Steppers.StepperWizardColor;

/** Splash, intro and the PIN screens, reached from the launcher as a user would. */
@RunWith(RobolectricTestRunner.class)
public class StartAndPinTest {

    @Before
    public void setUp() {
        // Runs before each test, so preferences set by one test (e.g. oldPin) are not in force for
        // the next.
        reset();
    }

    private static Intent next(Activity activity) {
        // Robolectric removes the intent it returns from the queue, so a later call gives null
        // unless the activity has started another.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static void typePin(Activity activity, String pin) {
        // Finds each digit key by its text inside the pin_lock_view keypad, then idles the main
        // looper so any work the clicks posted has run before the test checks the result.
        View keypad = activity.findViewById(R.id.pin_lock_view);
        for (char digit : pin.toCharArray()) {
            viewWithText(keypad, String.valueOf(digit)).performClick();
        }
        idle();
    }

    @Test
    public void splashAddsTheYearThenOpensTheIntroAfterThreeSeconds() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        String text = ((TextView) splash.findViewById(R.id.copyright)).getText().toString();
        assertTrue(text.endsWith(" " + Calendar.getInstance().get(Calendar.YEAR) + " Acme Security all rights reserved"));

        // Idling 2900 ms and then 100 ms more pins the splash's delay between 2.9 s and 3 s.
        // Nothing has started at the first check, and the intro has started by the second.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertNull(next(splash));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(StepperWizardColor.class.getName(), next(splash).getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void introShowsFourPagesOnFirstLaunchAndStartsThePinScreen() {
        StepperWizardColor intro = Robolectric.buildActivity(StepperWizardColor.class).setup().get();
        ViewPager pager = intro.findViewById(R.id.view_pager);
        Button skip = intro.findViewById(R.id.btn_skip);
        Button gotIt = intro.findViewById(R.id.btn_got_it);
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(4, ((LinearLayout) intro.findViewById(R.id.layoutDots)).getChildCount());
        assertEquals("Suivant", skip.getText().toString());
        assertEquals(View.GONE, gotIt.getVisibility());
        // ISFIRSTTIME is already "false" once the intro has opened, which is what makes later
        // launches skip it.
        assertEquals("false", pref("ISFIRSTTIME"));

        // Each click on the skip button moves forward one page: 1, 2, 3.
        for (int page = 1; page <= 3; page++) {
            skip.performClick();
            idle();
            assertEquals(page, pager.getCurrentItem());
        }
        assertEquals("Commencer", skip.getText().toString());
        assertEquals(View.VISIBLE, gotIt.getVisibility());
        // Going back to page 2 brings back the "Suivant" label and hides got-it, so the labels
        // follow the current page, not the clicks.
        pager.setCurrentItem(2);
        assertEquals("Suivant", skip.getText().toString());
        assertEquals(View.GONE, gotIt.getVisibility());
        pager.setCurrentItem(3);
        // On the last page the same button starts the PIN screen instead of paging.
        skip.performClick();
        assertEquals(PinCheckActivity.class.getName(), next(intro).getComponent().getClassName());
    }

    @Test
    public void introIsSkippedOnLaterLaunches() {
        setPref("ISFIRSTTIME", "false");
        StepperWizardColor intro = Robolectric.buildActivity(StepperWizardColor.class).setup().get();
        assertEquals(PinCheckActivity.class.getName(), next(intro).getComponent().getClassName());
        assertTrue(intro.isFinishing());
    }

    @Test
    public void firstPinIsConfirmedThenStored() {
        PinCheckActivity setup = Robolectric.buildActivity(PinCheckActivity.class).setup().get();
        // The first entry is stored under FIRST_PIN and leads to the confirmation screen. Its
        // intent is reused so the confirmation screen gets the same extras.
        typePin(setup, "1234");
        assertEquals("1234", pref("FIRST_PIN"));
        Intent confirmIntent = next(setup);
        assertEquals(ConfirmPinCheckActivity.class.getName(), confirmIntent.getComponent().getClassName());

        ConfirmPinCheckActivity confirm = Robolectric.buildActivity(ConfirmPinCheckActivity.class, confirmIntent).setup().get();
        typePin(confirm, "1234");
        assertEquals("1234", pref("oldPin"));
        assertEquals(SiteListActivity.class.getName(), next(confirm).getComponent().getClassName());
    }

    @Test
    public void confirmationWithAnotherPinIsRefused() {
        // The confirmation screen compares against FIRST_PIN, so setting it here stands in for the
        // setup screen.
        setPref("FIRST_PIN", "1234");
        ConfirmPinCheckActivity confirm = Robolectric.buildActivity(ConfirmPinCheckActivity.class).setup().get();
        typePin(confirm, "4321");
        assertEquals("Les deux codes PIN ne correspondent pas. Veuillez réessayer.", lastToast());
        assertEquals("", pref("oldPin"));
        assertNull(next(confirm));
    }

    @Test
    public void storedPinOpensTheDeviceListOnlyWhenRight() {
        setPref("oldPin", "1234");
        PinCheckActivity check = Robolectric.buildActivity(PinCheckActivity.class).setup().get();
        assertEquals("Veuillez entrer votre code PIN", ((TextView) check.findViewById(R.id.profile_name)).getText().toString());
        // The wrong PIN only toasts. The retry works because the keypad clears itself after each
        // complete entry.
        typePin(check, "9999");
        assertEquals("Code PIN incorrect. Veuillez réessayer.", lastToast());
        assertNull(next(check));
        typePin(check, "1234");
        assertEquals(SiteListActivity.class.getName(), next(check).getComponent().getClassName());
    }
}
