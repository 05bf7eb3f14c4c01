/*
 * Keeps the staff app's offline work moving once the device regains a connection. A DroidNet
 * listener tracks whether the internet is up. Each reconnect resets the refetch counter, starts
 * draining the queued offline chits, refetches empty or expired menus, workstations, sales area
 * configuration and members, and probes the CHO and back office through a chits request. Chits go
 * out one at a time: resendOfflineChits sends the head of POSManager's offline list with this
 * object as listener, and the reply handlers below either remove it and send the next or schedule
 * a retry. All queues and cached data live in the POSManager singleton, and a registered
 * POSConnectivityInterface is told when a chit is resent and removed, or dropped after too many
 * failures.
 */
package com.galtelio.jonasapp.staffapp.Managers;

import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.droidnet.DroidListener;
import com.droidnet.DroidNet;
import com.galtelio.jonasapp.shared.Managers.NetworkActionInterface;
import com.galtelio.jonasapp.staffapp.Model.ChitEntry;
import com.galtelio.jonasapp.staffapp.Model.Seat;

import java.util.List;

import org.apache.commons.collections4.IterableUtils;
import org.apache.commons.collections4.functors.EqualPredicate;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts both as the DroidNet listener and as the callback passed to every POSManager request it
 * makes, except the chits probe, which uses its own listener.
 */
public class POSConnectivityManager implements DroidListener, NetworkActionInterface {
    private static String TAG = POSConnectivityManager.class.getSimpleName();
    /**
     * Failures a queued chit may have before it leaves the offline queue; the check is strictly
     * greater, so with 5 the sixth failure (count 6) drops it. Public and not final, so other code
     * can change it.
     */
    public static int NO_OF_RETRY = 5;

    private DroidNet mDroidNet;
    /**
     * Stays false until DroidNet first reports a connection, so isOffline returns true before
     * then.
     */
    private boolean mIsNetOn;
    /**
     * Keeps a second chit from going out while one is in flight; set when a send starts and
     * cleared by the reply handlers, when going offline, or when the queue is found empty.
     */
    private boolean mIsResendingChit;
    /**
     * The chit in flight; the CreateNewChit branches of both reply handlers dereference it, so
     * they rely on resendOfflineChits having set it first.
     */
    private ChitEntry mResendChit;
    /**
     * Counts refetch rounds for menus and configuration: reset on each reconnect, raised by every
     * reply to those fetches, and checkForEmptyMenuAndConfig stops once it passes 1.
     */
    private int noOfRetry = 0;
    private final POSManager posManager;
    /**
     * Set from the chits probe replies, cleared on disconnect, and also writable through the
     * setter.
     */
    private boolean isCHOorBackOfficeDown;
    private POSConnectivityInterface mPosConnectivityInterface;


    private static POSConnectivityManager _singleton = null;

    /**
     * Creates the instance lazily with a locked second null check so concurrent first callers
     * share one instance; creating it registers the connectivity listener.
     */
    public static POSConnectivityManager getSharedInstance() {
        if (_singleton == null) {
            synchronized (POSConnectivityManager.class) {
                if (_singleton == null) _singleton = new POSConnectivityManager();
            }
        }
        return _singleton;
    }

    private POSConnectivityManager() {
        posManager = POSManager.getSharedInstance();
        addInternetConnectivityListener();
    }

    /**
     * Registers only while mDroidNet is null, so repeated calls do not add this listener twice;
     * removeInternetConnectivityListener nulls the field so a later call registers again.
     */
    public void addInternetConnectivityListener() {
        if (mDroidNet == null) {
            mDroidNet = DroidNet.getInstance();
            mDroidNet.addInternetConnectivityListener(this);
        }
    }

    public void removeInternetConnectivityListener() {
        if (mDroidNet != null) {
            mDroidNet.removeInternetConnectivityChangeListener(this);
            mDroidNet = null;
        }
    }

    public boolean isOffline() {
        return !mIsNetOn;
    }

    public boolean isOnline() {
        return mIsNetOn;
    }

    /**
     * Runs the same routine a reconnect runs, on the caller's thread; no thread is started here.
     */
    public void resendOfflineChitsInBackground() {
        resendOfflineChits();
    }

    public void setPosConnectivityInterface(POSConnectivityInterface posConnectivityInterface) {
        this.mPosConnectivityInterface = posConnectivityInterface;
    }

    public boolean isCHOorBackOfficeDown() {
        return this.isCHOorBackOfficeDown;
    }

    public void setIsCHOorBackOfficeDown(boolean isCHOorBackOfficeDown) {
        this.isCHOorBackOfficeDown = isCHOorBackOfficeDown;
    }

    /**
     * True only when connected and neither the last probe nor the setter marked the CHO or back
     * office down.
     */
    public boolean isOnlineAndCHOandBackOfficeUp() {
        return !isOffline() && !isCHOorBackOfficeDown();
    }

    /**
     * Only the identifier-taking success callback and the three-argument failure callback update
     * the flag, passing the reply, and on failure its throwable, to POSManager to decide; the
     * other overloads ignore their calls.
     */
    private void checkForCHOandBackOffice() {
        if (!posManager.isUserLoggedIn()) return;
        posManager.callStaffAppAPI_GetChits(new NetworkActionInterface() {
            @Override
            public void networkActionSuccess(String responseString, String identifier) {
                isCHOorBackOfficeDown = posManager.isCHOorBackOfficeDown(responseString, null);
            }

            @Override
            public void networkActionSuccess(String responseString) {
            }

            @Override
            public void networkActionSuccess(String responseString, String identifier, int endRepeatOfCallFlag) {
            }

            @Override
            public void networkActionFailure(String responseString, String identifier, Throwable throwable) {
                isCHOorBackOfficeDown = posManager.isCHOorBackOfficeDown(responseString, throwable);
            }

            @Override
            public void networkActionFailure(String responseString, Throwable throwable) {
            }

            @Override
            public void networkActionFailure(String responseString, String identifier, Throwable throwable, int endRepeatOfCallFlag) {

            }
        });
    }

    /**
     * Each fetch reports back to this object and noOfRetry caps the rounds: at 0 after a reconnect
     * the check runs, the first reply raises it to 1 and checks again, the second raises it to 2
     * and the check returns at once. The counter is shared, so several fetches in flight use up
     * the rounds together rather than one each.
     */
    private void checkForEmptyMenuAndConfig() {
        if (!posManager.isUserLoggedIn()) return;
        if (noOfRetry > 1) return;
        // check if menu list is empty and refetch
        if (posManager.menuCategoryList == null || posManager.menuCategoryList.size() == 0) {
            posManager.callStaffAppAPI_GetMenus(this);
        } else if (posManager.isMenuOrMemberExpired(true)) {
            posManager.callStaffAppAPI_GetMenus(this);
        }

        // check if workstation list is empty and refetch
        if (posManager.workstationList == null || posManager.workstationList.size() == 0) {
            posManager.callStaffAppAPI_GetWorkstations(this);
        }

        // check if salesAreaConfiguration is empty and refetch
        if (posManager.salesAreaConfiguration == null || posManager.salesAreaConfiguration.equals("")) {
            posManager.callStaffAppAPI_GetSalesAreaConfiguration(this);
        }

        // check if member list is empty or expired and refetch
        if (posManager.memberList == null || posManager.memberList.size() == 0) {
            posManager.callStaffAppAPI_GetMembersByWorkstation(this);
        } else if (posManager.isMenuOrMemberExpired(false)) {
            posManager.callStaffAppAPI_GetMembersByWorkstation(this);
        }
    }

    /**
     * Does nothing when no interface has been registered.
     */
    private void invokeSuccessCallback_resentChit() {
        if (mPosConnectivityInterface != null) {
            this.mPosConnectivityInterface.posConnectivitySuccess_resentChit();
        }
    }

    /**
     * Delete the resent chit
     */
    private void reloadChits() {
        POSManager posManager = POSManager.getSharedInstance();
        // Removed from both lists; on the settle path the chit has already left the offline list
        // before this runs.
        posManager.removeChitFromOfflineChitList(mResendChit);
        posManager.removeChitFromSavedChitList(mResendChit);
        Log.d(TAG, "offli reloadChits posManager.offlineChitList.size():" + posManager.offlineChitList.size() + "|");
        invokeSuccessCallback_resentChit();
    }

    /**
     * Returns early when logged out, when offline (clearing the in-flight flag), or when a chit is
     * already in flight. Otherwise it sends only the head of the offline list; the reply handlers
     * clear the flag and call back here, so the queue is walked one chit at a time.
     */
    private void resendOfflineChits() {
        if (!posManager.isUserLoggedIn())
            return;
        Log.d(TAG, "offli resendOfflineChits -1 mIsResendingChit:" + mIsResendingChit + "|mIsNetOn:" + mIsNetOn + "|");
        if (!mIsNetOn) {
            mIsResendingChit = false;
            return;
        }

        if (mIsResendingChit) return;
        mIsResendingChit = true;

        POSManager posManager = POSManager.getSharedInstance();
        List<ChitEntry> offlineChitList = posManager.offlineChitList;

        boolean isEmptyChits = posManager.isEmptyOfflineSentChitList();
        Log.d(TAG, "offli resendOfflineChits 0 isEmptyChits:" + isEmptyChits + "|");
        if (!isEmptyChits) {
            Log.d(TAG, "offli resendOfflineChits 1");

            // Reached only when the queue check reports chits waiting; otherwise the flag is
            // cleared below so a later call can start a fresh pass.
            mResendChit = offlineChitList.get(0);
            mResendChit.setIsChitBeingResentInBackground(true);

            // Chits flagged to settle on reconnect go through the settle-with-member-charge
            // request and the rest are created anew; both pass this object as listener.
            if (mResendChit.getSettleChitWhenReconnected()) {
                Log.d(TAG, "offli resendOfflineChits 3");
                posManager.callStaffAppAPI_SettleChitWithMemberCharge(this, mResendChit);
            } else {
                Log.d(TAG, "offli resendOfflineChits 6");
                POSManager.getSharedInstance().callStaffAppAPI_CreateNewChit(this, mResendChit);
            }
        } else {
            mIsResendingChit = false;
        }
    }

    @Override
    public void onInternetConnectivityChanged(boolean status) {
        Log.d(TAG, "offli onInternetConnectivityChanged" + " isConnected:" + status + "|");
        // A reconnect clears the refetch counter before the checks start, so each reconnect gets
        // fresh rounds.
        if (status) {
            mIsNetOn = true;
            noOfRetry = 0;
            resendOfflineChits();
            checkForEmptyMenuAndConfig();
            checkForCHOandBackOffice();
        } else {
            mIsNetOn = false;
            // Going offline also forgets a back office outage, so it is probed again on the next
            // reconnect.
            isCHOorBackOfficeDown = false;
        }
    }

    @Override
    public void networkActionSuccess(String stringResponse, String actionId, int endRepeatOfCallFlag) {
    }

    @Override
    public void networkActionFailure(String stringResponse, String actionId, Throwable t, int endRepeatOfCallFlag) {

    }

    @Override
    public void networkActionFailure(String stringResponse, Throwable t) {

    }

    /**
     * Maps the identifier to a case and ignores unknown identifiers (case -1). The success handler
     * also routes error replies and unparsable chit replies here with a null throwable.
     */
    @Override
    public void networkActionFailure(String responseString, String actionId, Throwable t) {
        Log.d(TAG, "offli resendOfflineChits 1 networkActionFailure");
        Log.d(TAG, "networkActionFailure onFailure" + " identifier:" + actionId + "|");
        if (t != null)
            Log.d(TAG, "networkActionFailure onFailure" + " throwable.getLocalizedMessage():" + t.getLocalizedMessage() + "|");
        int actionCase = -1;
        switch (actionId) {
            case "CreateNewChit": {
                actionCase = 0;
                break;
            }
            case "GetSalesAreaConfiguration": {
                actionCase = 1;
                break;
            }
            case "GetMembersByWorkstation": {
                actionCase = 2;
                break;
            }
            case "GetWorkstations": {
                actionCase = 3;
                break;
            }
            case "GetMenus": {
                actionCase = 4;
                break;
            }
        }

        switch (actionCase) {
            case 0: {
                // With NO_OF_RETRY at 5, failures one to five leave the chit at the head of the
                // queue to be sent again after the delay; the sixth makes the count 6, so the
                // saved chit matched by equals gets the count, the chit leaves the offline queue,
                // its offline property is set false and the interface is told, and the next
                // delayed pass sends the following chit.
                mResendChit.setNoOfRetry(mResendChit.getNoOfRetry() + 1);
                // check if we need to stop the calls
                if (mResendChit.getNoOfRetry() > NO_OF_RETRY) {
                    Log.d(TAG, "offli resendOfflineChits 1 networkActionFailure mResendChit.getNoOfRetry()>5");

                    ChitEntry chitInSavedList = IterableUtils.find(posManager.savedChitList, new EqualPredicate<>(mResendChit));
                    if (chitInSavedList != null) {
                        chitInSavedList.setNoOfRetry(mResendChit.getNoOfRetry());
                    }
                    posManager.removeChitFromOfflineChitList(mResendChit);
                    posManager.updateChitIsOfflinePropertyFromSavedOrSentChitList(mResendChit, false);
                    invokeSuccessCallback_resentChit();
                }
                // retry sending the offline chits after a delay
                mIsResendingChit = false;
                // Handler() binds to the looper of the current thread, so the retry runs there
                // after 10000 ms (10 s); the flag is cleared first so that call can start a send.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        resendOfflineChits(); // call again
                    }
                }, 10000);
            }
            break;
            case 1:
            case 2:
            case 3:
            case 4: {
                // A failed configuration fetch waits the same 10 s, then counts a round and checks
                // again, so it is retried only while the round limit allows.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        noOfRetry++;
                        checkForEmptyMenuAndConfig();
                    }
                }, 10000);
            }
            break;
        }
    }


    @Override
    public void networkActionSuccess(String responseString) {

    }

    @Override
    public void networkActionSuccess(String responseString, String actionId) {
        Log.d(TAG, "offli resendOfflineChits 1 networkActionSuccess");
        Log.d(TAG, "networkActionSuccess onSuccess" + " identifier:" + actionId + "|");
        Log.d(TAG, "networkActionSuccess onSuccess" + " responseString:" + responseString + "|");

        // An error reply goes to the failure handler, so for chits it counts toward the retry
        // limit and for configuration it waits 10 s before the next check.
        boolean isThereErrorOrException = POSManager.getSharedInstance().parseStaffAppAPIerrorResponse(responseString, actionId, null, null);
        if (isThereErrorOrException) {
            Log.d(TAG, "offli resendOfflineChits 1 networkActionSuccess isThereErrorOrException");
            networkActionFailure(responseString, actionId, null);
            return;
        }

        // GetMenus and GetWorkstations get case numbers here in the opposite order from the
        // failure handler; each switch uses only its own numbering.
        int actionCase = -1;
        switch (actionId) {
            case "CreateNewChit": {
                actionCase = 0;
                break;
            }
            case "GetSalesAreaConfiguration": {
                actionCase = 1;
                break;
            }
            case "GetMembersByWorkstation": {
                actionCase = 2;
                break;
            }
            case "GetMenus": {
                actionCase = 3;
                break;
            }
            case "GetWorkstations": {
                actionCase = 4;
                break;
            }
        }

        switch (actionCase) {
            case 0: {
                // A successful reply clears the chit's failure count.
                mResendChit.setNoOfRetry(0);

                if (mResendChit.getSettleChitWhenReconnected()) {
                    Log.d(TAG, "offli resendOfflineChits networkActionSuccess a");
                    try {
                        JSONObject jsonObject = new JSONObject(responseString);
                        // The settlement went through, so the chit leaves the queue whatever the
                        // reply holds; otherwise the resend below would settle it again.
                        POSManager.getSharedInstance().removeChitFromOfflineChitList(mResendChit);
                        // optString returns an empty string for a missing key, so a reply without
                        // a chit ID leaves the chit out of the offline queue but unchanged in the
                        // saved list, with no notification.
                        String chitID = jsonObject.optString("chit");
                        Log.d(TAG, "offli resendOfflineChits networkActionSuccess c chitID:" + chitID + "|");
                        if (!TextUtils.isEmpty(chitID)) {
                            boolean chitSettled = false;
                            String balance = jsonObject.optString("balance");
                            Log.d(TAG, "offli resendOfflineChits networkActionSuccess -1" + " balance:" + balance + "|");
                            // Starts from the chit's own balance and is replaced only when the
                            // reply carries one; the chit counts as settled only when the reply's
                            // balance converts to exactly 0, so a reply with no balance always
                            // takes the unsettled branch.
                            double balanceAmount = POSManager.getConvertedAmountOrPrice(mResendChit.getBalance());
                            if (!TextUtils.isEmpty(balance)) {
                                Log.d(TAG, "offli resendOfflineChits networkActionSuccess 1");
                                balanceAmount = POSManager.getConvertedAmountOrPrice(balance);
                                Log.d(TAG, "offli resendOfflineChits networkActionSuccess 3" + " balanceAmount:" + balanceAmount + "|");
                                if (balanceAmount == 0) {
                                    Log.d(TAG, "offli resendOfflineChits networkActionSuccess 1" + " chitSettled = true");
                                    chitSettled = true;
                                }
                            }

                            Log.d(TAG, "offli resendOfflineChits networkActionSuccess e");
                            if (chitSettled) {
                                Log.d(TAG, "offli resendOfflineChits networkActionSuccess 2" + " chitSettled = true");
                                reloadChits();
                            } else {
                                Log.d(TAG, "offli resendOfflineChits networkActionSuccess 3.5");
                                // remove the old item from the saved chit list
                                POSManager posManager = POSManager.getSharedInstance();
                                // The saved entry is removed before its balance and ID change and
                                // is added back once updated, with its seats cleared.
                                posManager.removeChitFromSavedChitList(mResendChit);
                                // Double.toString writes the amount in Java's decimal form, for
                                // example 12.5 becomes "12.5".
                                mResendChit.setBalance(Double.toString(balanceAmount));
                                mResendChit.setChitID(chitID);
                                if (balance.startsWith(" ")) {
                                    mResendChit.setChitNumber(chitID);
                                }
                                Log.d(TAG, "offli resendOfflineChits networkActionSuccess f");
                                List<Seat> seatsList = mResendChit.getSeatsList();
                                // clear the seat (order) information of the chit
                                if (seatsList != null) {
                                    seatsList.clear();
                                }
                                // This branch does not notify the registered interface.
                                POSManager.getSharedInstance().addChitToSavedChitList(mResendChit);

                                Log.d(TAG, "offli resendOfflineChits networkActionSuccess g");
                            }
                        }
                    } catch (JSONException e) {
                        // A malformed response counts as a failed send: the chit stays at the head
                        // of the queue and is retried after the delay, up to the retry limit.
                        e.printStackTrace();
                        networkActionFailure(responseString, actionId, null);
                        return;
                    }
                } else {
                    // A chit that was only created needs nothing from the reply: it is removed
                    // from both lists and the interface is told.
                    reloadChits();
                }

                // Clearing the flag before calling back lets the next queued chit go out at once,
                // with no delay, after every successful chit reply.
                mIsResendingChit = false;
                resendOfflineChits();
            }
            break;
            case 1: {
                // Each configuration reply is parsed into POSManager, counts one round and
                // triggers another check, which refetches anything still empty or expired until
                // noOfRetry passes 1.
                POSManager.getSharedInstance().parseStaffAppAPIresponse_GetSalesAreaConfiguration(responseString);
                noOfRetry++;
                checkForEmptyMenuAndConfig();
            }
            break;
            case 2: {
                POSManager.getSharedInstance().parseStaffAppAPIresponse_GetMembersByWorkstation(responseString);
                noOfRetry++;
                checkForEmptyMenuAndConfig();
            }
            break;
            case 3: {
                POSManager.getSharedInstance().parseStaffAppAPIresponse_GetMenus(responseString);
                noOfRetry++;
                checkForEmptyMenuAndConfig();
            }
            break;
            case 4: {
                POSManager.getSharedInstance().parseStaffAppAPIresponse_GetWorkstations(responseString);
                noOfRetry++;
                checkForEmptyMenuAndConfig();
            }
            break;
        }
    }

}
