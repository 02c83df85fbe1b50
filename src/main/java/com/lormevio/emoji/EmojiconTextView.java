package com.lormevio.emoji;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView for user text that may hold emoji (forum posts, comments, chat messages). The emoji are
 * plain Unicode and are drawn by the system emoji font, so it behaves as a TextView.
 */
public class EmojiconTextView extends TextView {

    public EmojiconTextView(Context context) {
        super(context);
    }

    public EmojiconTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmojiconTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
