/*
 * Runs a scan screen whose picture comes from an outside camera or gallery app rather than a live
 * preview. openCamera and openAlbum start those apps. onActivityResult checks the reply,
 * getPicture turns it into a Bitmap, decodeQRCode reads the QR text and handleResult dispatches on
 * it. Sign-in codes go through sign, which takes a position from getLastLocation before calling
 * ScanLogic.getSign. Web codes go through openWeb, which also closes this screen. A missing
 * picture or unreadable code ends in a toast or dialog, leaving the two buttons for another try.
 */
package com.dordator.android.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.dordator.android.Logic.ScanLogic;
import com.dordator.android.R;
import com.dordator.android.app.GlobalPamas;
import com.dordator.android.model.response.RequestBaseResult;
import com.dordator.android.utility.Log;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.RGBLuminanceSource;

import java.io.InputStream;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;

/**
 * 扫一扫。The picture comes from the camera app (ACTION_IMAGE_CAPTURE, opened at once) or from the
 * album (ACTION_GET_CONTENT); its QR code is read with zxing and acted on here:
 * an activity sign-in code (SCAN_SIGN_URL) is signed through ScanLogic.getSign with the current
 * position, a scan-login code (SCAN_URL) and any other company page (SCAN_BASE) open in
 * HtmlViewActivity (the login page with SCAN_APPROVE added), any other text is only shown.
 * The callers start this screen for result but read no result from it.
 */
public class CaptureActivity extends BaseActivity {

    private static final String LOG_TAG = "CaptureActivity";
    /**
     * Request codes tell the two sources apart in onActivityResult, which ignores results for any
     * other code.
     */
    private static final int REQUEST_CAMERA = 1;
    private static final int REQUEST_ALBUM = 2;
    /**
     * Album pictures are scaled down to at most this many pixels a side before decoding.
     */
    private static final int MAX_DECODE_SIDE = 1280;

    private Button btn_scan_camera;
    private Button btn_scan_album;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        setHeadTitle(getString(R.string.capture_title));
        setHeadBackBtn();

        btn_scan_camera = (Button) findViewById(R.id.btn_scan_camera);
        btn_scan_album = (Button) findViewById(R.id.btn_scan_album);
        btn_scan_camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCamera();
            }
        });
        btn_scan_album.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAlbum();
            }
        });

        // The camera opens at once; after a failed read the buttons start another try.
        if (savedInstanceState == null) {
            // Skipped when the activity is recreated from saved state, so a rotation does not
            // launch a second camera request.
            openCamera();
        }
    }

    private void openCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        try {
            startActivityForResult(intent, REQUEST_CAMERA);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            // No app handles the intent, so a toast replaces the crash startActivityForResult
            // would cause.
            Toast.makeText(this, R.string.capture_no_camera, Toast.LENGTH_SHORT).show();
        }
    }

    private void openAlbum() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        try {
            startActivityForResult(intent, REQUEST_ALBUM);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            Toast.makeText(this, R.string.capture_no_album, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CAMERA && requestCode != REQUEST_ALBUM) {
            return;
        }
        // A cancelled pick or an empty reply returns silently and keeps the screen open.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        Bitmap bitmap = getPicture(data);
        if (bitmap == null) {
            Toast.makeText(this, R.string.capture_no_picture, Toast.LENGTH_SHORT).show();
            return;
        }
        String text = decodeQRCode(bitmap);
        if (text == null) {
            showConfirmDialog(getString(R.string.text_tishi), getString(R.string.capture_not_found));
            return;
        }
        handleResult(text);
    }

    /**
     * The camera app's picture ("data" extra) or the picked image (data's Uri).
     */
    private Bitmap getPicture(Intent data) {
        Bundle extras = data.getExtras();
        // The camera app, started without EXTRA_OUTPUT, returns a thumbnail Bitmap under "data".
        // An album pick has no such extra and falls through to its Uri.
        if (extras != null && extras.get("data") instanceof Bitmap) {
            return (Bitmap) extras.get("data");
        }
        Uri uri = data.getData();
        if (uri == null) {
            return null;
        }
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // This first pass reads only the image bounds, with no pixels, so the sample size can
            // be chosen before any bitmap memory is allocated.
            options.inJustDecodeBounds = true;
            InputStream in = getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, options);
            in.close();

            // Doubles the sample until both sides fit. For a 4000×3000 photo: at 2 the width is
            // 2000, too big; at 4 the sides are 1000 and 750, so the picture is decoded at about
            // 1000×750.
            int sample = 1;
            while (options.outWidth / sample > MAX_DECODE_SIDE || options.outHeight / sample > MAX_DECODE_SIDE) {
                sample *= 2;
            }
            BitmapFactory.Options decode = new BitmapFactory.Options();
            decode.inSampleSize = sample;
            in = getContentResolver().openInputStream(uri);
            // Opens a fresh stream, because the bounds pass has already consumed the first one.
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, decode);
            in.close();
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The text of the QR code in the picture, or null when none can be read.
     */
    private String decodeQRCode(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // getPixels fills width*height ARGB ints row by row, with a stride equal to the width,
        // which is the layout RGBLuminanceSource reads.
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);

        RGBLuminanceSource source = new RGBLuminanceSource(width, height, pixels);
        BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(source));

        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        // The hints restrict the reader to QR codes, ask for a slower and more thorough search,
        // and read the payload as UTF-8.
        hints.put(DecodeHintType.POSSIBLE_FORMATS, EnumSet.of(BarcodeFormat.QR_CODE));
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        try {
            Result result = new MultiFormatReader().decode(binaryBitmap, hints);
            return result.getText();
        } catch (ReaderException e) {
            Log.log(LOG_TAG, "no QR code: " + e);
            return null;
        }
    }

    private void handleResult(String text) {
        // Trimmed so surrounding spaces or line breaks in the payload do not reach the checks or
        // the built URL.
        String code = text.trim();
        Log.log(LOG_TAG, "scan: " + code);
        // The branches are tried in this order, so text matching several substrings takes the
        // first. The sign and general branches also check the host with isCompanyUrl; the login
        // branch matches on text alone.
        if (code.contains(GlobalPamas.SCAN_SIGN_URL) && isCompanyUrl(code)) {
            // 活动签到：the code is the sign URL.
            new ScanLogic(this).getScan();
            sign(code);
        } else if (code.contains(GlobalPamas.SCAN_URL)) {
            // 扫码登录：the login page, marked as opened from the phone.
            new ScanLogic(this).getScan();
            // Appends the flag with the right separator: "/login" becomes "/login?" plus
            // SCAN_APPROVE, and "/login?id=5" becomes "/login?id=5&" plus SCAN_APPROVE.
            String url = code + (code.contains("?") ? "&" : "?") + GlobalPamas.SCAN_APPROVE;
            openWeb(url);
        } else if (code.contains(GlobalPamas.SCAN_BASE) && isCompanyUrl(code)) {
            new ScanLogic(this).getScan();
            openWeb(code);
        } else {
            showConfirmDialog(getString(R.string.capture_result_title), code);
        }
    }

    /**
     * Whether the code's host is the company domain SCAN_BASE (or one under it) or the OA server's.
     */
    private static boolean isCompanyUrl(String code) {
        // Text without a scheme and authority, such as plain words, parses to a null host and is
        // rejected.
        String host = Uri.parse(code).getHost();
        if (host == null) {
            return false;
        }
        host = host.toLowerCase();
        // Accepts the exact domain or a subdomain, as in "m." plus SCAN_BASE. A host that merely
        // ends in the same letters without the dot fails.
        return host.equals(GlobalPamas.SCAN_BASE) || host.endsWith("." + GlobalPamas.SCAN_BASE)
                || host.equalsIgnoreCase(Uri.parse(GlobalPamas.BASE_URL_MY).getHost());
    }

    private void openWeb(String url) {
        Intent intent = new Intent(this, HtmlViewActivity.class);
        intent.putExtra("gotoURL", url);
        intent.putExtra("typeID", 101);
        startActivity(intent);
        // Closing here means back from the web page returns to the caller, not to the scan screen.
        finish();
    }

    private void sign(String url) {
        // With no known position, 0 and 0 are sent as the coordinates.
        double longitude = 0;
        double latitude = 0;
        Location location = getLastLocation();
        if (location != null) {
            longitude = location.getLongitude();
            latitude = location.getLatitude();
        }
        showWaitDialog();
        // The anonymous subclass handles this one request, closing the wait dialog before it shows
        // the success or error dialog.
        ScanLogic logic = new ScanLogic(this) {
            @Override
            public void requestOk() {
                dismissDialog();
                showConfirmFinishDialog(getString(R.string.capture_sign_success));
            }

            @Override
            public void requestError(RequestBaseResult errorResult) {
                dismissDialog();
                dealErrorMsg(getString(R.string.text_tishi), errorResult, false);
            }
        };
        logic.getSign(url, longitude, latitude, GlobalPamas.scan_approved_position);
    }

    /**
     * The newest position the host's location providers know, or null.
     */
    private Location getLastLocation() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) {
            return null;
        }
        Location best = null;
        // getProviders(true) lists only enabled providers, and the fix with the latest timestamp
        // wins.
        for (String provider : locationManager.getProviders(true)) {
            try {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            } catch (SecurityException e) {
                // A provider refused for lack of location permission is skipped. If every provider
                // is refused, the result is null.
                e.printStackTrace();
            }
        }
        return best;
    }
}
