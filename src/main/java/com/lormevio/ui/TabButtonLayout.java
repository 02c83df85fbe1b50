/*
 * Lays out children as a segmented tab bar: each added child is styled as a left, center or right
 * segment by its position, with a selected or unselected background and text color. Tapping a
 * child looks up its current position and selects it through setSelectedIndex. That call restyles
 * only the old and new children and notifies the listener with both indexes, and only when the
 * selection changes. Nothing is selected until a child is tapped or setSelectedIndex is called.
 */
package com.lormevio.ui;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gjj.xa.R;

public class TabButtonLayout extends LinearLayout {

    private int selectedIndex = -1;

    private OnTabButtonChangedListener onTabButtonChangedListener;

    public TabButtonLayout(Context context) {
        super(context);
    }

    public TabButtonLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // Styling assumes the child is appended: the index argument reaches only super.addView,
        // and the new child is styled for position getChildCount().
        if (getChildCount() <= 0) {
            setChildBackground(child, 0, true);
        } else {
            // Adding a third child restyles child 1 as center and makes the new child 2 the right
            // segment; child 0 keeps its left style.
            for (int i = 1; i < getChildCount(); i++) {
                setChildBackground(getChildAt(i), i, true);
            }
            setChildBackground(child, getChildCount(), true);
        }

        child.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Position is looked up at click time, so it matches the child's place when
                // tapped.
                for (int i = 0; i < getChildCount(); i++) {
                    if (v.equals(getChildAt(i))) {
                        setSelectedIndex(i);
                        break;
                    }
                }
            }
        });
        super.addView(child, index, params);
    }

    public void setChildBackground(View child, int index, boolean isAdd) {
        // isAdd true counts the child about to be added, so maxCount is the last index after the
        // add; false gives the current last index.
        int maxCount;
        if (isAdd) {
            maxCount = getChildCount();
        } else {
            maxCount = getChildCount() - 1;
        }

        // Index 0 is always the left segment, even when it is the only child.
        if (index == 0) {
            if (getSelectedIndex() == index) {
                child.setBackgroundResource(R.drawable.gjj_button_left_radius_selected);
                if (child instanceof TextView) {
                    ((TextView) child).setTextColor(ContextCompat.getColor(getContext(), R.color.gjj_white));
                }
            } else {
                child.setBackgroundResource(R.drawable.gjj_button_left_radius_unselected);
                if (child instanceof TextView) {
                    ((TextView) child).setTextColor(ContextCompat.getColor(getContext(), R.color.gjj_text_blue));
                }
            }
        } else if (index > 0 && index < maxCount) {
            if (getSelectedIndex() == index) {
                child.setBackgroundResource(R.drawable.gjj_button_center_selected);
                if (child instanceof TextView) {
                    ((TextView) child).setTextColor(ContextCompat.getColor(getContext(), R.color.gjj_white));
                }
            } else {
                child.setBackgroundResource(R.drawable.gjj_button_center_unselected);
                if (child instanceof TextView) {
                    ((TextView) child).setTextColor(ContextCompat.getColor(getContext(), R.color.gjj_text_blue));
                }
            }
        } else if (index == maxCount) {
            if (getSelectedIndex() == index) {
                child.setBackgroundResource(R.drawable.gjj_button_right_radius_selected);
                if (child instanceof TextView) {
                    ((TextView) child).setTextColor(ContextCompat.getColor(getContext(), R.color.gjj_white));
                }
            } else {
                child.setBackgroundResource(R.drawable.gjj_button_right_radius_unselected);
                if (child instanceof TextView) {
                    ((TextView) child).setTextColor(ContextCompat.getColor(getContext(), R.color.gjj_text_blue));
                }
            }
        }
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int selectedIndex) {
        int oldIndex = this.selectedIndex;
        // The same index is a no-op with no callback; the field is updated before restyling
        // because setChildBackground compares against getSelectedIndex().
        if (oldIndex != selectedIndex) {
            this.selectedIndex = selectedIndex;
            // On the first selection oldIndex is -1: getChildAt(-1) returns null, and when
            // children exist no branch matches -1, so nothing is restyled.
            setChildBackground(getChildAt(oldIndex), oldIndex, false);
            setChildBackground(getChildAt(selectedIndex), selectedIndex, false);
            if (onTabButtonChangedListener != null) {
                onTabButtonChangedListener.onTabButtonChanged(oldIndex, selectedIndex);
            }
        }
    }

    public void setOnTabButtonChangedListener(OnTabButtonChangedListener onTabButtonChangedListener) {
        this.onTabButtonChangedListener = onTabButtonChangedListener;
    }

    public interface OnTabButtonChangedListener {
        void onTabButtonChanged(int oldIndex, int newIndex);
    }
}
