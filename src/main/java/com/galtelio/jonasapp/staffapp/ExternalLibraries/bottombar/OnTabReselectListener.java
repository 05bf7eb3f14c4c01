package com.galtelio.jonasapp.staffapp.ExternalLibraries.bottombar;

import androidx.annotation.IdRes;

/**
 * Told when the BottomBar tab that is already selected is selected again, by a tap or by
 * BottomBar.selectTabAtPosition.
 */
public interface OnTabReselectListener {
    void onTabReSelected(@IdRes int tabId);
}
