/*
 * Downloads favorited attachments (images, voice, video and general files) on a single background
 * worker thread and reports progress, success or failure through a listener. Callers call
 * startDownload first, set the listener, then call addDownload for each model. A model is queued
 * only if its id is not already in runStatus. The worker takes models in arrival order, builds the
 * URL and target path, streams the body into a "_part" file and renames it to the final name.
 * Every outcome removes the id from runStatus so the model can be queued again. Static helpers
 * build the signed query suffixes used by these and other requests.
 */
package com.mirero.ecloud.im.collection;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.mirero.ecloud.ECloudApp;
import com.mirero.ecloud.R;
import com.mirero.ecloud.model.LoginInfo;
import com.mirero.ecloud.utils.DBLog;
import com.mirero.ecloud.utils.Encript;
import com.mirero.ecloud.utils.FileHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLDecoder;
import java.util.HashSet;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;

/**
 * 收藏附件下载，下载线程这样用:
 *    1.启动线程
 *    2.需要下载添加到下载队列
 *    3.中断下载线程
 */
public class CollectionContentDownLoad {
	
    /**
     * Worker created by startDownload; addDownload and stopDownload go through it, so
     * startDownload must run before either.
     */
    private DownloaderTask downloaderTask;
    private CollectionDownloadListener listener;
    private Context context;
    /**
     * Ids of models queued or in progress, shared between caller threads and the worker and
     * guarded by locking on the set itself; adding an id already present is ignored.
     */
    private HashSet<Integer> runStatus = new HashSet<Integer>();
    private LoginInfo loginInfo;
    
	public CollectionContentDownLoad(Context context,LoginInfo loginInfo){
		this.context = context;
		this.loginInfo = loginInfo;
	}
	
    /**
     * Each call starts a new worker; an earlier worker is not stopped here.
     */
    public void startDownload(){
    	downloaderTask = new DownloaderTask();
    	downloaderTask.start();
    }
    
    /**
     * stopDownload clears the running flag and wakes the queue, and the interrupt breaks a worker
     * blocked in queue.wait(); a download already in progress runs to its end first.
     */
    public void stopDownload(){
    	if (downloaderTask != null) {
    		downloaderTask.stopDownload();
		}
    	downloaderTask.interrupt();
    }
    
    /**
     * Duplicate requests for an id still present in runStatus are dropped, so the same attachment
     * is never queued twice at once.
     */
    public void addDownload(ChatFavoriteModel model){
    	synchronized (runStatus) {
    	if(!runStatus.contains(model.getId())){
    		runStatus.add(model.getId());
    		downloaderTask.notifyDownload(model);
    	}
    	}
    }
    
    public boolean isDownLoading(ChatFavoriteModel model){
    	synchronized (runStatus) {
    		return runStatus.contains(model.getId());
    	}
    }
    
    /**
     * 文件下载Task
     */
    private class DownloaderTask extends Thread {
    	
        /**
         * Pending models in arrival order; the queue's monitor also guards isRunning and the
         * wait/notify hand-off.
         */
        private Vector<ChatFavoriteModel> queue;
        private boolean isRunning = true;
        
        public DownloaderTask() {
			queue = new Vector<ChatFavoriteModel>();
		}
        
        @Override
		public void run() {
			while (isRunning) {
				ChatFavoriteModel m = null;
				synchronized (queue) {
					// The worker waits only when nothing is queued; after waking, the state is
					// checked again because the wake may come from stopDownload rather than a new
					// item.
					if (queue.isEmpty()) {
						if (!isRunning) {
							break;
						}
						try {
							queue.wait();
						} catch (InterruptedException ex) {
							break;
						}
					}
					// Once stopped, the loop exits even if models remain queued, and those models
					// get no callback.
					if(isRunning){
						 if (!queue.isEmpty()) {
							 m = queue.remove(0);
						 }
						}else{
							break;
						}
				}
				 // The download runs outside the queue lock so notifyDownload is not blocked
				 // during network transfer.
				 if (m != null) {
					download(m);
				}
			}
		}
        
        /**
         * 添加下载任务
         * */
        public void notifyDownload(ChatFavoriteModel m) {
			synchronized (queue) {
				queue.add(m);
				queue.notify();
			}
		}
        
        public void stopDownload() {
			synchronized (queue) {
				// The flag is set under the queue lock so the worker, which reads it under the
				// same lock, sees the change.
				isRunning = false;
				queue.notify();
			}
		}
        
        /**
         * 文件下载入口
         * **/
        private void download(ChatFavoriteModel model) {
    		try {
    			String mTempName = null;
    			String mFileName = null;
    			
    			// getExtension returns a lowercase extension including the dot, or "" when there
    			// is none.
    			String fileExt = getExtension(model.getFileName());
    			// Robot responses name the local file after the file name; other favorites name it
    			// after the file url token, e.g. token "abc" with file "a.JPG" gives "abc.jpg" and
    			// temp "abc.jpg_part".
    			if(model.getContent().contains("robotResponse")){
    				mTempName = model.getFileName() + fileExt + "_part";
    				mFileName = model.getFileName() + fileExt;
    			}else{
    				mTempName = model.getFileurl() + fileExt + "_part";
    				mFileName = model.getFileurl() + fileExt;
    			}
    			
    			
    			String filePath;
    			File tmpFile = null;
    			File mFile = null;
    			String urlStr = null;
    			// Type 1 is stored in the ECLOUD_IMAGE directory. Robot responses use their stored
    			// url as is. Others build a request from the download base, the token, type=1 and
    			// the signed suffix.
    			if (model.getMsg_type() == 1) {
    				if(model.getContent().contains("robotResponse")){
    					urlStr = model.getFileurl();
    				}else{
	    				urlStr = context.getResources().getString(R.string.imagedownload_url) + "/?token="
	    						+ model.getFileurl() + "&type=" + "1"+new_newUrlSuffix_down();
    				}
    				// The file names are appended to the formatted directory with no separator
    				// added.
    				filePath = String.format(FileHelper.ECLOUD_IMAGE, loginInfo.getUsercode(),model.getGroupid());
    				tmpFile = new File(filePath + mTempName);
    				mFile = new File(filePath + mFileName);
    			} else {
    				if(model.getContent().contains("robotResponse")){
    					urlStr = model.getFileurl();
    				}else{
    					urlStr = context.getResources().getString(R.string.filedownload_url) + "/?token=" + model.getFileurl() + new_newUrlSuffix_down();
    				}
    				
    				if (model.getMsg_type() == 2) {
    					filePath = String.format(FileHelper.ECLOUD_VOICE, loginInfo.getUsercode(),model.getGroupid());
    					tmpFile = new File(filePath + mTempName);
    					mFile = new File(filePath + mFileName);
    				} else if (model.getMsg_type() == 3) {
    					filePath = String.format(FileHelper.ECLOUD_VIDEO, loginInfo.getUsercode(),model.getGroupid());
    					tmpFile = new File(filePath + mTempName);
    					mFile = new File(filePath + mFileName);
    				} else {
    					// General files use only the user code for the directory and keep the
    					// original file name, not the token.
    					filePath = String.format(FileHelper.ECLOUD_FILE, loginInfo.getUsercode());
    					String orgTempName = model.getFileName() + "_part";
    					mTempName = orgTempName;
    					mFileName = model.getFileName();
    					tmpFile = new File(filePath + mTempName);
    					mFile = new File(filePath + mFileName);
    					String descfileName = mFileName;
    					// 同名文件已存在时依次尝试 name(1).ext ... name(19).ext
    					if (mFile.exists()) 
    					{
    						int i = 1;
    						while(i < 20)
    						{
    							// Example: "Report.PDF" exists, fileExt is ".pdf", so the first
    							// candidate is "Report(1).pdf"; with no extension "readme" becomes
    							// "readme(1)". If name(1) to name(19) all exist, mFile ends on
    							// name(19).
    							descfileName = (fileExt.length() == 0 ? mFileName : getFileName(mFileName)) + "(" + i + ")" + fileExt;
    							mFile = new File(filePath + descfileName);
    							if (!mFile.exists())
    							{
    								break;
    							}
    							i++;
    						}
    					}
    				}
    			}

    			File dir = new File(filePath);
    			// Both canonical paths must lie under the target directory, so a name containing
    			// ".." or separators that leaves it throws IOException, which the outer catch
    			// turns into onError.
    			if (!isInsideDir(dir, tmpFile) || !isInsideDir(dir, mFile)) {
    				throw new IOException("invalid file name: " + mFileName);
    			}
    			// The directory is created only after the check; getCanonicalPath works on paths
    			// that do not exist yet.
    			if (!dir.exists()) {
    				dir.mkdirs();
    			}

    			HttpsURLConnection http = null;
    			// At most two attempts, each on a fresh connection; the previous connection is
    			// disconnected first.
    			final int retryCount = 2;
    			int i = 0;
    			boolean isSuccess = false;
    			while (i < retryCount) {
    				i++;

    				if (http != null) {
    					http.disconnect();
    				}
    				URL url = new URL(urlStr);
    				http = (HttpsURLConnection) url.openConnection();
    				http.setConnectTimeout(10000);
    				http.setReadTimeout(30000);
    				http.setRequestMethod("GET");
    				http.setRequestProperty("Accept", "*/*");
    				http.setRequestProperty("Accept-Language", "zh-CN");
    				http.setRequestProperty("Charset", "UTF-8");
    				http.setRequestProperty("Connection", "close");

    				http.connect();
    				int responseCode = http.getResponseCode();
    				if (responseCode == 200) {
    					// For non-robot downloads a 200 is not enough: the Content-Type must be
    					// exactly application/octet-stream and Content-Disposition must be
    					// present, otherwise the attempt counts as failed and the loop retries.
    					if (!model.getContent().contains("robotResponse")) {
    						String contentDisposition = null;
    						String contentType = http.getHeaderField("Content-Type");
    						if (TextUtils.isEmpty(contentType) || !contentType.equals("application/octet-stream")) {
    							continue;
    						}

    						contentDisposition = http.getHeaderField("Content-Disposition");
    						if (TextUtils.isEmpty(contentDisposition)) {
    							continue;
    						}

    						Pattern pattern = Pattern.compile(".*filename=(.*)");
    						Matcher matcher = pattern.matcher(contentDisposition.toLowerCase());
    						if (matcher.find()) {
    							// The filename part is taken from the lowercased header and
    							// URL-decoded.
    							contentDisposition = URLDecoder.decode(matcher.group(1));
    						}
    					}

    					
    					// 读取大文件
    					int totalPackSize = http.getContentLength();
    					// The body is copied into the temp file in chunks of up to 1024 bytes.
    					InputStream is = http.getInputStream();    
    	                byte[] buffer = new byte[1024];  
    	                int len = 0;  
    	                int downloadSize = 0;
    	                FileOutputStream fileOutStream = null;
    	                try {
    	                fileOutStream = new FileOutputStream(tmpFile);
    	                while( (len=is.read(buffer,0,1024))!=-1){  
    	                	fileOutStream.write(buffer,0,len);  
    	                	downloadSize = downloadSize + len;
    	                	// The value is a percentage, for example 512 of 2048 bytes gives 25;
    	                	// when the length is unknown getContentLength returns -1 and no
    	                	// progress is reported.
    	                	if (totalPackSize > 0) {
    	                		int process = (int) (Float.valueOf(downloadSize) / totalPackSize * 100);
    	                		listener.onTransferred(process, model);
    	                	}
    	                }  
    	                } finally {
    	                	// The output stream is closed first, and the input stream is still
    	                	// closed if that close throws.
    	                	try {
    	                		if (fileOutStream != null) {
    	                			fileOutStream.close();
    	                		}
    	                	} finally {
    	                		is.close();
    	                	}
    	                }
    	                // The final name appears only after the whole body has been written, and
    	                // the model's attachment path is set to the absolute path of the renamed
    	                // file.
    	                tmpFile.renameTo(mFile);
    	                model.setFileattachment(mFile.getAbsolutePath());
    	                isSuccess = true;
    					break;

    				} else {
    					// Non-200 responses are logged and retried; after the second failure
    					// isSuccess stays false and onError is reported.
    					DBLog.writeLoseMesage("ChatContentDownLoad http.getResponseCode():" + responseCode);
    					isSuccess = false;
    					continue;
    				}
    			}

    			if (http != null) {
    				http.disconnect();
    			}
    			// 下载成功与失败，给相应State
    			if (isSuccess) {
    				listener.onComplete(model);
    				synchronized (runStatus) { runStatus.remove(model.getId()); }
    			}else{
    				listener.onError(model);
    				synchronized (runStatus) { runStatus.remove(model.getId()); }
    			}
    		} catch (Exception e) {
    			e.printStackTrace();
    			listener.onError(model);
    			synchronized (runStatus) { runStatus.remove(model.getId()); }
    		}
    	}
        
        /**
         * The trailing separator stops prefix false matches, e.g. directory "/a/img" does not
         * contain "/a/img2/x".
         */
        private boolean isInsideDir(File dir, File file) throws IOException
		{
			String dirPath = dir.getCanonicalPath();
			String path = file.getCanonicalPath();
			return path.startsWith(dirPath.endsWith(File.separator) ? dirPath : dirPath + File.separator);
		}
        
        /**
         * A dot at index 0 or at the end gives no extension: "a.JPG" gives ".jpg", ".bashrc" and
         * "a." give "".
         */
        private String getExtension(String fileName)
		{
			int i = fileName.lastIndexOf('.');
			return (i > 0 && i < fileName.length() - 1) ? fileName
					.substring(i).toLowerCase() : "";
		}
        
        /**
         * Returns the name without its extension, or "" in the same cases where getExtension
         * returns "". The caller uses it only when an extension exists.
         */
        private String getFileName(String fileName)
		{
			int i = fileName.lastIndexOf('.');
			return (i > 0 && i < fileName.length() - 1) ? fileName
					.substring(0, i) : "";
		}
    }
    /**
     *  下载进度回调监听器
     */
    public interface CollectionDownloadListener{
    	/**
    	 * Called on the worker thread with a percentage from 0 to 100.
    	 */
    	void onTransferred(int process,ChatFavoriteModel resourcesModel);
    	void onComplete(ChatFavoriteModel resourcesModel);
    	void onError(ChatFavoriteModel resourcesModel);
    }
    
    public void setDownloadListener(CollectionDownloadListener listener){
    	this.listener = listener;
    }
    
    /**
     * 判断某文件是否在服务器存在
     */
    public static boolean isFileValidInServer(String token) {
    	try {
    		String url = ECloudApp.i().getResources().getString(R.string.filedownload_url) 
    				+ "/?token="+token
					+ "&act=q" + new_newUrlSuffix_down();
    		URL urlObj = new URL(url);
    		HttpsURLConnection httpClient = null;
    		final int retryCount = 1;
    		int i = 0;
    		while (i < retryCount) {
    			i++;
    			httpClient = (HttpsURLConnection) urlObj.openConnection();
    			httpClient.setConnectTimeout(10000);
    			httpClient.setReadTimeout(30000);
    			httpClient.setRequestMethod("GET");
    			httpClient.setRequestProperty("Accept", "*/*");
    			httpClient.setRequestProperty("Accept-Language", "zh-CN");
    			httpClient.setRequestProperty("Charset", "UTF-8");
    			httpClient.setRequestProperty("Connection", "close");
    			httpClient.connect();

    			int responseCode = httpClient.getResponseCode();
    			switch (responseCode) {
    			case 200: {
    				httpClient.disconnect();
    				return true;
    			}
    			default: {
    				DBLog.writeLoseMesage("ChatContentDownLoad isFileValidInServer() token:"+token+"http Response Code:" + responseCode);
    				break;
    			}
    			}
    		}

    		if (httpClient != null) {
    			httpClient.disconnect();
    		}
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    	
    	return false;
    }
    
	/**
	 * The t value is in milliseconds: server time multiplied by 1000 plus the elapsed-realtime
	 * delta. For example, 1000 plus 5000 ms gives 1005000. The key is the lowercase md5 of the
	 * token, user id, t, guid and a constant, and the result starts with "&".
	 */
	public static String newUrlSuffix(
			String token)
	{
		String userid = ECloudApp.i().getLoginInfo().getUserid()+"";

		long seconds = (ECloudApp.i().getServerCurrentTime()*1000L + (SystemClock
				.elapsedRealtime() - ECloudApp.i().getElapsedRealtime()));
		String t = seconds + "";

		String guid = Encript.getGUID();
		String strKey = Encript.md5(token + userid + t + guid
				+ "YOUR_URL_SIGN_SALT").toLowerCase();
		String strUrlSuffix = "&uid=" + userid;
		strUrlSuffix += "&t=" + t;
		strUrlSuffix += "&guid=" + guid;
		strUrlSuffix += "&mdkey=" + strKey;
		return strUrlSuffix;
	}
	
	/**
	 * 新版URL加密验证参数
	 */
	public static String new_newUrlSuffix(String ulrPath, String fileName,
			long fileSize, int type,String md5)
	{
		String userid = ECloudApp.i().getLoginInfo().getUserid()+"";
		String filemd5 = Encript.getFileMD5(new File(ulrPath)).toLowerCase();
		// Here t is in seconds: server time plus the elapsed delta divided by 1000 with integer
		// division. For example, 1000 plus 5500 ms gives 1005.
		long seconds = (ECloudApp.i().getServerCurrentTime() + (SystemClock
				.elapsedRealtime() - ECloudApp.i().getElapsedRealtime()) / 1000);
		String t = seconds + "";
		String guid = Encript.getGUID();
		String strKey = Encript.md5(userid + t + guid + "YOUR_URL_SIGN_SALT")
				.toLowerCase();
		String strUrlSuffix = null;
		if (md5 == null)
		{
			strUrlSuffix = "userid=" + userid;
			strUrlSuffix += "&filemd5=" + filemd5;
			strUrlSuffix += "&filename=" + fileName;
			strUrlSuffix += "&filesize=" + fileSize;
			strUrlSuffix += "&type=" + type;
			strUrlSuffix += "&t=" + t;
			strUrlSuffix += "&guid=" + guid;
			strUrlSuffix += "&mdkey=" + strKey;
		} else
		{
			strUrlSuffix = "userid=" + userid;
			strUrlSuffix += "&token=" + md5;
			strUrlSuffix += "&type=" + type;
			strUrlSuffix += "&t=" + t;
			strUrlSuffix += "&guid=" + guid;
			strUrlSuffix += "&mdkey=" + strKey;
		}
		return strUrlSuffix;
	}
	
	/**
	 * The suffix starts with "&" so it can be appended after the token in download and
	 * existence-check URLs.
	 */
	public static String new_newUrlSuffix_down()
	{
		String userid = ECloudApp.i().getLoginInfo().getUserid()+"";
		long seconds = (ECloudApp.i().getServerCurrentTime() + (SystemClock
				.elapsedRealtime() - ECloudApp.i().getElapsedRealtime()) / 1000);
		String t = seconds + "";
		String guid = Encript.getGUID();
		String strKey = Encript.md5(userid  + t + guid + "YOUR_URL_SIGN_SALT")
				.toLowerCase();
		String strUrlSuffix = null;
		strUrlSuffix = "&userid=" + userid;
		strUrlSuffix += "&t=" + t;
		strUrlSuffix += "&guid=" + guid;
		strUrlSuffix += "&mdkey=" + strKey;
		return strUrlSuffix;
	}
}
