/*
 * Stand-in for com.budiyev.android:code-scanner's preview view (see CodeScanner). The camera's
 * frames are handed to it with onPreviewFrame.
 */
package com.budiyev.android.codescanner;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;

public class CodeScannerView extends View {
    CodeScanner scanner;

    public CodeScannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** One camera frame; decoded while the scanner's preview runs. */
    public void onPreviewFrame(Bitmap frame) {
        if (scanner != null) {
            scanner.decode(frame);
        }
    }
}
