/*
 * Stand-in for the DropDownView library, which no reachable registry serves. It is a vertical
 * LinearLayout that always shows a header view and shows or hides an expanded view beneath it,
 * telling a listener each time. The caller wires its own taps to expandDropDown/collapseDropDown.
 */
package com.anthonyfdev.dropdownview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class DropDownView extends LinearLayout {

    public interface DropDownListener {
        void onExpandDropDown();

        void onCollapseDropDown();
    }

    private View expandedView;
    private DropDownListener dropDownListener;
    private boolean expanded;

    public DropDownView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setHeaderView(View view) {
        addView(view, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setExpandedView(View view) {
        expandedView = view;
        view.setVisibility(expanded ? VISIBLE : GONE);
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setDropDownListener(DropDownListener listener) {
        dropDownListener = listener;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void expandDropDown() {
        expanded = true;
        if (expandedView != null) {
            expandedView.setVisibility(VISIBLE);
        }
        if (dropDownListener != null) {
            dropDownListener.onExpandDropDown();
        }
    }

    public void collapseDropDown() {
        expanded = false;
        if (expandedView != null) {
            expandedView.setVisibility(GONE);
        }
        if (dropDownListener != null) {
            dropDownListener.onCollapseDropDown();
        }
    }
}
