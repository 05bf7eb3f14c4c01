/*
 * Confirms a payment charged to a member's account for the current chit. It shows the seat, the
 * owner with member number and the charged amount, with print and done buttons. updateHeader
 * removes the chit from POSManager's saved chit list. updateComputationsDisplay shows the chit
 * balance as both the balance and the charge amount. A CreateNewChit success also returns to the
 * main POS screen.
 */
package com.galtelio.jonasapp.staffapp.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.galtelio.jonasapp.R;
import com.galtelio.jonasapp.shared.Managers.NetworkActionInterface;
import com.galtelio.jonasapp.staffapp.Managers.POSManager;
import com.galtelio.jonasapp.staffapp.Model.ChitEntry;

public class PaymentSuccessful_MemberChargeActivity extends BasePOSActivity implements NetworkActionInterface {

    private TextView mSeatDisplayText;
    private TextView mSeatNumberText;
    private TextView mMemberInfoText;
    private TextView mMemberChargeAmountText;


    private TextView mChitBalanceText;
    /**
     * Receipt text from the "print" extra, passed as it is to POSManager.doPrint.
     */
    private String print = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.payment_successful_member_charge);

        if (getIntent().getExtras() != null) {
            print = getIntent().getStringExtra("print");
        }

        mSeatDisplayText = (TextView) findViewById(R.id.SeatDisplayText);
        mSeatNumberText = (TextView) findViewById(R.id.SeatNumberText);
        mMemberInfoText = (TextView) findViewById(R.id.MemberInfoText);
        mChitBalanceText = (TextView) findViewById(R.id.ChitBalanceText);
        mMemberChargeAmountText = (TextView) findViewById(R.id.MemberChargeText);

        updateHeader();
        updateComputationsDisplay();
    }

    private void updateHeader() {
        POSManager appdata = POSManager.getSharedInstance();
        ChitEntry currentChit = appdata.getChitEntry();

        // Remove chit from Saved chit list since its paid
        appdata.removeChitFromSavedChitList(currentChit);


        boolean mChitHasTables = appdata.isChitHasTables();
        boolean mChitHasCovers = appdata.isChitHasCovers();

        // The seat row is shown only when the chit uses tables or covers, and the seat displayed
        // is the chit owner's.
        if ((!mChitHasTables) && (!mChitHasCovers)) {
            mSeatDisplayText.setVisibility(View.GONE);
            mSeatNumberText.setVisibility(View.GONE);
        } else {
            mSeatNumberText.setText(Integer.toString(appdata.getChitOwnerSeat().getSeatNumber()));
        }

        String memberInfoStr = currentChit.getChitOwnerWithMemberNumber();
        mMemberInfoText.setText(memberInfoStr);


    }

    public void tapDoneButtonClickHandler(View theView) {
        // Launch Main POS activity
        Intent intent = new Intent(this, MainPOSActivity.class);
        // CLEAR_TOP with SINGLE_TOP returns to the running MainPOSActivity and finishes the
        // screens above it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    public void tapPrintButtonClickHandler(View theView) {
        POSManager.getSharedInstance().doPrint(print, this);
    }

    private void updateComputationsDisplay() {
        POSManager appdata = POSManager.getSharedInstance();

        ChitEntry mActiveChit = appdata.getChitEntry();
        // The whole balance is what was charged, so the same formatted value fills both the
        // balance and the charge field.
        String paidAmt = mActiveChit.getBalance();

        // Update the View
        mChitBalanceText.setText(POSManager.formatDecimal(paidAmt));
        mMemberChargeAmountText.setText(POSManager.formatDecimal(paidAmt));
    }

    @Override
    public void networkActionFailure(String responseString, String identifier, Throwable error) {
        Log.d("PaymentSuccessful_MemberCharge", "networkActionFailure onFailure identifier:" + identifier + "|");
        if (error != null) {
            Log.d("PaymentSuccessful_MemberCharge", "networkActionFailure onFailure throwable.getLocalizedMessage():" + error.getLocalizedMessage() + "|");
        }

        // CreateNewChit failures are only logged. Any other failure hides the progress dialog.
        switch (identifier) {
            case "CreateNewChit":
                Log.d("PaymentSuccessful_MemberCharge", "networkActionFailure onFailure CreateNewChit");
                break;
            default:
                hideProgressDialog();
                break;
        }

    }

    @Override
    public void networkActionSuccess(String responseString, String identifier) {
        Log.d("PaymentSuccessful_MemberCharge", "networkActionSuccess onSuccess identifier:" + identifier + "|");
        Log.d("PaymentSuccessful_MemberCharge", "networkActionSuccess onSuccess responseString:" + responseString + "|");

        switch (identifier) {
            // A successful CreateNewChit navigates back to the main POS screen the same way the
            // done button does.
            case "CreateNewChit":
                Log.d("PaymentSuccessful_MemberCharge", "networkActionSuccess onSuccess CreateNewChit");
                // Launch Main POS activity
                Intent intent = new Intent(this, MainPOSActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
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
