/*
 * Abstract base for POS screens that host a stack of fragments per tab under a bottom bar. Its
 * onCreate runs after the parent's and ties a FragNavController, drawing into R.id.container, to
 * the bottom bar. Tab switches requested by the navigation strategy go through the bar, and
 * reselecting a tab clears that tab's stack. Back actions pop the current fragment before falling
 * back to closing the activity. The activity listens to the controller's transactions and, on each
 * tab switch, registers certain fragments as listeners on POSManager. Being abstract, it leaves
 * the root-fragment callbacks to subclasses.
 */
package com.galtelio.jonasapp.staffapp.Activities;

import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.galtelio.jonasapp.R;
import com.galtelio.jonasapp.staffapp.ExternalLibraries.bottombar.BottomBar;
import com.galtelio.jonasapp.staffapp.ExternalLibraries.bottombar.OnTabReselectListener;
import com.galtelio.jonasapp.staffapp.Fragments.BaseFragment;
import com.galtelio.jonasapp.staffapp.Fragments.MyChitsFragment;
import com.galtelio.jonasapp.staffapp.Fragments.SetMenuFragment;
import com.galtelio.jonasapp.staffapp.Fragments.ViewOrderSummaryFragment;
import com.galtelio.jonasapp.staffapp.Managers.POSManager;
import com.ncapdevi.fragnav.FragNavController;
import com.ncapdevi.fragnav.FragNavLogger;
import com.ncapdevi.fragnav.FragNavSwitchController;
import com.ncapdevi.fragnav.FragNavTransactionOptions;
import com.ncapdevi.fragnav.tabhistory.UniqueTabHistoryStrategy;

public abstract class BasePOSwithBottomBarActivity extends BasePOSActivity implements BaseFragment.FragmentNavigation, FragNavController.TransactionListener, FragNavController.RootFragmentListener {
    private String TAG = BasePOSwithBottomBarActivity.class.getSimpleName();
    public FragNavController mFragNavController = null;
    public BottomBar mBottomBar = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // findViewById runs here, so the subclass must set a content view containing bottomBar
        // before calling super.onCreate. Otherwise the listener setup below dereferences null.
        mBottomBar = (BottomBar) findViewById(R.id.bottomBar);

        mFragNavController = new FragNavController(getSupportFragmentManager(), R.id.container);
        mFragNavController.setTransactionListener(this);
        mFragNavController.setRootFragmentListener(this);
        mFragNavController.setFragNavLogger(new FragNavLogger() {
            @Override
            public void error(final String message, final Throwable throwable) {
                Log.e(TAG, message, throwable);
            }
        });

        mFragNavController.setFragmentHideStrategy(FragNavController.DETACH_ON_NAVIGATE_HIDE_ON_SWITCH);
        // When the unique-tab-history strategy changes tab, for example while going back through
        // tabs visited earlier, the change is made by selecting that position on the bottom bar,
        // so the bar's highlight matches the shown stack.
        mFragNavController.setNavigationStrategy(new UniqueTabHistoryStrategy(new FragNavSwitchController() {
            @Override
            public void switchTab(final int index, final FragNavTransactionOptions transactionOptions) {
                mBottomBar.selectTabAtPosition(index);
            }
        }));

        mBottomBar.setOnTabReselectListener(new OnTabReselectListener() {
            @Override
            public void onTabReSelected(final int position) {
                // Tapping the tab that is already selected clears the current tab's stack back to
                // its root fragment.
                mFragNavController.clearStack();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // popFragment returns false when the current tab has nothing left to pop. Only then does
        // the normal back handling run and close the activity.
        if (!mFragNavController.popFragment()) {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Unlike the parent, the home item pops one fragment and ignores the result, so it
            // never finishes the activity, even at a tab's root.
            case android.R.id.home: {
                mFragNavController.popFragment();
                break;
            }
        }
        return true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The controller writes its tab and stack state into the same bundle as the activity
        // state.
        if (outState != null) {
            mFragNavController.onSaveInstanceState(outState);
        }
    }

    @Override
    public void pushFragment(final Fragment fragment) {
        // Pushes onto the current tab's stack. Fragments reach this through the
        // BaseFragment.FragmentNavigation interface this class implements.
        mFragNavController.pushFragment(fragment);
    }

    @Override
    public void onTabTransaction(final Fragment fragment, final int index) {
        Log.d(TAG, "onTabTransaction fragment.getClass().getSimpleName():" + fragment.getClass().getSimpleName() + "|");

        // Matching is by simple class name, so a subclass of one of these fragments would not
        // match. Each match replaces the listener stored on the shared POSManager, so the latest
        // instance to become the current tab is the one notified.
        if (fragment.getClass().getSimpleName().equals("MyChitsFragment")) {
            POSManager.getSharedInstance().myChitsListener = (MyChitsFragment) fragment;
        }
        else if (fragment.getClass().getSimpleName().equals("SetMenuFragment")) {
            POSManager.getSharedInstance().prepOptionsSelectionListener = (SetMenuFragment) fragment;
        }
        else if (fragment.getClass().getSimpleName().equals("ViewOrderSummaryFragment")) {
            POSManager.getSharedInstance().viewOrderSummaryListener = (ViewOrderSummaryFragment) fragment;
        }
    }

    @Override
    public void onFragmentTransaction(final Fragment fragment, FragNavController.TransactionType transactionType) {
        // Pushes and pops are only logged. Fragments reached through pushFragment are not
        // registered with POSManager by this class.
        Log.d(TAG, "onFragmentTransaction fragment.getClass().getSimpleName():" + fragment.getClass().getSimpleName() + "|");
    }

    @Override
    public void actionBarBackButtonClickHandler(View view) {
        // The action bar's back button pops within the current tab and finishes the activity only
        // when popFragment reports there was nothing to pop.
        if (!mFragNavController.popFragment()) {
            finish();
        }
    }

    @Override
    public void actionBarProfileButtonClickHandler(View view) {
        super.actionBarProfileButtonClickHandler(view);
    }
}
