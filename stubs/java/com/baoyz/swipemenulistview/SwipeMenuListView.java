/*
 * Stand-in for the SwipeMenuListView library (com.baoyz.swipemenulistview, not served by any
 * registry), written from this project's callers: only the members they use.
 *
 * A ListView whose adapter rows are each wrapped in a row view that also holds a menu: one button
 * (a TextView showing the item's title) per SwipeMenuItem the SwipeMenuCreator added, laid out to
 * the right of the row's content. Dragging a row to the left scrolls the menu into view; on release
 * it stays open when dragged past half the menu's width or flung left, and closes otherwise. At
 * most one menu is open; touching anywhere else closes it (that touch does nothing more). Tapping
 * a button closes the menu and calls onMenuItemClick(position, menu, index). Taps on a closed row
 * reach the OnItemClickListener as usual.
 */
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import java.util.List;

public class SwipeMenuListView extends ListView {

    public static final int DIRECTION_LEFT = 1;

    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    public interface OnMenuStateChangeListener {
        void onMenuOpen(int position);

        void onMenuClose(int position);
    }

    public interface OnSwipeListener {
        void onSwipeStart(int position);

        void onSwipeEnd(int position);
    }

    private SwipeMenuCreator mMenuCreator;
    private OnMenuItemClickListener mOnMenuItemClickListener;
    private OnMenuStateChangeListener mOnMenuStateChangeListener;
    private OnSwipeListener mOnSwipeListener;

    private final int mTouchSlop;
    private final int mMinFlingVelocity;
    private VelocityTracker mVelocityTracker;
    private float mDownX;
    private float mDownY;
    private RowView mTouchRow;
    private int mTouchPosition = INVALID_POSITION;
    private int mStartOffset;
    private boolean mSwiping;
    private boolean mSwallowGesture;
    private RowView mOpenRow;

    public SwipeMenuListView(Context context) {
        this(context, null);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
        mMinFlingVelocity = configuration.getScaledMinimumFlingVelocity();
    }

    /** Only DIRECTION_LEFT (the menu sits at the right of the row) is supported. */
    public void setSwipeDirection(int direction) {
        // The library also accepts DIRECTION_RIGHT, which puts the menu at the row's left; this
        // stub throws for it.
        if (direction != DIRECTION_LEFT) {
            throw new IllegalArgumentException("Only DIRECTION_LEFT is supported");
        }
    }

    /** Used for rows made after this call; set it before the adapter. */
    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        mMenuCreator = menuCreator;
    }

    /** The return value is not used: the menu closes after every click. */
    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        mOnMenuItemClickListener = listener;
    }

    public void setOnMenuStateChangeListener(OnMenuStateChangeListener listener) {
        mOnMenuStateChangeListener = listener;
    }

    public void setOnSwipeListener(OnSwipeListener listener) {
        mOnSwipeListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        mOpenRow = null;
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return onDown(event);
            case MotionEvent.ACTION_MOVE:
                return onMove(event);
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                return onUp(event);
            default:
                return mSwallowGesture || mSwiping || super.dispatchTouchEvent(event);
        }
    }

    private boolean onDown(MotionEvent event) {
        mSwiping = false;
        mSwallowGesture = false;
        mDownX = event.getX();
        mDownY = event.getY();
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.clear();
        mVelocityTracker.addMovement(event);

        int position = pointToPosition((int) mDownX, (int) mDownY);
        RowView row = rowAt(position);
        if (mOpenRow != null) {
            boolean onOpenMenu = row == mOpenRow && mDownX >= row.getRight() - row.menuWidth();
            if (!onOpenMenu) {
                closeRow(mOpenRow);
                mSwallowGesture = true;
                return true;
            }
        }
        mTouchRow = row;
        mTouchPosition = position;
        mStartOffset = row == null ? 0 : row.getOffset();
        return super.dispatchTouchEvent(event);
    }

    private boolean onMove(MotionEvent event) {
        if (mSwallowGesture) {
            return true;
        }
        if (mVelocityTracker != null) {
            mVelocityTracker.addMovement(event);
        }
        float dx = event.getX() - mDownX;
        float dy = event.getY() - mDownY;
        if (!mSwiping) {
            boolean canSwipe = mTouchRow != null && mTouchRow.menuWidth() > 0;
            if (canSwipe && Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy)) {
                startSwipe(event);
            } else {
                if (Math.abs(dy) > mTouchSlop) {
                    // The list scrolls; this gesture no longer swipes a row.
                    mTouchRow = null;
                }
                return super.dispatchTouchEvent(event);
            }
        }
        mTouchRow.setOffset(mStartOffset - (int) dx);
        return true;
    }

    private void startSwipe(MotionEvent event) {
        mSwiping = true;
        // The list and the row's views stop handling this gesture (no click, no scroll).
        MotionEvent cancel = MotionEvent.obtain(event);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        super.dispatchTouchEvent(cancel);
        cancel.recycle();
        ViewParent parent = getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(true);
        }
        if (mOnSwipeListener != null) {
            mOnSwipeListener.onSwipeStart(mTouchPosition);
        }
    }

    private boolean onUp(MotionEvent event) {
        if (mSwallowGesture) {
            mSwallowGesture = false;
            return true;
        }
        if (!mSwiping) {
            return super.dispatchTouchEvent(event);
        }
        mSwiping = false;
        RowView row = mTouchRow;
        boolean open;
        if (event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            open = mStartOffset > 0;
        } else {
            mVelocityTracker.addMovement(event);
            mVelocityTracker.computeCurrentVelocity(1000);
            float velocityX = mVelocityTracker.getXVelocity();
            if (velocityX < -mMinFlingVelocity) {
                open = true;
            } else if (velocityX > mMinFlingVelocity) {
                open = false;
            } else {
                open = row.getOffset() > row.menuWidth() / 2;
            }
        }
        if (mOnSwipeListener != null) {
            mOnSwipeListener.onSwipeEnd(mTouchPosition);
        }
        if (open) {
            openRow(row);
        } else {
            closeRow(row);
        }
        return true;
    }

    private RowView rowAt(int position) {
        if (position == INVALID_POSITION) {
            return null;
        }
        View child = getChildAt(position - getFirstVisiblePosition());
        return child instanceof RowView ? (RowView) child : null;
    }

    private void openRow(RowView row) {
        if (mOpenRow != null && mOpenRow != row) {
            closeRow(mOpenRow);
        }
        // The row jumps straight to fully open, and closeRow likewise jumps to 0, whereas the
        // library animates opening and closing with a Scroller.
        row.setOffset(row.menuWidth());
        if (mOpenRow != row) {
            mOpenRow = row;
            if (mOnMenuStateChangeListener != null) {
                mOnMenuStateChangeListener.onMenuOpen(row.mPosition);
            }
        }
    }

    private void closeRow(RowView row) {
        row.setOffset(0);
        if (mOpenRow == row) {
            mOpenRow = null;
            if (mOnMenuStateChangeListener != null) {
                mOnMenuStateChangeListener.onMenuClose(row.mPosition);
            }
        }
    }

    private void onMenuButtonClick(RowView row, int index) {
        int position = row.mPosition;
        // This closes the row before the listener runs and ignores what the listener returns. In
        // the library the listener runs first, and returning true keeps the menu open while false
        // closes it.
        closeRow(row);
        if (mOnMenuItemClickListener != null) {
            mOnMenuItemClickListener.onMenuItemClick(position, row.mMenu, index);
        }
    }

    /** Gives the list a RowView for each row of the adapter it wraps. */
    private final class MenuAdapter implements WrapperListAdapter {

        private final ListAdapter mAdapter;

        MenuAdapter(ListAdapter adapter) {
            mAdapter = adapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            RowView row = convertView instanceof RowView ? (RowView) convertView : null;
            View content = mAdapter.getView(position, row == null ? null : row.mContent, parent);
            if (row == null) {
                SwipeMenu menu = new SwipeMenu();
                if (mMenuCreator != null) {
                    mMenuCreator.create(menu);
                }
                row = new RowView(getContext(), menu);
                row.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            } else if (row == mOpenRow && row.mPosition != position) {
                closeRow(row);
            }
            row.setContent(content);
            row.mPosition = position;
            return row;
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return mAdapter;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return mAdapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return mAdapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            mAdapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            mAdapter.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return mAdapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return mAdapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return mAdapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return mAdapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            return mAdapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return mAdapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return mAdapter.isEmpty();
        }
    }

    /**
     * One list row: the adapter's view at full width with the menu buttons laid out after it. The
     * row scrolls right by up to the menu's width to show the menu.
     */
    private final class RowView extends ViewGroup {

        private final SwipeMenu mMenu;
        private final LinearLayout mMenuView;
        private View mContent;
        private int mPosition = INVALID_POSITION;
        private int mOffset;

        RowView(Context context, SwipeMenu menu) {
            super(context);
            mMenu = menu;
            mMenuView = new LinearLayout(context);
            mMenuView.setOrientation(LinearLayout.HORIZONTAL);
            List<SwipeMenuItem> items = menu.getMenuItems();
            for (int i = 0; i < items.size(); i++) {
                mMenuView.addView(makeButton(context, items.get(i), i));
            }
            addView(mMenuView);
        }

        private View makeButton(Context context, SwipeMenuItem item, final int index) {
            // Each button here is a lone TextView with a title only; a library menu item can also
            // show an icon, which this stub cannot display.
            TextView button = new TextView(context);
            button.setText(item.getTitle());
            button.setTextColor(item.getTitleColor());
            if (item.getTitleSize() > 0) {
                button.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTitleSize());
            }
            button.setGravity(Gravity.CENTER);
            button.setBackground(item.getBackground());
            int width = item.getWidth() > 0 ? item.getWidth() : LayoutParams.WRAP_CONTENT;
            button.setLayoutParams(new LinearLayout.LayoutParams(width, LayoutParams.MATCH_PARENT));
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    onMenuButtonClick(RowView.this, index);
                }
            });
            return button;
        }

        void setContent(View content) {
            if (content == mContent) {
                return;
            }
            if (mContent != null) {
                removeView(mContent);
            }
            ViewParent oldParent = content.getParent();
            if (oldParent instanceof ViewGroup) {
                ((ViewGroup) oldParent).removeView(content);
            }
            mContent = content;
            addView(content, 0);
        }

        int menuWidth() {
            return mMenuView.getChildCount() == 0 ? 0 : mMenuView.getMeasuredWidth();
        }

        int getOffset() {
            return mOffset;
        }

        void setOffset(int offset) {
            mOffset = Math.max(0, Math.min(offset, menuWidth()));
            scrollTo(mOffset, 0);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = 0;
            if (mContent != null) {
                LayoutParams params = mContent.getLayoutParams();
                int childHeight = params == null ? LayoutParams.WRAP_CONTENT : params.height;
                mContent.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                        getChildMeasureSpec(heightMeasureSpec, 0, childHeight));
                height = mContent.getMeasuredHeight();
            }
            mMenuView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            setMeasuredDimension(width, height);
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            int width = right - left;
            int height = bottom - top;
            if (mContent != null) {
                mContent.layout(0, 0, width, height);
            }
            mMenuView.layout(width, 0, width + mMenuView.getMeasuredWidth(), height);
            // Keep an open menu fully shown after a new layout.
            if (mOffset > 0) {
                setOffset(mOffset);
            }
        }
    }
}
