/*
 * Lists the user's stored notifications from AppManager, drops old ones, and lets the user open or
 * swipe-delete them. onCreate wires a left-swipe menu with a single Delete item, loads the shared
 * list, and trims entries more than 30 days from now. It then binds the adapter over that same
 * list object. Deleting removes the row, refreshes the adapter and hands the list back to
 * AppManager. Tapping passes the notification to MainActivity according to its type, and
 * onContentChanged decides whether the empty-list message is registered.
 */
package com.galtelio.jonasapp.memberapp.Activities;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.galtelio.jonasapp.R;
import com.galtelio.jonasapp.memberapp.Adapters.NotificationsListAdapter;
import com.galtelio.jonasapp.memberapp.Model.Notification;
import com.galtelio.jonasapp.memberapp.Utils.CustomTypefaceSpan;
import com.galtelio.jonasapp.shared.Managers.AppManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class NotificationsActivity extends BaseActivity {

    private NotificationsListAdapter mNotificationItemsAdapter;
    private SwipeMenuListView mNotificationItemsListView;
    private ArrayList<Notification> mNotificationList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppManager.setAppStatusBarColor(this);
        setContentView(R.layout.notifications);

        // add icons
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);

        try {
            SpannableStringBuilder actionBarTitle = new SpannableStringBuilder(actionBar.getTitle());
            actionBarTitle.setSpan(new CustomTypefaceSpan("", AppManager.get311Font()), 0, actionBarTitle.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            actionBar.setTitle(actionBarTitle);
        } catch (Exception e) {}

        // The cast is needed for the swipe-menu API. Only leftward swipes open the row menu.
        mNotificationItemsListView = (SwipeMenuListView) findViewById(R.id.NotificationList);
        // setup swipe directions
        mNotificationItemsListView.setSwipeDirection(SwipeMenuListView.DIRECTION_LEFT);
        // set the click listener
        mNotificationItemsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // position indexes mNotificationList directly, which matches the rows because the
            // adapter is backed by that list.
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // get notification clicked
                Notification notification = mNotificationList.get(position);
                // process notification tapped
                processNotification(notification);

            }
        });

        // setup callback for tapped menu item
        mNotificationItemsListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // Index 0 is the only menu item, the Delete item built by the creator below; other
                // indexes do nothing but still report the click as handled. Removing from the
                // backing list and then notifying the adapter keeps positions in step with the
                // rows. The shortened list is then set on AppManager and
                // updateUserNotificationList is called, as after filtering.
                switch (index) {
                    case 0:
                        // remove notification item from list
                        mNotificationList.remove(position);
                        // reload list view
                        reloadListView();
                        // get app manager shared instance
                        AppManager appManager = AppManager.getSharedInstance();
                        // set user notification list
                        appManager.setNotificationList(mNotificationList);
                        // update pass data to user notification list item
                        appManager.updateUserNotificationList();
                        break;
                }
                return true;
            }
        });

        // add the swipe menu creator
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            // Builds the single Delete item. Its width is 90 dp converted to pixels through dp2px,
            // so it keeps the same physical size on any screen density.
            @Override
            public void create(SwipeMenu menu) {
                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
                // set background
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
                // set title
                deleteItem.setTitle("Delete");
                // set title color
                deleteItem.setTitleColor(Color.WHITE);
                // set title size
                deleteItem.setTitleSize(16);
                // set width
                deleteItem.setWidth(AppManager.dp2px(90));
                // add to menu
                menu.addMenuItem(deleteItem);
            }
        };
        mNotificationItemsListView.setMenuCreator(creator);

        // add menu state change listener
        mNotificationItemsListView.setOnMenuStateChangeListener(new SwipeMenuListView.OnMenuStateChangeListener() {
            @Override
            public void onMenuOpen(int position) {
            }

            @Override
            public void onMenuClose(int position) {
            }
        });

        // add swipe listener
        mNotificationItemsListView.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {
            @Override
            public void onSwipeStart(int position) {
            }

            @Override
            public void onSwipeEnd(int position) {
            }
        });

        // updates needed to variables
        initVariables();

        // filter notifications within last 30 days
        filterNotificationsWithinLast30Days ();

        // setup list adapter
        mNotificationItemsAdapter = new NotificationsListAdapter(NotificationsActivity.this, R.layout.notification_item, mNotificationList);
        // set adapter
        mNotificationItemsListView.setAdapter(mNotificationItemsAdapter);

    }

    /**
     * Runs when setContentView installs the layout, before initVariables in onCreate.
     * mNotificationList is still null at that point, so the empty-list text is always registered
     * as the list's empty view. The ListView then shows that text only while the adapter has no
     * rows, such as after the last notification is deleted.
     */
    @Override
    public void onContentChanged() {
        super.onContentChanged();
        Boolean hasNotifications = !(mNotificationList == null || mNotificationList.size() == 0);
        Boolean shouldDisplayView = !hasNotifications;
        if (shouldDisplayView) {
            displayViewForEmptyList("You have not received any notifications\nin the past 30 days.");
        } else {
            removeDisplayedViewForEmptyList();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void displayViewForEmptyList (String messageText) {
        TextView emptyTextView = (TextView)findViewById(R.id.emptyListText);
        emptyTextView.setText(messageText);
        // get reference to notification list view
        mNotificationItemsListView = (SwipeMenuListView)findViewById(R.id.NotificationList);
        // Once registered, the ListView switches between this text and its rows on its own as the
        // adapter's count changes.
        mNotificationItemsListView.setEmptyView(emptyTextView);
    }

    /**
     * Besides trimming, this writes the resulting list back to AppManager, so the shared list
     * loses the old entries too.
     */
    private void filterNotificationsWithinLast30Days () {
        // remove notifications not within last 30 days, starting from the end of the list
        Date dateNow = Calendar.getInstance().getTime();
        // Walks from the last index down: for 3 items, nIndex starts at 3 and the first pass
        // checks index 2. The loop stops at the first notification within range, so only a
        // trailing run of out-of-range entries is removed; this expects the oldest entries at the
        // end of the list.
        int nIndex = mNotificationList.size();
        while (--nIndex > -1) {
            Notification notification = mNotificationList.get(nIndex);
            // Math.abs makes dates more than 30 days in the future count as out of range too,
            // while a difference of exactly 30 is kept.
            if (Math.abs(AppManager.getDaysBetweenDates(dateNow, notification.getDateCreated())) > 30L) {
                mNotificationList.remove(notification);
            } else {
                // notification is in date range
                break;
            }
        }
        // get app manager shared instance
        AppManager appManager = AppManager.getSharedInstance();
        // set user notification list
        appManager.setNotificationList(mNotificationList);
        // update pass data to user notification list item
        appManager.updateUserNotificationList();
    }

    /**
     * Must run before filterNotificationsWithinLast30Days and the adapter setup in onCreate, which
     * both dereference mNotificationList.
     */
    private void initVariables () {
        // get notification list
        mNotificationList = AppManager.getSharedInstance().getNotificationList();
    }

    /**
     * Requires AppManager's main activity context to be a MainActivity, otherwise the cast throws.
     * Types other than "resetpassword", "alert" and "url" are ignored, so tapping them does
     * nothing.
     */
    private void processNotification (Notification notification) {
        // get main activity
        MainActivity mainActivityInstance = (MainActivity)AppManager.getMainActivityContext();
        switch (notification.getType()) {
            case "resetpassword":
            {
                mainActivityInstance.handleNotification_PasswordReset (notification,this);
            }
            break;
            case "alert":
            {
                mainActivityInstance.handleNotification_ContentOnly (notification,this);
            }
            break;
            case "url":
            {
                // process url navigation
                mainActivityInstance.handleNotification_ContentWithURL (notification,this);
            }
            break;
        }
    }

    public void reloadListView () {
        // The adapter shares mNotificationList, so callers change the list first and then call
        // this.
        mNotificationItemsAdapter.notifyDataSetChanged();
    }

    /**
     * Clearing the empty view means the text will not appear even if the list later becomes empty.
     */
    private void removeDisplayedViewForEmptyList () {
        // check if listview already has empty view
        if (mNotificationItemsListView.getEmptyView() != null) {
            mNotificationItemsListView.setEmptyView(null);
        }
    }

}
