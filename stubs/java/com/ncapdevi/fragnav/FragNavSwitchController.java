/*
 * Stand-in for the FragNav library (not served by any registry), written from this project's
 * callers: only the members they use. UniqueTabHistoryStrategy asks this to change to the previous
 * tab when the current tab's root is popped (the app selects the tab on its bottom bar).
 */
package com.ncapdevi.fragnav;

public interface FragNavSwitchController {

    void switchTab(int index, FragNavTransactionOptions transactionOptions);
}
