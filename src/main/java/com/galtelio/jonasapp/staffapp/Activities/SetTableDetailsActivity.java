/*
 * Drives the seat-by-seat set-menu ordering screen: a bottom bar whose tabs are a table summary,
 * one tab per seat (or cover), and a final Next Order or Review tab. In onCreate it reads the
 * current chit and its table and cover flags from the shared POSManager, derives the tab count,
 * and picks a layout from them. It then starts the fragment navigation and registers itself as
 * POSManager's set-menu and item-list listener so chit edits refresh the last tab's title.
 * Selecting the first or last tab opens another activity, and the seat tabs switch fragments. When
 * the sales-area flag is on and the chit has neither tables nor covers, there are only two tabs:
 * member lookup and Next or Review.
 */
package com.galtelio.jonasapp.staffapp.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.galtelio.jonasapp.R;
import com.galtelio.jonasapp.staffapp.Adapters.MenuItemsPOSListAdapter;
import com.galtelio.jonasapp.staffapp.ExternalLibraries.bottombar.BottomBar;
import com.galtelio.jonasapp.staffapp.ExternalLibraries.bottombar.OnTabReselectListener;
import com.galtelio.jonasapp.staffapp.ExternalLibraries.bottombar.OnTabSelectListener;
import com.galtelio.jonasapp.staffapp.Fragments.SetMenuFragment;
import com.galtelio.jonasapp.staffapp.Managers.POSManager;
import com.galtelio.jonasapp.staffapp.Model.ChitEntry;
import com.galtelio.jonasapp.staffapp.Model.MenuItem;
import com.galtelio.jonasapp.staffapp.Model.PrepGroup;
import com.galtelio.jonasapp.staffapp.Model.PrepItem;
import com.galtelio.jonasapp.staffapp.Model.Seat;

import java.util.List;

public class SetTableDetailsActivity extends BasePOSwithBottomBarActivity implements SetMenuFragment.SetMenuListener, MenuItemsPOSListAdapter.MenuItemsPOSListListener {
    private String TAG = SetTableDetailsActivity.class.getSimpleName();

    /**
     * Tab positions: 0 is the table summary, seats start at 1, and the last position is
     * numberOfRootFragments - 1. INDEX_ORDER_SUMMARY is not read here.
     */
    private final int INDEX_TABLE_SUMMARY = 0;
    private final int INDEX_SEAT_1 = 1;
    private final int INDEX_SEAT_2 = 2;
    private final int INDEX_SEAT_3 = 3;
    private final int INDEX_SEAT_4 = 4;
    private final int INDEX_SEAT_5 = 5;
    private final int INDEX_ORDER_SUMMARY = 6;
    /**
     * Same position 0 as the table summary, used only in the two-tab layout without tables or
     * covers.
     */
    private final int INDEX_MEMBER_LOOKUP_WITHOUT_COVERS = 0;

    /**
     * Seat count plus two (summary and review tabs), recomputed in onCreate; for example, 3 covers
     * give 5 tabs: summary 0, seats 1 to 3, review 4.
     */
    private int numberOfRootFragments = 5;
    private ChitEntry mChitEntry;
    private ChitEntry mSelectedChitEntry;
    private boolean mHasTables = true;
    private boolean mHasCovers = true;


    /**
     * Called back through POSManager so the last tab's title follows edits made in the set-menu
     * fragment.
     */
    @Override
    public void toggleItemSelectedStatus() {
        toggleBottomBarButtonTitle();
    }

    @Override
    public void modifiedItemQuantity() {
        toggleBottomBarButtonTitle();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        POSManager posManager = POSManager.getSharedInstance();

        // Test hook: builds a fresh chit with table 2, so the screen can run without the earlier
        // steps that would create one.
        if (posManager.testSetMenuScreenWithNumberOfSeats != -1) {
            //Just for testing the Set Menu screen in isolation
            //Create the chit here
            posManager.initNewChit();
            posManager.initNestedMenuList();
            posManager.getChitEntry().setTableNumber(2);
        }


        // These must be read before setNumberOfRootFragments and setContentView, which branch on
        // them and on mChitEntry.
        mChitEntry = POSManager.getSharedInstance().getChitEntry();
        mHasTables = POSManager.getSharedInstance().isChitHasTables();
        mHasCovers = POSManager.getSharedInstance().isChitHasCovers();

        setNumberOfRootFragments();
        // The tab count is set through a static BottomBar method before setContentView and
        // super.onCreate, so it is in place before the layout is inflated.
        setBottomBarCustomNumberOfTabs();

       setContentView();
        super.onCreate(savedInstanceState);
        // Needs mFragNavController and mBottomBar, which this method only uses after
        // super.onCreate has returned.
        initFragNavControllerAndBottomBar(savedInstanceState);
        toggleBottomBarButtonTitle();
        posManager.setMenuListener = this;
        posManager.menuItemsPOSListListener = this;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only this activity's own registrations are cleared: a newer one may have set its own.
        POSManager posManager = POSManager.getSharedInstance();
        if (posManager.setMenuListener == this) posManager.setMenuListener = null;
        if (posManager.menuItemsPOSListListener == this) posManager.menuItemsPOSListListener = null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The tab count is static and shared, so it is set again on resume, and the title is
        // refreshed because the chit may have changed in another screen.
        setBottomBarCustomNumberOfTabs();
        toggleBottomBarButtonTitle();
    }

    @Override
    public int getNumberOfRootFragments() {
        return this.numberOfRootFragments;
    }

    @Override
    public Fragment getRootFragment(int index) {
        // Without the sales-area flag, or with tables or covers, the summary and review tabs have
        // no fragment and return null, because selecting them starts another activity. Seat tabs
        // get a fragment for their own seat number.
        if((!POSManager.getSharedInstance().testGetSalesAreaConfiguration)||(mHasTables||mHasCovers)) {
            // First tab is table summary, last tab is review order
            if (index == INDEX_TABLE_SUMMARY || index == this.numberOfRootFragments - 1) {
                return null;
            }

            if (index > 0 && index < this.numberOfRootFragments - 1) {
                return SetMenuFragment.newInstance("Set Menu",index);
            }
        }else{
            // Two-tab case: every index gets the fragment for seat 1.
            return SetMenuFragment.newInstance("Set Menu",1);
        }
        // Reached only for a negative index or one at or past the tab count.
        throw new IllegalStateException("Need to send an index that we know");
    }

    private void selectTabInBottomBar(int tabId) {
        int positionOfTabId = mBottomBar.findPositionForTabWithId(tabId);

        // In the two-tab layout, position 0 is member lookup and position 1 is Next or Review.
        // Both return early, so the table-summary branch below never runs for them.
        if((POSManager.getSharedInstance().testGetSalesAreaConfiguration)&&(!mHasTables)&&(!mHasCovers)){
            if(positionOfTabId == INDEX_MEMBER_LOOKUP_WITHOUT_COVERS){
                // First tab opens the member lookup
                POSManager.getSharedInstance().selectedSeatKey = 0;
                Intent memberLookUpIntent = new Intent(this, MemberLookupActivity.class);
                memberLookUpIntent.putExtra("CATEGORY", "Change Member");
                startActivity(memberLookUpIntent);
                return;
            }else{
                if (positionOfTabId == 1) {
                    tapNextOrReviewOrderButton();
                    return;
                }
            }

        }

        // The summary screen replaces this one (finish), so coming back rebuilds the tabs from the
        // chit.
        if (positionOfTabId == INDEX_TABLE_SUMMARY) {
            Intent goToSeatSummary = new Intent(this, ViewTableSummaryActivity.class);
            startActivity(goToSeatSummary);
            this.finish();
            return;
        } else {
            if (positionOfTabId == this.numberOfRootFragments - 1) {
                tapNextOrReviewOrderButton();
                return;
            } else
                mFragNavController.switchTab(positionOfTabId);
        }
    }

    private void displayChitEntryJSON() {
        ChitEntry chitEntry = POSManager.getSharedInstance().getChitEntry();
        Gson gson = new GsonBuilder()
                .excludeFieldsWithoutExposeAnnotation()
                .create();
        String chitEntryJSON = gson.toJson(chitEntry);
        Log.d(TAG, "check logs chitEntryJSON:" + chitEntryJSON + "|");
    }

    /**
     * Walks seats, then items, then prep groups and their prep items, then one more level of
     * nested groups and items. Prep groups nested deeper than that are not logged.
     */
    private void displayChitEntryLogs() {
        ChitEntry chitEntry = POSManager.getSharedInstance().getChitEntry();
        List<Seat> listSeats = chitEntry.getSeatsList();
        for (Seat s : listSeats) {

            int seatNumber = s.getSeatNumber();
            List<MenuItem> listMenuItems = s.getMenuItemsOrdered();
            Log.d(TAG, "check logs seatNumber:" + seatNumber + "|");
            for (MenuItem menuItem : listMenuItems) {
                String itemID = menuItem.getItemID();
                String itemCategory = menuItem.getItemCategory();
                String itemDescription = menuItem.getItemDescription();
                int itemQuantity = menuItem.getItemQuantityOrdered();
                List<PrepGroup> listPrepGroups = menuItem.getPrepGroupsOrdered();
                Log.d(TAG, "check logs itemID:" + itemID + "|");
                Log.d(TAG, "check logs itemCategory:" + itemCategory + "|");
                Log.d(TAG, "check logs itemDescription:" + itemDescription + "|");
                Log.d(TAG, "check logs itemQuantity:" + itemQuantity + "|");
                for (PrepGroup prepGroup : listPrepGroups) {
                    String prepGroupID = prepGroup.getGroupID();
                    String prepGroupName = prepGroup.getGroupDescription();
                    List<PrepItem> listPrepItems = prepGroup.getPrepItems();
                    Log.d(TAG, "check logs prepGroupID:" + prepGroupID + "|");
                    Log.d(TAG, "check logs prepGroupName:" + prepGroupName + "|");
                    for (PrepItem prepItem : listPrepItems) {
                        String prepItemID = prepItem.getItemID();
                        String prepItemName = prepItem.getItemDescription();
                        List<PrepGroup> listPrepGroups2 = prepItem.getPrepGroupsOrdered();
                        Log.d(TAG, "check logs prepItemID:" + prepItemID + "|");
                        Log.d(TAG, "check logs prepItemName:" + prepItemName + "|");
                        for (PrepGroup prepGroup2 : listPrepGroups2) {
                            List<PrepItem> listPrepItems2 = prepGroup2.getPrepItems();
                            for (PrepItem prepItem2 : listPrepItems2) {
                                String prepItem2ID = prepItem2.getItemID();
                                String prepItem2Name = prepItem2.getItemDescription();
                                Log.d(TAG, "check logs prepItem2ID:" + prepItem2ID + "|");
                                Log.d(TAG, "check logs prepItem2Name:" + prepItem2Name + "|");
                            }
                        }
                    }
                }
            }
        }
    }

    private void initFragNavControllerAndBottomBar(Bundle savedInstanceState) {
        // The first tab selected is seat 1 in the usual layout, or member lookup in the two-tab
        // layout.
        if (POSManager.getSharedInstance().testGetSalesAreaConfiguration) {
            if ((mHasTables || mHasCovers)) {
                mFragNavController.initialize(INDEX_SEAT_1, savedInstanceState);
                mBottomBar.selectTabAtPosition(INDEX_SEAT_1);
            } else {
                mFragNavController.initialize(INDEX_MEMBER_LOOKUP_WITHOUT_COVERS, savedInstanceState);
                mBottomBar.selectTabAtPosition(INDEX_MEMBER_LOOKUP_WITHOUT_COVERS);
            }
        }
        else{
            mFragNavController.initialize(INDEX_SEAT_1, savedInstanceState);
            mBottomBar.selectTabAtPosition(INDEX_SEAT_1);
        }

        // Reselect and select both route to selectTabInBottomBar, so tapping the already-selected
        // tab still navigates; for example, Review opens the summary again.
        mBottomBar.setOnTabReselectListener(new OnTabReselectListener() {
            @Override
            public void onTabReSelected(int tabId) {
                selectTabInBottomBar(tabId);
            }
        });

        mBottomBar.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelected(int tabId) {
                selectTabInBottomBar(tabId);
            }

        }, false);


    }


    private void tapNextOrReviewOrderButton() {
        // Uses the same three checks as toggleBottomBarButtonTitle, so the action matches the
        // title shown: with no orders and no cover, seat or member change it is Next Order,
        // otherwise Review.
        if (POSManager.getSharedInstance().isEmptyChitEntryOrders() && (!POSManager.getSharedInstance().isCoversAndSeatsChanged()) && (!POSManager.getSharedInstance().isMemberChanged())) {
            //Start Next Order Process
            Intent goToMainPosIntent = new Intent(this, MainPOSActivity.class);
            // CLEAR_TOP with SINGLE_TOP returns to an existing MainPOSActivity in the task,
            // removing the screens above it instead of stacking a new copy.
            goToMainPosIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(goToMainPosIntent);

        } else {
            Intent intent = new Intent(this, ViewOrderSummaryActivity.class);
            startActivity(intent);

        }
    }


    private void setBottomBarCustomNumberOfTabs() {
        if (POSManager.getSharedInstance().testGetSalesAreaConfiguration) {
            // With the flag on, a two-tab layout passes -1 instead of the count. Without the flag,
            // two tabs (zero covers) still pass 2.
            if (this.numberOfRootFragments == 2) {
                BottomBar.setCustomNumberOfTabs(-1);
            } else {
                BottomBar.setCustomNumberOfTabs(this.numberOfRootFragments);
            }
        }
        else{
            BottomBar.setCustomNumberOfTabs(this.numberOfRootFragments);
        }
    }

    /**
     * Neither tables nor covers gives the two-tab layout, covers without tables gives its own
     * layout, and tables with or without covers uses the default layout, as every case does when
     * the flag is off.
     */
    private void setContentView(){
        if (POSManager.getSharedInstance().testGetSalesAreaConfiguration) {
            if((!mHasTables)&&(!mHasCovers)){
                setContentView(R.layout.set_table_details_without_covers_and_tables);
            } else {
                if ((!mHasTables)&&mHasCovers) {
                    setContentView(R.layout.set_table_details_without_tables);
                }else {
                    setContentView(R.layout.set_table_details);
                }
            }
        }
        else{
            setContentView(R.layout.set_table_details);
        }
    }

    private void setNumberOfRootFragments(){
        POSManager posManager = POSManager.getSharedInstance();
        // The test seat count overrides the chit. With the flag on, the chit's seats are counted;
        // with it off, its covers are, each plus the summary and review tabs.
        if(posManager.testSetMenuScreenWithNumberOfSeats != -1) {
            this.numberOfRootFragments = posManager.testSetMenuScreenWithNumberOfSeats + 2;
        }else{
            if(posManager.testGetSalesAreaConfiguration){
                if(!mHasTables&&!mHasCovers){

                    this.numberOfRootFragments = 2;
                }else{
                    this.numberOfRootFragments = mChitEntry.getSeats() + 2;
                }
            }
            else{

                this.numberOfRootFragments = mChitEntry.getCovers() + 2;
            }
        }
    }

    private void toggleBottomBarButtonTitle() {
        // The last position always holds this button, whatever the tab count; in the two-tab
        // layout that is position 1.
        int positionOfReviewOrderButton = this.numberOfRootFragments - 1;
        if (POSManager.getSharedInstance().isEmptyChitEntryOrders() && (!POSManager.getSharedInstance().isCoversAndSeatsChanged()) && (!POSManager.getSharedInstance().isMemberChanged())) {

            mBottomBar.setBottomBarButtonTitle(positionOfReviewOrderButton, "Next Order");
            //setBottomBarButtonTitle is setting the title of the Review Order button
        } else {

            mBottomBar.setBottomBarButtonTitle(positionOfReviewOrderButton, "Review");
        }
    }


    @Override
    public void actionBarProfileButtonClickHandler(View v) {
        super.actionBarProfileButtonClickHandler(v);
        // The chit is dumped to the debug log as JSON and then as a nested walk, after the base
        // profile-button handling has run.
        displayChitEntryJSON();
        displayChitEntryLogs();
    }
}
