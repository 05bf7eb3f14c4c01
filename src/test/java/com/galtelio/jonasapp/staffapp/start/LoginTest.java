/*
 * Drives LoginActivity against StandIn. The club box's suggestions come from the server's club
 * download, and that download also prunes the saved clubs kept in AppManager. Sign-in shows a
 * LoadingDialog and then leads either to an error AlertDialog or to LinkWorkstationActivity.
 * Results are read both from views and from AppManager's stored values, which outlive each
 * activity, so the remembered club and the token can be checked after the screens change.
 */
package com.galtelio.jonasapp.staffapp.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.galtelio.jonasapp.R;
import com.galtelio.jonasapp.Screens;
import com.galtelio.jonasapp.StandIn;
import com.galtelio.jonasapp.shared.Activities.LoginActivity;
import com.galtelio.jonasapp.shared.Managers.AppManager;
import com.galtelio.jonasapp.shared.Model.Club;
import com.galtelio.jonasapp.staffapp.Activities.LinkWorkstationActivity;
import com.galtelio.jonasapp.staffapp.StaffFlow;
import com.galtelio.jonasapp.staffapp.dialogs.LoadingDialog;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Collections;

/** S2 and S3: the club box of the login screen, and signing in against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    @Before
    public void seed() throws Exception {
        // Resetting gives every test the same club list and the same test user.
        StandIn.reset();
    }

    /** S2: only the server's staff clubs of this back-office kind, filtered by typed name, else "No Results Found"; versions stored. */
    @Test
    public void clubBoxOffersAndFiltersTheServersStaffClubs() throws Exception {
        LoginActivity login = StaffFlow.toLogin();
        AutoCompleteTextView box = login.findViewById(R.id.ClubNameAutoCompleteTextView);
        assertEquals(Arrays.asList("Harbour Yacht Club / BC, Canada", "Maple Ridge Golf Club / ON, Canada"), Screens.choices(box));
        // The server's supported back-office versions are stored as one bracketed string.
        assertEquals("[1.0,2.0]", AppManager.getBackOfficeVersion());

        // "ridge" matches "Maple Ridge", so filtering matches part of a name and ignores case.
        box.setText("ridge");
        // The short wait lets the filter run before the choices are read.
        Screens.waitFor(300);
        assertEquals(Collections.singletonList("Maple Ridge Golf Club / ON, Canada"), Screens.choices(box));

        box.setText("Cedar");
        Screens.waitFor(300);
        assertEquals(Collections.singletonList("No Results Found"), Screens.choices(box));
        // The "No Results Found" row is disabled, so it cannot be chosen as a club.
        assertFalse(box.getAdapter().isEnabled(0));
    }

    /** S2: a saved club the server no longer lists is dropped, and the next login screen still shows the club chosen last. */
    @Test
    public void lastChosenClubIsShownAfterAnEarlierSavedClubLeavesTheServer() throws Exception {
        LoginActivity login = StaffFlow.toLogin();
        // Club id 99 is not on the server; the other club is, and index 1 marks it as the last
        // chosen.
        Club gone = new Club(new JSONObject("{\"id\": 99, \"name\": \"Ashgrove Golf Club\", \"clubMgmtSystem\": 1}"));
        Club chosen = new Club(new JSONObject("{\"id\": 1, \"name\": \"" + StaffFlow.CLUB + "\", \"clubMgmtSystem\": 1}"));
        AppManager.setPreferredClubList(Arrays.asList(gone, chosen));
        AppManager.setLastSelectedClubIndex(1);

        // A fresh login screen downloads the clubs, and that download drops any saved club the
        // server no longer lists.
        Screens.start(new Intent(login, LoginActivity.class)); // its club download drops Ashgrove
        Screens.waitFor(1500);
        // With one club left, the chosen club's position moves from 1 to 0; the second screen
        // checks that the last choice is still shown.
        assertEquals(1, AppManager.getPreferredClubList().size());

        LoginActivity again = (LoginActivity) Screens.start(new Intent(login, LoginActivity.class));
        assertEquals(StaffFlow.CLUB, ((TextView) again.findViewById(R.id.ClubNameAutoCompleteTextView)).getText().toString());
    }

    /** S3: a wrong password shows the server's message under "Unable to sign in"; the right one opens the workstation screen. */
    @Test
    public void wrongPasswordIsRefusedWithTheServersMessageThenSignsIn() throws Exception {
        LoginActivity login = StaffFlow.toLogin();
        StaffFlow.pickClub(login, StaffFlow.CLUB);
        ((TextView) login.findViewById(R.id.UsernameEditText)).setText("testuser");
        ((TextView) login.findViewById(R.id.PasswordEditText)).setText("wrong");
        login.findViewById(R.id.SignInButton).performClick();

        // The loading dialog must be showing right after the tap, before the server's reply
        // arrives.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading instanceof LoadingDialog && loading.isShowing());
        assertTrue(Screens.texts().contains("Signing in..."));

        // A null from Screens.next within 5000 ms means the wrong password left the user on the
        // login screen.
        assertNull(Screens.next(login, 5000));
        assertFalse(loading.isShowing());
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(alert.isShowing());
        assertEquals("Unable to sign in", shadowOf(alert).getTitle().toString());
        assertEquals("Invalid user ID or password", shadowOf(alert).getMessage().toString());
        // Dismissing the alert means the next getLatestDialog call cannot return this stale alert.
        alert.dismiss();

        ((TextView) login.findViewById(R.id.PasswordEditText)).setText("secret1");
        login.findViewById(R.id.SignInButton).performClick();
        Activity next = Screens.next(login, 8000);
        assertTrue(next instanceof LinkWorkstationActivity);
        // A successful sign-in stores a non-empty token and the user name from the server's reply.
        assertFalse(AppManager.getAuthenticationToken_POS().isEmpty());
        assertEquals("Test User", AppManager.getUserLoginDetails_POS().getUserName());
    }
}
