package com.galtelio.jonasapp.staffapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.TextView;

import com.galtelio.jonasapp.R;
import com.galtelio.jonasapp.Screens;
import com.galtelio.jonasapp.StandIn;
import com.galtelio.jonasapp.shared.Activities.LoginActivity;
import com.galtelio.jonasapp.shared.Managers.AppManager;
import com.galtelio.jonasapp.shared.Model.Club;
import com.galtelio.jonasapp.staffapp.Activities.LinkWorkstationActivity;
import com.galtelio.jonasapp.staffapp.Activities.MainPOSActivity;
import com.galtelio.jonasapp.staffapp.Managers.POSManager;
import com.galtelio.jonasapp.staffapp.Model.Workstation;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/** Drives the staff app's real screens from the launcher, as a user does: club, sign in, workstation. */
public final class StaffFlow {
    /** The seed club of the stand-in server whose staff users and workstations the tests use. */
    public static final String CLUB = "Maple Ridge Golf Club";

    private StaffFlow() {}

    /** Cold-starts the app (no saved prefs or POS state), runs the splash and returns the login screen with its clubs loaded. */
    public static LoginActivity toLogin() throws Exception {
        StandIn.start();
        // A new process would start without the last test's cached preferences and POSManager.
        ReflectionHelpers.setStaticField(AppManager.class, "_sharedPrefs", null);
        ReflectionHelpers.setStaticField(AppManager.class, "_sharedPrefsEditor", null);
        ReflectionHelpers.setStaticField(POSManager.class, "_singleton", null);
        POSManager.getSharedInstance();
        // The app sends ANDROID_ID as its device id; every device has one, Robolectric's none.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5e771e0000000001");
        Activity splash = Screens.launch();
        Activity login = Screens.next(splash, 6000);
        if (!(login instanceof LoginActivity)) {
            throw new AssertionError("the splash did not open the login screen but " + login);
        }
        Screens.waitFor(1500);
        return (LoginActivity) login;
    }

    /** On the login screen: types the club's name in the club box and taps its row in the drop-down. */
    public static void pickClub(LoginActivity login, String club) {
        AutoCompleteTextView box = login.findViewById(R.id.ClubNameAutoCompleteTextView);
        box.performClick();
        box.setText(club);
        Screens.waitFor(300);
        if (!box.isPopupShowing()) {
            box.showDropDown();
        }
        ListAdapter rows = box.getAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            Object row = rows.getItem(i);
            if (row instanceof Club && ((Club) row).getName().equals(club)) {
                ListView list = ((ListPopupWindow) ReflectionHelpers.getField(box, "mPopup")).getListView();
                list.performItemClick(rows.getView(i, null, list), i, rows.getItemId(i));
                Screens.waitFor(100);
                return;
            }
        }
        throw new AssertionError("no club " + club + " in the club box: " + Screens.choices(box));
    }

    /** Picks CLUB, types user and password, taps Sign In and returns the next screen (null when the login screen stays). */
    public static Activity signIn(LoginActivity login, String user, String password) {
        pickClub(login, CLUB);
        ((TextView) login.findViewById(R.id.UsernameEditText)).setText(user);
        ((TextView) login.findViewById(R.id.PasswordEditText)).setText(password);
        login.findViewById(R.id.SignInButton).performClick();
        return Screens.next(login, 8000);
    }

    /** On the workstation screen: taps the workstation with that id (e.g. "WS01"), then "Link to Device"; returns MainPOS. */
    public static MainPOSActivity linkWorkstation(LinkWorkstationActivity link, String workstationId) {
        pickWorkstation(link, workstationId);
        Activity next = Screens.next(link, 8000);
        if (!(next instanceof MainPOSActivity)) {
            throw new AssertionError("linking " + workstationId + " did not open MainPOS but " + next);
        }
        Screens.waitFor(2000);
        return (MainPOSActivity) next;
    }

    /** On the workstation screen: taps the workstation with that id, then "Link to Device". */
    public static void pickWorkstation(LinkWorkstationActivity link, String workstationId) {
        Screens.waitFor(1000);
        ListView list = link.findViewById(R.id.WorkstationList);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object row = list.getAdapter().getItem(i);
            if (row instanceof Workstation && workstationId.equals(((Workstation) row).getID())) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                link.findViewById(R.id.DoneButton).performClick();
                return;
            }
        }
        throw new AssertionError("no workstation " + workstationId + " in the list");
    }

    /** Switches the device's network on or off, as Android reports it. */
    public static void connect(boolean connected) {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true,
                connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Screens.waitFor(200);
    }

    /** From a cold start: signs in as testuser/secret1, links workstation WS01 and returns My Chits (MainPOS) loaded. */
    public static MainPOSActivity toMainPOS() throws Exception {
        Activity next = signIn(toLogin(), "testuser", "secret1");
        if (!(next instanceof LinkWorkstationActivity)) {
            throw new AssertionError("signing in did not open the workstation screen but " + next);
        }
        return linkWorkstation((LinkWorkstationActivity) next, "WS01");
    }
}
