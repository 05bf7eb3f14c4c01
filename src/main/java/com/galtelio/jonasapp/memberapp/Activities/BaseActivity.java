/*
 * Gives the app's activities shared helpers: a spinner progress dialog created once in onCreate,
 * and a hidden "setup not completed" error panel that subclasses attach to a container and then
 * show or hide. It also sets the AppManager check-in flag to true on pause and false on resume. On
 * the POS-on-browser target it reapplies the orientation mask on every resume. Subclasses handle
 * the error panel's button by overriding didTapActionButton.
 */
package com.galtelio.jonasapp.memberapp.Activities;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.galtelio.jonasapp.R;
import com.galtelio.jonasapp.shared.Managers.AppManager;

public class BaseActivity extends AppCompatActivity {

    private ProgressDialog mProgressDialog;
    private View mPageNotFoundView;

    public static final String PAGE_NOT_FOUND_ERROR_MESSAGE_POS_ON_BROWSER_APP = "Setup has not been completed.\n\nOne or more of the following settings has not been configured correctly:\nPOS URL and/or Terminal ID\n\nPlease update settings and try again.";
    public static final String PAGE_NOT_FOUND_ACTION_TITLE_POS_ON_BROWSER_APP = "Configure Settings";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The dialog is built here with an empty message. Later setupProgressDialog calls do
        // nothing because the field is already set, so other text has to come through
        // showProgressDialog(String).
        setupProgressDialog("");
    }

    @Override
    protected void onPause() {
        super.onPause();
        // allow check-in while app is paused
        AppManager.setAllowCheckInWhenAppPaused(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // do not allow check-in while app is paused
        AppManager.setAllowCheckInWhenAppPaused(false);
        if (AppManager.isPOSonBrowserAppTarget()) {
            setRequestedOrientation(AppManager.getAppOrientationMask());
        }
    }

    /**
     * Only the first call builds the dialog, and its message is fixed then; later arguments are
     * ignored.
     */
    public void setupProgressDialog (String progressText) {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this, R.style.AppTheme_ProgressDialog);
            mProgressDialog.setCancelable(true);
            mProgressDialog.setMessage(progressText);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        }
    }

    /**
     * Relies on onCreate having created the dialog. The isShowing check makes repeated calls
     * harmless.
     */
    public void showProgressDialog () {
        if (!mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
    }

    /**
     * The new text is applied only while the dialog is hidden; if it is already showing, the old
     * message stays.
     */
    public void showProgressDialog (String progressText) {
        if (!mProgressDialog.isShowing()) {
            mProgressDialog.setMessage(progressText);
            mProgressDialog.show();
        }
    }

    public void hideProgressDialog () {
        if (mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Inflates the error panel once, adds it to containerView and leaves it GONE. A second call,
     * even with another container, does nothing. This must run before
     * displayViewForPageNotFoundError or removeDisplayedViewForPageNotFoundError, which both
     * dereference the panel.
     */
    public void setupViewForPageNotFoundError (ViewGroup containerView) {
        if (mPageNotFoundView == null) {
            mPageNotFoundView = getLayoutInflater().inflate(R.layout.page_not_found_view,null,false);
            // Makes the panel fill the container in both directions once it is shown.
            mPageNotFoundView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            ImageView iconImageView = mPageNotFoundView.findViewById(R.id.ErrorIconImageView);
            iconImageView.setImageResource(R.drawable.outline_error_outline_black_48dp);
            TextView messageTextView = mPageNotFoundView.findViewById(R.id.ErrorMessageText);
            messageTextView.setText(PAGE_NOT_FOUND_ERROR_MESSAGE_POS_ON_BROWSER_APP);
            Button actionButton = mPageNotFoundView.findViewById(R.id.ActionButton);
            actionButton.setText(PAGE_NOT_FOUND_ACTION_TITLE_POS_ON_BROWSER_APP);
            actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the tap to the overridable hook, so each subclass decides what the
                    // button does; the base hook does nothing.
                    didTapActionButton();
                }
            });
            containerView.addView(mPageNotFoundView);
            mPageNotFoundView.setVisibility(View.GONE);
        }
    }

    public void displayViewForPageNotFoundError () {
        // The visibility check makes repeated calls harmless once the panel is already showing.
        if (mPageNotFoundView.getVisibility() == View.GONE) {
            mPageNotFoundView.setVisibility(View.VISIBLE);
        }
    }

    public void removeDisplayedViewForPageNotFoundError () {
        if (mPageNotFoundView.getVisibility() == View.VISIBLE) {
            mPageNotFoundView.setVisibility(View.GONE);
        }
    }

    // override in subclass to handle tapped action button
    public void didTapActionButton () { }

}
