/*
 * Tests the member app's embedded browser on the real main screen, against the server from
 * MemberFlow. The web view's client and chrome client are pulled from Robolectric shadows and
 * called directly in place of real page events. Outgoing intents are read back from the activity's
 * queue of started activities. Each test begins with a cold start through MemberFlow, so no
 * cookies or preferences carry over from another test.
 */
package com.galtelio.jonasapp.memberapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.galtelio.jonasapp.R;
import com.galtelio.jonasapp.Screens;
import com.galtelio.jonasapp.memberapp.Activities.MainActivity;
import com.galtelio.jonasapp.shared.Managers.AppManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** M3 the club site in the main screen's BrowserFragment: start page, cookies, link rules, pull to refresh; M4 its file chooser. */
@RunWith(RobolectricTestRunner.class)
public class BrowserTest {
    /**
     * One test covers the whole link, download and refresh sequence because each step reads from
     * the same queue of started intents.
     */
    @Test
    public void startPageCookiesAndLinkRules() throws Exception {
        MainActivity main = MemberFlow.signedIn().get();
        WebView web = MemberFlow.webView(main);
        // The first page loaded is the server's root.
        assertEquals("https://localhost:18443/", shadowOf(web).getLastLoadedUrl());
        String cookies = CookieManager.getInstance().getCookie(AppManager.getDomain());
        // The forms-auth cookie must carry the same id AppManager holds after sign-in, which
        // proves login state reaches the web view.
        assertTrue(cookies, cookies.contains(".ASPXFORMSAUTH=" + AppManager.getCHOAuthenticationID()));
        assertTrue(cookies, cookies.contains("DeviceID="));

        WebViewClient client = shadowOf(web).getWebViewClient();
        // false keeps a link inside the web view; true means the app handled it and started a view
        // intent. The member's own site and the payment host both stay inside.
        assertFalse(client.shouldOverrideUrlLoading(web, "https://localhost:18443/member/profile"));
        assertFalse(client.shouldOverrideUrlLoading(web, "https://app.emoney.com/pay?id=1"));
        // The newtab: prefix is stripped and the rest is opened outside the app, as is any other
        // host.
        assertTrue(client.shouldOverrideUrlLoading(web, "newtab:https://www.example.org/"));
        // viewed() takes the intent off the queue, so each check sees only the intent started by
        // the call just before it.
        assertEquals("https://www.example.org/", viewed(main).getDataString());
        assertTrue(client.shouldOverrideUrlLoading(web, "https://www.other-club.example/"));
        assertEquals("https://www.other-club.example/", viewed(main).getDataString());

        // downloads go with the member's cookie (the server refuses them without it) and are opened
        File downloads = main.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        // The file is saved under the last path segment with the query dropped, so
        // newsletter.pdf?e3pdf becomes newsletter.pdf in the app's download folder.
        assertTrue(client.shouldOverrideUrlLoading(web, "https://localhost:18443/files/newsletter.pdf?e3pdf"));
        assertEquals("application/pdf", viewed(main).getType());
        // ISO-8859-1 maps each byte to one char, so the binary PDF can be searched without
        // decoding errors.
        String pdf = new String(Files.readAllBytes(new File(downloads, "newsletter.pdf").toPath()), StandardCharsets.ISO_8859_1);
        assertTrue(pdf.startsWith("%PDF") && pdf.contains("Prepared for John Smith"));
        assertTrue(client.shouldOverrideUrlLoading(web, "https://localhost:18443/calendarsync/calendarfiledownload.aspx?eventId=1"));
        assertEquals("text/calendar", viewed(main).getType());
        assertTrue(new String(Files.readAllBytes(new File(downloads, "calendarfiledownload.ics").toPath())).contains("SUMMARY:Spring Gala"));

        // pull to refresh reloads; the spinner stops when the page has finished
        SwipeRefreshLayout refresh = main.findViewById(R.id.WebViewerSwipeRefreshLayout);
        // Refreshing is set true first, so the later assertFalse proves that onPageFinished turned
        // the spinner off.
        refresh.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(refresh, "mListener")).onRefresh();
        // Calling the listener directly stands in for the pull gesture, and exactly one reload
        // must follow.
        assertEquals(1, shadowOf(web).getReloadInvocations());
        client.onPageFinished(web, "https://localhost:18443/");
        assertFalse(refresh.isRefreshing());
    }

    @Test
    public void fileChooserReturnsThePickedImage() throws Exception {
        // Permissions are granted up front so the chooser opens at once, without a permission
        // question.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = MemberFlow.toMain().get();
        WebView web = MemberFlow.webView(main);
        // A one-slot array lets the lambda store the callback's value while staying effectively
        // final.
        Uri[][] returned = new Uri[1][];
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, uris -> returned[0] = uris, null);

        ShadowActivity.IntentForResult chooser = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // Delivering a picked content URI as the result must reach the callback as a one-element
        // array.
        shadowOf(main).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertArrayEquals(new Uri[]{picked}, returned[0]);
    }

    @Test
    public void fileChooserLeftAtThePermissionQuestionAnswersNothingPicked() throws Exception {
        MainActivity main = MemberFlow.toMain().get();
        // With no permissions granted and a rationale due, the app shows its own dialog before any
        // chooser.
        shadowOf(main.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        WebView web = MemberFlow.webView(main);
        List<Uri[]> answers = new ArrayList<>();
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, answers::add, null);

        // Dismissing that dialog must answer the callback exactly once, with null, so the page is
        // not left waiting.
        ShadowAlertDialog.getLatestAlertDialog().onBackPressed();
        Screens.waitFor(100);
        assertEquals(1, answers.size());
        assertNull(answers.get(0));
    }

    /** The ACTION_VIEW intent the app starts next (waits for a download to finish). */
    private static Intent viewed(Activity main) {
        // Polls up to 100 times with waitFor(50) between tries, which is at least 5 s of real
        // time. Each wait runs the main looper so a finished download can post its intent.
        for (int i = 0; i < 100; i++) {
            Intent intent = shadowOf(main).getNextStartedActivity();
            if (intent != null) {
                assertEquals(Intent.ACTION_VIEW, intent.getAction());
                return intent;
            }
            Screens.waitFor(50);
        }
        throw new AssertionError("nothing was opened");
    }
}
