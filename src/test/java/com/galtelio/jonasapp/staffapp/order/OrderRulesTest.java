package com.galtelio.jonasapp.staffapp.order;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galtelio.jonasapp.R;
import com.galtelio.jonasapp.staffapp.Adapters.ViewOrderSummarySectionTitleAdapter;
import com.galtelio.jonasapp.staffapp.Managers.POSManager;
import com.galtelio.jonasapp.staffapp.Model.ChitEntry;
import com.galtelio.jonasapp.staffapp.Model.MenuItem;
import com.galtelio.jonasapp.staffapp.Model.MenuItemPOS_Seat;
import com.galtelio.jonasapp.staffapp.Model.SalesAreaConfiguration;
import com.galtelio.jonasapp.staffapp.Model.Seat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The rules the order screens rest on: seats dropped and synced, seat titles and member texts. */
@RunWith(RobolectricTestRunner.class)
public class OrderRulesTest {
    /** Going from four seats to one folds the items of every seat dropped into seat 1. */
    @Test
    public void droppedSeatsFoldTheirItemsIntoSeatOne() {
        POSManager pos = POSManager.getSharedInstance();
        ChitEntry chit = chit(4);
        for (int seat = 1; seat < 4; seat++) {
            MenuItem item = new MenuItem();
            item.setItemID("30" + seat);
            item.setItemQuantityOrdered(1);
            chit.getSeatsList().get(seat).getMenuItemsOrdered().add(item);
        }
        pos.setChitEntry(chit);
        pos.selectedChitEntry = null;
        pos.setNewChitSeatsList(1, 1);
        assertEquals(1, chit.getSeatsList().size());
        List<String> ids = new ArrayList<>();
        for (MenuItem item : chit.getSeatsList().get(0).getMenuItemsOrdered()) {
            ids.add(item.getItemID());
        }
        assertTrue(ids.containsAll(asList("301", "302", "303")));
    }

    /** A chit of ten seats keeps them in seat number order when synced with the back office's copy. */
    @Test
    public void syncedSeatsKeepTheirNumberOrder() {
        POSManager pos = POSManager.getSharedInstance();
        pos.salesAreaConfiguration = new SalesAreaConfiguration();
        pos.setChitEntry(chit(10));
        pos.selectedChitEntry = chit(10);
        pos.syncChitEntryWithBackOffice();
        List<Integer> numbers = new ArrayList<>();
        for (Seat seat : pos.getChitEntry().getSeatsList()) {
            numbers.add(seat.getSeatNumber());
        }
        assertEquals(asList(1, 2, 3, 4, 5, 6, 7, 8, 9, 10), numbers);
    }

    /** A title row first drawn for a section without seats is not reused for a seat's title; an unset member number shows no number. */
    @Test
    public void seatTitlesAndMemberTexts() {
        ListView list = new ListView(RuntimeEnvironment.getApplication());
        ViewOrderSummarySectionTitleAdapter titles = new ViewOrderSummarySectionTitleAdapter(RuntimeEnvironment.getApplication());
        titles.add("-1|Guest");
        titles.add("002|John Smith");
        View noSeat = titles.getView(0, null, list);
        View seat = titles.getView(1, noSeat, list);
        assertEquals("2", ((TextView) seat.findViewById(R.id.HeaderTitle_SeatNumberText)).getText().toString());

        MenuItemPOS_Seat row = new MenuItemPOS_Seat();
        row.setMemberInfo("Guest");
        assertEquals("Guest", row.getMemberInfoWithMemberNumber());
    }

    /** A chit of guest seats 1..n with as many covers. */
    private static ChitEntry chit(int seats) {
        ChitEntry chit = new ChitEntry();
        chit.setCovers(seats);
        chit.setSeats(seats);
        List<Seat> list = new ArrayList<>();
        for (int number = 1; number <= seats; number++) {
            Seat seat = new Seat();
            seat.setSeatNumber(number);
            seat.setMemberInfo("Guest");
            list.add(seat);
        }
        chit.setSeatsList(list);
        return chit;
    }
}
