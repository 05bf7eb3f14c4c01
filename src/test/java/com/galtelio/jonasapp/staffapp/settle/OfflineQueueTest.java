package com.galtelio.jonasapp.staffapp.settle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ListView;

import com.galtelio.jonasapp.StandIn;
import com.galtelio.jonasapp.R;
import com.galtelio.jonasapp.Screens;
import com.galtelio.jonasapp.staffapp.Managers.POSConnectivityManager;
import com.galtelio.jonasapp.staffapp.Managers.POSManager;
import com.galtelio.jonasapp.staffapp.Model.MenuItem;
import com.galtelio.jonasapp.staffapp.StaffFlow;
import com.google.gson.JsonArray;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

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
        Activity summary = Screens.next(main, 3000);
        Screens.waitFor(1500);

        // A coffee added to seat 1, as a tap on its menu row adds it.
        POSManager posManager = POSManager.getSharedInstance();
        for (MenuItem item : posManager.nestedMenuList.get(0)) {
            if (item.getItemDescription().equals("Coffee")) {
                item.setItemQuantityOrdered(1);
                posManager.getChitEntry().getSeatsList().get(0).addMenuItem(item, true);
            }
        }

        connect(false);
        assertTrue(POSConnectivityManager.getSharedInstance().isOffline());
        summary.findViewById(R.id.action_send_order).performClick();
        Screens.waitFor(500);
        assertTrue(String.join("|", Screens.texts()).contains("This order has been queued to be sent upon reconnection."));
        assertEquals(1, posManager.offlineChitList.size());
        assertEquals(1, items(0).size());

        connect(true);
        Screens.waitFor(1500);
        assertEquals(0, posManager.offlineChitList.size());
        JsonArray seat1 = items(0);
        assertEquals(2, seat1.size());
        assertEquals("Coffee", seat1.get(1).getAsJsonObject().get("desc").getAsString());
    }

    @Test
    public void memberChargeSettledOfflineIsQueuedAndSentOnReconnection() throws Exception {
        Activity settle = SettleTest.settleScreen();
        connect(false);
        SettleTest.choose(settle, "Quick Member Charge");
        clickDialogButton("Yes");
        assertTrue(String.join("|", Screens.texts()).contains("This settlement has been queued to be sent upon reconnection."));
        clickDialogButton("OK");
        assertTrue(Screens.next(settle, 3000) != null);
        assertEquals(1, POSManager.getSharedInstance().offlineChitList.size());
        assertEquals(0, StandIn.chit("chitID", SettleTest.SEED_CHIT).getAsJsonArray("payments").size());

        connect(true);
        Screens.waitFor(1500);
        assertEquals(0, POSManager.getSharedInstance().offlineChitList.size());
        SettleTest.assertPaidAndClosed(1, "32.65");
    }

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
        return StandIn.chit("chitID", SettleTest.SEED_CHIT).getAsJsonArray("seatsList").get(seat).getAsJsonObject().getAsJsonArray("items");
    }

    /** Switches the device's network on or off, as Android reports it. */
    private static void connect(boolean connected) {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true,
                connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Screens.waitFor(200);
    }
}
