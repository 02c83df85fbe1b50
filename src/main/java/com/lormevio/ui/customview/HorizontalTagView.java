package com.lormevio.ui.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import java.util.List;

/**
 * A horizontally scrolling row of {@link TagTextView}s. The first tag added with {@link #addTag}
 * stays last: later tags are put in front of it with {@link #addSecondLastTag(TagTextView)}.
 */
public class HorizontalTagView extends HorizontalScrollView {

    private LinearLayout mTagLayout;

    public HorizontalTagView(Context context) {
        super(context);
        init(context);
    }

    public HorizontalTagView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setHorizontalScrollBarEnabled(false);
        mTagLayout = new LinearLayout(context);
        mTagLayout.setOrientation(LinearLayout.HORIZONTAL);
        mTagLayout.setGravity(Gravity.CENTER_VERTICAL);
        addView(mTagLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    /** Adds the tag at the end of the row. */
    public void addTag(TagTextView tag) {
        mTagLayout.addView(tag, newTagParams());
    }

    /** Adds the tag in front of the last one. */
    public void addSecondLastTag(TagTextView tag) {
        mTagLayout.addView(tag, Math.max(mTagLayout.getChildCount() - 1, 0), newTagParams());
    }

    /** Adds the tags, in list order, in front of the last one. */
    public void addSecondLastTags(List<TagTextView> tags) {
        for (TagTextView tag : tags) {
            addSecondLastTag(tag);
        }
    }

    /** Whether a tag with exactly this text is in the row. */
    public boolean isTagExists(String text) {
        for (int i = 0; i < mTagLayout.getChildCount(); i++) {
            if (((TagTextView) mTagLayout.getChildAt(i)).getText().toString().equals(text)) {
                return true;
            }
        }
        return false;
    }

    private LinearLayout.LayoutParams newTagParams() {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.rightMargin = (int) (10 * getResources().getDisplayMetrics().density);
        return params;
    }
}
