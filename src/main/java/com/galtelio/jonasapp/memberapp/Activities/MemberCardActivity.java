/*
 * Shows the member card in a list whose adapter draws either a barcode or a QR code. The type is
 * chosen by two radio handlers that share nSelectedCodeType with the adapter. While the screen is
 * in front, it raises screen brightness through AppManager and restores the original level on
 * pause, back, Up and the Done button. On the first visit, if the app cannot write system
 * settings, it asks for that permission once so the brightness change can take effect.
 */
package com.galtelio.jonasapp.memberapp.Activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;

import com.galtelio.jonasapp.R;
import com.galtelio.jonasapp.memberapp.Adapters.MemberCardListAdapter;
import com.galtelio.jonasapp.memberapp.Utils.CustomTypefaceSpan;
import com.galtelio.jonasapp.shared.Managers.AppManager;

public class MemberCardActivity extends BaseActivity {

    /**
     * Code type values passed to MemberCardListAdapter and stored in its selectedCodeType to
     * choose how the card code is drawn.
     */
    public static final int MEMBER_CARD_CODE_TYPE_BARCODE = 1;
    public static final int MEMBER_CARD_CODE_TYPE_QRCODE = 2;

    private MemberCardListAdapter mMemberCardItemsAdapter;
    private ListView mMemberCardItemsListView;
    private int nSelectedCodeType = MEMBER_CARD_CODE_TYPE_BARCODE; // default code type is barcode


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppManager.setAppStatusBarColor(this);
        setContentView(R.layout.member_card);

        // add icons
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);

        try {
            SpannableStringBuilder actionBarTitle = new SpannableStringBuilder(actionBar.getTitle());
            actionBarTitle.setSpan(new CustomTypefaceSpan("", AppManager.get311Font()), 0, actionBarTitle.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            actionBar.setTitle(actionBarTitle);
        } catch (Exception e) {}

        // The adapter receives the current code type so it draws the matching code from the start.
        mMemberCardItemsListView = findViewById(R.id.MemberCardList);
        // setup list adapter
        mMemberCardItemsAdapter = new MemberCardListAdapter(MemberCardActivity.this, 4, nSelectedCodeType);
        mMemberCardItemsListView.setAdapter(mMemberCardItemsAdapter);
        // check if we have already responded to permission alert for write system permissions
        boolean bHasRespondedForWriteSystemSettingsPermission = AppManager.getHasUserRespondedForWriteSettingsPermission();
        boolean bCanWriteToSystemSettings = AppManager.canWriteToSystemSettings();
        // The alert appears only when the user has never been asked and the permission is not
        // already granted.
        if (!bHasRespondedForWriteSystemSettingsPermission && !bCanWriteToSystemSettings) {
            // user has not responded to alert that asked for permission to change app screen brightness
            // present an alert
            String alertMessageText = "\"" + AppManager.getAppDisplayName() + "\" app needs access to device settings to allow changing screen brightness when presenting barcode.";
            // The "responded" flag is stored right after show(), whatever button is chosen or if
            // the dialog is dismissed, so the alert appears at most once.
            new AlertDialog.Builder(this)
                    .setTitle("")
                    .setMessage(alertMessageText)
                    .setCancelable(true)
                    .setPositiveButton("Open Settings", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + MemberCardActivity.this.getPackageName()));
                            // Opens the system page where the user can allow this package to
                            // modify system settings.
                            startActivityForResult(intent, 200);
                        }
                    })
                    .setNegativeButton("Cancel", null).show();
            // set that we have responded to the alert to avoid displaying it again
            AppManager.setHasUserRespondedForWriteSettingsPermission(true);
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // set devices original screen brightness
        AppManager.setDeviceOriginalScreenBrightness(this);
    }

    /**
     * When the activity handles a configuration change itself, this re-inflates the layout and
     * builds a fresh adapter from nSelectedCodeType, so the chosen barcode or QR type survives,
     * for example, a rotation.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setContentView(R.layout.member_card);
        mMemberCardItemsListView = findViewById(R.id.MemberCardList);
        // setup list adapter
        mMemberCardItemsAdapter = new MemberCardListAdapter(MemberCardActivity.this, 4, nSelectedCodeType);
        // setSelection(0) scrolls back to the first row so the card sits at the top of the new
        // layout.
        mMemberCardItemsListView.setAdapter(mMemberCardItemsAdapter);
        // update list view so that member card is set to appear at top of list
        mMemberCardItemsListView.setSelection(0);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // set devices original screen brightness
                AppManager.setDeviceOriginalScreenBrightness(this);
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // set devices original screen brightness
        AppManager.setDeviceOriginalScreenBrightness(this);
    }

    @Override
    protected void onResume() {
        // Runs on every resume, so returning from the settings page or another app raises
        // brightness again; the matching restore is in onPause.
        super.onResume();
        // attempt to set app screen brightness
        AppManager.setDeviceScreenBrightness(195, this);
    }

    public void memberCardDoneButtonClickHandler (View view) {
        // set devices original screen brightness
        AppManager.setDeviceOriginalScreenBrightness(this);
        finish();
    }

    /**
     * A tap on the type that is already selected returns early, avoiding a needless redraw.
     */
    public void memberCardBarcodeTypeRadioClickHandler (View view) {
        // update selected code type
        if (nSelectedCodeType == MEMBER_CARD_CODE_TYPE_BARCODE) {return;}
        // The adapter reads its public selectedCodeType when redrawing, so the field must be set
        // before notifyDataSetChanged.
        nSelectedCodeType = MEMBER_CARD_CODE_TYPE_BARCODE;
        // notify adapter that selected code type has changed
        mMemberCardItemsAdapter.selectedCodeType = nSelectedCodeType;
        mMemberCardItemsAdapter.notifyDataSetChanged();
    }

    /**
     * Mirrors the barcode handler: it returns early if QR is already selected, otherwise it
     * updates the adapter field and then redraws.
     */
    public void memberCardQRcodeTypeRadioClickHandler (View view) {
        // update selected code type
        if (nSelectedCodeType == MEMBER_CARD_CODE_TYPE_QRCODE) {return;}
        nSelectedCodeType = MEMBER_CARD_CODE_TYPE_QRCODE;
        // notify adapter that selected code type has changed
        mMemberCardItemsAdapter.selectedCodeType = nSelectedCodeType;
        mMemberCardItemsAdapter.notifyDataSetChanged();
    }
    
}
