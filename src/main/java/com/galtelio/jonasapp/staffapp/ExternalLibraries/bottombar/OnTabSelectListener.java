package com.galtelio.jonasapp.staffapp.ExternalLibraries.bottombar;

import androidx.annotation.IdRes;

/**
 * Told when a BottomBar tab that was not selected becomes selected, by a tap or by
 * BottomBar.selectTabAtPosition.
 */
public interface OnTabSelectListener {
    void onTabSelected(@IdRes int tabId);
}
