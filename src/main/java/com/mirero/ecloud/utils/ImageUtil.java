package com.mirero.ecloud.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;

import com.dordator.android.utility.ImageTools;
import com.mirero.ecloud.ECloudApp;
import com.mirero.ecloud.R;
import com.mirero.ecloud.model.ChatMemberModel;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Picture helpers of the IM part: decoding and scaling picture files, the compressed copies that
 * are sent or uploaded, rounded and grey avatars, the default avatar for a user's presence, the
 * composed icon of a group and the icon of a file by its extension.
 */
public class ImageUtil {

	private static final String TAG = "ImageUtil";

	/** Longest side of a picture decoded for display in a screen (getSmallBitmap). */
	private static final int SMALL_WIDTH = 480;
	private static final int SMALL_HEIGHT = 800;

	/** Longest side of a picture decoded by decodeImage (logos and article pictures). */
	private static final int DECODE_MAX_SIDE = 800;

	/** A picture sent in a chat is compressed until it is at most this many bytes. */
	private static final int CHAT_IMAGE_MAX_BYTES = 100 * 1024;

	/** A flight picture is scaled to this longest side and compressed to at most this many bytes. */
	private static final int FLY_IMAGE_MAX_SIDE = 1280;
	private static final int FLY_IMAGE_MAX_BYTES = 300 * 1024;

	/** Side of one member picture in a group icon, and the gap between them. */
	private static final int GROUP_CELL = 60;
	private static final int GROUP_GAP = 4;

	/**
	 * Reads a picture file scaled to fit width x height (the picture keeps its proportions); null
	 * when the file is missing or cannot be decoded.
	 */
	public static Bitmap resizeBitmap(File file, int width, int height) {
		if (file == null || !file.exists()) {
			return null;
		}
		String path = file.getAbsolutePath();
		Bitmap decoded = ScalingUtilities.decodeFile(path, width, height, ScalingUtilities.ScalingLogic.FIT);
		if (decoded == null) {
			return null;
		}
		if (decoded.getWidth() <= width && decoded.getHeight() <= height) {
			return decoded;
		}
		Bitmap scaled = ScalingUtilities.createScaledBitmap(decoded, width, height, ScalingUtilities.ScalingLogic.FIT);
		if (scaled != decoded) {
			decoded.recycle();
		}
		return scaled;
	}

	/**
	 * Decodes a picture file for showing it in a screen: sub-sampled so that it is not much larger
	 * than 480 x 800. Null when the file cannot be decoded.
	 */
	public static Bitmap getSmallBitmap(String filePath) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);
		options.inSampleSize = calculateInSampleSize(options, SMALL_WIDTH, SMALL_HEIGHT);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(filePath, options);
	}

	/**
	 * Decodes a downloaded picture (a service account's logo or an article's picture), sub-sampled
	 * to a longest side of about 800 pixels. Null when the file cannot be decoded.
	 */
	public static Bitmap decodeImage(String path) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, options);
			options.inSampleSize = calculateInSampleSize(options, DECODE_MAX_SIDE, DECODE_MAX_SIDE);
			options.inJustDecodeBounds = false;
			return BitmapFactory.decodeFile(path, options);
		} catch (OutOfMemoryError e) {
			Log.e(TAG, "decodeImage " + path, e);
			return null;
		}
	}

	/** The largest power of two by which the picture can be sub-sampled and still cover reqWidth x reqHeight. */
	private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		int height = options.outHeight;
		int width = options.outWidth;
		int inSampleSize = 1;
		if (height > reqHeight || width > reqWidth) {
			int halfHeight = height / 2;
			int halfWidth = width / 2;
			while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
				inSampleSize *= 2;
			}
		}
		return inSampleSize;
	}

	/**
	 * The rotation, in degrees (0, 90, 180 or 270), that the camera recorded in the picture's
	 * EXIF data; 0 when there is none.
	 */
	public static int readPictureDegree(String path) {
		return ImageTools.readPictureDegree(path);
	}

	/** A copy of the bitmap turned clockwise by degree; null for a null bitmap. */
	public static Bitmap adjustPhotoRotation(Bitmap bm, int degree) {
		if (bm == null) {
			return null;
		}
		Matrix m = new Matrix();
		m.setRotate(degree, (float) bm.getWidth() / 2, (float) bm.getHeight() / 2);
		try {
			Bitmap rotated = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), m, true);
			if (rotated != bm) {
				bm.recycle();
			}
			return rotated;
		} catch (OutOfMemoryError e) {
			Log.e(TAG, "adjustPhotoRotation", e);
			return bm;
		}
	}

	/**
	 * Saves the picture of a chat message as a JPEG named fileName in dirPath, lowering the
	 * quality until it is at most 100 KB. Returns the path of the saved file, or null when the
	 * bitmap is null or the file cannot be written.
	 */
	public static String compressImage(Bitmap image, String dirPath, String fileName) {
		return saveJpeg(image, dirPath, fileName, CHAT_IMAGE_MAX_BYTES);
	}

	/**
	 * Saves a flight picture for upload as a JPEG named fileName in dirPath: scaled down to a
	 * longest side of 1280 pixels and compressed to at most 300 KB. Returns the path of the saved
	 * file, or null when the bitmap is null or the file cannot be written.
	 */
	public static String compressImages(Bitmap image, String dirPath, String fileName) {
		if (image == null) {
			return null;
		}
		Bitmap scaled = image;
		int longest = Math.max(image.getWidth(), image.getHeight());
		if (longest > FLY_IMAGE_MAX_SIDE) {
			float scale = (float) FLY_IMAGE_MAX_SIDE / longest;
			scaled = Bitmap.createScaledBitmap(image, Math.max(1, Math.round(image.getWidth() * scale)),
					Math.max(1, Math.round(image.getHeight() * scale)), true);
		}
		String path = saveJpeg(scaled, dirPath, fileName, FLY_IMAGE_MAX_BYTES);
		if (scaled != image) {
			scaled.recycle();
		}
		return path;
	}

	private static String saveJpeg(Bitmap image, String dirPath, String fileName, int maxBytes) {
		if (image == null) {
			return null;
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int quality = 90;
		image.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		while (baos.size() > maxBytes && quality > 10) {
			quality -= 10;
			baos.reset();
			image.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		}
		File dir = new File(dirPath);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File file = new File(dir, fileName);
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file);
			baos.writeTo(fos);
			fos.flush();
		} catch (IOException e) {
			Log.e(TAG, "saveJpeg " + file, e);
			return null;
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return file.getAbsolutePath();
	}

	/** A copy of the bitmap with its corners rounded by roundPx pixels; null for a null bitmap. */
	public static Bitmap toRoundCorner(Bitmap bitmap, float roundPx) {
		if (bitmap == null) {
			return null;
		}
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		final Paint paint = new Paint();
		final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		final RectF rectF = new RectF(rect);
		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(0xff424242);
		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	/** A grey copy of the bitmap (the avatar of a user who is not online); null for a null bitmap. */
	public static Bitmap getGray(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		Bitmap gray = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(gray);
		Paint paint = new Paint();
		ColorMatrix cm = new ColorMatrix();
		cm.setSaturation(0);
		paint.setColorFilter(new ColorMatrixColorFilter(cm));
		canvas.drawBitmap(bitmap, 0, 0, paint);
		return gray;
	}

	/**
	 * The default avatar of a user without a picture, by sex (1 woman, otherwise man) and
	 * presence: the plain one while the user is online or busy, the "leave" (away) one while the
	 * user is offline (0) or away (3).
	 */
	public static int getUserStatusRes(int userid, int sex) {
		int status = ECloudApp.i().getUserOnLineType(userid);
		boolean away = status == 0 || status == 3;
		if (sex == 1) {
			return away ? R.drawable.lady_leave : R.drawable.lady;
		}
		return away ? R.drawable.man_leave : R.drawable.man;
	}

	/**
	 * The icon of a group: the pictures of its first four members in a 2 x 2 grid (one member:
	 * one picture; two: side by side; three: one above two). A member without a downloaded picture
	 * shows the default avatar of getUserStatusRes. Null when the group has no members.
	 */
	public static Bitmap createCGroupIcon(ArrayList<ChatMemberModel> members, ECloudApp app) {
		if (members == null || members.isEmpty()) {
			return null;
		}
		int count = Math.min(4, members.size());
		int side = GROUP_CELL * 2 + GROUP_GAP * 3;
		Bitmap icon = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(icon);
		canvas.drawColor(0xffdddddd);
		Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
		for (int i = 0; i < count; i++) {
			ChatMemberModel member = members.get(i);
			Bitmap avatar = FileHelper.readUserAlbum(member.getUserid(), GROUP_CELL, GROUP_CELL, 1);
			if (avatar == null) {
				avatar = BitmapFactory.decodeResource(app.getResources(),
						getUserStatusRes(member.getUserid(), member.getSex()));
			}
			if (avatar == null) {
				continue;
			}
			int left;
			int top;
			if (count == 1) {
				left = (side - GROUP_CELL) / 2;
				top = (side - GROUP_CELL) / 2;
			} else if (count == 2) {
				left = GROUP_GAP + i * (GROUP_CELL + GROUP_GAP);
				top = (side - GROUP_CELL) / 2;
			} else if (count == 3 && i == 0) {
				left = (side - GROUP_CELL) / 2;
				top = GROUP_GAP;
			} else {
				int cell = count == 3 ? i + 1 : i;
				left = GROUP_GAP + (cell % 2) * (GROUP_CELL + GROUP_GAP);
				top = GROUP_GAP + (cell / 2) * (GROUP_CELL + GROUP_GAP);
			}
			Rect dst = new Rect(left, top, left + GROUP_CELL, top + GROUP_CELL);
			canvas.drawBitmap(avatar, null, dst, paint);
		}
		return icon;
	}

	/**
	 * The icon of a file by its extension, with the extension lists (R.array.fileEnding*) that
	 * the chat uses to open files; file_icon for any other file.
	 */
	public static int getFileIcon(String fileName, Context context) {
		if (fileName == null) {
			return R.drawable.file_icon;
		}
		String name = fileName.toLowerCase(Locale.US);
		if (endsWithOneOf(name, context, R.array.fileEndingImage)) {
			return R.drawable.im_file_image;
		} else if (endsWithOneOf(name, context, R.array.fileEndingWebText)) {
			return R.drawable.im_file_web;
		} else if (endsWithOneOf(name, context, R.array.fileEndingPackage)) {
			return R.drawable.im_file_apk;
		} else if (endsWithOneOf(name, context, R.array.fileEndingAudio)) {
			return R.drawable.im_file_audio;
		} else if (endsWithOneOf(name, context, R.array.fileEndingVideo)) {
			return R.drawable.im_file_video;
		} else if (endsWithOneOf(name, context, R.array.fileEndingText)) {
			return R.drawable.im_file_text;
		} else if (endsWithOneOf(name, context, R.array.fileEndingPdf)) {
			return R.drawable.im_file_pdf;
		} else if (endsWithOneOf(name, context, R.array.fileEndingWord)) {
			return R.drawable.im_file_word;
		} else if (endsWithOneOf(name, context, R.array.fileEndingExcel)) {
			return R.drawable.im_file_excel;
		} else if (endsWithOneOf(name, context, R.array.fileEndingPPT)) {
			return R.drawable.im_file_ppt;
		}
		return R.drawable.file_icon;
	}

	private static boolean endsWithOneOf(String name, Context context, int arrayId) {
		for (String ending : context.getResources().getStringArray(arrayId)) {
			if (name.endsWith(ending)) {
				return true;
			}
		}
		return false;
	}
}
