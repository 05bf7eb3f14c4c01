/*
 * Hosts the main POS screen: a bottom bar of three tabs where only My Chits has a root fragment,
 * and the other two tabs start activities. onCreate opens on My Chits and routes both tab
 * selection and reselection to selectTabInBottomBar. It also schedules a daily broadcast to
 * RemoveChitsReceiver and registers for app foreground and background events. When the app goes to
 * the background, the chit lists held in POSManager are saved.
 */
package com.galtelio.jonasapp.staffapp.Activities;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.Fragment;

import com.galtelio.jonasapp.R;
import com.galtelio.jonasapp.shared.Managers.AppManager;
import com.galtelio.jonasapp.staffapp.ExternalLibraries.bottombar.BottomBar;
import com.galtelio.jonasapp.staffapp.ExternalLibraries.bottombar.OnTabReselectListener;
import com.galtelio.jonasapp.staffapp.ExternalLibraries.bottombar.OnTabSelectListener;
import com.galtelio.jonasapp.staffapp.Fragments.MyChitsFragment;
import com.galtelio.jonasapp.staffapp.Managers.POSManager;
import com.galtelio.jonasapp.staffapp.Receivers.RemoveChitsReceiver;
import com.sjl.foreground.Foreground;

import java.util.Calendar;

public class MainPOSActivity extends BasePOSwithBottomBarActivity implements Foreground.Listener {

  /**
   * Fired by reloadMyChits. The listener is read once from POSManager in onCreate, so it must be
   * set there before the My Chits tab is tapped.
   */
  public interface MyChitsListener {
    void didTapMyChitsButton();
  }

  /**
   * Created in onCreate and unbound in onDestroy.
   */
  private Foreground.Binding _mForegroundListenerBinding;

  @Override
  public int getNumberOfRootFragments() {
    return numberOfRootFragments;
  }

  private String TAG = MainPOSActivity.class.getSimpleName();
  private final int INDEX_NEW_CHIT = 0;
  private final int INDEX_MY_CHITS = 1;
  private final int INDEX_WORKSTATIONS = 2;
  private final int numberOfRootFragments = 3;

  private MyChitsListener mCallback_MyChits;

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    BottomBar.setCustomNumberOfTabs(-1);
    setContentView(R.layout.main_pos);
    // The layout is set before super.onCreate, and mFragNavController and mBottomBar are used only
    // after super.onCreate returns.
    super.onCreate(savedInstanceState);
    AppManager.setMainPOSActivityContext(this);

    // The fragment controller and the bar both start at index 1, so they agree on My Chits as the
    // first screen.
    mFragNavController.initialize(INDEX_MY_CHITS, savedInstanceState);
    mBottomBar.selectTabAtPosition(INDEX_MY_CHITS);

    // Reselecting a tab goes through the same handler as selecting it, so tapping My Chits again
    // reloads it.
    mBottomBar.setOnTabReselectListener(new OnTabReselectListener() {
      @Override
      public void onTabReSelected(int tabId) {
        selectTabInBottomBar(tabId);
      }
    });

    mBottomBar.setOnTabSelectListener(new OnTabSelectListener() {
      @Override
      public void onTabSelected(int tabId) {
        selectTabInBottomBar(tabId);
      }
    }, false);

    mCallback_MyChits = POSManager.getSharedInstance().myChitsListener;

    addForegroundListener();
    setBroadCastReceiver();
  }

  @Override
  protected void onResume() {
    super.onResume();
    BottomBar.setCustomNumberOfTabs(-1);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    removeForegroundListener();

  }

  /**
   * Indices 0 and 2 return null and only index 1 builds a fragment. Any index other than 0 to 2
   * throws.
   */
  @Override
  public Fragment getRootFragment(int index) {
    switch (index) {
      case INDEX_NEW_CHIT:
        return null;
      case INDEX_MY_CHITS:
        return MyChitsFragment.newInstance("My Chits");
      case INDEX_WORKSTATIONS:
        return null;
    }
    throw new IllegalStateException("Need to send an index that we know");
  }


  public void reloadMyChits() {
    mCallback_MyChits.didTapMyChitsButton();
  }

  // action once the tab (item) is check/pressed in the bottom bar
  private void selectTabInBottomBar(int tabId) {
    switch (tabId) {
      case R.id.action_my_chits:
        reloadMyChits();
        break;

      case R.id.action_new_chit:
        POSManager sharedInstance = POSManager.getSharedInstance();

        // A fresh chit is set up, and any selected entry is cleared, before the next screen opens.
        sharedInstance.initNewChit();
        sharedInstance.selectedChitEntry = null;

        // With testGetSalesAreaConfiguration set, getHasTables chooses the screen: tables go to
        // table number entry, otherwise to member lookup. Without it, chit entry type 2 or 3 goes
        // to member lookup, and any other type goes to table entry. The CATEGORY extra carries the
        // title for the next screen.
        if (sharedInstance.testGetSalesAreaConfiguration) {
          Intent intent;

          if (sharedInstance.salesAreaConfiguration.getHasTables()) {
            intent = new Intent(MainPOSActivity.this, EnterQuantityActivity.class);
            intent.putExtra("CATEGORY", "Select Table Number");
          } else {
            intent = new Intent(MainPOSActivity.this, MemberLookupActivity.class);
            intent.putExtra("CATEGORY", "Assign Chit Owner");
          }

          startActivity(intent);
        } else {
          Intent intent;

          switch (POSManager.getChitEntryType()) {
            case 2:
            case 3:
              intent = new Intent(MainPOSActivity.this, MemberLookupActivity.class);
              intent.putExtra("CATEGORY", "Assign Chit Owner");
              break;
            default:
              intent = new Intent(MainPOSActivity.this, EnterQuantityActivity.class);
              intent.putExtra("CATEGORY", "Select Table Number");

              break;
          }

          startActivity(intent);
        }
        break;

      case R.id.action_workstations:

        // Same offline check and dialog as Done in LinkWorkstationActivity, so the picker opens
        // only while online.
        if (mPosConnectivityManager.isOnline()) {
          startActivity(new Intent(MainPOSActivity.this, LinkWorkstationActivity.class));
        } else {
          new AlertDialog.Builder(MainPOSActivity.this).setTitle("Switch Workstation").setMessage("You are currently offline. Please reconnect in order to assign a workstation.").setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
          }).show();
        }

        break;
    }
  }

  /**
   * schedule a daily broadcast at 23:01 unless one is already scheduled
   */
  private void setBroadCastReceiver() {
    try {
      AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
      Intent intent = new Intent(MainPOSActivity.this, RemoveChitsReceiver.class);

      intent.setAction("com.ex.Alarm");
      intent.setFlags(0);

      // FLAG_NO_CREATE returns null when no matching PendingIntent exists for request code 101 and
      // this intent, so the alarm is set only once. Later calls of onCreate find the existing one
      // and skip.
      if (PendingIntent.getBroadcast(MainPOSActivity.this, 101, intent, PendingIntent.FLAG_NO_CREATE) != null) {
      } else {
        Calendar calendar = Calendar.getInstance();

        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 1);
        calendar.set(Calendar.SECOND, 0);

        // A start time already past is moved to tomorrow: at 23:30, 23:01 today has passed, so the
        // first broadcast is tomorrow at 23:01.
        if (calendar.getTimeInMillis() < System.currentTimeMillis()) {
          calendar.add(Calendar.DAY_OF_MONTH, 1);
        }

        // Request code 101 and the intent must stay the same as in the check above, or every
        // onCreate would schedule another alarm.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(MainPOSActivity.this, 101, intent, 0);

        // To execute on every 24 hrs
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);

        Log.d("Broadcast ", "Fired");
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  public void onBecameBackground() {
    Log.d("MainPOSActivity", "onBecameBackground");

    POSManager sharedInstance = POSManager.getSharedInstance();

    // store the chit list
    AppManager.setChitEntryList_POS(sharedInstance.chitList);

    // update the user's saved and offline chit lists
    sharedInstance.updateUserSavedChitList();
    sharedInstance.updateUserOfflineChitList();
  }

  @Override
  public void onBecameForeground() {
    Log.d("MainPOSActivity", "onBecameForeground");
  }

  private void addForegroundListener() {
    _mForegroundListenerBinding = Foreground.get(getApplication()).addListener(this);
  }

  private void removeForegroundListener() {
    _mForegroundListenerBinding.unbind();
  }

  /**
   * The item listener returns true and takes no action, so the popup only shows the legend and any
   * tap closes it.
   */
  public void actionDisplayLegendButtonClickHandler(View view) {
    // get sharedInstance
    AppManager sharedInstance = AppManager.getSharedInstance();

    // create popup menu with a custom layout
    PopupMenu popup = sharedInstance.getCustomPopupMenu(MainPOSActivity.this, view);

    // inflate menu items
    popup.getMenuInflater().inflate(R.menu.my_chits_legend_popup_menu, popup.getMenu());

    // create custom popup menu click listener
    PopupMenu.OnMenuItemClickListener listener = new PopupMenu.OnMenuItemClickListener() {
      @Override
      public boolean onMenuItemClick(MenuItem item) {
        return true;
      }
    };

    // set popup menu item click listener
    popup.setOnMenuItemClickListener(listener);

    // show popup menu
    popup.show();
  }
}
