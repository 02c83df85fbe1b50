/*
 * Shows a fixed array of emoji as a seven-column grid of TextView cells and turns a tap on a cell
 * into a callback with the matching Emojicon. The constructor sets sizing, spacing, background,
 * adapter and click handling in one pass. The adapter reads the same array that the click handler
 * indexes, so the cell at position n is always mData[n].
 */
package com.lormevio.emoji;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

/**
 * Grid of emoji shown by {@link EmojiconsPopup}, in the order of the given array. A click on a
 * cell hands its {@link Emojicon} to the listener.
 */
public class EmojiconGridView extends GridView {

    private static final int COLUMNS = 7;

    public interface OnEmojiconClickedListener {
        void onEmojiconClicked(Emojicon emojicon);
    }

    private final Emojicon[] mData;
    private OnEmojiconClickedListener mOnEmojiconClickedListener;

    public EmojiconGridView(Context context, Emojicon[] data) {
        super(context);
        mData = data;
        // Spacing and padding are given in dp and multiplied by the screen density; at a density
        // of 2.0, 4 dp of vertical spacing becomes 8 px and the 6 dp top and bottom padding
        // becomes 12 px each.
        float density = getResources().getDisplayMetrics().density;
        setNumColumns(COLUMNS);
        setStretchMode(STRETCH_COLUMN_WIDTH);
        setVerticalSpacing((int) (4 * density));
        setPadding(0, (int) (6 * density), 0, (int) (6 * density));
        // With clipping off, rows scroll through the top and bottom padding instead of being cut
        // off at its edge.
        setClipToPadding(false);
        setBackgroundColor(Color.parseColor("#F5F5F5"));
        setAdapter(new EmojiAdapter());
        setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // If no listener is set, taps are ignored; the listener can be set or replaced at
                // any time after construction.
                if (mOnEmojiconClickedListener != null) {
                    mOnEmojiconClickedListener.onEmojiconClicked(mData[position]);
                }
            }
        });
    }

    public void setOnEmojiconClickedListener(OnEmojiconClickedListener listener) {
        mOnEmojiconClickedListener = listener;
    }

    private class EmojiAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mData.length;
        }

        @Override
        public Emojicon getItem(int position) {
            return mData[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled cell already has the style set below, so only a new cell is styled, but
            // every cell gets its text set.
            TextView cell = (TextView) convertView;
            if (cell == null) {
                cell = new TextView(parent.getContext());
                cell.setGravity(Gravity.CENTER);
                cell.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
                cell.setTextColor(Color.BLACK);
                int pad = (int) (6 * getResources().getDisplayMetrics().density);
                cell.setPadding(0, pad, 0, pad);
            }
            cell.setText(getItem(position).getEmoji());
            return cell;
        }
    }
}
