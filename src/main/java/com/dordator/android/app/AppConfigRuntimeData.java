/*
 * Holds runtime settings, mostly endpoint URLs plus a refresh interval and a rush-hour window.
 * Built-in defaults are set first, then overlaid by key/value pairs from a JSON config. Every
 * applied config is written to the app cache directory, and the constructor replays that cached
 * JSON. As a result, the last server config survives restarts and defaults are used only before
 * one has been received. The helper methods read the current field values: inRushHour parses
 * RUSH_HOUR, and getChangePwdUrl picks a password URL by company code.
 */
package com.dordator.android.app;

import android.content.Context;

import com.dordator.android.model.AppConfig;
import com.dordator.android.model.response.AppConfigResult;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class AppConfigRuntimeData {
	private Context context;
	public String itSupportURL1;
	public String itSupportURL2;
	public String itSupportURL3;
	public String ATTENDANCE_MAKR;
	public String ATTENDANCE_STATISTICS;
	public String ATTENDANCE_MORE;
	public String ATTENDANCE_HELP;
	public int REFRESH_COOKIE_INTERVAL;
	public String RUSH_HOUR;
	public String ATTENDANCE_MAKRLIST;
	public String TOP_ALERT_URL;
	public String CHANGE_PWD_URL_1;
	public String CHANGE_PWD_URL_2;
	public String CHANGE_PWD_URL_3;
	public String CHANGE_PWD_URL_5;

	/**
	 * Starts with a slash because it is joined to getCacheDir() by string concatenation, not by a
	 * File(parent, child) constructor.
	 */
	private static final String CACHE_FILE_NAME = "/appconfig_data";

	/**
	 * Defaults are assigned before the cache is read, so every field has a value even with no
	 * cache file. Any exception while reading or applying the cache is printed and swallowed, so
	 * construction does not fail because of the cache. Fields applied before the failure keep
	 * their new values.
	 */
	public AppConfigRuntimeData(Context context) {
		super();
		this.context = context;

		/** 初始化默认值 */
		initData();

		try {
			// 如果缓存文件不存在，读取默认数据，
			// 如果存在，则读取缓存文件
			String targetPath = context.getCacheDir() + AppConfigRuntimeData.CACHE_FILE_NAME;
			File targetFile = new File(targetPath);
			if (targetFile.exists()) {
				String jsonData = readJsonDataFromCache();
				updateRuntimeData(jsonData);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * "-1" here is the same value getChangePwdUrl returns when no company code matches.
	 */
	private void initData() {
		this.itSupportURL1="http://newcrm.corp.example/mobile/queryOrder/";
		this.itSupportURL2="http://fssccrm.corp.example/hxcw";
		this.itSupportURL3="http://crmit.corp.example/hxxx/";
		
		this.ATTENDANCE_MAKR="http://api.corp.example/1.0/attendance/mark";
		this.ATTENDANCE_STATISTICS="http://api.corp.example/1.0/attendance/showstatistics";
		this.ATTENDANCE_MORE="http://api.corp.example/1.0/attendance/todaystatistics";
		this.ATTENDANCE_HELP="http://api.corp.example/1.0/attendance/help";
		this.REFRESH_COOKIE_INTERVAL=120;
		this.RUSH_HOUR = "08:30-09:30";
		this.ATTENDANCE_MAKRLIST="http://api.corp.example/1.0/attendance/marklist";
		this.TOP_ALERT_URL="-1";
		this.CHANGE_PWD_URL_1="-1";
		this.CHANGE_PWD_URL_2="-1";
		this.CHANGE_PWD_URL_3="-1";
		this.CHANGE_PWD_URL_5="-1";
	}

	/***
	 * 使用Json更新运行时数据
	 * 
	 * @param jsonData JSON数据
	 * @throws Exception
	 */
	public void updateRuntimeData(String jsonData) throws Exception{
		// Each entry's config name selects one field and its string value replaces it. Unknown
		// names are ignored, and a repeated name keeps the last value. A null or empty list
		// returns before saving, so the previous cache stays. A non-numeric
		// REFRESH_COOKIE_INTERVAL throws NumberFormatException: later entries are skipped, the
		// cache is not rewritten, and earlier entries stay applied.
		AppConfigResult appConfigResult = new Gson().fromJson(jsonData,AppConfigResult.class);
		List<AppConfig> list = appConfigResult.list;

		if(list == null ||list.size()==0){
			return;
		}

		AppConfig appConfig;
		for(int i =0; i<list.size(); i++){
			appConfig = list.get(i);
			if("itSupportURL1".equals(appConfig.getConfig())){
				itSupportURL1 = appConfig.getValue();
			}else if("itSupportURL2".equals(appConfig.getConfig())){
				itSupportURL2 = appConfig.getValue();
			}else if("itSupportURL3".equals(appConfig.getConfig())){
				itSupportURL3 =appConfig.getValue();
			}else if("ATTENDANCE_MAKR".equals(appConfig.getConfig())){
				ATTENDANCE_MAKR=appConfig.getValue();
			}else if("ATTENDANCE_STATISTICS".equals(appConfig.getConfig())){
				ATTENDANCE_STATISTICS=appConfig.getValue();
			}else if("ATTENDANCE_MORE".equals(appConfig.getConfig())){
				ATTENDANCE_MORE=appConfig.getValue();
			}else if("ATTENDANCE_HELP".equals(appConfig.getConfig())){
				ATTENDANCE_HELP=appConfig.getValue();
			}else if("REFRESH_COOKIE_INTERVAL".equals(appConfig.getConfig())){
				REFRESH_COOKIE_INTERVAL = Integer.parseInt(appConfig.getValue());
			}else if ("RUSH_HOUR".equals(appConfig.getConfig())){
				RUSH_HOUR = appConfig.getValue();
			} else if("ATTENDANCE_MAKRLIST".equals(appConfig.getConfig())){
				ATTENDANCE_MAKRLIST=appConfig.getValue();
			}else if ("TOP_ALERT_URL".equals(appConfig.getConfig())) {
				TOP_ALERT_URL = appConfig.getValue();
			}else if("CHANGE_PWD_URL_1".equals(appConfig.getConfig())) {
				CHANGE_PWD_URL_1 = appConfig.getValue();
			} else if("CHANGE_PWD_URL_2".equals(appConfig.getConfig())) {
				CHANGE_PWD_URL_2 = appConfig.getValue();
			} else if("CHANGE_PWD_URL_3".equals(appConfig.getConfig())) {
				CHANGE_PWD_URL_3 = appConfig.getValue();
			} else if("CHANGE_PWD_URL_5".equals(appConfig.getConfig())) {
				CHANGE_PWD_URL_5 = appConfig.getValue();
			}
		}
		//将jsonData 数据持久化 用于下次初始化
		saveJsonData(jsonData);

	}

	/**
	 * Writes the raw JSON string passed in, replacing any earlier cache because the file is
	 * deleted and then opened with append false. Closing the BufferedWriter flushes its buffer to
	 * disk.
	 */
	public void saveJsonData(String jsonData) throws Exception {
		// 将数据写入缓存
		String targetPath = context.getCacheDir() + AppConfigRuntimeData.CACHE_FILE_NAME;
		File targetFile = new File(targetPath);
		if (targetFile.exists()) {
			targetFile.delete();
		}
		FileWriter fw = new FileWriter(targetPath, false);
		BufferedWriter output = new BufferedWriter(fw);
		// 将数据缓存
		output.write(jsonData);
		// 关闭文件和输出流接口

		output.close();
		fw.close();

	}

	/**
	 * readLine drops line breaks and the lines are joined with no separator, so a pretty-printed
	 * JSON cache comes back as one line. JSON allows no raw newlines inside strings, so its
	 * meaning is kept. If the path is not a regular file, an empty string is returned.
	 */
	private String readJsonDataFromCache() throws Exception {
		// 使用Context.getCacheDir()得到的缓存文件夹是当前应用程序私有的一个缓存目录，
		// 该目录的内容会在应用被移除以后被一起删除
		String targetPath = context.getCacheDir() + AppConfigRuntimeData.CACHE_FILE_NAME;
		String jsonData = "";
		File targetFile = new File(targetPath);
		if (targetFile.isFile()) {
			FileReader fr = new FileReader(targetFile);
			BufferedReader input = new BufferedReader(fr);
			StringBuffer buffer = new StringBuffer();
			String line = null;
			line = input.readLine();
			while (line != null) {
				buffer.append(line);
				line = input.readLine();
			}
			jsonData = buffer.toString();
			// 关闭文件和输出流接口
			fr.close();
			input.close();
		}

		return jsonData;
	}

	/**
	 * RUSH_HOUR must be "HH:mm-HH:mm". Both ends are placed on today's date in the default time
	 * zone, so the window cannot cross midnight. With "08:30-09:30", 09:00 gives true, while
	 * exactly 08:30 or 09:30 gives false because the comparisons are strict. A value with no "-"
	 * throws inside the try and yields false.
	 */
	public boolean inRushHour() {
		try {
			SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd");
			String today = dayFormat.format(new Date(System.currentTimeMillis()));
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			String[] rushHours = this.RUSH_HOUR.split("-");
			String startMinutes = rushHours[0];
			String endMinutes = rushHours[1];
			String startTimeMax = today + " " + startMinutes;
			String endTimeMax = today + " " + endMinutes;
			Date parsePosStart = formatter.parse(startTimeMax);
			Date parsePosEnd = formatter.parse(endTimeMax);
			final long currentTimeMillis = System.currentTimeMillis();
			if (currentTimeMillis > parsePosStart.getTime() && currentTimeMillis < parsePosEnd.getTime()) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return false;
	}

	/**
	 * Codes are checked in the order 1, 2, 3, 5 via endsWith on the literal. With the default
	 * GlobalPamas.COMPANY of "1", the first branch returns CHANGE_PWD_URL_1. Any other code falls
	 * through to "-1".
	 */
	public String getChangePwdUrl() {
		String url="-1";
		if("1".endsWith(GlobalPamas.COMPANY)){
			url=this.CHANGE_PWD_URL_1;
		}else if ("2".endsWith(GlobalPamas.COMPANY)) {
			url=this.CHANGE_PWD_URL_2;
		}else if ("3".endsWith(GlobalPamas.COMPANY)) {
			url=this.CHANGE_PWD_URL_3;
		}else if ("5".endsWith(GlobalPamas.COMPANY)) {
			url=this.CHANGE_PWD_URL_5;
		}
		return url;
	}
}
