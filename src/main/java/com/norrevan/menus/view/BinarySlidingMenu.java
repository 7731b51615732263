package com.norrevan.menus.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

/**
 * Holds two children: the first is the left menu, the second the content. Both fill the height;
 * the content fills the width and the menu is 80dp narrower. While the menu is closed it lies off
 * the left edge; open, it fills the left and the content moves right by its width.
 */
public class BinarySlidingMenu extends ViewGroup {

    public boolean isLeftMenuOpen = false;
    private OnMenuOpenListener onMenuOpenListener;

    public BinarySlidingMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnMenuOpenListener(OnMenuOpenListener listener) {
        this.onMenuOpenListener = listener;
    }

    /**
     * Opens the menu if it is closed, closes it otherwise, then tells the listener.
     */
    public void operateMenu() {
        isLeftMenuOpen = !isLeftMenuOpen;
        requestLayout();
        if (onMenuOpenListener != null)
            onMenuOpenListener.onMenuOpen(isLeftMenuOpen, 0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int menuWidth = width - (int) (80 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(width, height);
        getChildAt(0).measure(MeasureSpec.makeMeasureSpec(menuWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        getChildAt(1).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int menuWidth = getChildAt(0).getMeasuredWidth();
        int left = isLeftMenuOpen ? menuWidth : 0;
        getChildAt(0).layout(left - menuWidth, 0, left, b - t);
        getChildAt(1).layout(left, 0, left + r - l, b - t);
    }

    public interface OnMenuOpenListener {
        /**
         * isOpen is the new state; flag is 0, the left menu.
         */
        void onMenuOpen(boolean isOpen, int flag);
    }
}
