package com.lormevio.emoji;

/**
 * One emoji of the emoji panel: the text that is inserted into an input when it is clicked.
 */
public class Emojicon {

    private String mEmoji;

    private Emojicon(String emoji) {
        mEmoji = emoji;
    }

    /**
     * An emoji from one code point; code points above U+FFFF become a surrogate pair.
     */
    public static Emojicon fromCodePoint(int codePoint) {
        return new Emojicon(new String(Character.toChars(codePoint)));
    }

    /**
     * An emoji from a single BMP char.
     */
    public static Emojicon fromChar(char ch) {
        return new Emojicon(String.valueOf(ch));
    }

    /**
     * An emoji made of several chars, e.g. a digit followed by the combining keycap U+20E3.
     */
    public static Emojicon fromChars(String chars) {
        return new Emojicon(chars);
    }

    public String getEmoji() {
        return mEmoji;
    }
}
