/*
 * Reacts to any broadcast it receives, whatever the action, by arming a daily repeating alarm that
 * fires RemoveChitsReceiver with the action com.ex.Alarm at 23:01 local time.
 */
package com.galtelio.jonasapp.staffapp.Receivers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.Calendar;

public class BootCompleteReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("TAG1", "onReceive: ");
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent myIntent = new Intent(context, RemoveChitsReceiver.class);
        myIntent.setAction("com.ex.Alarm");
        myIntent.setFlags(0);
        // Schedule daily at 23:01, starting tomorrow if that time has already passed today
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 1);
        calendar.set(Calendar.SECOND, 0);
        if(calendar.getTimeInMillis() < System.currentTimeMillis()) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        // The request code 101 and the intent's component and action identify this alarm; with
        // flag 0 a matching PendingIntent is reused, so setRepeating replaces the earlier alarm
        // instead of adding a second one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 101,  myIntent, 0);

        // RTC_WAKEUP counts in wall-clock time and wakes the device when it fires.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,calendar.getTimeInMillis(),AlarmManager.INTERVAL_DAY , pendingIntent);

    }
}
