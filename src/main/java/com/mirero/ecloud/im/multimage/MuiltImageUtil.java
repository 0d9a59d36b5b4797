/*
 * Static helpers for the picker: formatting and reading file sizes, counting and collecting
 * selected items, and shrinking large images before sending. MAX_SELECT is used by the activity
 * both for the header's maximum and for refusing a tenth pick.
 */
package com.mirero.ecloud.im.multimage;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;

import com.mirero.ecloud.utils.ScalingUtilities;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class MuiltImageUtil {
	private static final String TAG = "MuiltImageUtil";
	public static final int MAX_SELECT = 9;

	/**
	 * Takes bytes and shows KB up to 1024 KB, otherwise MB with two decimals: 5120 bytes give
	 * "(5K)", and 3145728 bytes give 3072 KB, shown as "(3.00M)".
	 */
	public static String formatImageSize(long imageSize) {
		if (imageSize == 0) {
			return "原图";
		} else {
			double result = imageSize * 1.0 / 1024;
			if (result <= 1024) {
				return String.format("原图(%.0fK)", result);
			} else {
				return String.format("原图(%.2fM)", result / 1024);
			}
		}
	}

	/**
	 * 计算图片文件大小
	 */
	public static long calculateImageSize(String filePath) {
		// Returns 0 when the file is missing or opening or reading fails. The size comes from the
		// stream's available(), an int, so it stays within the int range.
		long size = 0;
		File file = new File(filePath);
		try {
			if (!file.exists()) {
				Log.e(TAG, "图片不存在:" + filePath);
			} else {
				InputStream is = new FileInputStream(file);
				size = is.available();
				is.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return size;
	}

	/**
	 * 获取选中的个数
	 */
	public static int getSelectedCount(List<PictureFolderItem> listData) {
		int count = 0;
		for (PictureFolderItem item : listData) {
			if (item.isSelected()) {
				count++;
			}
		}
		return count;
	}

	/**
	 * 将图片的地址存到队列中
	 */
	public static ArrayList<String> getSelectedPath(
			List<PictureFolderItem> listData) {
		// Paths keep list order, so images come before videos as loaded.
		ArrayList<String> selectedPath = new ArrayList<String>();
		for (PictureFolderItem item : listData) {
			if (item.isSelected()) {
				selectedPath.add(item.getFilePath());
			}
		}
		return selectedPath;
	}

	/**
	 * 将图片文件进行压缩
	 * 
	 * @param imageUrl
	 *            需要压缩的图片文件的保存路径
	 * @param destFolder
	 *            压缩之后保存到该文件夹
	 * @param ratio
	 *            压缩比率
	 * @return 返回压缩后的文件的保存路径
	 */
	public static String compressImageFile(String imageUrl, String destFolder,
			int ratio) {

		// Unmounted external storage returns null; every other normal outcome returns a path.
		String state = Environment.getExternalStorageState();
		if (!state.equals(Environment.MEDIA_MOUNTED)) {
			return null;
		}
		
		File inputImage = new File(imageUrl);
		// 文件大小不超过100kb
		if (inputImage.length() <= 100 * 1024) {
			return imageUrl;
		}

		String tempFile = null;
		// Get the dimensions of the image
		BitmapFactory.Options options = new BitmapFactory.Options();
		// A bounds-only pass reads the size without decoding pixels. ratio then divides it outside
		// the try, so it must be nonzero: 4000x3000 with ratio 2 targets 2000x1500.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(imageUrl, options);
		options.inJustDecodeBounds = false;
		int originW = options.outWidth;
		int originH = options.outHeight;
		int targetW = originW / ratio;
		int targetH = originH / ratio;
		try {
			Bitmap scaledBitmap = ScalingUtilities.decodeFile(imageUrl, targetW,
					targetH, ScalingUtilities.ScalingLogic.FIT);
			// Only results wider or taller than 800 are written out, as a new JPEG at quality 70
			// in destFolder named by the current millis. Smaller ones are recycled and the
			// original path is returned.
			if (scaledBitmap.getWidth() > 800 || scaledBitmap.getHeight() > 800) {
				Bitmap resultBitmap = ScalingUtilities
						.createScaledBitmap(scaledBitmap, targetW, targetH,
								ScalingUtilities.ScalingLogic.FIT);
				File folder = new File(destFolder);
				if (!folder.exists()) {
					folder.mkdirs();
				}
				String name = System.currentTimeMillis() + ".jpg";

				File resultImage = new File(folder.getAbsolutePath(), name);
				tempFile = resultImage.getAbsolutePath();
				FileOutputStream ostream = null;
				try {
					ostream = new FileOutputStream(resultImage);
					resultBitmap.compress(Bitmap.CompressFormat.JPEG, 70,
							ostream);
					ostream.flush();
					ostream.close();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					// A failed write clears tempFile, so the original path is returned below.
					tempFile = null;
				} catch (Exception e) {
					e.printStackTrace();
					tempFile = null;
					if (ostream != null) {
						try {
							ostream.close();
						} catch (Exception ignored) {
						}
					}
				}
				resultBitmap.recycle();

			} else {
				scaledBitmap.recycle();
				// 返回图片真实的路径
				return imageUrl;
			}
		} catch (Throwable e) {
			// Any Throwable in decoding or scaling also falls back to the original path.
			e.printStackTrace();
		}

		if (tempFile == null) {
			tempFile = imageUrl;
		}
		return tempFile;
	}
}
