/*
 * Lists the signed-in user's open chits and opens a tapped chit for viewing or editing. After the
 * view is created, it requests chits and, unless skipped, the sales area configuration, members
 * and menus. Four loaded flags record each reply, whether it succeeded or failed; once all are
 * set, the chit list is rebuilt and the progress dialog is hidden. A later reload (on resume, on
 * the My Chits button, or after a background resend) runs only while all four flags are set and
 * re-requests chits alone. A search box filters the shown rows through the adapter.
 */
package com.galtelio.jonasapp.staffapp.Fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.galtelio.jonasapp.R;
import com.galtelio.jonasapp.shared.Managers.AppManager;
import com.galtelio.jonasapp.shared.Managers.NetworkActionInterface;
import com.galtelio.jonasapp.staffapp.Activities.LinkWorkstationActivity;
import com.galtelio.jonasapp.staffapp.Activities.MainPOSActivity;
import com.galtelio.jonasapp.staffapp.Activities.ViewOrderSummaryActivity;
import com.galtelio.jonasapp.staffapp.Adapters.MyChitsListAdapter;
import com.galtelio.jonasapp.staffapp.Managers.POSConnectivityInterface;
import com.galtelio.jonasapp.staffapp.Managers.POSManager;
import com.galtelio.jonasapp.staffapp.Model.ChitEntry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.IterableUtils;
import org.apache.commons.collections4.Predicate;

public class MyChitsFragment extends BaseFragment implements NetworkActionInterface,
        POSConnectivityInterface, MainPOSActivity.MyChitsListener {
    public static final String KEY = "MyChitsFragmentKey";


    private EditText mSearchChitEditText;
    LinearLayout mSearchChitTextContainer;

    private ListView mMyChitsItemsListView;

    private MyChitsListAdapter mMyChitsItemsAdapter;
    /**
     * Created by the first updateViews call and handed to each new adapter, so clearing or
     * refilling it changes the rows the adapter shows.
     */
    private List<ChitEntry> mChitItemsList;

    private MainPOSActivity mainPOSActivity;

    /**
     * Each of the four flags turns true when its reply arrives, on success or failure; all four
     * true means no load is in flight, and reloadMyChitsOnly requires that.
     */
    private boolean mIsSalesAreaConfigurationLoaded = false;
    private boolean mAreMembersLoaded = false;
    private boolean mAreMenusLoaded = false;
    private boolean mAreChitsLoaded = false;

    /**
     * Set when a background resend finishes while the search box holds text; the reload then waits
     * until the search text is emptied.
     */
    private boolean mShouldReloadChits = false;
    TextView mOpenChitsDisplayText;
    TextView mNoOpenChitsDisplayText;
    TextView mMyChitsDisplayText;

    /**
     * Called by MainPOSActivity when its My Chits button is tapped; reloads with the loading
     * dialog, or does nothing while a load is in flight.
     */
    @Override
    public void didTapMyChitsButton() {
        reloadMyChitsOnly();
    }


    /**
     * Stores the value under KEY; onViewCreated sets up the screen only when an arguments bundle
     * is present, so fragments built here get a working view.
     */
    public static final Fragment newInstance(String value)
    {
        MyChitsFragment f = new MyChitsFragment();
        Bundle bdl = new Bundle();
        bdl.putString(KEY, value);
        f.setArguments(bdl);
        return f;
    }

    /**
     * Android recreates fragments through a public no-argument constructor and then restores their
     * arguments.
     */
    public MyChitsFragment()
    {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.my_chits, container, false);
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        Bundle bdl = getArguments();
        // Without arguments none of the views, listeners or loads below are set up.
        if (bdl != null)
        {
            mMyChitsItemsListView = getView().findViewById(R.id.OpenChitsList);
            mMyChitsItemsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, final View view, int position, long id)
                {
                    // mChitItemsList is the adapter's own list (ArrayAdapter keeps the list it is
                    // given, and the search filter clears and refills it), so the position
                    // indexes the rows shown, filtered or not.
                    ChitEntry chitEntry = mChitItemsList.get(position);
                    processTappedChit(chitEntry);
                }

            });

            mSearchChitEditText = getView().findViewById(R.id.SearchChitText);
            mSearchChitEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    {
                        String filterStr = s.toString();

                        // Any non-empty text re-attaches the adapter and filters it; for example
                        // "12" narrows the rows to the chits the adapter's filter matches for
                        // "12".
                        if (filterStr.length() > 0)
                        {
                            mMyChitsItemsListView.setAdapter(mMyChitsItemsAdapter);
                            mMyChitsItemsAdapter.getFilter().filter(filterStr);
                        }
                        else
                        {
                            // Empty text restores the full, unfiltered rows.
                            mMyChitsItemsAdapter.refreshItems();
                            mMyChitsItemsAdapter.notifyDataSetChanged();

                            // The deferred reload from a finished resend runs only here, once the
                            // user has emptied the search box, so results are not replaced while
                            // the user is searching.
                            if (mShouldReloadChits)
                            {
                                mShouldReloadChits = false;
                                reloadMyChitsOnly();
                            }
                        }
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
            mSearchChitEditText.setOnEditorActionListener(new TextView.OnEditorActionListener()
            {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
                {
                    boolean result = false;
                    // Only the Done action is consumed: it clears focus and hides the keyboard;
                    // any other action returns false and keeps its default handling.
                    if (actionId == EditorInfo.IME_ACTION_DONE)
                    {
                        mSearchChitEditText.clearFocus();
                        InputMethodManager imm = (InputMethodManager) MyChitsFragment.this.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                        result = true;
                    }

                    return result;

                }
            });
            mSearchChitTextContainer = view.findViewById(R.id.SearchChitTextContainer);
            mOpenChitsDisplayText = view.findViewById(R.id.OpenChitsDisplayText);
            mNoOpenChitsDisplayText = view.findViewById(R.id.NoOpenChitsDisplayText);
            mMyChitsDisplayText = view.findViewById(R.id.MyChitsDisplayText);

            // Runs before any load so mChitItemsList and the adapter exist when replies arrive and
            // populateMyChitsList clears the list.
            updateViews();

            // Kept for the network callbacks, which hide the progress dialog shown here.
            mainPOSActivity = (MainPOSActivity) getActivity();
            mainPOSActivity.showProgressDialog("Loading app data...");

            final POSManager posManager = POSManager.getSharedInstance();
            // Chits are always requested; the three other loads depend on the skip flag.
            posManager.callStaffAppAPI_GetChits(this);

            if (!POSManager.getSharedInstance().skipLoadingAllPOSAppData)
            {
                posManager.callStaffAppAPI_GetSalesAreaConfiguration(this);
                posManager.callStaffAppAPI_GetMembersByWorkstation(this);
                posManager.callStaffAppAPI_GetMenus(this);
            }
            else
            {
                // The three flags are set at once, so only the GetChits reply is needed to finish
                // loading.
                mIsSalesAreaConfigurationLoaded = true;
                mAreMembersLoaded = true;
                mAreMenusLoaded = true;
            }
        }

    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Registered here and cleared in onStop, so resend notifications reach this fragment only
        // while it is started.
        mPosConnectivityManager.setPosConnectivityInterface(this);

        // On the first resume the chits reply has not arrived yet, so the gate in
        // reloadMyChitsOnly makes this call a no-op.
        reloadMyChitsOnly();
    }

    @Override
    public void onStop()
    {
        super.onStop();
        // Unregisters resend callbacks and resets the search box and adapter, so the full list
        // shows when the screen returns.
        mPosConnectivityManager.setPosConnectivityInterface(null);
        mSearchChitEditText.setText("");
        mMyChitsItemsAdapter.refreshItems();
        mMyChitsItemsAdapter.notifyDataSetChanged();
    }

    private boolean checkTappedOfflineChitIfHasBeenResentOrIsBeingResent(ChitEntry selectedChit)
    {
        // When the chit is already resent, settled or being resent, a dialog is shown and true is
        // returned so callers stop handling the tap.
        boolean hasOfflineChitBeenResentOrIsBeingResent = mPosManager.hasOfflineChitBeenResentOrIsBeingResent(selectedChit);
        if (hasOfflineChitBeenResentOrIsBeingResent)
        {
            AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                    .setTitle("My Chits")
                    .setMessage("This order has already been resent/settled or is in the process of resending. Chits will be refreshed.")
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int which)
                        {
                            // Reloads after the user acknowledges, so the list drops or updates
                            // the stale offline chit.
                            reloadMyChitsOnly();
                        }
                    })
                    .setCancelable(false)
                    .show();
        }

        return hasOfflineChitBeenResentOrIsBeingResent;
    }

    /**
     * Hands the chit to POSManager and opens the order summary; one branch passes it via
     * selectedChitEntry with the chit entry set to null, the other via setChitEntry with
     * selectedChitEntry null.
     */
    private void displayViewOrderSummaryScreen(final ChitEntry selectedChitEntry)
    {
        final POSManager posManager = POSManager.getSharedInstance();
        posManager.isEditingAnExistingChit = true;

        boolean hasChitBeenSent = posManager.hasChitBeenSentToBackOffice(selectedChitEntry);
        // A chit already at the back office is passed only as the selected entry; an unsent one
        // becomes the current chit entry and its nested menu list is built.
        if (hasChitBeenSent)
        {
            posManager.setChitEntry(null);
            posManager.selectedChitEntry = selectedChitEntry;
        }
        else
        {
            posManager.setChitEntry(selectedChitEntry);
            posManager.initNestedMenuList();
            posManager.selectedChitEntry = null;
        }

        Intent intent = new Intent(getActivity(), ViewOrderSummaryActivity.class);
        startActivity(intent);
    }

    /**
     * Offline chits need two checks and a confirmation before editing; any other chit opens
     * straight away.
     */
    private void processTappedChit(final ChitEntry chitEntry)
    {
        final POSManager posManager = POSManager.getSharedInstance();
        boolean isOfflineChit = posManager.isOfflineChit(chitEntry);
        if (isOfflineChit)
        {
            boolean hasOfflineChitBeenResentOrIsBeingResent = checkTappedOfflineChitIfHasBeenResentOrIsBeingResent(chitEntry);
            if (!hasOfflineChitBeenResentOrIsBeingResent)
            {
                AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                        .setTitle("Modify Order")
                        .setMessage("To allow edit, the order will be removed from the queue to be resent upon reconnection. In order for unsent items on this order to be sent to the kitchen, they must be resent. Do you want to proceed?")
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int which)
                            {
                                // Re-check the tapped order in case it has been resent meanwhile
                                boolean hasOfflineChitBeenResentOrIsBeingResent = checkTappedOfflineChitIfHasBeenResentOrIsBeingResent(chitEntry);
                                if (!hasOfflineChitBeenResentOrIsBeingResent)
                                {
                                    // The chit leaves the offline queue and its queue flags are
                                    // reset before the summary opens, so a background resend does
                                    // not send it while it is being edited.
                                    posManager.removeChitFromOfflineChitList(chitEntry);
                                    resetTappedChitOfflineProperties(chitEntry);

                                    displayViewOrderSummaryScreen(chitEntry);
                                }
                            }
                        })
                        .setNegativeButton("No", new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int which)
                            {
                                // do nothing
                            }
                        }
                        )
                        .setCancelable(false)
                        .show();
            }
        }
        else
        {
            // A chit that is not offline has no resend queue to leave, so it opens without
            // confirmation.
            displayViewOrderSummaryScreen(chitEntry);
        }
    }

    /**
     * Rebuilds the shown rows: unsent saved chits come first, in savedChitList order, followed by
     * the POS chits sorted by table number.
     */
    private void populateMyChitsList()
    {
        final POSManager posManager = POSManager.getSharedInstance();
        // Both lists are loaded from the user's saved store before being read below.
        posManager.loadUserSavedChitList();
        posManager.loadUserOfflineChitList();

        // Requires updateViews to have created mChitItemsList first; onViewCreated ensures this
        // before any reply can arrive.
        mChitItemsList.clear();
        // Sort by table number
        Collections.sort(posManager.chitList, new Comparator<ChitEntry>() {
            @Override
            public int compare(ChitEntry lhs, ChitEntry rhs) {

                // Sorts posManager.chitList in place, ascending; for example tables 12, 3, 7
                // become 3, 7, 12.
                return Integer.compare(lhs.getTableNumber(), rhs.getTableNumber());
            }
        });

        // Populate queued order chits
        Collection<ChitEntry> offlineChits = CollectionUtils.select(posManager.savedChitList, new Predicate<ChitEntry>() {
            public boolean evaluate(ChitEntry chit) {

                boolean hasChitBeenSent = posManager.hasChitBeenSentToBackOffice(chit);
                return !hasChitBeenSent;
            }
        });


        if ((offlineChits != null) && (offlineChits.size() > 0)) {
            List<ChitEntry> offlineChitList = new ArrayList<ChitEntry>(offlineChits);
            // Inserting at index 0 keeps queued orders above the server chits.
            mChitItemsList.addAll(0, offlineChitList);
        }

        mChitItemsList.addAll(posManager.chitList);

        // Updates the count label and visibility and attaches a new adapter over the refilled
        // list.
        updateViews();

        // Runs after each rebuild, so queued offline chits are retried whenever the list
        // refreshes.
        mPosConnectivityManager.resendOfflineChitsInBackground();
    }

    /**
     * Shown after a read timeout; the only button sends the user back to workstation linking.
     */
    private void redirectToWorkstationScreenAfterAppTimedOut()
    {
        AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                .setTitle("Switch Workstation")
                .setMessage("Unable to receive the response from the Point of Sale system in a timely fashion. Please attempt to connect to the workstation again.")
                .setPositiveButton("Close", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        Intent intent = new Intent(getActivity(), LinkWorkstationActivity.class);
                        // CLEAR_TOP with SINGLE_TOP finishes the activities above an existing
                        // LinkWorkstationActivity and delivers the intent to that instance instead
                        // of creating another.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(intent);
                    }
                })
                .setCancelable(false)
                .show();
    }

    private void reloadMyChitsOnly()
    {
        reloadMyChitsOnly(true);
    }

    /**
     * The gate is open only when every load flag is set, so a new GetChits request never overlaps
     * one still in flight.
     */
    private void reloadMyChitsOnly(boolean shouldShowLoading)
    {
        if (mIsSalesAreaConfigurationLoaded && mAreMembersLoaded &&
                mAreMenusLoaded && mAreChitsLoaded)
        {
            // The flag is cleared before the search text is emptied, so any reload the search
            // watcher attempts in response to that setText finds the gate closed.
            mAreChitsLoaded = false;
            mSearchChitEditText.setText("");

            if (shouldShowLoading)
            {
                mainPOSActivity = (MainPOSActivity) getActivity();
                mainPOSActivity.showProgressDialog("Loading existing chits...");
            }

            final POSManager posManager = POSManager.getSharedInstance();
            // The current chit, saved and offline lists are stored before GetChits replaces the
            // POS chits.
            AppManager.setChitEntryList_POS(posManager.chitList);
            posManager.updateUserSavedChitList();
            posManager.updateUserOfflineChitList();

            posManager.callStaffAppAPI_GetChits(this);
        }
    }

    /**
     * Clears the settle, offline-queue and background-resend flags on the tapped chit and, when it
     * was already sent, on the saved chit with the same chit number.
     */
    private void resetTappedChitOfflineProperties(final ChitEntry tappedChit)
    {
        tappedChit.setSettleChitWhenReconnected(false);
        tappedChit.setIsChitInOfflineQueue(false);
        tappedChit.setIsChitBeingResentInBackground(false);

        boolean hasChitBeenSent = mPosManager.hasChitBeenSentToBackOffice(tappedChit);
        if (hasChitBeenSent)
        {
            // Find the equivalent sent chit and clear its queue, resend and settle flags
            final String chitNumber = tappedChit.getChitNumber();

            // find returns null when no saved chit has that number; in that case only the tapped
            // chit is reset.
            ChitEntry sentChit = IterableUtils.find(mPosManager.savedChitList, new Predicate<ChitEntry>() {
                public boolean evaluate(ChitEntry chit)
                {
                    return (chit.getChitNumber().equals(chitNumber));
                }
            });

            if (sentChit != null)
            {
                sentChit.setSettleChitWhenReconnected(false);
                sentChit.setIsChitInOfflineQueue(false);
                sentChit.setIsChitBeingResentInBackground(false);
            }
        }
    }

    /**
     * Creates mChitItemsList on first use, sets the count label, and switches between the empty
     * message and the list.
     */
    private void updateViews()
    {
        if (mChitItemsList == null) {
            mChitItemsList = new ArrayList<>();
        }

        int items = mChitItemsList.size();

        // For example, three chits give "Open Chits (3)" and zero chits give "Open Chits (0)"
        // along with the empty message.
        mOpenChitsDisplayText.setText("Open Chits (" + items + ")");

        if (items == 0)
        {
            mNoOpenChitsDisplayText.setVisibility(View.VISIBLE);
            mMyChitsItemsListView.setVisibility(View.GONE);
        }
        else
        {
            mNoOpenChitsDisplayText.setVisibility(View.GONE);
            mMyChitsItemsListView.setVisibility(View.VISIBLE);
        }

        // A new adapter is built on each call over the same list, which replaces any filter the
        // previous adapter had applied.
        mMyChitsItemsAdapter = new MyChitsListAdapter(getActivity(), mChitItemsList);
        mMyChitsItemsListView.setAdapter(mMyChitsItemsAdapter);
    }


    @Override
    public void networkActionSuccess(String responseString, String identifier)
    {
        Log.d("MyChitsFragment", "networkActionSuccess onSuccess identifier:" + identifier + "|");
        Log.d("MyChitsFragment", "networkActionSuccess onSuccess responseString:" + responseString + "|");

        final POSManager posManager = POSManager.getSharedInstance();

        // The error check runs for every reply; a reply that is an error still sets its flag
        // below, but its body is not parsed.
        boolean isError = posManager.parseStaffAppAPIerrorResponse(responseString, identifier, null, getActivity());

        switch(identifier)
        {
            case "GetChits":
            {
                if (!isError)
                {
                    posManager.parseStaffAppAPIresponse_GetChits(responseString);
                }

                // Set even on error, so a failed chits call does not leave the loading dialog
                // showing.
                mAreChitsLoaded = true;
            }
            break;

            case "GetSalesAreaConfiguration":
            {
                if (!isError)
                {
                    posManager.parseStaffAppAPIresponse_GetSalesAreaConfiguration(responseString);
                }

                mIsSalesAreaConfigurationLoaded = true;
            }
            break;

            case "GetMembersByWorkstation":
            {
                if (!isError)
                {
                    posManager.parseStaffAppAPIresponse_GetMembersByWorkstation(responseString);
                }

                mAreMembersLoaded = true;
            }
            break;

            case "GetMenus":
            {
                if (!isError)
                {
                    posManager.parseStaffAppAPIresponse_GetMenus(responseString);
                }

                mAreMenusLoaded = true;
            }
            break;
        }

        // Only the reply that completes the set rebuilds the list; earlier replies just record
        // their flag.
        if (mAreChitsLoaded && mIsSalesAreaConfigurationLoaded &&
                mAreMembersLoaded && mAreMenusLoaded)
        {
            populateMyChitsList();

            mainPOSActivity.hideProgressDialog();
        }
    }


    @Override
    public void networkActionFailure(String responseString, final String identifier, final Throwable throwable)
    {
        Log.d("MyChitsFragment", "networkActionFailure onFailure identifier:" + identifier + "|");
        if (throwable != null)
        {
            Log.d("MyChitsFragment", "networkActionFailure onFailure throwable.getLocalizedMessage():" + throwable.getLocalizedMessage() + "|");
        }

        final POSManager posManager = POSManager.getSharedInstance();

        // Lets POSManager process the error before this screen's flags are updated.
        posManager.parseStaffAppAPIerrorResponse(responseString, identifier, throwable, getActivity());

        switch(identifier)
        {
            case "GetChits":
            {
                mAreChitsLoaded = true;
            }
            break;

            case "GetSalesAreaConfiguration":
            {
                mIsSalesAreaConfigurationLoaded = true;
            }
            break;

            case "GetMembersByWorkstation":
            {
                mAreMembersLoaded = true;
            }
            break;

            case "GetMenus":
            {
                mAreMenusLoaded = true;
            }
            break;

            // An unknown identifier sets no flag, so the dialog is hidden here instead of waiting
            // for the four-flag check.
            default:
            {
                mainPOSActivity.hideProgressDialog();
            }
            break;
        }

        if (mAreChitsLoaded && mIsSalesAreaConfigurationLoaded &&
                mAreMembersLoaded && mAreMenusLoaded)
        {
            if (throwable != null)
            {
                String message = throwable.getLocalizedMessage();
                // Matched after lowercasing, so "Read timed out" also triggers the redirect
                // dialog.
                if (message != null && message.toLowerCase().contains("read timed out"))
                {
                    redirectToWorkstationScreenAfterAppTimedOut();
                }
            }

            // The list is still rebuilt after failures, showing whatever chits POSManager
            // currently holds.
            populateMyChitsList();

            mainPOSActivity.hideProgressDialog();
        }
    }


    // POSConnectivityInterface implementation
    @Override
    public void posConnectivitySuccess_resentChit()
    {
        Log.d("MyChitsFragment", "offli posConnectivitySuccess_resentChit");

        // Set first so the reload still happens later when the search box currently holds text.
        mShouldReloadChits = true;

        // With an empty search box, the list reloads at once without a loading dialog.
        if (TextUtils.isEmpty(mSearchChitEditText.getText()))
        {
            reloadMyChitsOnly(false);
        }
    }

    // not used
    @Override
    public void networkActionSuccess(String responseString) { }
    @Override
    public void networkActionSuccess(String responseString, String identifier, int httpStatusCode) { }
    @Override
    public void networkActionFailure(String responseString, String identifier, Throwable throwable, int httpStatusCode) { }
    @Override
    public void networkActionFailure(String responseString, Throwable throwable) { }
}
