/*
 * Attaches the client's identity to server requests and handles web-view link actions.
 * hostSetCookie, synCookies and synCookiesWithHost write values into the shared WebView
 * CookieManager: the stored login cookie, client id, device, company, version, language, access
 * token and content type. getHeaders builds a header map from the same kind of values, and loadUrl
 * calls synCookies before loading a page so the request carries them. The other methods parse
 * custom link strings, build collection entries, prepare per-user cache folders, map file types to
 * codes, and update read flags and unread counts in the local database.
 */
package com.dordator.android.utility;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.widget.Toast;

import com.dordator.android.DBmodel.LoginInfo;
import com.dordator.android.DBmodel.Message;
import com.dordator.android.DBmodel.MyCollectEntity;
import com.dordator.android.DBmodel.UnreadMessage;
import com.dordator.android.Logic.MessagesLogic;
import com.dordator.android.R;
import com.dordator.android.app.GlobalPamas;
import com.dordator.android.dbDao.LoginDao;
import com.dordator.android.dbDao.MessageOperateDao;
import com.dordator.android.dbDao.UnreadMessageOperateDao;
import com.dordator.android.model.FileType;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.HashMap;

public class HttpUtils {

	public static boolean isRemove = false;
    private static final String TAG = "HttpUtils";

	/**
	 * 给服务器设置cookie
	 * @param mContext
	 * @param host
	 */
	@SuppressWarnings("deprecation")
	public static void hostSetCookie(Context mContext,String host){
		// The CookieSyncManager is created before any cookie is written, so the
		// getInstance().sync() call at the end has an instance and can persist the cookies.
		CookieSyncManager.createInstance(mContext);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		String cookie = new LoginDao(mContext).getCookie();
		if(!TextUtils.isEmpty(cookie)){
			StringBuffer cookieBuffer = new StringBuffer();
			Log.log(TAG, "getCookie==" + cookie);
			cookieBuffer.append(cookie);
			String[] cookieStrs = null;
			// The stored login cookie is one string of name=value pairs joined by ';'. setCookie
			// takes one pair per call, so each trimmed pair is set on its own; for example, 'a=1;
			// b=2' becomes two calls, with 'a=1' and 'b=2'.
			cookieStrs = cookieBuffer.toString().split(";");
			for(int i = 0;i < cookieStrs.length;i++){
				cookieManager.setCookie(host, cookieStrs[i].trim());
			}
		}
		// With Constants.isMoni set, each field uses its Constants value unless that value is
		// empty, and then falls back to the device id, 'android', an empty company or the app
		// version name. In this branch no language cookie is set.
		if (Constants.isMoni) {
			String client_id = "";
			String client_version = "";
			String company = "";
			String device="";
			if (Constants.client_id=="") {
				client_id = Utils.getDevice();
			}else {
				client_id = Constants.client_id;
			}
			if (Constants.device_type == "") {
				device="android";
			}else {
				device=Constants.device_type ;
			}
			if (Constants.company == "") {
				company = "";
			}else {
				company=Constants.company ;
			}
			if (Constants.client_version == "") {
				client_version = Utils.getVersionName();
			}else {
				client_version=Constants.client_version ;
			}
			
			cookieManager.setCookie(host,"client_id="  + client_id);
			cookieManager.setCookie(host,"device="  + device);
			cookieManager.setCookie(host,"company="  + company);
			cookieManager.setCookie(host,"client_version="  + client_version);
		}else{
			cookieManager.setCookie(host, "client_id="  + Utils.getDevice());
			cookieManager.setCookie(host, "device="  + "android");
			cookieManager.setCookie(host, "company="  + GlobalPamas.COMPANY);
			cookieManager.setCookie(host, "client_version="  + Utils.getVersionName());
			// A language value of 1 selects English; every other value sends 'zh'.
			if(GlobalPamas.language==1){
				cookieManager.setCookie(host, "language="  + "en");
			}else{
				cookieManager.setCookie(host, "language="  + "zh");
			}
		}
		// The access token and content type are set after both branches, so every path through
		// this method writes them.
		cookieManager.setCookie(host, "access_token="  + LoginInfo.getCurrentUserToken(mContext));
		cookieManager.setCookie(host, "Content-Type="  + "application/json");
		
		CookieSyncManager.getInstance().sync();
	}
	/**
	 * 给服务器设置cookie
	 * @param mContext
	 * @param url
	 */
	@SuppressWarnings("deprecation")
	public static void synCookies(Context mContext, String url) {
		// The host taken from the URL is matched by substring against domain suffixes chosen by
		// GlobalPamas.isCondition.
		String host=Utils.getHost(url);
		CookieSyncManager.createInstance(mContext);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		StringBuffer cookieBuffer = new StringBuffer();
		LoginDao dao=new LoginDao(mContext);
		String cookie = dao.getCookie();
		// A host under one of the listed domains is handled by hostSetCookie on the parent domain,
		// which also replays the stored login cookie, and the method returns early. Any other host
		// gets only the client fields below, set on that exact host, and the stored cookie string
		// read above is not applied to it.
		if (GlobalPamas.isCondition) {
			if(host.contains(".dordator.com")){
				HttpUtils.hostSetCookie(mContext, ".dordator.com");
				return;
			}else if(host.contains(".zenity.cn")){
				HttpUtils.hostSetCookie(mContext, ".zenity.cn");
				return;
			}
		}else {
			if(host.contains(".cfldpe.com")){
				HttpUtils.hostSetCookie(mContext, ".cfldpe.com");
				return;
			}
		}
		
		if (Constants.isMoni) {
			String client_id = "";
			String client_version = "";
			String company = "";
			String device="";
			if (Constants.client_id=="") {
				client_id = Utils.getDevice();
			}else {
				client_id = Constants.client_id;
			}
			if (Constants.device_type == "") {
				device="android";
			}else {
				device=Constants.device_type ;
			}
			if (Constants.company == "") {
				company = "";
			}else {
				company=Constants.company ;
			}
			if (Constants.client_version == "") {
				client_version = Utils.getVersionName();
			}else {
				client_version=Constants.client_version ;
			}
			
			cookieManager.setCookie(host,"client_id="  + client_id);
			cookieManager.setCookie(host,"device="  + device);
			cookieManager.setCookie(host,"company="  + company);
			cookieManager.setCookie(host,"client_version="  + client_version);
		}else{
			cookieManager.setCookie(host, "client_id="  + Utils.getDevice());
			cookieManager.setCookie(host, "device="  + "android");
			cookieManager.setCookie(host, "company="  + GlobalPamas.COMPANY);
			cookieManager.setCookie(host, "client_version="  + Utils.getVersionName());
			if(GlobalPamas.language==1){
				cookieManager.setCookie(host, "language="  + "en");
			}else{
				cookieManager.setCookie(host, "language="  + "zh");
			}
		}
		cookieManager.setCookie(host, "access_token="  + LoginInfo.getCurrentUserToken(mContext));
		cookieManager.setCookie(host, "Content-Type="  + "application/json");
		// getCookie(url) reads back the cookies the manager would send for this URL; here it only
		// feeds the log.
		Log.log(TAG, "cookieManager==" + cookieManager.getCookie(url));

		CookieSyncManager.getInstance().sync();
	}

	/**
	 * 根据服务器设置cookie
	 * @param mContext
	 * @param host
	 */
	@SuppressWarnings("deprecation")
	public static void synCookiesWithHost(Context mContext, String host) {
		// This method only replays the stored login cookie onto the given host. It adds no client
		// fields, does not create the CookieSyncManager and does not call sync.
		StringBuffer cookieBuffer = new StringBuffer();
		LoginDao dao=new LoginDao(mContext);
		String cookie = dao.getCookie();
		Log.log(TAG, "getCookie==" + cookie);
		cookieBuffer.append(cookie);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		String cookieStrs[] = cookieBuffer.toString().split(";");
		for (int i = 0; i < cookieStrs.length; i++) {
			cookieManager.setCookie(host, cookieStrs[i].trim());
		}
		Log.log(TAG, "cookieBuffer==" + cookieBuffer.toString());
		Log.log(TAG, "cookieManager==" + cookieManager.toString());
	}

	public static void clearCookie() {
		// Removes every cookie in the app's shared manager, including those written by the methods
		// above.
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.removeAllCookie();
	}

	/**
	 * 设置请求头的url
	 * @param mContext
	 * @return
	 */
	public static HashMap<String, String> getHeaders(Context mContext) {
		// Holds the same values as the cookie methods, for WebView.loadUrl(url, headers). Unlike
		// the isMoni branch of the cookie methods, the language entry is added in both modes here.
		HashMap<String, String> headers = new HashMap<String, String>();
		if (Constants.isMoni) {
			String client_id = "";
			String client_version = "";
			String company = "";
			String device="";
			if (Constants.client_id=="") {
				client_id = Utils.getDevice();
			}else {
				client_id = Constants.client_id;
			}
			if (Constants.device_type == "") {
				device="android";
			}else {
				device=Constants.device_type ;
			}
			if (Constants.company == "") {
				company = "";
			}else {
				company=Constants.company ;
			}
			if (Constants.client_version == "") {
				client_version = Utils.getVersionName();
			}else {
				client_version=Constants.client_version ;
			}
			headers.put("client_id", client_id);
			headers.put("device", device);
			headers.put("client_version", client_version);
			headers.put("company", company);
		}else{
			headers.put("client_id", Utils.getDevice());
			headers.put("device", "android");
			headers.put("client_version", Utils.getVersionName());
			headers.put("company", GlobalPamas.COMPANY);
		}
		
		headers.put("access_token", LoginInfo.getCurrentUserToken(mContext));
		headers.put("Content-Type", "application/json");
		if(GlobalPamas.language==1){
			headers.put("language", "en");
		}else{
			headers.put("language", "zh");
		}
		return headers;
	}

	public static void loadUrl(Activity activity, String url, WebView webView) {
		try {
			// Cookies are synced before the load so the first request already has them. Extra
			// headers are sent only in isMoni mode. If anything throws, the user sees an error
			// toast and the activity is finished, so the caller should not touch it after that.
			synCookies(activity, url);
			if (Constants.isMoni) {
				webView.loadUrl(url, getHeaders(activity));
			} else {
				webView.loadUrl(url);
			}
			Log.log(TAG, "loadUrl-->"+url);
		} catch (Exception e) {
			Log.log(TAG,"HtmlViewActivity加载html过大异常" +e.toString());
			Toast.makeText(
					activity,
					activity.getString(R.string.htmlview_loadUrl_error),
					Toast.LENGTH_SHORT).show();
			activity.finish();
		}
	}

	// 判断协议
	public static boolean isAgreement(String url, String agreement) {
		// A plain substring test: it returns true wherever agreement appears in url, not only at
		// the start.
		if (url.contains(agreement)) {
			return true;
		}
		return false;
	}

	// 调用客户端的方法
	public static String getJSMethod(String url, String hrefType, String split) {
		String href = "";
		String[] allstr = url.split(split);
		for (String str : allstr) {
			if (str.contains(hrefType)) {
				href = str;
				break;
			}
		}
		String methor = href.split("=")[1];
		Log.log(TAG, "methor-->"+methor);
		return methor;
	}

	//添加收藏
	public static MyCollectEntity addCollect(Context mContext, String webUrl,
			String title, String source) {
		// 收藏的数据
		String currentUserID = LoginInfo.getCurrentUserID(mContext) + "";
		String currentTime = Utils.getCurrentTime();
		
		// The entity is only built here, not saved. A null or blank title is replaced by the
		// current time, and source fills both the source and type fields.
		MyCollectEntity entity = new MyCollectEntity();
		entity.collectionTime = currentTime;
		entity.detailUrl = webUrl;
		if (title != null && !title.trim().equals("")) {
			entity.title = title;
		} else {
			entity.title = currentTime;
		}
		entity.toUserID = currentUserID;
		entity.source = source;
		entity.type = source;         
		
		return entity;
	}

	/**
	 * 文件路径
	 * @param mContext
	 * @return
	 */
	public static String getCacheFileDir(Context mContext) {
		return Constants.CACHE_STORE_PATH + "filecache/";

	}
	/**
	 * 
	 * @param mContext
	 * @param topicID 取标题作为文件夹名了
	 * @param fileUrl
	 * @param fileName
	 * @param type
	 * @return
	 */
	public static String dealFile(Context mContext, String topicID,
			String fileUrl, String fileName,String type) {
		// 创建文件目录
		String filePath;
		File file;
		String fileUserID="";
		// Files are grouped by the logged-in user's name. With no login that part is empty, so the
		// path becomes 'filecache//docment/'.
		if(Constants.loginInfo!=null){
			fileUserID = Constants.loginInfo.userName;
		}
		
		// A topic title is turned into a folder name: ':' becomes '_' and '、' is removed. For
		// example, 'A:B、C' gives the folder 'A_BC'.
		if(topicID==null){
			filePath = getCacheFileDir(mContext) + fileUserID + "/docment/"
			 + fileName;
			file = new File(getCacheFileDir(mContext)+ fileUserID + "/docment/");
		}else{
			filePath = getCacheFileDir(mContext) + fileUserID + "/docment/"
					+ topicID.replace(":", "_").replace("、", "") + "/" + fileName;
			file = new File(getCacheFileDir(mContext)+ fileUserID + "/docment/"+
			topicID.replace(":", "_").replace("、", ""));
		}
		// mkdirs also creates missing parent folders. If a plain file already sits at that path,
		// it is deleted and a directory is made in its place.
		if (!file.exists())
			file.mkdirs();

		if (!file.isDirectory()) {
			file.delete();
			file.mkdirs();
		}
		// The '.nomedia' marker makes Android's media scanner skip this folder. If creating it
		// fails, the error is only printed and the path is still returned.
		File nomedia = new File(file, ".nomedia");
		if (!nomedia.exists()) {
			try {
				nomedia.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		// Only the folder is prepared here; the file named by the returned path is not created.
		return filePath;
	}

	
	
	
	public static boolean isTypeTrue(String type) {
		// Each check is a substring match, so values such as 'docx' or 'jpeg#x' also return true.
		if (type.contains("doc") || type.contains("pdf") || type.contains("xls")
				|| type.contains("ppt") || type.contains("jpg")
				|| type.contains("jpeg") || type.contains("png")
				|| type.contains("txt") || type.contains("text")
				|| type.contains("gif") || type.contains("bmp")||type.contains("pic")
				||type.contains("text")||type.contains("mp3") ||type.contains("m4a")
				|| type.contains("amr")|| type.contains("wav")) {
			return true;
		}
		return false;
	}
	
	/**
	 * 获取文件类型
	 * @param mContext
	 * @param fileUrl
	 * @param type
	 * @return
	 */
	public static FileType getFileType(Context mContext, String fileUrl,
			String type) {
		// The result starts as text with code 1, so a text match keeps that default.
		FileType fileType = new FileType();
		fileType.tName = mContext.getString(R.string.htmlview_file_txt);
		fileType.tCode = 1;

		// A non-empty type takes priority. Otherwise the part of fileUrl after the last '.' is
		// used; if there is no '.', lastIndexOf gives -1 and the whole URL is checked.
		fileUrl = !TextUtils.isEmpty(type) ? type : fileUrl.substring(fileUrl.lastIndexOf(".") + 1);
		// The branches are tried in order and the first substring match wins. The codes are: doc
		// 2, pdf 3, xls 4, ppt 5, text 1, images 6, audio 7, archives and 'mpp' 8, anything else
		// 9. For example, 'docx' gives 2.
		if (fileUrl.contains("doc")) {
			fileType.tName = mContext.getString(R.string.htmlview_file_doc);
			fileType.tCode = 2;
		} else if (fileUrl.contains("pdf")) {
			fileType.tName = mContext.getString(R.string.htmlview_file_pdf);
			fileType.tCode = 3;
		} else if (fileUrl.contains("xls")) {
			fileType.tName = mContext.getString(R.string.htmlview_file_xls);
			fileType.tCode = 4;
		} else if (fileUrl.contains("ppt")) {
			fileType.tName = mContext.getString(R.string.htmlview_file_ppt);
			fileType.tCode = 5;
		} else if (fileUrl.contains("txt") || fileUrl.contains("text")) {
			fileType.tName = mContext.getString(R.string.htmlview_file_txt);
			fileType.tCode = 1;
		} else if (fileUrl.contains("jpg") || fileUrl.contains("jpeg")
				|| fileUrl.contains("png") || fileUrl.contains("gif")
				|| fileUrl.contains("bmp") || fileUrl.contains("pic")) {
			fileType.tName = mContext.getString(R.string.htmlview_file_pic);
			fileType.tCode = 6;
		} else if (fileUrl.contains("mp3") || fileUrl.contains("m4a")
				|| fileUrl.contains("amr") || fileUrl.contains("wav")) {
			fileType.tName = mContext.getString(R.string.htmlview_file_audio);
			fileType.tCode = 7;
		} else if (fileUrl.contains("rar") || fileUrl.contains("zip")||fileUrl.contains("mpp")) {
			fileType.tName = mContext.getString(R.string.htmlview_file_zip);
			fileType.tCode = 8;
		} else {
			fileType.tName = mContext.getString(R.string.htmlview_file_xx);
			fileType.tCode = 9;
		}

		return fileType;
	}

	public static void loadClickItemJSData(final String success,
			String filePath, WebView mWebView) {
		// A null success means the page asked for no callback, so nothing is run.
		if(success==null){
			return;
		}
		// Calls the page's JavaScript function named by success, with filePath as one
		// single-quoted argument. For example, success 'done' and path '/a/b' run
		// javascript:done('/a/b');.
		mWebView.loadUrl("javascript:" + success + "('" + filePath + "');");
	}

	public static String oaSubmitFailed(String url) {
		// Every occurrence of the scheme prefix is removed, leaving only the payload.
		return  url.replace("oasubmitfailed://", "");
	}

	public static void callReadInterface(int topicID) {
		// A topicID of -1 means there is no topic, so the server read call is skipped.
		if(topicID==-1){
			return;
		}
		MessagesLogic messagesLogic = new MessagesLogic();
		messagesLogic.read(topicID);
	}

	/**
	 * 标记已读
	 * @param mContext
	 * @param topicID
	 */
	public static void setMessageIsRead(Context mContext,int topicID){
		MessageOperateDao dao=new MessageOperateDao(mContext);
		// Only the current user's copy of the message is looked up; if it is not found, nothing
		// changes.
		Message message = dao.queryMessage(topicID, LoginInfo.getCurrentUserID(mContext));
		if(message != null){
			message.is_read =1;
			dao.update(message);
		}
	}
	
	/**
	 * 减小未读统计数量
	 * @param mContext
	 * @param firstMsgType ： 为1时不处理
	 * @param sourceType ： 消息大分类
	 * @param secondMsgType ： 消息小分类
	 * @param subType	： 消息子类型
	 * @param delete_type ： 为101时未读数清零
	 */
	public static void subUnreadCount(Context mContext,int firstMsgType,int sourceType,int secondMsgType,int subType,int delete_type){
		if(firstMsgType==1){
			return;
		}
		
		UnreadMessageOperateDao unDao=new UnreadMessageOperateDao(mContext);
		UnreadMessage unMsg=null;
		try {
			// If the query fails, the error is printed and unMsg stays null, so the method returns
			// below without writing anything.
			unMsg=unDao.queryUnreadMessage(sourceType,subType,secondMsgType);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		if(unMsg==null){
			return;
		}
		// A delete_type of 101 sets the count to zero. Otherwise the count drops by one and is
		// clamped at 0, so 3 becomes 2 and 0 stays 0.
		if(delete_type == 101){
			unMsg.count = 0;
		}else{
			unMsg.count-=1;//减小未读
			unMsg.count=unMsg.count<0?0:unMsg.count;
		}
		
		unDao.updateUnreadMessage(unMsg);
	}

	/**
	 * 下载或下载打开
	 * @param action
	 * @param title
	 * @return
	 */
	public static String dowloadOrintent(String action,String title) {
		// The title passed in is ignored. The result is empty unless the URL's extension passes
		// isTypeTrue.
		title="";
		String url=action.substring(11,action.length()).replace("http/", "http://").replace("https/", "https://");
		
		// type is everything after the last '.', so a '#name' suffix stays in it: 'pdf#Report'
		// still contains 'pdf'. The title is then the text after the last '#', here 'Report'. With
		// no '#', lastIndexOf gives -1 and the whole URL is returned.
		String type=url.substring(url.lastIndexOf(".")+1);
		if (isTypeTrue(type)) {
			title=url.substring(url.lastIndexOf("#")+1);
			
		}
		return title;
	}


	
}
