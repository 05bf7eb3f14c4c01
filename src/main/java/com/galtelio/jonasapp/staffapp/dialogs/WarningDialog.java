/*
 * Shows a yes/no dialog from the warning_dialog layout and passes the choice to a
 * WarningButtonListener before dismissing itself. The listener comes from the constructor or,
 * failing that, from the host context in onAttach. Buttons are bound in onViewCreated, so clicks
 * are wired only after the layout is inflated.
 */
package com.galtelio.jonasapp.staffapp.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.galtelio.jonasapp.R;
import com.galtelio.jonasapp.staffapp.Activities.WarningButtonListener;

public class WarningDialog extends DialogFragment implements View.OnClickListener {
    private Button mBtnNo;
    private Button mBtnYes;
    private WarningButtonListener warningButtonListener;

    /**
     * The listener lives only in a field; a fragment re-created through the no-argument
     * constructor takes its host activity as the listener in onAttach.
     */
    public WarningDialog(WarningButtonListener warningButtonListener) {
        this.warningButtonListener = warningButtonListener;
    }

    /**
     * Used when the framework re-creates the fragment. The listener is then left null until
     * onAttach fills it.
     */
    public WarningDialog() {}

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (warningButtonListener == null) {
            // A host that does not implement WarningButtonListener makes this cast throw
            // ClassCastException.
            warningButtonListener = (WarningButtonListener) context;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.warning_dialog, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        linkXml(view);
        setonClickListener();
    }

    private void setonClickListener() {
        mBtnNo.setOnClickListener(this);
        mBtnYes.setOnClickListener(this);
    }

    private void linkXml(View view) {
        mBtnNo = view.findViewById(R.id.btnNo);
        mBtnYes = view.findViewById(R.id.btnYes);
    }

    @Override
    public void onClick(View view) {
        // The listener is called before the dismiss, so its callback runs while the dialog is
        // still showing. Clicks from any other view id are ignored.
        switch(view.getId()) {
            case R.id.btnNo:
                warningButtonListener.onNoPressed();
                getDialog().dismiss();
                break;

            case R.id.btnYes:
                warningButtonListener.onYesPressed();
                getDialog().dismiss();

                break;
        }
    }
}
