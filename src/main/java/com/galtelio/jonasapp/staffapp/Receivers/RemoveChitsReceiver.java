package com.galtelio.jonasapp.staffapp.Receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.galtelio.jonasapp.shared.Managers.AppManager;
import com.galtelio.jonasapp.staffapp.Managers.POSManager;
import com.galtelio.jonasapp.staffapp.Model.ChitEntry;

import java.util.HashMap;
import java.util.List;

/**
 * End-of-day clean-up, fired by the daily 23:01 alarm that MainPOSActivity and
 * BootCompleteReceiver schedule. Removes every chit kept on the device: the cached back-office
 * chit list and the saved and offline chit lists, in memory and in storage, for all users and
 * sales areas.
 */
public class RemoveChitsReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("RemoveChitsReceiver", "onReceive: ");
        POSManager posManager = POSManager.getSharedInstance();

        // Chit list from the back office
        posManager.chitList.clear();
        AppManager.setChitEntryList_POS(posManager.chitList);

        // Saved chits; the list stays null until a user and sales area are known.
        if (posManager.savedChitList != null) {
            posManager.savedChitList.clear();
        }
        AppManager.setUserSavedChitList(new HashMap<String, List<ChitEntry>>());

        // Chits queued to be sent when back online
        posManager.clearOfflineChits();
        AppManager.setUserPartiallySentChitList(new HashMap<String, List<ChitEntry>>());
    }
}
