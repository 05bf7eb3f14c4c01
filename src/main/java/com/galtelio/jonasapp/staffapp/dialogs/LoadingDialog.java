package com.galtelio.jonasapp.staffapp.dialogs;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * A modal "please wait" spinner with a message, shown while a request is running.
 */
public class LoadingDialog extends ProgressDialog {

    public LoadingDialog(Context context) {
        super(context);
        setProgressStyle(ProgressDialog.STYLE_SPINNER);
    }

    /**
     * Replaces the message, then shows the dialog.
     */
    public void showDialog(String message) {
        setMessage(message);
        show();
    }

    public void hideDialog() {
        dismiss();
    }
}
