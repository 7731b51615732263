// Stand-in for SwipeMenuListView's SwipeMenuItem: how one menu button looks.
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * The context passed in is ignored, unlike the library's SwipeMenuItem, which keeps it for
 * resource lookups.
 */
public class SwipeMenuItem {
    Drawable background;
    int width;
    int titleColor;
    int titleSize;
    String title;

    public SwipeMenuItem(Context context) {
    }

    public void setBackground(Drawable background) {
        this.background = background;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setTitleColor(int titleColor) {
        this.titleColor = titleColor;
    }

    public void setTitleSize(int titleSize) {
        this.titleSize = titleSize;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
