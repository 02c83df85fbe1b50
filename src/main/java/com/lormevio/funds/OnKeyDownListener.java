/*
 * Single-method contract that passes a key code and key event onward, returning a boolean.
 */
package com.lormevio.funds;

import android.view.KeyEvent;

public interface OnKeyDownListener {
    boolean onKeyDown(int keyCode, KeyEvent event);
}
