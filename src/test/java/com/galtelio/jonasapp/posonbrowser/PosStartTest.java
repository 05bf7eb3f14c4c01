package com.galtelio.jonasapp.posonbrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.TextView;

import com.galtelio.jonasapp.R;
import com.galtelio.jonasapp.Screens;
import com.galtelio.jonasapp.memberapp.Activities.MainActivity;
import com.galtelio.jonasapp.memberapp.Activities.SettingsActivity;
import com.galtelio.jonasapp.shared.Activities.SplashActivity;
import com.galtelio.jonasapp.shared.Managers.AppManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** P1: from the splash, MainActivity shows the "setup has not been completed" panel until a POS URL is set, then the POS page. */
@RunWith(RobolectricTestRunner.class)
public class PosStartTest {
    private static final String PANEL = "Setup has not been completed.";

    @Before
    public void noSettingsYet() {
        // AppManager keeps the preferences of the JVM's first application: read this test's instead
        ReflectionHelpers.setStaticField(AppManager.class, "_sharedPrefs", null);
        ReflectionHelpers.setStaticField(AppManager.class, "_sharedPrefsEditor", null);
    }

    @Test
    public void showsThePanelWithoutSettingsAndThePageWithThem() {
        Activity splash = Screens.launch();
        assertTrue(splash instanceof SplashActivity);
        Activity main = Screens.next(splash, 6000);
        assertTrue(main instanceof MainActivity);
        assertTrue(panelShown(main));

        main.findViewById(R.id.ActionButton).performClick();
        assertTrue(Screens.next(main, 1000) instanceof SettingsActivity);

        // a device set up before: its next start shows the POS page of its terminal
        AppManager.setJCM_POSonBrowser_BaseUrl("https://localhost:18443/pos");
        AppManager.setJCM_POSonBrowser_TerminalID("07");
        main = Screens.next(Screens.launch(), 6000);
        assertTrue(main instanceof MainActivity);
        assertFalse(panelShown(main));
        WebView page = main.findViewById(R.id.WebViewerInContentLayout);
        assertEquals("https://localhost:18443/pos/?ID=07", shadowOf(page).getLastLoadedUrl());
    }

    static boolean panelShown(Activity main) {
        TextView message = main.findViewById(R.id.ErrorMessageText);
        return message != null && message.isShown() && message.getText().toString().startsWith(PANEL);
    }
}
