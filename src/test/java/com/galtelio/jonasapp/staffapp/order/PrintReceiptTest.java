/*
 * Opens seed chit 5001 from My Chits, taps Print Receipt on its review screen and checks what
 * reached the print manager. PrintService's shadows, named in @Config, record each job name and
 * the HTML the WebView loaded, so the test can read the receipt text. The waits let the screen
 * load and the print request finish before the recorded lists are read.
 */
package com.galtelio.jonasapp.staffapp.order;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.galtelio.jonasapp.R;
import com.galtelio.jonasapp.Screens;
import com.galtelio.jonasapp.StandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** S13: Print Receipt on a sent chit asks CreateNewChit with printChit 1, and the receipt it returns goes to the print service. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp", shadows = {PrintService.LoadingWebView.class, PrintService.Printer.class})
public class PrintReceiptTest {
    @Before
    public void seed() throws Exception {
        StandIn.reset();
        // The recorded lists are static, so they are cleared before each test and then hold only
        // this test's jobs.
        PrintService.jobs.clear();
        PrintService.pages.clear();
    }

    @Test
    public void receiptOfTheChitReachesThePrintService() throws Exception {
        Nav nav = Order.myChits();
        Order.tap(nav.top().findViewById(R.id.OpenChitsList), "5001");
        Activity review = nav.next(3000);
        Screens.waitFor(1000);
        Order.click(review, "Print Receipt");
        Screens.waitFor(2000);

        assertEquals(asList("Jonas Document"), PrintService.jobs);
        String page = PrintService.pages.get(0);
        // %-28s%10s puts the label left in 28 columns and the amount right in 10. So "Subtotal" (8
        // chars) gets 20 spaces, plus 5 before "25.50", making 25 spaces in all. "Total" gets 23 +
        // 5 = 28.
        for (String line : asList("Chit 5001", "Table 12", "Owner: 1001 - John Smith", "2 x Soup of the Day", "1 x Caesar Salad",
                "Note: dressing on the side", String.format("%-28s%10s", "Subtotal", "25.50"), String.format("%-28s%10s", "Total", "32.65"))) {
            assertTrue(line + " in " + page, page.contains(line));
        }
    }
}
