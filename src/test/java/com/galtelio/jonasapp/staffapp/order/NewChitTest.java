/*
 * Each step runs through Order.newChit or its parts: EnterQuantity for the table and the covers,
 * and the member lookup for the owner, while Nav turns each started or finished activity into the
 * next screen. The second half reuses the same covers screen after a refused zero, because the
 * dialog leaves it on top.
 */
package com.galtelio.jonasapp.staffapp.order;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.galtelio.jonasapp.R;
import com.galtelio.jonasapp.StandIn;
import com.galtelio.jonasapp.staffapp.Activities.EnterQuantityActivity;
import com.galtelio.jonasapp.staffapp.Activities.MainPOSActivity;
import com.galtelio.jonasapp.staffapp.Activities.SetTableDetailsActivity;
import com.galtelio.jonasapp.staffapp.Activities.ViewTableSummaryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** S8: New Chit from My Chits: table number, owner (a member or a cash guest), covers (zero refused in the Dining Room). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class NewChitTest {
    @Before
    public void seed() throws Exception {
        StandIn.reset();
    }

    @Test
    public void newChitForATableWithAMemberOwnerAndCoversOrWithACashGuest() throws Exception {
        Nav nav = Order.myChits();
        // Table 12, Alice Brown as owner, 2 covers, which gives one Seat tab for each cover.
        Activity seats = Order.newChit(nav, "12", "1002 - Brown, Ms. Alice", "2");
        assertTrue(seats instanceof SetTableDetailsActivity);
        assertTrue(Order.texts(seats).containsAll(asList("1002 - Alice Brown", "Chit Owner", "Summary", "Seat 1", "Seat 2", "Next Order")));

        Order.click(seats, "Summary");
        Activity table = nav.next(3000);
        assertTrue(table instanceof ViewTableSummaryActivity);
        // Order.shown takes the table number view that is on screen, not a hidden copy.
        assertEquals("12", Order.<TextView>shown(table.getWindow().getDecorView(), R.id.TableNumberText).getText().toString());
        assertEquals("2", ((TextView) table.findViewById(R.id.CoversQuantityText_Unselected)).getText().toString());
        // The table number editor opens with the number in its field and Update enabled.
        Order.<TextView>shown(table.getWindow().getDecorView(), R.id.TableNumberText).performClick();
        Activity editor = nav.next(3000);
        assertEquals("12", ((TextView) editor.findViewById(R.id.InputNumberEditText)).getText().toString());
        assertTrue(editor.findViewById(R.id.ContinueButton).isEnabled());
        editor.findViewById(R.id.ContinueButton).performClick();
        // Continue with the number unchanged returns to the table summary.
        assertTrue(nav.next(3000) instanceof ViewTableSummaryActivity);
        // The first row is skipped; the owner sits on seat 1 and the second cover is a guest.
        assertEquals(asList("Seat 1 | Chit Owner 1002 - Alice Brown Change Member Switch Seats", "Seat 2 Guest Change Member Switch Seats"),
                Order.rows(table.findViewById(R.id.SeatsList)).subList(1, 3));

        // Nothing ordered: Next Order goes back to My Chits; then a chit for a cash guest.
        table.findViewById(R.id.BackButton).performClick();
        Order.click(nav.next(3000), "Next Order");
        assertTrue(nav.next(3000) instanceof MainPOSActivity);
        Order.click(nav.top(), "New Chit");
        Order.enter(nav.next(3000), "5");
        Order.click(nav.next(3000), "Cash Guest");
        Activity covers = nav.next(3000);
        Order.enter(covers, "0");
        // Zero covers brings up an alert with this message; OK closes it and leaves EnterQuantity
        // on top.
        assertEquals("Value cannot be zero", Order.answer("OK"));
        assertTrue(nav.top() instanceof EnterQuantityActivity);
        // The same covers screen takes 1 and moves on.
        Order.enter(covers, "1");
        seats = nav.next(3000);
        assertTrue(Order.texts(seats).containsAll(asList("Guest", "Chit Owner", "Summary", "Seat 1", "Next Order")));
        // One cover gives a single seat, so there is no Seat 2 tab.
        assertTrue(!Order.texts(seats).contains("Seat 2"));
    }
}
