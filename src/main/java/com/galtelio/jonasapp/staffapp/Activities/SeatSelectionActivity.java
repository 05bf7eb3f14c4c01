/*
 * Lets the user pick another seat on the current chit, either to move the selected item there
 * ("Move to Seat") or to swap the selected seat with another ("Switch Seats"). onCreate copies
 * every chit seat except the one at POSManager.selectedSeatKey into mSeatItemsList. The tap
 * listener keeps at most one copy marked, tracks its row in mSelectedRowIndex, and enables Done
 * only while a row is marked. tapDoneButtonClickHandler maps that row back to the chit through
 * POSManager: the move path returns to the order summary, and the switch path finishes.
 */
package com.galtelio.jonasapp.staffapp.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.galtelio.jonasapp.R;
import com.galtelio.jonasapp.staffapp.Adapters.SeatSelectionListAdapter;
import com.galtelio.jonasapp.staffapp.Managers.POSManager;
import com.galtelio.jonasapp.staffapp.Model.Seat;

import java.util.ArrayList;
import java.util.List;

public class SeatSelectionActivity extends BasePOSActivity {

    private String mSelectedItemName;
    /**
     * Picks the mode. Any value other than the two known categories leaves the title unchanged and
     * sends Done down the switch path.
     */
    private String mCategory;

    private ListView mSeatItemsListView;
    private List<Seat> mSeatItemsList;
    private SeatSelectionListAdapter mSeatItemsAdapter;

    // -1 when no row is selected.
    private Integer mSelectedRowIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.seat_selection);

        mSelectedItemName = "";
        mCategory = "";

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            mSelectedItemName = extras.getString("ITEM_NAME");
            mCategory = extras.getString("CATEGORY");
        }

        //Display item name.
        TextView mainDisplayText = findViewById(R.id.MainDisplayText);
        POSManager mgr = POSManager.getSharedInstance();

        if (mCategory.equals("Move to Seat")) {
            mainDisplayText.setText("Move " + mSelectedItemName + " to");
        }
        else if (mCategory.equals("Switch Seats")) {
            // selectedSeatKey is used directly as an index into the chit's seat list, so it is
            // zero-based.
            String selectedMemberInfo = mgr.getChitEntry().getSeatsList()
                    .get(mgr.selectedSeatKey).getMemberInfo();
            mainDisplayText.setText("Switch " + selectedMemberInfo + "'s Seat");
        }

        // Initialize with the seat items.

        List<Seat> seatItemsOrig = mgr.getChitEntry().getSeatsList();

        //Generate new seat items object.
        mSeatItemsList = new ArrayList<>();

        for (Seat s : seatItemsOrig) {
            String memberNumber = s.getMemberNumber();
            // The copy stores the member-info-with-number text as its member info, so the list
            // shows the member number as well.
            String memberInfo = s.getMemberInfoWithMemberNumber();
            int seatNumber = s.getSeatNumber();

            // Seat numbers are one-based and line up with list positions, so seatNumber - 1 is the
            // seat's index. With selectedSeatKey 2, seat 3 is left out, and every row index after
            // that point is shifted by one against the chit list.
            if (mgr.selectedSeatKey != seatNumber - 1) {
                // Fresh copies are built so that setting the selected flag marks only this
                // screen's rows and never the chit's own Seat objects.
                Seat sNew = new Seat();
                sNew.setSeatNumber(seatNumber);
                sNew.setMemberNumber(memberNumber);
                sNew.setMemberInfo(memberInfo);
                sNew.setIsSelected(false);

                mSeatItemsList.add(sNew);
            }
        }

        //Set up list view.
        mSeatItemsListView = findViewById(R.id.SeatInfoList);
        mSeatItemsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {


            public void onItemClick(AdapterView<?> parent, View view, int selectedIndex, long id) {

                // Tapping a new row marks it and unmarks the old one. Tapping the marked row again
                // clears the selection. Example: tap row 1 (index -1 becomes 1, Done on), then row
                // 1 again (back to -1, Done off).
                if (mSelectedRowIndex != selectedIndex) {
                    //Mark current selection.
                    toggleSeatItemIfSelected(true, selectedIndex);

                    //Unmark previous selection.
                    int previousSelectedIndex = mSelectedRowIndex;

                    // With no earlier selection there is nothing to unmark, and index -1 would be
                    // out of range for the list.
                    if (mSelectedRowIndex != -1)
                        toggleSeatItemIfSelected(false, previousSelectedIndex);

                    //Update selected row.
                    mSelectedRowIndex = selectedIndex;

                    //Enables Done button.
                    enableDoneButton(true);
                } else {
                    //Unmark previous selection.
                    int previousSelectedIndex = mSelectedRowIndex;
                    toggleSeatItemIfSelected(false, previousSelectedIndex);

                    //Update selected row.
                    mSelectedRowIndex = -1;

                    //Disables Done button.
                    enableDoneButton(false);
                }

                // The rows hold references to the same Seat copies, so this redraws them with
                // their new selected flags.
                mSeatItemsAdapter.notifyDataSetChanged();
            }
        });

        //Initialize variables
        initVariables();

        //Initializes Done button state to Disabled.
        enableDoneButton(false);

        //Prepare for display of mSeatItemsList.
        mSeatItemsAdapter = new SeatSelectionListAdapter(this, mSeatItemsList);
        // The adapter is created after the listener is set, but taps can only arrive once onCreate
        // has returned, so the adapter is always present by then.
        mSeatItemsListView.setAdapter(mSeatItemsAdapter);

    }

    private void initVariables() {
        mSelectedRowIndex = -1;
    }

    private void enableDoneButton(boolean enable) {
        Button doneButton = (Button) findViewById(R.id.DoneButton);

        if (enable) {
            //Enables Done button.
            doneButton.setEnabled(true);
            doneButton.setBackground(getDrawable(R.color.LinkWorkstationButtonColorEnabled));
        } else {
            //Disables Done button.
            doneButton.setEnabled(false);
            doneButton.setBackground(getDrawable(R.color.LinkWorkstationButtonColorDisabled));
        }
    }

    private void toggleSeatItemIfSelected(boolean isSelect, Integer selectedIndex) {

        Seat seat = mSeatItemsList.get(selectedIndex);
        seat.setIsSelected(isSelect);
    }

    public void tapDoneButtonClickHandler(View view) {

        if (mCategory.equals("Move to Seat")) {
            POSManager mgr = POSManager.getSharedInstance();

            // Done is enabled only while a row is marked, so mSelectedRowIndex is a valid row
            // here.
            Seat seat = mSeatItemsList.get(mSelectedRowIndex);
            // The row index counts the filtered list, so the seat number is used to find the real
            // chit seat. Example: selectedSeatKey 0, row 0 is seat 2, and the destination index is
            // 1.
            int destinationSeatIndex = seat.getSeatNumber() - 1;
    
            Seat destinationSeat = mgr.getChitEntry().getSeatsList()
                    .get(destinationSeatIndex);
            mgr.moveSelectedItemToSeat(destinationSeat);
    
            Intent viewOrderSummaryIntent = new Intent(this, ViewOrderSummaryActivity.class);
            // CLEAR_TOP with SINGLE_TOP returns to an existing order summary instance and closes
            // the screens above it, instead of stacking a new one.
            viewOrderSummaryIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    
            startActivity(viewOrderSummaryIntent);
        }
        else {
            POSManager mgr = POSManager.getSharedInstance();
    
            // newSeat is this screen's copy (seat number, member number, member info), not the
            // chit's Seat object.
            Seat newSeat = mSeatItemsList.get(mSelectedRowIndex);
            int selectedSeatIndex = mgr.selectedSeatKey;
    
            mgr.switchSeats(newSeat, selectedSeatIndex);
            
            finish();
        }
    }
}
