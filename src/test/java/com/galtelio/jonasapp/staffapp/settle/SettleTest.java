/*
 * Walks the settle flow through the real screens. settleScreen logs in, opens the first open chit
 * and its Settle tab, and each test then taps an option by name with choose and follows the screen
 * that opens. After each step the test reads the chit back from StandIn, so the server's state is
 * checked as well as what is shown. assertPaidAndClosed holds the closing rule shared by every
 * payment test, and text and texts read TextViews so that values are compared as the strings the
 * screen shows.
 */
package com.galtelio.jonasapp.staffapp.settle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.galtelio.jonasapp.StandIn;
import com.galtelio.jonasapp.R;
import com.galtelio.jonasapp.Screens;
import com.galtelio.jonasapp.staffapp.Activities.EnterQuantityActivity;
import com.galtelio.jonasapp.staffapp.Activities.PaymentSuccessful_CashActivity;
import com.galtelio.jonasapp.staffapp.Activities.PaymentSuccessful_CreditCardActivity;
import com.galtelio.jonasapp.staffapp.Activities.PaymentSuccessful_MemberChargeActivity;
import com.galtelio.jonasapp.staffapp.Activities.SettleChitActivity;
import com.galtelio.jonasapp.staffapp.Activities.ViewChitDetailsActivity;
import com.galtelio.jonasapp.staffapp.Model.MenuItemOptionPOS;
import com.galtelio.jonasapp.staffapp.StaffFlow;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * S14: the seed chit (900001, number 5001, table 12, owner 1001 John Smith: 2 soups and a Caesar salad with chicken;
 * subtotal 25.50, surcharges 3.32, gratuity 3.83, total 32.65) is opened from My Chits and settled from its settle
 * screen; each payment is checked against the chit the stand-in server then holds.
 */
@RunWith(RobolectricTestRunner.class)
public class SettleTest {
    /**
     * The chitID that StandIn.chit looks up; it has to be the chit at row 0 of My Chits, which is
     * the row settleScreen taps.
     */
    static final String SEED_CHIT = "900001";

    @Before
    public void reset() throws Exception {
        // Resetting gives each test one open chit with no payments and the seed gratuity of 3.83.
        StandIn.reset();
    }

    @Test
    public void quickMemberChargeClosesTheChit() throws Exception {
        Activity settle = settleScreen();
        assertEquals("32.65", text(settle, R.id.BalanceText));

        choose(settle, "Quick Member Charge");
        // Quick Member Charge has no input screen, so the activity opened straight after the tap
        // is already the success screen.
        Activity paid = Screens.next(settle, 5000);
        assertTrue(paid instanceof PaymentSuccessful_MemberChargeActivity);
        assertEquals("32.65", text(paid, R.id.MemberChargeText));
        // The server records the member charge as payment type 1, for the whole balance.
        assertPaidAndClosed(1, "32.65");
    }

    @Test
    public void cashRefusesAPartialAmountAndShowsTheChangeDue() throws Exception {
        Activity settle = settleScreen();
        choose(settle, "Cash");
        Activity cash = Screens.next(settle, 3000);
        assertTrue(cash instanceof EnterQuantityActivity);
        EditText amount = cash.findViewById(R.id.InputNumberEditText);
        assertEquals("32.65", amount.getText().toString());

        // 20.00 is less than the 32.65 owed, so the screen has to refuse it.
        amount.setText("20.00");
        cash.findViewById(R.id.ContinueButton).performClick();
        Screens.waitFor(1000);
        assertTrue(Screens.texts().contains("Partial payments are not currently supported, all chits must be paid in full by one payment method."));
        // An empty payments array on the server shows the refusal happened before any payment was
        // sent.
        assertEquals(0, StandIn.chit("chitID", SEED_CHIT).getAsJsonArray("payments").size());

        // 40 is more than the balance: the success screen shows it as 40.00 and the change as
        // 40.00 - 32.65 = 7.35.
        amount.setText("40");
        cash.findViewById(R.id.ContinueButton).performClick();
        Activity paid = Screens.next(cash, 5000);
        assertTrue(paid instanceof PaymentSuccessful_CashActivity);
        assertEquals("40.00", text(paid, R.id.AmountReceivedText));
        assertEquals("7.35", text(paid, R.id.ChangeDueText));
        // The server records cash as type 3 and for the 32.65 balance, not for the 40 handed over.
        assertPaidAndClosed(3, "32.65");
    }

    @Test
    public void creditCardPaymentReachesTheServerBeforeSuccessIsShown() throws Exception {
        Activity settle = settleScreen();
        choose(settle, "Credit Card");
        // No amount is entered for a credit card, and by the time the success screen appears the
        // payment must already be on the server.
        Activity paid = Screens.next(settle, 5000);
        assertTrue(paid instanceof PaymentSuccessful_CreditCardActivity);
        // The success screen shows the chit number 5001, not the chitID 900001.
        assertEquals("5001", text(paid, R.id.ChitNumberText));
        assertPaidAndClosed(2, "32.65");
    }

    @Test
    public void extraGratuityRaisesTheTotalAndKeepsTheChitOpen() throws Exception {
        Activity settle = settleScreen();
        choose(settle, "Add Gratuity");
        Activity gratuity = Screens.next(settle, 3000);
        ((EditText) gratuity.findViewById(R.id.InputNumberEditText)).setText("5.00");
        // 5.00 is typed on the gratuity input screen and confirmed.
        gratuity.findViewById(R.id.ContinueButton).performClick();
        Screens.waitFor(1500);
        // A toast and the input screen finishing show that the server accepted the extra gratuity.
        assertEquals("Gratuity Added", ShadowToast.getTextOfLatestToast());
        assertTrue(gratuity.isFinishing());

        JsonObject chit = StandIn.chit("chitID", SEED_CHIT);
        assertFalse(chit.get("closed").getAsBoolean());
        // 8.83 = 3.83 seed gratuity + 5.00 and 37.65 = 32.65 + 5.00; closed stays false because
        // nothing has been paid yet.
        assertEquals("8.83", chit.get("gratuity").getAsString());
        assertEquals("37.65", chit.get("balance").getAsString());

        // Back on the settle screen, its totals come from the server again.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(settle);
        // callActivityOnResume plays the settle screen's return to the front, and this wait gives
        // its reload time before the labels are read.
        Screens.waitFor(1500);
        assertEquals("8.83", text(settle, R.id.GratuityText));
        assertEquals("37.65", text(settle, R.id.TotalText));
    }

    @Test
    public void detailsShowTheServersItemsAsReadOnlyRows() throws Exception {
        Activity settle = settleScreen();
        choose(settle, "View Details");
        Activity details = Screens.next(settle, 3000);
        assertTrue(details instanceof ViewChitDetailsActivity);

        ListView list = details.findViewById(R.id.MenuItemsPOS_SeatList);
        List<String> items = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        // Footer views are counted by the adapter, so they are left out of the loop; rows without
        // a MenuItemInfoText view are not item rows and are skipped.
        for (int i = 0; i < adapter.getCount() - list.getFooterViewsCount(); i++) {
            View row = adapter.getView(i, null, list);
            if (row.findViewById(R.id.MenuItemInfoText) != null) {
                // Each item row becomes its visible non-empty texts joined by " / ". The row must
                // be disabled and have no sent-status view, which makes the details read-only.
                items.add(String.join(" / ", texts(row)));
                assertFalse(adapter.isEnabled(i));
                assertTrue(row.findViewById(R.id.MenuItemSentStatus) == null);
            }
        }
        // The salad's modifier text holds a line break, so the whole modifier stays one cell, for
        // example "Classic\nChicken + $4.00".
        assertEquals(List.of("2 / Soup of the Day / 6.00", "1 / Caesar Salad / Classic\nChicken + $4.00 / 13.50"), items);

        JsonObject chit = StandIn.chit("chitID", SEED_CHIT);
        // The totals are compared with the server's own fields rather than fixed numbers; the
        // Surcharges label has to show the chit's "taxes" field.
        assertEquals(chit.get("subtotal").getAsString(), text(details, R.id.SubtotalText));
        assertEquals(chit.get("taxes").getAsString(), text(details, R.id.SurchargesText));
        assertEquals(chit.get("total").getAsString(), text(details, R.id.TotalText));
    }

    /** Logs in, taps the seed chit in My Chits and the order summary's Settle tab. */
    static Activity settleScreen() throws Exception {
        Activity main = StaffFlow.toMainPOS();
        ListView chits = main.findViewById(R.id.OpenChitsList);
        // performItemClick with a null view taps row 0, which after the reset is the only open
        // chit.
        chits.performItemClick(null, 0, 0);
        Activity summary = Screens.next(main, 3000);
        // The wait lets the order summary load the chit before its Settle action is tapped.
        Screens.waitFor(1500);
        summary.findViewById(R.id.action_settle_chit).performClick();
        Activity settle = Screens.next(summary, 5000);
        assertTrue(settle instanceof SettleChitActivity);
        // The wait lets the settle screen fill its balance and its option list before the caller
        // reads them.
        Screens.waitFor(1500);
        return settle;
    }

    /** Taps the settle screen's option of that name. */
    static void choose(Activity settle, String option) {
        ListView list = settle.findViewById(R.id.MenuItemOptionsPOSList);
        // Only MenuItemOptionPOS items are matched, and only on their exact name; other kinds of
        // item in the adapter are passed over.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof MenuItemOptionPOS && ((MenuItemOptionPOS) item).getItemName().equals(option)) {
                list.performItemClick(null, i, i);
                return;
            }
        }
        // An unknown option fails the test at once instead of silently tapping nothing.
        throw new AssertionError("no option " + option);
    }

    /**
     * Checks only the first payment. The balance is compared as the string "0.00", so the server's
     * two-decimal format is part of the check.
     */
    static void assertPaidAndClosed(int paymentType, String amount) throws Exception {
        JsonObject chit = StandIn.chit("chitID", SEED_CHIT);
        assertTrue(chit.get("closed").getAsBoolean());
        assertEquals("0.00", chit.get("balance").getAsString());
        JsonObject payment = chit.getAsJsonArray("payments").get(0).getAsJsonObject();
        assertEquals(paymentType, payment.get("paymentType").getAsInt());
        assertEquals(amount, payment.get("paymentAmount").getAsString());
    }

    static String text(Activity activity, int id) {
        // The id has to name a TextView in this activity, or the cast or the getText call throws.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Collects text depth-first, parent before children. Visibility is checked on each TextView
     * only, so the texts of a hidden ViewGroup's visible children are still collected, and texts
     * are kept untrimmed.
     */
    private static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }
}
