/*
 * Starts the app under Robolectric, follows the activity the splash opens and reads the club box's
 * drop-down through Screens; the second test drives the splash's lifecycle by hand instead of
 * launching it.
 */
package com.galtelio.jonasapp.shared;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.AutoCompleteTextView;

import com.galtelio.jonasapp.R;
import com.galtelio.jonasapp.Screens;
import com.galtelio.jonasapp.StandIn;
import com.galtelio.jonasapp.shared.Activities.LoginActivity;
import com.galtelio.jonasapp.shared.Activities.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** S1: the staff app starts from its splash to the login screen, whose club box offers the stand-in server's staff clubs; a splash left early opens nothing. */
@RunWith(RobolectricTestRunner.class)
public class StaffStartTest {
    @Test
    public void startsToLoginWithTheServersClubs() throws Exception {
        StandIn.start();
        Activity splash = Screens.launch();
        assertTrue(splash instanceof SplashActivity);

        // The splash must hand over to the login screen before Screens.next gives up.
        Activity login = Screens.next(splash, 6000);
        assertTrue(login instanceof LoginActivity);
        // Gives the club list time to arrive before the drop-down is read.
        Screens.waitFor(2000);

        AutoCompleteTextView clubBox = login.findViewById(R.id.ClubNameAutoCompleteTextView);
        // Exact list equality: both clubs, in this order, as "name / region", and nothing else.
        assertEquals(Arrays.asList("Harbour Yacht Club / BC, Canada", "Maple Ridge Golf Club / ON, Canada"),
                Screens.choices(clubBox));
    }

    @Test
    public void splashLeftBeforeItsTimeoutOpensNoScreen() {
        // Pausing and stopping right after setup leaves the splash before its timeout runs out.
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().pause().stop().get(); // Home pressed
        assertTrue(splash.isFinishing());
        // Null means no activity was started.
        assertNull(Screens.next(splash, 5000));
    }
}
