/*
 * Manages the app's folders and files on external storage and in its private database directory.
 * Loading the class runs a static block that creates the root folder, a .nomedia marker, the album
 * cache and the three service folders, so those fixed paths exist before any method uses them.
 * Avatar methods ask ContactDAO for a stored file name and resolve it against the album cache,
 * giving null or an empty string when the card is unmounted or the file is absent. Copy helpers
 * stream bytes between files, from assets or from a zip entry, and formatting helpers turn sizes
 * and paths into display strings. Most methods catch and print exceptions and return a fallback
 * value instead of rethrowing.
 */
package com.mirero.ecloud.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.StatFs;

import com.mirero.ecloud.ECloudApp;
import com.mirero.ecloud.store.ContactDAO;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.nio.channels.FileChannel;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 文件操作助手类
 * 
 */
public final class FileHelper {
	/**
	 * Appended to the external-storage path to build ecloud_root and every templated folder below.
	 */
	public static final String new_root = "/CTX/";
	public static final String old_root = "/csair_ecloud/";
	public static final  String psw="PASSWORD_PLACEHOLDER";
	public static final String ecloud_root = Environment
			.getExternalStorageDirectory().getAbsolutePath() + new_root;
	/**
	 * Built from ECloudApp.i() when the class loads, so the application instance must already
	 * exist the first time FileHelper is touched.
	 */
	public static final String ecloud_album = Environment
			.getExternalStorageDirectory()
			+ "/Android/data/"
			+ ECloudApp.i().getPackageName() + "/cache/OaCache/";// 存放IM头像源文件和图片源文件
	/**
	 * Format template with two %s slots, e.g. String.format(ECLOUD_IMAGE, "a", "b") yields
	 * <storage>/CTX/a/b/images/; the voice and video templates take the same two arguments.
	 */
	public static final String ECLOUD_IMAGE = Environment
			.getExternalStorageDirectory().getAbsolutePath()
			+ new_root
			+ "%s/%s/images/";
	public static final String ECLOUD_VOICE = Environment
			.getExternalStorageDirectory().getAbsolutePath()
			+ new_root
			+ "%s/%s/voice/";
	public static final String ECLOUD_VIDEO = Environment
			.getExternalStorageDirectory().getAbsolutePath()
			+ new_root
			+ "%s/%s/videos/";
	/**
	 * Takes a single %s argument, unlike the three templates above.
	 */
	public static final String ECLOUD_FILE = Environment
			.getExternalStorageDirectory().getAbsolutePath()
			+ new_root + "%s/attachmen/";
	// 微信服务Logo路径
	public static final String wxservice_logo = Environment
			.getExternalStorageDirectory().getAbsolutePath() + new_root
			+ "wxservice/";
	// 微信服务新闻图片路径
	public static final String wxservice_news = Environment
			.getExternalStorageDirectory().getAbsolutePath() + new_root
			+ "wxnews/";
	//MMTF接收到的图片
	public static final String mmtf_image = Environment
			.getExternalStorageDirectory().getAbsolutePath() + new_root
			+ "mmtf/";

	static {
		// mkdirs also creates missing parents; its result is ignored, so a failure surfaces only
		// later when files are written here.
		File fRoot = new File(ecloud_root);
		if (!fRoot.exists()) {
			fRoot.mkdirs();
		}

		try {
			// createNewFile returns false when the marker already exists, so running this on every
			// class load is harmless.
			File no_media = new File(fRoot, ".nomedia");// 系统图库不索引
			no_media.createNewFile();
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		File fAlbum = new File(ecloud_album);
		if (!fAlbum.exists()) {
			fAlbum.mkdirs();
		}
		File wxservice_logo_path =new File(wxservice_logo);
		if (!wxservice_logo_path.exists()) {
			wxservice_logo_path.mkdirs();
		}
		File wxservice_logo_news =new File(wxservice_news);
		if (!wxservice_logo_news.exists()) {
			wxservice_logo_news.mkdirs();
		}
		
		File mmtf_image_path =new File(mmtf_image);
		if (!mmtf_image_path.exists()) {
			mmtf_image_path.mkdirs();
		}
	}

	/**
	 * 获取文件大小
	 * 
	 * @param f
	 * @return
	 * @throws Exception
	 */
	public static int getFileSize(File f) throws Exception {
		// For a missing file the method prints a message and returns 0 rather than throwing.
		int size = 0;
		if (f.exists()) {
			FileInputStream fis = null;
			fis = new FileInputStream(f);
			try {
				// available() on a freshly opened FileInputStream reports the bytes left to read,
				// which for a regular file is its length.
				size = fis.available();
			} finally {
				fis.close();
			}
		} else {
			System.out.println("文件不存在");
		}
		return size;
	}

	/**
	 * 保存用户相册Bitmap
	 * 
	 * @param imageUrl
	 * @param bitmap
	 */
	public static String writeUserAlbum(String imageUrl,
			android.graphics.Bitmap bitmap) {
		// The name gets a "temp" prefix, e.g. "a.jpg" becomes "tempa.jpg"; the returned value is
		// this relative name, not the full path, and deleteUserAlbum expects the same relative
		// form.
		imageUrl = "temp" + imageUrl;
		String filePath = ecloud_album + imageUrl;

		FileOutputStream fOut = null;
		try {
			fOut = new FileOutputStream(filePath);
			// Always written as JPEG at quality 100 whatever the name's extension; if the file
			// cannot be opened the error is printed and the name is still returned.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			try {
				if (fOut != null) {
					// Flushed before closing so the compressed bytes reach the file.
					fOut.flush();
					fOut.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return imageUrl;
	}

	/**
	 * 读取用户相册Bitmap
	 * 
	 * @param hxAccount
	 * @param width
	 * @param height
	 * @param type
	 * @return
	 */
	public static android.graphics.Bitmap readUserAlbum(int hxAccount,
			int width, int height, int type) {
		android.graphics.Bitmap bitmap = null;
		try {
			// false asks ContactDAO for the small avatar name; getBigAlbum passes true for the
			// large one.
			String imageUrl = ContactDAO.getInstance().getHXUserAvatar(
					hxAccount, false);
			String filePath;
			File file;
			if (type == 0) {
				filePath = ecloud_album + imageUrl;
				file = new File(filePath);
				if (!file.exists()) {
					return null;
				}
			} else {
				filePath = ecloud_album + imageUrl;
				file = new File(filePath);
				if (!file.exists()) {
					filePath = ecloud_album + imageUrl;
					file = new File(filePath);
					if (!file.exists()) {
						return null;
					}
				}
			}

			// Any exception from the lookup or the resize is swallowed and turns into a null
			// result.
			bitmap = ImageUtil.resizeBitmap(file, width, height);

		} catch (Exception e) {
			return null;
		}
		return bitmap;
	}

	public static String getAlbum(int hXAccount) {
		// Returns the full path of the small avatar, or "" when storage is not mounted or the file
		// does not exist.
		if (isSDCardMounted()) {
			String imageUrl = ContactDAO.getInstance().getHXUserAvatar(
					hXAccount, false);
			String filePath = ecloud_album + imageUrl;

			if (new File(filePath).exists()) {
				return filePath;
			}
			filePath = ecloud_album + imageUrl;

			if (new File(filePath).exists()) {
				return filePath;
			}
			return "";
		} else {
			return "";
		}
	}

	/**
	 * Same contract as getAlbum, but for the large avatar name.
	 */
	public static String getBigAlbum(int hXAccount) {
		if (isSDCardMounted()) {
			String imageUrl = ContactDAO.getInstance().getHXUserAvatar(
					hXAccount, true);
			String filePath = ecloud_album + imageUrl;

			if (new File(filePath).exists()) {
				return filePath;
			}
			return "";
		} else {
			return "";
		}
	}

	/**
	 * 读取用户相册Bitmap
	 * 
	 * @param file
	 * @param width
	 * @param height
	 * @return
	 */
	public static android.graphics.Bitmap readUserAlbum(File file, int width,
			int height) {
		android.graphics.Bitmap bitmap = null;
		try {
			if (!file.exists()) {
				return null;
			}

			// Returns null for a missing file and for any exception while resizing.
			bitmap = ImageUtil.resizeBitmap(file, width, height);
		} catch (Exception e) {
			return null;
		}
		return bitmap;
	}

	/**
	 * 删除用户相册Bitmap
	 * 
	 * @param imageUrl
	 */
	public static void deleteUserAlbum(String imageUrl) {
		// Does nothing when storage is unmounted; the result of delete is ignored.
		if (isSDCardMounted()) {
			File file = new File(ecloud_album + imageUrl);
			if (file.exists()) {
				file.delete();
			}
		}

		return;
	}

	/**
	 * 读取图片文件
	 * 
	 * @param filePath
	 * @param reqWidth
	 * @param reqHeight
	 * @return
	 */
	public static android.graphics.Bitmap readImageFile(String filePath,
			int reqWidth, int reqHeight) {
		android.graphics.Bitmap bitmap = null;
		// Decodes with FIT logic to approach the requested size, then scales again to fit within
		// reqWidth by reqHeight.
		bitmap = ScalingUtilities.decodeResource(filePath, reqWidth, reqHeight,
				ScalingUtilities.ScalingLogic.FIT);
		android.graphics.Bitmap newBitmap = ScalingUtilities.createScaledBitmap(
				bitmap, reqWidth, reqHeight, ScalingUtilities.ScalingLogic.FIT);
		// The decoded bitmap is recycled only when scaling produced a new one, so the returned
		// bitmap is never one that was recycled.
		if (newBitmap != null) {
			bitmap.recycle();
		}
		return newBitmap;
	}

	/**
	 * 读取图片文件
	 * 
	 * @param file
	 * @param width
	 * @param height
	 * @return
	 */
	public static android.graphics.Bitmap readImageFile(File file, int width,
			int height) {
		if (!file.exists()) {
			return null;
		}
		// Checks existence first so a missing file yields null instead of reaching the decoder.
		return readImageFile(file.getAbsolutePath(), width, height);
	}

	/**
	 * 删除目录
	 * 
	 * @param dir
	 */
	public static void deleteDir(File dir) {
		// Depth-first: children are removed before their directory because File.delete cannot
		// remove a non-empty directory.
		if (dir.isDirectory()) {
			String[] children = dir.list();
			for (int i = 0; i < children.length; i++) {
				deleteDir(new File(dir, children[i]));
			}
		}
		dir.delete();
	}

	/**
	 * 判断SD卡是否加载
	 * 
	 * @return
	 */
	public static boolean isSDCardMounted() {
		// Only the fully mounted state counts; a read-only mount returns false.
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	/**
	 * 复制音频文件到新目录
	 * 
	 * @return
	 */
	public static String copyAudioFile(File file, String dirPath) {
		try {
			File newDir = new File(dirPath);
			if (!newDir.exists()) {
				newDir.mkdirs();
			}

			// The copy is named from the current time in milliseconds with an .amr suffix, e.g.
			// 1234567890123.amr, regardless of the source's extension.
			File newFile = new File(dirPath, System.currentTimeMillis() + ".amr");
			FileInputStream fis = new FileInputStream(file);
			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(newFile);
				FileChannel readFc = fis.getChannel();
				FileChannel writeFc = fos.getChannel();
				long fileSize = readFc.size();
				// A single transferTo call moves the bytes channel to channel without a user-space
				// buffer.
				readFc.transferTo(0, fileSize, writeFc);
				readFc.close();
				writeFc.close();
			} finally {
				fis.close();
				if (fos != null) {
					fos.close();
				}
			}
			return newFile.getAbsolutePath();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// On any failure the source path is returned, so callers still receive a path to an
		// existing file.
		return file.getAbsolutePath();
	}

	/**
	 * 复制图片文件到新目录
	 * 
	 * @return
	 */
	public static String copyImageFile(File file, String dirPath) {
		try {
			// Keeps the suffix including the dot, e.g. "photo.png" gives ".png"; a name with no
			// dot makes substring throw, which is caught and the original path is returned.
			String postfix = file.getName().substring(
					file.getName().lastIndexOf("."));// 后缀名
			File newDir = new File(dirPath);
			if (!newDir.exists()) {
				newDir.mkdirs();
			}

			File newFile = new File(dirPath, System.currentTimeMillis()
					+ postfix);
			FileInputStream fis = new FileInputStream(file);
			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(newFile);
				FileChannel readFc = fis.getChannel();
				FileChannel writeFc = fos.getChannel();
				long fileSize = readFc.size();
				readFc.transferTo(0, fileSize, writeFc);
				readFc.close();
				writeFc.close();
			} finally {
				fis.close();
				if (fos != null) {
					fos.close();
				}
			}
			return newFile.getAbsolutePath();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return file.getAbsolutePath();
	}

	/**
	 * 取得SD卡剩余容量
	 */
	public static long getSDFreeSize() {
		// 取得SD卡文件路径
		File path = Environment.getExternalStorageDirectory();
		// Free size is free blocks times block size in bytes, then divided down to whole MB, e.g.
		// 262144 blocks of 4096 bytes gives 1024.
		StatFs sf = new StatFs(path.getPath());
		// 获取单个数据块的大小(Byte)
		long blockSize = sf.getBlockSize();
		// 获取空闲数据块的数量
		long freeBlocks = sf.getAvailableBlocks();
		// 返回SD卡空闲大小
		return freeBlocks * blockSize / 1024 / 1024; // 单位MB
	}

	/**
	 * 根据路径名获取文件扩展名
	 * 
	 * @param path
	 * @return
	 */
	public static String getExtension(String path) {
		String ext = null;
		// The dot must be neither the first nor the last character, e.g. "/a/b.JPG" gives ".jpg"
		// while "file." gives null.
		int dotIdx = path.lastIndexOf('.');
		if (dotIdx > 0 && dotIdx < path.length() - 1) {
			ext = path.substring(dotIdx).toLowerCase();
		}
		return ext;
	}

	/**
	 *  复制数据库
	 */
	public static void copyDatabase(Context context) {
		// If the package lookup fails appName stays "", so the path becomes
		// "data/data//databases/".
		String appName = "";
		try {
			appName = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).packageName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		String path = "data/data/" + appName + "/databases/";
		try {
			String filename = path + "csair_ecloud.db";
			File dbDir = new File(path);
			if (!dbDir.exists()) {
				dbDir.mkdirs();
			}
			File file = new File(filename);
			// Any existing database is deleted so the asset copy fully replaces it.
			if (file.exists()) {
				file.delete();
			}

			InputStream is = context.getResources().getAssets()
					.open("csair_ecloud.db");
			FileOutputStream fos = new FileOutputStream(filename);
			// Copies the bundled database asset in 4 KB chunks until read reports no more bytes;
			// exceptions are printed, not thrown.
			byte[] buffer = new byte[4096];
			int count = 0;
			// 开始复制数据库文件
			while ((count = is.read(buffer)) > 0) {
				fos.write(buffer, 0, count);
			}
			fos.close();
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 拷贝zip文件
	 */
	public static void copyZipDatabase(String zipPath, Context context)
			throws IOException {
		String appName = "";
		try {
			appName = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).packageName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// Unlike copyDatabase, IOExceptions from unzipping propagate to the caller.
		String outPathString = "data/data/" + appName + "/databases/";
		unzipSingleFileWithFileName(zipPath, outPathString, "csair_ecloud.db");
	}

	/**
	 * 解压缩
	 */
	public static void unzipSingleFileWithFileName(String zipFilePath,
			String unzipDir, String fileName) throws IOException {
		File zipFile = new File(zipFilePath);
		// unzipDir is joined by plain concatenation, so it must end with a separator, e.g.
		// ".../databases/" + "csair_ecloud.db".
		File file = new File(unzipDir + fileName);
		File dir = new File(unzipDir);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		FileOutputStream fos = null;
		ZipInputStream zin = null;

		try {

			zin = new ZipInputStream(new FileInputStream(zipFile));
			// Only the first entry is extracted; an empty archive or a first entry that is a
			// directory writes nothing and raises no error.
			ZipEntry entry = zin.getNextEntry();
			if (entry != null && !entry.isDirectory()) {
				fos = new FileOutputStream(file);
				int read;
				byte[] buffer = new byte[1024 * 4];
				while ((read = zin.read(buffer)) != -1) {
					fos.write(buffer, 0, read);
				}
			}
		} finally {
			if (fos != null) {
				fos.close();
			}
			if (zin != null) {
				zin.close();
			}
		}
	}
	public static String getFormatSize(long size){
        // size/1024 is long division, so kiloByte is a whole number: 500 gives "500B", and 1536
        // gives 1, then megaByte under 1, so "1.0K".
        double kiloByte = size/1024;
        if(kiloByte < 1) {  
        	return size + "B";  
        }
  
        double megaByte = kiloByte/1024;  
        if(megaByte < 1) {  
            // Double.toString gives BigDecimal the short decimal form, and HALF_UP to one place
            // turns e.g. 1.25 into 1.3.
            BigDecimal result1 = new BigDecimal(Double.toString(kiloByte));  
            return result1.setScale(1, BigDecimal.ROUND_HALF_UP)  
                            .toPlainString() + "K";  
        }  
  
        double gigaByte = megaByte/1024;  
        if(gigaByte < 1) {  
            BigDecimal result2  = new BigDecimal(Double.toString(megaByte));  
            return result2.setScale(1, BigDecimal.ROUND_HALF_UP)  
                            .toPlainString() + "M";  
        }  
          
        double teraBytes = gigaByte/1024;  
        if(teraBytes < 1) {  
            BigDecimal result3 = new BigDecimal(Double.toString(gigaByte));  
            return result3.setScale(1, BigDecimal.ROUND_HALF_UP)  
                            .toPlainString() + "G";  
        }  
        // Sizes of a terabyte or more fall through to here and are shown with a "T" suffix.
        BigDecimal result4 = new BigDecimal(teraBytes);  
        return result4.setScale(1, BigDecimal.ROUND_HALF_UP)  
                        .toPlainString() + "T";  
    } 
	/**
	 * @param source
	 * @param goal
	 */
	public static void copyFile(String source,String goal){
		// A missing source does nothing; an existing goal is overwritten, the running byte count
		// is printed after each 1444-byte chunk, and any exception is printed rather than thrown.
		try {
			File f=new File(source);
			if(f.exists()){
				int byteread=0;
				InputStream in=new FileInputStream(source);
				FileOutputStream out=null;
				try {
					out=new FileOutputStream(goal);
					byte[] buffer=new byte[1444];
					int falpSize=0;
					while ((byteread=in.read(buffer))!=-1) {
						falpSize+=byteread;
						System.out.println(falpSize);
						out.write(buffer,0,byteread);
					}
				} finally {
					in.close();
					if (out!=null) {
						out.close();
					}
				}
			}
		} catch (Exception e) {
			System.out.println("复制单个文件操作出错");
			e.printStackTrace();
		}
	}
}
