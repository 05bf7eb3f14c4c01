/*
 * Holds the point-of-sale session state for the staff app in one lazily created shared instance:
 * the logged-in user, the selected workstation, the sales-area configuration, menus, members,
 * back-office chits, and the chit currently being built or edited. Setup methods build the working
 * chit (chitEntry) either fresh or from a back-office chit (selectedChitEntry). Seat, member and
 * item operations then change both copies together with nestedMenuList, a per-seat copy of the
 * whole menu whose quantities mirror what each seat ordered. Request methods pack their fields
 * into one JSON string posted through NetworkAction.StaffApp, and parse methods read the replies
 * into fields and persist most of them through AppManager. Chits that fail to send go into saved
 * and offline lists kept per user and sales area, and error handling shows dialogs or toasts on
 * the activity it is given.
 */
package com.galtelio.jonasapp.staffapp.Managers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintJob;
import android.print.PrintManager;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.galtelio.jonasapp.R;
import com.galtelio.jonasapp.shared.Activities.LoginActivity;
import com.galtelio.jonasapp.shared.Managers.AppManager;
import com.galtelio.jonasapp.shared.Managers.NetworkAction;
import com.galtelio.jonasapp.shared.Managers.NetworkActionInterface;
import com.galtelio.jonasapp.shared.Utils.GlobalGson;
import com.galtelio.jonasapp.staffapp.Activities.MainPOSActivity;
import com.galtelio.jonasapp.staffapp.Activities.SetPrepOptionsActivity;
import com.galtelio.jonasapp.staffapp.Activities.ViewOrderSummaryActivity;
import com.galtelio.jonasapp.staffapp.Adapters.MenuItemsPOSListAdapter;
import com.galtelio.jonasapp.staffapp.Fragments.SetMenuFragment;
import com.galtelio.jonasapp.staffapp.Model.ChitEntry;
import com.galtelio.jonasapp.staffapp.Model.Member;
import com.galtelio.jonasapp.staffapp.Model.MenuCategory;
import com.galtelio.jonasapp.staffapp.Model.MenuItem;
import com.galtelio.jonasapp.staffapp.Model.Payment;
import com.galtelio.jonasapp.staffapp.Model.PrepGroup;
import com.galtelio.jonasapp.staffapp.Model.SalesAreaConfiguration;
import com.galtelio.jonasapp.staffapp.Model.Seat;
import com.galtelio.jonasapp.staffapp.Model.Table;
import com.galtelio.jonasapp.staffapp.Model.UserLoginDetails_POS;
import com.galtelio.jonasapp.staffapp.Model.Workstation;
import com.galtelio.jonasapp.staffapp.Utils.ChitEntryJsonDeserializer;
import com.galtelio.jonasapp.staffapp.Utils.ChitEntryJsonSerializer;

import cz.msebera.android.httpclient.util.TextUtils;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.IterableUtils;
import org.apache.commons.collections4.Predicate;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class POSManager {

    /**
     * Shown in the dialog for sign-in and workstation failures, and put in front of the offline
     * alerts, whenever isCHOorBackOfficeDown reports the back end as unreachable.
     */
    private static final String MESSAGE_POS_CHO_OR_BACKOFFICE_DOWN = "You are unable to connect your Point of Sale system, please contact Jonas Support for assistance.";

    /**
     * Created on the first getSharedInstance call. The constructor reads the state that AppManager
     * has stored at that moment, so later changes to AppManager are not picked up unless a method
     * reloads them.
     */
    private static POSManager _singleton = null;
    /**
     * Kept so that parseStaffAppAPIerrorResponse only builds a new dialog when no earlier one is
     * still showing. This stops a burst of failing calls from stacking identical dialogs.
     */
    private AlertDialog alertDialog;
    /**
     * The previous toast is cancelled before a new one is shown, so error messages replace each
     * other on screen instead of queueing one after another.
     */
    private Toast toast;
    /**
     * The working chit shown on screen. initNewChit and initNewChitWithSelectedChitEntry replace
     * it with a new object, while most seat and item methods change it in place.
     */
    private ChitEntry chitEntry;

    /*
        Each seat in a chit can only contain one type of preps. Multiple entries of the same item with the
        same prep type are combined
    */

    /**
     * Stores incremented or decremented quantity of the item in a seat.
     */

    public List<List<MenuItem>> nestedMenuList = new ArrayList<>();


    /**
     * When true, initNewChitWithSelectedChitEntry takes the number of seats from the back-office
     * chit's seat count instead of its covers.
     */
    public boolean testGetSalesAreaConfiguration;

    public boolean skipLoadingAllPOSAppData;

    public boolean prePopulateTestLogin;
    /**
     * Any value other than -1 makes initNewChit build a chit with that many pre-filled seats, the
     * first marked as owner, instead of the normal single seat.
     */
    public int testSetMenuScreenWithNumberOfSeats = -1;

    /*
        =============================================================================================================================================
        EDIT EXISTING CHIT PROPERTIES
        =============================================================================================================================================
    */
    /**
     * Set to true when an existing chit is being edited.
     **/
    public boolean isEditingAnExistingChit = false;


    /**
     * Listener slots that screens fill in. POSManager itself only stores them and never calls
     * them.
     */
    public MainPOSActivity.MyChitsListener myChitsListener = null;
    public SetPrepOptionsActivity.PrepOptionsSelectionListener prepOptionsSelectionListener = null;
    public SetMenuFragment.SetMenuListener setMenuListener = null;
    public MenuItemsPOSListAdapter.MenuItemsPOSListListener menuItemsPOSListListener = null;
    public ViewOrderSummaryActivity.ViewOrderSummaryListener viewOrderSummaryListener = null;

    /**
     * keeps track of currently selected seat
     * presses on menu items of method {@link #updateSelectedItemQuantity} operate on this seat
     **/

    public int selectedSeatKey = -1;
    /**
     * Whatever the menu list last selected. The item methods act on it only when it is a MenuItem,
     * and they edit that object directly rather than a copy.
     */
    public Object selectedMenuItem = null;
    /**
     * The chit picked from the back-office list. A non-null value means an existing chit is being
     * edited (isChitFromBackOfficeSelected). Its seat list is rebuilt by
     * initNewChitWithSelectedChitEntry and kept in step by the seat and member operations.
     */
    public ChitEntry selectedChitEntry = null;

    /**
     * Restored from AppManager when the instance is created and replaced by
     * parseStaffAppAPIresponse_AuthenticateUser. While it is null, every request method except
     * AuthenticateUser returns without sending anything.
     */
    public UserLoginDetails_POS userLoginDetails_POS;
    public List<MenuCategory> menuCategoryList;
    public List<Member> memberList;
    public List<Workstation> workstationList = new ArrayList<>();
    public Workstation selectedWorkstation;
    public SalesAreaConfiguration salesAreaConfiguration;
    /**
     * Back-office chits from the last GetChits reply, persisted through AppManager. It is cleared
     * when the server reports that there are no chits or that the shift has not started.
     */
    public List<ChitEntry> chitList;
    /**
     * The first chit of the last reply handled by parseStaffAppAPIresponse_GetChitDetails, or null
     * when that reply held no chits.
     */
    public ChitEntry chitDetail;

    /**
     * Static, so it is shared by every caller no matter which instance they hold. It is only read
     * and written through the static accessors below.
     */
    private static int chitEntryType;


    /**
     * Chits queued for resending after a failed send. The list is loaded and persisted under the
     * key made of the user ID, a dash and the sales area ID.
     */
    public List<ChitEntry> offlineChitList;
    /**
     * Chits that the back office never numbered, kept for this user and sales area. The key is the
     * same as for offlineChitList, but the list lives in a separate AppManager map.
     */
    public List<ChitEntry> savedChitList;


    public String tempAmountReceived = "0.00";


    /**
     * The order matters here. loadUserSavedChitList and loadUserOfflineChitList return early
     * unless userLoginDetails_POS and salesAreaConfiguration are set, so they must run after those
     * fields are restored. If either field is null, both chit lists stay null.
     */
    private POSManager() {
        userLoginDetails_POS = AppManager.getUserLoginDetails_POS();
        workstationList = new ArrayList<>();
        selectedWorkstation = AppManager.getSelectedWorkstation_POS();
        salesAreaConfiguration = AppManager.getSalesAreaConfiguration();
        memberList = AppManager.getMemberList_POS();
        menuCategoryList = AppManager.getMenuCategoryList_POS();
        chitList = AppManager.getChitEntryList_POS();
        chitDetail = null;
        loadUserSavedChitList();
        loadUserOfflineChitList();
    }

    /**
     * Double-checked creation. The first null test skips the lock once the instance exists. The
     * second test, inside the lock, stops two threads that both saw null from creating two
     * instances.
     */
    public static POSManager getSharedInstance() {
        if (_singleton == null) {
            synchronized (POSManager.class) {
                if (_singleton == null) {
                    _singleton = new POSManager();
                }
            }
        }
        return _singleton;
    }

    /**
     * Used to convert string representation of amount and price of items to double for calculations
     */
    public static Double getConvertedAmountOrPrice(String amountOrPrice) {
        // Commas are stripped before parsing, so " 1,234.50 " becomes "1234.50" and parses to
        // 1234.5. Blank input is treated as "0.00". Any other non-numeric text makes parseDouble
        // throw NumberFormatException.
        String convertAmountStr = amountOrPrice.replaceAll(",", "").trim();
        convertAmountStr = TextUtils.isEmpty(convertAmountStr) ? "0.00" : convertAmountStr;

        return Double.parseDouble(convertAmountStr);
    }

    /**
     * The timestamp sent with chit, payment and GetChits requests, in the "yyyyMMdd HHmm" form
     * that isMenuOrMemberExpired also parses.
     */
    public static String getCurrentDateTime_POS() {
        return AppManager.convertDateToString(Calendar.getInstance().getTime(), "yyyyMMdd HHmm");
    }


    public static int getChitEntryType() {
        return chitEntryType;
    }

    public static void setChitEntryType(int chitEntryType) {
        POSManager.chitEntryType = chitEntryType;
    }

    /**
     * @param amount say it be 2.0, 2.102453 this method formats the amount to 2 decimal point
     */

    public static String formatDecimal(String amount) {
        // The text is parsed by getConvertedAmountOrPrice first, so "1,234.5" becomes "1234.50".
        // String.format uses the default locale, so the decimal separator follows the device's
        // locale.
        Double number = getConvertedAmountOrPrice(amount);
        return String.format("%.2f", number);
    }


    /**
     * Starts a fresh, unsent guest chit for the default sales area. The seat is only created by
     * setNewChitSeatsList when the new ChitEntry already carries a seat list.
     */
    public void initNewChit() {
        isEditingAnExistingChit = false;

        // A new object, so any edits to the previous chitEntry are dropped.
        // isEditingAnExistingChit was cleared just above, so addChitToSavedChitList will add this
        // chit again when it is queued unsent.
        chitEntry = new ChitEntry();
        chitEntry.setChitOwner("Guest");
        chitEntry.setMemberNumber("");
        chitEntry.setSalesAreaDescription("Dining Room");

        chitEntry.setTableNumber(0);
        chitEntry.setCovers(0);
        chitEntry.setSeats(0);
        chitEntry.setChitSentStatus(ChitEntry.CHIT_SENT_STATUS_SAVED);

        // Test setup: -1 takes the normal path, which creates a single seat with one cover.
        if (testSetMenuScreenWithNumberOfSeats != -1) {
            chitEntry.setChitOwner("Sam Rivera");
            chitEntry.setMemberNumber("5331");
            chitEntry.setCovers(testSetMenuScreenWithNumberOfSeats);
            chitEntry.setSeats(testSetMenuScreenWithNumberOfSeats);
            List<Seat> seatList = new ArrayList<>();
            for (int m = 0; m < testSetMenuScreenWithNumberOfSeats; m++) {
                Seat m_seat = new Seat();
                m_seat.setSeatNumber(m + 1);
                if (m == 0) {
                    m_seat.setIsChitOwnerStatus(true);
                    m_seat.setMemberInfo("Sam Rivera");
                    m_seat.setMemberNumber("5331");
                } else {
                    m_seat.setMemberInfo("Guest");
                    m_seat.setMemberNumber("");
                }

                seatList.add(m_seat);
            }
            chitEntry.setSeatsList(seatList);
        } else {
            // Called with one seat and one cover. It does nothing if the fresh ChitEntry has no
            // seat list.
            setNewChitSeatsList(1, 1);
        }
    }


    /**
     * @param reinitializeMenu replaces an already initialized chit if true
     */
    public void initNewChitWithSelectedChitEntry(boolean reinitializeMenu) {
        // A chit already in progress is kept unless reinitializeMenu is true, in which case it is
        // dropped first. If selectedChitEntry is also null, the method ends with chitEntry null.
        if (chitEntry != null && !reinitializeMenu) {
            return;
        } else if (chitEntry != null && reinitializeMenu) {
            chitEntry = null;
        }

        if (selectedChitEntry != null) {
            String chitID = selectedChitEntry.getChitID();
            String chitNumber = selectedChitEntry.getChitNumber();
            String chitOwner = selectedChitEntry.getChitOwner();
            String memberNumber = selectedChitEntry.getMemberNumber();
            String salesAreaDescription = selectedChitEntry.getSalesAreaDescription();
            int tableNumber = selectedChitEntry.getTableNumber();
            int covers = selectedChitEntry.getCovers();
            int seats = selectedChitEntry.getSeats();
            List<Seat> selectedChitEntrySeats = selectedChitEntry.getSeatsList();
            String subtotal = selectedChitEntry.getSubtotal();
            String total = selectedChitEntry.getTotal();
            String taxes = selectedChitEntry.getTaxes();
            String tempGratuity = selectedChitEntry.getGratuity();
            String balance = selectedChitEntry.getBalance();

            // Only the header, the totals and the seats are copied. Any other fields of the
            // back-office chit, such as its payments, stay at the ChitEntry defaults.
            chitEntry = new ChitEntry();
            chitEntry.setChitID(chitID);
            chitEntry.setChitNumber(chitNumber);
            chitEntry.setChitOwner(chitOwner);
            chitEntry.setMemberNumber(memberNumber);
            chitEntry.setSalesAreaDescription(salesAreaDescription);
            chitEntry.setTableNumber(tableNumber);
            chitEntry.setCovers(covers);
            chitEntry.setSeats(seats);
            chitEntry.setSubtotal(subtotal);
            chitEntry.setTotal(total);
            chitEntry.setTaxes(taxes);
            chitEntry.setGratuity(tempGratuity);
            chitEntry.setBalance(balance);

            // Existing chits are treated as already sent
            chitEntry.setChitSentStatus(ChitEntry.CHIT_SENT_STATUS_SENT);

            // Example: with the flag off and covers of 3, seats 1 to 3 are created, all starting
            // as Guest with an empty member number.
            int noOfSeats = testGetSalesAreaConfiguration ? seats : covers;
            List<Seat> selectedChitSeats = new ArrayList<>();
            for (int m = 0; m < noOfSeats; m++) {
                Seat m_seat = new Seat();
                m_seat.setSeatNumber(m + 1);
                m_seat.setMemberInfo("Guest");
                m_seat.setMemberNumber("");

                selectedChitSeats.add(m_seat);
            }

            // This flag is true while no owner has been marked yet. Only the
            // first seat whose member number matches the chit's member number becomes the owner.
            boolean isChitOwnerPending = true;
            // Back-office seats are placed by seatNumber - 1, so seat 2 fills index 1. A seat
            // numbered beyond noOfSeats is skipped, and the blank Guest seat at that position
            // stays as it is.
            for (Seat m_seat : selectedChitEntrySeats) {
                int seatNumber = m_seat.getSeatNumber();
                String seatMemberNumber = m_seat.getMemberNumber();
                String memberInfo = m_seat.getMemberInfo();

                int index = seatNumber - 1;
                if (index >= selectedChitSeats.size()) {
                    continue;
                }

                Seat new_seat = selectedChitSeats.get(index);
                new_seat.setMemberInfo(memberInfo);
                new_seat.setMemberNumber(seatMemberNumber);
                // memberNumber comes from the chit header, and the comparison is exact. Example:
                // header "100" with back-office seats 2 and 3 both holding "100" marks only seat
                // 2, the first of them in list order.
                if (isChitOwnerPending && memberNumber.equals(seatMemberNumber)) {
                    isChitOwnerPending = false;
                    new_seat.setIsChitOwnerStatus(true);
                }
            }

            // This first copy carries member data only, so the working chit starts with no ordered
            // items. The items already on the back-office chit are kept in the second copy built
            // below.
            chitEntry.setSeatsList(selectedChitSeats);


            List<Seat> selectedChitItems = new ArrayList<>();
            // same seats again, this time carrying the ordered menu items for the selected chit
            for (int m = 0; m < noOfSeats; m++) {
                Seat m_seat = new Seat();
                m_seat.setSeatNumber(m + 1);
                m_seat.setMemberInfo("Guest");
                m_seat.setMemberNumber("");

                selectedChitItems.add(m_seat);
            }

            isChitOwnerPending = true;
            for (Seat m_seat : selectedChitEntrySeats) {
                int seatNumber = m_seat.getSeatNumber();
                String seatMemberNumber = m_seat.getMemberNumber();
                String memberInfo = m_seat.getMemberInfo();
                List<MenuItem> tempMenuItemsOrdered = m_seat.getMenuItemsOrdered();

                int index = seatNumber - 1;
                if (index >= selectedChitItems.size()) {
                    continue;
                }

                Seat new_seat = selectedChitItems.get(index);
                new_seat.setMemberInfo(memberInfo);
                new_seat.setMemberNumber(seatMemberNumber);
                // The MenuItem objects themselves are the ones from the back-office seat, not
                // copies. Editing one of them later also changes what the response data holds.
                new_seat.getMenuItemsOrdered().addAll(tempMenuItemsOrdered);
                if (isChitOwnerPending && memberNumber.equals(seatMemberNumber)) {
                    isChitOwnerPending = false;
                    new_seat.setIsChitOwnerStatus(true);
                }
            }


            // set selectedChitItems to selectedChitEntry seats list.
            selectedChitEntry.setSeatsList(selectedChitItems);
        }
    }


    /**
     * Empties every seat's item list on the working chit, in place. Seats, members and the
     * quantities in nestedMenuList are not touched here; clearNestedMenuList resets both.
     */
    public void clearNewChitMenuItemsOrdered() {

        if (chitEntry != null && chitEntry.getSeatsList() != null) {

            List<Seat> seatsList = chitEntry.getSeatsList();
            for (Seat seat : seatsList) {

                List<MenuItem> menuItemList = seat.getMenuItemsOrdered();
                boolean isMenuItemsOrderedEmpty = menuItemList.isEmpty();
                if (!isMenuItemsOrderedEmpty) {
                    menuItemList.clear();
                }
            }
        }
    }

    /**
     * Resizes the working chit to numberOfSeats and records the new seat and cover counts. Seats
     * cut off by a smaller size first have their orders merged into seat 1. New seats are added as
     * Guest seats numbered after the existing ones. Nothing happens if chitEntry or its seat list
     * is null.
     */
    public void setNewChitSeatsList(int numberOfSeats, int numberOfCovers) {
        if (chitEntry != null && chitEntry.getSeatsList() != null) {

            List<Seat> seatsList = chitEntry.getSeatsList();
            chitEntry.setCovers(numberOfCovers);
            chitEntry.setSeats(numberOfSeats);


            // The old size is captured before any change. The rebuild below uses it to tell reused
            // seats from new ones.
            int currentSeatsSize = seatsList.size();
            // When seats shrink, the items of each seat dropped, and of the matching seat in the
            // back-office copy, are folded into seat 1 before the list is cut down to
            // numberOfSeats.
            if (numberOfSeats < currentSeatsSize) {
                // Walks from the last seat down to index numberOfSeats and never touches index 0.
                // Example: 4 seats cut to 2 merges seat 4, then seat 3, into seat 1. With
                // numberOfSeats 0 the loop still stops at index 1, so seat 1 receives everything,
                // but the rebuild below then gives an empty list.
                for (int r = currentSeatsSize - 1; r >= numberOfSeats && r >= 1; r--) {
                    Seat my_newSeat = seatsList.get(0);
                    Seat remSeat = seatsList.get(r);

                    // The matching seat of the back-office copy is folded into seat 1 first and
                    // removed from selectedChitEntry, so both seat lists shrink together.
                    my_newSeat = checkRemovedSeatOrderInSelectedChit(remSeat, my_newSeat);

                    List<MenuItem> remSeatMenuItemsOrdered = remSeat.getMenuItemsOrdered();
                    boolean isMerged = false;
                    if (remSeatMenuItemsOrdered.size() > 0) {
                        for (int m = 0; m < remSeatMenuItemsOrdered.size(); m++) {

                            MenuItem remMenuItem = remSeatMenuItemsOrdered.get(m);
                            isMerged = false;
                            for (int n = 0; n < my_newSeat.getMenuItemsOrdered().size(); n++) {
                                // Items merge only when the IDs match and both entries have prep
                                // groups or both have none. Example: seat 1 has 2 of item A
                                // without preps and seat 3 has 1 of item A without preps, so seat
                                // 1 ends with 3. A prepped A and an unprepped A stay as separate
                                // entries.
                                if (my_newSeat.getMenuItemsOrdered().get(n).getItemID().equals(remMenuItem.getItemID())) {
                                    // Now check if prep types are same.

                                    if ((menuItemHasPreps(remMenuItem) &&
                                            !menuItemHasPreps(my_newSeat.getMenuItemsOrdered().get(n)))
                                            ||
                                            (!menuItemHasPreps(remMenuItem) &&
                                                    menuItemHasPreps(my_newSeat.getMenuItemsOrdered().get(n)))
                                            ) {
                                        isMerged = false;
                                    } else {
                                        int previousQuantity = my_newSeat.getMenuItemsOrdered().get(n).getItemQuantityOrdered();

                                        my_newSeat.getMenuItemsOrdered().get(n).setItemQuantityOrdered(
                                                (previousQuantity + remMenuItem.getItemQuantityOrdered()));
                                        isMerged = true;
                                    }

                                }
                            }
                            // When nothing matched, the removed seat's own MenuItem object is
                            // moved into seat 1 as is.
                            if (!isMerged) {
                                my_newSeat.getMenuItemsOrdered().add(remMenuItem);
                            }
                        }
                    }

                    // Ownership is moved to seat 1 so the chit still has an owner seat after the
                    // owner's seat is removed. Seat 1's member name and number are left unchanged.
                    if (remSeat.getIsChitOwnerStatus()) {
                        my_newSeat.setIsChitOwnerStatus(true);
                    }

                    seatsList.set(0, my_newSeat);
                }
            }

            List<Seat> selectedChitSeats = new ArrayList<>();
            Seat m_seat;
            // Existing seats are reused in order up to the old size, and anything past
            // numberOfSeats is not copied. Example: 2 seats grown to 4 keep seats 1 and 2 and add
            // Guest seats 3 and 4.
            for (int m = 0; m < numberOfSeats; m++) {
                if (m < currentSeatsSize) {
                    m_seat = seatsList.get(m);
                } else {
                    m_seat = new Seat();
                    m_seat.setSeatNumber(m + 1);
                    m_seat.setMemberInfo("Guest");
                    m_seat.setMemberNumber("");
                }


                selectedChitSeats.add(m_seat);
            }
            // The list object is replaced, so any reference held to the old seat list no longer
            // reflects the chit.
            chitEntry.setSeatsList(selectedChitSeats);
        }
    }

    /**
     * Uses the same merge rule as setNewChitSeatsList, but takes the items from the back-office
     * seat with the same number as remSeat and then removes that seat from selectedChitEntry. It
     * does nothing when the back-office chit is null or has no ordered items on any seat. newSeat
     * is changed in place and returned.
     */
    private Seat checkRemovedSeatOrderInSelectedChit(Seat remSeat, Seat newSeat) {
        if (!isEmptySelectedChitEntryOrders()) {

            // The seat is matched by seat number, not by position, so the lookup still works after
            // the seats have been reordered.
            Seat selectedChitSeat = IterableUtils.find(selectedChitEntry.getSeatsList(), new Predicate<Seat>() {
                @Override
                public boolean evaluate(Seat seat) {
                    return seat.getSeatNumber() == remSeat.getSeatNumber();
                }
            });

            if (selectedChitSeat != null) {
                List<MenuItem> remSeatMenuItemsOrdered = selectedChitSeat.getMenuItemsOrdered();

                boolean isMerged = false;
                if (remSeatMenuItemsOrdered.size() > 0) {
                    for (int m = 0; m < remSeatMenuItemsOrdered.size(); m++) {

                        MenuItem remMenuItem = remSeatMenuItemsOrdered.get(m);
                        isMerged = false;
                        for (int n = 0; n < newSeat.getMenuItemsOrdered().size(); n++) {
                            if (newSeat.getMenuItemsOrdered().get(n).getItemID().equals(remMenuItem.getItemID())) {
                                // Now check if prep types are same.

                                if ((menuItemHasPreps(remMenuItem) &&
                                        !menuItemHasPreps(newSeat.getMenuItemsOrdered().get(n)))
                                        ||
                                        (!menuItemHasPreps(remMenuItem) &&
                                                menuItemHasPreps(newSeat.getMenuItemsOrdered().get(n)))
                                        ) {
                                    isMerged = false;
                                } else {
                                    int previousQuantity = newSeat.getMenuItemsOrdered().get(n).getItemQuantityOrdered();

                                    newSeat.getMenuItemsOrdered().get(n).setItemQuantityOrdered((previousQuantity + remMenuItem.getItemQuantityOrdered()));
                                    isMerged = true;
                                }
                            }
                        }
                        if (!isMerged) {
                            newSeat.getMenuItemsOrdered().add(remMenuItem);
                        }
                    }
                }

                // Removing the seat shrinks the back-office seat list, keeping its length in step
                // with the working chit's reduced seat count.
                selectedChitEntry.getSeatsList().remove(selectedChitSeat);
            }
        }
        return newSeat;
    }


    // New Chit Entry
    public ChitEntry getChitEntry() {
        return chitEntry;
    }

    public void setChitEntry(ChitEntry m_chitEntry) {
        chitEntry = m_chitEntry;
    }


    /**
     * Reads the flag that handleOfflineChitsForResettling sets when a member-charge settlement is
     * queued offline. It is false when there is no working chit.
     */
    public boolean hasChitBeenAttemptedOfflineSettlement() {
        if (chitEntry != null) {
            return chitEntry.getIsOfflineSettlementAttempted();
        }
        return false;
    }

    /**
     * A chit counts as sent once the back office has given it a chit number or a chit ID; either
     * one being non-empty is enough. The saved-list and offline-list methods use this to choose
     * between matching by chit number and matching by object equality.
     */
    public boolean hasChitBeenSentToBackOffice(ChitEntry m_chitEntry) {

        boolean retBool = false;
        if (m_chitEntry != null) {
            String chitID = m_chitEntry.getChitID();
            String chitNumber = m_chitEntry.getChitNumber();
            if (!TextUtils.isEmpty(chitNumber) || !TextUtils.isEmpty(chitID)) {
                retBool = true;
            }
        }
        return retBool;
    }


    /**
     * Returns false when the chit is not flagged as queued offline. It also returns false when the
     * chit is flagged, is still found in offlineChitList, and is not being resent in the
     * background. Every other case, such as a flagged chit that is no longer in the list, returns
     * true.
     */
    public boolean hasOfflineChitBeenResentOrIsBeingResent(ChitEntry m_chitEntry) {
        Log.d("POSManager", "offli hasOfflineChitBeenResentOrIsBeingResent 1");
        boolean retBool = true;

        boolean isOfflineChit = isOfflineChit(m_chitEntry);
        if (isOfflineChit) {
            Log.d("POSManager", "offli hasOfflineChitBeenResentOrIsBeingResent 2");

            // check to see if chit is still in offline list
            boolean isEmptyChitList = (offlineChitList == null || offlineChitList.isEmpty());

            Log.d("POSManager", "offli hasOfflineChitBeenResentOrIsBeingResent isEmptyChitList:" + isEmptyChitList + "|");
            ChitEntry tempChit = null;
            Predicate<ChitEntry> predicate = null;
            // Sent chits are looked up by chit number, because the queued entry may be a different
            // object. Unsent chits have no number, so they are found with indexOf, which relies on
            // ChitEntry's equals.
            if (hasChitBeenSentToBackOffice(m_chitEntry)) {
                final String chitNumber = m_chitEntry.getChitNumber();

                predicate = new Predicate<ChitEntry>() {
                    @Override
                    public boolean evaluate(ChitEntry chitEntry) {
                        return chitEntry.getChitNumber().equals(chitNumber);

                    }
                };

                tempChit = IterableUtils.find(offlineChitList, predicate);
            } else {

                int index = offlineChitList.indexOf(m_chitEntry);
                if (index != -1) {
                    tempChit = offlineChitList.get(index);
                }
            }


            boolean isChitFound = tempChit != null;  // denotes if chit was found in offline list
            // A chit that is missing from the list is treated as not being resent.
            boolean isChitBeingResentInBackground = isChitFound ? tempChit.getIsChitBeingResentInBackground() : false;  // if chit is being resent in the background

            Log.d("POSManager", "offli hasOfflineChitBeenResentOrIsBeingResent isChitFound:" + isChitFound + "|");
            Log.d("POSManager", "offli hasOfflineChitBeenResentOrIsBeingResent isChitBeingResentInBackground:"
                    + isChitBeingResentInBackground + "|");
            // All three conditions must hold for false. An empty list, a missing chit, or a resend
            // in progress each leave the result at true.
            if (!isEmptyChitList && isChitFound && !isChitBeingResentInBackground) {
                // chit is in ofline chit list and is not being currently resent in background
                retBool = false;
            }
        } else {
            retBool = false;
        }

        return retBool;

    }

    /**
     * Logged in means the stored token is non-empty. logoutUser and the session-expiry handling
     * both set the token to "".
     */
    public boolean isUserLoggedIn() {
        String authenticationToken_POS = AppManager.getAuthenticationToken_POS();

        return !TextUtils.isEmpty(authenticationToken_POS);
    }

    public boolean isChitFromBackOfficeSelected() {
        return selectedChitEntry != null;
    }


    /**
     * Offline status is read from the chit's own queue flag, which addChitToOfflineChitList sets.
     * A null chit counts as not offline.
     */
    public boolean isOfflineChit(ChitEntry m_chitEntry) {
        Log.d("POSManager", "offli isOfflineChit 1");
        boolean retBool = false;

        if (m_chitEntry != null) {
            Log.d("POSManager", "offli isOfflineChit 2");
            retBool = m_chitEntry.getIsChitInOfflineQueue();

            Log.d("POSManager", "offli isOfflineChit 5 isChitInOfflineQueue:" + retBool + "|");
        }

        return retBool;
    }


    /**
     * For a back-office chit, covers apply when the sales area uses covers or the chit already has
     * a non-zero cover count. For a new chit, only the configuration decides. The result is false
     * when either the configuration or the working chit is missing.
     */
    public boolean isChitHasCovers() {
        boolean retBool = false;

        if (salesAreaConfiguration != null && chitEntry != null) {
            if (isChitFromBackOfficeSelected()) {
                int covers = chitEntry.getCovers();

                retBool = salesAreaConfiguration.getHasCovers();
                retBool = (covers != 0) ? true : retBool;

            } else {
                retBool = salesAreaConfiguration.getHasCovers();
            }
        }
        return retBool;
    }


    /**
     * For a back-office chit, only its table number decides (non-zero means it uses tables) and
     * the configuration flag is ignored. For a new chit, the configuration's table flag is used.
     */
    public boolean isChitHasTables() {
        boolean retBool = false;

        if (salesAreaConfiguration != null && chitEntry != null) {

            if (isChitFromBackOfficeSelected()) {

                int tableNumber = chitEntry.getTableNumber();
                retBool = (tableNumber != 0) ? true : retBool;

            } else {
                retBool = salesAreaConfiguration.getHasTables();
            }
        }
        return retBool;
    }

    /**
     * @return true if no seat has ordered menu items
     */
    public boolean isEmptyChitEntryOrders() {
        return isEmptyChitEntryOrders(chitEntry);
    }


    /**
     * Compares the working chit with the back-office chit. In a sales area that uses covers but
     * not tables, only the cover count matters. Otherwise a change of either covers or table
     * number counts. The result is false when either chit is missing.
     */
    public boolean isCoversAndSeatsChanged() {
        if (!salesAreaConfiguration.getHasTables() && salesAreaConfiguration.getHasCovers()) {

            if (selectedChitEntry != null && chitEntry != null) {
                return selectedChitEntry.getCovers() != chitEntry.getCovers();
            }

        } else {
            if (selectedChitEntry != null && chitEntry != null) {
                return selectedChitEntry.getCovers() != chitEntry.getCovers()
                        || selectedChitEntry.getTableNumber() != chitEntry.getTableNumber();
            }
        }


        return false;
    }

    /**
     * @return true if no seat has ordered menu items
     */
    public boolean isEmptySelectedChitEntryOrders() {
        return isEmptyChitEntryOrders(selectedChitEntry);
    }

    /**
     * @param m_chitEntry
     * @return true if no seat has ordered menu items
     */
    public boolean isEmptyChitEntryOrders(ChitEntry m_chitEntry) {

        // A null chit counts as empty. Otherwise the loop returns false at the first seat that has
        // any item, so a chit whose only items are on its last seat still reports non-empty.
        boolean retBool = true;
        if (m_chitEntry != null) {
            for (Seat seat : m_chitEntry.getSeatsList()) {
                List<MenuItem> menuItemList = seat.getMenuItemsOrdered();
                if (!menuItemList.isEmpty()) {
                    return false;
                }

            }
        }
        return retBool;
    }


    /**
     * A list that was never loaded counts as empty.
     */
    public boolean isEmptyOfflineSentChitList() {
        boolean retBool = true;
        if (offlineChitList != null) {
            retBool = offlineChitList.isEmpty();
        }

        return retBool;
    }

    /**
     * Clears memory only. The persisted copy stays as it was until updateUserOfflineChitList runs.
     */
    public void clearOfflineChits() {
        if (offlineChitList != null) {
            offlineChitList.clear();
        }
    }


    /**
     * Sets the offline-queue flag on the chit's entry in the list it belongs to: unsent chits are
     * looked up in savedChitList by equals, sent chits in chitList by chit number. The passed
     * object changes only if it is that same entry, and neither list is written back to AppManager
     * here.
     */
    public void updateChitIsOfflinePropertyFromSavedOrSentChitList(ChitEntry m_chitEntry, boolean isOffline) {
        if (m_chitEntry != null) {

            Log.d("POSManager", "offli updateChitIsOfflinePropertyFromSavedOrSentChitList 1");
            if (!hasChitBeenSentToBackOffice(m_chitEntry)) {
                Log.d("POSManager", "offli updateChitIsOfflinePropertyFromSavedOrSentChitList 2");

                if (savedChitList != null && savedChitList.size() > 0) {
                    Log.d("POSManager", "offli updateChitIsOfflinePropertyFromSavedOrSentChitList 3");
                    int index = savedChitList.indexOf(m_chitEntry);

                    if (index != -1) {
                        ChitEntry tempChit = savedChitList.get(index);
                        tempChit.setIsChitInOfflineQueue(isOffline);
                        Log.d("POSManager", "offli updateChitIsOfflinePropertyFromSavedOrSentChitList 4");
                    }
                }
            } else {

                if (chitList != null && chitList.size() > 0) {
                    Log.d("POSManager", "offli updateChitIsOfflinePropertyFromSavedOrSentChitList 5");

                    final String chitNumber = m_chitEntry.getChitNumber();

                    Predicate<ChitEntry> predicate = new Predicate<ChitEntry>() {
                        @Override
                        public boolean evaluate(ChitEntry chitEntry) {
                            return chitEntry.getChitNumber().equals(chitNumber);
                        }
                    };

                    ChitEntry tempChit = IterableUtils.find(chitList, predicate);

                    if (tempChit != null) {
                        tempChit.setIsChitInOfflineQueue(isOffline);
                        Log.d("POSManager", "offli updateChitIsOfflinePropertyFromSavedOrSentChitList 6");
                    }
                    Log.d("POSManager", "offli updateChitIsOfflinePropertyFromSavedOrSentChitList 7");
                }


            }

        }
    }

    /**
     * The expiry stamp is read from the first category or member only, because the parse methods
     * give every entry the same reply-level cacheExpiryDateTime. An empty list gives "", which
     * fails to parse, so missing data counts as not expired.
     */
    public boolean isMenuOrMemberExpired(boolean isForMenu) {
        String expirationDateTime;
        if (isForMenu) {
            expirationDateTime = menuCategoryList.size() > 0 ? menuCategoryList.get(0).getCacheExpiryDateTime() : "";
        } else
            expirationDateTime = memberList.size() > 0 ? memberList.get(0).getCacheExpiryDateTime() : "";

        String currentDate = getCurrentDate();
        long expiryTime = 0;

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd HHmm");
        Log.d("expiry", "isMenuOrMemberExpired: " + expirationDateTime + "   " + isForMenu);
        try {
            Date expiryDate = dateFormat.parse(expirationDateTime);
            Date current = dateFormat.parse(currentDate);
            Log.d("expiry", "isMenuOrMemberExpired: " + expirationDateTime);

            // calculate differnece
            long diff = expiryDate.getTime() - current.getTime();
            expiryTime = diff;

            Log.d("expiry", "isMenuOrMemberExpired: " + diff);

        } catch (Exception e) {
            // A stamp that cannot be parsed counts as not expired, so the cached data keeps being
            // used.
            e.printStackTrace();
            return false;
        }

        // Expired only when the expiry is strictly before now. Both sides are cut to the minute,
        // so an expiry one minute before now gives -60000 ms and returns true, while the same
        // minute gives 0 and counts as still valid.
        return expiryTime < 0;
    }

    /**
     * Uses the same pattern as getCurrentDateTime_POS but formats directly, with the device's
     * default time zone, so the two sides of the expiry comparison match.
     */
    public String getCurrentDate() {
        Calendar calendar = Calendar.getInstance();
        Date date = calendar.getTime();
        // create the date/time formatters
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd HHmm");

        return dateFormat.format(date);
    }


    /**
     * @param menuItem
     * @return true if the menu item has a prep type
     */
    public boolean menuItemHasPreps(MenuItem menuItem) {

        // Decided by the prep groups the item offers (itemPrepGroups), not by the preps chosen for
        // it, which editSelectedItemPreps stores separately.
        boolean retBool = false;

        List<PrepGroup> prepGroupsList = menuItem.getItemPrepGroups();
        if (!prepGroupsList.isEmpty()) {
            retBool = true;
        }

        return retBool;
    }

    /**
     * True when there is no chit, no seat list, or at most one seat.
     */
    public boolean isSingleMemberInChit() {

        if (chitEntry == null || chitEntry.getSeatsList() == null ||
                chitEntry.getSeatsList().size() <= 1) {
            return true;
        }
        return false;
    }

    /**
     * Member changes are allowed by default when no configuration is loaded. Otherwise the sales
     * area's assign-member-by-seat flag decides.
     */
    public boolean allowChangingMemberInChit() {
        boolean retBool = true;
        if (salesAreaConfiguration != null) {
            retBool = salesAreaConfiguration.getAssignMemberBySeat();
        }
        return retBool;
    }

    /**
     * Picks the seat count from the sales area. Tables without covers take the seat count of the
     * table whose number matches the chit's table, or 1 if none matches. Covers, with or without
     * tables, use numberOfCovers, with 0 treated as 1. Neither gives 1 seat. The seats are then
     * resized and nestedMenuList rebuilt so the two stay aligned. Nothing happens without a chit
     * or a configuration.
     */
    public void setNewChitSeatsListBasedOnCovers(int numberOfCovers) {
        if (chitEntry != null) {

            if (salesAreaConfiguration != null) {

                boolean hasTables = salesAreaConfiguration.getHasTables();
                boolean hasCovers = salesAreaConfiguration.getHasCovers();


                int numberOfChitSeats = 1;

                if ((hasTables || hasCovers)) {
                    if (hasTables && !hasCovers) {

                        final int chitTableNumber = chitEntry.getTableNumber();
                        List<Table> tableList = salesAreaConfiguration.getTables();
                        if (tableList != null && tableList.size() > 0) {


                            Table selectedTable = IterableUtils.find(tableList, new Predicate<Table>() {
                                @Override
                                public boolean evaluate(Table table) {
                                    return table.getTableNumber() == chitTableNumber;
                                }
                            });

                            if (selectedTable != null) {
                                numberOfChitSeats = selectedTable.getSeats();
                            }

                        }

                    } else {

                        // Example: 4 covers give 4 seats, while 0 covers still give 1 seat, so the
                        // chit always has at least one.
                        numberOfChitSeats = numberOfCovers != 0 ? numberOfCovers : 1;
                    }

                }

                // numberOfCovers is recorded unchanged, so a sales area with tables only still
                // stores whatever cover count was passed in.
                setNewChitSeatsList(numberOfChitSeats, numberOfCovers);
                initNestedMenuList();

            }


        }
    }


    /**
     * Builds one list per seat holding every menu item of every category, in category order and
     * then item order, so index i of nestedMenuList matches seat i of the working chit. Each entry
     * is a new MenuItem. When the seat already ordered an item with that ID, the quantity and prep
     * groups come from the ordered item; otherwise they come from the menu. Nothing happens if the
     * chit, its seat list or the menu list is missing.
     */
    public void initNestedMenuList() {
        if (chitEntry != null && chitEntry.getSeatsList() != null && menuCategoryList != null) {

            // The old list is emptied before it is replaced, so anything still holding a reference
            // to it sees an empty list.
            if (nestedMenuList != null) {
                nestedMenuList.clear();
                nestedMenuList = null;
            }

            nestedMenuList = new ArrayList<>();

            MenuItem selectedMenuItem;
            for (int m = 0; m < chitEntry.getSeatsList().size(); m++) {

                List<MenuItem> my_menuItemList = new ArrayList<MenuItem>();
                List<MenuItem> existingMenuItemList = chitEntry.getSeatsList().get(m).getMenuItemsOrdered();
                for (int n = 0; n < menuCategoryList.size(); n++) {
                    MenuCategory my_menuCategory = menuCategoryList.get(n);
                    // eliminate white space in category description
                    String my_categoryDescription = my_menuCategory.getCategoryDescription().trim().replaceAll(" +", " ");
                    List<MenuItem> categoryMenuItemList = my_menuCategory.getCategoryItems();
                    for (int p = 0; p < categoryMenuItemList.size(); p++) {
                        final MenuItem categoryMenuItem = categoryMenuItemList.get(p);
                        Predicate<MenuItem> predicate = new Predicate<MenuItem>() {
                            @Override
                            public boolean evaluate(MenuItem menuItem) {
                                return menuItem.getItemID().equals(categoryMenuItem.getItemID());
                            }
                        };

                        // Only the first ordered entry with that ID is used. A seat holding two
                        // prep variants of one item therefore starts with the first variant's
                        // quantity here.
                        MenuItem existingMenuItem = IterableUtils.find(existingMenuItemList, predicate);
                        if (existingMenuItem != null) {
                            selectedMenuItem = existingMenuItem;
                        } else {
                            selectedMenuItem = categoryMenuItemList.get(p);
                        }

                        // eliminate white space in menu item description
                        String itemID = selectedMenuItem.getItemID();
                        String itemDescription = selectedMenuItem.getItemDescription().trim().replaceAll(" +", " ");
                        String itemPriceRetail = selectedMenuItem.getItemPriceRetail();
                        int itemQuantityOrdered = selectedMenuItem.getItemQuantityOrdered();
                        List<PrepGroup> itemPrepGroups = selectedMenuItem.getItemPrepGroups();

                        MenuItem my_menuItem = new MenuItem();
                        my_menuItem.setItemID(itemID);
                        my_menuItem.setItemCategory(my_categoryDescription);
                        my_menuItem.setItemDescription(itemDescription);
                        my_menuItem.setItemPriceRetail(itemPriceRetail);
                        my_menuItem.setItemPriceMember(itemPriceRetail);
                        my_menuItem.setItemPrepGroups(itemPrepGroups);
                        my_menuItem.setItemQuantityOrdered(itemQuantityOrdered);
                        my_menuItemList.add(my_menuItem);
                    }
                }

                nestedMenuList.add(my_menuItemList);

            }
        }
    }


    /**
     * Sets to 0 the nestedMenuList quantity of every item the working chit's seats have ordered,
     * then empties each seat's item list. The seat list for each seat is found at seatNumber - 1,
     * so seat numbers must match list positions; switchSeats keeps them matched.
     */
    public void clearNestedMenuList() {
        if (chitEntry != null && nestedMenuList != null) {

            int seatNumber;
            int index;
            for (Seat seat : chitEntry.getSeatsList()) {
                seatNumber = seat.getSeatNumber();
                index = seatNumber - 1;


                List<MenuItem> menuItemsOrdered = seat.getMenuItemsOrdered();
                for (MenuItem m_menuItem : menuItemsOrdered) {

                    final String itemID = m_menuItem.getItemID();
                    Collection menuItemList = CollectionUtils.select(nestedMenuList.get(index), new Predicate<MenuItem>() {
                        @Override
                        public boolean evaluate(MenuItem menuItem) {
                            return menuItem.getItemID().equals(itemID);
                        }
                    });

                    if (menuItemList != null) {
                        List<MenuItem> list = new ArrayList<>(menuItemList);
                        list.get(0).setItemQuantityOrdered(0);

                        int size = list.size();
                        for (int i = 1; i < size; i++) {
                            list.get(i).setItemQuantityOrdered(0);
                        }
                    }

                }

                menuItemsOrdered.clear();
            }
        }
    }

    /**
     * Lines up the working chit's seats with the back-office chit. If covers, table and members
     * are unchanged, the working seats are put in back-office order: each is matched by member
     * number (guest seats match the first remaining guest seat) and takes that seat's number and
     * owner flag, and working seats with no match are dropped. Otherwise the working seats keep
     * their order and only the owner flag is worked out again from the working chit's member
     * number. The seat count is then set to the size of the result.
     */
    public void syncChitEntryWithBackOffice() {
        if (selectedChitEntry != null && chitEntry != null) {

            List<Seat> syncedSeats = new ArrayList<>();
            List<Seat> chitEntrySeats = chitEntry.getSeatsList();
            List<Seat> selectedChitEntrySeats = selectedChitEntry.getSeatsList();

            // seat numbers are compared as numbers, so seat 10 comes after seat 9
            Comparator<Seat> seatNumberComparator = new Comparator<Seat>() {
                @Override
                public int compare(Seat seat1, Seat seat2) {
                    return Integer.compare(seat1.getSeatNumber(), seat2.getSeatNumber());
                }
            };
            // Both lists are sorted in place, so selectedChitEntry's own seat order changes too.
            Collections.sort(selectedChitEntrySeats, seatNumberComparator);
            Collections.sort(chitEntrySeats, seatNumberComparator);

            if (!isCoversAndSeatsChanged() && !isMemberChanged()) {
                // keep the seat order of the back office chit
                String chitOwnerMemberNumber = selectedChitEntry.getMemberNumber();
                boolean isChitOwnerPending = true;
                for (Seat selectedSeat : selectedChitEntrySeats) {
                    final String memberNumber = selectedSeat.getMemberNumber();
                    int seatNumber = selectedSeat.getSeatNumber();

                    // Only the first seat with the owner's member number becomes owner. Because
                    // the lists are sorted, two seats holding "100" mark only the lower-numbered
                    // one.
                    boolean isChitOwner = isChitOwnerPending && chitOwnerMemberNumber.equals(memberNumber);
                    if (isChitOwner) {
                        isChitOwnerPending = false;
                    }

                    Seat matchingSeat;
                    // A guest seat, with an empty member number, pairs with the first remaining
                    // working seat that is also a guest, so guests are matched in seat-number
                    // order.
                    if (TextUtils.isEmpty(memberNumber)) {
                        matchingSeat = IterableUtils.find(chitEntrySeats, new Predicate<Seat>() {
                            @Override
                            public boolean evaluate(Seat seat) {
                                return TextUtils.isEmpty(seat.getMemberNumber());
                            }
                        });
                    } else {
                        matchingSeat = IterableUtils.find(chitEntrySeats, new Predicate<Seat>() {
                            @Override
                            public boolean evaluate(Seat seat) {
                                return seat.getMemberNumber().equals(memberNumber);
                            }
                        });
                    }

                    if (matchingSeat != null) {
                        selectedSeat.setIsChitOwnerStatus(isChitOwner);
                        matchingSeat.setIsChitOwnerStatus(isChitOwner);
                        matchingSeat.setSeatNumber(seatNumber);
                        syncedSeats.add(matchingSeat);
                        // Removing the matched seat stops two back-office seats, for example two
                        // guests, from claiming the same working seat.
                        chitEntrySeats.remove(matchingSeat);
                    }
                }
            } else {
                // Here the owner comes from the working chit's header, because the chit owner may
                // have been changed on this device.
                String chitOwnerMemberNumber = chitEntry.getMemberNumber();
                boolean isChitOwnerPending = true;
                for (Seat seat : chitEntrySeats) {
                    boolean isChitOwner = isChitOwnerPending && chitOwnerMemberNumber.equals(seat.getMemberNumber());
                    if (isChitOwner) {
                        isChitOwnerPending = false;
                    }

                    seat.setIsChitOwnerStatus(isChitOwner);
                    syncedSeats.add(seat);
                }
            }

            chitEntry.setSeatsList(syncedSeats);
            chitEntry.setSeats(syncedSeats.size());
        }
    }

    /**
     * Applies the same change to the working chit and to the back-office copy so the two stay
     * consistent. A null member resets the owner seat to Guest with an empty member number.
     */
    public void assignChitOwner(Member member) {

        assignMember(chitEntry, member, -1, true);
        assignMember(selectedChitEntry, member, -1, true);
    }

    /**
     * Sets the member on the seat at index in both chits. If that seat is the owner seat, the chit
     * header's owner name and member number change as well.
     */
    public void assignMember(Member member, int index) {

        assignMember(chitEntry, member, index, false);
        assignMember(selectedChitEntry, member, index, false);
    }

    /**
     * Owner assignment passes index -1, which always passes the index < size check. For other
     * calls, an index at or past the seat count is ignored. The seat's member info is the first
     * name, a space and the last name.
     */
    private void assignMember(ChitEntry m_chitEntry, Member m_member, int index, boolean shouldAssignChitOwner) {

        if (m_chitEntry != null) {
            List<Seat> chitEntrySeats = m_chitEntry.getSeatsList();

            if (chitEntrySeats != null) {
                int size = chitEntrySeats.size();
                if (index < size) {
                    String memberInfo = (m_member != null) ? m_member.getFirstName() + " " + m_member.getLastName() : "Guest";
                    String memberNumber = (m_member != null) ? m_member.getMemberNumber() : "";
                    Seat selectedSeat = null;
                    boolean shouldAssignOwner = false;
                    if (shouldAssignChitOwner) {

                        Predicate<Seat> predicate = new Predicate<Seat>() {
                            @Override
                            public boolean evaluate(Seat seat) {
                                return seat.getIsChitOwnerStatus();
                            }
                        };

                        // The member goes to the seat already flagged as owner. If no seat is
                        // flagged, seat 1 is flagged and used.
                        selectedSeat = IterableUtils.find(chitEntrySeats, predicate);

                        if (selectedSeat == null) {
                            // probably wont happen unless something goes wrong
                            selectedSeat = chitEntrySeats.get(0);
                            selectedSeat.setIsChitOwnerStatus(true);
                        }

                        shouldAssignOwner = true;
                    } else {
                        selectedSeat = chitEntrySeats.get(index);
                        shouldAssignOwner = selectedSeat.getIsChitOwnerStatus();
                    }


                    if (shouldAssignOwner) {
                        m_chitEntry.setChitOwner(memberInfo);
                        m_chitEntry.setMemberNumber(memberNumber);
                    }
                    selectedSeat.setMemberInfo(memberInfo);
                    selectedSeat.setMemberNumber(memberNumber);

                }
            }


        }
    }


    /**
     * oldIndex comes from the seat's number. Example: seat 3 with newIndex 0 swaps positions 2 and
     * 0 in nestedMenuList and in both chits' seat lists, then renumbers so the moved seat becomes
     * seat 1 and the former seat 1 becomes seat 3.
     */
    public void switchSeats(Seat selectedSeat, int newIndex) {
        int oldIndex = selectedSeat.getSeatNumber() - 1;
        Collections.swap(nestedMenuList, oldIndex, newIndex);

        switchSeats(chitEntry, selectedSeat, oldIndex, newIndex);
        switchSeats(selectedChitEntry, selectedSeat, oldIndex, newIndex);
    }

    /**
     * newSeat and oldSeat are read before the swap, then renumbered to match their new positions.
     * selectedSeat is renumbered in each call as well, so it ends with number newIndex + 1
     * whichever list it came from.
     */
    private void switchSeats(ChitEntry m_chitEntry, Seat selectedSeat, int oldIndex, int newIndex) {
        if (m_chitEntry != null && m_chitEntry.getSeatsList() != null) {

            List<Seat> chitEntrySeats = m_chitEntry.getSeatsList();
            Seat newSeat = chitEntrySeats.get(newIndex);
            Seat oldSeat = chitEntrySeats.get(oldIndex);
            Collections.swap(chitEntrySeats, oldIndex, newIndex);
            newSeat.setSeatNumber(oldIndex + 1);
            selectedSeat.setSeatNumber(newIndex + 1);
            oldSeat.setSeatNumber(newIndex + 1);
        }
    }

    /**
     * Stores the chosen preps on the selected MenuItem object itself; no quantities are
     * recalculated. It returns early when the seat's nested list is empty or the selection is not
     * a MenuItem. selectedSeatKey must be a valid seat index, because it is used before those
     * checks.
     */
    public void editSelectedItemPreps(List<PrepGroup> prepGroupList) {
        POSManager posManager = POSManager.getSharedInstance();
        int seatIndex = posManager.selectedSeatKey;
        Object selectedMenuItem = posManager.selectedMenuItem;

        List<MenuItem> nestedListSeat = posManager.nestedMenuList.get(seatIndex);
        if (nestedListSeat.isEmpty() || selectedMenuItem == null ||
                !(selectedMenuItem instanceof MenuItem)) {
            return;
        }

        MenuItem m_menuItem = (MenuItem) selectedMenuItem;
        m_menuItem.setPrepGroupsOrdered(prepGroupList);
    }


    /**
     * Sets the quantity of the selected item on the selected seat and mirrors it into
     * nestedMenuList. A quantity equal to the current one does nothing. A quantity of 0 removes
     * the item from the seat completely. Any other value updates the ordered item in place.
     */
    public void updateSelectedItemQuantity(int quantity) {

        POSManager posManager = POSManager.getSharedInstance();
        int seatIndex = posManager.selectedSeatKey;
        ChitEntry my_chitEntry = posManager.getChitEntry();
        Seat my_seat = my_chitEntry.getSeatsList().get(seatIndex);
        Object selectedMenuItem = posManager.selectedMenuItem;

        List<MenuItem> nestedListSeat = posManager.nestedMenuList.get(seatIndex);
        if (nestedListSeat.isEmpty() || selectedMenuItem == null ||
                !(selectedMenuItem instanceof MenuItem)) {
            return;
        }

        MenuItem m_menuItem = (MenuItem) selectedMenuItem;
        final String itemID = m_menuItem.getItemID();
        // Captured before any change, because the prep branch below works from the difference
        // between the new and old quantity.
        int oldQuantity = m_menuItem.getItemQuantityOrdered();

        if (oldQuantity == quantity) {
            // no changes to quantity
            return;
        }

        if (quantity == 0) {
            boolean isFullyRemoveItem = true;
            my_seat.removeMenuItem(m_menuItem, isFullyRemoveItem);
        } else {
            m_menuItem.setItemQuantityOrdered(quantity);
        }


        // Collects every nested entry for this seat with the same item ID. The first one carries
        // the displayed total and the rest are set to 0.
        Collection menuItemList = CollectionUtils.select(nestedListSeat, new Predicate<MenuItem>() {
            @Override
            public boolean evaluate(MenuItem menuItem) {
                return menuItem.getItemID().equals(itemID);
            }
        });

        if (menuItemList != null) {

            List<MenuItem> list = new ArrayList<>(menuItemList);

            MenuItem newMenuItem = list.get(0);

            boolean hasPrepType = posManager.menuItemHasPreps(m_menuItem);
            if (hasPrepType) {
                // menu item with prep type
                int newQuantity = quantity - oldQuantity;
                // A prepped item's nested entry shows the total across all its prep variants, so
                // it moves by the difference. Example: the nested entry shows 3 and this variant
                // goes from 1 to 2, so the difference is 1 and the total becomes 4. If all nested
                // entries show 0, the sum equals the difference and the new quantity is used
                // instead: 1 to 2 over a 0 total shows 2.
                int sum = newQuantity;
                for (MenuItem menuItem : list) {
                    sum += menuItem.getItemQuantityOrdered();
                }

                boolean shouldAssignNewQuantity = sum == newQuantity;
                sum = (shouldAssignNewQuantity ? quantity : sum);
                newMenuItem.setItemQuantityOrdered(sum);

            } else {
                // with no prep type
                newMenuItem.setItemQuantityOrdered(quantity);
            }

            int size = list.size();
            for (int i = 1; i < size; i++) {
                list.get(i).setItemQuantityOrdered(0);
            }
        }


    }


    /**
     * Moves the selected item from the selected seat to selectedSeat, both in the chit and in
     * nestedMenuList. A prepped item is appended to the target as a separate entry. An unprepped
     * item merges into an existing entry with the same ID, and their quantities are added. The
     * item is then fully removed from the source seat.
     */
    public void moveSelectedItemToSeat(Seat selectedSeat) {

        POSManager posManager = POSManager.getSharedInstance();
        ChitEntry my_chitEntry = posManager.getChitEntry();
        int seatIndex = posManager.selectedSeatKey;
        Seat my_seat = my_chitEntry.getSeatsList().get(seatIndex);
        Object selectedMenuItem = posManager.selectedMenuItem;

        int index = selectedSeat.getSeatNumber() - 1;
        Seat targetSeat = my_chitEntry.getSeatsList().get(index);

        List<MenuItem> menuItemsNested = posManager.nestedMenuList.get(index);
        List<MenuItem> nestedListSeat = posManager.nestedMenuList.get(seatIndex);
        if (menuItemsNested.isEmpty() || nestedListSeat.isEmpty() || selectedMenuItem == null ||
                !(selectedMenuItem instanceof MenuItem)) {
            return;
        }

        MenuItem m_menuItem = (MenuItem) selectedMenuItem;
        final String itemID = m_menuItem.getItemID();
        // For unprepped items this becomes the merged total below, and that total is what the
        // target's nested entry shows.
        int quantity = m_menuItem.getItemQuantityOrdered();
        Collection menuItemList;

        // Update the selected seat that item has been moved to
        boolean hasPrepType = posManager.menuItemHasPreps(m_menuItem);
        List<MenuItem> menuItems = targetSeat.getMenuItemsOrdered();
        if (hasPrepType) {

            // The same MenuItem object moves, so it keeps the preps chosen for it.
            menuItems.add(m_menuItem);
        } else {

            MenuItem matchingMenuItem = IterableUtils.find(menuItems, new Predicate<MenuItem>() {
                @Override
                public boolean evaluate(MenuItem item) {
                    return item.getItemID().equals(itemID);
                }
            });

            if (matchingMenuItem != null) {
                int existingQuantity = matchingMenuItem.getItemQuantityOrdered();
                quantity = existingQuantity + quantity;
                matchingMenuItem.setItemQuantityOrdered(quantity);
            } else {
                menuItems.add(m_menuItem);
            }
        }


        // Remove the selected menu item rom the selected seat
        boolean isFullyRemoveItem = true;
        // Removal happens after the target is updated, so the item's quantity has already been
        // read.
        my_seat.removeMenuItem(m_menuItem, isFullyRemoveItem);


        // Update the nested list item of the seat that item has been moved to
        menuItemList = CollectionUtils.select(menuItemsNested, new Predicate<MenuItem>() {
            @Override
            public boolean evaluate(MenuItem menuItem) {
                return menuItem.getItemID().equals(itemID);
            }
        });

        if (menuItemList != null) {
            List<MenuItem> list = new ArrayList<>(menuItemList);

            MenuItem newMenuItem = list.get(0);
            if (hasPrepType) {

                // The target's nested total grows by the moved quantity: nested 2 plus 3 moved
                // shows 5. When the nested total was 0, the sum equals the quantity and 3 is
                // shown.
                int sum = quantity;
                for (MenuItem menuItem : list) {
                    sum += menuItem.getItemQuantityOrdered();
                }

                boolean shouldAssignNewQuantity = sum == quantity;
                sum = (shouldAssignNewQuantity ? quantity : sum);
                newMenuItem.setItemQuantityOrdered(sum);


            } else {

                newMenuItem.setItemQuantityOrdered(quantity);
            }

            int size = list.size();
            for (int i = 1; i < size; i++) {
                list.get(i).setItemQuantityOrdered(0);
            }
        }

        // Now remove menu item from nested list of selected seat
        menuItemList = CollectionUtils.select(nestedListSeat, new Predicate<MenuItem>() {
            @Override
            public boolean evaluate(MenuItem menuItem) {
                return menuItem.getItemID().equals(itemID);
            }
        });

        if (menuItemList != null) {
            List<MenuItem> list = new ArrayList<>(menuItemList);

            if (hasPrepType) {

                MenuItem selectedItem = list.get(0);
                // The source's nested total shrinks by the moved quantity: 5 minus 3 leaves 2. If
                // the nested total was 0, the result is 0 rather than a negative number. For
                // unprepped items every matching source entry is set to 0, since the whole
                // quantity moved.
                int currentQuantity = quantity * -1;
                int sum = currentQuantity;
                for (MenuItem menuItem : list) {
                    sum += menuItem.getItemQuantityOrdered();
                }

                boolean shouldAssignNewQuantity = sum == currentQuantity;
                sum = (shouldAssignNewQuantity ? 0 : sum);
                selectedItem.setItemQuantityOrdered(sum);

            }

            int size = list.size();
            for (int i = hasPrepType ? 1 : 0; i < size; i++) {
                list.get(i).setItemQuantityOrdered(0);
            }
        }

    }

    /**
     * Fully removes the selected item from the selected seat and lowers that seat's nested total.
     */
    public void voidSelectedItem() {

        POSManager posManager = POSManager.getSharedInstance();
        int seatIndex = posManager.selectedSeatKey;
        ChitEntry my_chitEntry = posManager.getChitEntry();
        Seat my_seat = my_chitEntry.getSeatsList().get(seatIndex);
        Object selectedMenuItem = posManager.selectedMenuItem;

        List<MenuItem> nestedListSeat = posManager.nestedMenuList.get(seatIndex);
        if (nestedListSeat.isEmpty() || selectedMenuItem == null ||
                !(selectedMenuItem instanceof MenuItem)) {
            return;
        }

        MenuItem m_menuItem = (MenuItem) selectedMenuItem;
        final String itemID = m_menuItem.getItemID();

        // void the selected menu item from the selected seat
        boolean isFullyRemoveItem = true;
        my_seat.removeMenuItem(m_menuItem, isFullyRemoveItem);

        // Now remove menu item from nested list of selected seat
        Collection menuItemList = CollectionUtils.select(nestedListSeat, new Predicate<MenuItem>() {
            @Override
            public boolean evaluate(MenuItem item) {
                return item.getItemID().equals(itemID);
            }
        });

        if (menuItemList != null) {
            List<MenuItem> list = new ArrayList<>(menuItemList);

            boolean hasPrepType = posManager.menuItemHasPreps(m_menuItem);
            if (hasPrepType) {

                MenuItem selectedItem = list.get(0);
                int sum = 0;
                for (MenuItem menuItem : list) {
                    sum += menuItem.getItemQuantityOrdered();
                }

                boolean shouldAssignNewQuantity = sum == 0;
                // For a prepped item, the nested total drops by this item's quantity: 5 minus 2
                // leaves 3, and a total of 0 stays 0. For an unprepped item, the loop below sets
                // every matching nested entry to 0.
                sum = (shouldAssignNewQuantity ? 0 : sum - m_menuItem.getItemQuantityOrdered());
                selectedItem.setItemQuantityOrdered(sum);

            }

            int size = list.size();
            for (int i = hasPrepType ? 1 : 0; i < size; i++) {
                list.get(i).setItemQuantityOrdered(0);
            }
        }

    }

    // API


    private void addSalesAreaIDParameterToAPICall(Map<String, Object> parameters) {
        // Adds "SalesAreaId" as an integer parsed from the configuration's trimmed ID, and skips
        // it when no configuration is loaded. A non-numeric ID throws NumberFormatException. Only
        // the members and menus requests call this.
        if (parameters == null) {
            return;
        }

        if (salesAreaConfiguration != null) {

            parameters.put("SalesAreaId", Integer.parseInt(salesAreaConfiguration.getSalesAreaID().trim()));

        }

    }

    /**
     * Clears the token, the user and the sales-area configuration, both in memory and in
     * AppManager, then brings LoginActivity to the top of the back stack. Menus, members, chits
     * and the saved and offline lists are left as they are.
     */
    public void logoutUser(Activity activity) {
        AppManager.setAuthenticationToken_POS("");

        userLoginDetails_POS = null;
        salesAreaConfiguration = null;

        AppManager.setUserLoginDetails_POS(userLoginDetails_POS);
        AppManager.setSalesAreaConfiguration(salesAreaConfiguration);

        Intent intent = new Intent(activity, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
    }


    /**
     * All request methods share one shape. They build a parameter map naming the function,
     * serialise it with GlobalGson, and post it as a single "jsonString" field through
     * NetworkAction.StaffApp, using the function name as the identifier and handing
     * responseActionInterface to startRequest. This one is sent even before login, with an empty
     * workstation ID when none is selected.
     */
    public void callStaffAppAPI_AuthenticateUser(NetworkActionInterface responseActionInterface,
                                                 String username, String password) {
        String deviceID = AppManager.getDeviceID();
        String companyCode = AppManager.getCompanyCode();
        String workstationId = (selectedWorkstation != null) ? selectedWorkstation.getID().trim() : "";


        Map<String, Object> parameters = new HashMap<>();
        parameters.put("function", "AuthenticateUser");
        parameters.put("userID", username);
        parameters.put("deviceID", deviceID);
        parameters.put("password", password);
        parameters.put("workstation", workstationId);
        parameters.put("company", companyCode);

        String jsonString = GlobalGson.get().toJson(parameters);

        Map<String, Object> postMap = new HashMap<>();
        postMap.put("jsonString", jsonString);

        NetworkAction.StaffApp staffAppRequest = new NetworkAction.StaffApp(postMap, "AuthenticateUser");

        staffAppRequest.startRequest(responseActionInterface);
    }


    /**
     * Needs a logged-in user but no selected workstation, since the workstations it asks for are
     * the ones the user chooses from.
     */
    public void callStaffAppAPI_GetWorkstations(NetworkActionInterface responseActionInterface) {

        if (userLoginDetails_POS == null) {
            return;
        }

        String userID = userLoginDetails_POS.getUserID();
        String deviceID = AppManager.getDeviceID();
        String token = AppManager.getAuthenticationToken_POS();
        String companyCode = AppManager.getCompanyCode();


        Map<String, Object> parameters = new HashMap<>();
        parameters.put("function", "GetWorkstations");
        parameters.put("userID", userID);
        parameters.put("deviceID", deviceID);
        parameters.put("token", token); // token
        parameters.put("moduleName", "POS"); // moduleName
        parameters.put("company", companyCode);


        String jsonString = GlobalGson.get().toJson(parameters);

        Map<String, Object> postMap = new HashMap<>();
        postMap.put("jsonString", jsonString);


        NetworkAction.StaffApp staffAppRequest = new NetworkAction.StaffApp(postMap, "GetWorkstations");

        staffAppRequest.startRequest(responseActionInterface);
    }

    public void callStaffAppAPI_GetMembersByWorkstation(NetworkActionInterface responseActionInterface) {
        if (userLoginDetails_POS == null || selectedWorkstation == null) {
            return;
        }

        String userID = userLoginDetails_POS.getUserID();
        String deviceID = AppManager.getDeviceID();
        String token = AppManager.getAuthenticationToken_POS();
        String companyCode = AppManager.getCompanyCode();
        String workstationId = (selectedWorkstation != null) ? selectedWorkstation.getID().trim() : "";

        Map<String, Object> parameters = new HashMap<>();
        parameters.put("function", "GetMembersByWorkstation");
        parameters.put("userID", userID);
        parameters.put("deviceID", deviceID);
        parameters.put("token", token);
        parameters.put("workstation", workstationId);
        parameters.put("company", companyCode);
        addSalesAreaIDParameterToAPICall(parameters);

        String jsonString = GlobalGson.get().toJson(parameters);

        Map<String, Object> postMap = new HashMap<>();
        postMap.put("jsonString", jsonString);


        NetworkAction.StaffApp staffAppRequest = new NetworkAction.StaffApp(postMap, "GetMembersByWorkstation");

        staffAppRequest.startRequest(responseActionInterface);
    }


    public void callStaffAppAPI_GetMenus(NetworkActionInterface responseActionInterface) {
        if (userLoginDetails_POS == null || selectedWorkstation == null) {
            return;
        }

        String userID = userLoginDetails_POS.getUserID();
        String deviceID = AppManager.getDeviceID();
        String token = AppManager.getAuthenticationToken_POS();
        String companyCode = AppManager.getCompanyCode();
        String workstationId = (selectedWorkstation != null) ? selectedWorkstation.getID().trim() : "";

        Map<String, Object> parameters = new HashMap<>();
        parameters.put("function", "GetMenus");
        parameters.put("userID", userID);
        parameters.put("deviceID", deviceID);
        parameters.put("token", token);
        parameters.put("workstation", workstationId);
        parameters.put("company", companyCode);
        addSalesAreaIDParameterToAPICall(parameters);

        String jsonString = GlobalGson.get().toJson(parameters);

        Map<String, Object> postMap = new HashMap<>();
        postMap.put("jsonString", jsonString);


        NetworkAction.StaffApp staffAppRequest = new NetworkAction.StaffApp(postMap, "GetMenus");

        staffAppRequest.startRequest(responseActionInterface);
    }

    /**
     * No SalesAreaId is added here, because the sales-area configuration is what this call asks
     * for.
     */
    public void callStaffAppAPI_GetSalesAreaConfiguration(NetworkActionInterface responseActionInterface) {
        if (userLoginDetails_POS == null || selectedWorkstation == null) {
            return;
        }

        String userID = userLoginDetails_POS.getUserID();
        String deviceID = AppManager.getDeviceID();
        String token = AppManager.getAuthenticationToken_POS();
        String companyCode = AppManager.getCompanyCode();
        String workstationId = (selectedWorkstation != null) ? selectedWorkstation.getID().trim() : "";

        Map<String, Object> parameters = new HashMap<>();
        parameters.put("function", "GetSalesAreaConfiguration");
        parameters.put("userID", userID);
        parameters.put("deviceID", deviceID);
        parameters.put("token", token);
        parameters.put("workstation", workstationId);
        parameters.put("company", companyCode);

        String jsonString = GlobalGson.get().toJson(parameters);

        Map<String, Object> postMap = new HashMap<>();
        postMap.put("jsonString", jsonString);


        NetworkAction.StaffApp staffAppRequest = new NetworkAction.StaffApp(postMap, "GetSalesAreaConfiguration");

        staffAppRequest.startRequest(responseActionInterface);

    }

    /**
     * Sends GetChits with an empty chit ID; callStaffAppAPI_GetChitDetails sends the same function
     * with a given ID.
     */
    public void callStaffAppAPI_GetChits(NetworkActionInterface responseActionInterface) {

        String chitID = "";
        callStaffAppAPI_GetChitDetails(responseActionInterface, chitID);
    }

    public void callStaffAppAPI_GetChitDetails(NetworkActionInterface responseActionInterface, String chitID) {
        if (userLoginDetails_POS == null || selectedWorkstation == null) {
            return;
        }

        String userID = userLoginDetails_POS.getUserID();
        String deviceID = AppManager.getDeviceID();
        String token = AppManager.getAuthenticationToken_POS();
        String companyCode = AppManager.getCompanyCode();
        // The current device time, in the same "yyyyMMdd HHmm" form used for chits.
        String orderDateTime = getCurrentDateTime_POS();
        String workstationId = (selectedWorkstation != null) ? selectedWorkstation.getID().trim() : "";


        Map<String, Object> parameters = new HashMap<>();
        parameters.put("function", "GetChits");
        parameters.put("userID", userID);
        parameters.put("deviceID", deviceID);
        parameters.put("token", token);
        parameters.put("chitID", chitID);
        parameters.put("workstation", workstationId);
        parameters.put("company", companyCode);
        parameters.put("orderDateTime", orderDateTime);


        String jsonString = GlobalGson.get().toJson(parameters);

        Map<String, Object> postMap = new HashMap<>();
        postMap.put("jsonString", jsonString);


        NetworkAction.StaffApp staffAppRequest = new NetworkAction.StaffApp(postMap, "GetChits");

        staffAppRequest.startRequest(responseActionInterface);
    }


    /**
     * Settles a queued offline chit by member charge without asking for a print. Its payment
     * amount follows the member-charge case in callStaffAppAPI_CreateNewChit_Base.
     */
    public void callStaffAppAPI_SettleChitWithMemberCharge(NetworkActionInterface responseActionInterface, ChitEntry offlineChitEntry) {
        boolean shouldPrintChit = false;
        String amount = "";
        boolean shouldCloseChit = true;
        callStaffAppAPI_CreateNewChit_Base(responseActionInterface, offlineChitEntry, 1,
                amount, shouldPrintChit, shouldCloseChit);
    }

    /**
     * Settles the working chit by member charge and asks for it to be printed and closed.
     */
    public void callStaffAppAPI_SettleChitWithMemberCharge(NetworkActionInterface responseActionInterface) {
        boolean shouldPrintChit = true;
        String amount = "";
        boolean shouldCloseChit = true;
        ChitEntry existingChitEntry = null;
        callStaffAppAPI_CreateNewChit_Base(responseActionInterface,
                existingChitEntry,  // passing null for existing chit entry
                // uses the current chitEntry
                1,
                amount, shouldPrintChit, shouldCloseChit);
    }

    /**
     * Credit-card settlement always pays the chit's current balance as the amount.
     */
    public void callStaffAppAPI_SettleChitWithCreditCard(NetworkActionInterface responseActionInterface) {
        boolean shouldPrintChit = true;
        String amount = "";
        boolean shouldCloseChit = true;
        callStaffAppAPI_CreateNewChit_Base(responseActionInterface, null, 2,
                amount, shouldPrintChit, shouldCloseChit);
    }

    /**
     * Cash settlement sends the amount received exactly as entered.
     */
    public void callStaffAppAPI_SettleChitWithCash(NetworkActionInterface responseActionInterface, String receivedAmount) {
        boolean shouldPrintChit = true;
        boolean shouldCloseChit = true;
        ChitEntry existingChitEntry = null;
        callStaffAppAPI_CreateNewChit_Base(responseActionInterface, existingChitEntry, 3,
                receivedAmount, shouldPrintChit, shouldCloseChit);
    }

    /**
     * Extra gratuity is sent as a payment but with the close flag off, so the chit stays open.
     */
    public void callStaffAppAPI_SettleChitWithExtraGratuity(NetworkActionInterface responseActionInterface, String extraGratuity) {
        boolean shouldPrintChit = true;
        boolean shouldCloseChit = false;
        ChitEntry existingChitEntry = null;
        callStaffAppAPI_CreateNewChit_Base(responseActionInterface, existingChitEntry, 4,
                extraGratuity, shouldPrintChit, shouldCloseChit);
    }

    /*
        Prints chit to printer
    */

    public void callStaffAppAPI_PrintChit(NetworkActionInterface responseActionInterface) {
        // The print-only, close-only, print-and-close and plain create variants all send payment
        // type 0, which clears the chit's payments. They differ only in the print and close flags.
        String amount = "";
        boolean shouldPrintChit = true;
        boolean shouldCloseChit = false;

        ChitEntry existingChitEntry = null;
        callStaffAppAPI_CreateNewChit_Base(responseActionInterface, existingChitEntry,
                0, amount, shouldPrintChit, shouldCloseChit);
    }

    public void callStaffAppAPI_CloseChit(NetworkActionInterface responseActionInterface) {
        String amount = "";
        boolean shouldPrintChit = false;
        boolean shouldCloseChit = true;

        ChitEntry existingChitEntry = null;
        callStaffAppAPI_CreateNewChit_Base(responseActionInterface, existingChitEntry,
                0, amount, shouldPrintChit, shouldCloseChit);
    }

    public void callStaffAppAPI_PrintAndCloseChit(NetworkActionInterface responseActionInterface) {
        String amount = "";
        boolean shouldPrintChit = true;
        boolean shouldCloseChit = true;

        ChitEntry existingChitEntry = null;
        callStaffAppAPI_CreateNewChit_Base(responseActionInterface, existingChitEntry,
                0, amount, shouldPrintChit, shouldCloseChit);
    }


    public void callStaffAppAPI_CreateNewChit(NetworkActionInterface responseActionInterface) {
        String amount = "";
        boolean shouldPrintChit = false;
        boolean shouldCloseChit = false;

        ChitEntry existingChitEntry = null;
        callStaffAppAPI_CreateNewChit_Base(responseActionInterface, existingChitEntry,
                0, amount, shouldPrintChit, shouldCloseChit);
    }

    /**
     * Sends a given chit, such as a queued one, instead of the working chit, with no payment and
     * neither flag set.
     */
    public void callStaffAppAPI_CreateNewChit(NetworkActionInterface responseActionInterface, ChitEntry m_existingChitEntry) {
        String amount = "";
        boolean shouldPrintChit = false;
        boolean shouldCloseChit = false;

        callStaffAppAPI_CreateNewChit_Base(responseActionInterface, m_existingChitEntry,
                0, amount, shouldPrintChit, shouldCloseChit);
    }

    /**
     * @param paymentType 0 for no payment, 1 member charge, 2 credit card, 3 cash, 4 extra gratuity
     */
    private void callStaffAppAPI_CreateNewChit_Base(NetworkActionInterface responseActionInterface, ChitEntry m_existingChitEntry, int paymentType, String paymentAmount,
                                                    boolean shouldPrintChit, boolean shouldCloseChit) {
        // Without a user or a workstation nothing is sent and the chit is not changed.
        if (userLoginDetails_POS == null || selectedWorkstation == null) {
            return;
        }

        String userID = userLoginDetails_POS.getUserID();
        String deviceID = AppManager.getDeviceID();
        String token = AppManager.getAuthenticationToken_POS();
        String companyCode = AppManager.getCompanyCode();

        String workstationId = (selectedWorkstation != null) ? selectedWorkstation.getID().trim() : "";


        // The request fields are written as JSON text ending in a comma, to be placed in front of
        // the serialised chit's fields so that the final body is one flat object.
        String chitHeaderJSON = "\"function\":\"CreateNewChit\"," +
                "\"company\":\"" + companyCode + "\"," +
                "\"userID\":\"" + userID + "\"," +
                "\"deviceID\":\"" + deviceID + "\"," +
                "\"token\":\"" + token + "\"," +
                "\"workstation\":\"" + workstationId + "\",";


        ChitEntry chitEntryToSent = null;
        // A passed chit is sent as it is; otherwise the working chitEntry is used and changed
        // below.
        if (m_existingChitEntry != null) {
            chitEntryToSent = m_existingChitEntry;
        } else {

            chitEntryToSent = getChitEntry();
        }


        List<Payment> paymentList = null;
        // A settlement replaces all payments with one new payment, and any other send clears the
        // existing payments. The payment list is cleared in place, so the chit object itself loses
        // its earlier payments.
        if (paymentType != 0) {
            // only replace payments of chit if it's a settlement

            if (chitEntryToSent.getPayments() != null) {
                paymentList = chitEntryToSent.getPayments();
                paymentList.clear();
            } else {
                paymentList = new ArrayList<>();
                chitEntryToSent.setPayments(paymentList);
            }


            // Create and update payment list
            Payment m_payment = new Payment();
            m_payment.setPaymentType(paymentType);
            switch (paymentType) {
                case 4:
                    m_payment.setPaymentAmount(paymentAmount);
                    break;
                case 3:
                    m_payment.setPaymentAmount(paymentAmount);

                    break;
                case 2:
                    // Credit card takes the balance that was last stored on the chit.
                    m_payment.setPaymentAmount(chitEntryToSent.getBalance());
                    break;
                case 1:


                    // This check looks at m_existingChitEntry, which is null when the working chit
                    // is sent and so counts as empty; that path always pays the balance. A passed
                    // chit that still has ordered items gets an empty amount instead.
                    if (!isEmptyChitEntryOrders(m_existingChitEntry)) {
                        m_payment.setPaymentAmount("");
                    } else {
                        m_payment.setPaymentAmount(chitEntryToSent.getBalance());
                    }

                    break;
            }

            m_payment.setOrderDateTime(getCurrentDateTime_POS());

            paymentList.add(m_payment);
        } else {

            paymentList = chitEntryToSent.getPayments();
            if (paymentList != null) {
                paymentList.clear();
            }
        }


        // Update Main Chit properties
        chitEntryToSent.setOrderDateTime(getCurrentDateTime_POS());

        String salesAreaDescription = (selectedWorkstation != null) ? selectedWorkstation.getSalesAreaName() : "";
        chitEntryToSent.setSalesAreaDescription(salesAreaDescription);

        // The print and close choices are sent as 1 or 0.
        chitEntryToSent.setPrintChitStatus((shouldPrintChit ? 1 : 0));
        chitEntryToSent.setCloseChitStatus((shouldCloseChit ? 1 : 0));


        // Only fields marked with @Expose are written, through ChitEntryJsonSerializer.
        Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation()
                .registerTypeAdapter(ChitEntry.class, new ChitEntryJsonSerializer())
                .create();

        String chitEntryString = gson.toJson(chitEntryToSent);

        // removes the first character of chitEntryString since it is a curly bracket
        chitEntryString = chitEntryString.substring(1, chitEntryString.length());

        // The chit text has lost its opening brace, so the header fields and the chit fields end
        // up inside a single pair of braces.
        String jsonString = "{" + chitHeaderJSON + chitEntryString;

        Map<String, Object> postMap = new HashMap<>();
        postMap.put("jsonString", jsonString);


        NetworkAction.StaffApp staffAppRequest = new NetworkAction.StaffApp(postMap, "CreateNewChit");

        staffAppRequest.startRequest(responseActionInterface);
    }


    /**
     * Returns true when the reply is treated as an error. If the back end is down, a dialog is
     * shown only for the sign-in and workstation calls. Other replies are read for
     * "error.message", then "errorMessage", and for CreateNewChit also a non-blank "message".
     * Session errors clear the token and show a dialog that leads to login. Any message left over
     * is shown as a toast titled by identifier.
     */
    public boolean parseStaffAppAPIerrorResponse(String s, String identifier, Throwable throwable, Activity activity) {
        boolean hadErrorMessage = false;
        String finalErrorMessage = "";

        // Checked first, so a thrown error or a reply that is exactly two double-quote characters
        // never reaches JSON parsing.
        if (isCHOorBackOfficeDown(s, throwable)) {
            hadErrorMessage = true;

            // update and show alert dialog if back office is down
            if (identifier.equals("AuthenticateUser") || identifier.equals("GetCompanySetting") || identifier.equals("GetWorkstations")) {

                String alertDialogTitle = getAlertDialogOrToastTitle(identifier);

                if (activity != null) {
                    // A dialog still showing from an earlier failure stays up, and no second one
                    // is built.
                    if (alertDialog == null || !alertDialog.isShowing()) {
                        alertDialog = new AlertDialog.Builder(activity)
                                .setTitle(alertDialogTitle)
                                .setMessage(MESSAGE_POS_CHO_OR_BACKOFFICE_DOWN)
                                .setPositiveButton("Close", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int which) {
                                    }
                                })
                                .setCancelable(true)
                                .show();
                    }
                }
            }

        } else {
            try {
                // Text that is not JSON lands in the catch below; hadErrorMessage then stays false
                // and no toast is shown.
                JSONObject jsonObject = new JSONObject(s);
                JSONObject error = jsonObject.optJSONObject("error");
                if (error != null) {
                    finalErrorMessage = error.optString("message");
                } else {
                    finalErrorMessage = jsonObject.optString("errorMessage");
                }


                if (TextUtils.isEmpty(finalErrorMessage) && identifier.equals("CreateNewChit")) {
                    String fallbackMessage = jsonObject.optString("message").trim();

                    // fall back to "message" unless it is empty or only a line break
                    boolean isFallbackMessageBlank = TextUtils.isEmpty(fallbackMessage) ||
                            (fallbackMessage.contains("\r\n") && fallbackMessage.length() == 4);
                    if (!isFallbackMessageBlank) {

                        finalErrorMessage = fallbackMessage;

                    }
                }

                if (!TextUtils.isEmpty(finalErrorMessage)) {
                    hadErrorMessage = true;

                    String lcaseErrorMessage = finalErrorMessage.toLowerCase();
                    // The message is matched in lower case, so the server's capitalisation does
                    // not matter.
                    if (lcaseErrorMessage.contains("invalid token") || lcaseErrorMessage.contains("invalid device") ||
                            lcaseErrorMessage.contains("this device has not been registered") ||
                            lcaseErrorMessage.contains("token has expired")) {
                        // Clearing the token makes isUserLoggedIn false even when no dialog can be
                        // shown because activity is null.
                        AppManager.setAuthenticationToken_POS("");

                        String title = "User Session Expired";
                        String message = "Your session has expired, please log in again";
                        if (lcaseErrorMessage.contains("this device has not been registered")) {
                            title = "Device not registered";
                            message = "This device has not been registered to use the Staff App. " +
                                    "Please contact your administrator. Once this device has " +
                                    "been registered to use the Staff App, login again";
                        }


                        if (activity != null) {
                            if (alertDialog == null || !alertDialog.isShowing()) {
                                alertDialog = new AlertDialog.Builder(activity)
                                        .setTitle(title)
                                        .setMessage(message)
                                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int which) {

                                                Intent intent = new Intent(activity, LoginActivity.class);
                                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                                activity.startActivity(intent);
                                                // The current activity is finished after
                                                // LoginActivity starts, so going back does not
                                                // return to it.
                                                activity.finish();
                                            }
                                        })
                                        .setCancelable(false)
                                        .show();
                            }
                        }

                        // session errors are reported by the dialog only, not by a toast
                        finalErrorMessage = "";
                    } else if (lcaseErrorMessage.contains("no chits found") || lcaseErrorMessage.contains("sorry you cannot start a chit until your shift is started")) {
                        // The cleared list is also stored through AppManager, so the old chits are
                        // not restored from storage later.
                        chitList.clear();
                        AppManager.setChitEntryList_POS(chitList);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // The toast reads the title, a colon, a line break and the message. An identifier with no
        // title, such as GetMenus, shows no toast.
        if (!TextUtils.isEmpty(finalErrorMessage)) {
            String alertDialogTitle = getAlertDialogOrToastTitle(identifier);

            if (!TextUtils.isEmpty(alertDialogTitle)) {
                String toastMessage = alertDialogTitle + ":\n" + finalErrorMessage;

                if (toast != null) {
                    toast.cancel();
                }

                if (activity != null) {
                    toast = Toast.makeText(activity, toastMessage, Toast.LENGTH_LONG);
                    toast.show();
                }
            }
        }

        return hadErrorMessage;
    }

    /**
     * A throwable from the request, or a body that is exactly two double-quote characters, means
     * the back end is unreachable. An empty or null body does not count.
     */
    public boolean isCHOorBackOfficeDown(String s, Throwable throwable) {
        return throwable != null || (!TextUtils.isEmpty(s) && s.equals("\"\""));
    }

    private boolean isCreateNewChitIdentifier(String identifier) {
        return (!TextUtils.isEmpty(identifier) && identifier.equals("CreateNewChit"));
    }

    /**
     * Offline when the connectivity manager says so, or when the reply body is exactly "Offline".
     */
    private boolean isDeviceOffline(String s) {
        POSConnectivityManager posConnectivityManager = POSConnectivityManager.getSharedInstance();
        return (posConnectivityManager.isOffline() || (!TextUtils.isEmpty(s) && s.equals("Offline")));
    }

    /**
     * Queues the working chit after a failed send. It flags the matching back-office chit in
     * chitList as queued, resets the retry count, adds the chit to offlineChitList and, if the
     * back office never numbered it, to savedChitList too. Both add methods persist their lists.
     */
    private void handleOfflineAndSavedChitLists() {
        ChitEntry my_chitEntry = getChitEntry();
        // Check for matching Chit Selection
        Predicate<ChitEntry> predicate = null;
        if (selectedChitEntry != null) {
            final String chitNumber = selectedChitEntry.getChitNumber();

            predicate = new Predicate<ChitEntry>() {
                @Override
                public boolean evaluate(ChitEntry chitEntry) {
                    return chitEntry.getChitNumber().equals(chitNumber);

                }
            };

            ChitEntry tempChit = IterableUtils.find(chitList, predicate);
            if (tempChit != null) {
                tempChit.setIsChitInOfflineQueue(true);
            }
        }


        my_chitEntry.setNoOfRetry(0);
        addChitToOfflineChitList(my_chitEntry);

        if (!hasChitBeenSentToBackOffice(my_chitEntry)) {
            addChitToSavedChitList(my_chitEntry);
        }
    }

    /**
     * Acts only on CreateNewChit replies where the back end or the device is offline. For the
     * send-order and next-order actions, the chit is queued and a dialog that cannot be dismissed
     * explains this, then MainPOSActivity is brought to the front. The settle-chit action is
     * handed to handleOfflineChitsForResettling, and any other action does nothing.
     */
    public void handleOfflineChitsForResending(String s, String identifier, Throwable throwable, final Activity activity, int action) {
        if (!isCreateNewChitIdentifier(identifier)) {
            return;
        }

        boolean isCHOOrBackOfficeOffline = isCHOorBackOfficeDown(s, throwable);
        boolean isDeviceOffline = isDeviceOffline(s);
        String message = "";

        if (isCHOOrBackOfficeOffline || isDeviceOffline) {
            // device current offline during sending of chit

            switch (action) {

                case R.id.action_next_order:
                case R.id.action_send_order: {

                    handleOfflineAndSavedChitLists();


                    // The back-end message wins when both checks are true.
                    message = (isCHOOrBackOfficeOffline) ? (MESSAGE_POS_CHO_OR_BACKOFFICE_DOWN) : "You are currently offline. "
                            + "This order has been queued to be sent upon reconnection.";


                    message = (message +
                            "\n\nThis chit has unsent items which will not be sent to Point of Sale " +
                            "until the app is online again. If you wish to send these immediately, " +
                            "please do so from a back office Point of Sale Terminal and remove them " +
                            "from the ticket in the app.");


                    new AlertDialog.Builder(activity)
                            .setTitle("Send Order")
                            .setMessage(message)
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int which) {

                                    if (isCHOOrBackOfficeOffline) {
                                        // Checked when OK is tapped, after the chit was queued.
                                        // The background resend is started here only when the list
                                        // holds exactly one chit.
                                        if (offlineChitList.size() == 1) {
                                            // call this only when user taps 'OK' for an alert about POS server being down
                                            POSConnectivityManager.getSharedInstance().resendOfflineChitsInBackground();
                                        }
                                    }

                                    Intent intent = new Intent(activity, MainPOSActivity.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                    activity.startActivity(intent);
                                }
                            })
                            .setCancelable(false)
                            .show();
                    break;
                }
                case R.id.action_settle_chit: {

                    handleOfflineChitsForResettling(s, identifier, throwable, activity);

                    break;
                }
            }
        }

    }


    /**
     * When offline, member charge is the only settlement offered, and only if the sales area
     * allows it and the owner seat's member has signing rights. With it, the user confirms, the
     * chit is flagged to settle on reconnection and then queued. Without it, a plain message is
     * shown and nothing is queued.
     */
    public void handleOfflineChitsForResettling(String s, String identifier, Throwable throwable, final Activity activity) {
        if (!isCreateNewChitIdentifier(identifier)) {
            return;
        }

        boolean isCHOOrBackOfficeOffline = isCHOorBackOfficeDown(s, throwable);
        boolean isDeviceOffline = isDeviceOffline(s);
        String message = "";

        if (isCHOOrBackOfficeOffline || isDeviceOffline) {
            // device current offline during sending of chit

            message = (isCHOOrBackOfficeOffline) ? (MESSAGE_POS_CHO_OR_BACKOFFICE_DOWN) : "";
            // A blank prefix stays blank; otherwise two line breaks separate it from the text that
            // follows.
            message = message.equals("") ? (message) : (message + "\n\n");


            // Both rules must hold; doesChitOwnerHasSigningPrivileges also rules out a guest
            // owner.
            boolean shouldProceedWithMemberCharge = doesSalesAreaSupportsMemberCharge() && doesChitOwnerHasSigningPrivileges();

            if (shouldProceedWithMemberCharge) {

                message = (message +
                        "You are currently offline and the only settlement option available is Member Charge.");

            } else {

                message = (message + "You are currently offline and do not have any settlement options available. Please reconnect and try again.");
            }

            if (shouldProceedWithMemberCharge) {
                // The warning about unsent items is added only when the working chit has ordered
                // items.
                if (!isEmptyChitEntryOrders()) {
                    message += " All unsent items will not be sent to the prep printers.";
                }

                message += " Are you sure you want to proceed?";

                new AlertDialog.Builder(activity)
                        .setTitle("Settle Chit")
                        .setMessage(message)
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {


                                ChitEntry tempChitEntry = getChitEntry();
                                // These flags are set before queuing, so the queued chit carries
                                // them and hasChitBeenAttemptedOfflineSettlement reports true
                                // afterwards.
                                tempChitEntry.setSettleChitWhenReconnected(true);
                                tempChitEntry.setIsOfflineSettlementAttempted(true);
                                handleOfflineAndSavedChitLists();


                                String alertMessage = ("You have proceeded with Member Charge." +
                                        " This settlement has been queued to be sent upon reconnection.");
                                new AlertDialog.Builder(activity)
                                        .setTitle("Settle Chit")
                                        .setMessage(alertMessage)
                                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int which) {


                                                if (isCHOOrBackOfficeOffline) {

                                                    if (offlineChitList.size() == 1) {
                                                        // call this only when user taps 'OK' for an alert about POS server being down
                                                        POSConnectivityManager.getSharedInstance().resendOfflineChitsInBackground();
                                                    }
                                                }

                                                Intent intent = new Intent(activity, MainPOSActivity.class);
                                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                                activity.startActivity(intent);
                                            }
                                        })
                                        .setCancelable(false)
                                        .show();

                            }
                        })
                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                            }
                        })
                        .show();

            } else {


                new AlertDialog.Builder(activity)
                        .setTitle("Settle Chit")
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {

                            }
                        })
                        .show();
            }


        }


    }

    /**
     * Unknown identifiers return "", which stops parseStaffAppAPIerrorResponse from showing a
     * toast. AuthenticateUser and GetCompanySetting share the sign-in title.
     */
    private String getAlertDialogOrToastTitle(String identifier) {
        String alertDialogTitle = "";
        switch (identifier) {
            case "AuthenticateUser": {

                alertDialogTitle = "Failed to Sign In";
                break;
            }
            case "GetCompanySetting": {

                alertDialogTitle = "Failed to Sign In";
                break;
            }
            case "GetWorkstations": {

                alertDialogTitle = "Failed to Load Workstations";
                break;
            }
            case "CreateNewChit": {

                alertDialogTitle = "Failed to Submit Request";
                break;
            }
        }
        return alertDialogTitle;
    }

    /**
     * False when no configuration is loaded.
     */
    public boolean doesSalesAreaSupportsMemberCharge() {
        if (salesAreaConfiguration == null) {
            return false;
        }
        return salesAreaConfiguration.getAllowMemberCharge();
    }

    /**
     * The owner seat, found by the chit's member number, must belong to a member in memberList who
     * has signing rights, and its member number must be non-empty. An empty member list or a
     * missing owner seat gives false, so a guest owner never qualifies.
     */
    public boolean doesChitOwnerHasSigningPrivileges() {
        boolean isEmptyMemberList = memberList == null || memberList.isEmpty();

        Log.d("POSManager", "offli doesChitOwnerHasSigningPrivileges isEmptyMemberList:" + isEmptyMemberList + "|");
        Seat chitOwnerSeat = getChitOwnerSeat();
        Log.d("POSManager", "offli doesChitOwnerHasSigningPrivileges (chitOwnerSeat == null):" + (chitOwnerSeat == null) + "|");

        boolean retBool = false;
        if (!isEmptyMemberList && chitOwnerSeat != null) {
            final String chitOwnerMemberNumber = chitOwnerSeat.getMemberNumber();

            Predicate<Member> predicate = new Predicate<Member>() {
                @Override
                public boolean evaluate(Member member) {
                    return member.getMemberNumber().equals(chitOwnerMemberNumber);
                }
            };

            Member selectedMember = IterableUtils.find(memberList, predicate);

            boolean hasSigning = (selectedMember != null) ? selectedMember.getHasSigningPrivileges() : false;
            Log.d("POSManager", "offli doesChitOwnerHasSigningPrivileges hasSigning:" + hasSigning + "|");

            boolean isOfMemberType = isChitOwnerOfMemberType();
            Log.d("POSManager", "offli doesChitOwnerHasSigningPrivileges isOfMemberType:" + isOfMemberType + "|");

            retBool = hasSigning && isOfMemberType;
        }

        return retBool;
    }

    /**
     * A seat counts as a member's seat when its member number is non-empty; guest seats carry "".
     */
    public boolean isChitOwnerOfMemberType() {
        boolean retBool = false;
        Seat chitOwnerSeat = getChitOwnerSeat();
        if (chitOwnerSeat == null) {  // chit owner seat is nullable
            return retBool;
        }

        String chitOwnerMemberNumber = chitOwnerSeat.getMemberNumber();
        retBool = !TextUtils.isEmpty(chitOwnerMemberNumber);

        return retBool;
    }

    /**
     * The owner seat here is the first seat whose member number equals the chit header's member
     * number, not the seat flagged as owner. For a chit owned by a guest, with "", it is the first
     * guest seat.
     */
    public Seat getChitOwnerSeat() {
        Seat chitOwnerSeat = null;

        if (chitEntry != null && chitEntry.getSeatsList() != null) {
            final String chitOwnerMemberNumber = chitEntry.getMemberNumber();


            Predicate<Seat> predicate = new Predicate<Seat>() {
                @Override
                public boolean evaluate(Seat seat) {
                    boolean isChitOwner = chitOwnerMemberNumber.equals(seat.getMemberNumber());
                    return isChitOwner;
                }
            };

            chitOwnerSeat = IterableUtils.find(chitEntry.getSeatsList(), predicate);
        }

        return chitOwnerSeat;
    }

    /**
     * Stores the logged in user's details and authentication token.
     *
     * @param s, the json string response from the API
     */
    public void parseStaffAppAPIresponse_AuthenticateUser(String s) {
        // The whole reply replaces the in-memory login details, which are persisted together with
        // the token they carry.
        userLoginDetails_POS = GlobalGson.getGson().fromJson(s, UserLoginDetails_POS.class);


        String userID = userLoginDetails_POS.getUserID();
        String userName = userLoginDetails_POS.getUserName();
        String authenticationToken = userLoginDetails_POS.getAuthenticationToken();

        Log.d("POSManager", "staffapp userID:" + userID + "|");
        Log.d("POSManager", "staffapp userName:" + userName + "|");

        AppManager.setUserLoginDetails_POS(userLoginDetails_POS);
        AppManager.setAuthenticationToken_POS(authenticationToken);
    }

    /**
     * @param s, the json string response from the API
     */
    public void parseStaffAppAPIresponse_GetWorkstations(String s) {
        try {

            // The workstations replace workstationList but, unlike members and menus, are not
            // persisted here.
            JSONObject jsonobj = new JSONObject(s);
            JSONArray jsonArray = jsonobj.getJSONArray("workstations");
            Type listType = new TypeToken<ArrayList<Workstation>>() {
            }.getType();
            workstationList = GlobalGson.getGson().fromJson(jsonArray.toString(), listType);

            Workstation tempWorkstation;
            String name;
            String tempSalesAreaName;

            int size = workstationList.size();
            for (int a = 0; a < size; a++) {
                tempWorkstation = workstationList.get(a);
                name = tempWorkstation.getName();
                tempSalesAreaName = tempWorkstation.getSalesAreaName();

                Log.d("POSManager", "staffapp name:" + name + "|");
                Log.d("POSManager", "staffapp salesAreaName:" + tempSalesAreaName + "|");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * @param s, the json string response from the API
     */
    public void parseStaffAppAPIresponse_GetMembersByWorkstation(String s) {
        try {
            JSONObject jsonobj = new JSONObject(s);
            JSONArray jsonArray = jsonobj.getJSONArray("members");
            Type listType = new TypeToken<ArrayList<Member>>() {
            }.getType();
            memberList = GlobalGson.getGson().fromJson(jsonArray.toString(), listType);

            Member tempMember;
            String firstName;
            String lastName;

            int size = memberList.size();
            for (int a = 0; a < size; a++) {
                tempMember = memberList.get(a);
                firstName = tempMember.getFirstName();
                lastName = tempMember.getLastName();
                // Every member gets the reply-level cacheExpiryDateTime, which
                // isMenuOrMemberExpired reads from the first member. If that key is missing,
                // JSONException is thrown at the first member, leaving memberList replaced but not
                // saved.
                memberList.get(a).setCacheExpiryDateTime(jsonobj.getString("cacheExpiryDateTime"));

                Log.d("POSManager", "staffapp firstName:" + firstName + "|");
                Log.d("POSManager", "staffapp lastName:" + lastName + "|");
            }

            // Save data locally
            AppManager.setMemberList_POS(memberList);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * @param s, the json string response from the API
     */
    public void parseStaffAppAPIresponse_GetMenus(String s) {

        try {
            JSONObject jsonobj = new JSONObject(s);
            JSONArray jsonArray = jsonobj.getJSONArray("menus");
            Type listType = new TypeToken<ArrayList<MenuCategory>>() {
            }.getType();
            menuCategoryList = GlobalGson.getGson().fromJson(jsonArray.toString(), listType);

            MenuCategory menuCategory;
            String categoryDescription;
            String id;
            String itemDescription;
            int size1 = menuCategoryList.size();
            int size2;
            MenuItem menuItem;
            List<MenuItem> categoryItemList;


            for (int a = 0; a < size1; a++) {
                menuCategory = menuCategoryList.get(a);

                categoryDescription = menuCategory.getCategoryDescription();
                categoryItemList = menuCategory.getCategoryItems();
                // Every category gets the same reply-level stamp. A missing key leaves
                // menuCategoryList replaced but not saved.
                menuCategoryList.get(a).setCacheExpiryDateTime(jsonobj.getString("cacheExpiryDateTime"));
                Log.d("POSManager", "staffapp menuCategory categoryDescription:" + categoryDescription + "|");

                size2 = categoryItemList.size();
                for (int b = 0; b < size2; b++) {
                    menuItem = categoryItemList.get(b);

                    id = menuItem.getItemID();
                    itemDescription = menuItem.getItemDescription();


                    Log.d("POSManager", "staffapp menuItem id:" + id + "|");
                    Log.d("POSManager", "staffapp menuItem itemDescription:" + itemDescription + "|");
                }
            }

            // Save data locally
            AppManager.setMenuCategoryList_POS(menuCategoryList);

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    public void parseStaffAppAPIresponse_GetSalesAreaConfiguration(String s) {

        try {

            JSONObject jsonobj = new JSONObject(s);
            JSONObject jsonObject = jsonobj.getJSONObject("salesArea");

            String jsonString = jsonObject.toString();
            // The parsed configuration is turned back into JSON only for the log line below.
            salesAreaConfiguration = GlobalGson.getGson().fromJson(jsonString, SalesAreaConfiguration.class);


            jsonString = GlobalGson.getGson().toJson(salesAreaConfiguration);

            Log.d("POSManager", "staffapp salesAreaConfiguration jsonString:" + jsonString + "|");

            // Save data locally
            AppManager.setSalesAreaConfiguration(salesAreaConfiguration);

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    public void parseStaffAppAPIresponse_GetChits(String s) {

        try {
            JSONObject jsonobj = new JSONObject(s);
            JSONArray jsonArray = jsonobj.getJSONArray("chits");

            Type listType = new TypeToken<ArrayList<ChitEntry>>() {
            }.getType();


            // The chit list is read with ChitEntryJsonDeserializer, and only fields marked with
            // @Expose are filled.
            Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation()
                    .registerTypeAdapter(ChitEntry.class, new ChitEntryJsonDeserializer())
                    .create();

            // chitList becomes a new list of new objects, so queue flags set on the earlier
            // entries are not carried over.
            chitList = gson.fromJson(jsonArray.toString(), listType);


            ChitEntry tempChitEntry;
            String chitID;
            String chitNumber;
            String chitOwner;

            Seat tempSeat;
            List<Seat> seatList;
            int size1 = chitList.size();
            int seatNumber;
            String memberNumber;
            int size2;
            for (int a = 0; a < size1; a++) {
                tempChitEntry = chitList.get(a);
                chitID = tempChitEntry.getChitID();
                chitNumber = tempChitEntry.getChitNumber();
                chitOwner = tempChitEntry.getChitOwner();
                seatList = tempChitEntry.getSeatsList();

                Log.d("POSManager", "staffapp chitID:" + chitID + "|");
                Log.d("POSManager", "staffapp chitNumber:" + chitNumber + "|");
                Log.d("POSManager", "staffapp chitOwner:" + chitOwner + "|");
                size2 = seatList.size();
                for (int b = 0; b < size2; b++) {
                    tempSeat = seatList.get(b);
                    seatNumber = tempSeat.getSeatNumber();
                    memberNumber = tempSeat.getMemberNumber();

                    Log.d("POSManager", "staffapp seatNumber:" + seatNumber + "|");
                    Log.d("POSManager", "staffapp memberNumber:" + memberNumber + "|");

                }


                tempSeat = null;
                seatList = null;
            }

            // Save data locally
            AppManager.setChitEntryList_POS(chitList);

        } catch (JSONException e) {

            Log.d("POSManager", "staffapp new ChitEntryJsonDeserializer() e.getLocalizedMessage():"
                    + e.getLocalizedMessage() + "|");
            e.printStackTrace();
        }

    }

    /**
     * Parses the same "chits" array but keeps only the first chit in chitDetail. chitList is not
     * touched and nothing is persisted. A JSON error leaves the previous chitDetail in place.
     */
    public void parseStaffAppAPIresponse_GetChitDetails(String s) {
        try {
            JSONObject jsonobj = new JSONObject(s);
            JSONArray jsonArray = jsonobj.getJSONArray("chits");

            Type listType = new TypeToken<ArrayList<ChitEntry>>() {
            }.getType();

            // Deserialized with GlobalGson, not with the custom chit deserializer.
            List<ChitEntry> tempChitList = GlobalGson.getGson().fromJson(jsonArray.toString(), listType);

            ChitEntry tempChitEntry;
            String chitID;
            String chitNumber;
            String chitOwner;

            Seat tempSeat;
            List<Seat> seatList = null;
            int size1 = tempChitList.size();
            int seatNumber;
            String memberNumber;
            int size2;
            for (int a = 0; a < size1; a++) {
                tempChitEntry = tempChitList.get(a);
                chitID = tempChitEntry.getChitID();
                chitNumber = tempChitEntry.getChitNumber();
                chitOwner = tempChitEntry.getChitOwner();
                seatList = tempChitEntry.getSeatsList();

                Log.d("POSManager", "staffapp chitID:" + chitID + "|");
                Log.d("POSManager", "staffapp chitNumber:" + chitNumber + "|");
                Log.d("POSManager", "staffapp chitOwner:" + chitOwner + "|");
                size2 = seatList.size();
                for (int b = 0; b < size2; b++) {
                    tempSeat = seatList.get(b);
                    seatNumber = tempSeat.getSeatNumber();
                    memberNumber = tempSeat.getMemberNumber();

                    Log.d("POSManager", "staffapp seatNumber:" + seatNumber + "|");
                    Log.d("POSManager", "staffapp memberNumber:" + memberNumber + "|");

                }


                tempSeat = null;
                seatList = null;
            }

            // An empty reply clears chitDetail, so callers can tell that no chit was returned.
            if (tempChitList.size() > 0) {
                chitDetail = tempChitList.get(0);
            } else {
                chitDetail = null;
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * True only if every seat has an empty member number; the loop stops at the first member seat.
     * A chit with no seats returns false, because isGuest starts as false.
     */
    public boolean checkAllSeatsAreGuest(ChitEntry m_ChitEntry) {
        boolean isGuest = false;
        for (int m = 0; m < m_ChitEntry.getSeatsList().size(); m++) {
            isGuest = m_ChitEntry.getSeatsList().get(m).getMemberNumber().equalsIgnoreCase("");
            if (!isGuest) {
                break;
            }
        }
        return isGuest;
    }

    /**
     * Marks one owner seat on the given chit and returns the same object. With no header member
     * number, the owner is seat number 1 if every seat is a guest, otherwise the first guest seat
     * in list order. With a header member number, it is the first seat whose number matches,
     * ignoring case. If nothing matches, no seat is marked, and flags set earlier are never
     * cleared.
     */
    public ChitEntry initSelectedChit(ChitEntry selectedChitEntry) {
        for (int m = 0; m < selectedChitEntry.getSeatsList().size(); m++) {
            if (selectedChitEntry.getMemberNumber().equalsIgnoreCase("")) {
                // first case

                if (checkAllSeatsAreGuest(selectedChitEntry)) {

                    if (selectedChitEntry.getSeatsList().get(m).getSeatNumber() == 1) {
                        selectedChitEntry.getSeatsList().get(m).setIsChitOwnerStatus(true);
                        return selectedChitEntry;
                    }
                } else {

                    if (selectedChitEntry.getSeatsList().get(m).getMemberNumber().equalsIgnoreCase("")) {
                        selectedChitEntry.getSeatsList().get(m).setIsChitOwnerStatus(true);
                        return selectedChitEntry;
                    }
                }


            } else {
                // second case
                if (!selectedChitEntry.getMemberNumber().equalsIgnoreCase("")) {
                    if (selectedChitEntry.getMemberNumber().equalsIgnoreCase(selectedChitEntry.getSeatsList().get(m).getMemberNumber())) {
                        selectedChitEntry.getSeatsList().get(m).setIsChitOwnerStatus(true);
                        return selectedChitEntry;
                    }
                }

            }
        }
        return selectedChitEntry;
    }


    /**
     * Asks the working chit; false when there is none.
     */
    public boolean isMemberChanged() {
        boolean retBool = false;
        if (chitEntry != null) {
            retBool = chitEntry.isMemberChanged();
        }

        return retBool;
    }


    /**
     * Prints text by loading it into an off-screen WebView and starting an Android print job once
     * the page has finished loading.
     */
    public void doPrint(String htmlDoc, final Context printContext) {

        WebView webView = new WebView(printContext);
        webView.setWebViewClient(new WebViewClient() {
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // Returning false lets the WebView load any link itself instead of handing it to
                // another app.
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                Log.i("TAG", "page finished loading " + url);
                // The print adapter is made only after loading finishes, so it is built from the
                // loaded content.
                createWebPrintJob(view, printContext);
            }
        });

        // A backslash followed by n in the text becomes a real line break, and the pre-line
        // white-space style keeps such breaks in the HTML. For example, "A\nB" written with a
        // literal backslash prints as two lines.
        htmlDoc = "<span style=\"white-space: pre-line\">" + htmlDoc.replaceAll("\\\\n", "\n") + "</span>";
        webView.loadDataWithBaseURL(null, htmlDoc, "text/HTML", "UTF-8", null);


    }

    private void createWebPrintJob(WebView webView, final Context context) {


        PrintManager printManager = (PrintManager) context
                .getSystemService(Context.PRINT_SERVICE);


        // The job name is the app's name followed by " Document".
        String jobName = context.getString(R.string.app_name) + " Document";


        PrintDocumentAdapter printAdapter =
                webView.createPrintDocumentAdapter(jobName);

        PrintJob printJob = printManager.print(jobName, printAdapter, new PrintAttributes.Builder().build());
        ArrayDeque<PrintJob> printJobs = new ArrayDeque<>();
        printJobs.add(printJob);

    }

    /**
     * Clears menus, members and configuration in AppManager and in memory.
     */
    public void clearWorkstationData() {
        AppManager.setMemberList_POS(new ArrayList<Member>());
        AppManager.setMenuCategoryList_POS(new ArrayList<MenuCategory>());
        AppManager.setSalesAreaConfiguration(null);

        // Runs before the menu and member lists are replaced. It also empties every seat's ordered
        // items on the working chit.
        clearNestedMenuList();

        menuCategoryList = new ArrayList<>();
        memberList = new ArrayList<>();
        // The configuration becomes a new empty object rather than null, so null checks elsewhere
        // still find a configuration.
        salesAreaConfiguration = new SalesAreaConfiguration();
    }

    // Manage Waiting Chit Entries

    public void loadUserSavedChitList() {
        // Both the user and the configuration are needed, because the storage key combines the
        // user ID with the sales area ID.
        if (userLoginDetails_POS == null || salesAreaConfiguration == null) {
            return;
        }

        // Reset first, so a missing map or key ends with a new empty list.
        savedChitList = null;
        HashMap<String, List<ChitEntry>> chitHashMap = AppManager.getUserSavedChitList();

        if (chitHashMap != null) {
            String key = getUserSavedChitListKey();
            savedChitList = chitHashMap.get(key);
        }

        if (savedChitList == null) {
            savedChitList = new ArrayList<>();
        }
    }


    /**
     * Writes the list back into the stored map under this user's key; an empty list removes the
     * key instead.
     */
    public void updateUserSavedChitList() {
        if (savedChitList == null || userLoginDetails_POS == null || salesAreaConfiguration == null) {
            return;
        }

        HashMap<String, List<ChitEntry>> chitHashMap = AppManager.getUserSavedChitList();

        String key = getUserSavedChitListKey();
        if (savedChitList.size() > 0) {
            chitHashMap.put(key, savedChitList);
        } else {
            chitHashMap.remove(key);
        }


        AppManager.setUserSavedChitList(chitHashMap);
    }


    /**
     * Adds the chit at the front of savedChitList and persists the list. A sent chit is added only
     * if no saved chit has the same chit number. An unsent chit is added only when an existing
     * chit is not being edited. The list is written back even when nothing was added.
     */
    public void addChitToSavedChitList(ChitEntry m_chitEntry) {
        if (savedChitList == null || m_chitEntry == null) {
            return;
        }

        Log.d("POSManager", "offli addChitToSavedChitList 1");
        if (hasChitBeenSentToBackOffice(m_chitEntry)) {
            Log.d("POSManager", "offli addChitToSavedChitList 2");


            final String chitNumber = m_chitEntry.getChitNumber();

            Predicate<ChitEntry> predicate = new Predicate<ChitEntry>() {
                @Override
                public boolean evaluate(ChitEntry chitEntry) {
                    return chitEntry.getChitNumber().equals(chitNumber);
                }
            };

            ChitEntry tempChitEntry = IterableUtils.find(savedChitList, predicate);
            if (tempChitEntry == null) {
                Log.d("POSManager", "offli addChitToSavedChitList 3");
                // Inserting at the front keeps the newest chit first.
                savedChitList.add(0, m_chitEntry);
            }


            Log.d("POSManager", "offli addChitToSavedChitList 4");
        } else {
            Log.d("POSManager", "offli addChitToSavedChitList 5");
            if (!isEditingAnExistingChit) {
                // new chit was created or resent chit
                Log.d("POSManager", "offli addChitToSavedChitList 6");
                savedChitList.add(0, m_chitEntry);
            }
            Log.d("POSManager", "offli addChitToSavedChitList 7");


        }
        Log.d("POSManager", "offli addChitToSavedChitList 8");
        updateUserSavedChitList();
    }


    public void removeChitFromSavedChitList(ChitEntry m_chitEntry) {
        if (savedChitList == null || m_chitEntry == null) {
            return;
        }

        // Removal uses ChitEntry's equals, unlike removal of sent chits from the offline list,
        // which matches by chit number.
        boolean result = savedChitList.remove(m_chitEntry);
        Log.d("POSManager", "offli removeChitFromSavedChitList removed:" + result + "|");

        updateUserSavedChitList();
    }

    /**
     * Leading and trailing spaces are trimmed, so user "U1 " and sales area " 12" give "U1-12".
     * The offline list uses the same key but a different AppManager map.
     */
    private String getUserSavedChitListKey() {
        if (userLoginDetails_POS == null || salesAreaConfiguration == null) {
            return "";
        }

        return userLoginDetails_POS.getUserID().trim() + "-" + salesAreaConfiguration.getSalesAreaID().trim();
    }


    public void loadUserOfflineChitList() {
        if (userLoginDetails_POS == null || salesAreaConfiguration == null) {
            return;
        }
        offlineChitList = null;
        // Offline chits are stored in AppManager's partially-sent map, separate from the saved
        // list.
        HashMap<String, List<ChitEntry>> chitHashMap = AppManager.getUserPartiallySentChitList();

        if (chitHashMap != null) {
            String key = getUserOfflineChitListKey();
            offlineChitList = chitHashMap.get(key);
        }

        if (offlineChitList == null) {
            offlineChitList = new ArrayList<>();
        }
    }


    public void updateUserOfflineChitList() {
        if (offlineChitList == null || userLoginDetails_POS == null || salesAreaConfiguration == null) {
            return;
        }

        HashMap<String, List<ChitEntry>> chitHashMap = AppManager.getUserPartiallySentChitList();

        String key = getUserOfflineChitListKey();
        if (offlineChitList.size() > 0) {
            chitHashMap.put(key, offlineChitList);
        } else {
            chitHashMap.remove(key);
        }


        AppManager.setUserPartiallySentChitList(chitHashMap);
    }

    public void addChitToOfflineChitList(ChitEntry m_chitEntry) {
        if (offlineChitList == null || m_chitEntry == null) {
            return;
        }

        // The flag is set even when the chit is already in the list, so the passed object reports
        // isOfflineChit as true either way.
        m_chitEntry.setIsChitInOfflineQueue(true);


        if (hasChitBeenSentToBackOffice(m_chitEntry)) {
            final String chitNumber = m_chitEntry.getChitNumber();

            Predicate<ChitEntry> predicate = new Predicate<ChitEntry>() {
                @Override
                public boolean evaluate(ChitEntry chitEntry) {
                    return chitEntry.getChitNumber().equals(chitNumber);
                }
            };

            ChitEntry tempChitEntry = IterableUtils.find(offlineChitList, predicate);
            if (tempChitEntry != null) {
                Log.d("POSManager", "offli 1 addChitToOfflineChitList");
            } else {
                Log.d("POSManager", "offli 2 addChitToOfflineChitList");
                // A sent chit is queued at most once per chit number. Unsent chits have no number,
                // so they are appended without a lookup.
                offlineChitList.add(m_chitEntry);
            }
        } else {
            Log.d("POSManager", "offli 3 addChitToOfflineChitList");
            offlineChitList.add(m_chitEntry);
        }

        updateUserOfflineChitList();
    }

    public void removeChitFromOfflineChitList(ChitEntry m_chitEntry) {
        if (offlineChitList == null || m_chitEntry == null) {
            return;
        }

        if (hasChitBeenSentToBackOffice(m_chitEntry)) {

            final String chitNumber = m_chitEntry.getChitNumber();
            Predicate<ChitEntry> predicate = new Predicate<ChitEntry>() {
                @Override
                public boolean evaluate(ChitEntry chitEntry) {
                    return chitEntry.getChitNumber().equals(chitNumber);
                }
            };

            // Only the first queued chit with that number is removed.
            int index = IterableUtils.indexOf(offlineChitList, predicate);

            if (index != -1) {
                offlineChitList.remove(index);
                Log.d("POSManager", "offli removeChitFromOfflineChitList 1");
            }
        } else {
            // Unsent chits are removed by ChitEntry's equals.
            offlineChitList.remove(m_chitEntry);
            Log.d("POSManager", "offli removeChitFromOfflineChitList 2");
        }
        Log.d("POSManager", "offli removeChitFromOfflineChitList offlineChitList.size():" + offlineChitList.size() + "|");
        updateUserOfflineChitList();
    }

    /**
     * Same key format as the saved list: trimmed user ID, a dash, then the trimmed sales area ID.
     */
    private String getUserOfflineChitListKey() {
        if (userLoginDetails_POS == null || salesAreaConfiguration == null) {
            return "";
        }

        return userLoginDetails_POS.getUserID().trim() + "-" + salesAreaConfiguration.getSalesAreaID().trim();
    }
}
