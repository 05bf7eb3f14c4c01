/*
 * Base activity for the point-of-sale screens. onCreate sets the status bar colour and swaps the
 * action bar for a custom layout. It also builds one reusable loading dialog and stores the shared
 * POSManager and POSConnectivityManager for subclasses. The public click handlers serve the action
 * bar's back and profile buttons. The profile button opens a popup whose log-out entry logs the
 * user out and closes the screen. Subclasses must call super.onCreate before using the managers or
 * the progress helpers, because those fields are null until it runs.
 */
package com.galtelio.jonasapp.staffapp.Activities;

import android.os.Bundle;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;

import com.galtelio.jonasapp.R;
import com.galtelio.jonasapp.shared.Managers.AppManager;
import com.galtelio.jonasapp.staffapp.Managers.POSConnectivityManager;
import com.galtelio.jonasapp.staffapp.Managers.POSManager;
import com.galtelio.jonasapp.staffapp.dialogs.LoadingDialog;

public class BasePOSActivity extends AppCompatActivity {
    private String TAG = BasePOSActivity.class.getSimpleName();
    public POSManager mPosManager;
    public POSConnectivityManager mPosConnectivityManager;
    private LoadingDialog mProgressDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppManager.setAppStatusBarColor(this);

        // The theme must supply an action bar, since the result is used without a null check.
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.custom_action_bar_universal_pos);

        // Creating the dialog here lets the show and hide methods use mProgressDialog directly.
        // Calling them before onCreate would find the field null.
        setupProgressDialog("");

        mPosManager = POSManager.getSharedInstance();
        mPosConnectivityManager = POSConnectivityManager.getSharedInstance();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the home item does anything, but true is returned for every item, so each menu
        // event counts as handled.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }
        return true;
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
     * Builds the dialog only once. A later call with different text does nothing, so use
     * showProgressDialog(String) to change the message.
     */
    public void setupProgressDialog(String progressDialogText){
        if(mProgressDialog == null){
            mProgressDialog = new LoadingDialog(this);
            mProgressDialog.setMessage(progressDialogText);
        }
    }

    public void showProgressDialog(){
        // The call is skipped while the dialog is already visible, so repeated calls do not show
        // it twice.
        if (!mProgressDialog.isShowing()) mProgressDialog.showDialog("");
    }

    public void showProgressDialog(String progressDialogText){
        // If the dialog is already showing, the new text is dropped rather than replacing the
        // current message.
        if (!mProgressDialog.isShowing()){
            mProgressDialog.setMessage(progressDialogText);
            mProgressDialog.showDialog(progressDialogText);
        }

    }

    public void hideProgressDialog(){
        if (mProgressDialog.isShowing()) mProgressDialog.hideDialog();
    }

    public void actionBarBackButtonClickHandler(View view) {
        finish();
    }

    public void actionBarProfileButtonClickHandler(View view) {
        // AppManager builds the popup, which is filled from universal_pos_popup_menu. Every item
        // click returns true, but only log_out triggers an action.
        final PopupMenu popup = AppManager.getSharedInstance().getCustomPopupMenu(this, view);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.universal_pos_popup_menu, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.log_out) {
                    // Logs out through the shared manager with this activity as context, then
                    // finishes only this screen.
                    POSManager.getSharedInstance().logoutUser(BasePOSActivity.this);
                    finish();
                }
                return true;
            }
        });
        popup.show();
    }
}
