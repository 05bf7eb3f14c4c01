/*
 * Shows the current chit's totals and a sectioned menu of chit actions and payment methods, and
 * starts the settlement or print request the user picks. onCreate builds the option list from the
 * shared POSManager's sales area configuration and groups it into sections by category. It adds
 * the totals view as a list header, then fills the header and totals from POSManager's chit entry.
 * Clicks either open a follow-up activity or call a POSManager API with this activity as the
 * NetworkActionInterface callback. Replies come back through networkActionSuccess or
 * networkActionFailure and are routed by their request identifier string. onResume fetches the
 * chit details again so the totals show changes made on the follow-up screens.
 */
package com.galtelio.jonasapp.staffapp.Activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.galtelio.jonasapp.R;
import com.galtelio.jonasapp.shared.Managers.NetworkActionInterface;
import com.galtelio.jonasapp.staffapp.Adapters.MenuItemOptionPOSListAdapter;
import com.galtelio.jonasapp.staffapp.Adapters.MenuItemOptionPOSSectionTitleAdapter;
import com.galtelio.jonasapp.staffapp.Managers.POSManager;
import com.galtelio.jonasapp.staffapp.Model.ChitEntry;
import com.galtelio.jonasapp.staffapp.Model.MenuItemOptionPOS;
import com.galtelio.jonasapp.staffapp.Model.SalesAreaConfiguration;
import com.talneria.supersaiyan.SectionedListAdapter;
import com.talneria.supersaiyan.Sectionizer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SettleChitActivity extends BasePOSActivity implements NetworkActionInterface {

    private TextView mMemberInfoText;
    private TextView mBalanceHeaderText;

    private TextView mTableDisplayText;
    private TextView mTableNumberText;

    private TextView mSubtotalText;
    private TextView mSurchargesText;
    private TextView mGratuityText;
    private TextView mTotalText;
    private TextView mBalanceText;

    /**
     * Stays null until onCreate builds it. toggleMemberChargeOptionEnableStatus tests for null so
     * that it does nothing before the list exists.
     */
    private SectionedListAdapter<MenuItemOptionPOSListAdapter> sectionedAdapter = null;

    POSManager posManager;
    SalesAreaConfiguration salesAreaConfiguration;
    /**
     * Kept in a field and always created, even when member charge is not allowed, so the enable
     * toggle can update it without a null check.
     */
    MenuItemOptionPOS menuItemOptionMemberCharge;
    List<MenuItemOptionPOS> menuItemOptionsPOS = new ArrayList<>();

    /**
     * Set by the click handler just before a request. It is read when a CreateNewChit reply
     * arrives: true sends the chit image to the printer, and false opens the member charge (or,
     * after Credit Card, the credit card) success screen instead.
     */
    private boolean isPrintAllowed = false;

    /**
     * Set by the Credit Card option: its CreateNewChit reply opens the credit card success screen.
     */
    private boolean isCreditCardPayment = false;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settle_chit);

        posManager = POSManager.getSharedInstance();
        salesAreaConfiguration = posManager.salesAreaConfiguration;

        // The configuration flags are read once here, so a change to them only shows when the
        // activity is created again.
        final boolean allowMemberCharge = salesAreaConfiguration.getAllowMemberCharge();
        final boolean allowCreditCard = salesAreaConfiguration.getAllowCreditCard();
        final boolean allowCash = salesAreaConfiguration.getAllowCash();
        final boolean allowExtraGratuity = salesAreaConfiguration.getAllowExtraGratuity();


        String sectionName;
        MenuItemOptionPOS menuItemOption;

        menuItemOptionsPOS = new ArrayList<MenuItemOptionPOS>();

        //start: ----- Setup Chit Options -----
        sectionName = "Chit Options";

        // Every Chit Options entry except Add Gratuity is always added. The order of the add calls
        // sets the order of the rows within each section.
        menuItemOption = new MenuItemOptionPOS();
        menuItemOption.setItemName("View Details");
        menuItemOption.setItemCategory(sectionName);
        menuItemOptionsPOS.add(menuItemOption);

        menuItemOption = new MenuItemOptionPOS();
        menuItemOption.setItemName("Change Chit Owner");
        menuItemOption.setItemCategory(sectionName);
        menuItemOptionsPOS.add(menuItemOption);

        if (allowExtraGratuity) {
            menuItemOption = new MenuItemOptionPOS();
            menuItemOption.setItemName("Add Gratuity");
            menuItemOption.setItemCategory(sectionName);
            menuItemOptionsPOS.add(menuItemOption);
        }

        menuItemOption = new MenuItemOptionPOS();
        menuItemOption.setItemName("Print Receipt");
        menuItemOption.setItemCategory(sectionName);
        menuItemOptionsPOS.add(menuItemOption);
        //---- End: Setup Chit Options ----


        //start: ----- Setup Payment Options -----
        sectionName = "Payment Options";

        // Quick Member Charge is added first in the Payment Options section, but only when the
        // configuration allows it.
        menuItemOptionMemberCharge = new MenuItemOptionPOS();
        menuItemOptionMemberCharge.setItemName("Quick Member Charge");
        menuItemOptionMemberCharge.setItemCategory(sectionName);
        if (allowMemberCharge) {
            menuItemOptionsPOS.add(menuItemOptionMemberCharge);
        }

        if (allowCreditCard) {
            menuItemOption = new MenuItemOptionPOS();
            menuItemOption.setItemName("Credit Card");
            menuItemOption.setItemCategory(sectionName);
            menuItemOptionsPOS.add(menuItemOption);
        }

        if (allowCash) {
            menuItemOption = new MenuItemOptionPOS();
            menuItemOption.setItemName("Cash");
            menuItemOption.setItemCategory(sectionName);
            menuItemOptionsPOS.add(menuItemOption);
        }
        //---- End: Setup Payment Options ----


        final MenuItemOptionPOSListAdapter internalAdapter = new MenuItemOptionPOSListAdapter(this, menuItemOptionsPOS);

        final int sectionTitleLayoutId = R.layout.menu_item_option_pos_section_header;
        final MenuItemOptionPOSSectionTitleAdapter sectionTitleAdapter = new MenuItemOptionPOSSectionTitleAdapter(this, sectionTitleLayoutId);

        // Groups the rows by their category string, which gives two sections, "Chit Options" and
        // "Payment Options", shown in the order the items were added.
        sectionedAdapter = SectionedListAdapter.Builder
                .create(this, internalAdapter)
                .setSectionizer(new Sectionizer<MenuItemOptionPOS>() {
                    @Override
                    public CharSequence toSection(MenuItemOptionPOS s) {
                        return s.getItemCategory();
                    }
                })
                .setSectionTitleAdapter(sectionTitleAdapter)
                .hideSectionOverlays()
                .build();

        ListView optionsListView = (ListView) findViewById(R.id.MenuItemOptionsPOSList);
        optionsListView.setAdapter(sectionedAdapter);

        optionsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Position 0 is the totals header added with addHeaderView below, so every other
                // position is shifted by one. position - 1 turns a list position back into an
                // index in sectionedAdapter.
                if (position == 0) {
                    // List header was clicked
                } else {
                    MenuItemOptionPOS selectedMenuItemOptionPOS = (MenuItemOptionPOS) sectionedAdapter.getItem(position - 1);
                    String itemName = selectedMenuItemOptionPOS.getItemName();
                    Intent intent;

                    // Dispatches on the displayed item name, so each case string must match the
                    // names set above exactly. An unknown name falls through to default and does
                    // nothing.
                    switch (itemName) {
                        case "View Details":
                            intent = new Intent(SettleChitActivity.this, ViewChitDetailsActivity.class);
                            intent.putExtra("CATEGORY", "View Details");
                            startActivity(intent);
                            break;

                        case "Change Chit Owner":
                            intent = new Intent(SettleChitActivity.this, MemberLookupActivity.class);
                            intent.putExtra("CATEGORY", "Change Chit Owner");
                            startActivity(intent);
                            break;

                        // When online, cash opens the amount entry screen with the CATEGORY extra
                        // "Pay With Cash". When offline, the chit goes to offline resettling
                        // instead.
                        case "Cash":
                            if (mPosConnectivityManager.isOnline()) {
                                intent = new Intent(SettleChitActivity.this, EnterQuantityActivity.class);
                                intent.putExtra("CATEGORY", "Pay With Cash");
                                startActivity(intent);
                            } else {
                                settleChitInOffline();
                            }

                            break;

                        case "Credit Card":
                            if (mPosConnectivityManager.isOnline()) {
                                isPrintAllowed = false;
                                isCreditCardPayment = true;
                                showProgressDialog("Completing credit card payment...");
                                POSManager.getSharedInstance().callStaffAppAPI_SettleChitWithCreditCard(SettleChitActivity.this);
                            } else {
                                settleChitInOffline();
                            }

                            break;

                        case "Quick Member Charge":

                            // Cleared so that the CreateNewChit reply to this request opens the
                            // member charge success screen and does not print.
                            isPrintAllowed = false;
                            isCreditCardPayment = false;

                            // The return ends the listener at once when offline. The other cases
                            // reach their break statement.
                            if (mPosConnectivityManager.isOffline()) {
                                settleChitInOffline();
                                return;
                            } else if (posManager.isChitOwnerOfMemberType()) {
                                showProgressDialog("Completing member charge... ");
                                POSManager.getSharedInstance().callStaffAppAPI_SettleChitWithMemberCharge(SettleChitActivity.this);
                            } else {
                                Toast.makeText(SettleChitActivity.this, "The assigned chit owner is not eligible for Member Charge settlements.", Toast.LENGTH_LONG).show();
                            }
                            break;

                        case "Add Gratuity":
                            if (mPosConnectivityManager.isOnline()) {
                                intent = new Intent(SettleChitActivity.this, EnterQuantityActivity.class);
                                intent.putExtra("CATEGORY", "Add Gratuity");
                                startActivity(intent);
                            } else {
                                settleChitInOffline();
                            }
                            break;

                        case "Print Receipt":
                            // Set before the call so that the reply handler prints the returned
                            // chit image instead of moving to the payment success screen.
                            isPrintAllowed = true;
                            showProgressDialog("Printing order...");
                            POSManager.getSharedInstance().callStaffAppAPI_PrintChit(SettleChitActivity.this);
                            break;

                        default:
                            break;
                    }
                }
            }
        });

        // Add header inside list view...
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The totals section is inflated without a parent and added as the first list row, which
        // is why the click handler subtracts one.
        View header = inflater.inflate(R.layout.chit_computations_section, null, false);
        optionsListView.addHeaderView(header);

        mMemberInfoText = (TextView) findViewById(R.id.MemberInfoText);
        mBalanceHeaderText = (TextView) findViewById(R.id.BalanceHeaderText);
        mTableDisplayText = (TextView) findViewById(R.id.TableDisplayText);
        mTableNumberText = (TextView) findViewById(R.id.TableNumberText);
        mSubtotalText = (TextView) findViewById(R.id.SubtotalText);
        mSurchargesText = (TextView) findViewById(R.id.SurchargesText);
        mGratuityText = (TextView) findViewById(R.id.GratuityText);
        mTotalText = (TextView) findViewById(R.id.TotalText);
        mBalanceText = (TextView) findViewById(R.id.BalanceText);

        // Runs only after the TextViews above have been found, because all three calls write to
        // them. At this point sectionedAdapter is already set, so the member charge toggle takes
        // effect.
        updateHeader();
        toggleMemberChargeOptionEnableStatus();
        updateComputationsDisplay();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs again after onCreate on first start and on every return from a follow-up screen,
        // for example after the chit owner has been changed.
        updateHeader();
        toggleMemberChargeOptionEnableStatus();

        // when returning back from 2nd level of activities, get the latest chit details
        final POSManager posManager = POSManager.getSharedInstance();
        // Needs a non-null selectedChitEntry. The reply reaches networkActionSuccess, whose
        // GetChits case copies the new amounts into the chit entry and redraws the totals.
        posManager.callStaffAppAPI_GetChitDetails(this, posManager.selectedChitEntry.getChitID());
    }

    // Hands the chit over to the offline resettling flow
    private void settleChitInOffline(){
        // Sends the offline resettling handler the "CreateNewChit" identifier, with no response
        // and no throwable.
        mPosManager.handleOfflineChitsForResettling(null,"CreateNewChit", null, this);
    }

    /**
     * Builds a message that names the chosen option. The OK handler is empty because clicking a
     * dialog button already closes the dialog.
     */
    private void showOfflineDialog(String optionChosen) {

        new AlertDialog.Builder(this)
                .setTitle("Settle Chit")
                .setMessage("You are currently offline and " + optionChosen +
                        " settlement option is not available. Please reconnect and try again.")

                // The dialog is automatically dismissed when a dialog button is clicked.
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .show();
    }

    /**
     * Enables Quick Member Charge only when the chit owner is of member type. notifyDataSetChanged
     * then redraws the rows, because the option object is changed in place.
     */
    private void toggleMemberChargeOptionEnableStatus() {
        if (sectionedAdapter != null) {
            if (posManager.isChitOwnerOfMemberType()) {
                menuItemOptionMemberCharge.setIsEnabled(true);
            } else {
                menuItemOptionMemberCharge.setIsEnabled(false);
            }

            sectionedAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Reads the five amount strings from POSManager's chit entry, converts each with
     * getConvertedAmountOrPrice, and shows it with two decimals. The balance appears twice:
     * trimmed before conversion in the header, and untrimmed in the totals row.
     */
    private void updateComputationsDisplay() {
        String subtotalString;
        String taxesString;
        String gratuityString;
        String totalString;
        String balanceString;
        double convertedPrice;

        final ChitEntry chitEntry = POSManager.getSharedInstance().getChitEntry();

        // Get the values...
        subtotalString = chitEntry.getSubtotal();
        taxesString = chitEntry.getTaxes();
        gratuityString = chitEntry.getGratuity();
        totalString = chitEntry.getTotal();
        balanceString = chitEntry.getBalance();

        // Balance header
        convertedPrice = POSManager.getConvertedAmountOrPrice(balanceString.trim());
        String balanceHeaderTextString = formatDecimal(convertedPrice);
        mBalanceHeaderText.setText(balanceHeaderTextString);

        convertedPrice = POSManager.getConvertedAmountOrPrice(subtotalString);
        String subtotalTextString = formatDecimal(convertedPrice);
        mSubtotalText.setText(subtotalTextString);

        convertedPrice = POSManager.getConvertedAmountOrPrice(taxesString);
        String surchargesTextString = formatDecimal(convertedPrice);
        mSurchargesText.setText(surchargesTextString);

        convertedPrice = POSManager.getConvertedAmountOrPrice(gratuityString);
        String gratuityTextString = formatDecimal(convertedPrice);
        mGratuityText.setText(gratuityTextString);

        convertedPrice = POSManager.getConvertedAmountOrPrice(totalString);
        String totalTextString = formatDecimal(convertedPrice);
        mTotalText.setText(totalTextString);

        convertedPrice = POSManager.getConvertedAmountOrPrice(balanceString);
        String balanceTextString = formatDecimal(convertedPrice);
        mBalanceText.setText(balanceTextString);
    }

    /**
     * Rounds to two decimals using the default locale, so 12.5 becomes "12.50". Some locales use a
     * comma as the decimal separator.
     */
    private String formatDecimal(double value) {
        return String.format("%.2f", value);
    }

    /**
     * A table number of 0 hides both the table label and the table number view. Any other number
     * is shown as plain digits, for example 7 becomes "7".
     */
    private void updateHeader() {
        final ChitEntry chitEntry = POSManager.getSharedInstance().getChitEntry();

        int tableNumber = chitEntry.getTableNumber();
        if (tableNumber == 0) {
            mTableDisplayText.setVisibility(View.GONE);
            mTableNumberText.setVisibility(View.GONE);
        } else {
            String tableNumberTextString = Integer.toString(tableNumber);
            mTableNumberText.setText(tableNumberTextString);
        }

        String memberInfoTextString = chitEntry.getChitOwnerWithMemberNumber();
        mMemberInfoText.setText(memberInfoTextString);
    }

    /**
     * Logs the reply, then checks it with POSManager's error parser. A reply that the parser
     * treats as an error closes the progress dialog and goes to offline resettling.
     */
    @Override
    public void networkActionSuccess(String responseString, String requestIdentifier) {
        String logTag = "SettleChitActivity";
        Log.d(logTag, "networkActionSuccess onSuccess identifier:" + requestIdentifier + "|");
        Log.d(logTag, "networkActionSuccess onSuccess responseString:" + responseString + "|");

        POSManager posManager = POSManager.getSharedInstance();

        if (posManager.parseStaffAppAPIerrorResponse(responseString, requestIdentifier, null, this)) {
            hideProgressDialog();
            mPosManager.handleOfflineChitsForResettling(responseString, requestIdentifier, null, this);
        } else {
            switch (requestIdentifier) {
                case "GetChits":
                    // The parsed result goes into posManager.chitDetail. Only the subtotal, taxes,
                    // total, gratuity and balance are copied into the current chit entry; its
                    // other fields keep their values.
                    posManager.parseStaffAppAPIresponse_GetChitDetails(responseString);

                    if (posManager.chitDetail != null) {
                        ChitEntry chitDetail = posManager.chitDetail;
                        final ChitEntry chitEntry = posManager.getChitEntry();
                        chitEntry.setSubtotal(chitDetail.getSubtotal());
                        chitEntry.setTaxes(chitDetail.getTaxes());
                        chitEntry.setTotal(chitDetail.getTotal());
                        chitEntry.setGratuity(chitDetail.getGratuity());
                        chitEntry.setBalance(chitDetail.getBalance());

                        updateComputationsDisplay();
                    }
                    break;

                case "CreateNewChit":
                    hideProgressDialog();
                    // If the reply is not JSON or has no chitImage, the exception is only logged.
                    // The empty string is then still printed or passed to the success screen.
                    String printString = "";
                    try {
                        JSONObject responseJSONobject = new JSONObject(responseString);
                        printString = responseJSONobject.getString("chitImage");

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The value is the one set by whichever option was clicked last, print or
                    // member charge.
                    if(isPrintAllowed){
                        posManager.doPrint(printString, this);
                    }
                    else if (isCreditCardPayment) {
                        Intent intent = new Intent(SettleChitActivity.this, PaymentSuccessful_CreditCardActivity.class);
                        intent.putExtra("CATEGORY", "Pay With Credit Card");
                        startActivity(intent);
                    }
                    else {
                        Intent intent = new Intent(SettleChitActivity.this, PaymentSuccessful_MemberChargeActivity.class);
                        intent.putExtra("CATEGORY", "Pay With Quick Member Charge");
                        intent.putExtra("print",printString);
                        startActivity(intent);
                    }
                    break;
            }
        }
    }

    /**
     * Left empty: this activity reacts only to the overloads that carry a request identifier and
     * no status code.
     */
    @Override
    public void networkActionSuccess(String responseString) {

    }

    @Override
    public void networkActionSuccess(String responseString, String requestIdentifier, int httpStatusCode) {

    }

    /**
     * Logs the failure and lets POSManager handle the error response. A GetChits failure leaves
     * the screen unchanged, a CreateNewChit failure closes the progress dialog and moves to
     * offline resettling, and any other identifier just closes the dialog.
     */
    @Override
    public void networkActionFailure(String responseString, String requestIdentifier, Throwable throwable) {
        String logTag = "SettleChitActivity";
        Log.d(logTag, "networkActionFailure onFailure identifier:" + requestIdentifier + "|");
        if (throwable != null) {
            Log.d(logTag, "networkActionFailure onFailure throwable.getLocalizedMessage():" + throwable.getLocalizedMessage() + "|");
        }

        POSManager.getSharedInstance().parseStaffAppAPIerrorResponse(responseString, requestIdentifier, throwable, this);

        switch (requestIdentifier) {
            case "GetChits":
                // Just do nothing...
                break;

            case "CreateNewChit":
                hideProgressDialog();
                mPosManager.handleOfflineChitsForResettling(responseString, requestIdentifier, throwable, this);
                break;

            default:
                hideProgressDialog();
                break;
        }
    }

    /**
     * Left empty, like the other overloads that this activity does not use.
     */
    @Override
    public void networkActionFailure(String responseString, String requestIdentifier, Throwable throwable, int httpStatusCode) {

    }

    @Override
    public void networkActionFailure(String responseString, Throwable throwable) {

    }
}
