/*
 * Stand-in for the SwipeMenuListView library (com.baoyz.swipemenulistview, not served by any
 * registry), written from this project's callers: only the members they use. One button of a
 * row's swipe menu: a title on a background, of a given width in pixels.
 */
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

public class SwipeMenuItem {

    private Drawable mBackground;
    private String mTitle;
    private int mTitleColor = Color.WHITE;
    private int mTitleSize;
    private int mWidth;

    /** The button's view is made later with the list's context, so context is not kept. */
    public SwipeMenuItem(Context context) {
    }

    public void setBackground(Drawable background) {
        mBackground = background;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setTitleColor(int titleColor) {
        mTitleColor = titleColor;
    }

    /** In sp; 0 keeps the TextView's default size. */
    public void setTitleSize(int titleSize) {
        mTitleSize = titleSize;
    }

    /** In pixels; 0 makes the button as wide as its title. */
    public void setWidth(int width) {
        mWidth = width;
    }

    Drawable getBackground() {
        return mBackground;
    }

    String getTitle() {
        return mTitle;
    }

    int getTitleColor() {
        return mTitleColor;
    }

    int getTitleSize() {
        return mTitleSize;
    }

    int getWidth() {
        return mWidth;
    }
}
