/*
 * Drives the member app from MainActivity to the login screen, then signs in twice on that same
 * screen. A wrong password leaves the screen open with an error and no logged-in state. The right
 * one closes it, marks the user logged in with member number 1001, and makes the main screen's web
 * view load the start page.
 */
package com.galtelio.jonasapp.memberapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;

import com.galtelio.jonasapp.R;
import com.galtelio.jonasapp.Screens;
import com.galtelio.jonasapp.memberapp.Activities.MainActivity;
import com.galtelio.jonasapp.shared.Activities.LoginActivity;
import com.galtelio.jonasapp.shared.Managers.AppManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** M1 start without login goes to the member login screen; M2 a wrong password is refused, the right one logs in and loads the club's start page. */
@RunWith(RobolectricTestRunner.class)
public class MemberLoginTest {
    @Test
    public void startGoesToLoginWhereOnlyTheRightPasswordSignsIn() throws Exception {
        ActivityController<MainActivity> main = MemberFlow.toMain();
        // Screens.next is given 3000 ms for MainActivity to hand over to the next screen, which
        // must be LoginActivity.
        Activity login = Screens.next(main.get(), 3000);
        assertTrue(login instanceof LoginActivity);
        assertNull(login.findViewById(R.id.ConnectedToWorkstationStatusText)); // the member layout, not the staff one

        MemberFlow.signIn((LoginActivity) login, "member1", "wrong");
        assertTrue(Screens.texts().contains("Unable to sign in"));
        assertFalse(login.isFinishing());
        assertFalse(AppManager.getIsUserLoggedInStatus());
        // Closes the error dialog with its positive button so the second attempt starts with no
        // dialog open.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // The same LoginActivity instance is reused for the second attempt, since the wrong
        // password did not finish it.
        MemberFlow.signIn((LoginActivity) login, "member1", "secret1");
        assertTrue(login.isFinishing());
        assertTrue(AppManager.getIsUserLoggedInStatus());
        assertEquals("1001", AppManager.getUserMemberNumber());
        // The web view's last URL must equal the start page, which the next line pins to the root
        // of the local test server.
        assertEquals(AppManager.getStartPage(), shadowOf(MemberFlow.webView(main.get())).getLastLoadedUrl());
        assertEquals("https://localhost:18443/", AppManager.getStartPage());
    }
}
