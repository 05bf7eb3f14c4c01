/*
 * Walks the report-a-problem path from the side menu. ChooseLocationActivity lists locations from
 * the server, and picking one opens AddPhotoActivity, where a library photo and a typed
 * description are added. Sending starts an e-mail intent that must go to the chosen location's
 * address with the description and an attached stream. After the send, AddPhotoActivity and
 * ChooseLocationActivity are both finishing.
 */
package com.galtelio.jonasapp.memberapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;

import com.galtelio.jonasapp.R;
import com.galtelio.jonasapp.Screens;
import com.galtelio.jonasapp.memberapp.Activities.AddPhotoActivity;
import com.galtelio.jonasapp.memberapp.Activities.ChooseLocationActivity;
import com.galtelio.jonasapp.memberapp.Activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

/** M8 report a problem: the server's 311 locations, a photo and a description, e-mailed to the location; both screens close. */
@RunWith(RobolectricTestRunner.class)
public class ReportProblemTest {
    @Test
    public void locationPhotoDescriptionSentAndBothScreensClosed() throws Exception {
        MainActivity main = MemberFlow.signedIn().get();
        SideMenuTest.tap(main, "Report a Problem");
        Activity locations = Screens.next(main, 2000);
        assertTrue(locations instanceof ChooseLocationActivity);
        // The location list is filled from a server reply, so the test waits 1500 ms before
        // reading its texts.
        Screens.waitFor(1500);
        assertTrue(Screens.texts().containsAll(java.util.Arrays.asList("Clubhouse", "Golf Course", "Pool")));
        ListView list = locations.findViewById(R.id.Mapping311List);
        list.performItemClick(null, 1, 1);
        Activity report = Screens.next(locations, 2000);
        assertTrue(report instanceof AddPhotoActivity);

        // a photo from the library
        ListView rows = report.findViewById(R.id.AddPhotoList);
        rows.performItemClick(null, 1, 1);
        // Row 1 opens a dialog of photo sources; its second item leads to a content picker, as the
        // next assertion checks.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowActivity.IntentForResult pick = shadowOf(report).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        Uri photo = Uri.parse("content://media/external/images/media/9");
        // A real 40 × 30 PNG is registered for the picked URI so the screen can read and decode it
        // when the result arrives.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        shadowOf(report.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(png.toByteArray()));
        // The picker's result is delivered by hand, carrying the photo URI as its data.
        shadowOf(report).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(photo));
        Screens.waitFor(100);
        // Passing the screen texts as the message shows what was on screen if "Update Photo" is
        // missing.
        assertTrue(Screens.texts().toString(), Screens.texts().contains("Update Photo"));

        // Row 3 opens a dialog whose view is an EditText for the description; its positive button
        // keeps the text.
        rows.performItemClick(null, 3, 3);
        AlertDialog describe = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(describe).getView()).setText("Broken sprinkler on the 4th tee");
        describe.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Screens.waitFor(100);

        report.findViewById(R.id.AddPhotoSendButton).performClick();
        Intent mail = shadowOf(report).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[]{"grounds@example.test"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Broken sprinkler on the 4th tee"));
        // EXTRA_STREAM carries the photo as the attachment.
        assertNotNull(mail.getParcelableExtra(Intent.EXTRA_STREAM));
        // Both screens close after the send, so a short wait comes before checking that both are
        // finishing.
        Screens.waitFor(100);
        assertTrue(report.isFinishing());
        assertTrue(locations.isFinishing());
    }
}
