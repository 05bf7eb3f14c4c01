/*
 * The tab bar at the bottom of the POS screens that host fragments, a small stand-in for the
 * roughike BottomBar library with this project's additions. Its tabs are the TextViews written
 * inside it in XML, in order. When setCustomNumberOfTabs(n) was called with n != -1 before the
 * layout is inflated, those are replaced by n generated tabs: position 0 "Summary", 1 to n - 2
 * "Seat i" and n - 1 "Next Order". A tab without an id gets a generated one.
 * selectTabAtPosition and a tap select a tab and tell the select listener, or the reselect
 * listener when that tab was already selected. A disabled tab neither selects nor tells anyone.
 * The tabs share the bar's width and scroll sideways when they do not fit.
 */
package com.galtelio.jonasapp.staffapp.ExternalLibraries.bottombar;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.IdRes;

import com.galtelio.jonasapp.R;

import java.util.ArrayList;
import java.util.List;

public class BottomBar extends LinearLayout {
    private static final int[][] TAB_STATES = {{-android.R.attr.state_enabled}, {android.R.attr.state_selected}, {}};

    // -1 means the tabs written in the layout are used as they are.
    private static int sCustomNumberOfTabs = -1;

    // Read once, when the bar is inflated, so a later setCustomNumberOfTabs call does not change
    // a bar that already exists.
    private final int mNumberOfTabs = sCustomNumberOfTabs;
    private final List<TextView> mTabs = new ArrayList<>();
    private final HorizontalScrollView mScroller;
    private final LinearLayout mTabStrip;
    private int mSelectedPosition = -1;
    private OnTabSelectListener mOnTabSelectListener;
    private OnTabReselectListener mOnTabReselectListener;

    public BottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new HorizontalScrollView(context);
        mScroller.setFillViewport(true);
        mScroller.setHorizontalScrollBarEnabled(false);
        mTabStrip = new LinearLayout(context);
        mScroller.addView(mTabStrip, new HorizontalScrollView.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public static void setCustomNumberOfTabs(int numberOfTabs) {
        sCustomNumberOfTabs = numberOfTabs;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The children written in XML are taken out and, unless generated tabs replace them,
        // moved into the scrolling strip.
        List<TextView> xmlTabs = new ArrayList<>();
        for (int i = 0; i < getChildCount(); i++) {
            xmlTabs.add((TextView) getChildAt(i));
        }
        removeAllViews();

        if (mNumberOfTabs == -1) {
            for (TextView tab : xmlTabs) {
                addTab(tab);
            }
        } else {
            for (int position = 0; position < mNumberOfTabs; position++) {
                TextView tab = new TextView(getContext());
                if (position == 0) {
                    tab.setText("Summary");
                } else if (position == mNumberOfTabs - 1) {
                    tab.setText("Next Order");
                } else {
                    tab.setText("Seat " + position);
                }
                addTab(tab);
            }
        }

        addView(mScroller, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    private void addTab(final TextView tab) {
        if (tab.getId() == View.NO_ID) {
            tab.setId(View.generateViewId());
        }

        int padding = dpToPx(8);
        tab.setPadding(padding, 0, padding, 0);
        tab.setMinWidth(dpToPx(80));
        tab.setMaxLines(2);
        tab.setGravity(Gravity.CENTER);
        tab.setBackgroundResource(R.drawable.bottom_bar_tab_background);
        tab.setTextColor(new ColorStateList(TAB_STATES, new int[]{
                getContext().getColor(R.color.BottomBarTabDisabledFontColor),
                getContext().getColor(R.color.BottomBarTabSelectedFontColor),
                getContext().getColor(R.color.BottomBarTabFontColor)}));
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                selectTabAtPosition(mTabs.indexOf(tab));
            }
        });

        mTabs.add(tab);
        mTabStrip.addView(tab, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1f));
    }

    /**
     * Selects the tab and tells the select listener, or the reselect listener when the tab is
     * already selected. Out-of-range positions and disabled tabs are ignored.
     */
    public void selectTabAtPosition(int position) {
        if (position < 0 || position >= mTabs.size() || !mTabs.get(position).isEnabled()) {
            return;
        }

        final TextView tab = mTabs.get(position);
        if (position == mSelectedPosition) {
            if (mOnTabReselectListener != null) {
                mOnTabReselectListener.onTabReSelected(tab.getId());
            }
            return;
        }

        if (mSelectedPosition != -1) {
            mTabs.get(mSelectedPosition).setSelected(false);
        }
        tab.setSelected(true);
        mSelectedPosition = position;

        // Brings the tab into view once it has been laid out, when there are more tabs than fit.
        mScroller.post(new Runnable() {
            @Override
            public void run() {
                mScroller.smoothScrollTo(tab.getLeft() - (mScroller.getWidth() - tab.getWidth()) / 2, 0);
            }
        });

        if (mOnTabSelectListener != null) {
            mOnTabSelectListener.onTabSelected(tab.getId());
        }
    }

    /**
     * With shouldFireInitially, the listener is told at once about the tab already selected, if
     * any.
     */
    public void setOnTabSelectListener(OnTabSelectListener listener, boolean shouldFireInitially) {
        mOnTabSelectListener = listener;
        if (shouldFireInitially && listener != null && mSelectedPosition != -1) {
            listener.onTabSelected(mTabs.get(mSelectedPosition).getId());
        }
    }

    public void setOnTabReselectListener(OnTabReselectListener listener) {
        mOnTabReselectListener = listener;
    }

    /**
     * Returns the position of the tab with that id, or -1 when there is none.
     */
    public int findPositionForTabWithId(@IdRes int tabId) {
        for (int position = 0; position < mTabs.size(); position++) {
            if (mTabs.get(position).getId() == tabId) {
                return position;
            }
        }
        return -1;
    }

    public void setBottomBarButtonTitle(int position, String title) {
        if (position >= 0 && position < mTabs.size()) {
            mTabs.get(position).setText(title);
        }
    }

    public void setBottomBarButtonEnabledStatus(int position, boolean enabled) {
        if (position >= 0 && position < mTabs.size()) {
            mTabs.get(position).setEnabled(enabled);
        }
    }

    private int dpToPx(int dp) {
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }
}
