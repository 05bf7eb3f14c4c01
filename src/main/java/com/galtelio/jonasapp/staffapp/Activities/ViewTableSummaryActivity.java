/*
 * Lets staff view and edit the cover and seat counts of the current chit held by the shared
 * POSManager, alongside a list of its seats. onCreate binds the views, shows the chit's counts and
 * records the starting seat count, then routes every click through onClick. Increment and
 * decrement always set covers and seats to the same value and rebuild the seat list through
 * reloadList. When a decrement goes below the starting count while the last seat has items
 * ordered, a WarningDialog asks first, and onYesPressed or onNoPressed then commits the smaller
 * list or restores the starting count.
 */
package com.galtelio.jonasapp.staffapp.Activities;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.galtelio.jonasapp.R;
import com.galtelio.jonasapp.staffapp.Adapters.ViewTableSummary_SeatsListAdapter;
import com.galtelio.jonasapp.staffapp.Managers.POSManager;
import com.galtelio.jonasapp.staffapp.Model.ChitEntry;
import com.galtelio.jonasapp.staffapp.Model.MenuItem;
import com.galtelio.jonasapp.staffapp.Model.Seat;
import com.galtelio.jonasapp.staffapp.dialogs.WarningDialog;

import java.util.List;

import org.apache.commons.collections4.IterableUtils;
import org.apache.commons.collections4.Predicate;

public class ViewTableSummaryActivity extends BasePOSActivity implements View.OnClickListener, WarningButtonListener {
    /**
     * Upper bound for covers on increment, so an increment from 99 to 100 is rejected and nothing
     * changes.
     */
    private static final int MAX_QUANTITY = 99;

    private List<Seat> seats;
    private TextView mTableNumberText;
    private TextView mTableDisplayText;
    private TextView mSeatsQtyText_Unselected;
    private TextView mCoversQtyText_Unselected;
    private POSManager posManager;
    private ViewTableSummary_SeatsListAdapter mListAdapter = null;

    private RelativeLayout mCoversQuantityContainer;
    private RelativeLayout mSeatsQuantityContainer;
    private TextView mCoversQuantityDisplayText;
    private TextView mSeatsQuantityDisplayText;
    private TextView mCoversDisplayText_Unselected;
    private TextView mSeatsDisplayText_Unselected;
    private TextView mCoversQuantityText_Unselected;
    private TextView mSeatsQuantityText_Unselected;

    private ImageButton mDecrementButton;
    private ImageButton mIncrementButton;

    private ImageButton mSeatsDecrementButton;
    private ImageButton mSeatsIncrementButton;

    /**
     * Toggled by taps on the covers container to switch between the selected style, with the
     * steppers shown, and the unselected style.
     */
    private boolean isSelected = false;
    private boolean isSelectedSeats = false;
    private ImageButton BackButton;
    private ChitEntry chitEntry;
    /**
     * Seat count captured once in onCreate. It is the floor for decrements once the chit has been
     * sent and the threshold for the delete warning.
     */
    private int orginalSeats;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_table_summary);

        posManager = POSManager.getSharedInstance();

        // This is the chit's own list. reloadList later replaces both this reference and the
        // adapter built over it.
        this.seats = posManager.getChitEntry().getSeatsList();

        this.mListAdapter = new ViewTableSummary_SeatsListAdapter(this, this.seats);
        ListView list = (ListView) this.findViewById(R.id.SeatsList);
        list.setAdapter(mListAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
            }
        });
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View headerView = inflater.inflate(R.layout.view_table_summary_header, null, false);
        // A ListView header takes position 0, so seat rows start at position 1 in click callbacks.
        list.addHeaderView(headerView);

        mTableDisplayText = findViewById(R.id.TableDisplayText);
        mTableNumberText = findViewById(R.id.TableNumberText);
        mSeatsQtyText_Unselected = findViewById(R.id.SeatsQuantityText_Unselected);

        mCoversQtyText_Unselected = findViewById(R.id.CoversQuantityText_Unselected);

        mDecrementButton = findViewById(R.id.DecrementButton);
        mIncrementButton = findViewById(R.id.IncrementButton);
        mCoversQuantityContainer = findViewById(R.id.CoversQuantityContainer);
        mCoversQuantityDisplayText = findViewById(R.id.CoversQuantityDisplayText);
        mCoversDisplayText_Unselected = findViewById(R.id.CoversDisplayText_Unselected);
        mCoversQuantityText_Unselected = findViewById(R.id.CoversQuantityText_Unselected);

        mSeatsDecrementButton = findViewById(R.id.SeatsDecrementButton);
        mSeatsQuantityContainer = findViewById(R.id.SeatsQuantityContainer);
        mSeatsQuantityDisplayText = findViewById(R.id.SeatsQuantityDisplayText);
        mSeatsDisplayText_Unselected = findViewById(R.id.SeatsDisplayText_Unselected);
        mSeatsQuantityText_Unselected = findViewById(R.id.SeatsQuantityText_Unselected);
        mSeatsIncrementButton = findViewById(R.id.SeatsIncrementButton);
        BackButton = findViewById(R.id.BackButton);

        chitEntry = posManager.getChitEntry();
        mSeatsQtyText_Unselected.setText(Integer.toString(chitEntry.getSeats()));
        mCoversQtyText_Unselected.setText(Integer.toString(chitEntry.getCovers()));
        // Read before any click can change the counts, so later edits are measured against the
        // count the screen opened with.
        orginalSeats = chitEntry.getSeats();

        updateHeader();
        setonClickListener();
        // Tapping the number delegates to the label, so both open the same editor.
        mTableNumberText.setOnClickListener(v -> {
            mTableDisplayText.performClick();
        });
        mTableDisplayText.setOnClickListener(v -> {
            // Table-number editing is only offered when the sales area uses tables; otherwise the
            // tap does nothing.
            if (posManager.salesAreaConfiguration.getHasTables()) {
                this.startActivity(new Intent(this, EnterQuantityActivity.class)
                        .putExtra("CATEGORY", "Edit Table Number"));
            }
        });
        // Called only to style the decrement button for the starting count; the result is ignored.
        checkCoversLimit(chitEntry.getCovers());
        // With zero covers the container is greyed and disabled, so taps no longer toggle the
        // covers steppers.
        if (chitEntry.getCovers() == 0) {
            mCoversQuantityContainer.setBackgroundColor(Color.parseColor("#e0e0e0"));
            mCoversQuantityContainer.setEnabled(false);
        }
    }

    private void setonClickListener() {
        mIncrementButton.setOnClickListener(this);
        mDecrementButton.setOnClickListener(this);
        mCoversQuantityContainer.setOnClickListener(this);

        mSeatsDecrementButton.setOnClickListener(this);
        mSeatsIncrementButton.setOnClickListener(this);
        mSeatsQuantityContainer.setOnClickListener(this);
        BackButton.setOnClickListener(this);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the list and header when returning from another screen, such as the
        // table-number editor, that may have changed the shared chit.
        if (mListAdapter != null) {
            this.mListAdapter.notifyDataSetChanged();
        }
        updateHeader();
    }

    public void coversQuantityContainerClickHandler(View view) {
    }

    public void seatsQuantityContainerClickHandler(View view) {
    }

    /**
     * Resets the decrement button to its enabled look, then switches it to red on white and
     * returns false when hasChitBeenSentToBackOffice is true and qty is at or below orginalSeats.
     * Example: with orginalSeats 4 on a sent chit, qty 4 returns false and qty 5 returns true.
     */
    private boolean checkCoversLimit(int qty) {
        mDecrementButton.setBackgroundColor(ContextCompat.getColor(this, R.color.LinkWorkstationBackgroundColorSelected));
        mDecrementButton.setImageTintList(ColorStateList.valueOf(Color.WHITE));

        if (posManager.hasChitBeenSentToBackOffice(chitEntry) && qty <= orginalSeats) {
            mDecrementButton.setBackgroundColor(Color.WHITE);
            mDecrementButton.setImageTintList(ColorStateList.valueOf(Color.parseColor("#cf4437")));
            return false;
        }
        return true;
    }

    private void updateHeader() {
        // Read from the shared manager rather than the cached chitEntry. Zero means no table,
        // which shows "Edit Chit" and hides the number.
        int tableNumber = POSManager.getSharedInstance().getChitEntry().getTableNumber();
        if (tableNumber == 0) {
            mTableDisplayText.setText("Edit Chit");
            mTableNumberText.setVisibility(View.GONE);
        } else {
            mTableDisplayText.setText(R.string.pos_table_label);
            mTableNumberText.setVisibility(View.VISIBLE);
            mTableNumberText.setText(Integer.toString(tableNumber));
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.CoversQuantityContainer:
                if (isSelected) {
                    isSelected = false;
                    mCoversQuantityContainer.setBackgroundColor(ContextCompat.getColor(this, R.color.colorWhite));
                    mDecrementButton.setVisibility(View.GONE);
                    mIncrementButton.setVisibility(View.GONE);
                    mCoversDisplayText_Unselected.setTextColor(ContextCompat.getColor(this, R.color.heading_color));
                    mCoversQuantityText_Unselected.setTextColor(ContextCompat.getColor(this, R.color.heading_color));
                    mCoversQuantityDisplayText.setVisibility(View.VISIBLE);
                } else {
                    isSelected = true;
                    mCoversQuantityContainer.setBackgroundColor(ContextCompat.getColor(this, R.color.selected_background_item));
                    mDecrementButton.setVisibility(View.VISIBLE);
                    mIncrementButton.setVisibility(View.VISIBLE);
                    mCoversDisplayText_Unselected.setTextColor(ContextCompat.getColor(this, R.color.colorWhite));
                    mCoversQuantityText_Unselected.setTextColor(ContextCompat.getColor(this, R.color.colorWhite));
                    mCoversQuantityDisplayText.setVisibility(View.INVISIBLE);
                }
                break;
            case R.id.SeatsQuantityContainer:
                break;
            case R.id.BackButton:
                onBackPressed();
                break;
            // Both increment buttons change covers and seats together. Example: covers 3 becomes 4
            // for both values, the labels update and the list is rebuilt with 4 seats.
            case R.id.IncrementButton:
            case R.id.SeatsIncrementButton:
                int chitCovers = chitEntry.getCovers();
                int chitCoversToIncrease = chitCovers + 1;
                if (chitCoversToIncrease > 0 && chitCoversToIncrease <= MAX_QUANTITY) { // seatCount is required to be within 1 to 99
                    chitEntry.setCovers(chitCoversToIncrease);
                    chitEntry.setSeats(chitCoversToIncrease);

                    mSeatsQuantityText_Unselected.setText(String.valueOf(chitEntry.getSeats()));
                    mCoversQuantityText_Unselected.setText(String.valueOf(chitEntry.getCovers()));
                    reloadList();
                }
                // Runs even when the bound rejected the increment, and restyles the decrement
                // button for the new count. Above orginalSeats, this restores the enabled look.
                checkCoversLimit(chitCoversToIncrease);

                break;
            case R.id.SeatsDecrementButton:
            case R.id.DecrementButton:
                decrementCoversAndSeats(v);
                break;
            default:
                break;
        }
    }

    /**
     * Returns true only when the manager's selected chit has orders and its seat with the same
     * seat number has at least one item. Seats are matched by number, not by object.
     */
    private boolean checkSelectedChit(Seat seat) {
        if (!posManager.isEmptySelectedChitEntryOrders()) {
            Seat selectedChitSeat = IterableUtils.find(posManager.selectedChitEntry.getSeatsList(), new Predicate<Seat>() {
                @Override
                public boolean evaluate(Seat seat2) {
                    return seat2.getSeatNumber() == seat.getSeatNumber();
                }
            });
            return selectedChitSeat != null && selectedChitSeat.getMenuItemsOrdered().size() > 0;
        }
        return false;
    }

    /**
     * Resets the nested menu, opens SetTableDetailsActivity and finishes, so this screen is not
     * left on the back stack.
     */
    @Override
    public void onBackPressed() {
        posManager.initNestedMenuList();
        startActivity(new Intent(getBaseContext(), SetTableDetailsActivity.class));
        finish();
    }

    /**
     * Decrements covers and seats together, keeping them at 1 or more, so a decrement from 1
     * changes nothing. The counts are written before the warning check, so while the dialog is
     * open the chit already holds the reduced count but the list and labels still show the old
     * one.
     */
    private void decrementCoversAndSeats(View view) {
        int chitCovers = chitEntry.getCovers();
        boolean isAllowedToBeClicked = checkCoversLimit(chitCovers);
        // A sent chit at or below its starting count cannot be reduced, so the click is dropped.
        if (!isAllowedToBeClicked) {
            checkCoversLimit(chitCovers);
            return;
        }
        int chitCoverToDecrease = chitCovers - 1;
        if (chitCoverToDecrease > 0) { // seatCount is required to be within 1 to 99
            chitEntry.setCovers(chitCoverToDecrease);
            chitEntry.setSeats(chitCoverToDecrease);
            // The seat list has not been rebuilt yet, so its last element is still the seat being
            // removed. Example: with orginalSeats 4, covers 4 and seat 4 holding items, a
            // decrement to 3 shows the dialog; with seat 4 empty, the list is rebuilt with 3
            // seats.
            if (chitCoverToDecrease < orginalSeats && (chitEntry.getSeatsList().get(chitEntry.getSeatsList().size() - 1).getMenuItemsOrdered().size() > 0
                    || checkSelectedChit(chitEntry.getSeatsList().get(chitEntry.getSeatsList().size() - 1)))) {

                //show a Alertdialog if there is any order for the last seat to confirm whether the seat can be delete
                showDialog();
            } else {
                reloadList();
                mSeatsQuantityText_Unselected.setText(String.valueOf(chitEntry.getSeats()));
                mCoversQuantityText_Unselected.setText(String.valueOf(chitEntry.getCovers()));
            }
        }
        // Restyles the decrement button for the new count, which is 0 when the decrement started
        // from 1.
        checkCoversLimit(chitCoverToDecrease);
    }

    /**
     * Has the manager rebuild the chit's seat list from the counts, then re-reads that list and
     * attaches a fresh adapter instead of notifying the old one, because the list reference may
     * have changed.
     */
    private void reloadList() {

        posManager.setNewChitSeatsList(chitEntry.getSeats(), chitEntry.getCovers());
        this.seats = posManager.getChitEntry().getSeatsList();
        this.mListAdapter = new ViewTableSummary_SeatsListAdapter(this, this.seats);
        ListView list = findViewById(R.id.SeatsList);
        list.setAdapter(mListAdapter);
        posManager.initNestedMenuList();

    }

    /**
     * Passes this activity as the dialog's WarningButtonListener, so the answer comes back to
     * onYesPressed or onNoPressed.
     */
    private void showDialog() {
        WarningDialog dialogFragment = new WarningDialog(this);
        dialogFragment.show(getSupportFragmentManager(), "");
    }

    /**
     * Commits the reduced count already stored on the chit by the decrement: it updates the labels
     * and rebuilds the seat list, dropping the last seat.
     */
    @Override
    public void onYesPressed() {
        mSeatsQuantityText_Unselected.setText(String.valueOf(chitEntry.getSeats()));
        mCoversQuantityText_Unselected.setText(String.valueOf(chitEntry.getCovers()));

        posManager.setNewChitSeatsList(chitEntry.getSeats(), chitEntry.getCovers());
        reloadList();
    }

    private void adjustItems() {
        Seat firstNode = seats.get(0);
        Seat lastNode = seats.get(seats.size() - 1);
        List<MenuItem> menuItemsOrdered = lastNode.getMenuItemsOrdered();

        if (menuItemsOrdered.size() > 0) {
            for (int i = 0; i < menuItemsOrdered.size(); i++) {
                firstNode.addMenuItem(menuItemsOrdered.get(i), false);
            }
        }
        chitEntry.getSeatsList().set(0, firstNode);
    }


    /**
     * Discards the pending decrement by restoring both counts to the count before it (one more)
     * and rebuilding the list. Example: a decrement from 4 to 3, answered No, returns both counts
     * to 4.
     */
    @Override
    public void onNoPressed() {
        int previousCount = chitEntry.getSeats() + 1;
        chitEntry.setSeats(previousCount);
        chitEntry.setCovers(previousCount);
        reloadList();

        mSeatsQuantityText_Unselected.setText(String.valueOf(chitEntry.getSeats()));
        mCoversQuantityText_Unselected.setText(String.valueOf(chitEntry.getCovers()));
    }
}
