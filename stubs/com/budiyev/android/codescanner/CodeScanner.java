/*
 * Stand-in for com.budiyev.android:code-scanner, which is not served (a camera is a device).
 * Whoever plays the camera hands frames to the CodeScannerView as bitmaps; while the preview runs,
 * each frame is decoded with zxing core, and the first code found goes to the DecodeCallback on
 * the frame's thread. The preview then stops until startPreview is called again.
 */
package com.budiyev.android.codescanner;

import android.content.Context;
import android.graphics.Bitmap;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

public final class CodeScanner {
    private final MultiFormatReader reader = new MultiFormatReader();
    private DecodeCallback decodeCallback;
    private volatile boolean previewActive;

    public CodeScanner(Context context, CodeScannerView view) {
        view.scanner = this;
    }

    public void setDecodeCallback(DecodeCallback callback) {
        decodeCallback = callback;
    }

    public void startPreview() {
        previewActive = true;
    }

    public void stopPreview() {
        previewActive = false;
    }

    /** Lets the camera go; startPreview takes it again. */
    public void releaseResources() {
        stopPreview();
    }

    void decode(Bitmap frame) {
        if (!previewActive || decodeCallback == null) {
            return;
        }
        int width = frame.getWidth();
        int height = frame.getHeight();
        int[] pixels = new int[width * height];
        frame.getPixels(pixels, 0, width, 0, 0, width, height);
        Result result;
        try {
            result = reader.decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(width, height, pixels))));
        } catch (NotFoundException e) {
            return; // no code in this frame
        } finally {
            reader.reset();
        }
        previewActive = false;
        decodeCallback.onDecoded(result);
    }
}
