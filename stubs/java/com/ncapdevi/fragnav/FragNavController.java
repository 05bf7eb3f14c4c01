/*
 * Stand-in for the FragNav library (not served by any registry), written from this project's
 * callers: only the members they use.
 *
 * It keeps one stack of fragments per root tab in the given FragmentManager and container. A tab's
 * root fragment is asked of the RootFragmentListener the first time the tab is shown (a null root
 * leaves the tab empty). Fragment hide strategy: 0 detaches the fragment left behind on push and on
 * tab switch, 1 hides it, 2 detaches it on push and hides it on tab switch. Every change is
 * committed and executed before the method returns, and the TransactionListener is told:
 * onTabTransaction from initialize and switchTab, onFragmentTransaction from pushFragment,
 * popFragment and clearStack. With a UniqueTabHistoryStrategy, popping a tab's root goes back to
 * the tab shown before it through the strategy's FragNavSwitchController.
 */
package com.ncapdevi.fragnav;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ncapdevi.fragnav.tabhistory.UniqueTabHistoryStrategy;

import java.util.ArrayList;
import java.util.List;

public final class FragNavController {

    public interface TransactionListener {
        void onTabTransaction(Fragment fragment, int index);

        void onFragmentTransaction(Fragment fragment, TransactionType transactionType);
    }

    public interface RootFragmentListener {
        int getNumberOfRootFragments();

        Fragment getRootFragment(int index);
    }

    public enum TransactionType {
        PUSH,
        POP
    }

    private static final int DETACH = 0;
    private static final int HIDE = 1;
    public static final int DETACH_ON_NAVIGATE_HIDE_ON_SWITCH = 2;

    private static final String TAG_PREFIX = "fragnav:";
    private static final String KEY_PREFIX = FragNavController.class.getName() + ".";
    private static final String KEY_CURRENT_TAB = KEY_PREFIX + "currentTab";
    private static final String KEY_TAB_HISTORY = KEY_PREFIX + "tabHistory";
    private static final String KEY_SERIAL = KEY_PREFIX + "serial";
    private static final String KEY_STACK = KEY_PREFIX + "stack.";

    private final FragmentManager mFragmentManager;
    private final int mContainerId;

    private TransactionListener mTransactionListener;
    private RootFragmentListener mRootFragmentListener;
    private FragNavLogger mLogger;
    private int mHideStrategy = DETACH;
    private UniqueTabHistoryStrategy mNavigationStrategy;

    private final List<List<Fragment>> mStacks = new ArrayList<>();
    // Each tab at most once, the current one last.
    private final List<Integer> mTabHistory = new ArrayList<>();
    private int mCurrentTab = -1;
    private int mSerial;

    public FragNavController(FragmentManager fragmentManager, int containerId) {
        mFragmentManager = fragmentManager;
        mContainerId = containerId;
    }

    public void setTransactionListener(TransactionListener transactionListener) {
        mTransactionListener = transactionListener;
    }

    public void setRootFragmentListener(RootFragmentListener rootFragmentListener) {
        mRootFragmentListener = rootFragmentListener;
    }

    public void setFragNavLogger(FragNavLogger logger) {
        mLogger = logger;
    }

    /** 0 detach, 1 hide, 2 detach on push and hide on tab switch. */
    public void setFragmentHideStrategy(int fragmentHideStrategy) {
        if (fragmentHideStrategy < DETACH || fragmentHideStrategy > DETACH_ON_NAVIGATE_HIDE_ON_SWITCH) {
            throw new IllegalArgumentException("Unknown fragment hide strategy " + fragmentHideStrategy);
        }
        mHideStrategy = fragmentHideStrategy;
    }

    public void setNavigationStrategy(UniqueTabHistoryStrategy navigationStrategy) {
        mNavigationStrategy = navigationStrategy;
    }

    /**
     * Shows the tab at index (its root fragment is made now), or the tabs and stacks saved by
     * onSaveInstanceState in savedInstanceState, and calls onTabTransaction before returning.
     */
    public void initialize(int index, Bundle savedInstanceState) {
        if (mRootFragmentListener == null) {
            throw new IllegalStateException("setRootFragmentListener must be called before initialize");
        }
        int tabCount = mRootFragmentListener.getNumberOfRootFragments();
        checkTabIndex(index, tabCount);

        resetStacks(tabCount);
        if (savedInstanceState != null && restore(savedInstanceState, tabCount)) {
            notifyTabTransaction();
            return;
        }

        resetStacks(tabCount);
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        for (Fragment fragment : mFragmentManager.getFragments()) {
            if (fragment.getTag() != null && fragment.getTag().startsWith(TAG_PREFIX)) {
                transaction.remove(fragment);
            }
        }
        mCurrentTab = index;
        mTabHistory.add(index);
        addRootFragment(transaction, index);
        commit(transaction);
        notifyTabTransaction();
    }

    /** Shows the tab at index with its stack as it was left; nothing happens if it is the current tab. */
    public void switchTab(int index) {
        checkInitialized();
        checkTabIndex(index, mStacks.size());
        if (index == mCurrentTab) {
            return;
        }

        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        Fragment leaving = getCurrentFrag();
        if (leaving != null) {
            if (mHideStrategy == DETACH) {
                transaction.detach(leaving);
            } else {
                transaction.hide(leaving);
            }
        }

        mCurrentTab = index;
        mTabHistory.remove(Integer.valueOf(index));
        mTabHistory.add(index);

        Fragment top = getCurrentFrag();
        if (top == null) {
            addRootFragment(transaction, index);
        } else {
            bringToFront(transaction, top);
        }
        commit(transaction);
        notifyTabTransaction();
    }

    /** Puts fragment on top of the current tab's stack. */
    public void pushFragment(Fragment fragment) {
        checkInitialized();
        if (fragment == null) {
            return;
        }

        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        Fragment leaving = getCurrentFrag();
        if (leaving != null) {
            if (mHideStrategy == HIDE) {
                transaction.hide(leaving);
            } else {
                transaction.detach(leaving);
            }
        }
        transaction.add(mContainerId, fragment, newTag(mCurrentTab));
        mStacks.get(mCurrentTab).add(fragment);
        commit(transaction);
        notifyFragmentTransaction(fragment, TransactionType.PUSH);
    }

    /**
     * Removes the top fragment of the current tab and shows the one under it. At the tab's root,
     * with a UniqueTabHistoryStrategy, goes back to the previous tab instead. Returns false when
     * there was nothing to go back to.
     */
    public boolean popFragment() {
        checkInitialized();
        List<Fragment> stack = mStacks.get(mCurrentTab);
        if (stack.size() > 1) {
            FragmentTransaction transaction = mFragmentManager.beginTransaction();
            transaction.remove(stack.remove(stack.size() - 1));
            Fragment top = stack.get(stack.size() - 1);
            bringToFront(transaction, top);
            commit(transaction);
            notifyFragmentTransaction(top, TransactionType.POP);
            return true;
        }
        return popToPreviousTab();
    }

    /** Removes every fragment above the current tab's root and shows the root. */
    public void clearStack() {
        checkInitialized();
        List<Fragment> stack = mStacks.get(mCurrentTab);
        if (stack.size() <= 1) {
            return;
        }

        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        while (stack.size() > 1) {
            transaction.remove(stack.remove(stack.size() - 1));
        }
        Fragment root = stack.get(0);
        bringToFront(transaction, root);
        commit(transaction);
        notifyFragmentTransaction(root, TransactionType.POP);
    }

    /** Writes the current tab, the tab history and each stack's fragment tags into outState. */
    public void onSaveInstanceState(Bundle outState) {
        if (outState == null || mCurrentTab < 0) {
            return;
        }
        outState.putInt(KEY_CURRENT_TAB, mCurrentTab);
        outState.putInt(KEY_SERIAL, mSerial);
        int[] history = new int[mTabHistory.size()];
        for (int i = 0; i < history.length; i++) {
            history[i] = mTabHistory.get(i);
        }
        outState.putIntArray(KEY_TAB_HISTORY, history);
        for (int i = 0; i < mStacks.size(); i++) {
            ArrayList<String> tags = new ArrayList<>();
            for (Fragment fragment : mStacks.get(i)) {
                tags.add(fragment.getTag());
            }
            outState.putStringArrayList(KEY_STACK + i, tags);
        }
    }

    /** The fragment on top of the current tab's stack, or null before initialize or for an empty tab. */
    private Fragment getCurrentFrag() {
        if (mCurrentTab < 0) {
            return null;
        }
        List<Fragment> stack = mStacks.get(mCurrentTab);
        return stack.isEmpty() ? null : stack.get(stack.size() - 1);
    }

    private boolean popToPreviousTab() {
        if (mNavigationStrategy == null) {
            return false;
        }
        int leavingTab = mCurrentTab;
        mTabHistory.remove(Integer.valueOf(leavingTab));
        if (mTabHistory.isEmpty()) {
            mTabHistory.add(leavingTab);
            return false;
        }

        int previousTab = mTabHistory.get(mTabHistory.size() - 1);
        FragNavSwitchController switchController = mNavigationStrategy.getSwitchController();
        if (switchController != null) {
            switchController.switchTab(previousTab, new FragNavTransactionOptions());
        }
        // The switch controller is expected to come back through switchTab; make sure the tab changed.
        if (mCurrentTab == leavingTab) {
            switchTab(previousTab);
        }
        return true;
    }

    private boolean restore(Bundle state, int tabCount) {
        if (!state.containsKey(KEY_CURRENT_TAB)) {
            return false;
        }
        int currentTab = state.getInt(KEY_CURRENT_TAB);
        if (currentTab < 0 || currentTab >= tabCount) {
            logError("Saved tab " + currentTab + " is out of range; starting again", null);
            return false;
        }
        for (int i = 0; i < tabCount; i++) {
            ArrayList<String> tags = state.getStringArrayList(KEY_STACK + i);
            if (tags == null) {
                continue;
            }
            for (String tag : tags) {
                Fragment fragment = mFragmentManager.findFragmentByTag(tag);
                if (fragment == null) {
                    logError("Saved fragment " + tag + " was not restored; starting again", null);
                    return false;
                }
                mStacks.get(i).add(fragment);
            }
        }
        int[] history = state.getIntArray(KEY_TAB_HISTORY);
        if (history != null) {
            for (int tab : history) {
                if (tab >= 0 && tab < tabCount && !mTabHistory.contains(tab)) {
                    mTabHistory.add(tab);
                }
            }
        }
        mTabHistory.remove(Integer.valueOf(currentTab));
        mTabHistory.add(currentTab);
        mSerial = state.getInt(KEY_SERIAL);
        mCurrentTab = currentTab;

        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        Fragment top = getCurrentFrag();
        if (top == null) {
            addRootFragment(transaction, currentTab);
        } else {
            bringToFront(transaction, top);
        }
        commit(transaction);
        return true;
    }

    private void resetStacks(int tabCount) {
        mStacks.clear();
        for (int i = 0; i < tabCount; i++) {
            mStacks.add(new ArrayList<Fragment>());
        }
        mTabHistory.clear();
        mCurrentTab = -1;
    }

    private void addRootFragment(FragmentTransaction transaction, int index) {
        Fragment root = mRootFragmentListener.getRootFragment(index);
        if (root == null) {
            logError("Tab " + index + " has no root fragment", null);
            return;
        }
        transaction.add(mContainerId, root, newTag(index));
        mStacks.get(index).add(root);
    }

    private static void bringToFront(FragmentTransaction transaction, Fragment fragment) {
        if (fragment.isDetached()) {
            transaction.attach(fragment);
        }
        if (fragment.isHidden()) {
            transaction.show(fragment);
        }
    }

    private void commit(FragmentTransaction transaction) {
        if (mFragmentManager.isStateSaved()) {
            transaction.commitAllowingStateLoss();
        } else {
            transaction.commit();
        }
        try {
            mFragmentManager.executePendingTransactions();
        } catch (IllegalStateException e) {
            // Called while the FragmentManager is executing transactions: it runs this one next.
            logError("Transaction left to the FragmentManager's running execution", e);
        }
    }

    private String newTag(int tab) {
        mSerial++;
        return TAG_PREFIX + tab + ":" + mSerial;
    }

    private void notifyTabTransaction() {
        Fragment fragment = getCurrentFrag();
        if (mTransactionListener != null && fragment != null) {
            mTransactionListener.onTabTransaction(fragment, mCurrentTab);
        }
    }

    private void notifyFragmentTransaction(Fragment fragment, TransactionType transactionType) {
        if (mTransactionListener != null) {
            mTransactionListener.onFragmentTransaction(fragment, transactionType);
        }
    }

    private void checkInitialized() {
        if (mCurrentTab < 0) {
            throw new IllegalStateException("initialize must be called first");
        }
    }

    private static void checkTabIndex(int index, int tabCount) {
        if (index < 0 || index >= tabCount) {
            throw new IndexOutOfBoundsException("Tab index " + index + " is not between 0 and " + (tabCount - 1));
        }
    }

    private void logError(String message, Throwable throwable) {
        if (mLogger != null) {
            mLogger.error(message, throwable);
        }
    }
}
