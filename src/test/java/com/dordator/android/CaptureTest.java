/*
 * Checks the scan-login path from the "me" page. The capture screen asks for a camera picture, and
 * the test answers with a QR code it renders itself. The web page screen must then open with the
 * code's address plus "&mobile=1". Servers runs once for the whole class, and native graphics
 * keeps the bitmap's pixels real for the reader.
 */
package com.dordator.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.provider.MediaStore;

import com.dordator.android.activity.CaptureActivity;
import com.dordator.android.activity.HtmlViewActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

import standin.Host;
import standin.Servers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the picture's pixels must be real for the QR reader
public class CaptureTest {

	@BeforeClass
	public static void up() throws Exception {
		Servers.start();
	}

	@AfterClass
	public static void down() {
		Servers.stop();
	}

	/** A scan-login code photographed from the "me" page opens the login page marked as from the phone. */
	@Test
	public void scanLoginCode() throws Exception {
		Activity capture = MeTest.openFromMe(R.id.bt_scan, "capture", CaptureActivity.class);
		// The camera request is expected to be the next intent started on the application after
		// the capture screen opened; getNextStartedActivity also takes it off the queue.
		Intent camera = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());

		// the camera app hands back its picture of the code
		Intent picture = new Intent().putExtra("data", qr("https://sso.corp.example/login?sid=42"));
		// receiveResult delivers the result to the capture screen as if the camera had returned,
		// using the same request intent so it matches.
		Shadows.shadowOf(capture).receiveResult(camera, Activity.RESULT_OK, picture);
		Activity page = Host.follow(5000);
		assertTrue("page: " + page, page instanceof HtmlViewActivity);
		// The expected gotoURL is the scanned text unchanged, with "&mobile=1" added at its end.
		assertEquals("https://sso.corp.example/login?sid=42&mobile=1", page.getIntent().getStringExtra("gotoURL"));
	}

	/**
	 * Renders text as a QR code. Each set bit of QRCodeWriter's BitMatrix becomes a black pixel
	 * and each clear bit a white one, one pixel per cell. The bitmap is sized from the matrix
	 * itself rather than from the requested 300 by 300.
	 */
	private static Bitmap qr(String text) throws Exception {
		BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
		Bitmap bitmap = Bitmap.createBitmap(matrix.getWidth(), matrix.getHeight(), Bitmap.Config.ARGB_8888);
		for (int x = 0; x < matrix.getWidth(); x++) {
			for (int y = 0; y < matrix.getHeight(); y++) {
				bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
			}
		}
		return bitmap;
	}
}
