/*
 * Uploads a flight record's images with resumable, token-based transfers and reports progress and
 * results to an MmtfScreen. upload starts UploadThread, which compresses any new images and reuses
 * existing upload records for images already known. It then sends each unfinished image and asks
 * the server to verify the full set. Status changes are stored on the FlyModel and posted to
 * uploadHanlder so that the screen is updated on the handler's thread, and the model is saved at
 * the end. initialize must be called before upload, because it creates the MmtfHttpUtil that every
 * request uses.
 */
package com.mirero.ecloud.controller;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.mirero.ecloud.model.FlyModel;
import com.mirero.ecloud.model.ImageModel;
import com.mirero.ecloud.store.MmtfDAO;
import com.mirero.ecloud.ui.MmtfScreen;
import com.mirero.ecloud.utils.FileHelper;
import com.mirero.ecloud.utils.ImageUtil;
import com.mirero.ecloud.utils.MmtfHttpUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MmtfController implements MmtfHttpUtil.MmtfUploadListener {

	private MmtfScreen screen;
	private Context context;
	private MmtfHttpUtil httpUtil;
	private int userid;
	private String usercode;
	/**
	 * Created with no Looper argument, so it is bound to the thread that builds the controller;
	 * what 0 carries the image path, 1 carries progress in arg1/arg2, 2 reports success and 3
	 * reports failure.
	 */
	private Handler uploadHanlder = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:// 开始上传图片
				String path = (String) msg.obj;
				screen.startUpload(path);
				break;
			case 1:// 传输进度
				int current = msg.arg1;
				int total = msg.arg2;
				screen.onTransferred(current, total);
				break;
			case 2:
				screen.onSuccess();
				break;
			case 3:
				screen.onFail();
				break;
			}

		}
	};

	public MmtfController(Context context, MmtfScreen screen) {
		this.context = context;
		this.screen = screen;
	}

	public void initialize(int userid, String usercode) {
		this.userid = userid;
		this.usercode = usercode;
		httpUtil = new MmtfHttpUtil(this);
	}

	/**
	 * Returns immediately; results arrive only through uploadHanlder and the saved model.
	 */
	public void upload(FlyModel flyModel, List<ImageModel> imagesList) {
		new UploadThread(flyModel, imagesList).start();
	}

	/**
	 * Reads the file in 256 KB chunks through a DigestInputStream and returns the MD5 digest as
	 * uppercase hex.
	 */
	public static String fileMD5(String inputFile) throws IOException {
		int bufferSize = 256 * 1024;
		FileInputStream fileInputStream = null;
		DigestInputStream digestInputStream = null;
		try {
			MessageDigest messageDigest = MessageDigest.getInstance("MD5");// 生成信息摘要MessageDigest
			fileInputStream = new FileInputStream(inputFile);
			digestInputStream = new DigestInputStream(fileInputStream,
					messageDigest);
			byte[] buffer = new byte[bufferSize];
			// The loop body does nothing; each read updates the digest as a side effect.
			while (digestInputStream.read(buffer) > 0) {
				continue;
			}
			messageDigest = digestInputStream.getMessageDigest();
			byte[] resultByteArray = messageDigest.digest();
			return byteArrayToHex(resultByteArray);
		} catch (NoSuchAlgorithmException e) {
			// Returns null when MD5 is unavailable, and that null goes straight into the token
			// request.
			return null;
		} finally {
			try {
				digestInputStream.close();
			} catch (Exception e) {

			}
			try {
				fileInputStream.close();
			} catch (Exception e) {

			}
		}
	}

	/**
	 * Each byte becomes two digits, high nibble first; for example 0xA7 gives 'A' from (b >>> 4) &
	 * 0xf = 10 and '7' from b & 0xf = 7, so the result is "A7".
	 */
	private static String byteArrayToHex(byte[] byteArray) {
		char[] hexDigits = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
				'A', 'B', 'C', 'D', 'E', 'F' };
		// new一个字符数组，这个就是用来组成结果字符串的
		char[] resultCharArray = new char[byteArray.length * 2];
		int index = 0;
		for (byte b : byteArray) // 遍历字节数组，通过位运算（位运算效率高），转换成字符放到字符数组中去
		{
			resultCharArray[index++] = hexDigits[b >>> 4 & 0xf];
			resultCharArray[index++] = hexDigits[b & 0xf];
		}
		// 字符数组组合成字符串返回
		return new String(resultCharArray);
	}

	/**
	 * Does all compression and network work on its own thread, and its only outputs are handler
	 * messages and the saved FlyModel.
	 */
	private class UploadThread extends Thread {
		private FlyModel flyModel;
		private List<ImageModel> imagesList;
		private JSONArray imageNameArr;

		public UploadThread(FlyModel flyModel, List<ImageModel> imagesList) {
			this.flyModel = flyModel;
			this.imagesList = imagesList;
		}

		@Override
		public void run() {
			boolean success = true; // 标识上传是否完成
			ArrayList<FlyModel.FlyImage> images = new ArrayList<FlyModel.FlyImage>();
			imageNameArr = new JSONArray();
			int len = imagesList.size();
			for (int i = 0; i < len; i++) {
				boolean isExist = false;
				ImageModel model = imagesList.get(i);
				// Only items with type 0 are uploaded, and other items are skipped entirely.
				if (model.getItemtype() == 0) {// 是图片
					String path = model.getPath();
					FlyModel.FlyImage flyImage = null;
					for (FlyModel.FlyImage image : flyModel.getImages()) {
						// A match on either the source path or the compressed path reuses the old
						// record, which keeps its token and status so the upload can resume.
						if (image.getSrcPath().equals(path) || image.getDestPath().equals(path)) {// 看看是否存在上传记录，有的话还可以继续上传
							isExist = true;
							flyImage = image;
							images.add(image);
							break;
						}
					}
					// New images are compressed into the mmtf image folder under the name
					// usercode_currentMillis.jpg.
					if (!isExist) {// 不存在上传记录，压缩图片
						flyImage = flyModel.new FlyImage();
						flyImage.setSrcPath(path);
						String imgName = flyModel.getUsercode() + "_" + System.currentTimeMillis() + ".jpg";
						String http_ImgPath = ImageUtil.compressImages(BitmapFactory.decodeFile(path), FileHelper.mmtf_image, imgName);
						flyImage.setDestPath(http_ImgPath);
						flyImage.setImgName(imgName);
						images.add(flyImage);
					}
					// Names are collected in list order for the later verification request.
					imageNameArr.put(flyImage.getImgName());
				}
			}
			// The model's image list now holds only the images in the current list, so records for
			// removed images are dropped.
			flyModel.getImages().clear();
			flyModel.getImages().addAll(images);
			try {
				for (int i = 0, size = images.size(); i < size; i++) {
					FlyModel.FlyImage image = images.get(i);
					// Images that have a token and status 2 are already uploaded and are skipped.
					if (!TextUtils.isEmpty(image.getToken()) && image.getStatus() == 2) {
						continue;
					}
					Message uploadMsg = uploadHanlder.obtainMessage(0, image.getDestPath());
					uploadHanlder.sendMessage(uploadMsg);
					String responseStr = sendUploadRequest(image);
					// Only "10000" counts as success; the first other response stops the loop and
					// leaves the remaining images unsent.
					if (responseStr.equals("10000")) {
						image.setStatus(2);
						continue;
					} else {
						success = false;
						break;
					}
				}
				// Verification is requested only after every image has uploaded; verifyimages
				// sends its own message, so success stays true and message 3 is not sent twice.
				if (success) {
					verifyimages();
				}
			} catch (Exception e) {
				success = false;
				e.printStackTrace();
			}
			if (!success) {// 没有上传全部成功，更新失败状态
				Message uploadMsg = uploadHanlder.obtainMessage(3);
				uploadHanlder.sendMessage(uploadMsg);
				flyModel.setStatus(3);
			}
			// The model is saved even on failure, so tokens and statuses are kept for a later
			// resume.
			MmtfDAO.getInstance().saveMmtf(flyModel);// 保存上传进度
		}

		/**
		 * Returns the server's upload response; it resumes from the server's offset when possible
		 * and otherwise requests a new token and starts at byte 0.
		 */
		private String sendUploadRequest(FlyModel.FlyImage flyImage) throws Exception {
			String token = "";
			int offset = -1;
			String destPath = flyImage.getDestPath();
			File file = new File(destPath);
			// Only an image left at status 1 with a token asks the server how far the previous
			// upload got.
			if (!TextUtils.isEmpty(flyImage.getToken()) && flyImage.getStatus() == 1) {
				token = flyImage.getToken();
				//查询token的offset
				offset = httpUtil.getoffset(context, token);
			}
			// -1 means there is no resumable record or the queried offset was rejected, so a new
			// token is requested with the flight data, file length, MD5 and name.
			if (offset == -1) {// 上一次上传记录没有或者当前偏移量标志无效，需要重新到服务端获取上传标志
				String fileMD5 = fileMD5(destPath);
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("flightdate", flyModel.getDate());
				jsonObject.put("flightno", flyModel.getFlyNum());
				jsonObject.put("boardingno", flyModel.getLoginNum());
				jsonObject.put("filelength", file.length());
				jsonObject.put("filemd5", fileMD5);
				jsonObject.put("filename", file.getName());
				token = httpUtil.getToken(jsonObject.toString(), context);
				offset = 0;
			}
			// Status 1 marks the image as in progress, so an interrupted transfer is resumed next
			// time.
			flyImage.setToken(token);
			flyImage.setStatus(1);
			// Sends only the remaining bytes; for example, with a 1000-byte file and offset 400,
			// 600 bytes are sent starting at byte 400.
			String responseMsg = httpUtil.upload(context, file.length() - offset, token, destPath, offset);
			return responseMsg;
		}

		// 校验是否图片上传完成
		private void verifyimages() throws Exception {
			// Asks the server to confirm that the collected image names are stored for this flight
			// and operator, then sets the model status and posts the matching message.
			JSONObject json = new JSONObject();
			json.put("flightdate", flyModel.getDate());
			json.put("flightno", flyModel.getFlyNum());
			json.put("boardingno", flyModel.getLoginNum());
			json.put("depairport", flyModel.getAirport());
			json.put("opid", flyModel.getUsercode());
			json.put("images", imageNameArr);
			String responseCode = httpUtil.verifyimages(json.toString(), context);
			// An empty response counts as a failure.
			if (!TextUtils.isEmpty(responseCode)) {
				// Only "000" means success (status 2, message 2); any other code is kept as the
				// model's error code and marks the upload failed.
				if (responseCode.equals("000")) {// 上传成功
					flyModel.setStatus(2);
					Message uploadMsg = uploadHanlder.obtainMessage(2);
					uploadHanlder.sendMessage(uploadMsg);
				} else {
					flyModel.setErrcode(responseCode);
					flyModel.setStatus(3);
					Message uploadMsg = uploadHanlder.obtainMessage(3);
					uploadHanlder.sendMessage(uploadMsg);
				}
			} else {
				flyModel.setStatus(3);
				Message uploadMsg = uploadHanlder.obtainMessage(3);
				uploadHanlder.sendMessage(uploadMsg);
			}
		}

	}

	/**
	 * Forwards progress from MmtfHttpUtil straight to the screen on the caller's thread, not
	 * through uploadHanlder.
	 */
	@Override
	public void onTransferred(long current, long total) {
		screen.onTransferred(current, total);
	}

	/**
	 * Empty, because success and failure are handled in UploadThread from the return values of the
	 * requests.
	 */
	@Override
	public void onUploadSuccess() {

	}

	@Override
	public void onUploadFail() {

	}
}
