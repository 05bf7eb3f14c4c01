/*
 * Shows the settings as a list built by SettingsListAdapter and saves them from the app bar's save
 * action. On save, the POS URL and Terminal ID fields are fetched from the adapter by tag and
 * checked, first for being non-empty and then for URL form. They are then stored through
 * AppManager, and the landscape-only choice is applied and stored before the screen closes. The
 * switch row reports changes through didChangeValueTo, which only records the choice. Nothing is
 * applied until save, and the home button closes without saving.
 */
package com.galtelio.jonasapp.memberapp.Activities;

import android.app.AlertDialog;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;

import androidx.appcompat.app.ActionBar;

import com.galtelio.jonasapp.R;
import com.galtelio.jonasapp.memberapp.Adapters.SettingsListAdapter;
import com.galtelio.jonasapp.memberapp.Managers.SettingsWithToggleInterface;
import com.galtelio.jonasapp.memberapp.Utils.CustomTypefaceSpan;
import com.galtelio.jonasapp.shared.Managers.AppManager;

public class SettingsActivity extends BaseActivity implements SettingsWithToggleInterface {

    private ListView mSettingsItemsListView;
    private SettingsListAdapter mSettingsItemsAdapter;

    /**
     * Tags the adapter puts on the two EditTexts, by which this activity asks the adapter for
     * them; both sides have to use the same values.
     */
    private final int TEXTVIEW_TAG_POS_URL = 12;
    private final int TEXTVIEW_TAG_TERMINAL_ID = 13;
    /**
     * Starts as the stored orientation (onCreate) and follows the switch, so saving without
     * touching the switch, or with its row never shown, keeps the stored choice.
     */
    private boolean mIsEnabled_LandscapeOrientationOnly;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.setAppStatusBarColor(this);

        setContentView(R.layout.settings);

        // Only the sensor-landscape mask counts as landscape-only; any other stored mask starts
        // the switch state as off.
        mIsEnabled_LandscapeOrientationOnly = (AppManager.getAppOrientationMask() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

        ActionBar supportActionBar = getSupportActionBar();
        supportActionBar.setHomeButtonEnabled(true);
        supportActionBar.setDisplayHomeAsUpEnabled(true);
        // If the font or the span fails, the exception is dropped and the title keeps its plain
        // form.
        try {
            SpannableStringBuilder actionBarTitle = new SpannableStringBuilder(supportActionBar.getTitle());
            // The span covers the whole title, from index 0 to its length, so every character gets
            // the font.
            actionBarTitle.setSpan (new CustomTypefaceSpan("", AppManager.get311Font()), 0, actionBarTitle.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            supportActionBar.setTitle(actionBarTitle);
        } catch (Exception fontEx) { }

        // Settings items list view
        mSettingsItemsListView = (ListView) this.findViewById(R.id.SettingsList);

        // The adapter is built with a count of 9 and with this activity as the receiver of switch
        // changes through didChangeValueTo.
        mSettingsItemsAdapter = new SettingsListAdapter(this, 9, this);
        mSettingsItemsListView.setAdapter(mSettingsItemsAdapter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.save_appbar_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // Up navigation closes the screen and drops field edits and switch changes, since
            // nothing is stored before save.
            case android.R.id.home:
                this.finish();
                return true;

            case R.id.action_save:

                // Returning false keeps the screen open with the alert showing and stores nothing.
                if (!this.checkInputFieldsIfFilledAndValid())
                    return false;

                // The adapter hands out the fields of rows scrolled off screen too.
                EditText mPOSurlEditTextView = mSettingsItemsAdapter.getInputTextField(TEXTVIEW_TAG_POS_URL, mSettingsItemsListView);
                EditText mTerminalIDEditTextView = mSettingsItemsAdapter.getInputTextField(TEXTVIEW_TAG_TERMINAL_ID, mSettingsItemsListView);

                // Values are trimmed before storing, the same way the check that just passed
                // trimmed them.
                String POSurl = mPOSurlEditTextView.getText().toString().trim();
                String TerminalID = mTerminalIDEditTextView.getText().toString().trim();

                AppManager.setJCM_POSonBrowser_BaseUrl(POSurl);
                AppManager.setJCM_POSonBrowser_TerminalID(TerminalID);

                // Runs after the text values are stored and before finish, so the chosen
                // orientation is applied to this activity and kept for later.
                checkSwitchToggleAndChangeDeviceOrientation();

                this.finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Reads both fields fresh, then shows at most one alert. The empty check wins, and the URL
     * format is tested only when both fields have text. For example, a POS URL of three spaces
     * trims to empty and gives the Incomplete Fields alert without reaching isValidWebViewURL.
     * Returns true only when neither alert was shown.
     */
    private boolean checkInputFieldsIfFilledAndValid() {

        boolean mIsError = false;
        boolean mIsInvalid = false;

        EditText mPOSurlEditTextView = mSettingsItemsAdapter.getInputTextField(TEXTVIEW_TAG_POS_URL, mSettingsItemsListView);
        EditText mTerminalIDEditTextView = mSettingsItemsAdapter.getInputTextField(TEXTVIEW_TAG_TERMINAL_ID, mSettingsItemsListView);

        String POSurl = mPOSurlEditTextView.getText().toString().trim();
        String TerminalID = mTerminalIDEditTextView.getText().toString().trim();

        if (POSurl.isEmpty() || TerminalID.isEmpty()) {
            mIsError = true;
        }

        if (mIsError) {
            String errMsg = "Please make sure the POS URL and Terminal ID fields are completely filled out.";

            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(mPOSurlEditTextView.getContext());
            alertBuilder.setTitle("Incomplete Fields")
                    .setMessage(errMsg)
                    .setCancelable(true)
                    .setPositiveButton("OK", null)
                    .show();
        }
        else if (!AppManager.isValidWebViewURL(POSurl)) {
            mIsInvalid = true;
            String invalidURLMsg = "Please make sure the input URL starts with either \"http://\" or \"https://\" and must be in valid URL format.";

            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(mPOSurlEditTextView.getContext());
            alertBuilder.setTitle("Invalid POS URL")
                    .setMessage(invalidURLMsg)
                    .setCancelable(true)
                    .setPositiveButton("OK", null)
                    .show();
        }

        return !(mIsError || mIsInvalid);
    }

    /**
     * Turns the recorded switch state into one of two masks, sensor landscape or full sensor. It
     * requests that mask for this activity and also stores it through AppManager, so the next
     * onCreate reads the same value back.
     */
    private void checkSwitchToggleAndChangeDeviceOrientation() {

        if (mIsEnabled_LandscapeOrientationOnly) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            AppManager.setAppOrientationMask(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            AppManager.setAppOrientationMask(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }
    }

    // Implementation method for handling a toggled-switch on the Settings Adapter
    @Override
    public void didChangeValueTo(Switch theSwitch, boolean isSwitchToggle) {
        // Only records the value; the orientation changes when save runs
        // checkSwitchToggleAndChangeDeviceOrientation.
        mIsEnabled_LandscapeOrientationOnly = isSwitchToggle;
    }
}
