/*
 * Signs a member in, then uses MainActivity's side menu. "My Profile" loads the profile page in
 * the web view. "Member Card" opens MemberCardActivity with the member's name and number and a
 * barcode image that decodes to that number. Screen brightness is raised while the card shows and
 * put back when it closes. tap is shared with other tests to pick a menu row by its text.
 */
package com.galtelio.jonasapp.memberapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.provider.Settings;
import android.widget.ImageView;
import android.widget.ListView;

import com.galtelio.jonasapp.R;
import com.galtelio.jonasapp.Screens;
import com.galtelio.jonasapp.memberapp.Activities.MainActivity;
import com.galtelio.jonasapp.memberapp.Activities.MemberCardActivity;
import com.galtelio.jonasapp.memberapp.Model.SideMenuItem;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** M5 the side menu's items open their page or screen; M6 the member card shows the code of the member's number, brighter. */
@RunWith(RobolectricTestRunner.class)
public class SideMenuTest {
    @Test
    public void menuOpensPagesAndTheMemberCard() throws Exception {
        // Writing system settings needs WRITE_SETTINGS, so it is granted before the brightness is
        // set.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_SETTINGS);
        MainActivity main = MemberFlow.signedIn().get();
        // A known brightness of 100 is set so the card's raise and the later restore can be
        // checked.
        Settings.System.putInt(main.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 100);

        tap(main, "My Profile");
        assertEquals("https://localhost:18443/member/profile", shadowOf(MemberFlow.webView(main)).getLastLoadedUrl());

        tap(main, "Member Card");
        Activity card = Screens.next(main, 2000);
        assertTrue(card instanceof MemberCardActivity);
        assertTrue(Screens.texts().containsAll(java.util.Arrays.asList("member1", "1001")));
        // The barcode's pixels are read from the image view and decoded with ZXing's
        // MultiFormatReader, which tries each format it knows, so any barcode that decodes to
        // "1001" passes.
        Bitmap code = ((BitmapDrawable) ((ImageView) card.findViewById(R.id.MemberCardBarcodeImageView)).getDrawable()).getBitmap();
        int[] pixels = new int[code.getWidth() * code.getHeight()];
        code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
        assertEquals("1001", new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels)))).getText());
        // While the card is shown, brightness is 195, up from the 100 set above.
        assertEquals(195, Settings.System.getInt(card.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));

        ((MemberCardActivity) card).memberCardDoneButtonClickHandler(null);
        assertTrue(card.isFinishing());
        assertEquals(100, Settings.System.getInt(card.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));
    }

    /** Taps the side menu row with that text. */
    static void tap(MainActivity main, String text) {
        ListView menu = main.findViewById(R.id.LeftMenuList);
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (((SideMenuItem) menu.getAdapter().getItem(i)).getText().equals(text)) {
                menu.performItemClick(menu.getAdapter().getView(i, null, menu), i, i);
                return;
            }
        }
        throw new AssertionError("no menu item " + text);
    }
}
