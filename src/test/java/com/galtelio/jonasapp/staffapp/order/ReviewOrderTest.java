/*
 * Builds an unsent order of a coffee and an iced tea on a new chit, opens its review and changes
 * it through the item options screen. Each change returns to the same summary activity, so the
 * rows and subtotal views fetched once stay valid and are read again after each step. The test
 * also checks three screen details. Tapping the footer row opens nothing. An option row view
 * recycled from the note row shows a name and hides the note field. Repeated redraws leave the
 * subtotal unchanged.
 */
package com.galtelio.jonasapp.staffapp.order;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galtelio.jonasapp.R;
import com.galtelio.jonasapp.Screens;
import com.galtelio.jonasapp.StandIn;
import com.galtelio.jonasapp.staffapp.Activities.ViewMenuItemOptionsPOSActivity;
import com.galtelio.jonasapp.staffapp.Activities.ViewOrderSummaryActivity;
import com.galtelio.jonasapp.staffapp.Model.MenuItemOptionPOS;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * S11: in the order review, change an unsent item's quantity and void another; the subtotal stays the sum of the rows;
 * the footer row and a redrawn option row behave.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class ReviewOrderTest {
    @Before
    public void seed() throws Exception {
        StandIn.reset();
    }

    @Test
    public void changeAnUnsentItemsQuantityAndVoidAnother() throws Exception {
        Nav nav = Order.myChits();
        Activity seats = Order.newChit(nav, "4", "1001 - Smith, Mr. John", "1");
        ListView menu = Order.shown(seats.getWindow().getDecorView(), R.id.MenuItemsPOSList);
        Order.tap(menu, "Coffee");
        Order.tap(menu, "Iced Tea");
        Order.click(seats, "Review");
        Activity summary = nav.next(3000);
        ListView rows = summary.findViewById(R.id.MenuItemsPOS_SeatList);
        TextView subtotal = summary.findViewById(R.id.SubtotalText);
        // 2.50 for the coffee plus 3.00 for the iced tea.
        assertEquals("5.50", subtotal.getText().toString());
        // A tap on the footer row below the items opens nothing.
        rows.performItemClick(null, rows.getCount() - 1, 0);
        // nav.top() is read instead of nav.next, since no new screen is expected.
        assertTrue(nav.top() instanceof ViewOrderSummaryActivity);

        Order.tap(rows, "Coffee");
        Activity options = nav.next(3000);
        assertTrue(options instanceof ViewMenuItemOptionsPOSActivity);
        // The note field's row view, drawn again for another option, shows that option's name.
        ListView optionList = options.findViewById(R.id.MenuItemOptionsPOSList);
        // getView is called directly so the note row's view can be passed back as the convertView
        // for a different option.
        View noteRow = optionList.getAdapter().getView(position(optionList, "Add Note"), null, optionList);
        View reused = optionList.getAdapter().getView(position(optionList, "Modify Quantity"), noteRow, optionList);
        assertEquals(View.VISIBLE, reused.findViewById(R.id.ItemOptionNameText).getVisibility());
        assertEquals(View.GONE, reused.findViewById(R.id.InputNoteEditText).getVisibility());
        Order.tap(options.findViewById(R.id.MenuItemOptionsPOSList), "Modify Quantity");
        Order.enter(nav.next(3000), "3");
        assertTrue(nav.next(3000) instanceof ViewOrderSummaryActivity);
        // Row 0 is the seat title, so rows 1 and 2 are the items. The coffee row keeps its unit
        // price of 2.50 while its quantity becomes 3.
        assertEquals(asList("3 Coffee 2.50", "1 Iced Tea 3.00"), Order.rows(rows).subList(1, 3));
        // 3 x 2.50 + 3.00 = 10.50.
        assertEquals("10.50", subtotal.getText().toString());
        // Each redraw binds the rows again: the subtotal is still their sum.
        rows.invalidateViews();
        Screens.waitFor(100);
        // If binding added each row to the subtotal again, these two redraws would push it past
        // 10.50.
        rows.invalidateViews();
        Screens.waitFor(100);
        assertEquals("10.50", subtotal.getText().toString());

        Order.tap(rows, "Iced Tea");
        Order.tap(nav.next(3000).findViewById(R.id.MenuItemOptionsPOSList), "Void Item");
        assertEquals("Item Voided", ShadowToast.getTextOfLatestToast());
        assertTrue(nav.next(3000) instanceof ViewOrderSummaryActivity);
        // The seat title shows the member in a different form from the one picked when the chit
        // was made, and the coffee moves up to row 1.
        assertEquals(asList("Seat 1 1001 - John Smith Chit Owner", "3 Coffee 2.50"), Order.rows(rows).subList(0, 2));
        assertTrue(!String.join(" ", Order.rows(rows)).contains("Iced Tea"));
        // Only the three coffees remain: 3 x 2.50 = 7.50.
        assertEquals("7.50", subtotal.getText().toString());
    }

    /**
     * Returns the first adapter position whose item is a MenuItemOptionPOS with the given name,
     * skipping items of other types. If nothing matches, it fails the test with the option's name.
     */
    private static int position(ListView list, String option) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) instanceof MenuItemOptionPOS
                    && ((MenuItemOptionPOS) list.getAdapter().getItem(i)).getItemName().equals(option)) {
                return i;
            }
        }
        throw new AssertionError("no option " + option);
    }
}
