package com.galtelio.jonasapp.shared.Activities;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import com.galtelio.jonasapp.R;
import com.galtelio.jonasapp.memberapp.Activities.MainActivity;
import com.galtelio.jonasapp.shared.Managers.AppManager;
import com.galtelio.jonasapp.staffapp.Managers.POSManager;

/**
 * Splash screen that waits three seconds on a background thread, then, unless the user has left
 * it, opens the login screen for the staff target or the member main screen otherwise.
 */
public class SplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppManager.setAppStatusBarColor(this);

        setContentView(R.layout.splash);

        // Set a timeout and then launch the activity.
        Thread splashTimerThread = new Thread() {
            public void run() {
                int timerTimeInMillis = 3000;

                try {
                    // The delay runs off the main thread so the splash layout stays responsive;
                    // the finally block means an interrupt still launches the next screen early.
                    sleep(timerTimeInMillis);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } finally {
                    // Show the main activity for the app.

                    if (isFinishing()) {
                        // The user left the splash during the wait and onPause finished it, so no
                        // next screen is opened.
                    } else if (AppManager.isJonasAppTarget()) {

                        Log.d("SplashActivity", "offli splash 1");

                        // Ensure an Activity is set.
                        AppManager.setMainActivityContext(SplashActivity.this);

                        // Reset the test flags in the POS Singleton.
                        POSManager posManager = POSManager.getSharedInstance();
                        // These POS test flags are reset on every launch so values left in the
                        // singleton never carry into a normal login.
                        posManager.testGetSalesAreaConfiguration = true;
                        posManager.prePopulateTestLogin = false;
                        posManager.testSetMenuScreenWithNumberOfSeats = -1;
                        posManager.skipLoadingAllPOSAppData = false;

                        Intent intent = new Intent(SplashActivity.this,
                                LoginActivity.class);
                        startActivity(intent);
                    } else {
                        Log.d("SplashActivity", "offli splash 2");
                        Intent intent = new Intent(SplashActivity.this,
                                MainActivity.class);
                        startActivity(intent);
                    }

                }
            }
        };
        splashTimerThread.start();

    }

    protected void onPause() {
        super.onPause();
        // Finishing on pause drops the splash from the back stack, so Back from the next screen
        // does not return here.
        finish();
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        // The layout is reinflated so a rotation picks up the matching splash resource without
        // restarting the activity.
        setContentView(R.layout.splash);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
