package com.radiusnetworks.proximity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;

import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Static broadcast receiver for the manifest to trigger syncs that need to occur in a time frame.
 */
public class SyncOnEventBroadcastReceiver extends BroadcastReceiver {
  private static final String TAG = "SyncOnEventBR";

  /**
   * One minute: events arriving within this window share one queued sync.
   */
  private static final long DELAY_BEFORE_SYNC_AFTER_EVENT_MILLIS = 1000 * 60;

  @NonNull
  private static final Handler MAIN_THREAD = new Handler(Looper.getMainLooper());
  /**
   * The copy-on-write set lets managers be added or removed while the delayed runnable iterates
   * without a concurrent modification error.
   */
  @NonNull
  private static final CopyOnWriteArraySet<ProximityKitManager> MANAGERS =
    new CopyOnWriteArraySet<>();

  static void addManager(@NonNull ProximityKitManager manager) {
    MANAGERS.add(manager);
  }

  static void removeManager(@NonNull ProximityKitManager manager) {
    MANAGERS.remove(manager);
  }

  private static boolean networkConnected;
  private static boolean syncJobQueued;

  public SyncOnEventBroadcastReceiver() { }

  @SuppressWarnings("ConstantConditions")
  @MainThread
  @Override
  public void onReceive(Context context, Intent intent) {
    final NetworkInfo networkInfo = intent.getParcelableExtra(
      ConnectivityManager.EXTRA_NETWORK_INFO
    );
    // for connectivity changes only go on when the network becomes connected
    if (networkInfo != null) {
      final boolean wasConnected = networkConnected;
      networkConnected = networkInfo.isConnected();
      if (!networkConnected || wasConnected) {
        return;
      }
    }
    // queue a single sync of all managers a minute after the first event
    if (syncJobQueued) {
      return;
    }
    syncJobQueued = true;
    MAIN_THREAD.postDelayed(new Runnable() {
      @MainThread
      @Override
      public void run() {
        for (ProximityKitManager manager : MANAGERS) {
          manager.syncIfNeeded();
        }
        // The flag is cleared only after all managers are asked to sync, so events during the
        // delay add no second job while events after it queue a new one.
        syncJobQueued = false;
      }
    }, DELAY_BEFORE_SYNC_AFTER_EVENT_MILLIS);
  }
}
