/*
 * Reaches the main POS screen and puts its first chit in the saved and offline lists too. It then
 * fires the repeating alarm the main screen scheduled. Once the main looper runs the alarm's
 * broadcast, every chit list in POSManager and the ones AppManager keeps must be empty. The alarm
 * is then cancelled and a boot-completed broadcast is sent, after which the same daily alarm must
 * be scheduled again. assertDailyAt2301 holds the checks shared by both points.
 */
package com.galtelio.jonasapp.staffapp.settle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.galtelio.jonasapp.StandIn;
import com.galtelio.jonasapp.shared.Managers.AppManager;
import com.galtelio.jonasapp.staffapp.Managers.POSManager;
import com.galtelio.jonasapp.staffapp.Model.ChitEntry;
import com.galtelio.jonasapp.staffapp.Receivers.RemoveChitsReceiver;
import com.galtelio.jonasapp.staffapp.StaffFlow;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;

/** S16: the daily 23:01 alarm set by the main screen clears the chits kept on the device; after a reboot the alarm is set again. */
@RunWith(RobolectricTestRunner.class)
public class EndOfDayTest {
    @Before
    public void reset() throws Exception {
        StandIn.reset();
    }

    @Test
    public void alarmClearsTheKeptChitsAndBootSetsItAgain() throws Exception {
        StaffFlow.toMainPOS();
        POSManager posManager = POSManager.getSharedInstance();
        // StaffFlow.toMainPOS must have loaded at least one chit, or get(0) throws.
        ChitEntry chit = posManager.chitList.get(0);
        posManager.addChitToSavedChitList(chit);
        posManager.addChitToOfflineChitList(chit);
        // The saved chit is already in AppManager's list, so the clearing below is checked there
        // as well as in POSManager.
        assertEquals(1, AppManager.getUserSavedChitList().size());

        Application app = RuntimeEnvironment.getApplication();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertDailyAt2301(alarm);
        // Sending the PendingIntent delivers the broadcast, and idling the main looper lets its
        // receiver run before the checks.
        alarm.operation.send();
        shadowOf(android.os.Looper.getMainLooper()).idle();

        assertTrue(posManager.chitList.isEmpty() && posManager.savedChitList.isEmpty() && posManager.offlineChitList.isEmpty());
        assertTrue(AppManager.getChitEntryList_POS().isEmpty());
        assertTrue(AppManager.getUserSavedChitList().isEmpty());
        assertTrue(AppManager.getUserPartiallySentChitList().isEmpty());

        // A reboot forgets the alarm; the boot receiver sets it again.
        ((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).cancel(alarm.operation);
        // With the alarm cancelled nothing is scheduled, so the next alarm found can only come
        // from the boot receiver.
        assertEquals(null, alarms.getNextScheduledAlarm());
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertDailyAt2301(alarms.getNextScheduledAlarm());
    }

    private static void assertDailyAt2301(ShadowAlarmManager.ScheduledAlarm alarm) {
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
        // The trigger time is read through Calendar.getInstance(), so 23:01 is checked in the
        // default time zone.
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.triggerAtTime);
        assertEquals(23, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(1, at.get(Calendar.MINUTE));
        // The alarm's saved intent must name RemoveChitsReceiver as its target component.
        assertEquals(RemoveChitsReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }
}
