/*
 * Seeds the stored notification list for user id 501 as JSON in the default shared preferences,
 * signs in, and checks NotificationsActivity against that list. Entries older than the window are
 * not listed. Deleting a row removes it from both the list and AppManager's stored list. A click
 * acts by type: alert shows its text on this screen, url closes the screen and loads the page in
 * MainActivity's web view, and resetpassword shows a message and then signs out to LoginActivity.
 * Helpers build the JSON entries, open the screen from the side menu and read rows through the
 * list's adapter.
 */
package com.galtelio.jonasapp.memberapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;

import com.galtelio.jonasapp.R;
import com.galtelio.jonasapp.Screens;
import com.galtelio.jonasapp.memberapp.Activities.MainActivity;
import com.galtelio.jonasapp.memberapp.Activities.NotificationsActivity;
import com.galtelio.jonasapp.shared.Activities.LoginActivity;
import com.galtelio.jonasapp.shared.Managers.AppManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** M7 the member's notifications of the last 30 days: listed, swiped away, and opened by type through MainActivity's handlers. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {
    /**
     * One day in milliseconds, 24 × 3600 × 1000 = 86,400,000, used to date the entries 0, 1, 2, 3
     * and 40 days back.
     */
    private static final long DAY = 24L * 3600 * 1000;

    @Test
    public void listedDeletedAndOpenedByType() throws Exception {
        long now = System.currentTimeMillis();
        // what the device kept for member1 (user id 501), newest first
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("UserNotificationList",
                "{\"501\":[" + note("Delete me", "alert", "", now) + "," + note("Course closed", "alert", "", now - DAY) + ","
                        + note("Spring Gala", "url", "https://localhost:18443/member/profile", now - 2 * DAY) + ","
                        + note("Password changed", "resetpassword", "", now - 3 * DAY) + "," + note("Old news", "alert", "", now - 40 * DAY) + "]}").commit();
        // The list is committed before sign-in, so it is already stored when MainActivity starts.
        MainActivity main = MemberFlow.signedIn().get();

        Activity screen = open(main);
        // Four of the five stored entries are listed, newest first; "Old news", 40 days old, falls
        // outside the 30-day window.
        assertEquals(Arrays.asList("Delete me", "Course closed", "Spring Gala", "Password changed"), titles(screen));
        ListView list = screen.findViewById(R.id.NotificationList);
        // The Delete control is found by its label inside a freshly built view of row 0, then
        // clicked.
        findText(list.getAdapter().getView(0, null, list), "Delete").performClick();
        assertEquals(Arrays.asList("Course closed", "Spring Gala", "Password changed"), titles(screen));
        // Five entries were stored, and removing one would leave four; three remain, so the 40-day
        // entry is no longer kept either.
        assertFalse(AppManager.getUserNotificationList().get("501").toString().contains("Delete me"));
        assertEquals(3, AppManager.getUserNotificationList().get("501").size());

        // Positions count from the list as it is after the deletion: 0 is "Course closed", 1 is
        // "Spring Gala" and 2 is "Password changed".
        list.performItemClick(null, 0, 0); // alert: its message on this screen
        // note() sets each text to its title plus " text", hence "Course closed text".
        assertTrue(Screens.texts().contains("Course closed text"));
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        list.performItemClick(null, 1, 1); // url: this screen closes and the main screen shows the page
        assertTrue(screen.isFinishing());
        assertEquals("https://localhost:18443/member/profile", shadowOf(MemberFlow.webView(main)).getLastLoadedUrl());

        // The url click finished the first screen, so a new one is opened and its list is looked
        // up again.
        screen = open(main);
        list = screen.findViewById(R.id.NotificationList);
        list.performItemClick(null, 2, 2); // reset password: message, then signed out to the login screen
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Gives the sign-out started by the dialog button time to finish before its results are
        // checked.
        Screens.waitFor(100);
        assertFalse(AppManager.getIsUserLoggedInStatus());
        // The login screen is started from MainActivity, so the intent naming it is MainActivity's
        // next started one.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    /**
     * Builds one entry as a JSON object whose text is the title plus " text"; values are pasted in
     * unescaped, so titles and URLs must contain no quote or backslash for the list to parse.
     */
    private static String note(String title, String type, String url, long date) {
        return "{\"title\":\"" + title + "\",\"text\":\"" + title + " text\",\"type\":\"" + type + "\",\"url\":\"" + url + "\",\"dateCreated\":" + date + "}";
    }

    /**
     * Opens the notifications screen from the side menu, allowing 2000 ms for it to appear.
     */
    private static Activity open(MainActivity main) {
        SideMenuTest.tap(main, "Notifications");
        Activity screen = Screens.next(main, 2000);
        assertTrue(screen instanceof NotificationsActivity);
        return screen;
    }

    /**
     * Reads the titles from views the adapter builds afresh for each position, so the result
     * reflects the adapter's data and not only the rows on screen.
     */
    private static List<String> titles(Activity screen) {
        ListView list = screen.findViewById(R.id.NotificationList);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            titles.add(((android.widget.TextView) row.findViewById(R.id.NotificationTitleText)).getText().toString());
        }
        return titles;
    }

    /**
     * Searches depth first, in child order, for the first TextView whose text equals the given
     * string, and returns null when none matches. contentEquals compares characters, so styled
     * text still matches.
     */
    private static View findText(View view, String text) {
        if (view instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) view).getText())) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                View found = findText(((android.view.ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
