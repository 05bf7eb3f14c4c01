package com.galtelio.jonasapp.staffapp.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;

import com.galtelio.jonasapp.shared.Managers.AppManager;
import com.galtelio.jonasapp.shared.Managers.NetworkAction;
import com.galtelio.jonasapp.staffapp.Managers.POSManager;
import com.galtelio.jonasapp.staffapp.Model.ChitEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

/** The rules the start jobs rest on: the back-office version check of StaffApp replies and the parsing of their errors. */
@RunWith(RobolectricTestRunner.class)
public class StaffAppRulesTest {
    private static int code(String name) {
        return ReflectionHelpers.getStaticField(NetworkAction.class, name);
    }

    /** A reply's "version" is in the stored list, above its smallest entry (app too old) or below it (back office too old). */
    @Test
    public void replyVersionIsCheckedAgainstTheStoredBackOfficeVersions() {
        AppManager.setBackOfficeVersion("[2.0,1.0]");
        NetworkAction.StaffApp call = new NetworkAction.StaffApp(null, "GetChits");
        assertEquals(code("BACK_OFFICE_WITH_IN_ARRAY"), call.checkForBackendVersion("{\"version\":\"2.0\"}"));
        assertEquals(code("BACK_OFFICE_WITH_IN_ARRAY"), call.checkForBackendVersion("{\"chits\":[]}"));
        assertEquals(code("BACK_OFFICE_GREATER"), call.checkForBackendVersion("{\"version\":3}"));
        assertEquals(code("BACK_OFFICE_LESSER"), call.checkForBackendVersion("{\"version\":0.5}"));
    }

    /** The members' cache expiry is compared by date and time: yesterday 23:59 has passed, tomorrow 00:00 has not. */
    @Test
    public void cacheExpiryIsComparedByDateAndTime() {
        POSManager pos = POSManager.getSharedInstance();
        String member = "{\"members\":[{\"mn\":\"1\",\"title\":\"\",\"fName\":\"A\",\"lName\":\"B\",\"sffx\":\"\",\"email\":\"\",\"hasSigning\":false}],"
                + "\"cacheExpiryDateTime\":\"%s\"}";
        DateTimeFormatter stamp = DateTimeFormatter.ofPattern("yyyyMMdd HHmm");
        pos.parseStaffAppAPIresponse_GetMembersByWorkstation(String.format(member, LocalDate.now().minusDays(1).atTime(23, 59).format(stamp)));
        assertTrue(pos.isMenuOrMemberExpired(false));
        pos.parseStaffAppAPIresponse_GetMembersByWorkstation(String.format(member, LocalDate.now().plusDays(1).atStartOfDay().format(stamp)));
        assertFalse(pos.isMenuOrMemberExpired(false));
    }

    /** Both error shapes count; the message is toasted under the call's title; "no chits found" clears the kept chits. */
    @Test
    public void errorMessagesOfBothShapesAreReported() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        POSManager pos = POSManager.getSharedInstance();
        assertFalse(pos.parseStaffAppAPIerrorResponse("{\"workstations\":[]}", "GetWorkstations", null, activity));

        assertTrue(pos.parseStaffAppAPIerrorResponse("{\"error\":{\"message\":\"Invalid company code\"}}", "GetWorkstations", null, activity));
        assertEquals("Failed to Load Workstations:\nInvalid company code", ShadowToast.getTextOfLatestToast());

        pos.chitList.add(new ChitEntry());
        assertTrue(pos.parseStaffAppAPIerrorResponse("{\"errorMessage\":\"No chits found\"}", "GetChits", null, activity));
        assertTrue(pos.chitList.isEmpty());
    }

    /** An expired session clears the token behind a "User Session Expired" dialog; a body of "" means the back office is down. */
    @Test
    public void sessionErrorsAndBackOfficeDownShowTheirDialogs() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        POSManager pos = POSManager.getSharedInstance();
        AppManager.setAuthenticationToken_POS("t1");
        assertTrue(pos.parseStaffAppAPIerrorResponse("{\"errorMessage\":\"Token has expired\"}", "GetChits", null, activity));
        assertEquals("", AppManager.getAuthenticationToken_POS());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("User Session Expired", shadowOf(dialog).getTitle().toString());
        dialog.dismiss();

        assertTrue(pos.parseStaffAppAPIerrorResponse("\"\"", "AuthenticateUser", null, activity));
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Failed to Sign In", shadowOf(dialog).getTitle().toString());
    }
}
