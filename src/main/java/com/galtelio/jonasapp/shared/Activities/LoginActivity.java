/*
 * Drives the sign-in screen. On every resume it downloads the club list, filters and sorts it,
 * prunes the saved preferred clubs against it, and feeds both lists to an autocomplete field. The
 * sign-in button enables only after a club is picked from the dropdown and a username is typed;
 * text watchers on the fields re-run that check. Sign-in chains asynchronous requests whose
 * results all return through the NetworkActionInterface callbacks, keyed by an identifier string:
 * when AppManager.isJonasAppTarget() is true it fetches company settings and then calls the staff
 * authentication API, otherwise it sends one Authenticate request. Much of the state lives in the
 * AppManager and POSManager singletons rather than here.
 */
package com.galtelio.jonasapp.shared.Activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.galtelio.jonasapp.R;
import com.galtelio.jonasapp.memberapp.Activities.MainActivity;
import com.galtelio.jonasapp.shared.Adapters.ClubListArrayAdapter;
import com.galtelio.jonasapp.shared.Managers.AppManager;
import com.galtelio.jonasapp.shared.Managers.NetworkAction;
import com.galtelio.jonasapp.shared.Managers.NetworkActionInterface;
import com.galtelio.jonasapp.shared.Model.Club;
import com.galtelio.jonasapp.shared.Views.CustomAutoCompleteTextView;
import com.galtelio.jonasapp.staffapp.Activities.LinkWorkstationActivity;
import com.galtelio.jonasapp.staffapp.Activities.MainPOSActivity;
import com.galtelio.jonasapp.staffapp.Managers.POSConnectivityManager;
import com.galtelio.jonasapp.staffapp.Managers.POSManager;
import com.galtelio.jonasapp.staffapp.Model.UserLoginDetails_POS;
import com.galtelio.jonasapp.staffapp.Model.Workstation;
import com.galtelio.jonasapp.staffapp.dialogs.LoadingDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity and network listener in one: every request started here passes this object as its
 * listener, so every response lands in the networkActionSuccess and networkActionFailure methods
 * below.
 */
public class LoginActivity extends AppCompatActivity implements NetworkActionInterface {

    private List<Club> mPreferredClubList; // List of user's preferred clubs

    private List<Club> mClubList; // List of clubs
    /**
     * Used only as a set of company IDs, as strings, from the latest club download; the values are
     * always null. refreshPreferredClubList drops preferred clubs whose ID is not a key here.
     */
    private Map<String, Object> mMapClubId;
    /**
     * Null means no club is chosen, and it is the only input isClubSelected checks;
     * clickSignInButton copies it into AppManager before any request is sent.
     */
    private Club mTempSelectedClub; // Temp. variable to hold the user's selected club if user selects a club from the autocomplete dropdown list
    /**
     * Set true in initVariables and consumed by the first focus gain, which comes from the
     * requestFocus call in onCreate.
     */
    private boolean mFirstLoad; // Indicator to check if it is the first time autocomplete has loaded; Prevents list from showing up automatically
    /**
     * Consumed by the next onTextChanged call, which is the one fired by setText in
     * displayLastSelectedClub.
     */
    private boolean mDisplayLastSelectedClub; // Indicator to check if the last selected club is being displayed; Prevents the text change listener from clearing the selection

    private Button mSignInButton;
    private Button mMobilePOSresButton;
    private CustomAutoCompleteTextView mClubNameAutoComplete;
    private ClubListArrayAdapter mClubListArrayAdapter;
    private EditText mUsernameText;
    private EditText mPasswordText;
    private ImageView mPasswordImage;
    private ImageView mClearImage;

    /**
     * True means the next tap on mPasswordImage shows the password as plain text; false means the
     * next tap masks it again.
     */
    private boolean isPasswordVisible = true;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.setAppStatusBarColor(this);
// The layout must be set before every findViewById below. login_pos is used when
// isJonasAppTarget() is true, login otherwise.
if(AppManager.isJonasAppTarget()){
    setContentView(R.layout.login_pos);


}else{
    setContentView(R.layout.login);
}
        // initVariables must run before reloadClubNameAutoComplete and displayLastSelectedClub,
        // which read the lists it copies from AppManager. linkXml must run before the password
        // listeners that use mClearImage and mPasswordImage.
        initVariables();
        linkXml();
        // Setup autocomplete TextView items
        mClubNameAutoComplete = (CustomAutoCompleteTextView) findViewById(R.id.ClubNameAutoCompleteTextView);
        // A threshold of 0 lets the dropdown open over an empty field, so the whole list can be
        // browsed without typing.
        mClubNameAutoComplete.setThreshold(0);
        mClubNameAutoComplete.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The club is read from mClubList at the clicked position and held until sign-in;
                // picking it re-runs the enable check.
                Club selectedClub = mClubList.get(position);
                mTempSelectedClub = selectedClub;
                checkInputFieldsAndToggleSignInButton();
            }
        });
        mClubNameAutoComplete.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The programmatic setText in displayLastSelectedClub also fires this watcher.
                // Skipping that one change keeps the restored club selected.
                if (mDisplayLastSelectedClub) {
                    mDisplayLastSelectedClub = false;
                    return;
                }
                // Any typing drops the dropdown choice, so the user must pick from the list again;
                // typed text alone never counts as a selected club.
                mTempSelectedClub = null;
                checkInputFieldsAndToggleSignInButton();
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        mClubNameAutoComplete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Re-filters with the current text before showing, so tapping a field that already
                // has focus reopens the list matching what is typed.
                mClubListArrayAdapter.getFilter().filter(mClubNameAutoComplete.getText().toString());
                mClubNameAutoComplete.showDropDown();
            }
        });
        mClubNameAutoComplete.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // Skips the first focus gain, caused by requestFocus below, so the dropdown
                    // does not open as soon as the screen appears.
                    if (!mFirstLoad)
                        mClubNameAutoComplete.showDropDown();
                    else
                        mFirstLoad = false;
                }
            }
        });
        mClubNameAutoComplete.requestFocus();
        // Builds the adapter from the lists initVariables took from AppManager. The GetClubs
        // response started in onResume replaces this adapter later.
        reloadClubNameAutoComplete();

        // Setup username and password EditText items
        mUsernameText = (EditText) findViewById(R.id.UsernameEditText);
        mUsernameText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                checkInputFieldsAndToggleSignInButton();
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        mPasswordText = (EditText) findViewById(R.id.PasswordEditText);
        mPasswordText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear icon is visible only while the password field has text.
                if (s.length() > 0) {
                    mClearImage.setVisibility(View.VISIBLE);
                } else {
                    mClearImage.setVisibility(View.GONE);
                }
                // Re-runs the enable check, although that check reads only the club selection and
                // the username.
                checkInputFieldsAndToggleSignInButton();
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        mPasswordText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning false while sign-in is disabled leaves the Done key to default IME
                // handling, so an incomplete form cannot be submitted from the keyboard.
                if (!mSignInButton.isEnabled()) {
                    return false;
                }
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) { // Get actionId when user clicks 'Done' keyboard button
                    clickSignInButton(v);
                    handled = true;
                }
                return handled;
            }
        });
        mClearImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              mPasswordText.setText("");
            }
        });
        mPasswordImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(isPasswordVisible){
                    isPasswordVisible = false;
                    mPasswordImage.setImageResource(R.drawable.ic_baseline_visibility_off_24);
                    // A null transformation shows plain text; a new PasswordTransformationMethod
                    // masks the text again.
                    mPasswordText.setTransformationMethod(null);
                }else{
                    isPasswordVisible =true;
                    mPasswordImage.setImageResource(R.drawable.ic_baseline_visibility_24);
                    mPasswordText.setTransformationMethod(new PasswordTransformationMethod());
                }
                // Changing the transformation method can reset the cursor, so it is put back at
                // the end of the text.
                mPasswordText.setSelection(mPasswordText.length());
            }
        });
        if(AppManager.isJonasAppTarget()){
            // drop down arrow
            mClubNameAutoComplete.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_icon_angle_down_regular_expand_drawable, 0);
            mClubNameAutoComplete.setCompoundDrawablePadding(AppManager.dp2px(20));
            // Check if workstation is selected and display
            TextView workstationConnectedStatus = (TextView) findViewById(R.id.ConnectedToWorkstationStatusText);
            // Reads the workstation held by the POSManager singleton. A null workstation and an
            // empty name both show the not-connected text.
            Workstation connectedWorkstation = POSManager.getSharedInstance().selectedWorkstation;
            String connectedWorkstationName = connectedWorkstation != null ? connectedWorkstation.getName() : "";
            if (!TextUtils.isEmpty(connectedWorkstationName)) {
                workstationConnectedStatus.setText("Connected To: " + connectedWorkstationName);
            }
            else {
                workstationConnectedStatus.setText("Workstation Not Connected");
            }
        }
        mSignInButton = (Button) findViewById(R.id.SignInButton);
        mSignInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickSignInButton(v);
            }
        });
        // enableSignInButton restyles only on a change of state, so this call applies the disabled
        // look only if the button currently reports enabled. After this, only the text watchers
        // turn sign-in on.
        enableSignInButton(false);

        mMobilePOSresButton = (Button) findViewById(R.id.mobilePOSresButton);
        mMobilePOSresButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent internetIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://pos-resources.example/Services/MPOS_Resources.aspx"));
                startActivity(internetIntent);
            }
        });
        mMobilePOSresButton.setBackground(getDrawable(R.color.LoginButtonColor));
        mMobilePOSresButton.setTextColor(getResources().getColor(R.color.LoginButtonFontColor));
        mMobilePOSresButton.setEnabled(true);
        // Only show button for the JCM target
        if (!AppManager.isJonasAppJCMTarget()) {
            mMobilePOSresButton.setVisibility(View.GONE);
        }
        // Runs after mSignInButton exists and the watchers are attached. The restored club fills
        // mTempSelectedClub, but the watcher skips its check for this change, so the button state
        // is not re-evaluated until another edit.
        displayLastSelectedClub();


        // The dialog must exist before any sign-in, because showProgressDialog and
        // hideProgressDialog use mProgressDialog without a null check.
        setupProgressDialog();

    }  // End onCreate()
    private void linkXml() {
        mPasswordImage = (ImageView) findViewById(R.id.PasswordImage);
        mClearImage = (ImageView) findViewById(R.id.ClearImage);
    }
    @Override
    public void onBackPressed() { // Override back button to not kill app; moves the task to the background instead
        moveTaskToBack(true);
    } // End onBackPressed()

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the first, so the club list and back-office version are
        // refreshed each time the screen returns.
        fetchClubListFromServer();
    } // End onResume()

    /**
     * Adds the club now held in AppManager to the preferred list and stores its position as the
     * last selected index. Clubs are matched by the int value of their company ID. Example:
     * preferred [Alpha, Gamma] plus a new club Beta gives [Alpha, Beta, Gamma] and index 1. If
     * Beta were already at index 1, only the index would be saved, and the method would return
     * early without calling setPreferredClubList.
     */
    private void addSelectedClubToPreferredList() {
        if (mPreferredClubList == null) {
            mPreferredClubList = new ArrayList<Club>();
        }
        Club lastSelectedClub = AppManager.getSelectedClub();
        if (lastSelectedClub != null) {
            Integer clubCount = mPreferredClubList.size();
            boolean alreadyExistsInList = false;
            for (int i=0; i<clubCount; i++) {
               // Comparing intValue() avoids comparing Integer objects by reference; the first
               // match ends the loop.
               alreadyExistsInList = mPreferredClubList.get(i).getCompanyID().intValue() == lastSelectedClub.getCompanyID().intValue();
               if (alreadyExistsInList) {
                   AppManager.setLastSelectedClubIndex(i);
                   return;
               }
            }
            if (!alreadyExistsInList) {
                mPreferredClubList.add(lastSelectedClub);
                // The list is sorted before indexOf, so the stored index is the club's position
                // after sorting.
                Collections.sort(mPreferredClubList, new Comparator<Club>() { // Sort preferred club list by name
                    @Override
                    public int compare(Club s1, Club s2) {
                        return s1.getName().compareTo(s2.getName());
                    }
                });
                AppManager.setLastSelectedClubIndex(mPreferredClubList.indexOf(lastSelectedClub));
            }
        }
        // Reached when the club was newly added or when no club is selected; in the second case it
        // only saves the list, which may be a new empty one.
        AppManager.setPreferredClubList(mPreferredClubList);
    }

    /**
     * Sends the typed credentials by one of two routes. The POS target passes them to POSManager
     * with this activity as listener, and the answer arrives under AuthenticateUser. Other builds
     * start an Authenticate NetworkAction, and the answer arrives under Authenticate.
     */
    private void authenticateUser() {
        String username = mUsernameText.getText().toString();
        String password = mPasswordText.getText().toString();
        if (AppManager.isJonasAppTarget()) {
            POSManager.getSharedInstance().callStaffAppAPI_AuthenticateUser(this, username, password);
        }
        else {
            Map<String, Object> params = new HashMap<>();
            params.put("key", "YOUR_API_KEY");
            params.put("user", username);
            params.put("password", password);
            NetworkAction getAuthenticated = new NetworkAction.Authenticate(params);
            getAuthenticated.startRequest(this);
        }
    } // End authenticateUser()

    /**
     * Sets useAppReviewDeviceID_JCM on the AppManager singleton. It is reset to false first, so a
     * value from an earlier attempt never carries over. It turns true only on the JCM production
     * target, when the selected club's domain contains the listed domain and the username is
     * apptest, both compared in lower case. It reads AppManager.getSelectedClub(), so
     * clickSignInButton must set the club first.
     */
    private void checkForAppReviewSignInInfo() {
        AppManager appManager = AppManager.getSharedInstance();
        appManager.useAppReviewDeviceID_JCM = false;
        // JCM App Review account sign in info
        if (AppManager.isJonasAppJCMProdTarget()) {
            if (AppManager.getSelectedClub() != null) {
                String selectedCompanyDomain = AppManager.getSelectedClub().getDomain();
                String enteredUsername = mUsernameText.getText().toString();
                if (selectedCompanyDomain.toLowerCase().contains("demo.club-host.example") && enteredUsername.toLowerCase().equals("apptest")) {
                    appManager.useAppReviewDeviceID_JCM = true;
                }
            }
        }
    }

    /**
     * Enables sign-in only when a dropdown club is held and the username has non-blank text; the
     * password is not checked. Example: with a club chosen and the username "  ", the trimmed
     * length is 0, so the button stays disabled.
     */
    private void checkInputFieldsAndToggleSignInButton() {
        Boolean clubSelected = isClubSelected();

        Boolean emptyUserFields = mUsernameText.getText().toString().trim().length() == 0;

        if (clubSelected && !emptyUserFields) {
            enableSignInButton(true);
            return;
        }
        enableSignInButton(false);
    } // End checkInputFieldsAndToggleSignInButton()

    /**
     * Checks connectivity first; when offline it shows only an alert and changes no state. When
     * online it hides the keyboard, shows the progress dialog and publishes the chosen club, then
     * starts the request chain whose responses come back to the callbacks below.
     */
    private void clickSignInButton(View view) {
        if (AppManager.isJonasAppTarget()) POSConnectivityManager.getSharedInstance().addInternetConnectivityListener(); // Check for an internet connection
        if ( AppManager.isJonasAppTarget() ? POSConnectivityManager.getSharedInstance().isOnline() : AppManager.isConnectedToInternet(this) ) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE); // Close keyboard
        imm.hideSoftInputFromWindow(view.getWindowToken() , 0);
        showProgressDialog();
        // Must come before checkForAppReviewSignInInfo and before any request, since both read the
        // selected club from AppManager.
        AppManager.setSelectedClub(mTempSelectedClub);
        checkForAppReviewSignInInfo();
        // The POS target fetches company settings first; that success handler stores the company
        // ID and code and then calls authenticateUser.
        if (AppManager.isJonasAppTarget()) {
            getCompanySettings();
        }
        else {
            authenticateUser();
        }
        } else {
            new AlertDialog.Builder(this)
                    .setTitle("Sign in")
                    .setMessage("You are currently offline, please reconnect in order to login.")
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {}
                    }).show();
        }

    } // End clickSignInButton()

    /**
     * Restores the club at AppManager's last selected index into the field and into the temporary
     * selection, then moves focus to the username. The index is used as stored, so it must lie
     * within mPreferredClubList; -1 means there is nothing to restore.
     */
    private void displayLastSelectedClub() {
        if (mPreferredClubList != null && mPreferredClubList.size() != 0 && AppManager.getLastSelectedClubIndex() != -1) {
            // Set before setText so that the text watcher skips this change and leaves
            // mTempSelectedClub set.
            mDisplayLastSelectedClub = true;
            int clubIndex = AppManager.getLastSelectedClubIndex();
            Club lastSelectedClub = mPreferredClubList.get(clubIndex);
            String lastSelectedClubName = lastSelectedClub.getName();
            mTempSelectedClub = lastSelectedClub;
            mClubNameAutoComplete.setText(lastSelectedClubName);
            mUsernameText.requestFocus();
        }
    } // End displayLastSelectedClub()

    /**
     * Changes the background, text colour and enabled state only when the requested state differs
     * from the current one, so repeated calls from the watchers do nothing. The background is a
     * plain colour for the POS target and a shape drawable otherwise.
     */
    private void enableSignInButton(boolean enable) {
        boolean isCurrentlyEnabled = mSignInButton.isEnabled();
        if (enable) {
            if (!isCurrentlyEnabled) {

                if(AppManager.isJonasAppTarget()){
                    mSignInButton.setBackground(getDrawable(R.color.LoginButtonColor));
                }else{
                mSignInButton.setBackground(getDrawable(R.drawable.login_button_enabled_shape));
                }
                mSignInButton.setTextColor(getResources().getColor(R.color.LoginButtonFontColor));
                mSignInButton.setEnabled(true);
            }
        } else {
            if (isCurrentlyEnabled) {
                if(AppManager.isJonasAppTarget()){
                    mSignInButton.setBackground(getDrawable(R.color.LoginButtonDisabledColor));
                }else{
                    mSignInButton.setBackground(getDrawable(R.drawable.login_button_disabled_shape));
                }
                mSignInButton.setTextColor(getResources().getColor(R.color.LoginButtonDisabledFontColor));
                mSignInButton.setEnabled(false);
            }
        }
    } // End enableSignInButton()

    /**
     * Starts the GetClubs request, whose result is handled in networkActionSuccess under GetClubs.
     * The POS target also adds module=staff to the parameters.
     */
    public void fetchClubListFromServer() {
        Map<String, Object> params = new HashMap<>();
        params.put("key", "YOUR_API_KEY");
        AppManager.getSharedInstance();
        if (AppManager.isJonasAppTarget()) {
            params.put("module", "staff");
        }
        NetworkAction getClubs = new NetworkAction.GetClubs(params);
        getClubs.startRequest(this);
    } // End fetchClubListFromServer()

    /**
     * Rebuilds the club list from the server array. Each entry becomes a Club, and clubs rejected
     * by shouldAddClubToAppList are skipped. The IDs of accepted clubs go into mMapClubId, and the
     * list is sorted by name and stored in AppManager. The first non-zero management system type
     * among accepted clubs drives the back-office version request; if none is found, no request is
     * sent.
     */
    private void generateClubList(JSONArray object) {
        mClubList = AppManager.getClubList();
        if (mClubList == null) {
            mClubList = new ArrayList<Club>();
        }
        // The list taken from AppManager is cleared and refilled in place, and the map is cleared
        // too, so both hold only this response.
        mClubList.clear();
        if (mMapClubId == null) {
            mMapClubId = new HashMap<String, Object>();
        }
        mMapClubId.clear();
        Integer clubManagementSystemType = Club.CLUB_MGMT_SYSTEM_NOT_SPECIFIED;
        // A JSONException stops the loop at the bad entry, but clubs added before it are still
        // sorted, stored and used.
        try { // Loop through each club object in returned JSONArray
            Integer clubCount = object.length();
            for (int index = 0; index < clubCount; index++) {
                JSONObject clubObject = object.getJSONObject(index);
                Club club = new Club(clubObject);
                boolean validClubBackOfficeSystem = shouldAddClubToAppList(club);
                if (validClubBackOfficeSystem == false) {
                    continue;
                }
                mClubList.add(club);
                String clubContainsKey = club.getCompanyID().toString();
                mMapClubId.put(clubContainsKey, null);
                // Example: accepted clubs with types 0, 1 and 2, in that order, give 1, because
                // the value is replaced only while it is still 0.
                if (clubManagementSystemType == Club.CLUB_MGMT_SYSTEM_NOT_SPECIFIED) {
                    clubManagementSystemType = club.getClubManagementSystem();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Collections.sort(mClubList, new Comparator<Club>() { // Sort club list by name A-Z
            @Override
            public int compare(Club s1, Club s2) {
                return s1.getName().compareTo(s2.getName());
            }
        });
        AppManager.setClubList(mClubList);

        if (clubManagementSystemType != Club.CLUB_MGMT_SYSTEM_NOT_SPECIFIED) { // Only fetch API version if valid back-office type
            fetchApiVersionFromServer(clubManagementSystemType);
        }
    } // End generateClubList()

    /**
     * The result is handled under GetBackofficeVersions, where the raw body is stored in
     * AppManager.
     */
    private void fetchApiVersionFromServer(int clubManagementSystemType) { // Pass in clubManagementSystemType so we can get API for different back-office systems
        Map<String, Object> params = new HashMap<>();
        params.put("AppVersion", AppManager.getAppVersion(this));
        params.put("BackofficeType", clubManagementSystemType);
        NetworkAction getBackOfficeVersions = new NetworkAction.GetBackofficeVersions(params);
        getBackOfficeVersions.startRequest(this);
    } // End fetchApiVersionFromServer()

    /**
     * Sent with no parameters. Its success handler, under GetCompanySetting, continues the POS
     * sign-in by calling authenticateUser.
     */
    private void getCompanySettings() {
        NetworkAction getCompanySettings = new NetworkAction.GetCompanySettings(null);
        getCompanySettings.startRequest(this);
    } // End getCompanySettings()

    /**
     * Copies both lists from AppManager and resets the selection state and flags for a fresh
     * screen. Every reader of the preferred list here checks it for null.
     */
    private void initVariables() {
        mClubList = AppManager.getClubList();
        mPreferredClubList = AppManager.getPreferredClubList();
        mMapClubId = new HashMap<String, Object>();
        mTempSelectedClub = null;
        mFirstLoad = true;
        mDisplayLastSelectedClub = false;
    } // End initVariables()

    private boolean isClubSelected() {
        return mTempSelectedClub != null;
    } // End isClubSelected()

    /**
     * Removes preferred clubs whose company ID is missing from the latest club list, keeps the last
     * selected index on the same club, then saves the result. It does nothing when the preferred
     * list or the ID map is empty, so a download with no accepted clubs leaves the preferred clubs
     * alone. Walking from the end keeps each removal from shifting entries not yet visited.
     */
    private void refreshPreferredClubList() {
        if (mPreferredClubList == null || mPreferredClubList.size() == 0 || mMapClubId == null || mMapClubId.size() == 0) {
            return;
        }
        for (int index = mPreferredClubList.size()-1; index > -1; index--) {
            Club preferredClub = mPreferredClubList.get(index);
            String containsKey = preferredClub.getCompanyID().toString();
            boolean mapContainsKey = mMapClubId.containsKey(containsKey);
            if (!mapContainsKey) {
                mPreferredClubList.remove(preferredClub);
                // The saved index follows its club down the list, or is cleared with it.
                int lastSelectedClubIndex = AppManager.getLastSelectedClubIndex();
                if (index < lastSelectedClubIndex) {
                    AppManager.setLastSelectedClubIndex(lastSelectedClubIndex - 1);
                } else if (index == lastSelectedClubIndex) {
                    AppManager.setLastSelectedClubIndex(-1);
                }
            }
        }
        AppManager.setPreferredClubList(mPreferredClubList);
    } // End refreshPreferredClubList()

    private void reloadClubNameAutoComplete() {
        // A new adapter is built on each call so the dropdown uses the current list objects. After
        // a club download it must run after refreshPreferredClubList.
        mClubListArrayAdapter = new ClubListArrayAdapter(this, R.layout.autocomplete_suggestions_textview, mClubList, mPreferredClubList);
        mClubNameAutoComplete.setAdapter(mClubListArrayAdapter);
    } // End reloadClubNameAutoComplete()

    private LoadingDialog mProgressDialog;
    private void setupProgressDialog() {
        mProgressDialog = new LoadingDialog(this);
        mProgressDialog.setMessage("Signing in...");
    }

    /**
     * Null clubs are rejected. When isJonasAppTarget() is true, a club is kept only if its
     * management system is 2 on the Encore target or 1 on any other target; all other builds keep
     * every club. Example: a club with system 1 is dropped on the Encore target.
     */
    private boolean shouldAddClubToAppList(Club club) {
        if (club == null) {
            return false;
        }
        boolean isJonasAppTarget = AppManager.isJonasAppTarget();
        if (isJonasAppTarget) {
            int companyManagementSystem = club.getClubManagementSystem();
            boolean isEncoreApp = AppManager.isJonasAppEncoreTarget();
            if (isEncoreApp && companyManagementSystem == Club.CLUB_MGMT_SYSTEM_ENCORE) {
                return true;
            }
            else if (!isEncoreApp && companyManagementSystem == Club.CLUB_MGMT_SYSTEM_JCM) {
                return true;
            }
            else {
                return false;
            }
        }
        return true;
    }

    private void showProgressDialog() {
        mProgressDialog.showDialog("Signing in...");
    }

    private void hideProgressDialog() {
        // Hiding only a dialog that is showing lets every failure path call this, even when no
        // dialog was opened, as with a club download.
        if (mProgressDialog.isShowing()) {
            mProgressDialog.hideDialog();
        }
    }

    @Override
    public void networkActionFailure(String responseString, String identifier, Throwable throwable) {
        Log.d("LoginActivity", "networkActionFailure onFailure identifier:" + identifier + "|");
        Log.d("LoginActivity", "networkActionFailure onFailure responseString:" + responseString + "|");
        if (throwable != null) {
            Log.d("LoginActivity", "networkActionFailure onFailure throwable.getLocalizedMessage():" + throwable.getLocalizedMessage() + "|");
        }

        if (AppManager.isJonasAppTarget()) {
            POSManager.getSharedInstance().parseStaffAppAPIerrorResponse(responseString, identifier, throwable, this);
        }
        // Switch based on identifier, which identifies which request failed
        int identifierValue = -1;
        // An identifier not listed here falls to the default case, which only hides the dialog.
        switch (identifier) {
            case "GetBackofficeVersions":
                identifierValue = 4;
                break;
            case "AuthenticateUser":
                identifierValue = 0;
                break;
            case "GetCompanySetting":
                identifierValue = 1;
                break;
            case "Authenticate":
                identifierValue = 3;
                break;
            case "GetClubs":
                identifierValue = 2;
                break;
            default:
                break;
        }
        switch (identifierValue) {
            case 0: { // Auth User
                if (AppManager.isJonasAppTarget()) {
                    hideProgressDialog();
                    AppManager.setSelectedClub(null);
                    AppManager.getSharedInstance().useAppReviewDeviceID_JCM = false;
                }
                break;
            }
            // A failed club download leaves the current list and adapter unchanged and shows
            // nothing.
            case 2: { // Get Clubs
                break;
            }
            case 1: { // Get Company Settings
                if (AppManager.isJonasAppTarget()) {
                    hideProgressDialog();
                    AppManager.setSelectedClub(null);
                    AppManager.getSharedInstance().useAppReviewDeviceID_JCM = false;
                }
                break;
            }
            // Every Authenticate failure shows the wrong-credentials message, whatever the
            // response body or throwable said.
            case 3: { // Authenticate
                hideProgressDialog();
                AppManager.setSelectedClub(null);
                // Display alert view showing incorrect username or password
                new AlertDialog.Builder(this)
                        .setTitle("Unable to sign in")
                        .setMessage("Incorrect username or password")
                        .setCancelable(true)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .show();
                AppManager.getSharedInstance().useAppReviewDeviceID_JCM = false;
                break;
            }
            case 4: { // GetBackofficeVersions
                hideProgressDialog();
                break;
            }
            default: {
                hideProgressDialog();
                break;
            }
        }
    }

    @Override
    public void networkActionSuccess(String responseString, String identifier) {
        Log.d("LoginActivity", "networkActionSuccess onSuccess identifier:" + identifier + "|");
        Log.d("LoginActivity", "networkActionSuccess onSuccess responseString:" + responseString + "|");
        // Stop parsing response if we have an error message
        if (AppManager.isJonasAppTarget()) {
            boolean hasApiErrors = POSManager.getSharedInstance().parseStaffAppAPIerrorResponse(responseString, identifier, null, this);
            if (hasApiErrors) {
                hideProgressDialog();
                return;
            }
        }
        int identifierValue = -1;
        // Switch based on identifier, which identifies which request completed
        switch (identifier) {
            case "GetBackofficeVersions":
                identifierValue = 4;
                break;
            case "AuthenticateUser":
                identifierValue = 0;
                break;
            case "GetCompanySetting":
                identifierValue = 1;
                break;
            case "Authenticate":
                identifierValue = 3;
                break;
            case "GetClubs":
                identifierValue = 2;
                break;
            default:
                break;
        }
        switch (identifierValue) {
            case 0: { // Auth User
                if (AppManager.isJonasAppTarget()) {
                    hideProgressDialog();
                    POSManager sharedPOSmanager = POSManager.getSharedInstance();
                    sharedPOSmanager.parseStaffAppAPIresponse_AuthenticateUser(responseString);
                    UserLoginDetails_POS userLoginDetails = sharedPOSmanager.userLoginDetails_POS;
                    // An authenticated user goes to workstation linking when the user message
                    // equals Invalid Workstation, ignoring case, or when no workstation is stored;
                    // otherwise the user goes straight to the main POS screen.
                    if (userLoginDetails.getAuthenticatedStatus()) {
                        String invalidWorkstationStatus = "Invalid Workstation";
                        boolean invalidWorkstation = userLoginDetails.getUserMessage().toLowerCase().equals( invalidWorkstationStatus.toLowerCase() );
                        boolean missingWorkstation = sharedPOSmanager.selectedWorkstation == null;
                        if (invalidWorkstation || missingWorkstation) {
                            // Cleared so the linking screen starts without the rejected
                            // workstation.
                            sharedPOSmanager.selectedWorkstation = null;
                            Intent linkWorkstationActivity = new Intent(getApplicationContext(), LinkWorkstationActivity.class);
                            startActivity(linkWorkstationActivity);
                        }
                        else {
                            // Start Main POS page here
                            Intent mainPOSActivity = new Intent(getApplicationContext(), MainPOSActivity.class);
                            startActivity(mainPOSActivity);
                        }
                        // Called only on a successful sign-in, after the next screen is started
                        // and before this one closes, so only a club that signed in is saved as
                        // preferred.
                        addSelectedClubToPreferredList();
                        finish();
                    }
                    else {
                        // A rejected sign-in keeps this screen and the club selected in
                        // AppManager, and shows the server's message unchanged.
                        String userMessage = userLoginDetails.getUserMessage();
                        // Display alert view showing the returned user message
                        new AlertDialog.Builder(this)
                                .setTitle("Unable to sign in")
                                .setMessage(userMessage)
                                .setCancelable(true)
                                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                })
                                .show();
                    }
                }
                break;
            }
            case 2: { // Get Clubs
                try {
                    // Order matters: generateClubList fills mMapClubId, which
                    // refreshPreferredClubList needs, and the adapter is rebuilt last so that it
                    // uses both updated lists.
                    JSONArray clubJSONArray = new JSONArray(responseString);
                    generateClubList(clubJSONArray);
                    refreshPreferredClubList();
                    reloadClubNameAutoComplete();

                    // When POSManager's prePopulateTestLogin is set, the first club whose domain
                    // contains e3demo becomes AppManager's selected club and the test credentials
                    // are filled in. mTempSelectedClub is not changed here.
                    if (POSManager.getSharedInstance().prePopulateTestLogin) {
                        for (int i=0; i < mClubList.size(); i++) {
                            Club c = mClubList.get(i);
                            if (c.getDomain().contains("e3demo")) {
                                AppManager.setSelectedClub(c);
                                break;
                            }
                        }
                        mUsernameText.setText("testuser");
                        mPasswordText.setText("YOUR_TEST_PASSWORD");
                        // Runs after the setText calls, because their watchers would otherwise
                        // leave the button disabled when no dropdown choice is held.
                        enableSignInButton(true);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            }
            case 1: { // Get Company Settings
                if (AppManager.isJonasAppTarget()) {
                    try {
                        JSONObject object = new JSONObject(responseString);
                        // optInt and optString return 0 and an empty string for missing keys, so a
                        // response without these keys still stores values and goes on to
                        // authenticateUser.
                        Integer companyId = object.optInt("companyId");
                        String companyCode = object.optString("companyCode");
                        AppManager.setCompanyID(companyId);
                        AppManager.setCompanyCode(companyCode);
                        authenticateUser();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
            }
            case 3: { // Authenticate
                hideProgressDialog();

                // The POS target goes to workstation linking and keeps this activity open. Other
                // builds save the preferred club, close this screen, and have MainActivity load
                // its initial web page through the context that AppManager holds.
                if (AppManager.isJonasAppTarget()) {
                    Intent linkWorkstationActivity = new Intent(getApplicationContext(), LinkWorkstationActivity.class);
                    startActivity(linkWorkstationActivity);
                } else {
                    addSelectedClubToPreferredList();
                    finish();
                    ((MainActivity)AppManager.getMainActivityContext()).loadInitialWebViewURL();
                }
                break;
            }
            case 4: { // GetBackofficeVersions
                // Stores the raw response body; nothing here parses it.
                AppManager.setBackOfficeVersion(responseString);
                Log.d("TAG", "networkActionSuccess: ");
                break;
            }
        }
    } // End networkActionSuccess()

    /**
     * This overload and the others below are empty, so this screen ignores any response delivered
     * through them.
     */
    @Override
    public void networkActionSuccess(String jsonResponse) {

    }

    @Override
    public void networkActionFailure(String responseString, Throwable throwable) {

    }

    @Override
    public void networkActionFailure(String responseString, String identifier, Throwable throwable, int requestCode) {

    }

    @Override
    public void networkActionSuccess(String responseString, String identifier, int requestCode) {

    }
} // End LoginActivity class
