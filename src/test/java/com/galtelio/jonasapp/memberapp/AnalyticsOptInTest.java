package com.galtelio.jonasapp.memberapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.webkit.WebView;

import com.galtelio.jonasapp.Screens;
import com.galtelio.jonasapp.memberapp.Activities.MainActivity;
import com.google.android.gms.analytics.GoogleAnalytics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** M10 analytics: once the member allows it, events on app open, page load and menu tap, with the server's tracking codes; none when declined. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsOptInTest {
    @Test
    public void allowedSendsOpenPageAndMenuEvents() throws Exception {
        assertEquals(Arrays.asList("App Opened", "Viewed https://localhost:18443/", "Tapped Home"), eventsAfterAnswer(AlertDialog.BUTTON_POSITIVE, "UA-000000-1"));
        assertEquals(Arrays.asList("App Opened", "Viewed https://localhost:18443/", "Tapped Home"), eventsOf("UA-000000-2"));
    }

    @Test
    public void declinedSendsNothing() throws Exception {
        eventsAfterAnswer(AlertDialog.BUTTON_NEGATIVE, "UA-000000-1");
        assertTrue(GoogleAnalytics.getInstance(null).getHits().isEmpty());
    }

    /** Cold start, answers the opt-in question with that button, loads a page and taps the Home menu item: the event actions sent to that tracking id. */
    private static List<String> eventsAfterAnswer(int button, String trackingId) throws Exception {
        MainActivity main = MemberFlow.toMain().get();
        GoogleAnalytics.getInstance(main).clearHits();
        Screens.waitFor(1000);
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        Screens.waitFor(100);
        WebView web = MemberFlow.webView(main);
        shadowOf(web).getWebViewClient().onPageFinished(web, "https://localhost:18443/");
        SideMenuTest.tap(main, "Home");
        return eventsOf(trackingId);
    }

    private static List<String> eventsOf(String trackingId) {
        List<String> actions = new ArrayList<>();
        for (Map<String, String> hit : GoogleAnalytics.getInstance(null).getHits()) {
            if (trackingId.equals(hit.get("&tid"))) {
                actions.add(hit.get("&ea"));
            }
        }
        return actions;
    }
}
