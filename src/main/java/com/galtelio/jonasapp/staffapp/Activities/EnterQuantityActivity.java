/*
 * A numeric entry screen whose behaviour is chosen by the CATEGORY extra. onCreate sets the labels
 * and a length limit or decimal input type for that category, and launchNextActivity later acts on
 * the value. The continue button is enabled only while the trimmed text is non-empty. Both the
 * button and the keyboard's done action must also pass isZeroInput before launching. Depending on
 * the category, the value is stored on the shared POSManager's chit entry or seat list before
 * another screen opens, or it is sent to a settle API call. Cash and gratuity reach the API only
 * when online; otherwise the chit goes to offline resettling. API results return through the
 * NetworkActionInterface callbacks, where only a successful CreateNewChit response moves the cash
 * or gratuity flow on.
 */
package com.galtelio.jonasapp.staffapp.Activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.galtelio.jonasapp.R;
import com.galtelio.jonasapp.shared.Managers.NetworkActionInterface;
import com.galtelio.jonasapp.staffapp.Managers.POSManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Quantity entry used for:
 * - Selecting table number
 * - Adding gratuity
 * - Settling cash payments
 * - Select the number of covers
 * - Selecting quantity of a set or prep item
 */
public class EnterQuantityActivity extends BasePOSActivity implements NetworkActionInterface {
    /**
     * These are character limits applied with InputFilter.LengthFilter. For example, four digits
     * allow table numbers up to 9999 and three allow up to 999 covers.
     */
    private final int MAX_LENGTH_TABLE_NUMBER = 4;//max for table numbers
    private final int MAX_LENGTH_COVERS = 3;//max for covers
    private final int MAX_LENGTH_QUANTITY = 2;//max for prep and set items quantity
    private TextView mMainDisplayText, mSubDisplayText, mBottomBorder;
    private EditText mInputNumberEditText;
    private Button mContinueButton;
    private String mCategory, mSelectedItemName;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.enter_quantity);

        // Empty defaults keep the category comparisons below off null when the intent has no
        // extras. Callers that pass any extras must include CATEGORY, because getString then
        // replaces the default.
        mSelectedItemName = "";
        mCategory = "";
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            mSelectedItemName = extras.getString("ITEM_NAME");
            mCategory = extras.getString("CATEGORY");
        }

        mMainDisplayText = findViewById(R.id.MainDisplayText);
        mSubDisplayText = findViewById(R.id.SubDisplayText);
        mInputNumberEditText = findViewById(R.id.InputNumberEditText);
        mContinueButton = findViewById(R.id.ContinueButton);
        mBottomBorder = findViewById(R.id.InputNumberBottomBorder);

        // An unmatched category keeps the layout's default texts and sets no length limit. In that
        // case launchNextActivity only hides the keyboard.
        if (mCategory.equals("Select Table Number")) {
            mMainDisplayText.setText("Enter a Table Number");
            mSubDisplayText.setText("Table Number");
            mContinueButton.setText("Continue");
            InputFilter[] filterArray = new InputFilter[1];
            filterArray[0] = new InputFilter.LengthFilter(MAX_LENGTH_TABLE_NUMBER);
            mInputNumberEditText.setFilters(filterArray);
        } else if (mCategory.equals("Edit Table Number")) {
            mMainDisplayText.setText("Edit a Table Number");
            mSubDisplayText.setText("Table Number");
            mContinueButton.setText("Update");
            InputFilter[] filterArray = new InputFilter[1];
            filterArray[0] = new InputFilter.LengthFilter(MAX_LENGTH_TABLE_NUMBER);
            mInputNumberEditText.setFilters(filterArray);
            mInputNumberEditText.setText(String.valueOf(POSManager.getSharedInstance().getChitEntry().getTableNumber()));
        } else if (mCategory.equals("Select Number Of Covers")) {
            mMainDisplayText.setText("Enter the Number of Covers");
            mSubDisplayText.setText("# of Covers");
            mContinueButton.setText("Submit");
            InputFilter[] filterArray = new InputFilter[1];
            filterArray[0] = new InputFilter.LengthFilter(MAX_LENGTH_COVERS);
            mInputNumberEditText.setFilters(filterArray);
        } else if (mCategory.equals("Modify Quantity")) {
            mMainDisplayText.setText("Modify Quantity");
            mSubDisplayText.setText("# of " + mSelectedItemName);
            mContinueButton.setText("Update");
            InputFilter[] filterArray = new InputFilter[1];
            filterArray[0] = new InputFilter.LengthFilter(MAX_LENGTH_QUANTITY);
            mInputNumberEditText.setFilters(filterArray);
        }
        else if (mCategory.equals("Pay With Cash")) {
            mMainDisplayText.setText("Pay With Cash");
            mSubDisplayText.setText("Amount");
            mContinueButton.setText("Submit");
            mInputNumberEditText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);//numeric | decimal
            setInputTextPrefix();
        }
        else if (mCategory.equals("Add Gratuity")) {
            mMainDisplayText.setText("Add Gratuity");
            mSubDisplayText.setText("Amount");
            mContinueButton.setText("Submit");
            mInputNumberEditText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);//numeric | decimal
            setInputTextPrefix();
        }

        mInputNumberEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence cs, int start, int before, int count) {
                // The watcher fires on every change, including setText, so a value filled in after
                // the watcher is attached also updates the button.
                checkInputFieldAndToggleContinueButton();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable e) {
                if (mCategory.equals("Pay With Cash") || mCategory.equals("Add Gratuity")) setInputTextPrefix();
            }
        });

        mInputNumberEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // isEmptyInput is checked first, so an empty field never reaches isZeroInput and
                // its alert. Returning false when nothing is launched leaves the editor action to
                // the default handling.
                if (!isEmptyInput() && !isZeroInput() && actionId == EditorInfo.IME_ACTION_DONE) {
                    launchNextActivity(v);

                    return true;
                }

                return false;
            }
        });

        mContinueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same checks as the done key, so the button path and the keyboard path accept
                // exactly the same input.
                if (!isEmptyInput() && !isZeroInput()) launchNextActivity(v);
            }
        });

        // Starts disabled unless the field was pre-filled above (an edited table number), and the
        // text watcher enables the button once text appears.
        checkInputFieldAndToggleContinueButton();

        mInputNumberEditText.requestFocus();
        // The keyboard is requested 200 ms later, after requestFocus, so the field is focused and
        // attached to the window when showSoftInput runs.
        mInputNumberEditText.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(mInputNumberEditText, InputMethodManager.SHOW_IMPLICIT);
            }
        },200);

        //pre-populate the amount to pay with balance due and highlight the amount
        if (mCategory.equals("Pay With Cash")) {
            String balanceDueString = POSManager.getSharedInstance().getChitEntry().getBalance();
            balanceDueString = balanceDueString.trim();
            // This setText comes after the watcher is attached and after the button was disabled,
            // so the pre-filled balance enables the continue button at once.
            mInputNumberEditText.setText(balanceDueString);

            int lengthBalanceDueString = balanceDueString.length();
            Selection.setSelection(mInputNumberEditText.getText(), lengthBalanceDueString);

            // selectAll highlights the whole amount, so the first key typed replaces the balance
            // instead of adding to it.
            mInputNumberEditText.selectAll();
        }
    }//onCreate

    /**
     * Disables / enables the continue button
     */
    private void checkInputFieldAndToggleContinueButton() {
        // A zero value still enables the button; zero is rejected only at launch, by isZeroInput.
        if (isEmptyInput()) {
            enableContinueButton(false);
        } else {
            enableContinueButton(true);
        }
    }

    /**
     * Enables or disables the continue button
     *
     * @param enable true to enable the button
     */
    private void enableContinueButton(boolean enable) {
        // Colours both the button and the field's bottom border, so the two always show the same
        // enabled state.
        if (enable) {
            mContinueButton.setEnabled(true);
            mContinueButton.setBackground(getDrawable(R.color.LinkWorkstationButtonColorEnabled));
            mBottomBorder.setBackground(getDrawable(R.color.LinkWorkstationButtonColorEnabled));
        } else {
            mContinueButton.setEnabled(false);
            mContinueButton.setBackground(getDrawable(R.color.LinkWorkstationButtonColorDisabled));
            mBottomBorder.setBackground(getDrawable(R.color.LinkWorkstationButtonColorDisabled));
        }
    }

    /**
     * Checks to see if the input field is empty. The field will be empty at first but
     * when a user begins to type a number and then deletes that number the field again will
     * be empty. This function will return true if the field is empty or false if the field
     * contains a value.
     *
     * @return true if the trimmed input is empty
     */
    private boolean isEmptyInput() {
        if (mInputNumberEditText.getText().toString().trim().length() > 0) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Check input box for 0 value and show an alert if it is zero
     *
     * @return true if the input is zero for a table number or cash payment
     */
    private boolean isZeroInput() {
        // Only table selection or editing and cash payment reject zero here. Covers are checked
        // later against the sales area configuration, and gratuity and quantity pass this check
        // even at zero.
        if(mCategory.equals("Select Table Number") || mCategory.equals("Edit Table Number") || mCategory.equals("Pay With Cash")) {
            String inputString = mInputNumberEditText.getText().toString().trim();

            // Example: input "0" converts to 0.0 and raises the alert, while "5" converts to 5.0
            // and passes.
            Double doubleValue = POSManager.getConvertedAmountOrPrice(inputString);

            boolean inputIsZero =  doubleValue == 0;

            if(inputIsZero) {
                String alertTitle = "";
                String alertMessage = "Value cannot be zero";
                if (mCategory.equals("Select Table Number") || mCategory.equals("Edit Table Number")) {
                    alertTitle = "Table Number";
                }
                else if (mCategory.equals("Pay With Cash")) {
                    alertTitle = "Cash Payment";
                }

                new AlertDialog.Builder(this)
                        .setTitle(alertTitle)
                        .setMessage(alertMessage)
                        .setPositiveButton(android.R.string.ok, null)
                        .show();

                // Returning true after the alert stops the launch, and the field keeps its text
                // for correction.
                return true;
            }
        }

        return false;
    }

    /**
     * Hides the keyboard and acts on the entered value for the current category
     *
     * @param view the view that triggered the action
     */
    private void launchNextActivity(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden before any branch runs, even when a branch then shows an alert
        // instead of leaving.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

        if (mCategory.equals("Select Table Number")) {
            // Relies on the field holding only digits, because Integer.parseInt rejects spaces or
            // a decimal point with NumberFormatException.
            int tableNumber = Integer.parseInt(mInputNumberEditText.getText().toString());
            POSManager.getSharedInstance().getChitEntry().setTableNumber(tableNumber);

            Intent intent = new Intent(EnterQuantityActivity.this, MemberLookupActivity.class);
            // The table number is set first and then MemberLookupActivity opens in its "Assign
            // Chit Owner" mode, so the owner is chosen after the table in a new chit.
            intent.putExtra("CATEGORY", "Assign Chit Owner");
            startActivity(intent);
        }
        else if (mCategory.equals("Edit Table Number")) {
            int tableNumber = Integer.parseInt(mInputNumberEditText.getText().toString());
            POSManager.getSharedInstance().getChitEntry().setTableNumber(tableNumber);
            // Editing stores the number and returns to the screen that opened this one, instead of
            // continuing the new-chit flow.
            finish();
        }
        else if (mCategory.equals("Select Number Of Covers")) {
            int numberOfCovers = Integer.parseInt(mInputNumberEditText.getText().toString());
            POSManager posManager = POSManager.getSharedInstance();

            // testGetSalesAreaConfiguration picks between two seat setups. With it set, zero
            // covers are refused unless the sales area allows them, and the ordered menu tree is
            // cleared. Without it, zero is accepted and a fresh nested menu list is built.
            if (posManager.testGetSalesAreaConfiguration) {
                if (!posManager.salesAreaConfiguration.getAllowZeroCovers() && numberOfCovers == 0) {
                    // The alert keeps the user on this screen to enter another number; no seats
                    // are generated.
                    new AlertDialog.Builder(this)
                            .setTitle("Number of Covers")
                            .setMessage("Value cannot be zero")
                            .setPositiveButton(android.R.string.ok, null)
                            .show();
                }
                else {
                    //Generate the seats of the chit
                    posManager.setNewChitSeatsListBasedOnCovers(numberOfCovers);

                    //Clear out nested menu tree
                    posManager.clearNewChitMenuItemsOrdered();

                    startActivity(new Intent(EnterQuantityActivity.this, SetTableDetailsActivity.class));
                }
            }
            else {
                //Generate the seats of the chit
                posManager.setNewChitSeatsList(numberOfCovers, numberOfCovers);

                //Generate a new empty nested list of the menu items
                posManager.initNestedMenuList();

                startActivity(new Intent(EnterQuantityActivity.this, SetTableDetailsActivity.class));
            }
        }
        else if (mCategory.equals("Modify Quantity")) {
            int quantity = Integer.parseInt(mInputNumberEditText.getText().toString());
            // The new quantity is applied to the item POSManager currently holds as selected.
            POSManager.getSharedInstance().updateSelectedItemQuantity(quantity);

            Intent intent = new Intent(EnterQuantityActivity.this, ViewOrderSummaryActivity.class);
            // CLEAR_TOP with SINGLE_TOP brings back the existing ViewOrderSummaryActivity and
            // closes the screens above it, rather than stacking a second copy.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        }
        else if (mCategory.equals("Add Gratuity")) {
            if (mPosConnectivityManager.isOnline()) {
                showProgressDialog("Submitting gratuity...");
                // Gratuity is sent as the raw text; only the cash branch compares amounts against
                // the balance.
                String gratuityAmountToSettle = mInputNumberEditText.getText().toString();
                // The result arrives later in networkActionSuccess or networkActionFailure, and
                // both hide the progress dialog shown just above.
                POSManager.getSharedInstance().callStaffAppAPI_SettleChitWithExtraGratuity(this, gratuityAmountToSettle);
            }
            else {
                //We are offline so hand the chit to offline handling
                settleChitInOffline();
            }
        }
        else if (mCategory.equals("Pay With Cash")) {
            if (mPosConnectivityManager.isOnline()) {
                String cashAmountReceived;
                POSManager posManager = POSManager.getSharedInstance();
                cashAmountReceived = mInputNumberEditText.getText().toString();
                // The full amount typed is kept on the shared manager as tempAmountReceived, even
                // when a smaller amount is settled.
                posManager.tempAmountReceived = cashAmountReceived;
                String chitBalance = posManager.getChitEntry().getBalance();

                // Example: with a balance of 25.00, receiving 20.00 is refused here, 30.00 settles
                // 25.00, and exactly 25.00 settles the typed text.
                if (POSManager.getConvertedAmountOrPrice(cashAmountReceived) < POSManager.getConvertedAmountOrPrice(chitBalance)){
                    //User has tried to pay with cash a amount less than chit balance
                    new AlertDialog.Builder(this)
                            .setTitle("Pay With Cash")
                            .setMessage("Partial payments are not currently supported, all chits must be paid in full by one payment method.")
                            .setPositiveButton(android.R.string.ok, null)
                            .show();
                }
                else {
                    String cashAmountToSettle;

                    if (POSManager.getConvertedAmountOrPrice(cashAmountReceived) > POSManager.getConvertedAmountOrPrice(chitBalance)) {
                        cashAmountToSettle = chitBalance;//settle only the balance; no change is shown
                    } else {
                        cashAmountToSettle = cashAmountReceived;
                    }

                    showProgressDialog("Submitting cash payment...");
                    POSManager.getSharedInstance().callStaffAppAPI_SettleChitWithCash(this, cashAmountToSettle);
                }
            }
            else {
                //We are offline so hand the chit to offline handling
                settleChitInOffline();
            }
        }
    }//launchNextActivity

    /**
     * Hands the chit to offline handling while there is no connection
     */
    private void settleChitInOffline() {
        // Passes the CreateNewChit request type with no response and no throwable, and this
        // activity as the context and callback.
        mPosManager.handleOfflineChitsForResettling(null, "CreateNewChit", null, this);
    }

    private void setInputTextPrefix(){
    }

    @Override
    public void networkActionFailure(String result, Throwable t) {

    }

    @Override
    public void networkActionSuccess(String result) {

    }

    @Override
    public void networkActionFailure(String responseString, String requestType, Throwable throwable, int statusCode) {

    }

    @Override
    public void networkActionSuccess(String responseString, String requestType, int statusCode) {

    }

    @Override
    public void networkActionFailure(String responseString, String requestType, Throwable throwable) {
        Log.d("EnterQuantityActivity", "networkActionFailure onFailure identifier:" + requestType + "|");
        if (throwable != null) {
            Log.d("EnterQuantityActivity", "networkActionFailure onFailure throwable.getLocalizedMessage():" + throwable.getLocalizedMessage() + "|");
        }

        // The manager parses the error response first. Its return value is not used here, unlike
        // on the success path.
        POSManager.getSharedInstance().parseStaffAppAPIerrorResponse(responseString, requestType, throwable, this);

        switch (requestType) {
            default:
                break;
        }

        // The dialog is hidden before offline resettling starts, so that handling never begins
        // with the progress dialog still on screen.
        hideProgressDialog();

        //Since the request failed, let the manager handle offline chits for resettling
        mPosManager.handleOfflineChitsForResettling(responseString, requestType, throwable, this);
    }

    @Override
    public void networkActionSuccess(String responseString, String requestType) {
        Log.d("EnterQuantityActivity", "networkActionSuccess onSuccess identifier:" + requestType + "|");
        Log.d("EnterQuantityActivity", "networkActionSuccess onSuccess responseString:" + responseString + "|");

        // A success callback can still carry an API error. When the manager reports it handled
        // one, the chit goes to offline resettling and the normal success handling below is
        // skipped.
        boolean apiErrorHandled = POSManager.getSharedInstance().parseStaffAppAPIerrorResponse(responseString, requestType, null, this);
        if (apiErrorHandled) {
            hideProgressDialog();

            //Let the manager handle offline chits for resettling
            mPosManager.handleOfflineChitsForResettling(responseString, requestType, null, this);
            return;
        }

        switch (requestType) {
            case "CreateNewChit": {
                hideProgressDialog();

                if (mCategory.equals("Add Gratuity")) {
                    // Gratuity ends here. The screen finishes and a toast confirms the amount was
                    // added.
                    finish();
                    Toast.makeText(this, "Gratuity Added", Toast.LENGTH_LONG).show();
                }
                else if (mCategory.equals("Pay With Cash")) {
                    // If the response is not valid JSON or has no chitImage, the stack trace is
                    // printed and the success screen still opens with this initial value.
                    String chitImageString = "";
                    try {
                        JSONObject jsonObject = new JSONObject(responseString);
                        chitImageString = jsonObject.getString("chitImage");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    Intent intent = new Intent(EnterQuantityActivity.this, PaymentSuccessful_CashActivity.class);
                    intent.putExtra("print", chitImageString);
                    // This screen is not finished, so it stays in the back stack behind the cash
                    // success screen.
                    startActivity(intent);
                }
                break;
            }
            default: {
                break;
            }
        }
    }
}
