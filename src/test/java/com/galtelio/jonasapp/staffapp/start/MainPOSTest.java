/*
 * Reaches MainPOSActivity through StaffFlow and tests what a user does from there: linking
 * workstations, the My Chits list and its search, and logging out. The helpers read views the way
 * a user would. rows flattens each adapter row to its visible texts, tapText clicks a view found
 * by its text, and tapMenuItem finds a pop-up row by searching every window root. Results are
 * checked on screen and in the AppManager and POSManager singletons, whose state carries across
 * activities within a test.
 */
package com.galtelio.jonasapp.staffapp.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galtelio.jonasapp.R;
import com.galtelio.jonasapp.Screens;
import com.galtelio.jonasapp.StandIn;
import com.galtelio.jonasapp.shared.Activities.LoginActivity;
import com.galtelio.jonasapp.shared.Managers.AppManager;
import com.galtelio.jonasapp.staffapp.Activities.LinkWorkstationActivity;
import com.galtelio.jonasapp.staffapp.Activities.MainPOSActivity;
import com.galtelio.jonasapp.staffapp.Managers.POSManager;
import com.galtelio.jonasapp.staffapp.StaffFlow;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** S5, S6 and S7: the workstation link, My Chits and log out, from MainPOS as the user reaches it. */
@RunWith(RobolectricTestRunner.class)
public class MainPOSTest {
    @Before
    public void seed() throws Exception {
        // Resetting leaves WS01 linked with one open seed chit before each test.
        StandIn.reset();
    }

    /** S5: the Workstations tab lists GetWorkstations; linking WS02 loads its sales area, toasts and reopens MainPOS on it. */
    @Test
    public void workstationsTabLinksAnotherWorkstation() throws Exception {
        MainPOSActivity main = StaffFlow.toMainPOS();
        main.findViewById(R.id.action_workstations).performClick();
        Activity link = Screens.next(main, 5000);
        assertTrue(link instanceof LinkWorkstationActivity);
        Screens.waitFor(1000);
        // Each row shows the workstation name and then its sales area, both from the server's
        // GetWorkstations reply.
        assertEquals(Arrays.asList("Dining Room Tablet / Dining Room", "Halfway House Tablet / Halfway House"),
                rows(link.findViewById(R.id.WorkstationList)));

        // linkWorkstation returns the MainPOS that reopens for WS02.
        MainPOSActivity relinked = StaffFlow.linkWorkstation((LinkWorkstationActivity) link, "WS02");
        assertTrue(ShadowToast.showedToast("Workstation has been successfully linked."));
        assertEquals("WS02", AppManager.getSelectedWorkstation_POS().getID());
        assertEquals("Halfway House", POSManager.getSharedInstance().salesAreaConfiguration.getSalesAreaDescription());
        // WS02's sales area has no open chits, unlike WS01, which holds the seed chit.
        assertEquals("Open Chits (0)", ((TextView) relinked.findViewById(R.id.OpenChitsDisplayText)).getText().toString());
    }

    /** S5 after a failed link: the workstation linked before, picked again, has its sales area loaded before MainPOS opens. */
    @Test
    public void relinkingAfterAFailedLinkLoadsTheSalesAreaAgain() throws Exception {
        MainPOSActivity main = StaffFlow.toMainPOS();
        main.findViewById(R.id.action_workstations).performClick();
        LinkWorkstationActivity link = (LinkWorkstationActivity) Screens.next(main, 5000);
        // Replies at version 3.0 make linking WS02 fail the version check; the alert's button is
        // then tapped to close it.
        StandIn.config("{\"replyVersion\": \"3.0\"}");
        StaffFlow.pickWorkstation(link, "WS02");
        Screens.next(link, 5000).findViewById(R.id.AlertButton).performClick();

        // 2.0 is supported again, so picking WS01, the workstation linked before, can succeed.
        StandIn.config("{\"replyVersion\": \"2.0\"}");
        StaffFlow.pickWorkstation(link, "WS01");
        Intent next = null;
        // Polls the intents the link screen has started, up to 100 times 50 ms apart. If nothing
        // starts, next stays null and the assertion below throws.
        for (int i = 0; i < 100 && next == null; i++) {
            next = shadowOf(link).getNextStartedActivity();
            Screens.waitFor(50);
        }
        assertEquals(MainPOSActivity.class.getName(), next.getComponent().getClassName());
        // Dining Room must be loaded by the time MainPOS is started, not left over from the failed
        // WS02 attempt.
        assertEquals("Dining Room", POSManager.getSharedInstance().salesAreaConfiguration.getSalesAreaDescription());
    }

    /** S6: My Chits lists the server's open chit of WS01 (table, owner, number, balance); the search filters it; the tab reloads; the legend pops up. */
    @Test
    public void myChitsShowsTheServersOpenChitsAndSearches() throws Exception {
        MainPOSActivity main = StaffFlow.toMainPOS();
        // The expected row is built from the server's own state, fetched from its state endpoint,
        // so the check does not rest on fixed seed values.
        JsonObject chit = JsonParser.parseReader(new InputStreamReader(new URL("https://localhost:" + StandIn.PORT + "/__state").openStream()))
                .getAsJsonObject().getAsJsonArray("chits").get(0).getAsJsonObject();
        assertEquals("Open Chits (1)", ((TextView) main.findViewById(R.id.OpenChitsDisplayText)).getText().toString());
        ListView list = main.findViewById(R.id.OpenChitsList);
        // A row reads, in order: the label Table, the table number, member number and owner, the
        // label Chit #, the chit number and the balance.
        assertEquals(Arrays.asList("Table / " + chit.get("tableNumber").getAsString() + " / " + chit.get("mn").getAsString() + " - " + chit.get("chitOwner").getAsString()
                + " / Chit # / " + chit.get("chitNumber").getAsString() + " / " + chit.get("balance").getAsString()), rows(list));

        POSManager pos = POSManager.getSharedInstance();
        // Reaching MainPOS has also loaded members and the menu, and marked neither as expired.
        assertTrue(!pos.memberList.isEmpty() && !pos.menuCategoryList.isEmpty() && !pos.isMenuOrMemberExpired(true));

        TextView search = main.findViewById(R.id.SearchChitText);
        // The search matches the owner's name regardless of case, and clearing it brings back the
        // full list.
        search.setText("smith");
        Screens.waitFor(300);
        assertEquals(1, list.getAdapter().getCount());
        search.setText("jones");
        Screens.waitFor(300);
        assertEquals(0, list.getAdapter().getCount());
        search.setText("");
        Screens.waitFor(300);
        assertEquals(1, list.getAdapter().getCount());

        // Tapping My Chits again reloads from the server and still lists the one chit.
        main.findViewById(R.id.action_my_chits).performClick();
        Screens.waitFor(1500);
        assertEquals(1, list.getAdapter().getCount());

        tapText(main, "Legend");
        assertTrue(Screens.texts().containsAll(Arrays.asList("Not sent", "Partially sent", "Sent")));
    }

    /** S7: Profile, Log Out returns to the login screen with token and user cleared and the club and workstation remembered. */
    @Test
    public void logOutFromProfileMenuReturnsToLogin() throws Exception {
        MainPOSActivity main = StaffFlow.toMainPOS();
        // The Profile menu opens in its own window, so its rows are found by tapMenuItem rather
        // than in MainPOS's view tree.
        tapText(main, "Profile");
        tapMenuItem("Log Out");
        Activity login = Screens.next(main, 5000);
        assertTrue(login instanceof LoginActivity);
        assertTrue(main.isFinishing());
        // Logging out clears the token to an empty string and the user in both AppManager and
        // POSManager, but the login screen still shows the club and the linked workstation.
        assertEquals("", AppManager.getAuthenticationToken_POS());
        assertNull(AppManager.getUserLoginDetails_POS());
        assertNull(POSManager.getSharedInstance().userLoginDetails_POS);
        assertEquals(StaffFlow.CLUB, ((AutoCompleteTextView) login.findViewById(R.id.ClubNameAutoCompleteTextView)).getText().toString());
        assertEquals("Connected To: Dining Room Tablet", ((TextView) login.findViewById(R.id.ConnectedToWorkstationStatusText)).getText().toString());
    }

    /** Taps the view of the activity's window whose text is the one given. */
    private static void tapText(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        // The platform's text search matches part of the text and ignores case; the first match is
        // tapped, and get(0) throws if nothing shows that text.
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        Screens.waitFor(300);
    }

    /** Taps the row with that title in the pop-up menu now shown. */
    private static void tapMenuItem(String title) {
        // Reads WindowManagerGlobal's private list of window roots by reflection, which also
        // reaches pop-ups outside the activity's window.
        List<View> roots = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
        for (View root : roots) {
            ArrayList<View> found = new ArrayList<>();
            root.findViewsWithText(found, title, View.FIND_VIEWS_WITH_TEXT);
            for (View row : found) {
                // Walks up from the matching text until its parent is a ListView, so the click
                // goes to the row view the list knows about.
                for (View v = row; v.getParent() instanceof View; v = (View) v.getParent()) {
                    if (v.getParent() instanceof ListView) {
                        ListView list = (ListView) v.getParent();
                        int position = list.getPositionForView(v);
                        // performItemClick with the row's position and id runs the menu's item
                        // listener as a real tap would.
                        list.performItemClick(v, position, list.getItemIdAtPosition(position));
                        Screens.waitFor(300);
                        return;
                    }
                }
            }
        }
        // The failure message lists the texts on screen to show what was there instead.
        throw new AssertionError("no menu item " + title + " on screen: " + Screens.texts());
    }

    /** The texts of each row a list's adapter gives, cells joined by " / ". */
    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            List<String> cells = new ArrayList<>();
            collect(adapter.getView(i, null, list), cells);
            // Rows with no visible text are dropped, so no empty string appears among the rows.
            if (!cells.isEmpty()) {
                rows.add(String.join(" / ", cells));
            }
        }
        return rows;
    }

    private static void collect(View view, List<String> cells) {
        // A hidden view hides its whole subtree; texts are trimmed, and blank ones are skipped.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().trim().length() > 0) {
            cells.add(((TextView) view).getText().toString().trim());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), cells);
            }
        }
    }
}
