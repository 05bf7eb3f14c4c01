/*
 * Tests SettingsActivity for the POS browser: row 1 of its list holds the base URL, row 4 the
 * terminal id and row 7 a landscape-only switch. Saving builds the start page as the URL plus
 * "/?ID=" plus the id, and sets the orientation mask the screens request. The tests cover a save
 * reached from MainActivity's setup panel, refusals that leave saved values alone, a save with
 * rows scrolled out of view, and rows that keep their own text as the list recycles its views.
 * Helpers find rows among the list's visible children, so a row must be on screen before it is
 * read or changed.
 */
package com.galtelio.jonasapp.posonbrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;

import androidx.test.platform.app.InstrumentationRegistry;

import com.galtelio.jonasapp.R;
import com.galtelio.jonasapp.Screens;
import com.galtelio.jonasapp.memberapp.Activities.SettingsActivity;
import com.galtelio.jonasapp.shared.Managers.AppManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/** P2: the settings screen, reached from MainActivity's panel, saves the POS URL, terminal id and orientation. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi") // as Launch: all nine rows of the settings list are on screen
public class PosSettingsTest {

    /**
     * Runs before each test, so the setters a test calls and the screens it starts use the same
     * fresh preferences.
     */
    @Before
    public void noSettingsYet() {
        // AppManager keeps the preferences of the JVM's first application: read this test's instead
        ReflectionHelpers.setStaticField(AppManager.class, "_sharedPrefs", null);
        ReflectionHelpers.setStaticField(AppManager.class, "_sharedPrefsEditor", null);
    }

    @Test
    public void savedSettingsMakeTheStartPageAndOrientation() {
        // The launch screen has 6000 ms to reach MainActivity, which without settings shows the
        // setup panel with its action button.
        Activity main = Screens.next(Screens.launch(), 6000);
        main.findViewById(R.id.ActionButton).performClick();
        Activity settings = Screens.next(main, 1000);
        assertTrue(settings instanceof SettingsActivity);

        field(settings, 1).setText("https://localhost:18443/pos");
        field(settings, 4).setText("07");
        Switch landscapeOnly = row(settings, 7).findViewById(R.id.SettingsInputToggleItem);
        // With nothing saved, landscape only starts switched on; the click turns it off.
        assertTrue(landscapeOnly.isChecked());
        landscapeOnly.performClick();
        settings.findViewById(R.id.action_save).performClick();
        assertTrue(settings.isFinishing());

        // back on MainActivity: the panel goes, the POS page of the terminal loads, any orientation is allowed
        Instrumentation host = InstrumentationRegistry.getInstrumentation();
        // Pausing and resuming MainActivity makes it act on the saved settings, as a return from
        // the settings screen does.
        host.callActivityOnPause(main);
        host.callActivityOnResume(main);
        Screens.waitFor(100);
        assertFalse(PosStartTest.panelShown(main));
        WebView page = main.findViewById(R.id.WebViewerInContentLayout);
        assertEquals("https://localhost:18443/pos/?ID=07", shadowOf(page).getLastLoadedUrl());
        // With landscape only off, the requested orientation is SCREEN_ORIENTATION_SENSOR, which
        // allows any direction.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, main.getRequestedOrientation());
    }

    @Test
    public void refusesAnEmptyTerminalIdAndAnInvalidUrlAndKeepsTheSavedValues() {
        AppManager.setJCM_POSonBrowser_BaseUrl("https://localhost:18443/pos");
        AppManager.setJCM_POSonBrowser_TerminalID("07");
        Activity settings = Screens.start(new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class));
        assertEquals("https://localhost:18443/pos", field(settings, 1).getText().toString());
        assertEquals("07", field(settings, 4).getText().toString());

        // An id of one space counts as empty and is refused.
        field(settings, 4).setText(" ");
        assertRefused(settings, "Incomplete Fields");

        // The id field holds at most two characters, so "123" is cut to "12".
        field(settings, 4).setText("123");
        assertEquals("12", field(settings, 4).getText().toString());
        // A URL without a scheme is refused as invalid.
        field(settings, 1).setText("localhost:18443/pos");
        assertRefused(settings, "Invalid POS URL");

        // Neither refused save changed the stored values, so the start page is still built from
        // the pos URL and "07".
        assertEquals("https://localhost:18443/pos/?ID=07", AppManager.getStartPage());
    }

    @Test
    @Config(qualifiers = "w480dp-h320dp-land-mdpi") // a small phone held sideways: the list shows its first five rows
    public void savesWithRowsOffScreenAndKeepsLandscapeOnlyUntilTurnedOff() {
        AppManager.setJCM_POSonBrowser_BaseUrl("https://localhost:18443/pos");
        AppManager.setJCM_POSonBrowser_TerminalID("07");
        // Starts with the landscape-only mask saved, so the switch loads as on.
        AppManager.setAppOrientationMask(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

        // only the URL changes; the switch's row is never shown
        Activity settings = Screens.start(new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class));
        field(settings, 1).setText("https://localhost:18443/pos2");
        settings.findViewById(R.id.action_save).performClick();
        assertTrue(settings.isFinishing());
        // Saving without touching the unseen switch keeps the landscape mask, both as stored and
        // as requested by the closing screen.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, AppManager.getAppOrientationMask());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, settings.getRequestedOrientation());

        // down at the switch, the URL row is scrolled off
        settings = Screens.start(new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class));
        // Scrolling toward row 8 stops at the list's end at the latest, which brings row 7 on
        // screen.
        scrollTo(settings, 8);
        row(settings, 7).findViewById(R.id.SettingsInputToggleItem).performClick();
        settings.findViewById(R.id.action_save).performClick();
        assertTrue(settings.isFinishing());
        // Turning the switch off stores SCREEN_ORIENTATION_SENSOR, while the URL saved on the
        // first visit still makes the start page.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, AppManager.getAppOrientationMask());
        assertEquals("https://localhost:18443/pos2/?ID=07", AppManager.getStartPage());
    }

    @Test
    @Config(qualifiers = "w360dp-h120dp-xhdpi") // a short window (split screen): the list shows about one row
    public void eachFieldKeepsItsOwnValueWhileTheListScrolls() {
        AppManager.setJCM_POSonBrowser_BaseUrl("https://localhost:18443/pos");
        AppManager.setJCM_POSonBrowser_TerminalID("07");
        Activity settings = Screens.start(new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class));

        field(settings, 1).setText("https://localhost:18443/pos2");
        // Rows 1 and 4 cannot both be on screen, so each scroll makes the list reuse row views;
        // each field must still show its own position's value.
        scrollTo(settings, 4);
        assertEquals("07", field(settings, 4).getText().toString());
        field(settings, 4).setText("08");
        scrollTo(settings, 1);
        assertEquals("https://localhost:18443/pos2", field(settings, 1).getText().toString());
        field(settings, 1).setText("https://localhost:18443/pos3");
        // The field edited after scrolling back keeps the new text, and the save uses it with the
        // id "08".
        assertEquals("https://localhost:18443/pos3", field(settings, 1).getText().toString());

        settings.findViewById(R.id.action_save).performClick();
        assertTrue(settings.isFinishing());
        assertEquals("https://localhost:18443/pos3/?ID=08", AppManager.getStartPage());
    }

    /** Drags the list in small steps, as a finger does, until the row at position is at its top or the list ends. */
    private static void scrollTo(Activity settings, int position) {
        ListView list = settings.findViewById(R.id.SettingsList);
        // Moves down 10 pixels at a time while the row is below the top and the list can still
        // scroll down.
        while (list.getFirstVisiblePosition() < position && list.canScrollList(1)) {
            list.scrollListBy(10);
        }
        // Moves back up 10 pixels at a time if the downward steps carried the row past the top.
        while (list.getFirstVisiblePosition() > position) {
            list.scrollListBy(-10);
        }
    }

    /**
     * Saves, expects a showing dialog with the given title, closes it with the positive button and
     * checks that the screen is still open.
     */
    private static void assertRefused(Activity settings, String title) {
        settings.findViewById(R.id.action_save).performClick();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert.isShowing());
        assertEquals(title, shadowOf(alert).getTitle().toString());
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertFalse(settings.isFinishing());
    }

    /**
     * Turns a list position into a child index by subtracting the first visible position, so only
     * rows on screen are found; for others getChildAt gives null.
     */
    private static View row(Activity settings, int position) {
        ListView list = settings.findViewById(R.id.SettingsList);
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /**
     * Returns the text field inside the row at that position, which, as for row, must be on
     * screen.
     */
    private static EditText field(Activity settings, int position) {
        return row(settings, position).findViewById(R.id.SettingsInputTextItem);
    }
}
