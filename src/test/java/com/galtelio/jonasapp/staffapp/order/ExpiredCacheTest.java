/*
 * Sets StandIn's cache life through its config before signing in, then walks from New Chit to the
 * owner lookup and the seat menu. In the offline case the network is cut only once My Chits is up,
 * so sign-in and workstation linking still reach the server.
 */
package com.galtelio.jonasapp.staffapp.order;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;

import com.galtelio.jonasapp.R;
import com.galtelio.jonasapp.Screens;
import com.galtelio.jonasapp.StandIn;
import com.galtelio.jonasapp.staffapp.Activities.EnterQuantityActivity;
import com.galtelio.jonasapp.staffapp.Activities.ViewOrderSummaryActivity;
import com.galtelio.jonasapp.staffapp.StaffFlow;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * When the server's member and menu lists come already expired, the owner lookup asks for the members and lists them
 * (search included), and the seat screen still shows the menu and lets an item be ordered. Offline, the lookup that
 * cannot ask for them still takes a search and a cash guest.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class ExpiredCacheTest {
    @Before
    public void seed() throws Exception {
        StandIn.reset();
    }

    @Test
    public void expiredMembersAreAskedForAndAnExpiredMenuStillShows() throws Exception {
        // A negative number of minutes, as the class comment describes, means the lists arrive
        // already expired.
        StandIn.config("{\"cacheMinutes\": -1}");
        Nav nav = Order.myChits();
        Order.click(nav.top(), "New Chit");
        // The first EnterQuantity screen takes the table number.
        Order.enter(nav.next(3000), "6");
        Activity lookup = nav.next(3000);
        Screens.waitFor(1000);
        ListView members = lookup.findViewById(R.id.MembersList);
        // Letter header rows sit between the members, so the first four rows alternate header and
        // member.
        assertEquals(asList("B", "1002 - Brown, Ms. Alice", "C", "1003 - Chen, Dr. Robert, Jr."), Order.rows(members).subList(0, 4));
        ((EditText) lookup.findViewById(R.id.SearchMemberText)).setText("Chen");
        Screens.waitFor(200);
        // The search leaves only the matching member, with no header row.
        assertEquals(asList("1003 - Chen, Dr. Robert, Jr."), Order.rows(members));
        Order.tap(members, "1003 - Chen, Dr. Robert, Jr.");
        Order.enter(nav.next(3000), "1");

        Activity seats = nav.next(3000);
        ListView menu = Order.shown(seats.getWindow().getDecorView(), R.id.MenuItemsPOSList);
        // A menu row reads name, quantity ordered so far, then price.
        assertTrue(Order.rows(menu).contains("Coffee 0 2.50"));
        Order.tap(menu, "Coffee");
        Order.click(seats, "Review");
        Activity summary = nav.next(3000);
        assertTrue(summary instanceof ViewOrderSummaryActivity);
        // A summary row reads quantity, name, then price.
        assertTrue(Order.rows(summary.findViewById(R.id.MenuItemsPOS_SeatList)).contains("1 Coffee 2.50"));
    }

    @Test
    public void expiredMembersThatCannotBeAskedForLeaveTheLookupWorking() throws Exception {
        StandIn.config("{\"cacheMinutes\": -1}");
        Nav nav = Order.myChits();
        // Only the lookup's request meets the dropped network; everything before it ran connected.
        StaffFlow.connect(false);
        Order.click(nav.top(), "New Chit");
        Order.enter(nav.next(3000), "6");
        Activity lookup = nav.next(3000);
        ((EditText) lookup.findViewById(R.id.SearchMemberText)).setText("Chen");
        Order.click(lookup, "Cash Guest");
        // The cash guest still moves on to entering covers.
        assertTrue(nav.next(3000) instanceof EnterQuantityActivity);
    }
}
