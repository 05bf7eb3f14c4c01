/*
 * Covers the offline queue in three tests: an order sent offline, a member charge settled offline,
 * and the handling of replies to a resent settlement. StaffFlow.connect switches the connectivity
 * state. While offline, the send or settle puts the chit in POSManager.offlineChitList and leaves
 * StandIn's copy unchanged. Reconnecting empties the queue and updates that copy. The third test
 * calls POSConnectivityManager.networkActionSuccess directly, with a queued chit set as
 * mResendChit.
 */
package com.galtelio.jonasapp.staffapp.settle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ListView;

import com.galtelio.jonasapp.StandIn;
import com.galtelio.jonasapp.R;
import com.galtelio.jonasapp.Screens;
import com.galtelio.jonasapp.staffapp.Managers.POSConnectivityManager;
import com.galtelio.jonasapp.staffapp.Managers.POSManager;
import com.galtelio.jonasapp.staffapp.Model.ChitEntry;
import com.galtelio.jonasapp.staffapp.Model.MenuItem;
import com.galtelio.jonasapp.staffapp.StaffFlow;
import com.google.gson.JsonArray;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/** S15: an order sent, or a chit settled, while the device is offline is queued, and sent by itself when the connection returns. */
@RunWith(RobolectricTestRunner.class)
public class OfflineQueueTest {
    @Before
    public void reset() throws Exception {
        StandIn.reset();
    }

    @Test
    public void orderSentOfflineIsQueuedAndResentOnReconnection() throws Exception {
        Activity main = StaffFlow.toMainPOS();
        ((ListView) main.findViewById(R.id.OpenChitsList)).performItemClick(null, 0, 0);
        // The first open chit opens its summary, and the wait lets that screen finish loading.
        Activity summary = Screens.next(main, 3000);
        Screens.waitFor(1500);

        // A coffee added to seat 1, as a tap on its menu row adds it.
        POSManager posManager = POSManager.getSharedInstance();
        // Every item described as Coffee in the first menu list gets quantity 1 and is added to
        // seat 1.
        for (MenuItem item : posManager.nestedMenuList.get(0)) {
            if (item.getItemDescription().equals("Coffee")) {
                item.setItemQuantityOrdered(1);
                posManager.getChitEntry().getSeatsList().get(0).addMenuItem(item, true);
            }
        }

        StaffFlow.connect(false);
        assertTrue(POSConnectivityManager.getSharedInstance().isOffline());
        summary.findViewById(R.id.action_send_order).performClick();
        Screens.waitFor(500);
        assertTrue(String.join("|", Screens.texts()).contains("This order has been queued to be sent upon reconnection."));
        assertEquals(1, posManager.offlineChitList.size());
        // StandIn's copy of seat 1 still holds only its one seed item, so nothing was sent.
        assertEquals(1, items(0).size());

        StaffFlow.connect(true);
        // The wait gives the queued send time to complete after the connection returns.
        Screens.waitFor(1500);
        assertEquals(0, posManager.offlineChitList.size());
        JsonArray seat1 = items(0);
        assertEquals(2, seat1.size());
        // The coffee is appended after the seed item at index 0.
        assertEquals("Coffee", seat1.get(1).getAsJsonObject().get("desc").getAsString());
    }

    @Test
    public void memberChargeSettledOfflineIsQueuedAndSentOnReconnection() throws Exception {
        Activity settle = SettleTest.settleScreen();
        StaffFlow.connect(false);
        // Quick Member Charge asks for confirmation. Yes settles, and while offline the settlement
        // is queued with a message that OK dismisses.
        SettleTest.choose(settle, "Quick Member Charge");
        clickDialogButton("Yes");
        assertTrue(String.join("|", Screens.texts()).contains("This settlement has been queued to be sent upon reconnection."));
        clickDialogButton("OK");
        // After OK a further screen follows the settle screen.
        assertTrue(Screens.next(settle, 3000) != null);
        assertEquals(1, POSManager.getSharedInstance().offlineChitList.size());
        // No payment reaches StandIn's chit while offline.
        assertEquals(0, StandIn.chit("chitID", SettleTest.SEED_CHIT).getAsJsonArray("payments").size());

        StaffFlow.connect(true);
        Screens.waitFor(1500);
        assertEquals(0, POSManager.getSharedInstance().offlineChitList.size());
        // 32.65 is the seed chit's total, the same amount the receipt test finds printed.
        SettleTest.assertPaidAndClosed(1, "32.65");
    }

    @Test
    public void resentSettlementLeavesTheQueueWhateverItsReplyAndABadReplyIsRetried() throws Exception {
        Activity settle = SettleTest.settleScreen();
        StaffFlow.connect(false);
        SettleTest.choose(settle, "Quick Member Charge");
        clickDialogButton("Yes");
        clickDialogButton("OK");
        POSManager posManager = POSManager.getSharedInstance();
        ChitEntry queued = posManager.offlineChitList.get(0);

        // The back office's replies to the resend of the queued settlement, as they reach the manager.
        POSConnectivityManager manager = POSConnectivityManager.getSharedInstance();
        // Setting mResendChit by reflection makes the replies below count as answers to the resend
        // of this queued chit.
        ReflectionHelpers.setField(manager, "mResendChit", queued);
        // A reply that is not a chit JSON counts one retry and keeps the chit queued.
        manager.networkActionSuccess("Service Unavailable", "CreateNewChit");
        assertEquals(1, queued.getNoOfRetry());
        assertEquals(1, posManager.offlineChitList.size());
        // A reply naming the chit and a balance takes it off the queue.
        manager.networkActionSuccess("{\"chit\":\"" + SettleTest.SEED_CHIT + "\",\"balance\":\"4.00\"}", "CreateNewChit");
        assertEquals(0, posManager.offlineChitList.size());
    }

    /**
     * Looks only at the positive and negative buttons of the latest dialog, and the waits let the
     * dialog appear and its click take effect. With no match, the test fails listing the texts on
     * screen.
     */
    private static void clickDialogButton(String text) {
        Screens.waitFor(300);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        for (int which : new int[] {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE}) {
            if (dialog.getButton(which).getText().toString().equals(text)) {
                dialog.getButton(which).performClick();
                Screens.waitFor(300);
                return;
            }
        }
        throw new AssertionError("no button " + text + " in " + Screens.texts());
    }

    /** The items the server holds on a seat of the seed chit. */
    private static JsonArray items(int seat) throws Exception {
        // seat is a zero-based index into the seed chit's seatsList.
        return StandIn.chit("chitID", SettleTest.SEED_CHIT).getAsJsonArray("seatsList").get(seat).getAsJsonObject().getAsJsonArray("items");
    }
}
