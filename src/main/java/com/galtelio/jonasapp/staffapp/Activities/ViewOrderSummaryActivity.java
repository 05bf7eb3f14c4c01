/*
 * Runs the order summary screen of a point-of-sale staff app, with a four-tab bottom bar for print
 * receipt, settle chit, next order and send order, and drives the network calls each tab starts. A
 * tab tap goes through selectTabInBottomBar, which stores the tab's resource ID in mSelectedTabID.
 * It first lets checkForOfflineSettlement divert chits that had an offline settlement attempt,
 * then calls printChit, settleChit, nextOrder or sendOrder. Those methods call POSManager APIs
 * with this activity as the callback, and the responses return to networkActionSuccess or
 * networkActionFailure keyed by the identifiers "GetChits" and "CreateNewChit". What happens next
 * depends on the stored mSelectedTabID and the isPrintAllowed flag, while chit data and the
 * saved-chit list live in the shared POSManager singleton.
 */
package com.galtelio.jonasapp.staffapp.Activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.IdRes;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.galtelio.jonasapp.R;
import com.galtelio.jonasapp.shared.Managers.AppManager;
import com.galtelio.jonasapp.shared.Managers.NetworkActionInterface;
import com.galtelio.jonasapp.staffapp.ExternalLibraries.bottombar.BottomBar;
import com.galtelio.jonasapp.staffapp.ExternalLibraries.bottombar.OnTabReselectListener;
import com.galtelio.jonasapp.staffapp.ExternalLibraries.bottombar.OnTabSelectListener;
import com.galtelio.jonasapp.staffapp.Fragments.BaseFragment;
import com.galtelio.jonasapp.staffapp.Fragments.ViewOrderSummaryFragment;
import com.galtelio.jonasapp.staffapp.Managers.POSManager;
import com.galtelio.jonasapp.staffapp.Model.ChitEntry;
import com.galtelio.jonasapp.staffapp.Model.MenuItem;
import com.galtelio.jonasapp.staffapp.Model.PrepGroup;
import com.galtelio.jonasapp.staffapp.Model.PrepItem;
import com.galtelio.jonasapp.staffapp.Model.Seat;
import com.ncapdevi.fragnav.FragNavController;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves both as the FragNav root provider and as the network callback for every POSManager call
 * it makes with itself as listener, so one response handler must tell the tabs apart through
 * mSelectedTabID.
 */
public class ViewOrderSummaryActivity extends BasePOSwithBottomBarActivity implements BaseFragment.FragmentNavigation,
        FragNavController.TransactionListener, FragNavController.RootFragmentListener, NetworkActionInterface {
    private String TAG = ViewOrderSummaryActivity.class.getSimpleName();
    /**
     * Position indices of the bottom bar tabs, used by getRootFragment and by
     * setBottomBarButtonEnabledStatus; they are not the R.id tab IDs that the click handlers
     * switch on.
     */
    private final int INDEX_PRINT_RECEIPT = 0;
    private final int INDEX_SETTLE_CHIT = 1;
    // Normally for the next orders selection on the bottom nav menu we would load the root, but in this case we just have to divert back to the MainPOSActivity
    // so we don't actually need to implement it
    private final int INDEX_NEXT_ORDER = 2;
    private final int INDEX_SEND_ORDER = 3;
    /**
     * Holds the R.id of the last tapped tab, not a position index. Response handlers switch on it
     * after the network call returns, so it must be set before any tab action starts a call. The
     * initial 0 matches none of the tab IDs, so a response arriving before any tap falls through
     * every switch.
     */
    private int mSelectedTabID = 0;
    /**
     * Must agree with the indices 0 to 3 handled by getRootFragment; any other index makes that
     * method throw.
     */
    private final int numberOfRootFragments = 4;

    /**
     * Tells handleSentChits whether a print-tab response is a finished print carrying "chitImage"
     * (true) or the result of first sending unsent items (false), which then needs a details fetch
     * before printing.
     */
    private boolean isPrintAllowed = false;

    /**
     * Taken from POSManager in onCreate and notified from handleGetChits once fresh chit details
     * have been stored.
     */
    private ViewOrderSummaryActivity.ViewOrderSummaryListener mCallback_ViewOrderSummary;

    /**
     * Callback implemented outside this screen; didSettleChit fires after selectedChitEntry is
     * replaced with freshly fetched chit details.
     */
    public interface ViewOrderSummaryListener{
        public void didSettleChit();
    }

    @Override
    protected void onCreate(@Nullable final Bundle savedInstanceState) {

        // Set before setContentView so the static tab-count setting is already in place when the
        // layout's bottom bar is inflated.
        BottomBar.setCustomNumberOfTabs(-1);

        setContentView(R.layout.view_order_summary_with_bottom_bar);
        // The layout is set before super.onCreate, and the inherited mFragNavController and
        // mBottomBar are used right after it.
        super.onCreate(savedInstanceState);

        // Starts on root index 0, the summary fragment, and restores fragment state when the
        // activity is recreated.
        mFragNavController.initialize(0, savedInstanceState);

        mBottomBar.selectTabAtPosition(0);
        // Reselect and select both go to the same handler, so tapping the already-selected tab
        // again repeats its action, such as a second print.
        mBottomBar.setOnTabReselectListener(new OnTabReselectListener() {
            @Override
            public void onTabReSelected(@IdRes int tabId) {
                selectTabInBottomBar(tabId);
            }
        });

        mBottomBar.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelected(@IdRes int tabId) {
                selectTabInBottomBar(tabId);
            }
        }, false);

        mCallback_ViewOrderSummary = POSManager.getSharedInstance().viewOrderSummaryListener;
    }

    @Override
    protected void onResume() {

        super.onResume();

        // Re-applied on resume because the setting is static and another screen may have changed
        // it while this one was in the background.
        BottomBar.setCustomNumberOfTabs(-1);
    }

    /**
     * Only INDEX_PRINT_RECEIPT produces a fragment, the summary itself; the other tabs run actions
     * instead of showing content, so they return null, and an unknown index throws.
     */
    @Override
    public Fragment getRootFragment(int index) {
        switch (index) {
            case INDEX_PRINT_RECEIPT:
                return ViewOrderSummaryFragment.newInstance("View Order Summary");
            case INDEX_SETTLE_CHIT:
                return null;
            case INDEX_NEXT_ORDER:
                return null;
            case INDEX_SEND_ORDER:
                return null;
        }
        throw new IllegalStateException("Need to send an index that we know");
    }

    /**
     * Addresses the button by position index 3, not by its R.id.
     */
    public void toggleSendOrderButtonEnabledStatus(boolean toggleStatus) {
        mBottomBar.setBottomBarButtonEnabledStatus(INDEX_SEND_ORDER, toggleStatus);
    }

    @Override
    public int getNumberOfRootFragments() {
        return numberOfRootFragments;
    }

    /**
     * Fetches the current chit's details before settling, using its own anonymous callback so the
     * reply skips the activity's identifier switch. A clean reply goes to handleGetChits, which
     * opens SettleChitActivity when the settle tab is selected. An error reply or a failure
     * instead hands the response to the offline resettling logic as a "CreateNewChit" case.
     */
    private void checkForCHOandBackOfficeWhenSettlingChit(){
        showProgressDialog("Loading chit details...");
        mPosManager.callStaffAppAPI_GetChitDetails(new NetworkActionInterface() {
            @Override
            public void networkActionSuccess(String responseString, String identifier, int statusCode) {

            }

            @Override
            public void networkActionSuccess(String responseString) {

            }

            @Override
            public void networkActionSuccess(String responseString, String identifier) {

                hideProgressDialog();

                POSManager posManager = POSManager.getSharedInstance();
                // A true result means the server reply carried an error; that reply is then
                // checked against the stored offline chit to decide whether settlement can
                // continue.
                Boolean errorExists = posManager.parseStaffAppAPIerrorResponse(responseString, identifier, null, ViewOrderSummaryActivity.this);
                if(errorExists){
                    // We need to compare this chit to the newly call checking if an offline chit can continue to be used for settlement
                    mPosManager.handleOfflineChitsForResettling(responseString, "CreateNewChit", null, ViewOrderSummaryActivity.this);
                } else {
                    handleGetChits(responseString);
                }
            }

            @Override
            public void networkActionFailure(String responseString, String identifier, Throwable throwable) {
                hideProgressDialog();

                // The throwable is logged only when one was supplied.
                if(throwable != null){
                    Log.d("ViewOrderSummaryActivity", "networkActionFailure onFailure throwable.getLocalizedMessage():" + throwable.getLocalizedMessage() + "|");
                }
                POSManager posManager = POSManager.getSharedInstance();
                posManager.parseStaffAppAPIerrorResponse(responseString, identifier, throwable, ViewOrderSummaryActivity.this);

                mPosManager.handleOfflineChitsForResettling(responseString, "CreateNewChit", throwable, ViewOrderSummaryActivity.this);
            }

            @Override
            public void networkActionFailure(String responseString, String identifier, Throwable throwable, int statusCode) {

            }

            @Override
            public void networkActionFailure(String responseString, Throwable throwable) {

            }
        }, mPosManager.getChitEntry().getChitID());
    }

    /**
     * Returns true when it has fully handled the tap, so selectTabInBottomBar skips the normal
     * action; it only acts on chits with an offline settlement attempt. For such a chit, settle
     * while online and send order at any connectivity open the choice dialog, and next order
     * returns straight to the chit list. Settle while offline and print return false, so
     * settleChit or printChit run as usual.
     */
    private boolean checkForOfflineSettlement(int tabId) {

            ChitEntry chitEntry = mPosManager.getChitEntry();
            if(chitEntry.getIsOfflineSettlementAttempted()) {
                if (tabId == R.id.action_settle_chit) {
                    if (mPosConnectivityManager.isOnline()) {
                        showDialogForSettle();
                        return true;
                    }
                } else if (tabId == R.id.action_send_order) {
                    showDialogForSettle();
                    return true;
                } else if (tabId == R.id.action_next_order){
                    returnToMyChitsScreen();
                    return true;
                }
            }
        return false;
    }

    /**
     * A null chitDetail after parsing is treated as an error, and nothing else happens. On success
     * the details replace selectedChitEntry and the listener is told, then the tab decides the
     * next step. Print calls PrintChit and sets isPrintAllowed, so the following print-tab
     * response is handled as an image to print. Settle opens SettleChitActivity, and the other
     * tabs stop here.
     */
    private void handleGetChits(String responseString){

        POSManager posManager = POSManager.getSharedInstance();
        posManager.parseStaffAppAPIresponse_GetChitDetails(responseString);
        boolean errorExists = posManager.chitDetail == null;
        if(!errorExists){
            posManager.selectedChitEntry = posManager.chitDetail;
            mCallback_ViewOrderSummary.didSettleChit();

            switch (mSelectedTabID) {
                case R.id.action_print_receipt:
                    // print receipt
                    POSManager.getSharedInstance().callStaffAppAPI_PrintChit(ViewOrderSummaryActivity.this);
                    isPrintAllowed = true;
                    break;

                case R.id.action_settle_chit: {
                    startActivity(new Intent(ViewOrderSummaryActivity.this, SettleChitActivity.class));
                    break;
                }
                default:
                    break;
            }

        }
    }

    /**
     * Handles a successful CreateNewChit response that is not an offline resettlement. Send and
     * next order confirm, drop the chit from the saved list and return to the chit list. Print is
     * two-phase: with isPrintAllowed false the items were just sent, so the returned "chit" ID is
     * fetched, handleGetChits then calls PrintChit, and that response's image is printed. Settle
     * also refetches details, which leads to SettleChitActivity.
     */
    private void handleSentChits(String responseString){
        switch (mSelectedTabID) {
            case R.id.action_next_order:
                Toast.makeText(ViewOrderSummaryActivity.this, "Order Sent", Toast.LENGTH_LONG).show();
                POSManager posManager = POSManager.getSharedInstance();
                posManager.removeChitFromSavedChitList(posManager.getChitEntry());
                returnToMyChitsScreen();
                break;
            case R.id.action_send_order:
                Toast.makeText(ViewOrderSummaryActivity.this, "Order Sent", Toast.LENGTH_LONG).show();
                POSManager posManager2 = POSManager.getSharedInstance();
                posManager2.removeChitFromSavedChitList(posManager2.getChitEntry());
                returnToMyChitsScreen();
                break;

            case R.id.action_print_receipt:
                if (isPrintAllowed) {
                    // pull out the encoded image from the responseString and print it
                    try {

                        JSONObject responseJSON = new JSONObject(responseString);
                        // Reads "chitImage" with get, which throws JSONException when the key is
                        // absent; the exception is only logged, so nothing prints.
                        String encodedImage = (String) responseJSON.get("chitImage");
                        POSManager.getSharedInstance().doPrint(encodedImage, ViewOrderSummaryActivity.this);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    POSManager posManager3 = POSManager.getSharedInstance();
                    posManager3.removeChitFromSavedChitList(posManager3.getChitEntry());
                    String chitID;
                    try {
                        JSONObject responseJSON = new JSONObject(responseString);
                        // optString does not throw on a missing key, so the details fetch still
                        // runs.
                        chitID = responseJSON.optString("chit");

                        POSManager.getSharedInstance().callStaffAppAPI_GetChitDetails(ViewOrderSummaryActivity.this, chitID);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case R.id.action_settle_chit:


                // Besides the toast, the main activity's chit list is reloaded through AppManager
                // before the details fetch that leads to SettleChitActivity.
                Toast.makeText(ViewOrderSummaryActivity.this, "Order Sent", Toast.LENGTH_LONG).show();
                ((MainPOSActivity) AppManager.getMainPOSActivityContext()).reloadMyChits();
                POSManager posManager3 = POSManager.getSharedInstance();
                posManager3.removeChitFromSavedChitList(posManager3.getChitEntry());

                String chitID2;
                try {
                    JSONObject responseJSON = new JSONObject(responseString);
                    chitID2 = responseJSON.optString("chit");

                    POSManager.getSharedInstance().callStaffAppAPI_GetChitDetails(ViewOrderSummaryActivity.this, chitID2);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Returns true only when the offline settlement flag is set and getCloseChitStatus() returns
     * 1; any other status gives false even when the flag is set.
     */
    private boolean isChitBeingResettled(){
        ChitEntry chitEntry = mPosManager.getChitEntry();
        boolean chitStatusTempOffline = false;
        int closeChitStatus = chitEntry.getCloseChitStatus();
        if(closeChitStatus == 1){
            chitStatusTempOffline = true;
        }
        return chitEntry.getIsOfflineSettlementAttempted() && chitStatusTempOffline;
    }

    /**
     * Main success callback. An error reply hides the progress dialog and goes to offline resend
     * handling with the selected tab. A clean "GetChits" reply goes to handleGetChits. A clean
     * "CreateNewChit" reply either completes an offline resettlement on the payment-success screen
     * or continues per tab in handleSentChits.
     */
    @Override
    public void networkActionSuccess(String responseString, String identifier) {
        Log.d("ViewOrderSummaryActivity", "networkActionSuccess onSuccess identifier:" + identifier + "|");
        Log.d("ViewOrderSummaryActivity", "networkActionSuccess onSuccess responseString:" + responseString + "|");

        POSManager posManager = POSManager.getSharedInstance();
        Boolean errorExists = posManager.parseStaffAppAPIerrorResponse(responseString, identifier, null, ViewOrderSummaryActivity.this);
        if (errorExists) {
            hideProgressDialog();
            String resendIdentifier = identifier;
            // A failed details fetch is re-sent as an order creation; for example, an error on the
            // GetChits call from the print flow is retried as "CreateNewChit" with the print tab
            // ID.
            if (resendIdentifier.equals("GetChits")) { resendIdentifier = "CreateNewChit"; }
            mPosManager.handleOfflineChitsForResending(responseString, resendIdentifier, null, ViewOrderSummaryActivity.this, mSelectedTabID);
        } else {
            switch (identifier){
                case "GetChits":
                    handleGetChits(responseString);
                    break;
                case "CreateNewChit":
                    hideProgressDialog();
                    if (isChitBeingResettled()) {
                        Intent intent = new Intent(ViewOrderSummaryActivity.this, PaymentSuccessful_MemberChargeActivity.class);
                        intent.putExtra("CATEGORY", "Pay With Quick Member Charge");
                        try {
                            // If "chitImage" is missing, the exception is caught and the payment
                            // screen still starts, just without the "print" extra.
                            intent.putExtra("print", new JSONObject(responseString).getString("chitImage"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        startActivity(intent);
                    } else {
                        handleSentChits(responseString);
                    }
                    break;
            }
        }
    }

    /**
     * Failure callback: the error is first parsed for display. A failed "GetChits" is retried as
     * an order creation, a failed "CreateNewChit" goes to resettling or resending depending on
     * isChitBeingResettled, and any other identifier only hides the progress dialog.
     */
    @Override
    public void networkActionFailure(String responseString, String identifier, Throwable throwable) {

        Log.d("ViewOrderSummaryActivity", "networkActionFailure onFailure identifier:" + identifier + "|");

        if(throwable != null){
            Log.d("ViewOrderSummaryActivity", "networkActionFailure onFailure throwable.getLocalizedMessage():" + throwable.getLocalizedMessage() + "|");
        }
        POSManager posManager = POSManager.getSharedInstance();
        posManager.parseStaffAppAPIerrorResponse(responseString, identifier, throwable, ViewOrderSummaryActivity.this);

        switch (identifier){
            case "GetChits":
                // re-call create new order
                mPosManager.handleOfflineChitsForResending(responseString, "CreateNewChit", throwable, ViewOrderSummaryActivity.this, mSelectedTabID);
                break;
            case "CreateNewChit":
                hideProgressDialog();
                if (isChitBeingResettled()) {
                    mPosManager.handleOfflineChitsForResettling(responseString, identifier, throwable, ViewOrderSummaryActivity.this);
                } else {
                    mPosManager.handleOfflineChitsForResending(responseString, identifier, throwable, ViewOrderSummaryActivity.this, mSelectedTabID);
                }
                break;
            default:
                hideProgressDialog();
                break;
        }
    }

    /**
     * Left empty; this screen's handling sits in the (responseString, identifier) success and
     * (responseString, identifier, throwable) failure overloads.
     */
    @Override
    public void networkActionFailure(String responseString, String identifier, Throwable throwable, int statusCodeInt) {

    }

    @Override
    public void networkActionFailure(String responseString, Throwable throwable) {

    }

    @Override
    public void networkActionSuccess(String responseString, String identifier, int statusCodeInt) {

    }

    @Override
    public void networkActionSuccess(String responseString) {

    }

    /**
     * With unsent items, asks first. Yes sends them, and the response goes through
     * handleSentChits' next-order branch back to the chit list. No keeps the chit in the saved
     * list for later and leaves. With nothing unsent it just leaves, and the toast shows only when
     * earlier items were already sent.
     */
    private void nextOrder() {
        if(!POSManager.getSharedInstance().isEmptyChitEntryOrders()){
            new AlertDialog.Builder(ViewOrderSummaryActivity.this)
                    .setTitle("Next Order")
                    .setMessage("Some or all of the items on this order have not been sent. Do you want to send them now?")
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            showProgressDialog("Sending order...");
                            POSManager.getSharedInstance().callStaffAppAPI_CreateNewChit(ViewOrderSummaryActivity.this);
                        }
                    })
                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            POSManager posManager = POSManager.getSharedInstance();
                            posManager.addChitToSavedChitList(posManager.getChitEntry());
                            returnToMyChitsScreen();
                        }
                    })
                    .show();
        } else {
            if(!POSManager.getSharedInstance().isEmptySelectedChitEntryOrders()){
                Toast.makeText(ViewOrderSummaryActivity.this, "All items in this order have already been sent.", Toast.LENGTH_LONG).show();
            }
            returnToMyChitsScreen();
        }

    }

    /**
     * CLEAR_TOP with SINGLE_TOP brings the existing MainPOSActivity forward and finishes the
     * activities above it, including this one, instead of stacking a new instance.
     */
    private void returnToMyChitsScreen() {
        // return to screen showing the list of chits
        Intent intent = new Intent(ViewOrderSummaryActivity.this, MainPOSActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP| Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    /**
     * The ID is stored before anything else and is not changed by dialogs. So when
     * showDialogForSettle calls sendOrder after a settle tap, the response is handled by the
     * settle branch of handleSentChits.
     */
    private void selectTabInBottomBar(final int tabId) {

        mSelectedTabID = tabId;

        if(!checkForOfflineSettlement(tabId)){
            switch (tabId) {
                case R.id.action_print_receipt:
                    printChit();
                    break;
                case R.id.action_settle_chit:
                    settleChit();
                    break;
                case R.id.action_next_order:
                    nextOrder();
                    break;
                case R.id.action_send_order:
                    sendOrder();
                    break;
            }
        }
    }

    /**
     * Anything pending (unsent items, changed covers or seats, or a changed member) must be sent
     * before printing, so a confirmation sends it and starts the two-phase print through
     * handleSentChits. Otherwise, if sent items exist, it prints directly; with no items at all it
     * only warns.
     */
    private void printChit(){
        if (!POSManager.getSharedInstance().isEmptyChitEntryOrders() || POSManager.getSharedInstance().isCoversAndSeatsChanged() || POSManager.getSharedInstance().getChitEntry().isMemberChanged()) { // if isAnyItemsHaveNotBeenSent || isCoversAndSeatsChanged()
            new AlertDialog.Builder(ViewOrderSummaryActivity.this)
                    .setTitle("Print Receipt")
                    .setMessage("Some or all of the items on this order have not been sent which will be sent upon printing this order? Do you want to proceed?")
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            showProgressDialog("Sending order...");
                            POSManager.getSharedInstance().callStaffAppAPI_CreateNewChit(ViewOrderSummaryActivity.this);
                            // False tells handleSentChits that the coming response is a send, so
                            // it fetches details first instead of reading a print image.
                            isPrintAllowed = false;
                        }
                    })
                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // do nothing
                        }
                    })
                    .show();
        } else {
            if(!POSManager.getSharedInstance().isEmptySelectedChitEntryOrders()){
                showProgressDialog("Printing order...");
                POSManager.getSharedInstance().callStaffAppAPI_PrintChit(ViewOrderSummaryActivity.this);
                isPrintAllowed = true;
            } else {
                // skip call
                new AlertDialog.Builder(ViewOrderSummaryActivity.this).setTitle("Print Receipt").setMessage("Cannot proceed to print chit as no items have been added yet").setPositiveButton(android.R.string.ok, null).show();
            }
        }
    }

    /**
     * Unsent items are sent, and handleSentChits handles the reply according to the selected tab.
     * With nothing unsent it explains why (all sent versus nothing ordered) and returns to the
     * chit list immediately.
     */
    private void sendOrder(){

        if(!POSManager.getSharedInstance().isEmptyChitEntryOrders()){ // if isAnyItemsHaveNotBeenSent
            showProgressDialog("Sending order...");
            POSManager.getSharedInstance().callStaffAppAPI_CreateNewChit(ViewOrderSummaryActivity.this);

        } else {
            if(!POSManager.getSharedInstance().isEmptySelectedChitEntryOrders()){
                Toast.makeText(ViewOrderSummaryActivity.this, "All items in this order have already been sent.", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(ViewOrderSummaryActivity.this, "Cannot proceed to send order as no items have been added yet", Toast.LENGTH_LONG).show();
            }
            returnToMyChitsScreen();
        }
    }
    /**
     * Three paths. While offline, the chit goes straight to offline resettling with no response
     * data. Online, a chit with an offline settlement attempt is charged to the member directly,
     * provided it has any items. Otherwise, unsent items are sent first after confirmation (settle
     * then proceeds through handleSentChits), or when all items are sent the details are fetched
     * through checkForCHOandBackOfficeWhenSettlingChit.
     */
    private void settleChit(){

        if (mPosConnectivityManager.isOffline()) {
            mPosManager.handleOfflineChitsForResettling(null, "CreateNewChit", null, ViewOrderSummaryActivity.this);
            return;
        }

        ChitEntry chitEntry = mPosManager.getChitEntry();
        if (chitEntry.getIsOfflineSettlementAttempted()) {
            // Both lists empty means nothing was ever ordered, neither pending nor already sent.
            if (mPosManager.isEmptyChitEntryOrders() && mPosManager.isEmptySelectedChitEntryOrders()) {
                new AlertDialog.Builder(ViewOrderSummaryActivity.this).setTitle("Settle Chit").setMessage("Cannot proceed to settle chit as no items have been added yet").setPositiveButton(android.R.string.ok, null).show();
            } else {
                showProgressDialog("Completing member charge...");
                mPosManager.callStaffAppAPI_SettleChitWithMemberCharge(ViewOrderSummaryActivity.this, chitEntry);
            }
        } else {
            if (!POSManager.getSharedInstance().isEmptyChitEntryOrders()) { // if isAnyItemsHaveNotBeenSent
                new AlertDialog.Builder(ViewOrderSummaryActivity.this)
                        .setTitle("Settle Chit")
                        .setMessage("Some or all of the items on this order have not been sent which will be sent upon settling this order. Do you want to proceed?")
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            // The create response comes back with the settle tab selected, so
                            // handleSentChits refetches details and handleGetChits opens
                            // SettleChitActivity.
                            public void onClick(DialogInterface dialog, int which) {
                                showProgressDialog("Sending order...");
                                POSManager.getSharedInstance().callStaffAppAPI_CreateNewChit(ViewOrderSummaryActivity.this);

                            }
                        })
                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .show();
            } else {
                if (!POSManager.getSharedInstance().isEmptySelectedChitEntryOrders()) {
                    checkForCHOandBackOfficeWhenSettlingChit();
                } else {
                    new AlertDialog.Builder(ViewOrderSummaryActivity.this).setTitle("Settle Chit").setMessage("Cannot proceed to settle chit as no items have been added yet").setPositiveButton(android.R.string.ok, null).show();
                }
            }
        }
    }

    /**
     * Only shown for chits with an offline settlement attempt. "Send Order" reruns sendOrder, and
     * "Settle Chit" reruns settleChit, which for such a chit online goes to the member-charge
     * call.
     */
    private void showDialogForSettle(){
        new AlertDialog.Builder(ViewOrderSummaryActivity.this)
                .setTitle("Settle Chit")
                .setMessage("You had previously settled this chit in offline mode, if you were to Send Order all previously unsent items will be sent to the printers. If you were to Settle Chit, unsent items would not be sent to the prep printers. Please choose whether you would like to Send Order or Settle Chit.")
                .setPositiveButton("Send Order", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        sendOrder();
                    }
                })
                .setNegativeButton("Settle Chit", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        settleChit();
                    }
                })
                .show();
    }

    /**
     * Debug dump: serializes the chit with Gson, then reparses it to log it indented by 8 spaces;
     * if reparsing fails, the compact Gson text is logged instead.
     */
    private void displayChitEntryJSON(){
        ChitEntry chitEntry = POSManager.getSharedInstance().getChitEntry();
        String chitEntryJSON = new Gson().toJson(chitEntry);
        try {
            chitEntryJSON = new JSONObject(chitEntryJSON).toString(8);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d(TAG, "check logs chitEntryJSON:" + chitEntryJSON + "|");
    }

    /**
     * Walks seats, then ordered items, their prep groups, each prep item, and the prep items
     * inside that item's own prep groups. This covers two levels of prep nesting, and anything
     * deeper is not logged.
     */
    private void displayChitEntryLogs(){
        ChitEntry chitEntry = POSManager.getSharedInstance().getChitEntry();
        List<Seat> seatsList = chitEntry.getSeatsList();
        for(Seat seat: seatsList){
            int seatNumber = seat.getSeatNumber();
            List<MenuItem> menuItemsOrdered = seat.getMenuItemsOrdered();
            Log.d(TAG, "check logs seatNumber:" + seatNumber + "|");
            for(MenuItem menuItem: menuItemsOrdered){
                String itemID = menuItem.getItemID();
                String itemCategory = menuItem.getItemCategory();
                String itemDescription = menuItem.getItemDescription();
                int itemQuantity = menuItem.getItemQuantityOrdered();
                List<PrepGroup> prepGroupsOrdered = menuItem.getPrepGroupsOrdered();
                Log.d(TAG, "check logs itemID:" + itemID + "|");
                Log.d(TAG, "check logs itemCategory:" + itemCategory + "|");
                Log.d(TAG, "check logs itemDescription:" + itemDescription + "|");
                Log.d(TAG, "check logs itemQuantity:" + itemQuantity + "|");
                for(PrepGroup prepGroup: prepGroupsOrdered){
                    String prepGroupID = prepGroup.getGroupID();
                    String prepGroupName = prepGroup.getGroupDescription();
                    List<PrepItem> prepItems = prepGroup.getPrepItems();
                    Log.d(TAG, "check logs prepGroupID:" + prepGroupID + "|");
                    Log.d(TAG, "check logs prepGroupName:" + prepGroupName + "|");
                    for(PrepItem prepItem: prepItems){
                        String prepItemID = prepItem.getItemID();
                        String prepItemName = prepItem.getItemDescription();
                        List<PrepGroup> prepItemGroups = prepItem.getPrepGroupsOrdered();
                        Log.d(TAG, "check logs prepItemID:" + prepItemID + "|");
                        Log.d(TAG, "check logs prepItemName:" + prepItemName + "|");
                        for(PrepGroup prepGroup2: prepItemGroups){
                            for(PrepItem prepItem2: prepGroup2.getPrepItems()){
                                String prepItemID2 = prepItem2.getItemID();
                                String prepItemName2 = prepItem2.getItemDescription();
                                Log.d(TAG, "check logs prepItem2ID:" + prepItemID2 + "|");
                                Log.d(TAG, "check logs prepItem2Name:" + prepItemName2 + "|");
                            }
                        }
                    }
                }
            }

        }
    }

    /**
     * Besides the inherited profile action, the button logs the current chit twice, once as JSON
     * and once as a per-seat breakdown.
     */
    @Override
    public void actionBarProfileButtonClickHandler(View view){
        super.actionBarProfileButtonClickHandler(view);
        displayChitEntryJSON();
        displayChitEntryLogs();
    }
}
