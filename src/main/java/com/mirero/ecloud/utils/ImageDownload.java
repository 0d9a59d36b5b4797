/*
 * Downloads a chat image attachment over HTTPS on a new thread per request. The bytes go into a
 * "_part" file in a per-user, per-chat image directory, which is renamed to its final name once
 * the copy ends. The final path is then stored on the model and in ChatDAO, and the listener is
 * told the result with the model's id. Progress, completion and errors are all reported on the
 * download thread.
 */
package com.mirero.ecloud.utils;

import android.content.Context;

import com.mirero.ecloud.ECloudApp;
import com.mirero.ecloud.R;
import com.mirero.ecloud.model.ChatContentModel;
import com.mirero.ecloud.model.LoginInfo;
import com.mirero.ecloud.store.ChatDAO;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class ImageDownload {
    private LoginInfo loginInfo;
    /**
     * Shared by every task this instance starts, so each downLoadImage call redirects the
     * callbacks of tasks still running to the newest listener.
     */
    private DownloadListener listener;
    private ChatDAO chatDao = null;
    private DownloaderTask downloaderTask;
    private Context mContext;
    
    public ImageDownload(Context context){
        this.mContext = context;
        this.loginInfo = ECloudApp.i().getLoginInfo();
        chatDao = ChatDAO.getInstance();
    }
    
    public void downLoadImage(ChatContentModel att_model, DownloadListener listener){
        this.listener = listener; 
        downloaderTask = new DownloaderTask(att_model);
        downloaderTask.start();      
    }     
    
    
    public interface DownloadListener {
        
        /**
         * 
         * 下载过程中回调方法，用以显示下载进度
         * 
         * @param i
         * @param id ChatContentModel ID
         */
        public void onTransferred(int i, int id);
        
        /**
         * 
         * 下载过程完成的回调方法
         * 
         * - 回传得到的附件在客户端的地址
         * @param urlString
         * @param id ChatContentModel ID
         */
        public void onComplete(String urlString, int id);
        
        /**
         * 
         * 下载过程出错时的回调方法
         * 
         * @param id ChatContentModel ID
         */
        public void onError(int id);
    } 

    public class DownloaderTask extends Thread{    
        ChatContentModel model = null;
        
        public DownloaderTask(ChatContentModel model){
            this.model = model;
        }
      
        @Override
        public void run() {
            //下载附件
            download(model);   
        }
        
        private void download(ChatContentModel model){
            String imageType = "";
            
            int isthumbnail = model.getIsthumbnail();
            // A model with isthumbnail 0 asks for type 1, and any other value asks for type 2.
            if (isthumbnail == 0){
                imageType = String.valueOf(1);
            }
            else{
                imageType = String.valueOf(2);
            }
            String urlString = mContext.getResources().getString(R.string.imagedownload_url) + 
                    "/?token=" + model.getAttachmentUrl() +
                    "&type=" + imageType + 
                    ChatContentDownLoad.new_newUrlSuffix_down();
            
            String directory = String.format(FileHelper.ECLOUD_IMAGE,
                ImageDownload.this.loginInfo.getUsercode(), model.getChatid());
            
            File dir =new File(directory);
            if(!dir.exists()){
                dir.mkdirs();
            }
            int fileLength =0;
            
            HttpsURLConnection http = null;
            try {
                URL url = new URL(urlString);
                http = (HttpsURLConnection) url.openConnection();
                http.setConnectTimeout(5000);
                http.setRequestMethod("GET");
                http.setRequestProperty("Accept", "image/gif, image/jpeg, image/pjpeg, image/pjpeg, */*");
                http.setRequestProperty("Accept-Language", "zh-CN");
                http.setRequestProperty("Charset", "UTF-8");   
                http.setRequestProperty("Connection", "close");
                http.connect();
                int responseCode = http.getResponseCode();
                if (responseCode == 200) {
                    // getContentLength is -1 when the server sends no length, and the fileLength >
                    // 0 check below then skips progress reports.
                    fileLength = http.getContentLength();
                    InputStream  in = http.getInputStream();
                    
                    String relFileType = getExtension(model.getAttachmentName());
                    String url_name = model.getAttachmentUrl() + relFileType;
                    String path_name = url_name + "_part";
                    // Both names are resolved against the image directory before anything is
                    // written, so a name that climbs out through ".." or a link is rejected
                    // through the catch block as onError.
                    if (!isInsideDirectory(dir, new File(directory + path_name))
                            || !isInsideDirectory(dir, new File(directory + url_name))) {
                        in.close();
                        throw new IOException("Attachment path outside image directory: " + url_name);
                    }
                    int curLen = 0;//本次读取的字节数
                    int totalLen = 0;//已下载的字节数
                    byte buf[] = new byte[1024];
                    FileOutputStream out = null;
                    try {
                        out = new FileOutputStream(directory + path_name);
                        while ((curLen = in.read(buf, 0, 1024)) != -1) {
                            out.write(buf,0,curLen);                    
                            totalLen += curLen;//totalLen 目前已下载的文件大小
                            //下载文件百分比
                            if (fileLength > 0) {
                                // Example: 2048 of 8192 bytes gives 25.
                                int percent = (int)((float)Float.valueOf(totalLen) / Float.valueOf(fileLength) * 100);
                                ImageDownload.this.listener.onTransferred(percent, model.getId());
                            }
                        }
                    } finally {
                        // The nested finally closes the network stream even when closing the file
                        // throws.
                        try {
                            if (out != null) {
                                out.close();
                            }
                        } finally {
                            in.close();
                        }
                    }
                    
                    File file = new File(directory + path_name);
                    String path_url_name = directory + url_name;
                    // The final name only appears after the whole body has been copied into the
                    // _part file.
                    file.renameTo(new File(path_url_name));
                    
                    model.setAttachment(path_url_name);
                    // The trailing 1 is passed to updateAttachment along with the id and the new
                    // local path.
                    chatDao.updateAttachment(String.valueOf(model.getId()), path_url_name, 1);//更新文件本地路径
                    ImageDownload.this.listener.onComplete(path_url_name, model.getId());

                }
                else {
                    DBLog.writeLoseMesage("ImageDownload http.getResponseCode():"+responseCode);
                    ImageDownload.this.listener.onError(model.getId());                    
                }
                
                    
            } catch (Exception e) {
                e.printStackTrace();
                ImageDownload.this.listener.onError(model.getId()); 
            }           
            finally {
                if (http != null)
                {
                    http.disconnect();
                }
            }
        }
        
        /**
         * Canonical paths resolve ".." and links. The appended separator keeps a sibling such as
         * "img2" from passing as inside "img".
         */
        private boolean isInsideDirectory(File base, File target) throws IOException {
            String basePath = base.getCanonicalPath();
            if (!basePath.endsWith(File.separator)) {
                basePath = basePath + File.separator;
            }
            return target.getCanonicalPath().startsWith(basePath);
        }
        
        /**
         * 取得文件后缀名
         * 
         * @param filename
         * @return 如果无后缀名，则返回null
         */
        private String getExtension(String filename) {
          
          String extension = null;
          
          // Returns the lowercased suffix with its dot, for example "Photo.JPG" gives ".jpg". A
          // name with no dot, a leading dot or a trailing dot gives null, which string
          // concatenation in download turns into the text "null".
          int dotIndex = filename.lastIndexOf('.');
          if (dotIndex > 0 && dotIndex < filename.length() - 1) {// 有后缀名
            extension = filename.substring(dotIndex).toLowerCase();
          }
          
          return extension;
        }
    }
}
