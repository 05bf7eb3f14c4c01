/*
 * Shows the current chit's ordered items grouped by seat, with a running subtotal, and lets staff
 * edit an unsent item, go back to add items, or void every unsent item. Setup in onViewCreated
 * wires the list, footer and buttons and locks editing after an attempted offline settlement while
 * the back office is unreachable. It then either builds the list at once from the locally entered
 * chit or requests chit details, and the "GetChits" network callbacks pick the chit and rebuild.
 * All chit state lives in the POSManager singleton; this fragment writes selectedSeatKey and
 * selectedMenuItem there before opening item options or voiding, and writes the computed subtotal
 * back into the chit.
 */
package com.galtelio.jonasapp.staffapp.Fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.galtelio.jonasapp.R;
import com.galtelio.jonasapp.shared.Managers.NetworkActionInterface;
import com.galtelio.jonasapp.staffapp.Activities.SetTableDetailsActivity;
import com.galtelio.jonasapp.staffapp.Activities.ViewMenuItemOptionsPOSActivity;
import com.galtelio.jonasapp.staffapp.Activities.ViewOrderSummaryActivity;
import com.galtelio.jonasapp.staffapp.Adapters.MenuItemPOS_SeatListAdapter;
import com.galtelio.jonasapp.staffapp.Adapters.ViewOrderSummarySectionTitleAdapter;
import com.galtelio.jonasapp.staffapp.Managers.POSManager;
import com.galtelio.jonasapp.staffapp.Model.ChitEntry;
import com.galtelio.jonasapp.staffapp.Model.MenuItem;
import com.galtelio.jonasapp.staffapp.Model.MenuItemPOS_Seat;
import com.galtelio.jonasapp.staffapp.Model.PrepGroup;
import com.galtelio.jonasapp.staffapp.Model.PrepItem;
import com.galtelio.jonasapp.staffapp.Model.Seat;
import com.talneria.supersaiyan.SectionedListAdapter;
import com.talneria.supersaiyan.Sectionizer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.collections4.IterableUtils;
import org.apache.commons.collections4.Predicate;

/**
 * Also receives didSettleChit from the host activity and the network callbacks for the
 * chit-details request it starts.
 */
public class ViewOrderSummaryFragment extends BaseFragment implements NetworkActionInterface,  ViewOrderSummaryActivity.ViewOrderSummaryListener {

    /**
     * Bundle key written by newInstance; setup in onViewCreated only checks that an arguments
     * bundle exists and does not read this value.
     */
    public final static String KEY = "ViewOrderSummaryFragmentKey";

    private TextView mTableDisplayText;
    private TextView mTableNumberText;
    private TextView mSubtotalText;
    /**
     * Displayed subtotal: reloadList resets it, populateList adds unsent item totals to it, and
     * subTotalListener may overwrite it when the row adapter reports a change.
     */
    private double subTotal;

    /**
     * One row per ordered MenuItem per seat, rows from selectedChitEntry (sent) first and then
     * rows from the current chit (unsent); replaced with a new list on every reloadList.
     */
    private List<MenuItemPOS_Seat> mMenuItemsPOS_SeatList;
    /**
     * Stays null until the first reloadList, which onResume uses to tell whether the list has been
     * built yet.
     */
    private SectionedListAdapter<MenuItemPOS_SeatListAdapter> sectionedAdapter = null;

    private Button addItemsButton;
    private Button mVoidItemButton;

    private ListView mList;

    /**
     * Chit whose table number the header shows; taken from the local chit, selectedChitEntry or
     * the fetched chitDetail depending on the path.
     */
    private ChitEntry mSelectedChitEntry;

    /**
     * Callback the row adapter uses to report a new subtotal and whether new items were added.
     */
    public interface subTotalListener {
        void onSubTotalChanged(double subtotal, boolean isNewItemAdded);
    }

    private subTotalListener subTotalListener = new subTotalListener() {
        @Override
        public void onSubTotalChanged(double amount, boolean isNewItemAdded) {
            POSManager posManager = POSManager.getSharedInstance();
            ChitEntry chitEntry =  posManager.getChitEntry();
            double adjustedPriceAsDouble = POSManager.getConvertedAmountOrPrice(chitEntry.getSubtotal());
            // For an unsent chit the adapter's amount is shown; for a chit already sent, the
            // chit's stored subtotal after conversion is shown instead.
            subTotal = (!posManager.hasChitBeenSentToBackOffice(chitEntry) ? amount : adjustedPriceAsDouble);
            // When new items were added, the adapter's amount always overrides the choice above,
            // whatever the sent state of the chit.
            if (isNewItemAdded) {
                subTotal = amount;
            }
            mSubtotalText.setText(String.format("%.2f", subTotal));
        }
    };

    // region Lifecycle methods

    public final static Fragment newInstance(String key) {
        ViewOrderSummaryFragment viewOrderSummaryFragment =  new ViewOrderSummaryFragment();

        Bundle bundle = new Bundle();
        bundle.putString(KEY, key);

        viewOrderSummaryFragment.setArguments(bundle);

        return viewOrderSummaryFragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without attaching; the views are later looked up through the activity, so this
        // layout must already be in the activity's hierarchy when onViewCreated runs.
        return inflater.inflate(R.layout.view_order_summary, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle bundle = this.getArguments();
        // Setup runs only for an instance created with arguments, as newInstance does; without
        // them no listeners, footer or data are set up.
        if (bundle != null) {
            mList = (ListView) getActivity().findViewById(R.id.MenuItemsPOS_SeatList);
            mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    // The footer row (at the adapter count) and the seat titles are no items.
                    if (position >= sectionedAdapter.getCount() || !(sectionedAdapter.getItem(position) instanceof MenuItemPOS_Seat)) {
                        return;
                    }
                    MenuItemPOS_Seat menuItemPosSeat = (MenuItemPOS_Seat) sectionedAdapter.getItem(position);

                    // block editing of sent items
                    if (menuItemPosSeat.getIsSentToBackOffice() == true) {
                        Toast.makeText(getActivity(), "Item cannot be edited.",
                                Toast.LENGTH_SHORT).show();
                        return;
                    }

                    int menuItemPosSeatNumber = menuItemPosSeat.getSeatNumber();
                    final String menuItemPosSeatItemID = menuItemPosSeat.getItemID();
                    final List<PrepGroup> menuItemPosSeatItemPrepGroupsOrdered = menuItemPosSeat.getPrepGroupsOrdered();
                    String menuItemPosSeatItemName = menuItemPosSeat.getItemName();

                    final POSManager posManager = POSManager.getSharedInstance();
                    List<Seat> seatsList = posManager.getChitEntry().getSeatsList();
                    // Seat numbers are 1-based while the list is 0-based: seat 3 maps to index 2,
                    // which assumes seatsList is ordered by seat number with no gaps.
                    int seatsListPos = menuItemPosSeatNumber - 1;

                    Seat seat = seatsList.get(seatsListPos);
                    // Finds the chit's MenuItem behind the tapped row: for an item with preps both
                    // the ID and the ordered prep groups must be equal, otherwise the ID alone
                    // decides, and the first match wins.
                    MenuItem foundMenuItem =
                            IterableUtils.find(seat.getMenuItemsOrdered(), new Predicate<MenuItem>() {
                                @Override
                                public boolean evaluate(MenuItem menuItem) {
                                    if (posManager.menuItemHasPreps(menuItemPosSeat)) {
                                        String itemID = menuItem.getItemID();
                                        List<PrepGroup> prepGroupsOrdered = menuItem.getPrepGroupsOrdered();
                                        boolean isItemIDEqual = itemID.equals(menuItemPosSeatItemID);
                                        boolean isItemPrepGroupOrderedEqual = prepGroupsOrdered.equals(menuItemPosSeatItemPrepGroupsOrdered);
                                        return isItemIDEqual && isItemPrepGroupOrderedEqual;
                                    } else {
                                        return menuItem.getItemID().equals(menuItemPosSeatItemID);
                                    }
                                }
                            });

                    // With no match the previous selection in POSManager is left as it was, yet
                    // the options screen is still opened.
                    if (foundMenuItem != null) {
                        posManager.selectedSeatKey = seatsListPos;
                        posManager.selectedMenuItem = foundMenuItem;
                    }

                    // Only the name is passed; the options screen works from the selection stored
                    // in POSManager.
                    Intent answerIntent = new Intent(getActivity(), ViewMenuItemOptionsPOSActivity.class);
                    answerIntent.putExtra("ITEM_NAME",  menuItemPosSeatItemName);
                    startActivity(answerIntent);
                }
            });

            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View footer = inflater.inflate(R.layout.view_order_summary_footer, null, false);
            // Added once per view creation, the footer sits after every adapter row, which is why
            // a tap at position getCount() is ignored above.
            mList.addFooterView(footer);

            mTableDisplayText = (TextView) getActivity().findViewById(R.id.TableDisplayText);
            mTableNumberText = (TextView) getActivity().findViewById(R.id.TableNumberText);
            mSubtotalText =  (TextView) getActivity().findViewById(R.id.SubtotalText);

            addItemsButton = (Button) getActivity().findViewById(R.id.AddItemsButton);
            mVoidItemButton = (Button) getActivity().findViewById(R.id.VoidItemsButton);
            addItemsButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), SetTableDetailsActivity.class);
                    // CLEAR_TOP with SINGLE_TOP returns to an existing SetTableDetailsActivity in
                    // the task, removing the activities above it, instead of stacking a new copy.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                }
            });

            mVoidItemButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    removeVoidItems();
                }
            });


            // Locked only when an offline settlement was attempted and the connectivity check does
            // not report online, CHO and back office all up; both fields come from BaseFragment.
            Boolean isEditingLocked = mPosManager.hasChitBeenAttemptedOfflineSettlement() && !mPosConnectivityManager.isOnlineAndCHOandBackOfficeUp();

            // The lock disables add, void and the activity's send button together, and the else
            // branch re-enables all three, so they never end up in mixed states.
            if (isEditingLocked) {

                addItemsButton.setEnabled(false);
                mVoidItemButton.setEnabled(false);
                mVoidItemButton.setBackground(getActivity().getDrawable(R.color.LinkWorkstationButtonColorDisabled));
                addItemsButton.setBackground(getActivity().getDrawable(R.color.LinkWorkstationButtonColorDisabled));
                ((ViewOrderSummaryActivity) getActivity()).toggleSendOrderButtonEnabledStatus(false);
            } else {
                addItemsButton.setEnabled(true);
                mVoidItemButton.setEnabled(true);
                mVoidItemButton.setBackgroundColor(getResources().getColor(R.color.LinkWorkstationButtonColorEnabled));
                addItemsButton.setBackgroundColor(getResources().getColor(R.color.LinkWorkstationButtonColorEnabled));
                ((ViewOrderSummaryActivity) getActivity()).toggleSendOrderButtonEnabledStatus(true);
            }

            POSManager posManager = POSManager.getSharedInstance();

            // if no prev chits from back office, get user entered chit
            if (posManager.isEmptySelectedChitEntryOrders()) {
                mSelectedChitEntry = posManager.getChitEntry();
                reloadList();
            } else {
                mSelectedChitEntry = posManager.selectedChitEntry;
                posManager.callStaffAppAPI_GetChitDetails(this, mSelectedChitEntry.getChitID());
            }

            // Runs for both branches, since each sets mSelectedChitEntry first.
            updateHeader();

        }
    }

    /**
     * Does nothing when no chit is selected; otherwise clears the nested menu, rebuilds the chit
     * from the selected entry and redraws the list.
     */
    public void didSettleChit() {

        POSManager posManager = POSManager.getSharedInstance();
        if (posManager.selectedChitEntry  != null) {
            posManager.clearNestedMenuList();
            posManager.initNewChitWithSelectedChitEntry(true);
            mSelectedChitEntry = posManager.selectedChitEntry;
            reloadList();
        }
    }

    /**
     * After confirmation, each unsent row is voided by first storing its seat index and the row
     * itself as POSManager's selection and then calling voidSelectedItem, so the two assignments
     * must come before the call.
     */
    private void removeVoidItems() {
        AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                .setTitle("Void Items")
                .setMessage("Are you sure you want to void all unsent items on this chit?")

                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // this is run on UI thread

                        int listSize = mMenuItemsPOS_SeatList.size();
                        for (int k=0;k<listSize;k++) {

                            MenuItemPOS_Seat menuItemPosSeat = mMenuItemsPOS_SeatList.get(k);
                            if (menuItemPosSeat.getIsSentToBackOffice() == false) {

                                POSManager.getSharedInstance().selectedSeatKey = menuItemPosSeat.getSeatNumber()-1;
                                POSManager.getSharedInstance().selectedMenuItem = menuItemPosSeat;

                                POSManager.getSharedInstance().voidSelectedItem();

                            }
                        }

                        // Rebuilds rows and subtotal from the chit after the voids.
                        reloadList();
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                    }
                })

                .show();

    }

    /**
     * Shows the void button as soon as one unsent row is found and hides it otherwise, including
     * when the list is empty.
     */
    private void checkForVoidItems() {
        int listSize = mMenuItemsPOS_SeatList.size();
        boolean hasUnsent = false;

        for (int k=0;k<listSize;k++) {

            MenuItemPOS_Seat menuItemPosSeat = mMenuItemsPOS_SeatList.get(k);
            if (menuItemPosSeat.getIsSentToBackOffice() == false) {
                hasUnsent = true;
                mVoidItemButton.setVisibility(View.VISIBLE);
                break;
            }

        }

        if (hasUnsent == false) {
            mVoidItemButton.setVisibility(View.GONE);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Before the first build, such as while chit details are still being fetched, there is
        // nothing to refresh, and the callback will build the list.
        if (sectionedAdapter != null) {
            reloadList();
        }

    }

    private void showProgressDialog() {
        // Guards against a fragment no longer attached, where getActivity() returns null; the cast
        // expects a ViewOrderSummaryActivity host.
        if (getActivity() != null) {
            ((ViewOrderSummaryActivity) getActivity()).showProgressDialog("Loading chit details..");
        }
    }

    private void hideProgressDialog() {
        if (getActivity() != null) {
            ((ViewOrderSummaryActivity) getActivity()).hideProgressDialog();
        }
    }

    /**
     * Appends one row per ordered MenuItem, copying its seat's number, member data and owner flag;
     * seats with no items add no rows and so get no section. A null chit adds nothing.
     */
    private void populateList(ChitEntry chitEntry, boolean isSentToBackOffice) {

        if (chitEntry == null) {
            return;
        }

        boolean isInit = !isSentToBackOffice;

        // Local sum, kept apart from the field and added to it only at the end, and only for
        // unsent items.
        double subTotal = 0;
        int seatNumber;
        String memberNumber;
        String memberInfo;
        boolean isChitOwnerStatus;
        List <Seat> seatsList = chitEntry.getSeatsList();

        for (Seat seat: seatsList) {
            List <MenuItem> menuItemsList = seat.getMenuItemsOrdered();
            if (menuItemsList.isEmpty()) {
                // no menu items on seat
            } else {

                seatNumber = seat.getSeatNumber();
                memberNumber = seat.getMemberNumber();
                memberInfo = seat.getMemberInfo();
                isChitOwnerStatus = seat.getIsChitOwnerStatus();

                Iterator<MenuItem> iterator = menuItemsList.iterator();
                while(iterator.hasNext()) {

                    MenuItem menuItem = iterator.next();

                    String itemID =  menuItem.getItemID();
                    String itemName =  menuItem.getItemDescription();
                    int quantityOrdered = menuItem.getItemQuantityOrdered();
                    double itemPrice = POSManager.getConvertedAmountOrPrice(menuItem.getItemPriceRetail());
                    String note = menuItem.getNote();

                    List<PrepGroup> itemPrepGroups = menuItem.getItemPrepGroups();
                    List<PrepGroup> prepGroupsOrdered = menuItem.getPrepGroupsOrdered();

                    // Item total is every ordered prep item's price once plus item price times
                    // quantity: an item at 4.00 with quantity 2 and preps 0.50 and 1.00 gives 1.50
                    // + 8.00 = 9.50; prep prices are not multiplied by quantity.
                    if (isInit) {
                        double itemAndModifierSum = 0.0;
                        for (Iterator<PrepGroup> prepGroupsIterator = prepGroupsOrdered.iterator(); prepGroupsIterator.hasNext();) {
                            PrepGroup prepGroup = prepGroupsIterator.next();
                            List<PrepItem> prepGroupItems = prepGroup.getPrepItems();
                            for (Iterator<PrepItem> prepGroupItemsIterator = prepGroupItems.iterator(); prepGroupItemsIterator.hasNext();) {
                                PrepItem prepGroupItem = prepGroupItemsIterator.next();
                                double prepItemPrice = POSManager.getConvertedAmountOrPrice(prepGroupItem.getItemPriceRetail());
                                itemAndModifierSum += prepItemPrice;
                            }
                        }
                        itemAndModifierSum += itemPrice * quantityOrdered;
                        subTotal += itemAndModifierSum;
                    }

                    MenuItemPOS_Seat menuItemPos = new MenuItemPOS_Seat();
                    menuItemPos.setSeatNumber(seatNumber);
                    menuItemPos.setMemberNumber(memberNumber);
                    menuItemPos.setMemberInfo(memberInfo);
                    menuItemPos.setIsChitOwnerStatus(isChitOwnerStatus);
                    menuItemPos.setItemID(itemID);
                    menuItemPos.setItemName(itemName);
                    menuItemPos.setQuantityOrdered(quantityOrdered);
                    menuItemPos.setNote(note);
                    menuItemPos.setItemPrepGroups(itemPrepGroups);
                    menuItemPos.setPrepGroupsOrdered(prepGroupsOrdered);
                    menuItemPos.setItemPrice(itemPrice);
                    menuItemPos.setIsSentToBackOffice(isSentToBackOffice);
                    mMenuItemsPOS_SeatList.add(menuItemPos);
                }
            }
        }

        // Sent items add nothing here; for a chit already sent, reloadList starts the field from
        // the chit's stored subtotal instead.
        if (isInit) {
            this.subTotal += subTotal;
        }

    }

    /**
     * Rebuilds everything from POSManager: new row list, starting subtotal, sent rows then unsent
     * rows, void button state, a new sectioned adapter, the subtotal label and, for an unsent
     * chit, the chit's stored subtotal.
     */
    private void reloadList() {

        if (mMenuItemsPOS_SeatList != null) {
            mMenuItemsPOS_SeatList.clear();
            mMenuItemsPOS_SeatList = null;
        }
        mMenuItemsPOS_SeatList = new ArrayList<MenuItemPOS_Seat>();

        POSManager posManager = POSManager.getSharedInstance();
        ChitEntry chitEntry = posManager.getChitEntry();
        double adjustedPriceAsDouble = POSManager.getConvertedAmountOrPrice(chitEntry.getSubtotal());
        // Starts at 0 for an unsent chit, so the total is just the unsent item sum: items of 9.50
        // and 3.00 show "12.50" and store "12.5".
        subTotal = (!posManager.hasChitBeenSentToBackOffice(chitEntry) ? 0.0 : adjustedPriceAsDouble);

        // With no selected chit only the locally entered items are listed.
        if (posManager.selectedChitEntry != null) {
            this.populateList(posManager.selectedChitEntry, true);
        }
        this.populateList(chitEntry, false);
        checkForVoidItems();

        MenuItemPOS_SeatListAdapter mAdapter = new MenuItemPOS_SeatListAdapter(getActivity(), mMenuItemsPOS_SeatList, subTotalListener);

        ViewOrderSummarySectionTitleAdapter mViewOrderSummarySectionTitleAdapter = new ViewOrderSummarySectionTitleAdapter(getActivity());

        sectionedAdapter = SectionedListAdapter.Builder.create(getActivity(), mAdapter)
                .setSectionizer(new Sectionizer<MenuItemPOS_Seat>() {
                    @Override
                    public CharSequence toSection(MenuItemPOS_Seat object) {
                        int seatNumber = object.getSeatNumber();
                        String memberInfo = object.getMemberInfoWithMemberNumber();

                        POSManager posManager  = POSManager.getSharedInstance();
                        boolean chitHasTables = posManager.isChitHasTables();
                        boolean chitHasCovers = posManager.isChitHasCovers();
                        String seatNumberFixedLength = (chitHasTables == false && chitHasCovers == false) ? "-1" :  String.format("%03d", seatNumber);
                        boolean isOwner = object.getIsChitOwnerStatus();

                        if (isOwner) {
                            return (seatNumberFixedLength + "|"  + memberInfo + "|"  + "Chit Owner");
                        } else {
                            return (seatNumberFixedLength + "|"  + memberInfo);
                        }

                    }
                })
                .sortKeys()
                .setSectionTitleAdapter(mViewOrderSummarySectionTitleAdapter)
                .hideSectionOverlays()
                .build();

        mList.setAdapter(sectionedAdapter);

        mSubtotalText.setText(String.format("%.2f", subTotal));

        // A chit already sent keeps its stored subtotal; only an unsent chit gets the value
        // computed here.
        if (!posManager.hasChitBeenSentToBackOffice(chitEntry)) {
            chitEntry.setSubtotal(Double.toString(subTotal));
        }

    }

    /**
     * Table 0 hides both labels; nothing here makes them visible again for a later non-zero table.
     */
    private void updateHeader() {
        int tableNumber = mSelectedChitEntry.getTableNumber();

        if (tableNumber == 0) {
            mTableDisplayText.setVisibility(View.GONE);
            mTableNumberText.setVisibility(View.GONE);
        } else {
            mTableNumberText.setText(Integer.toString(tableNumber));
        }
    }

    // endregion

    // region NetworkActionInterface
    @Override
    public void networkActionSuccess(String responseString, String identifier, int responseCode) {

    }

    /**
     * The overloads without handling are empty; only the three-argument failure and the
     * two-argument success react, and only to "GetChits".
     */
    @Override
    public void networkActionFailure(String responseString, String identifier, Throwable throwable, int responseCode) {

    }

    @Override
    public void networkActionSuccess(String responseString) {

    }

    @Override
    public void networkActionFailure(String responseString, Throwable throwable) {

    }

    /**
     * Logs, lets POSManager parse and report the error, and on "GetChits" falls back to the
     * selected chit; if the current chit has no orders, a saved chit with the same chit number is
     * restored and synced with the back office, or a new chit is built from the selection. The
     * list is rebuilt in both cases.
     */
    @Override
    public void networkActionFailure(String responseString, String identifier, Throwable throwable) {

        Log.d("ViewOrderSummaryFragment", "networkActionFailure onFailure identifier:" + identifier + "|");
        if (throwable != null) {
            Log.d("ViewOrderSummaryFragment", "networkActionFailure onFailure throwable.getLocalizedMessage():" + throwable.getLocalizedMessage() + "|");
        }

        POSManager posManager = POSManager.getSharedInstance();
        posManager.parseStaffAppAPIerrorResponse(responseString, identifier, throwable, getActivity());

        switch (identifier) {
            case "GetChits":
                mSelectedChitEntry = posManager.selectedChitEntry;

                if (posManager.isEmptyChitEntryOrders()) {
                    final String selectedChitNumber = mSelectedChitEntry.getChitNumber();

                    ChitEntry filteredChit =
                            IterableUtils.find(posManager.savedChitList, new Predicate<ChitEntry>() {
                                public boolean evaluate(ChitEntry chitEntry) {
                                    String chitNumber = chitEntry.getChitNumber();
                                    return chitNumber.equals(selectedChitNumber);
                                }
                            });

                    if (filteredChit != null) {
                        posManager.setChitEntry(filteredChit);
                        posManager.syncChitEntryWithBackOffice();
                    } else {
                        posManager.initNewChitWithSelectedChitEntry(false);
                    }

                    // The current chit, restored or new, is recorded in the saved list and the
                    // nested menu is rebuilt from it before reloadList reads it.
                    posManager.addChitToSavedChitList(posManager.getChitEntry());
                    posManager.initNestedMenuList();
                }

                reloadList();
                break;
        }

    }

    @Override
    public void networkActionSuccess(final String responseString, String identifier) {

        Log.d("ViewOrderSummaryFragment", "networkActionSuccess onSuccess identifier:" + identifier + "|");
        Log.d("ViewOrderSummaryFragment", "networkActionSuccess onSuccess responseString:" + responseString + "|");

        POSManager posManager = POSManager.getSharedInstance();
        // Returns whether the response carried an error; the details are parsed only when it did
        // not.
        boolean errorOccurred = posManager.parseStaffAppAPIerrorResponse(responseString, identifier, null, getActivity());

        switch (identifier) {

            case "GetChits":

                if (errorOccurred == false) {
                    posManager.parseStaffAppAPIresponse_GetChitDetails(responseString);
                }

                // A parsed chitDetail takes precedence; without one the header falls back to the
                // selected chit.
                boolean chitDetailIsEmpty = posManager.chitDetail == null;

                if (chitDetailIsEmpty  == false) {
                    mSelectedChitEntry = posManager.chitDetail;
                } else  {
                    mSelectedChitEntry = posManager.selectedChitEntry;
                }

                // Stricter than the failure path: a chit whose covers, seats or member were
                // changed keeps its current entry instead of being replaced from the saved list.
                if ((posManager.isEmptyChitEntryOrders() && !posManager.isCoversAndSeatsChanged() && !posManager.isMemberChanged())) {
                    final String selectedChitNumber = mSelectedChitEntry.getChitNumber();

                    ChitEntry filteredChit =
                    IterableUtils.find(posManager.savedChitList, new Predicate<ChitEntry>() {
                        public boolean evaluate(ChitEntry chitEntry) {
                            String chitNumber = chitEntry.getChitNumber();
                            return chitNumber.equals(selectedChitNumber);
                        }
                    });

                    if (filteredChit != null) {
                        posManager.setChitEntry(filteredChit);
                        posManager.syncChitEntryWithBackOffice();
                    } else {
                        posManager.initNewChitWithSelectedChitEntry(false);
                    }

                    posManager.addChitToSavedChitList(posManager.getChitEntry());
                    posManager.initNestedMenuList();
                }

                reloadList();
                break;
        }

    }

    // endregion

}
