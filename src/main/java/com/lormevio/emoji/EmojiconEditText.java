package com.lormevio.emoji;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * EditText that takes the emoji of {@link EmojiconsPopup}. The emoji are plain Unicode inserted by
 * the popup's click listener and drawn by the system emoji font, so it behaves as an EditText.
 */
public class EmojiconEditText extends EditText {

    public EmojiconEditText(Context context) {
        super(context);
    }

    public EmojiconEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmojiconEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
