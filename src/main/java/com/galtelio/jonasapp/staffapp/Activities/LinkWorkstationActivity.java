/*
 * Lets a signed-in user pick one workstation from a list fetched from the staff API and link the
 * device to it. onCreate builds the list and its footer Done button, then requests the
 * workstations; the success callback fills the list from POSManager's shared workstationList and
 * preselects the workstation already linked. Done stores the choice in POSManager and AppManager.
 * If it differs from the earlier one, or none was linked, workstation data is cleared and the
 * sales area configuration is requested, and success opens MainPOSActivity. A failed or error
 * response restores the earlier workstation. Selection lives in mSelectedRowIndex and in each
 * item's isSelected flag, which must agree.
 */
package com.galtelio.jonasapp.staffapp.Activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.galtelio.jonasapp.R;
import com.galtelio.jonasapp.shared.Managers.AppManager;
import com.galtelio.jonasapp.shared.Managers.NetworkActionInterface;
import com.galtelio.jonasapp.staffapp.Adapters.LinkWorkstationListAdapter;
import com.galtelio.jonasapp.staffapp.Managers.POSConnectivityManager;
import com.galtelio.jonasapp.staffapp.Managers.POSManager;
import com.galtelio.jonasapp.staffapp.Model.Workstation;

import java.util.ArrayList;
import java.util.List;

public class LinkWorkstationActivity extends BasePOSActivity implements NetworkActionInterface
{
    private List<Workstation> mWorkstationItemsList;
    private LinkWorkstationListAdapter mWorkstationItemsAdapter;
    private ListView mWorkstationItemsListView;
    
    private Button mDoneButton;
    
    /**
     * Index into mWorkstationItemsList of the highlighted row, or -1 when none; it is null until
     * initVariables runs, and it is unboxed in every comparison.
     */
    private Integer mSelectedRowIndex;
    
    /**
     * Workstation that was already linked when the list loaded, as found by
     * highlightSelectedWorkstation. It lets Done skip the configuration fetch when the choice is
     * unchanged, and it is what gets restored if that fetch fails.
     */
    private Workstation mSelectedWorkstation = null;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.link_workstation);
        
        String welcomeUserText = "Welcome, " + POSManager.getSharedInstance().userLoginDetails_POS.getUserName();
        TextView welcomeUserDisplayText = (TextView) findViewById(R.id.WelcomeUserDisplayText);
        
        try
        {
            SpannableStringBuilder spannable = new SpannableStringBuilder(welcomeUserText);
            // Offset 9 is the length of "Welcome, ", so only the user name is colored: for
            // "Welcome, Ana" the span covers characters 9 to 12. If setSpan throws, the catch
            // leaves the text view without this text.
            spannable.setSpan(new ForegroundColorSpan(Color.rgb(33, 110, 142)), 9, spannable.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE); // color the user name to highlight it
            welcomeUserDisplayText.setText(spannable);
        }
        catch(Exception e)
        {
        
        }
        
        mWorkstationItemsList = new ArrayList<>();
        mWorkstationItemsListView = (ListView) findViewById(R.id.WorkstationList);
        mWorkstationItemsListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parentView, View selectedItemView, int position, long id)
            {
                // prevent crash from footer view
                if(position == mWorkstationItemsAdapter.getCount())
                {
                    return;
                }
                
                // Tapping a different row moves the selection and enables Done. Tapping the
                // selected row again clears the selection and disables Done.
                if(mSelectedRowIndex != position)
                {
                    toggleWorkstationItemIfSelected(true, position);
                    
                    // The -1 check is needed because the list has no row -1, and get(-1) would
                    // throw.
                    if(mSelectedRowIndex != -1)
                    {
                        toggleWorkstationItemIfSelected(false, mSelectedRowIndex);
                    }
                    
                    mSelectedRowIndex = position;
                    
                    enableDoneButton(true);
                }
                else
                {
                    toggleWorkstationItemIfSelected(false, mSelectedRowIndex);
                    
                    mSelectedRowIndex = -1;
                    
                    enableDoneButton(false);
                }
                
                // The adapter draws from the isSelected flags, so it must redraw after they
                // change.
                mWorkstationItemsAdapter.notifyDataSetChanged();
            }
        });
        
        // Must run before the list can receive taps, because the click handler unboxes
        // mSelectedRowIndex.
        initVariables();
        
        LayoutInflater inflater = (LayoutInflater) LinkWorkstationActivity.this.getSystemService(LAYOUT_INFLATER_SERVICE);
        // The Done button is part of this footer layout, so it sits after the last workstation row
        // rather than at a fixed place on screen.
        View footerView = inflater.inflate(R.layout.done_button_section, null, false);
        mWorkstationItemsListView.addFooterView(footerView);
        
        mDoneButton = (Button) findViewById(R.id.DoneButton);
        mDoneButton.setText("Link to Device");
        
        // Done stays disabled until the user taps a row or highlightSelectedWorkstation finds the
        // saved workstation.
        enableDoneButton(false);
        
        showProgressDialog("Loading workstations list...");
        
        // The reply arrives in networkActionSuccess or networkActionFailure with the identifier
        // "GetWorkstations".
        POSManager.getSharedInstance().callStaffAppAPI_GetWorkstations(LinkWorkstationActivity.this);
    }
    
    private void initVariables()
    {
        // no item selected yet
        mSelectedRowIndex = -1;
    }
    
    private void enableDoneButton(boolean doEnable)
    {
        if(doEnable)
        {
            mDoneButton.setEnabled(true);
            mDoneButton.setBackground(getDrawable(R.color.LinkWorkstationButtonColorEnabled));
        }
        else
        {
            mDoneButton.setEnabled(false);
            mDoneButton.setBackground(getDrawable(R.color.LinkWorkstationButtonColorDisabled));
        }
    }
    
    /**
     * The reply arrives with the identifier "GetSalesAreaConfiguration". Only a parsed success
     * moves on to the main screen.
     */
    private void fetchSalesAreaConfig(POSManager sharedInstance)
    {
        showProgressDialog("Loading sales area configuration...");
        sharedInstance.callStaffAppAPI_GetSalesAreaConfiguration(LinkWorkstationActivity.this);
    }
    
    /**
     * Finishing this activity after starting MainPOSActivity keeps Back from returning to the
     * picker.
     */
    private void handleNextIntent()
    {
        Toast toast = Toast.makeText(this, "Workstation has been successfully linked.", Toast.LENGTH_LONG);
        toast.show();
        startActivity(new Intent(this, MainPOSActivity.class));
        
        finish();
    }
    
    /**
     * Matches by getID equality, and the first match wins. If nothing matches, or no workstation
     * was saved, no row is selected and Done stays disabled. The matched index and item are kept
     * so that later taps and Done work from them.
     */
    private void highlightSelectedWorkstation()
    {
        // get user's saved selected workstation
        Workstation savedWorkstation = POSManager.getSharedInstance().selectedWorkstation;
        
        if(savedWorkstation != null)
        {
            // count to check the saved workstation against the fetched list
            int count = mWorkstationItemsList.size();
            
            for(int counter = 0; counter < count; ++counter)
            {
                Workstation aWorkstation = mWorkstationItemsList.get(counter);
                
                if(aWorkstation.getID().equals(savedWorkstation.getID()))
                {
                    toggleWorkstationItemIfSelected(true, counter);
                    enableDoneButton(true);
                    
                    mSelectedRowIndex = counter;
                    
                    // remember the previously linked workstation
                    mSelectedWorkstation = aWorkstation;
                    
                    mWorkstationItemsAdapter.notifyDataSetChanged();
                    
                    break;
                }
            }
        }
    }
    
    /**
     * Only sets the item's flag. The caller must call notifyDataSetChanged, and the index must be
     * a valid row.
     */
    private void toggleWorkstationItemIfSelected(boolean isSelected, Integer selectedRowIndex)
    {
        mWorkstationItemsList.get(selectedRowIndex).setIsSelected(isSelected);
    }
    
    /**
     * Relies on Done being enabled only while mSelectedRowIndex is a valid row. The new choice is
     * stored before the configuration request, so the failure paths can put mSelectedWorkstation
     * back.
     */
    public void doneButtonClickHandler(View view)
    {
        if(POSConnectivityManager.getSharedInstance().isOnline())
        {
            POSManager sharedInstance = POSManager.getSharedInstance();
            
            // update the selected workstation on the POS manager
            sharedInstance.selectedWorkstation = mWorkstationItemsList.get(mSelectedRowIndex);
            
            // store the user selected workstation
            AppManager.setSelectedWorkstation_POS(sharedInstance.selectedWorkstation);
            
            if(mSelectedWorkstation != null)
            {
                // Same ID as the workstation linked when the list loaded, so its data was not
                // cleared and no new configuration is fetched.
                if(mSelectedWorkstation.getID().equals(sharedInstance.selectedWorkstation.getID()))
                {
                    handleNextIntent();
                }
                else
                {
                    // clear all currently attached workstation data
                    sharedInstance.clearWorkstationData();
                    
                    fetchSalesAreaConfig(sharedInstance);
                }
            }
            else
            {
                // clear all currently attached workstation data
                sharedInstance.clearWorkstationData();
                
                fetchSalesAreaConfig(sharedInstance);
            }
        }
        else
        {
            // While offline nothing is stored or changed; the OK button only closes the dialog.
            new AlertDialog.Builder(this).setTitle("Switch Workstation").setMessage("You are currently offline. Please reconnect in order to assign a workstation.").setPositiveButton("OK", new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int whichButton)
                {
                }
            }).show();
        }
    }
    
    @Override
    public void networkActionFailure(String responseString, String identifier, Throwable throwable, int statusCode)
    {
    
    }
    
    @Override
    public void networkActionFailure(String responseString, Throwable throwable)
    {
    
    }
    
    /**
     * Only this failure overload and the matching success overload do any work; the other
     * callbacks are empty.
     */
    @Override
    public void networkActionFailure(String responseString, String identifier, Throwable throwable)
    {
        Log.d("LinkWorkstationActivity", "networkActionFailure onFailure identifier:" + identifier + "|");
        
        if(throwable != null)
        {
            Log.d("LinkWorkstationActivity", "networkActionFailure onFailure throwable.getLocalizedMessage():" + throwable.getLocalizedMessage() + "|");
        }
        
        POSManager sharedInstance = POSManager.getSharedInstance();
        
        // handle the error response
        sharedInstance.parseStaffAppAPIerrorResponse(responseString, identifier, throwable, LinkWorkstationActivity.this);
        
        hideProgressDialog();
        
        switch(identifier)
        {
            // A failed list request leaves the list without an adapter, so no rows appear and Done
            // stays disabled.
            case "GetWorkstations":
                break;
            case "GetSalesAreaConfiguration":
                // fetching the sales area config failed, so restore the previously linked workstation;
                // its data was cleared, so linking it again fetches the configuration anew
                if(mSelectedWorkstation != null)
                {
                    sharedInstance.selectedWorkstation = mSelectedWorkstation;
                    AppManager.setSelectedWorkstation_POS(sharedInstance.selectedWorkstation);
                    mSelectedWorkstation = null;
                }
                break;
        }
        
        hideProgressDialog();
    }
    
    @Override
    public void networkActionSuccess(String responseString, String identifier, int statusCode)
    {
    
    }
    
    @Override
    public void networkActionSuccess(String responseString)
    {
    
    }
    
    @Override
    public void networkActionSuccess(String responseString, String identifier)
    {
        Log.d("LinkWorkstationActivity", "networkActionSuccess onSuccess identifier:" + identifier + "|");
        
        Log.d("LinkWorkstationActivity", "networkActionSuccess onSuccess responseString:" + responseString + "|");
        
        POSManager sharedInstance = POSManager.getSharedInstance();
        
        // The result is used as true when the response body is an error. No throwable exists on
        // this path, so null is passed.
        boolean isResponseAnError = sharedInstance.parseStaffAppAPIerrorResponse(responseString, identifier, null, LinkWorkstationActivity.this);
        
        hideProgressDialog();
        
        switch(identifier)
        {
            case "GetWorkstations":
                
                if(!isResponseAnError)
                {
                    sharedInstance.parseStaffAppAPIresponse_GetWorkstations(responseString);
                }
                
                // This is a reference to POSManager's list, so the isSelected flags are set on the
                // shared Workstation objects. The list is bound even when the response was an
                // error and nothing was parsed.
                mWorkstationItemsList = sharedInstance.workstationList;
                mWorkstationItemsAdapter = new LinkWorkstationListAdapter(LinkWorkstationActivity.this, mWorkstationItemsList);
                mWorkstationItemsListView.setAdapter(mWorkstationItemsAdapter);
                
                highlightSelectedWorkstation();
                
                break;
            case "GetSalesAreaConfiguration":
                
                if(!isResponseAnError)
                {
                    sharedInstance.parseStaffAppAPIresponse_GetSalesAreaConfiguration(responseString);
                    
                    // Reached only after the configuration was parsed without error.
                    handleNextIntent();
                }
                else
                {
                    // An error body is handled like a failed request: the previously linked
                    // workstation is put back in memory and in AppManager.
                    if(mSelectedWorkstation != null)
                    {
                        sharedInstance.selectedWorkstation = mSelectedWorkstation;
                        AppManager.setSelectedWorkstation_POS(sharedInstance.selectedWorkstation);
                        mSelectedWorkstation = null;
                    }
                }
                
                break;
        }
        
        hideProgressDialog();
    }
}
