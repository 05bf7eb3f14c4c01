/*
 * Builds a member card screen as a list of non-selectable rows. The rows are a code type selector,
 * an instruction line, the card with the user's name, member number and a generated code image,
 * and then a done row for every position from 3 on. The public selectedCodeType picks barcode or
 * QR code. When it differs from prevSelectedCodeType, the card row discards its recycled view so
 * the matching layout is inflated. Each code image is generated once from the member number and
 * kept in its own field, so switching back reuses it. A failed generation shows an alert whose
 * dismiss button finishes the activity.
 */
package com.galtelio.jonasapp.memberapp.Adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.galtelio.jonasapp.R;
import com.galtelio.jonasapp.memberapp.Activities.MemberCardActivity;
import com.galtelio.jonasapp.shared.Managers.AppManager;

public class MemberCardListAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private Activity currentActivity;
    private Integer itemsCount;
    /**
     * Compared against MemberCardActivity.MEMBER_CARD_CODE_TYPE_BARCODE; any other value is
     * treated as QR code.
     */
    public int selectedCodeType;
    /**
     * Last code type the card row was inflated for; only getView updates it, when it rebuilds that
     * row.
     */
    private int prevSelectedCodeType;
    /**
     * Cached images, one per code type; null until first generated, then reused for every later
     * bind of that type.
     */
    private Bitmap barcodeBitmap;
    private Bitmap qrcodeBitmap;


    /**
     * Leaves selectedCodeType and prevSelectedCodeType at Java's default 0, so both start equal
     * and no rebuild happens until selectedCodeType changes.
     */
    public MemberCardListAdapter(Activity currentActivity, Integer count) {
        inflater = (LayoutInflater)currentActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        this.currentActivity = currentActivity;
        itemsCount = count;
    }

    public MemberCardListAdapter(Activity currentActivity, Integer count, int codeType) {
        inflater = (LayoutInflater)currentActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        this.currentActivity = currentActivity;
        itemsCount = count;
        selectedCodeType = codeType;
        prevSelectedCodeType = codeType;
    }

    @Override
    public int getCount() {
        return itemsCount;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Positions 0, 1 and 2 each have their own type, and every later position uses type 3, the
        // done row.
        return 4;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return 0;
        }
        else if (position == 1) {
            return 1;
        }
        else if (position == 2) {
            return 2;
        }
        else {
            return 3;
        }
    }

    @Override
    public boolean isEnabled(int position) {
        // Every row is disabled, so the list itself delivers no row clicks.
        return false;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        boolean isCodeTypeChange = prevSelectedCodeType != selectedCodeType;

        // Reset before checking to redraw the code type views, only if its a code type change
        if (isCodeTypeChange && this.getItemViewType(position) == 2) {
            prevSelectedCodeType = selectedCodeType;
            convertView = null;
        }

        if (convertView == null) {
            int type = getItemViewType(position);

            if (type == 0) {
                convertView = inflater.inflate(R.layout.member_card_code_type_segmented_ctrl_item, parent, false);
            } else if (type == 1) {
                convertView = inflater.inflate(R.layout.member_card_instruction_item, parent, false);
            } else if (type == 2) {
                if (selectedCodeType == MemberCardActivity.MEMBER_CARD_CODE_TYPE_BARCODE)
                    convertView = inflater.inflate(R.layout.member_card_barcode_item, parent, false);
                else
                    convertView = inflater.inflate(R.layout.member_card_qrcode_item, parent, false);
            } else {
                convertView = inflater.inflate(R.layout.member_card_done_item, parent, false);
            }
        }

        return bindData(convertView, position);
    }

    public View bindData(View convertView, int position) {

        if (position == 0) {

            // Only the radio matching the current type is checked here; the other one is not
            // touched.
            if (selectedCodeType == MemberCardActivity.MEMBER_CARD_CODE_TYPE_BARCODE) {
                RadioButton barcodeTypeRadio = (RadioButton) convertView.findViewById(R.id.BarcodeTypeRadio);
                barcodeTypeRadio.setChecked(true);
            }
            else {
                RadioButton qrcodeTypeRadio = (RadioButton) convertView.findViewById(R.id.QRcodeTypeRadio);
                qrcodeTypeRadio.setChecked(true);
            }
        }
        else if (position == 1) {
            TextView mTextView = (TextView) convertView.findViewById(R.id.MemberCardInstructionItem);

            if (selectedCodeType == MemberCardActivity.MEMBER_CARD_CODE_TYPE_BARCODE)
                mTextView.setText("Present barcode to scan.");
            else
                mTextView.setText("Present QR code to scan.");
        }
        else if (position == 2) {

            String username = AppManager.getUsername();
            String memberNumber = AppManager.getUserMemberNumber();

            TextView mUsernameTextView = (TextView) convertView.findViewById(R.id.MemberCardUsernameItem);
            mUsernameTextView.setText(username);

            TextView mMemberNumberTextView = (TextView) convertView.findViewById(R.id.UserMemberNumberItem);
            mMemberNumberTextView.setText(memberNumber);

            Bitmap mCodeBitmap = null;
            ImageView mImageView = (ImageView) convertView.findViewById(R.id.MemberCardBarcodeImageView);
            // Generation runs at most once per code type while the adapter lives, since its result
            // is stored and later binds return early with the cached bitmap.
            try {
                if (selectedCodeType == MemberCardActivity.MEMBER_CARD_CODE_TYPE_BARCODE) {

                    // Fetch the barcode none-reference holder variable in the adapter class
                    boolean hasBeenGenerated = barcodeBitmap != null;
                    // The early return also skips the error check below, which only runs after a
                    // fresh generation attempt.
                    if (hasBeenGenerated) {
                        mImageView.setImageBitmap(barcodeBitmap);
                        return convertView;
                    }
                    else {
                        // A CODE_128 barcode at 800 by 550; the QR branch uses a square 800 by
                        // 800.
                        mCodeBitmap = AppManager.generateCodeAsBitmap(memberNumber, BarcodeFormat.CODE_128, 800, 550);
                        mImageView.setImageBitmap(mCodeBitmap);

                        // Update the barcode none-reference holder variable in the adapter class
                        barcodeBitmap = mCodeBitmap;
                    }
                }
                else {
                    // Fetch the qrcode none-reference holder variable in the adapter class
                    boolean hasBeenGenerated = qrcodeBitmap != null;
                    if (hasBeenGenerated) {
                        mImageView.setImageBitmap(qrcodeBitmap);
                        return convertView;
                    }
                    else {
                        mCodeBitmap = AppManager.generateCodeAsBitmap(memberNumber, BarcodeFormat.QR_CODE, 800, 800);
                        mImageView.setImageBitmap(mCodeBitmap);

                        // Update the qrcode none-reference holder variable in the adapter class
                        qrcodeBitmap = mCodeBitmap;
                    }
                }
            } catch (WriterException ex) {
                // On a WriterException, mCodeBitmap stays null and nothing is cached, so the alert
                // below shows and a later bind would try again.
                ex.printStackTrace();
            }

            // Handle on error
            handleGeneratingCodeImageError(mCodeBitmap, mImageView);
        }

        return convertView;
    }

    /**
     * Shows the failure alert only when the given bitmap is null; a non-null bitmap means
     * generation worked and nothing happens. Dismiss finishes the hosting activity, while
     * cancelling the alert with back only closes the alert.
     */
    private void handleGeneratingCodeImageError(Bitmap bitmapError, ImageView imgView) {

        if (bitmapError == null) {

            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(imgView.getContext());
            alertBuilder.setTitle("Member Card Failure")
                    .setMessage("There seems to be a problem generating the member card.\n\nPlease try again later.")
                    .setCancelable(true)
                    .setPositiveButton("Dismiss", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            currentActivity.finish();
                            return;
                        }
                    })
                    .show();
        }
    }
}
