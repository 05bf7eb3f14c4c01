/*
 * Lists every item ordered on the chit, grouped by seat and member, with the chit totals shown in
 * a list footer. onCreate adds the footer and finds its views. When a chit is selected, it first
 * prepares POSManager's chit entry from that chit. reloadList then builds one row per ordered
 * item: first from the selected chit, with rows marked as sent to the back office, and then from
 * the current chit entry. The rows are grouped into sorted sections and the totals are drawn. The
 * totals and the header come from the amount strings in POSManager's chit entry, not from the sums
 * computed while the rows are built.
 */
package com.galtelio.jonasapp.staffapp.Activities;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.galtelio.jonasapp.R;
import com.galtelio.jonasapp.staffapp.Adapters.MenuItemPOS_SeatListAdapter;
import com.galtelio.jonasapp.staffapp.Adapters.ViewOrderSummarySectionTitleAdapter;
import com.galtelio.jonasapp.staffapp.Managers.POSManager;
import com.galtelio.jonasapp.staffapp.Model.ChitEntry;
import com.galtelio.jonasapp.staffapp.Model.MenuItem;
import com.galtelio.jonasapp.staffapp.Model.MenuItemPOS_Seat;
import com.galtelio.jonasapp.staffapp.Model.PrepGroup;
import com.galtelio.jonasapp.staffapp.Model.Seat;
import com.talneria.supersaiyan.SectionedListAdapter;
import com.talneria.supersaiyan.Sectionizer;

import java.util.ArrayList;
import java.util.List;

public class ViewChitDetailsActivity extends BasePOSActivity {

    private TextView mMemberInfoText;
    private TextView mBalanceHeaderText;

    private TextView mTableDisplayText;
    private TextView mTableNumberText;

    private TextView mSubtotalText;
    private TextView mSurchargesText;
    private TextView mGratuityText;
    private TextView mTotalText;
    private TextView mBalanceText;

    private SectionedListAdapter<MenuItemPOS_SeatListAdapter> sectionedAdapter = null;
    /**
     * Holds the sum of quantity × converted price over the rows built by the last reloadList,
     * which resets it to 0. For example, 2 × 4.50 + 1 × 3.00 = 12.00.
     */
    private double subTotal;

    private ListView mList;
    private List<MenuItemPOS_Seat> mMenuItemsPOS_SeatList;

    private ChitEntry mSelectedChitEntry;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_chit_details);

        mList = (ListView) findViewById(R.id.MenuItemsPOS_SeatList);

        // Add footer inside list view - chit header and computations...
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View footer = inflater.inflate(R.layout.chit_computations_section, null, false);
        mList.addFooterView(footer);

        mMemberInfoText = (TextView) findViewById(R.id.MemberInfoText);
        mBalanceHeaderText = (TextView) findViewById(R.id.BalanceHeaderText);
        mTableDisplayText = (TextView) findViewById(R.id.TableDisplayText);
        mTableNumberText = (TextView) findViewById(R.id.TableNumberText);
        mSubtotalText = (TextView) findViewById(R.id.SubtotalText);
        mSurchargesText = (TextView) findViewById(R.id.SurchargesText);
        mGratuityText = (TextView) findViewById(R.id.GratuityText);
        mTotalText = (TextView) findViewById(R.id.TotalText);
        mBalanceText = (TextView) findViewById(R.id.BalanceText);

        final POSManager posManager = POSManager.getSharedInstance();

        // Runs before reloadList and updateHeader, both of which read POSManager's chit entry
        // afterwards.
        if (posManager.selectedChitEntry != null) {
            posManager.initNewChitWithSelectedChitEntry(false);
            mSelectedChitEntry = posManager.selectedChitEntry;
        } else {
            mSelectedChitEntry = posManager.getChitEntry();
        }

        reloadList(); // populate chit orders as list

        updateHeader(); // update chit summary
    }

    /**
     * Appends one row per ordered item to mMenuItemsPOS_SeatList, which must already exist. A null
     * chit adds nothing, and seats with no items are skipped. Each row copies its seat's number,
     * member data and owner flag, and also gets the sent-to-back-office flag passed in.
     */
    private void populateList(ChitEntry chitEntry, boolean isSentToBackOffice) {
        if (chitEntry != null) {
            List<Seat> seatsList = chitEntry.getSeatsList();
            for (Seat seat : seatsList) {

                List<MenuItem> menuItemList = seat.getMenuItemsOrdered();
                if (menuItemList.isEmpty()) {
                    continue;
                }

                int seatNumber = seat.getSeatNumber();
                String memberNumber = seat.getMemberNumber();
                String memberInfo = seat.getMemberInfo();
                boolean isChitOwnerStatus = seat.getIsChitOwnerStatus();

                for (MenuItem menuItem : menuItemList) {
                    String itemID = menuItem.getItemID();
                    String itemDescription = menuItem.getItemDescription();
                    int itemQuantityOrdered = menuItem.getItemQuantityOrdered();
                    double itemPriceRetail = POSManager.getConvertedAmountOrPrice(menuItem.getItemPriceRetail());
                    List<PrepGroup> prepGroupsList = menuItem.getPrepGroupsOrdered();

                    // Uses the converted price, so a quantity of 3 at a converted price of 2.50
                    // adds 7.50.
                    subTotal += (itemQuantityOrdered * itemPriceRetail); // Add to subtotal

                    MenuItemPOS_Seat menuItemPOS_Seat = new MenuItemPOS_Seat();

                    menuItemPOS_Seat.setSeatNumber(seatNumber);
                    menuItemPOS_Seat.setMemberNumber(memberNumber);
                    menuItemPOS_Seat.setMemberInfo(memberInfo);
                    menuItemPOS_Seat.setIsChitOwnerStatus(isChitOwnerStatus);

                    menuItemPOS_Seat.setItemID(itemID);
                    menuItemPOS_Seat.setItemName(itemDescription);
                    menuItemPOS_Seat.setQuantityOrdered(itemQuantityOrdered);
                    menuItemPOS_Seat.setPrepGroupsOrdered(prepGroupsList);
                    menuItemPOS_Seat.setItemPrice(itemPriceRetail);
                    menuItemPOS_Seat.setIsSentToBackOffice(isSentToBackOffice);

                    mMenuItemsPOS_SeatList.add(menuItemPOS_Seat);
                }
            }
        }
    }

    /**
     * Replaces the row list and resets subTotal. Rows from the selected chit are added before rows
     * from the current chit entry. The adapter is then rebuilt from scratch and set on the list.
     */
    private void reloadList() {

        if (null != mMenuItemsPOS_SeatList) {
            mMenuItemsPOS_SeatList.clear();
            mMenuItemsPOS_SeatList = null;
        }

        mMenuItemsPOS_SeatList = new ArrayList<>();
        subTotal = 0;
        POSManager posManager = POSManager.getSharedInstance();

        // populate list
        if (posManager.selectedChitEntry != null) {
            populateList(posManager.selectedChitEntry, true);
        }

        populateList(posManager.getChitEntry(), false);


        MenuItemPOS_SeatListAdapter internalAdapter = new MenuItemPOS_SeatListAdapter(this, mMenuItemsPOS_SeatList, R.layout.view_chit_details_item);
        ViewOrderSummarySectionTitleAdapter sectionTitleAdapter = new ViewOrderSummarySectionTitleAdapter(this);
        sectionedAdapter = SectionedListAdapter.Builder
                .create(this, internalAdapter)
                .setSectionizer(new Sectionizer<MenuItemPOS_Seat>() {
                    @Override
                    public CharSequence toSection(MenuItemPOS_Seat item) {
                        int seatNumber = item.getSeatNumber();
                        String memberInfo = item.getMemberInfoWithMemberNumber();
                        String seatNumberStr;
                        String memberInfoToken = "Chit Owner";

                        POSManager posManager = POSManager.getSharedInstance();
                        boolean isChitHasTables = posManager.isChitHasTables();
                        boolean isChitHasCovers = posManager.isChitHasCovers();

                        if (isChitHasTables || isChitHasCovers) {
                            seatNumberStr = String.format("%03d", seatNumber);
                        } else {
                            seatNumberStr = "-1"; // Just to be sorted first before alphabet
                        }

                        if (item.getIsChitOwnerStatus()) {
                            return seatNumberStr + "|" + memberInfo + "|" + memberInfoToken;
                        }

                        return seatNumberStr + "|" + memberInfo;
                    }
                })
                .sortKeys()
                .setSectionTitleAdapter(sectionTitleAdapter)
                .hideSectionOverlays()
                .build();

        mList.setAdapter(sectionedAdapter);

        updateComputationsDisplay();
    }

    /**
     * Each amount is formatted with POSManager.formatDecimal. Only the balance shown in the header
     * is trimmed, and that happens after formatting.
     */
    private void updateComputationsDisplay() {
        String subtotalString;
        String taxesString;
        String gratuityString;
        String totalString;
        String balanceString;

        final ChitEntry chitEntry = POSManager.getSharedInstance().getChitEntry();

        // Get the values...
        subtotalString = chitEntry.getSubtotal();
        taxesString = chitEntry.getTaxes();
        gratuityString = chitEntry.getGratuity();
        totalString = chitEntry.getTotal();
        balanceString = chitEntry.getBalance();

        String balanceHeaderTextString = POSManager.formatDecimal(balanceString).trim();
        mBalanceHeaderText.setText(balanceHeaderTextString);

        String subtotalTextString = POSManager.formatDecimal(subtotalString);
        mSubtotalText.setText(subtotalTextString);

        String surchargesTextString = POSManager.formatDecimal(taxesString);
        mSurchargesText.setText(surchargesTextString);

        String gratuityTextString = POSManager.formatDecimal(gratuityString);
        mGratuityText.setText(gratuityTextString);

        String totalTextString = POSManager.formatDecimal(totalString);
        mTotalText.setText(totalTextString);

        String balanceTextString = POSManager.formatDecimal(balanceString);
        mBalanceText.setText(balanceTextString);
    }

    /**
     * A table number of 0 hides both table views; any other value is shown as plain digits. The
     * member line always shows the chit owner with the member number.
     */
    private void updateHeader() {
        final ChitEntry chitEntry = POSManager.getSharedInstance().getChitEntry();

        int tableNumber = chitEntry.getTableNumber();
        if (tableNumber == 0) {
            mTableDisplayText.setVisibility(View.GONE);
            mTableNumberText.setVisibility(View.GONE);
        } else {
            String tableNumberTextString = Integer.toString(tableNumber);
            mTableNumberText.setText(tableNumberTextString);
        }

        String memberInfoTextString = chitEntry.getChitOwnerWithMemberNumber();
        mMemberInfoText.setText(memberInfoTextString);
    }
}
