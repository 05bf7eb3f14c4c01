/*
 * Drives one edit session through Nav, which keeps the activity back stack, and Order, which finds
 * views by their text. The seat screen from the first half is asserted on again after later
 * screens close, because Nav restarts that same activity rather than building a new one. The
 * tall-screen qualifier keeps the seat rows laid out, which matters because row counts and row
 * texts come from the list's children.
 */
package com.galtelio.jonasapp.staffapp.order;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.galtelio.jonasapp.R;
import com.galtelio.jonasapp.Screens;
import com.galtelio.jonasapp.StandIn;
import com.galtelio.jonasapp.staffapp.Activities.MemberLookupActivity;
import com.galtelio.jonasapp.staffapp.Activities.SeatSelectionActivity;
import com.galtelio.jonasapp.staffapp.Activities.SetTableDetailsActivity;
import com.galtelio.jonasapp.staffapp.Activities.ViewTableSummaryActivity;
import com.galtelio.jonasapp.staffapp.Managers.POSManager;
import com.galtelio.jonasapp.staffapp.Model.Seat;
import com.galtelio.jonasapp.staffapp.dialogs.WarningDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/**
 * S10 on the seed chit 5001 (sent, table 12, 2 seats): change seat 2's member, change the covers (a sent chit cannot go
 * below the seats it was sent with), switch two seats.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class ChangeSeatsTest {
    @Before
    public void seed() throws Exception {
        // Runs before each test, so each one starts from StandIn's reset data rather than from
        // chits an earlier test changed.
        StandIn.reset();
    }

    @Test
    public void changeASeatsMemberTheCoversAndSwitchSeats() throws Exception {
        Nav nav = Order.myChits();
        Order.tap(nav.top().findViewById(R.id.OpenChitsList), "5001");
        Activity review = nav.next(3000);
        Screens.waitFor(1000);
        Order.click(review, "Add Items");
        Activity seats = nav.next(3000);
        // Seat 2 is selected before its "Guest" text is tapped, so the lookup changes that seat's
        // member.
        Order.click(seats, "Seat 2");
        Order.click(seats, "Guest");
        Activity lookup = nav.next(3000);
        assertTrue(lookup instanceof MemberLookupActivity);
        Order.tap(lookup.findViewById(R.id.MembersList), "1003 - Chen, Dr. Robert, Jr.");
        assertTrue(nav.next(3000) instanceof SetTableDetailsActivity);
        // The lookup row reads "number - Last, Title First, Suffix", while the seat shows the
        // short "number - First Last" form.
        assertTrue(Order.texts(seats).contains("1003 - Robert Chen"));

        Order.click(seats, "Summary");
        Activity table = nav.next(3000);
        assertTrue(table instanceof ViewTableSummaryActivity);
        TextView covers = table.findViewById(R.id.CoversQuantityText_Unselected);
        table.findViewById(R.id.CoversQuantityContainer).performClick();
        // Covers start at 2, the seats the chit was sent with: Decrement is refused and the count
        // stays at 2, then Increment gives 3.
        table.findViewById(R.id.DecrementButton).performClick();
        assertEquals("2", covers.getText().toString());
        table.findViewById(R.id.IncrementButton).performClick();
        assertEquals("3", covers.getText().toString());
        Screens.waitFor(200);
        ListView rows = table.findViewById(R.id.SeatsList);
        // There are four rows: one above the three seats, which is why the check below uses
        // subList(1, 4).
        assertEquals(4, rows.getChildCount());

        Order.row(rows, "1001 - John Smith").findViewById(R.id.SwitchSeatsButton).performClick();
        Activity switching = nav.next(3000);
        assertTrue(switching instanceof SeatSelectionActivity);
        assertTrue(Order.texts(switching).contains("Switch John Smith's Seat"));
        Order.tap(switching.findViewById(R.id.SeatInfoList), "Seat 2 - 1003 - Robert Chen");
        switching.findViewById(R.id.DoneButton).performClick();
        assertTrue(nav.next(3000) instanceof ViewTableSummaryActivity);
        // Seats 1 and 2 have traded members, the Chit Owner label has moved with John Smith to
        // seat 2, and the added third cover is a Guest.
        assertEquals(asList("Seat 1 1003 - Robert Chen Change Member Switch Seats",
                        "Seat 2 | Chit Owner 1001 - John Smith Change Member Switch Seats",
                        "Seat 3 Guest Change Member Switch Seats"),
                Order.rows(rows).subList(1, 4));

        table.findViewById(R.id.BackButton).performClick();
        // Back lands on the seat screen, which now has a third seat tab.
        assertTrue(Order.texts(nav.next(3000)).containsAll(asList("Seat 1", "Seat 2", "Seat 3", "Review")));
    }

    /** Dropping a seat that has an item asks first; the question still answers after the screen turns. */
    @Test
    public void dropASeatWithAnItemAfterTheScreenTurns() throws Exception {
        Nav nav = Order.myChits();
        Activity seats = Order.newChit(nav, "4", "Cash Guest", "2");
        Order.click(seats, "Seat 2");
        Order.tap(Order.shown(seats.getWindow().getDecorView(), R.id.MenuItemsPOSList), "Coffee");
        Order.click(seats, "Summary");
        Activity table = nav.next(3000);
        table.findViewById(R.id.CoversQuantityContainer).performClick();
        // Going from 2 covers to 1 would drop seat 2, which holds the Coffee, so the app asks
        // first.
        table.findViewById(R.id.DecrementButton).performClick();
        // The rotation rebuilds the activity, so the warning is looked up among the new activity's
        // fragments rather than through anything held from before.
        table = nav.recreate();
        for (Fragment fragment : ((FragmentActivity) table).getSupportFragmentManager().getFragments()) {
            if (fragment instanceof WarningDialog) {
                ((WarningDialog) fragment).getDialog().findViewById(R.id.btnYes).performClick();
            }
        }
        Screens.waitFor(200);
        List<Seat> left = POSManager.getSharedInstance().getChitEntry().getSeatsList();
        assertEquals(1, left.size());
        // One seat remains, and it carries the Coffee that was ordered on seat 2.
        assertEquals("Coffee", left.get(0).getMenuItemsOrdered().get(0).getItemDescription());
    }
}
