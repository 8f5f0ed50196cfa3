// Replacement for baoyz SwipeMenuListView (not served by any reachable registry): one button of
// a row's swipe menu (background, width in px, title, title size in sp, title colour).
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class SwipeMenuItem {
    private Drawable _background;
    private int _width;
    private String _title;
    private int _titleSize;
    private int _titleColor;

    /**
     * Context ignored; the library keeps it to load resources by id.
     */
    public SwipeMenuItem(Context context) {
    }

    public Drawable getBackground() {
        return _background;
    }

    public void setBackground(Drawable background) {
        _background = background;
    }

    public int getWidth() {
        return _width;
    }

    public void setWidth(int width) {
        _width = width;
    }

    public String getTitle() {
        return _title;
    }

    public void setTitle(String title) {
        _title = title;
    }

    public int getTitleSize() {
        return _titleSize;
    }

    public void setTitleSize(int titleSize) {
        _titleSize = titleSize;
    }

    public int getTitleColor() {
        return _titleColor;
    }

    public void setTitleColor(int titleColor) {
        _titleColor = titleColor;
    }
}
