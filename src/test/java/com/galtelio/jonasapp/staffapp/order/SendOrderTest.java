/*
 * Creates a chit for table 9 with two covers, puts a coffee on seat 1 and a soup on seat 2, and
 * sends it from the review screen. It then checks both the My Chits row and the chit StandIn holds
 * afterwards. Sending ends on MainPOSActivity with an "Order Sent" toast. The wait lets the chit
 * list refresh before it is read.
 */
package com.galtelio.jonasapp.staffapp.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.galtelio.jonasapp.R;
import com.galtelio.jonasapp.StandIn;
import com.galtelio.jonasapp.Screens;
import com.galtelio.jonasapp.staffapp.Activities.MainPOSActivity;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** S12: Send Order makes the chit on the server (CreateNewChit), and My Chits then lists it from GetChits. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class SendOrderTest {
    @Before
    public void seed() throws Exception {
        StandIn.reset();
    }

    @Test
    public void sentOrderIsOnTheServerAndInMyChits() throws Exception {
        Nav nav = Order.myChits();
        Activity seats = Order.newChit(nav, "9", "1001 - Smith, Mr. John", "2");
        Order.tap(Order.shown(seats.getWindow().getDecorView(), R.id.MenuItemsPOSList), "Coffee");
        // Switching to seat 2 before the next tap is what puts the soup in the second entry of
        // seatsList.
        Order.click(seats, "Seat 2");
        Order.tap(Order.shown(seats.getWindow().getDecorView(), R.id.MenuItemsPOSList), "Soup of the Day");
        Order.click(seats, "Review");
        Order.click(nav.next(3000), "Send Order");

        Activity myChits = nav.next(5000);
        assertTrue(myChits instanceof MainPOSActivity);
        assertEquals("Order Sent", ShadowToast.getTextOfLatestToast());
        // After the wait the list shows the new chit. Its 10.89 is 8.50 + 1.11 + 1.28, with each
        // charge rounded half up to cents.
        Screens.waitFor(1000);
        // 8.50 plus 13% surcharges and 15% gratuity.
        assertTrue(Order.rows(myChits.findViewById(R.id.OpenChitsList)).contains("Table 9 1001 - John Smith Chit # 5002 10.89"));

        // The chit is looked up by chitNumber. mn is the member number taken from the chosen
        // member, and the 8.50 subtotal excludes the charges shown in the list row.
        JsonObject chit = StandIn.chit("chitNumber", "5002");
        assertEquals("1001", chit.get("mn").getAsString());
        assertEquals(9, chit.get("tableNumber").getAsInt());
        assertEquals(2, chit.get("covers").getAsInt());
        assertEquals("8.50", chit.get("subtotal").getAsString());
        // Index 1 of seatsList is seat 2.
        JsonObject seat2 = chit.getAsJsonArray("seatsList").get(1).getAsJsonObject();
        assertEquals("Soup of the Day", seat2.getAsJsonArray("items").get(0).getAsJsonObject().get("desc").getAsString());
    }
}
