/*
 * Changes the version that StandIn puts in its replies and checks how the app reacts. The first
 * check goes through the UI by tapping My Chits. The second calls POSManager directly with a
 * Recorder, which writes each success or failure into a list. Both checks run in one logged-in
 * session, with the server's reply version switched between the calls.
 */
package com.galtelio.jonasapp.staffapp.settle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.galtelio.jonasapp.StandIn;
import com.galtelio.jonasapp.R;
import com.galtelio.jonasapp.Screens;
import com.galtelio.jonasapp.shared.Managers.NetworkActionInterface;
import com.galtelio.jonasapp.staffapp.Managers.POSManager;
import com.galtelio.jonasapp.staffapp.StaffFlow;
import com.galtelio.jonasapp.staffapp.dialogs.AlertDialogActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * S17: the stand-in server supports back-office versions 1.0 and 2.0; a StaffApp reply carrying another version opens
 * AlertDialogActivity (newer: App Update, older: Back Office System Update) and the call is reported as failed.
 */
@RunWith(RobolectricTestRunner.class)
public class VersionGateTest {
    @Before
    public void reset() throws Exception {
        // Resetting restores the supported reply version, so login inside toMainPOS passes the
        // version check.
        StandIn.reset();
    }

    @Test
    public void unsupportedVersionsOpenTheUpdateAlertAndFailTheCall() throws Exception {
        Activity main = StaffFlow.toMainPOS();

        // 3.0 is above both supported versions, so the reply is treated as coming from a newer
        // back office than the app supports.
        StandIn.config("{\"replyVersion\": \"3.0\"}");
        main.findViewById(R.id.action_my_chits).performClick();
        Activity alert = Screens.next(main, 5000);
        assertTrue(alert instanceof AlertDialogActivity);
        assertTrue(Screens.texts().containsAll(List.of("App Update", "Update",
                "The version of the " + com.galtelio.jonasapp.shared.Managers.AppManager.getAppDisplayName()
                        + " you are currently running is no longer supported, please tap \"Update\" to update the app.")));
        // Tapping the alert's only button has to close the alert.
        alert.findViewById(R.id.AlertButton).performClick();
        assertTrue(alert.isFinishing());

        // 0.5 is below the smallest supported version, 1.0.
        StandIn.config("{\"replyVersion\": \"0.5\"}");
        List<String> failures = new ArrayList<>();
        // Calling POSManager directly lets the Recorder capture exactly what a caller receives.
        POSManager.getSharedInstance().callStaffAppAPI_GetChits(new Recorder(failures));
        alert = Screens.next(main, 5000);
        assertTrue(alert instanceof AlertDialogActivity);
        assertTrue(Screens.texts().containsAll(List.of("Back Office System Update", "OK",
                "This version of the app requires an upgrade to Contoso Office. Please update Contoso Office before trying again.")));
        // The failure comes with the function name and an empty response, which gives "GetChits:
        // ". Because no "ok" is in the list, no success was reported as well.
        assertEquals(List.of("GetChits: "), failures);
    }

    /** Records the replies a caller of the StaffApp API gets: failures as "function: response", successes as "ok". */
    private static final class Recorder implements NetworkActionInterface {
        /**
         * Only the two-argument success callback and the three-argument failure callback write
         * here; the other overloads are left empty, so calls through them are not recorded.
         */
        private final List<String> out;

        Recorder(List<String> out) { this.out = out; }

        @Override public void networkActionSuccess(String response, String function) { out.add("ok"); }
        @Override public void networkActionFailure(String response, String function, Throwable throwable) { out.add(function + ": " + response); }
        @Override public void networkActionSuccess(String response) { }
        @Override public void networkActionSuccess(String response, String function, int code) { }
        @Override public void networkActionFailure(String response, String function, Throwable throwable, int code) { }
        @Override public void networkActionFailure(String response, Throwable throwable) { }
    }
}
