/*
 * Callbacks through which a warning dialog reports its confirm or decline answer.
 */
package com.galtelio.jonasapp.staffapp.Activities;

public interface WarningButtonListener {
    void onYesPressed();
    void onNoPressed();
}
