package com.galtelio.jonasapp.shared.Managers;

import android.app.Application;
import android.util.Log;

import com.droidnet.DroidNet;
import com.galtelio.jonasapp.staffapp.Managers.POSConnectivityManager;
import com.galtelio.jonasapp.staffapp.Managers.POSManager;

public class JonasApp extends Application {

    // region Local data.
    private static String TAG = "JonasApp";
    // endregion

    // region JonasApp Override Methods

    @Override
    public void onCreate() {
        super.onCreate();

        Log.d(TAG, "onCreate");

        // Custom class needs a reference to the application context.
        AppManager.setAppContext(getApplicationContext());
        AppManager.getSharedInstance();

        // POS setup, connectivity monitoring and the empty token apply only to the staff target;
        // the member target skips all of it.
        if (AppManager.isJonasAppTarget()) {
            // Set AppManager Properties
            AppManager.setAuthenticationToken_POS("");

            // Trigger Singleton creation.
            POSManager.getSharedInstance();

            // Initialize DroidNet in order to check internet connectivity status.
            DroidNet.init(this);

            POSConnectivityManager.getSharedInstance();
        }

    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();

        Log.d(TAG, "onLowMemory");

        if (AppManager.isJonasAppTarget()) {
            // Remove all internet connectivity listeners.
            DroidNet.getInstance().removeAllInternetConnectivityChangeListeners();
        }
    }

    // endregion
}
