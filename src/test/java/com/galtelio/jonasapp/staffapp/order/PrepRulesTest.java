/*
 * Drives the prep-option screens from a new chit through to the order summary to check the min/max
 * choice rule. The salmon's "Two Sides" group, shown as "Select 2", keeps Done disabled until two
 * options are checked and refuses a third. The burger's Fries option opens a nested Dip screen
 * whose group is switched between max 0 and max 99, and both read "Select at least 1". Each
 * nav.next call takes the screen that follows the previous action, so the steps must run in this
 * order. The summary rows then show the chosen preps and their prices.
 */
package com.galtelio.jonasapp.staffapp.order;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.galtelio.jonasapp.R;
import com.galtelio.jonasapp.StandIn;
import com.galtelio.jonasapp.staffapp.Activities.SetPrepOptionsActivity;
import com.galtelio.jonasapp.staffapp.Model.PrepGroup;
import com.galtelio.jonasapp.staffapp.Model.PrepItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The prep min/max rule: "Select n" wants exactly n, "Select at least n" (max 99, or max 0) any number from n, also on a
 * nested level; a nested screen left without Done chooses nothing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class PrepRulesTest {
    @Before
    public void seed() throws Exception {
        // Runs before each test, so each test starts from StandIn's reset state.
        StandIn.reset();
    }

    @Test
    public void exactlyNAndAtLeastNOnANestedLevel() throws Exception {
        Nav nav = Order.myChits();
        // As SendOrderTest's table and covers checks show for its own arguments, this opens a chit
        // for table 3 with one cover and returns the seat screen.
        Activity seats = Order.newChit(nav, "3", "Cash Guest", "1");
        Order.tap(Order.shown(seats.getWindow().getDecorView(), R.id.MenuItemsPOSList), "Grilled Salmon");
        Activity preps = nav.next(3000);
        ListView options = preps.findViewById(R.id.PrepOptionsPOSList);
        View done = preps.findViewById(R.id.DoneButton);
        assertTrue(Order.texts(preps).containsAll(asList("Two Sides", "Select 2")));
        Order.tap(options, "Rice");
        // With one of two checked, the exactly-2 rule keeps Done disabled.
        assertFalse(done.isEnabled());
        Order.tap(options, "Vegetables");
        // Potatoes is tapped after the group already holds its two, and the checked states below
        // show the tap is refused.
        Order.tap(options, "Potatoes");
        assertTrue(done.isEnabled());
        assertEquals(asList(true, true, false), asList(OrderItemsTest.checked(options, "Rice"),
                OrderItemsTest.checked(options, "Vegetables"), OrderItemsTest.checked(options, "Potatoes")));
        done.performClick();
        seats = nav.next(3000);

        Order.tap(Order.shown(seats.getWindow().getDecorView(), R.id.MenuItemsPOSList), "Club Burger");
        preps = nav.next(3000);
        options = preps.findViewById(R.id.PrepOptionsPOSList);
        Order.tap(options, "Well Done");

        // A group with min 1 and max 0 reads "Select at least 1" and has no upper limit. Leaving its nested screen
        // without Done leaves Fries unchosen, so the Side group takes another option.
        PrepGroup dipGroup = ((PrepItem) options.getItemAtPosition(options.getPositionForView(Order.row(options, "Fries")))).getPrepGroups().get(0);
        dipGroup.setMax("0");
        // Fries now opens the Dip group's nested screen, where Ketchup is checked but never
        // confirmed.
        Order.tap(options, "Fries");
        Activity dips = nav.next(3000);
        assertTrue(Order.texts(dips).contains("Select at least 1"));
        Order.tap(dips.findViewById(R.id.PrepOptionsPOSList), "Ketchup");
        assertTrue(OrderItemsTest.checked(dips.findViewById(R.id.PrepOptionsPOSList), "Ketchup"));
        dips.finish();
        // Back on the burger's prep screen, options still refers to its list, so the taps below
        // act on the same rows.
        preps = nav.next(3000);
        // Side Salad is checked and then tapped again, and the summary below shows neither it nor
        // its $2.00.
        Order.tap(options, "Side Salad + $2.00");
        assertTrue(OrderItemsTest.checked(options, "Side Salad + $2.00"));
        Order.tap(options, "Side Salad + $2.00");
        // With max 99 the group still reads "Select at least 1", and this time the nested screen
        // is confirmed with Done.
        dipGroup.setMax("99");

        Order.tap(options, "Fries");
        dips = nav.next(3000);
        assertTrue(dips instanceof SetPrepOptionsActivity);
        assertTrue(Order.texts(dips).containsAll(asList("Fries", "Dip", "Select at least 1")));
        View dipsDone = dips.findViewById(R.id.DoneButton);
        // No dip is checked yet, so the minimum of 1 keeps Done disabled.
        assertFalse(dipsDone.isEnabled());
        ListView dipOptions = dips.findViewById(R.id.PrepOptionsPOSList);
        // All three dips stay checked, because at least one is the only bound that max 99 enforces
        // here.
        for (String dip : asList("Ketchup", "Mayo", "Garlic Aioli + $0.75")) {
            Order.tap(dipOptions, dip);
            assertTrue(OrderItemsTest.checked(dipOptions, dip));
        }
        assertTrue(dipsDone.isEnabled());
        dipsDone.performClick();
        preps = nav.next(3000);
        // Fries counts as chosen on the parent screen only after Done on the nested screen.
        assertTrue(OrderItemsTest.checked(preps.findViewById(R.id.PrepOptionsPOSList), "Fries"));
        preps.findViewById(R.id.DoneButton).performClick();
        Order.click(nav.next(3000), "Review");
        Activity summary = nav.next(3000);
        // Row 0 is the seat title row, so rows 1 and 2 are the two items. The burger row lists the
        // dips indented under Fries, and its 16.75 includes the aioli's 0.75.
        assertEquals(asList("1 Grilled Salmon Rice\nVegetables 24.00",
                        "1 Club Burger Well Done\nFries\n\t - Ketchup\n\t - Mayo\n\t - Garlic Aioli + $0.75 16.75"),
                Order.rows(summary.findViewById(R.id.MenuItemsPOS_SeatList)).subList(1, 3));
    }
}
