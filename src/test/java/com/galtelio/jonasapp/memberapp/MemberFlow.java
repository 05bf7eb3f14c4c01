package com.galtelio.jonasapp.memberapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.galtelio.jonasapp.R;
import com.galtelio.jonasapp.Screens;
import com.galtelio.jonasapp.StandIn;
import com.galtelio.jonasapp.memberapp.Activities.MainActivity;
import com.galtelio.jonasapp.memberapp.Managers.CustomLocationManager;
import com.galtelio.jonasapp.shared.Activities.LoginActivity;
import com.galtelio.jonasapp.shared.Managers.AppManager;
import com.galtelio.jonasapp.shared.Model.Club;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/** Drives the member app's real screens from the launcher, as a member does: splash, main screen, login. */
public final class MemberFlow {
    public static final String CLUB = "Maple Ridge Golf Club";

    private MemberFlow() {}

    /** Cold start (no saved prefs, cookies or notification list of an earlier test); runs the splash and returns the main screen's controller. */
    public static ActivityController<MainActivity> toMain() throws Exception {
        StandIn.reset();
        for (String field : new String[]{"_sharedPrefs", "_sharedPrefsEditor", "_singleton", "_cookieStore", "_tracker_CHO", "_tracker_Club"}) {
            ReflectionHelpers.setStaticField(AppManager.class, field, null);
        }
        ReflectionHelpers.<java.util.Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear(); // its roots are the last test's folders
        ReflectionHelpers.setStaticField(CustomLocationManager.class, "_sharedManager", ReflectionHelpers.callConstructor(CustomLocationManager.class));
        Activity splash = Screens.launch();
        Intent intent = null;
        for (int i = 0; i < 120 && intent == null; i++) {
            Screens.waitFor(50);
            intent = shadowOf(splash).getNextStartedActivity();
        }
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, intent).setup();
        Screens.waitFor(500);
        return main;
    }

    /** On the login screen: picks CLUB in the club box, types user and password and taps Sign In. */
    public static void signIn(LoginActivity login, String user, String password) {
        Screens.waitFor(1500);
        AutoCompleteTextView box = login.findViewById(R.id.ClubNameAutoCompleteTextView);
        box.performClick();
        box.setText(CLUB);
        Screens.waitFor(300);
        if (!box.isPopupShowing()) {
            box.showDropDown();
        }
        ListAdapter rows = box.getAdapter();
        ListView list = ((ListPopupWindow) ReflectionHelpers.getField(box, "mPopup")).getListView();
        for (int i = 0; i < rows.getCount(); i++) {
            if (rows.getItem(i) instanceof Club && ((Club) rows.getItem(i)).getName().equals(CLUB)) {
                list.performItemClick(rows.getView(i, null, list), i, rows.getItemId(i));
            }
        }
        ((TextView) login.findViewById(R.id.UsernameEditText)).setText(user);
        ((TextView) login.findViewById(R.id.PasswordEditText)).setText(password);
        login.findViewById(R.id.SignInButton).performClick();
        for (int i = 0; i < 80 && !login.isFinishing() && !Screens.texts().contains("Unable to sign in"); i++) {
            Screens.waitFor(100);
        }
    }

    /** Cold start, then signs in as member1 on the login screen the main screen opens; returns the main screen, back in front. */
    public static ActivityController<MainActivity> signedIn() throws Exception {
        ActivityController<MainActivity> main = toMain();
        signIn((LoginActivity) Screens.next(main.get(), 3000), "member1", "secret1");
        main.pause().resume();
        Screens.waitFor(1500);
        // the location permission question the main screen asks is left unanswered
        while (shadowOf(main.get()).getNextStartedActivity() != null) { }
        return main;
    }

    public static WebView webView(Activity main) {
        return main.findViewById(R.id.WebViewerInContentLayout);
    }
}
