package com.galtelio.jonasapp.memberapp.Managers;

import android.widget.Switch;

/**
 * Callback receiving a Switch and the checked value it changed to.
 */
public interface SettingsWithToggleInterface {
    void didChangeValueTo(Switch toggleSwitch, boolean isChecked);
}
