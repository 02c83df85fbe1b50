/*
 * Receives an image fetched for the page. It can be given null when the fetch or the decoding
 * fails.
 */
package com.lormevio.ui.WebView;

import android.graphics.Bitmap;

public interface IBitmapCallback {
    public void getVerifyBitmap(Bitmap bitmap);
}
