/*
 * Scans barcodes and QR codes with the camera in a dimmed floating window and returns the decoded
 * texts as the "BARCODE" result extra. The IS_FROM extra picks the mode: list (1) and multi (3)
 * keep scanning and collect every decode. Any other value finishes after the first decode. Every
 * decode goes into scannedItems, and onBackPressed returns them through returnResult when there
 * are any. An info button swaps the camera view for a bundled help page, and the close button
 * swaps back.
 */
package com.evdedor.Utility;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.budiyev.android.codescanner.CodeScanner;
import com.budiyev.android.codescanner.CodeScannerView;
import com.budiyev.android.codescanner.DecodeCallback;
import com.google.zxing.Result;
import com.evdedor.classes.AllFunction;
import com.evdedor.posandroid.R;

import java.util.ArrayList;
import java.util.HashSet;

public class BarcodeQRScannerActivity extends AppCompatActivity {
    private CodeScanner codeScanner;
    private boolean webViewShown = false;
    private int sourceType = 0;
    /**
     * Mode values compared with sourceType; a missing IS_FROM leaves 0, which behaves like single
     * mode (2).
     */
    private int listMode = 1;
    private int singleMode = 2;
    private int multiMode = 3;
    /**
     * Created in onCreate before any callback can fire, so onBackPressed can read its size.
     */
    private ArrayList<String> scannedItems;

    public BarcodeQRScannerActivity() {
    }

    @Override
    public void onBackPressed() {
        // With nothing scanned, plain back closes without setting a result, so the caller gets
        // RESULT_CANCELED.
        if (scannedItems.size() > 0) {
            returnResult();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // The theme and the no-title feature must be set before super.onCreate and setContentView.
        AllFunction.applyTheme(this);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);


        getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND,
                WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Tablet: three quarters of the height and half the width, e.g. 1600x2560 gives 800x1920.
        // Phone: height minus height/2.15 and nine tenths of the width, e.g. 1080x2000 gives
        // (int)(2000 - 930.23) = 1069 high and 972 wide.
        if (AllFunction.isTablet(this)){
            params.alpha = 1.0f;
            params.dimAmount = 0.5f;

            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            int height = dm.heightPixels;
            int width = dm.widthPixels;
            params.height = height - (height / 4);
            params.width = width - (width / 2);
            this.getWindow().setAttributes(params);
            this.getWindow().setLayout(params.width, params.height);
        }
        else {
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            int height = dm.heightPixels;
            int width = dm.widthPixels;

            params.alpha = 1.0f;
            params.dimAmount = 0.5f;
            params.height = (int) (height - (height / 2.15));
            params.width = width - (width / 10);
            this.getWindow().setAttributes(params);
            this.getWindow().setLayout(params.width, params.height);
        }

        scannedItems = new ArrayList<String>();

        setContentView(R.layout.barcode_scan);

        if (getIntent().hasExtra("IS_FROM")) {
            sourceType = getIntent().getIntExtra("IS_FROM", 0);
        }

        final CodeScannerView scannerView = findViewById(R.id.scanner_view);
        final ImageView closeScan = findViewById(R.id.ivClose);
        final ImageView infoScan = findViewById(R.id.ivInfo);
        final WebView scanDetailWebView = findViewById(R.id.webView);

        codeScanner = new CodeScanner(this, scannerView);
        codeScanner.setDecodeCallback(new DecodeCallback() {
            @Override
            public void onDecoded(final Result result) {
                // Decode results are delivered off the UI thread, so list changes, toasts and
                // finishing are moved onto it.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        if (sourceType == listMode || sourceType == multiMode) {

                            // Restarting the preview lets scanning continue after each decode in
                            // list and multi modes.
                            codeScanner.stopPreview();
                            codeScanner.startPreview();
                            scannedItems.add(result.getText());
                            Toast.makeText(BarcodeQRScannerActivity.this, "1 Item added", Toast.LENGTH_SHORT).show();
                        } else {
                            // Single mode: the item is added first, so onBackPressed sees a
                            // non-empty list and returns it.
                            scannedItems.add(result.getText());
                            onBackPressed();
                        }
                    }
                });
            }
        });
        // Tapping the preview restarts it, e.g. after it stopped on a decode.
        scannerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                codeScanner.startPreview();
            }
        });

        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        closeScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Visible scanner means close the screen; otherwise the help page is showing and
                // the scanner is restored instead.
                if (scannerView.getVisibility() == View.VISIBLE) {
                    codeScanner.releaseResources();
                    BarcodeQRScannerActivity.this.onBackPressed();

                } else {
                    codeScanner.startPreview();
                    scannerView.setVisibility(View.VISIBLE);
                    scanDetailWebView.setVisibility(View.GONE);
                    infoScan.setVisibility(View.VISIBLE);
                }
            }
        });

        infoScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The camera is released while the help page covers the scanner; the close button
                // restarts it.
                codeScanner.releaseResources();
                scannerView.setVisibility(View.GONE);
                scanDetailWebView.setVisibility(View.VISIBLE);
                infoScan.setVisibility(View.GONE);
                // The page loads only on the first open, and the loaded WebView is reused on later
                // opens.
                if (!webViewShown) {
                    webViewShown = true;
                    WebSettings webSettings = scanDetailWebView.getSettings();
                    webSettings.setJavaScriptEnabled(true);
                    scanDetailWebView.loadUrl("file:///android_asset/SupportedFormatQRCode.html");
                }
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Releasing on pause and restarting the preview on resume keep the camera held only while
        // the screen is in front.
        codeScanner.releaseResources();
    }

    @Override
    public void onResume() {
        super.onResume();
        codeScanner.startPreview();
    }

    //Close the activity on screen touch
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returns collected scans if any, else closes, the same as the back key.
        onBackPressed();
        return super.onTouchEvent(event);
    }

    private void returnResult() {
        Intent returnIntent = new Intent();
        // List mode returns the ArrayList with duplicates and scan order kept.
        if (sourceType == listMode) {
            returnIntent.putExtra("BARCODE", scannedItems);
        } else if (sourceType == multiMode) {

            // Multi mode removes duplicates through a HashSet, which loses scan order, then joins
            // with commas: scans A, B, A give "A,B" or "B,A".
            HashSet<String> hashSet = new HashSet<String>(scannedItems);
            scannedItems.clear();
            scannedItems.addAll(hashSet);

            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < scannedItems.size(); i++) {
                if (i == 0) {
                    builder.append(scannedItems.get(i));
                } else {
                    builder.append("," + scannedItems.get(i));
                }
            }
            returnIntent.putExtra("BARCODE", builder.toString());
        } else {
            // Single mode returns only the first scan; reached only from onBackPressed with a
            // non-empty list.
            returnIntent.putExtra("BARCODE", scannedItems.get(0));
        }

        setResult(RESULT_OK, returnIntent);
        finish();
    }
}
