/*
 * Builds a one-seat chit, adds items from the seat screen's visible menu, and reads the result on
 * the Review summary, where quantities, option lines and the subtotal are checked. An item with
 * prep options opens its own screen, whose Done returns to the seat screen. The row of an item is
 * looked up again after each change instead of being kept.
 */
package com.galtelio.jonasapp.staffapp.order;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galtelio.jonasapp.R;
import com.galtelio.jonasapp.StandIn;
import com.galtelio.jonasapp.staffapp.Activities.SetTableDetailsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** S9: menu items with quantities on seats, prep options under their min/max rules, and a note. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class OrderItemsTest {
    @Before
    public void seed() throws Exception {
        StandIn.reset();
    }

    @Test
    public void itemsWithQuantitiesAndPrepOptionsUnderTheirRulesWithANote() throws Exception {
        Nav nav = Order.myChits();
        Activity seats = Order.newChit(nav, "7", "1001 - Smith, Mr. John", "1");
        ListView menu = Order.shown(seats.getWindow().getDecorView(), R.id.MenuItemsPOSList);
        // Tapping Coffee orders one; two increments and one decrement then go 1 → 2 → 3 → 2.
        Order.tap(menu, "Coffee");
        Order.row(menu, "Coffee").findViewById(R.id.IncrementButton).performClick();
        Order.row(menu, "Coffee").findViewById(R.id.IncrementButton).performClick();
        Order.row(menu, "Coffee").findViewById(R.id.DecrementButton).performClick();
        assertEquals("2", ((TextView) Order.row(menu, "Coffee").findViewById(R.id.MenuItemQuantityText)).getText().toString());

        Order.tap(menu, "Caesar Salad");
        // Caesar Salad has prep options, so tapping it opens their screen instead of adding it at
        // once.
        Activity preps = nav.next(3000);
        assertTrue(Order.texts(preps).containsAll(asList("Dressing", "Select 1", "Add Protein", "Select up to 2")));
        ListView options = preps.findViewById(R.id.PrepOptionsPOSList);
        View done = preps.findViewById(R.id.DoneButton);
        // Done stays disabled until the required Dressing is chosen.
        assertFalse(done.isEnabled());
        Order.tap(options, "Classic");
        // Dressing takes one choice, so Light after Classic leaves Classic checked and Light
        // unchecked.
        Order.tap(options, "Light");
        Order.tap(options, "Chicken + $4.00");
        // Chicken and Shrimp fill Add Protein's limit of two.
        Order.tap(options, "Shrimp + $6.00");
        assertTrue(done.isEnabled());
        assertEquals(asList(true, false, true, true), asList(checked(options, "Classic"), checked(options, "Light"),
                checked(options, "Chicken + $4.00"), checked(options, "Shrimp + $6.00")));
        ((EditText) preps.findViewById(R.id.InputNoteEditText)).setText("no croutons");
        done.performClick();
        seats = nav.next(3000);
        assertTrue(seats instanceof SetTableDetailsActivity);
        menu = Order.shown(seats.getWindow().getDecorView(), R.id.MenuItemsPOSList);
        assertEquals("1", ((TextView) Order.row(menu, "Caesar Salad").findViewById(R.id.MenuItemQuantityText)).getText().toString());

        Order.click(seats, "Review");
        Activity summary = nav.next(3000);
        // The note comes first, then the chosen options on new lines, all within the item's text.
        assertEquals(asList("Seat 1 1001 - John Smith Chit Owner", "2 Coffee 2.50", "1 Caesar Salad no croutons\nClassic\nChicken + $4.00\nShrimp + $6.00 19.50"),
                Order.rows(summary.findViewById(R.id.MenuItemsPOS_SeatList)).subList(0, 3));
        // Subtotal: 2 × 2.50 for the Coffee plus 19.50 for the salad gives 24.50.
        assertEquals("24.50", ((TextView) summary.findViewById(R.id.SubtotalText)).getText().toString());
    }

    /** Whether the prep option's row shows the check mark of a chosen option. */
    static boolean checked(ListView options, String text) {
        // Index 0 of the compound drawables is the left one, where a chosen option shows its check
        // mark.
        return ((TextView) Order.row(options, text).findViewById(R.id.PrepOptionItemInfoText)).getCompoundDrawables()[0] != null;
    }
}
