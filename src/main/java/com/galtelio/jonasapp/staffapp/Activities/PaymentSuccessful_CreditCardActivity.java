/*
 * Confirms a card payment for the current chit, showing its table and chit number and offering a
 * return to the main POS screen. Building the header also removes the chit from POSManager's saved
 * chit list as paid.
 */
package com.galtelio.jonasapp.staffapp.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.galtelio.jonasapp.R;
import com.galtelio.jonasapp.staffapp.Managers.POSManager;
import com.galtelio.jonasapp.staffapp.Model.ChitEntry;

public class PaymentSuccessful_CreditCardActivity extends BasePOSActivity {

    private TextView mTableDisplayText;
    private TextView mTableNumberText;
    private TextView mChitNumberText;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.payment_successful_credit_card);
        mTableDisplayText = (TextView) findViewById(R.id.TableDisplayText);
        mTableNumberText = (TextView) findViewById(R.id.TableNumberText);

        mChitNumberText = (TextView) findViewById(R.id.ChitNumberText);

        updateHeader();
    }

    private void updateHeader() {
        POSManager appdata = POSManager.getSharedInstance();
        ChitEntry currentChit = appdata.getChitEntry();

        // Remove chit from Saved chit list since its paid
        appdata.removeChitFromSavedChitList(currentChit);

        int tableNumber = currentChit.getTableNumber();
        // A table number of 0 means no table, so the label and the value are hidden.
        if (tableNumber == 0) {
            mTableDisplayText.setVisibility(View.GONE);
            mTableNumberText.setVisibility(View.GONE);
        } else {
            mTableNumberText.setText(Integer.toString(tableNumber));
        }
        mChitNumberText.setText(currentChit.getChitNumber());
    }

    public void tapDoneButtonClickHandler(View theView) {
        // Launch Main POS activity
        Intent intent = new Intent(this, MainPOSActivity.class);
        // Returns to the existing MainPOSActivity and clears the screens above it, rather than
        // opening a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    public void tapPrintButtonClickHandler(View theView) {

    }
}
