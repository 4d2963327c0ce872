/*
 * Stand-in for the BottomNavigationViewEx library, which no reachable registry serves. It is a
 * Material BottomNavigationView with the few switches ActHome calls: shifting, label visibility
 * and icon size, each mapped onto BottomNavigationView's own settings.
 */
package com.ittianyu.bottomnavigationviewex;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationBarView;

public class BottomNavigationViewEx extends BottomNavigationView {

    public BottomNavigationViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Material animates an item only through its label and its sideways shift; the label
     * switches and enableItemShiftingMode govern those, so there is nothing more to turn off.
     */
    public void enableAnimation(boolean enable) {
    }

    /** Shifting mode shows the label of the selected item only. */
    public void enableShiftingMode(boolean enable) {
        setLabelVisibilityMode(enable ? NavigationBarView.LABEL_VISIBILITY_SELECTED : NavigationBarView.LABEL_VISIBILITY_LABELED);
    }

    /** Item shifting moves the selected item sideways. */
    public void enableItemShiftingMode(boolean enable) {
        setItemHorizontalTranslationEnabled(enable);
    }

    public void setTextVisibility(boolean visible) {
        setLabelVisibilityMode(visible ? NavigationBarView.LABEL_VISIBILITY_LABELED : NavigationBarView.LABEL_VISIBILITY_UNLABELED);
    }

    /** The size is in dp. */
    public void setIconSize(float dpSize) {
        setItemIconSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpSize, getResources().getDisplayMetrics()));
    }
}
