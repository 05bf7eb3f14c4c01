/*
 * Extends the platform auto-complete field so its suggestions can appear with no text typed, are
 * refiltered each time focus returns after the first time, and are sized to the space below the
 * field. Because enoughToFilter accepts any length, performFiltering runs even on empty text.
 * showDropDown measures the visible window frame against the field's bottom edge before the base
 * class opens the popup. Autofill is turned off so system autofill does not compete with the
 * suggestion list.
 */
package com.galtelio.jonasapp.shared.Views;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

public class CustomAutoCompleteTextView extends AutoCompleteTextView {
    /**
     * Stays true until the first focus gain that happens with an adapter set. That first gain
     * skips the refilter, and later gains refilter the current text.
     */
    private boolean mFirstLoad = true;

    private static final int MAXIMUM_HEIGHT = 400;
    private static final int MINIMUM_HEIGHT = 80;

    public CustomAutoCompleteTextView(Context context) {
        super(context);
    }

    public CustomAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomAutoCompleteTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public int getAutofillType() {
        return AUTOFILL_TYPE_NONE;
    }

    @Override
    public boolean enoughToFilter() {
        // Returning true for any length, zero included, lets filtering and the drop-down run on an
        // empty field.
        return true;
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);

        // Refresh the filter on every focus gain except the first one
        if (focused && getAdapter() != null) {
            if (!mFirstLoad) {
                performFiltering(getText(), 0);
            }
            else {
                mFirstLoad = false;
            }
        }
    }

    @Override
    public void showDropDown() {
        // The height is adjusted only on API levels above M. Older versions go straight to the
        // base showDropDown.
        if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            // get the visible display frame of the window
            final Rect anchorRect = new Rect();
            getWindowVisibleDisplayFrame(anchorRect);
            // get the bottom y location of the anchor view relative to the screen
            final int[] location = new int[2];
            getLocationOnScreen(location);
            // location[1] is the field's top on screen, so adding its height gives the y of its
            // bottom edge.
            final int anchorViewY = location[1] + getHeight();

            // the height of the free space below the view
            final int freeDistance = anchorRect.bottom - anchorViewY;
            // Example: a frame bottom of 1800 with the field's top at 1200 and a height of 100
            // gives anchorViewY 1300 and freeDistance 500, so the list is set to 500 pixels. With
            // only 60 free pixels the earlier height is kept.
            if (freeDistance >= MINIMUM_HEIGHT) {
                if (freeDistance > MAXIMUM_HEIGHT) {
                    setDropDownHeight(freeDistance);
                } else {
                    setDropDownHeight(freeDistance);
                }
            }
        }
        super.showDropDown();
    }
}
