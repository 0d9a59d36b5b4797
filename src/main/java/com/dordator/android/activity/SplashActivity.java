/*
 * Runs the app's startup screen: it picks the next screen (login or main) and, at the same time,
 * may show a downloaded ad image for a limited time. Two pieces of shared state decide when to
 * leave. adStatus tracks the ad, and isCheckOK turns true once the shared intent has its target;
 * whichever side finishes last starts that intent. The destination path is checkFirstLogin, then
 * the version check, then pass, which syncs contacts and departments through isAll (which may
 * download and unpack a zip in ziprunnable) before passToMain or passToLogin. Timer tasks and
 * worker threads report back through mHandler, so view changes and navigation happen on the main
 * thread.
 */
package com.dordator.android.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.dordator.android.DBmodel.Contact;
import com.dordator.android.DBmodel.Dept;
import com.dordator.android.DBmodel.LoginInfo;
import com.dordator.android.Logic.ADimageLogic;
import com.dordator.android.Logic.CheckVersionLogic;
import com.dordator.android.Logic.ContactAllLogic;
import com.dordator.android.R;
import com.dordator.android.app.GlobalPamas;
import com.dordator.android.app.HuaXiaMOAApplication;
import com.dordator.android.control.MOAVersion;
import com.dordator.android.db.DatabaseHelper;
import com.dordator.android.dbDao.ContactDao;
import com.dordator.android.dbDao.DeptDao;
import com.dordator.android.dbDao.LoginDao;
import com.dordator.android.model.ADImageEntity;
import com.dordator.android.model.ContactsJsonParseEntity;
import com.dordator.android.model.response.CheckVersionResult;
import com.dordator.android.model.response.RequestBaseResult;
import com.dordator.android.utility.AssetsDatabaseManager;
import com.dordator.android.utility.Constants;
import com.dordator.android.utility.Log;
import com.dordator.android.utility.UpdateContactDeptThread;
import com.dordator.android.utility.Utils;
import com.dordator.android.view.DialogRelativeLayout;
import com.google.gson.Gson;
import com.j256.ormlite.table.TableUtils;
import com.mirero.ecloud.manager.IMManager;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import pl.droidsonroids.gif.GifImageView;

public class SplashActivity extends BaseActivity {
	
	/**
	 * Ad states: adStatus starts at UNINIT and moves to REQUEST_TIMEOUT, NO_AD, SHOWING or
	 * HAS_SHOWN. setADImageCheck reads it to decide whether leaving must wait for the ad.
	 */
	private static final int AD_STATUS_UNINIT = 1001;
	private static final int AD_STATUS_REQUEST_TIMEOUT = 1002;
	private static final int AD_STATUS_NO_AD = 1003;
	private static final int AD_STATUS_SHOWING = 1004;
	private static final int AD_STATUS_HAS_SHOWN = 1005;
	
	/**
	 * Serves both as the request code for the ad web page and as the mHandler message meaning "ad
	 * finished". 300 does not clash with the other message codes handled below.
	 */
	private final int INTENT_TAG_ADWEB = 300;
	
	public final String TAG = "SplashActivity";
	private RelativeLayout	layout_splash;
	private GifImageView iv_ad;
	private Button bt_skip;
	private DialogRelativeLayout layout_dialog;
	private LoginInfo loginInfo;
	private Timer requestAdTimer;
	private Timer skipTimer;
	/**
	 * Written from the main thread and from the two Timer threads (RequestAdTimerTask and
	 * SkipTimerTask).
	 */
	private int adStatus = AD_STATUS_UNINIT;
	/**
	 * Set to true only in passToLogin and passToMain, after the intent has its target. Until then,
	 * an ad-finished event only hides the ad.
	 */
	private boolean isCheckOK = false;
	/**
	 * True while the ad's web page is open, so setADImageCheck does not leave underneath it.
	 * onActivityResult clears it.
	 */
	private boolean isAdClicked = false;
	/**
	 * Replaced by the server's entity when an ad is to be shown.
	 */
	private ADImageEntity adImageEntity = new ADImageEntity();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = View.inflate(getApplicationContext(), R.layout.activity_splash, null);
		setContentView(view);
		layout_splash = (RelativeLayout) findViewById(R.id.layout_splash);
		// Immersive flags keep the status and navigation bars hidden over the splash layout.
		layout_splash.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
				| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_LAYOUT_STABLE
				| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_FULLSCREEN
				| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
		iv_ad = (GifImageView) findViewById(R.id.iv_ad);
		bt_skip = (Button) findViewById(R.id.bt_skip);
		layout_dialog = (DialogRelativeLayout) findViewById(R.id.layout_dialog);
		iv_ad.setOnClickListener(clickListener);
		bt_skip.setOnClickListener(clickListener);
		// 不需要登录直接请求数据
		isNeedLogin = false;
		// 获取屏幕分辨率
		if (0 == getSaveIntData("resolution",0)){
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			int widthPixels = dm.widthPixels;
			int heightPixels = dm.heightPixels;
			Log.log(TAG,"屏幕分辨率：" +widthPixels +"/" + heightPixels);
			if(heightPixels > 1800){
				saveData("resolution",1);
			} else if(heightPixels > 1100){
				saveData("resolution",2);
			} else if(heightPixels > 900){
				saveData("resolution",3);
			} else if(heightPixels > 750){
				saveData("resolution",4);
			}
		}
		
		saveData("gesturelock_time", -1L);
		// Starts the version check and the ad request together, then applies the saved font scale.
		checkFirstLogin();
		initFontScale();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Code 1 is the request code that checkMyPermission uses. The startup sequence runs again
		// whatever the user granted or refused.
		if (requestCode == 1){
			checkFirstLogin();
			initFontScale();
		}

	}

	/**
	 * If even one of the 13 permissions is missing, all 13 are requested together. The answer
	 * arrives in onRequestPermissionsResult with code 1.
	 */
	private void checkMyPermission(){
		if (ActivityCompat.checkSelfPermission(SplashActivity.this, Manifest.permission.READ_CALENDAR)!= PackageManager.PERMISSION_GRANTED
				|| ActivityCompat.checkSelfPermission(SplashActivity.this,Manifest.permission.WRITE_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED
				|| ActivityCompat.checkSelfPermission(SplashActivity.this,Manifest.permission.SEND_SMS)!= PackageManager.PERMISSION_GRANTED
				|| ActivityCompat.checkSelfPermission(SplashActivity.this,Manifest.permission.CALL_PHONE)!= PackageManager.PERMISSION_GRANTED
				|| ActivityCompat.checkSelfPermission(SplashActivity.this,Manifest.permission.WRITE_CONTACTS)!= PackageManager.PERMISSION_GRANTED
				|| ActivityCompat.checkSelfPermission(SplashActivity.this,Manifest.permission.ACCESS_FINE_LOCATION)!= PackageManager.PERMISSION_GRANTED
				|| ActivityCompat.checkSelfPermission(SplashActivity.this,Manifest.permission.READ_PHONE_STATE)!= PackageManager.PERMISSION_GRANTED
				|| ActivityCompat.checkSelfPermission(SplashActivity.this,Manifest.permission.RECORD_AUDIO)!= PackageManager.PERMISSION_GRANTED
				|| ActivityCompat.checkSelfPermission(SplashActivity.this,Manifest.permission.READ_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED
				|| ActivityCompat.checkSelfPermission(SplashActivity.this,Manifest.permission.ACCESS_COARSE_LOCATION)!= PackageManager.PERMISSION_GRANTED
				|| ActivityCompat.checkSelfPermission(SplashActivity.this,Manifest.permission.READ_CALL_LOG)!= PackageManager.PERMISSION_GRANTED
				|| ActivityCompat.checkSelfPermission(SplashActivity.this,Manifest.permission.WRITE_CALL_LOG)!= PackageManager.PERMISSION_GRANTED
				|| ActivityCompat.checkSelfPermission(SplashActivity.this,Manifest.permission.CAMERA)!= PackageManager.PERMISSION_GRANTED){
			ActivityCompat.requestPermissions(SplashActivity.this,new String[]{Manifest.permission.READ_CALENDAR,
							Manifest.permission.WRITE_EXTERNAL_STORAGE,
							Manifest.permission.SEND_SMS,
							Manifest.permission.CALL_PHONE,
							Manifest.permission.WRITE_CONTACTS,
							Manifest.permission.ACCESS_FINE_LOCATION,
							Manifest.permission.READ_PHONE_STATE,
							Manifest.permission.RECORD_AUDIO,
							Manifest.permission.CAMERA,
							Manifest.permission.READ_EXTERNAL_STORAGE,
							Manifest.permission.ACCESS_COARSE_LOCATION,
							Manifest.permission.READ_CALL_LOG,
							Manifest.permission.WRITE_CALL_LOG},
					1);
		}
	}


	/** 
	 * 初始化字体大小 
	 */  
	private void initFontScale() {  
		// 获得Configuration  
		Configuration configuration = getResources().getConfiguration();
		// fontType 0, 1 and 2 map to scales 1.0, 1.15 and 1.3. Any other stored value keeps the
		// current system font scale.
		switch (getSaveIntData("fontType", 0)){  
		case 0:  
			// 获得fontScale（字体大小倍数），并按照需求进行设置  
			configuration.fontScale = (float) 1.0; // 标准  
			break;  
		case 1:  
			// 获得fontScale（字体大小倍数），并按照需求进行设置  
			configuration.fontScale = (float) 1.15; // 大字体  
			break;  
		case 2:  
			configuration.fontScale = (float) 1.3; // 超大字体 
			break;  
		default:  
			break;  
		}  
		// 获得DisplayMetrics  
		DisplayMetrics metrics = new DisplayMetrics();  
		getWindowManager().getDefaultDisplay().getMetrics(metrics);  
		// 将设置好的属性set回到getResource对象中  
		metrics.scaledDensity = configuration.fontScale * metrics.density;
		getBaseContext().getResources().updateConfiguration(configuration,metrics);  
	}  

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		// Back from the ad page. If the destination is already known, leave now. Otherwise hide
		// the ad and restore the immersive flags; when passToMain or passToLogin later runs,
		// setADImageCheck sees HAS_SHOWN with isAdClicked false and leaves.
		if(requestCode == INTENT_TAG_ADWEB){
			isAdClicked = false;
			if (isCheckOK) {
				startActivity(intent);
				app.finishAllActivity();
			} else {
				iv_ad.setVisibility(View.GONE);
				bt_skip.setVisibility(View.GONE);
				layout_splash = (RelativeLayout) findViewById(R.id.layout_splash);
				layout_splash.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
						| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
						| View.SYSTEM_UI_FLAG_LAYOUT_STABLE
						| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
						| View.SYSTEM_UI_FLAG_FULLSCREEN
						| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
			}
		}
	}

	/**
	 * The cached image is looked up under Constants.AD_PHOT, named by the MD5 of its URL. If it is
	 * not on disk, the ad is marked shown and skipped at once. Otherwise the show time and count
	 * are stored and the image is displayed. A skip timer is armed for stand_time seconds (for
	 * example, 5 gives 5000 ms).
	 */
	private void setADImge() {
		String fileName = Utils.encryptByMD5(adImageEntity.ad_img_src);
		String filePath = Constants.AD_PHOT + fileName;
		File photFile = new File(filePath);
		if (!photFile.exists()) {
			adStatus = AD_STATUS_HAS_SHOWN;
			mHandler.sendEmptyMessage(INTENT_TAG_ADWEB);
		} else {
			saveData("adtime" + adImageEntity.id, Utils.getTimeLong());
			// The global counter is incremented first; its new value is then stored under this
			// ad's id.
			saveData("adshow" + adImageEntity.id, ++GlobalPamas.adShowNum);
			
			try {
				iv_ad.setImageURI(Uri.fromFile(photFile));
				iv_ad.setVisibility(View.VISIBLE);
				bt_skip.setVisibility(View.VISIBLE);
				skipTimer = new Timer();
				SkipTimerTask timerTask = new SkipTimerTask();
				skipTimer.schedule(timerTask, adImageEntity.stand_time * 1000);
				new ADimageLogic().adshowcount(adImageEntity.id);
			} catch (Exception e) {
				e.printStackTrace();
				// The cached file is deleted when showing it fails, so the same file is not used
				// on a later launch.
				photFile.delete();
				adStatus = AD_STATUS_HAS_SHOWN;
				mHandler.sendEmptyMessage(INTENT_TAG_ADWEB);
			}
		}
	}
	
	/**
	 * Runs on the Timer thread, so it posts to mHandler instead of touching views. It sets the
	 * timeout state only while no ad response has come (uninit); an ad response that arrives later
	 * is then ignored. An ad that is showing or has been shown keeps its state.
	 */
	class RequestAdTimerTask extends TimerTask {

		@Override
		public void run() {
			if (adStatus == AD_STATUS_UNINIT) {
				Log.log("adtag","ad timer完毕，广告状态：uinit");
				adStatus = AD_STATUS_REQUEST_TIMEOUT;
				mHandler.sendEmptyMessage(INTENT_TAG_ADWEB);
			} else {
				Log.log("adtag","ad timer完毕，广告状态：" + adStatus);
			}
		}
		
	}
	
	/**
	 * During rush hour no ad is requested. If the destination is already known, the app leaves
	 * straight away. Otherwise the ad request and a 3-second timer race. A response that arrives
	 * after the timeout is dropped. An isShow of 0 means no ad, and 1 shows the ad. Any other
	 * value leaves the state at UNINIT, so the timer later turns it into a timeout.
	 */
	private void getADimage() {
		if (HuaXiaMOAApplication.applicationContext.getAppConfigRuntimeData().inRushHour()) {
			adStatus = AD_STATUS_NO_AD;
			if (isCheckOK) {
				setADImageCheck();
			}
			return;
		}
		new ADimageLogic() {
			
			@Override
			public void getADSucess(int isShow, ADImageEntity adImage) {
				super.getADSucess(isShow, adImage);
				Log.log("adtag","广告请求成功 isShow = " + isShow);
				if (adStatus == AD_STATUS_REQUEST_TIMEOUT) {
					return;
				}
				if (isShow == 0) {
					adStatus = AD_STATUS_NO_AD;
					if (isCheckOK) {
						setADImageCheck();
					}
				} else if (isShow == 1) {
					adStatus = AD_STATUS_SHOWING;
					adImageEntity = adImage;
					setADImge();
				}
			}
		}.getAD(app);
		// Started only after the request has been issued. The wait for an ad is capped at 3000 ms,
		// which sends the finished message when no answer has come.
		requestAdTimer = new Timer();
		RequestAdTimerTask requestAdTimerTask = new RequestAdTimerTask();
		requestAdTimer.schedule(requestAdTimerTask, 3000);
	}
	
	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.bt_skip:
				// Cancelling the skip timer stops it from sending a second finished message after
				// the user has skipped.
				skipTimer.cancel();
				adStatus = AD_STATUS_HAS_SHOWN;
				if (isCheckOK){
					startActivity(intent);
					app.finishAllActivity();
				} else {
					iv_ad.setVisibility(View.GONE);
					bt_skip.setVisibility(View.GONE);
				}
				break;
			case R.id.iv_ad:
				// An ad without a page ignores the tap and runs out on its skip timer.
				if (adImageEntity.ad_url != null) {
					skipTimer.cancel();
					adStatus = AD_STATUS_HAS_SHOWN;
					isAdClicked = true;
					// The ad page is opened for a result, so the splash waits in onActivityResult
					// instead of moving on while the page is open.
					Intent intent = new Intent(app, HtmlViewActivity.class);
					intent.putExtra("gotoURL", adImageEntity.ad_url);
					intent.putExtra("typeID", 101);
					intent.putExtra("isgetsetting", false);
					startActivityForResult(intent, INTENT_TAG_ADWEB);
					new ADimageLogic().adclicks(adImageEntity.id);
				}
				break;

			default:
				break;
			}
			
		}
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels any ad request still in flight when the splash screen goes away.
		ADimageLogic.cancelRequestADImage();
	}

	/**
	 * Fires stand_time seconds after the ad appears, on the Timer thread. It marks the ad shown
	 * and posts to mHandler rather than touching views.
	 */
	class SkipTimerTask extends TimerTask {

		@Override
		public void run() {
			adStatus = AD_STATUS_HAS_SHOWN;
			mHandler.sendEmptyMessage(INTENT_TAG_ADWEB);
		}
		
	}
	
	/**
	 * Called once the destination is known, or when getADimage finds no ad after the destination
	 * is already set. For UNINIT and SHOWING it only logs: the pending request timer or skip timer
	 * will later post INTENT_TAG_ADWEB, and since isCheckOK is then true, the handler leaves.
	 * HAS_SHOWN leaves unless the ad page is open.
	 */
	private void setADImageCheck() {
		switch (adStatus) {
		case AD_STATUS_UNINIT:
			Log.log("adtag","check完毕，广告状态：uninit");
			break;
		case AD_STATUS_REQUEST_TIMEOUT:
			Log.log("adtag","check完毕，广告状态：timeout");
			startActivity(intent);
			app.finishAllActivity();
			break;
		case AD_STATUS_NO_AD:
			startActivity(intent);
			app.finishAllActivity();
			Log.log("adtag","check完毕，广告状态：no ad");
			break;
		case AD_STATUS_SHOWING:
			Log.log("adtag","check完毕，广告状态：showing");
			break;
		case AD_STATUS_HAS_SHOWN:
			Log.log("adtag","check完毕，广告状态：has shown");
			if(!isAdClicked){
				startActivity(intent);
				app.finishAllActivity();
			}
			break;

		default:
			break;
		}
	}
	
	/**
	 * Created in a field initializer while the activity is constructed, so it is bound to the main
	 * looper. Timer tasks and worker threads post here instead of touching views.
	 */
	Handler mHandler = new  Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Codes used in this file: 102 opens the progress dialog, 106 means the unzip
			// succeeded, and 104 means it failed. The handler is also passed to
			// UpdateContactDeptThread, the DAOs and downloaderAllzip, which run with this handler
			// and can post to it.
			switch (msg.what) {
			case INTENT_TAG_ADWEB:
				Log.log("adtag", "isCheckOK = " + isCheckOK);
				if (isCheckOK){
					startActivity(intent);
					app.finishAllActivity();
				} else {
					iv_ad.setVisibility(View.GONE);
					bt_skip.setVisibility(View.GONE);
				}
				break;
			case 1:
				break;
			case 0:
				layout_dialog.setLoadingText(getString(
						R.string.text_up_loading)+"0%");
				layout_dialog.show();
				break;
			case 2:
				new Thread(ziprunnable).start();
				break;
			case 102:
				layout_dialog.setLoadingText(getString(
						R.string.text_up_loading)+"0%");
				layout_dialog.show();
				break;
			case 103:
				// arg1 carries the progress percentage shown in the dialog text.
				int zip = msg.arg1;
				layout_dialog.setLoadingText(getString(
						R.string.text_up_loading)+zip+"%");
				break;
			case 104:
				dismissDialog();
				toMainOrLogin();
				break;
			case 106:
				dismissDialog();
				// After a full import from the zip, SQLiteDatabase is set back to 0, and the
				// incremental update thread then runs on top of the new tables.
				saveData("SQLiteDatabase", 0);
				new UpdateContactDeptThread(getApplicationContext(), mHandler).start();
				break;
			case 105:
				layout_dialog.hide();
				passToMain();
				break;
			case 3:
				dismissDialog();
				toMainOrLogin();
				break;
			case 2001:
				// Clears isAllToDo before going to the main screen; code 2002 goes to the main
				// screen without changing it.
				saveData("isAllToDo", false);
				passToMain();
				break;
			case 2002:
				passToMain();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * A successful check goes on to judgeVersion. An error closes any dialog and shows a
	 * confirm-and-finish dialog built from the error code and message.
	 */
	public void checkVersion() {
		Log.log("SplashActivity", "checkVersion");
		CheckVersionLogic checkVersionLogic = new CheckVersionLogic() {
			
			@Override
			public void updateUIBySucess(CheckVersionResult result) {
				judgeVersion(result);
			}
			
			@Override
			public void updateUIByError(RequestBaseResult result) {
				SplashActivity.this.dismissDialog();
				SplashActivity.this.showConfirmFinishDialog(result.error, result.msg, SplashActivity.this);
			}
		};
		checkVersionLogic.check();
	}
	
	/**
	 * MOAVersion decides what the result means. Both "not upgrading now" and "already newest"
	 * continue to pass(). An invalid signature shows a dialog that ends the flow.
	 */
	private void judgeVersion(CheckVersionResult result) {
		MOAVersion moaVersion = new MOAVersion(this, result) {
			@Override
			public void TemporarilynotUpgrade() {
				pass();
			}

			@Override
			public void isNewestVersion() {
				pass();
			}

			@Override
			public void signErro() {
				showConfirmFinishDialog("签名无效");
			}
		};
		moaVersion.check();
	}
	
	/**
	 * Set by versionnumSucess and read by ziprunnable to build the zip's path under
	 * Constants.PATH_ALLZIP_DIR.
	 */
	public String zipName;
	private int zippersons = 0;
	private int zipdepts = 0;
	private int zipcoun = 0;
	/**
	 * Runs on its own thread, started by message 2. ZipInputStream lists the entries and ZipFile
	 * supplies their bytes. The data of every non-directory entry is joined into one buffer and
	 * parsed as a single JSON document. Every failure, including a parse failure or missing lists,
	 * ends in message 104.
	 */
	Runnable ziprunnable = new Runnable() {
		
		@Override
		public void run() {
			InputStream is;
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ZipEntry ze;
			String zippath = Constants.PATH_ALLZIP_DIR+zipName;
			ZipFile zf = null;
			ZipInputStream zis = null;
			try {
				zf = new ZipFile(zippath);
				BufferedInputStream bis = new BufferedInputStream(
						new FileInputStream(zippath));
				zis = new ZipInputStream(bis);
				while ((ze = zis.getNextEntry()) != null) {// 获取所有入口，即便是空入口也会返回
					if (ze.isDirectory()) {
						continue;
					}
					is = zf.getInputStream(ze);
	        		byte[] buffer = new byte[1024];        
	        		int readn;
	        		while ((readn = is.read(buffer))!=-1){
	        			bos.write(buffer,0,readn);
	        			bos.flush();
	        		}
					is.close();
				}
				zis.closeEntry();
				String json = new String(bos.toByteArray(), "utf-8");
				bos.close();
				Gson gson = new Gson();
				ContactsJsonParseEntity contactsJsonEntity = gson.fromJson(json, ContactsJsonParseEntity.class);
				// A document without persons or depts is treated as a failure, so the tables are
				// not dropped for empty data.
				if (contactsJsonEntity == null || contactsJsonEntity.persons == null || contactsJsonEntity.depts == null) {
					throw new Exception("empty contacts data");
				}
				// 数据保存到数据库
				DatabaseHelper helper = DatabaseHelper.getInstance();
				if (helper == null) {
					helper = DatabaseHelper.getInstance(getApplicationContext());
				}

				// Both tables are dropped and recreated, so the import replaces every contact and
				// department instead of merging.
				TableUtils.dropTable(helper.getConnectionSource(), Contact.class, true);
				TableUtils.dropTable(helper.getConnectionSource(), Dept.class, true);
				TableUtils.createTableIfNotExists(helper.getConnectionSource(), Contact.class);
				TableUtils.createTableIfNotExists(helper.getConnectionSource(), Dept.class);
				zippersons = contactsJsonEntity.persons.size();
				zipdepts = contactsJsonEntity.depts.size();
				// zipcoun is the total used for progress. Departments are inserted first at offset
				// 0, then persons at offset zipdepts, so the percentage keeps rising. For example,
				// 200 departments and 1800 persons give a total of 2000, and persons start
				// counting at 200.
				zipcoun = zippersons+zipdepts;
				mHandler.sendEmptyMessage(102);
				ContactDao contactDao = new ContactDao(SplashActivity.this);
				DeptDao deptDao = new DeptDao(SplashActivity.this);
				deptDao.addDept2(contactsJsonEntity.depts ,0,zipcoun, mHandler);
				contactDao.addContact2(contactsJsonEntity.persons ,zipdepts,zipcoun, mHandler);
				// The server's timestamp becomes the last contact update time, which isAll sends
				// on the next launch.
				saveData("update_contact_time", contactsJsonEntity.time);
				Message msg = mHandler.obtainMessage();
				msg.what = 106;
				mHandler.sendMessage(msg);	 
			} catch (Exception e) {
				Message msg = mHandler.obtainMessage();
				msg.what = 104;
				mHandler.sendMessage(msg);	
				e.printStackTrace();
			} finally {
				try {
					if (zis != null) zis.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					if (zf != null) zf.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};

	/**
	 * Shared destination intent. passToLogin or passToMain sets its target, and whichever of the
	 * ad flow or the destination flow finishes last starts it.
	 */
	Intent intent = new Intent();
	/**
	 * The first-import flag defaults to true, so on first run the bundled database is opened and
	 * the update time is reset to the default, which triggers a full sync. Both branches then
	 * check the version. The ad request starts right after, without waiting for either.
	 */
	public void checkFirstLogin() {
		Log.log("SplashActivity", "checkFirstLogin");
		if (getSaveBooleanData("first_Import_database", true)) {
			copyDataBase();
			Log.log("SplashActivity", "copyDataBase");
			saveData("first_Import_database", false);
			saveData("update_contact_time", GlobalPamas.DEFALUT_TIME);
			checkVersion();
		}else {
			checkVersion();
		}
		getADimage();
	}

	/**
	 * Initialises AssetsDatabaseManager with the application and opens HuaXiaMobileOA.db through
	 * it.
	 */
	public void copyDataBase(){
		AssetsDatabaseManager.initManager(getApplication());
		AssetsDatabaseManager mg = AssetsDatabaseManager.getManager();
		mg.getDatabase("HuaXiaMobileOA.db");
	}

	/**
	 * Reads the asset "all" as UTF-8 JSON and inserts its persons and departments. It then copies
	 * the app's HuaXiaMobileOA.db into a new folder on external storage named by the current
	 * milliseconds. Any exception is only printed.
	 */
	public void loadAllDataOrmlite() {
		InputStream is;
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		String json;
		try {
			is = this.getAssets().open("all",AssetManager.ACCESS_BUFFER);
			byte[] buffer = new byte[1024];
			int readn;
			while ((readn = is.read(buffer))!=-1){
				bos.write(buffer,0,readn);
				bos.flush();
			}
			json = new String(bos.toByteArray(),"utf-8");
			bos.close();
			Gson gson = new Gson();
			ContactsJsonParseEntity contactsJsonEntity = gson.fromJson(json, ContactsJsonParseEntity.class);
			ContactDao contactDao = new ContactDao(SplashActivity.this);
			DeptDao deptDao = new DeptDao(SplashActivity.this);
			contactDao.addContact(contactsJsonEntity.persons);
			deptDao.addDept(contactsJsonEntity.depts);

			File inputFile = getDatabasePath("HuaXiaMobileOA.db");
			String prefixName = Environment.getExternalStorageDirectory().getAbsolutePath()
					+ "/huaxiaOaCache/";
			String path = prefixName + System.currentTimeMillis() + "/";
			File file = new File(path);
			if(!file.exists()){
				file.mkdirs();
			}
			File outFile = new File(path + "HuaXiaMobileOA.db");
			InputStream inStream = new FileInputStream(inputFile);
			OutputStream outStream = new FileOutputStream(outFile);
			byte[] readFile = new byte[1024];
			int length;
			while( (length = inStream.read(readFile)) > 0){
				outStream.write(readFile, 0, length);
			}
			inStream.close();
			outStream.close();
			showConfirmDialog("预制数据库成功");

		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * Targets the login screen and passes along the stored user, which may be null. It then marks
	 * the destination ready and lets setADImageCheck decide whether to wait for the ad.
	 */
	protected void passToLogin(){
		dismissDialog();
		LoginInfo loginInfo = new LoginDao(this).getCurrentUser();
		intent.setClass(this, LoginActivity.class);
		intent.putExtra("LoginUser", loginInfo);
		isCheckOK = true;
		setADImageCheck();
	}

	/**
	 * With no stored user, or with auto-login off, this goes to login. Otherwise it restores the
	 * user's level bounds (defaulting to Integer.MAX_VALUE and Integer.MIN_VALUE) and moves
	 * msg_push_time forward to now, using a string comparison. It then syncs contacts through
	 * isAll. The token expiry is not checked on this path.
	 */
	public void pass() {
			loginInfo = new LoginDao(this).getCurrentUser();
			Constants.loginInfo = loginInfo;
			if (loginInfo == null){
				passToLogin();
			} else {
				if (loginInfo.isAutoLogin == 1) {
					GlobalPamas.level_Max = getSaveIntData(loginInfo.userID + Constants.SP_LVMAX, Integer.MAX_VALUE);
					GlobalPamas.level_Min = getSaveIntData(loginInfo.userID + Constants.SP_LVMIN, Integer.MIN_VALUE);
					String messageTime = getSaveStringData("msg_push_time" + loginInfo.userID, "0");
					String nowTime = Utils.getMessageTime();
					if(messageTime.compareTo(nowTime) < 0){
						saveData("msg_push_time" + loginInfo.userID, nowTime);
					}
					isAll();
				} else {
					passToLogin();
				}
			}
	}

	/**
	 * With SQLiteDatabase at 12, or when the server answers "-1", the full zip is fetched through
	 * versionnum. Otherwise the answer is a count of changes: more than 1000 opens the progress
	 * dialog, and the incremental update thread runs either way. An unparsable count stays 0, so
	 * no dialog appears but the update still runs. Any error falls back to toMainOrLogin.
	 */
	public void isAll() {
		final int dbVer = getSaveIntData("SQLiteDatabase", 0);
		final String updateTime = getSaveStringData(
				"update_contact_time", GlobalPamas.DEFALUT_TIME);
		ContactAllLogic contactAllLogic = new ContactAllLogic(){
			
			@Override
			public void isAllSucess(String result) {
				if (dbVer == 12) {
					versionnum();
				} else {
					if (result.equals("-1")) {
						versionnum();
					} else {
						int all = 0;// 信息量
						try {
							all = Integer.parseInt(result);
						} catch (Exception e) {
							e.printStackTrace();
						}
						if (all > 1000) {// 进度条
							mHandler.sendEmptyMessage(102);
						}
						new UpdateContactDeptThread(getApplicationContext(),
								mHandler).start();
					}
				}
			}
			
			@Override
			public void isAllError(RequestBaseResult errorResult) {
				dismissDialog();
				toMainOrLogin();
			}

			@Override
			public void versionnumSucess(String result) {
				// Kept in the field so ziprunnable can find the downloaded file.
				zipName = result;
				if (dbVer == 12) {
					Utils.deleteFile(Constants.PATH_ALLZIP_DIR);
					downloaderAllzip(mHandler,result);
				} else {
					File file = new File(Constants.PATH_ALLZIP_DIR + zipName);
					// A zip file that already exists is not downloaded again; the incremental
					// update thread runs instead. A missing one causes the whole zip directory to
					// be cleared and the zip downloaded.
					if (file.exists() && file.isFile()) {
						new UpdateContactDeptThread(getApplicationContext(), mHandler).start();
					} else {
						Utils.deleteFile(Constants.PATH_ALLZIP_DIR);
						downloaderAllzip(mHandler,result);
					}
				}
			}
			
			@Override
			public void versionnumError(RequestBaseResult errorResult) {
				dismissDialog();
				toMainOrLogin();
			}
		};
		contactAllLogic.isAll(updateTime);
	}

	/**
	 * The IM manager is started when COMPANY is neither "1" nor "2", or whenever is_open_hxIM is
	 * true. For example, COMPANY "1" with the flag off skips it. Constants.loginInfo must already
	 * hold the user; pass and toMainOrLogin set it before reaching here.
	 */
	protected void passToMain() {
		dismissDialog();
		if (!GlobalPamas.COMPANY.equals("1")
				&& !GlobalPamas.COMPANY.equals("2")
				|| getSaveBooleanData("is_open_hxIM",false)) {
			IMManager.getInstance().initIMManager(
					SplashActivity.this,
					Constants.loginInfo.userName,
					"",
					MainActivity.class);
		}
		intent.setClass(this, MainActivity.class);
		isCheckOK = true;
		setADImageCheck();
	}
	
	/**
	 * Starts the main screen at once and finishes, without going through the ad check. Here the IM
	 * manager starts whenever COMPANY is not "1".
	 */
	private void intentToMain() {
		dismissDialog();
		if (!GlobalPamas.COMPANY.equals("1")) {
			IMManager.getInstance().initIMManager(
					SplashActivity.this,
					Constants.loginInfo.userName,
					"",
					MainActivity.class);
		}
		intent.setClass(this, MainActivity.class);
		startActivity(intent);
		finish();
	}

	/**
	 * Same choice as pass, except that there is no contact sync and the token expiry is checked.
	 * An auto-login user whose token has expired goes to login.
	 */
	public void toMainOrLogin() {
		loginInfo = new LoginDao(this).getCurrentUser();
		Constants.loginInfo = loginInfo;
		if (loginInfo == null){
			passToLogin();
		} else {
			if (loginInfo.isAutoLogin == 1) {
				if (checkTokenExpire(loginInfo.tokenExpire)) {
					passToLogin();
				} else {
					passToMain();
				}
			} else {
				passToLogin();
			}
		}
	}

	@SuppressLint("SimpleDateFormat")
	public boolean checkTokenExpire(String dateStr) {
		Log.log("SplashActivity", "检查token是否过期");
		boolean isExpired = true;
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		String nowDateStr = df.format(new Date());
		Date dateDateBase;
		Date dateNow;
		try {
			dateDateBase = df.parse(dateStr);
			dateNow = df.parse(nowDateStr);
			if (dateDateBase.getTime() > dateNow.getTime()) {
				isExpired = false;
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return isExpired;
	}
	
}
