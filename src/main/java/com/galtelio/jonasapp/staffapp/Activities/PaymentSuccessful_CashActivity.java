/*
 * Shows the result of a cash payment for the current chit: table and chit number, chit balance,
 * amount received and change due. It also offers buttons to print a receipt or return to the main
 * POS screen. Both display steps read POSManager's current chit, and the computations step also
 * removes that chit from the saved chit list as paid. The receipt text arrives in the "print"
 * Intent extra and is handed to POSManager for printing.
 */
package com.galtelio.jonasapp.staffapp.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.galtelio.jonasapp.R;
import com.galtelio.jonasapp.shared.Managers.NetworkActionInterface;
import com.galtelio.jonasapp.staffapp.Managers.POSManager;
import com.galtelio.jonasapp.staffapp.Model.ChitEntry;

public class PaymentSuccessful_CashActivity extends BasePOSActivity implements NetworkActionInterface {

    private TextView mTableDisplayText;
    private TextView mTableNumberText;
    private TextView mChitNumberText;
    private TextView mChitBalanceText;
    private TextView mAmountReceivedText;
    private TextView mChangedDueText;
    private WebView mWebView;
    /**
     * Receipt text from the "print" extra. It stays empty when the Intent has no extras.
     */
    private String print = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.payment_successful_cash);

        if (getIntent().getExtras() != null) {
            print = getIntent().getStringExtra("print");
        }

        mTableDisplayText = (TextView) findViewById(R.id.TableDisplayText);
        mTableNumberText = (TextView) findViewById(R.id.TableNumberText);

        mChitNumberText = (TextView) findViewById(R.id.ChitNumberText);

        mChitBalanceText = (TextView) findViewById(R.id.ChitBalanceText);
        mAmountReceivedText = (TextView) findViewById(R.id.AmountReceivedText);
        mChangedDueText = (TextView) findViewById(R.id.ChangeDueText);

        // updateHeader reads the chit before updateComputationsDisplay removes it from the saved
        // chit list.
        updateHeader();
        updateComputationsDisplay();

    }

    public void tapDoneButtonClickHandler(View theView) {
        // Launch Main POS activity
        Intent intent = new Intent(this, MainPOSActivity.class);
        // CLEAR_TOP with SINGLE_TOP brings back an existing MainPOSActivity in the task and closes
        // the activities above it, instead of stacking a new copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    /**
     * Sends the receipt text to POSManager.doPrint with this activity as the context.
     */
    public void tapPrintButtonClickHandler(View theView) {
        String sPrint = print.replaceAll("\\n", "\n");

        POSManager.getSharedInstance().doPrint(sPrint, this);
    }

    private void updateComputationsDisplay() {
        POSManager appdata = POSManager.getSharedInstance();

        ChitEntry currentActiveChit = appdata.getChitEntry();

        // Remove chit from Saved chit list since its paid
        appdata.removeChitFromSavedChitList(currentActiveChit);

        String mBalanceStr = currentActiveChit.getBalance(); //Total Chit Balance
        double mAmountReceived = POSManager.getConvertedAmountOrPrice(appdata.tempAmountReceived);
        // Change due is the amount received minus the chit balance, both parsed with
        // getConvertedAmountOrPrice. For example, 50.00 received on a 42.75 balance gives 7.25,
        // and an amount below the balance gives a negative value.
        double mChangeDue = mAmountReceived - POSManager.getConvertedAmountOrPrice(mBalanceStr);


        // Update the View
        mChitBalanceText.setText(POSManager.formatDecimal(mBalanceStr));
        // Received and change amounts are shown with two decimals via String.format in the default
        // locale, while the balance goes through POSManager.formatDecimal.
        mAmountReceivedText.setText(String.format("%.2f", mAmountReceived));
        mChangedDueText.setText(String.format("%.2f", mChangeDue));

    }

    private void updateHeader() {
        POSManager appdata = POSManager.getSharedInstance();
        ChitEntry currentChit = appdata.getChitEntry();

        int tableNumber = currentChit.getTableNumber();
        // A table number of 0 means the chit has no table, so both the label and the value are
        // hidden.
        if (tableNumber == 0) {
            mTableDisplayText.setVisibility(View.GONE);
            mTableNumberText.setVisibility(View.GONE);
        } else {
            mTableNumberText.setText(Integer.toString(tableNumber));
        }

        mChitNumberText.setText(currentChit.getChitNumber());
    }

    @Override
    public void networkActionFailure(String responseString, String identifier, Throwable error) {
        Log.d("PaymentSuccessful_CashActivity", "networkActionFailure onFailure identifier:" + identifier + "|");
        if (error != null) {
            Log.d("PaymentSuccessful_CashActivity", "networkActionFailure onFailure throwable.getLocalizedMessage():" + error.getLocalizedMessage() + "|");
        }

        // CreateNewChit results are only logged. Any other failure hides the progress dialog.
        switch (identifier) {
            case "CreateNewChit":
                Log.d("PaymentSuccessful_CashActivity", "networkActionFailure onFailure CreateNewChit");
                break;
            default:
                hideProgressDialog();
                break;
        }

    }

    @Override
    public void networkActionSuccess(String responseString, String identifier) {
        Log.d("PaymentSuccessful_CashActivity", "networkActionSuccess onSuccess identifier:" + identifier + "|");
        Log.d("PaymentSuccessful_CashActivity", "networkActionSuccess onSuccess responseString:" + responseString + "|");

        switch (identifier) {
            case "CreateNewChit":
                Log.d("PaymentSuccessful_CashActivity", "networkActionSuccess onSuccess CreateNewChit");
                break;
        }
    }

    /**
     * These NetworkActionInterface overloads do nothing here.
     */
    @Override
    public void networkActionSuccess(String responseString) {

    }

    @Override
    public void networkActionSuccess(String responseString, String identifier, int code) {

    }

    @Override
    public void networkActionFailure(String responseString, String identifier, Throwable error, int code) {

    }

    @Override
    public void networkActionFailure(String responseString, Throwable error) {

    }
}
