/*
 * Loads the list of 311 locations from the server and lets the user pick one before moving on to
 * AddPhotoActivity. onCreate styles the action bar, builds a broadcast receiver and starts the
 * Get311MappingList request. The response arrives in networkActionSuccess, which rebuilds
 * mMapping311ItemsList from the JSON array and binds a fresh adapter to it. A tap stores the
 * chosen mapping in AppManager and opens the photo screen. A failed request reported with an
 * identifier closes the activity, and a "finish_activity" broadcast does the same.
 */
package com.galtelio.jonasapp.memberapp.Activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.galtelio.jonasapp.R;
import com.galtelio.jonasapp.memberapp.Adapters.ChooseLocationListAdapter;
import com.galtelio.jonasapp.memberapp.Model.Mapping311;
import com.galtelio.jonasapp.memberapp.Utils.CustomTypefaceSpan;
import com.galtelio.jonasapp.shared.Managers.AppManager;
import com.galtelio.jonasapp.shared.Managers.NetworkAction;
import com.galtelio.jonasapp.shared.Managers.NetworkActionInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChooseLocationActivity extends BaseActivity implements NetworkActionInterface {

    private List<Mapping311> mMapping311ItemsList;
    private ChooseLocationListAdapter mMapping311ItemsAdapter;
    private ListView mMapping311ItemsListView;
    private BroadcastReceiver mFinishReportProblemBroadcastReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppManager.setAppStatusBarColor(this);
        setContentView(R.layout.choose_location);

        // add icons
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);

        try {
            SpannableStringBuilder actionBarTitle = new SpannableStringBuilder(actionBar.getTitle());
            // Applies the app font across the whole title. Any exception, such as from a null
            // title, is swallowed and leaves the plain title in place.
            actionBarTitle.setSpan(new CustomTypefaceSpan("", AppManager.get311Font()), 0, actionBarTitle.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            actionBar.setTitle(actionBarTitle);
        } catch (Exception e) {}

        // setup broadcast receiver that handles errors and finishing this activity
        setupBroadcastReceiver ();

        // Starts empty, so no rows exist until the response arrives; the same list object is
        // refilled later.
        mMapping311ItemsList = new ArrayList<Mapping311>();
        mMapping311ItemsListView = findViewById(R.id.Mapping311List);
        // set the click listener
        mMapping311ItemsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // position indexes mMapping311ItemsList directly. This matches the rows because the
            // adapter is built over that same list in the same order.
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // set selected location in app manager
                AppManager.setSelected311Mapping(mMapping311ItemsList.get(position));
                // proceed to next page
                Intent addPhotoIntent = new Intent(ChooseLocationActivity.this, AddPhotoActivity.class);
                startActivity(addPhotoIntent);
            }
        });

        // Asynchronous; the result comes back through the NetworkActionInterface callbacks below.
        fetch311MappingListFromServer();

    }

    @Override
    protected void onDestroy() {
        // Releases the receiver created in setupBroadcastReceiver when the activity goes away.
        super.onDestroy();
        // remove observers
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mFinishReportProblemBroadcastReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void fetch311MappingListFromServer () {
        // load location list from server before allowing user to report problem
        // get tokenID
        String tokenID = AppManager.getCHOAuthenticationID();
        // get 311 mapping list
        Map<String, Object> asmxParamsMap = new HashMap<String, Object>();
        // The request carries the stored authentication token under the ASPXFORMSAUTH key.
        asmxParamsMap.put("ASPXFORMSAUTH", tokenID );
        // call async task
        NetworkAction networkAction = new NetworkAction.Get311MappingList(asmxParamsMap);
        // The activity itself is the callback target, so the response reaches networkActionSuccess
        // with the identifier "Get311MappingList".
        networkAction.startRequest(this);
    }

    private void handleIntent_ErrorOccured (Intent intent) {
        Log.d("ChooseLocation", "handleIntent_ErrorOccured");
    }

    private void setupBroadcastReceiver () {
        mFinishReportProblemBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                // check if intent is null
                if(intent == null){return;}

                // Actions other than "finish_activity" fall through without effect.
                // handleIntent_ErrorOccured runs for every intent that has an action, including
                // the finish one.
                if(intent.getAction() != null){
                    switch (intent.getAction()) {
                        case "finish_activity":
                            finish();
                            break;
                        default:
                            break;
                    }
                    handleIntent_ErrorOccured (intent);
                }
            }
        };
        LocalBroadcastManager.getInstance(this).registerReceiver(mFinishReportProblemBroadcastReceiver, new IntentFilter("finish_activity"));
    }

    @Override
    public void networkActionSuccess(String responseString) {
    }

    @Override
    public void networkActionSuccess(String responseString, String identifier, int statusCode) {
    }

    @Override
    public void networkActionFailure(String responseString, String identifier, Throwable error, int statusCode) {
    }

    @Override
    public void networkActionSuccess(String responseString, String identifier) {
        Log.d("ChooseLocation", "networkActionSuccess onSuccess identifier:" + identifier + "|");
        Log.d("ChooseLocation", "networkActionSuccess onSuccess responseString:" + responseString + "|");
        // Only the Get311MappingList identifier is handled; any other identifier is ignored.
        switch (identifier) {
            case "Get311MappingList":
                Log.d("ChooseLocation", "jsonString:" + responseString + "|");
                try {
                    // Clearing first means a repeated response replaces the rows rather than
                    // appending duplicates.
                    mMapping311ItemsList.clear();
                    JSONArray jsonArray = new JSONArray(responseString);
                    Integer arrayLength = jsonArray.length();
                    for (int i = 0; i < arrayLength; i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        // optInt and optString do not throw on missing keys: a missing id becomes
                        // 0, and a missing name or emailAddress becomes an empty string. For
                        // example, {"name":"Pool"} yields a mapping with id 0, location "Pool" and
                        // empty email text.
                        Integer mappingId = jsonObject.optInt("id");
                        String location = jsonObject.optString("name");
                        String emailAddresses = jsonObject.optString("emailAddress");
                        Log.d("ChooseLocation", "mappingId:" + mappingId.toString() + "|");
                        Log.d("ChooseLocation", "location:" + location + "|");
                        Log.d("ChooseLocation", "emailAddresses:" + emailAddresses + "|");
                        // Items built here always get an empty string and null for the last two
                        // constructor arguments.
                        Mapping311 bean = new Mapping311 (  location,
                                emailAddresses,
                                mappingId,
                                "",
                                null);
                        mMapping311ItemsList.add(bean);
                    }
                } catch (JSONException e) {
                    // A malformed element stops parsing at that point. Items added before it stay
                    // and are still shown below. A response that is not a JSON array leaves the
                    // list empty.
                    e.printStackTrace();
                }
                // A new adapter is created on every successful response rather than notifying the
                // old one.
                mMapping311ItemsAdapter = new ChooseLocationListAdapter(ChooseLocationActivity.this, R.layout.location_item, mMapping311ItemsList);
                mMapping311ItemsListView.setAdapter(mMapping311ItemsAdapter);
                break;
            default:
                break;
        }
    }

    @Override
    public void networkActionFailure(String responseString, Throwable error) {
    }

    @Override
    public void networkActionFailure(String responseString, String identifier, Throwable error) {
        Log.d("ChooseLocation", "networkActionFailure onFailure identifier:" + identifier + "|");
        if(error!=null){
            Log.d("ChooseLocation", "networkActionFailure onFailure throwable.getLocalizedMessage():" + error.getLocalizedMessage() + "|");
        }
        // Any failure reported with an identifier closes the screen, since no location can be
        // chosen without the list.
        finish();
    }
}
