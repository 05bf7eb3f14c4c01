/*
 * Stand-in for the FragNav library (not served by any registry), written from this project's
 * callers: only the members they use. With this strategy FragNavController keeps each tab once in
 * its history, most recent last; popping a tab's root goes back to the previous tab through the
 * given FragNavSwitchController.
 */
package com.ncapdevi.fragnav.tabhistory;

import com.ncapdevi.fragnav.FragNavSwitchController;

public final class UniqueTabHistoryStrategy {

    private final FragNavSwitchController mSwitchController;

    public UniqueTabHistoryStrategy(FragNavSwitchController switchController) {
        mSwitchController = switchController;
    }

    /** The controller FragNavController calls to change tab when going back through the history. */
    public FragNavSwitchController getSwitchController() {
        return mSwitchController;
    }
}
