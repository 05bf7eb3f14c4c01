/*
 * Drives the app to MainPOS, then resets the server so the token held by the app is no longer
 * known, and checks how the app handles the next StaffApp call. That call is made by tapping My
 * Chits. It must clear the stored token and show the expiry dialog, and that dialog's positive
 * button must open LoginActivity and finish MainPOS.
 */
package com.galtelio.jonasapp.staffapp.settle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.galtelio.jonasapp.R;
import com.galtelio.jonasapp.Screens;
import com.galtelio.jonasapp.StandIn;
import com.galtelio.jonasapp.shared.Activities.LoginActivity;
import com.galtelio.jonasapp.shared.Managers.AppManager;
import com.galtelio.jonasapp.staffapp.StaffFlow;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** S18: when the server no longer knows the session ("Invalid token"), a dialog says so and leads back to the login screen. */
@RunWith(RobolectricTestRunner.class)
public class SessionErrorTest {
    @Before
    public void reset() throws Exception {
        // Each test starts from the seed data, so the login inside toMainPOS gets a working
        // session.
        StandIn.reset();
    }

    @Test
    public void invalidTokenLeadsBackToLogin() throws Exception {
        Activity main = StaffFlow.toMainPOS();
        // This reset must come after login and before the tap: earlier, login itself would fail,
        // and later, the My Chits call would still succeed.
        StandIn.reset(); // the server restarts and forgets its sessions

        main.findViewById(R.id.action_my_chits).performClick();
        // The reply is given 2000 ms to arrive before the latest dialog is read.
        Screens.waitFor(2000);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(Screens.texts().contains("Your session has expired, please log in again"));
        // A cleared token reads as an empty string, not null.
        assertEquals("", AppManager.getAuthenticationToken_POS());

        // The test goes on only through the positive button, and MainPOS is then given 3000 ms to
        // start the next activity.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Screens.next(main, 3000) instanceof LoginActivity);
        assertTrue(main.isFinishing());
    }
}
