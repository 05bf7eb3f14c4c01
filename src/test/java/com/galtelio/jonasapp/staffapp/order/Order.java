package com.galtelio.jonasapp.staffapp.order;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galtelio.jonasapp.R;
import com.galtelio.jonasapp.Screens;
import com.galtelio.jonasapp.staffapp.StaffFlow;

import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

/** What the order tests share: My Chits after signing in, what a user sees and taps, the server's chits. */
final class Order {
    private Order() {}

    /** Signs in as testuser on WS01 and returns My Chits' back stack. */
    static Nav myChits() throws Exception {
        return new Nav(StaffFlow.toMainPOS());
    }

    /** From My Chits: New Chit, table number, owner (a member row or "Cash Guest"), covers; returns the seat screen. */
    static Activity newChit(Nav nav, String table, String owner, String covers) throws Exception {
        click(nav.top(), "New Chit");
        Activity screen = nav.next(3000);
        enter(screen, table);
        Activity lookup = nav.next(3000);
        if (owner.equals("Cash Guest")) {
            click(lookup, owner);
        } else {
            tap(lookup.findViewById(R.id.MembersList), owner);
        }
        enter(nav.next(3000), covers);
        return nav.next(3000);
    }

    /** On EnterQuantity: types the number and taps the button under it. */
    static void enter(Activity screen, String number) {
        ((EditText) screen.findViewById(R.id.InputNumberEditText)).setText(number);
        screen.findViewById(R.id.ContinueButton).performClick();
        Screens.waitFor(200);
    }

    /** The texts shown in the activity's window, top to bottom. */
    static List<String> texts(Activity activity) {
        List<String> out = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), out, true);
        return out;
    }

    /** The texts of the list's rows now shown, one string a row, cells joined with " ". */
    static List<String> rows(ListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            List<String> cells = new ArrayList<>();
            collect(list.getChildAt(i), cells, true);
            out.add(String.join(" ", cells));
        }
        return out;
    }

    /** The row of the list that shows this text in one of its views. */
    static View row(ListView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            List<String> cells = new ArrayList<>();
            collect(list.getChildAt(i), cells, false);
            if (cells.contains(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + text + " in " + rows(list));
    }

    /** Taps the row of the list that shows this text. */
    static void tap(ListView list, String text) {
        View row = row(list, text);
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        Screens.waitFor(200);
    }

    /** Taps the view on screen that shows exactly this text (a button, a tab, a header). */
    static void click(Activity activity, String text) {
        View view = find(activity.getWindow().getDecorView(), text);
        if (view == null) {
            throw new AssertionError("no " + text + " on " + texts(activity));
        }
        view.performClick();
        Screens.waitFor(200);
    }

    /** The view with this id that is on screen (fragments of other tabs keep theirs, hidden). */
    @SuppressWarnings("unchecked")
    static <V extends View> V shown(View view, int id) {
        if (!view.isShown()) {
            return null;
        }
        if (view.getId() == id) {
            return (V) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            V found = shown(((ViewGroup) view).getChildAt(i), id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The dialog shown last: its message, after which its button with this text is tapped. */
    static String answer(String button) {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        String message = String.valueOf(org.robolectric.Shadows.shadowOf(dialog).getMessage());
        for (int which : new int[]{DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE}) {
            if (dialog.getButton(which) != null && dialog.getButton(which).getText().toString().equals(button)) {
                dialog.getButton(which).performClick();
                Screens.waitFor(200);
                return message;
            }
        }
        throw new AssertionError("no button " + button + " on " + message);
    }

    private static View find(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void collect(View view, List<String> out, boolean shownOnly) {
        if (shownOnly && view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().trim().length() > 0) {
            out.add(((TextView) view).getText().toString().trim());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collect(((ViewGroup) view).getChildAt(i), out, shownOnly);
        }
    }
}
