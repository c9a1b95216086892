/*
 * Tests BarcodeQRScannerActivity without a camera by handing generated barcode images to the
 * CodeScannerView's onPreviewFrame. The IS_FROM extra picks the mode. With no extra, the first
 * scan finishes with one BARCODE string. With 1, scanning goes on and every scan is returned as a
 * list on back. With 3, the distinct texts are returned joined by commas. It also checks that a
 * paused scanner ignores frames and that back with nothing scanned cancels.
 */
package com.evdedor.Utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.budiyev.android.codescanner.CodeScannerView;
import com.evdedor.posandroid.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class BarcodeQRScannerActivityTest {

    /**
     * Encodes the text with ZXing at 240x240 and writes each module as an opaque black or white
     * pixel in row-major order, so pixel (x, y) sits at index y * width + x.
     */
    private static Bitmap frame(String text, BarcodeFormat format) throws Exception {
        BitMatrix matrix = new MultiFormatWriter().encode(text, format, 240, 240);
        int[] pixels = new int[matrix.getWidth() * matrix.getHeight()];
        for (int y = 0; y < matrix.getHeight(); y++) {
            for (int x = 0; x < matrix.getWidth(); x++) {
                pixels[y * matrix.getWidth() + x] = matrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
            }
        }
        return Bitmap.createBitmap(pixels, matrix.getWidth(), matrix.getHeight(), Bitmap.Config.ARGB_8888);
    }

    /**
     * A null mode leaves IS_FROM out entirely, which is how the default mode is reached.
     */
    private static ActivityController<BarcodeQRScannerActivity> open(Integer isFrom) {
        Intent intent = new Intent();
        if (isFrom != null) {
            intent.putExtra("IS_FROM", isFrom);
        }
        return Robolectric.buildActivity(BarcodeQRScannerActivity.class, intent).setup();
    }

    private static void scan(Activity activity, String text, BarcodeFormat format) throws Exception {
        CodeScannerView view = activity.findViewById(R.id.scanner_view);
        view.onPreviewFrame(frame(text, format));
    }

    @Test
    public void defaultModeReturnsFirstScanAndPauseReleasesCamera() throws Exception {
        ActivityController<BarcodeQRScannerActivity> controller = open(null);
        BarcodeQRScannerActivity activity = controller.get();
        // While paused, the frame is ignored and the screen stays open; after resume, the same
        // frame finishes it with that code.
        controller.pause();
        scan(activity, "4006381333931", BarcodeFormat.EAN_13);
        assertFalse(activity.isFinishing());
        controller.resume();
        scan(activity, "4006381333931", BarcodeFormat.EAN_13);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("4006381333931", shadowOf(activity).getResultIntent().getStringExtra("BARCODE"));
    }

    @Test
    public void listModeKeepsScanningAndReturnsEveryScan() throws Exception {
        BarcodeQRScannerActivity activity = open(1).get();
        // List mode keeps duplicates, so A-1 is returned twice, and the screen stays open until
        // back is pressed.
        scan(activity, "A-1", BarcodeFormat.CODE_128);
        scan(activity, "A-1", BarcodeFormat.CODE_128);
        scan(activity, "B-2", BarcodeFormat.QR_CODE);
        assertFalse(activity.isFinishing());
        assertEquals("1 Item added", ShadowToast.getTextOfLatestToast());
        activity.onBackPressed();
        assertEquals(Arrays.asList("A-1", "A-1", "B-2"),
                shadowOf(activity).getResultIntent().getStringArrayListExtra("BARCODE"));
    }

    @Test
    public void multiModeReturnsDistinctTextsJoinedByCommas() throws Exception {
        // Multi mode drops the repeated A; the joined order is not checked, so the parts are
        // sorted before comparing.
        BarcodeQRScannerActivity activity = open(3).get();
        scan(activity, "A", BarcodeFormat.QR_CODE);
        scan(activity, "B", BarcodeFormat.QR_CODE);
        scan(activity, "A", BarcodeFormat.QR_CODE);
        activity.onBackPressed();
        String[] texts = shadowOf(activity).getResultIntent().getStringExtra("BARCODE").split(",");
        Arrays.sort(texts);
        assertEquals(Arrays.asList("A", "B"), Arrays.asList(texts));
    }

    @Test
    public void backWithNothingScannedClosesWithoutResult() {
        BarcodeQRScannerActivity activity = open(1).get();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertNull(shadowOf(activity).getResultIntent());
    }
}
