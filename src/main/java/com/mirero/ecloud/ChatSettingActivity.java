/*
 * Lets the user choose the chat window background from bundled defaults, a gallery image or a
 * camera photo. The chosen drawable is kept in a static field that other screens read through
 * getChatBackground. onCreate loads the configured background into that field, and onClick starts
 * the gallery, camera or default list with a request code. onActivityResult turns each returned
 * image into a file path and hands it to ChatBgPictureActivity for confirmation. The default-list
 * and confirmation results write the name or path to shared preferences under the user id plus
 * chat_bg, set RESULT_OK and finish.
 */
package com.mirero.ecloud;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.mirero.ecloud.im.activity.ChatBgPictureActivity;
import com.mirero.ecloud.im.activity.ChatInfoActivity;
import com.mirero.ecloud.utils.DBLog;
import com.mirero.ecloud.utils.FileHelper;
import com.mirero.ecloud.utils.ImageUtil;

import java.io.File;

/**
 * 聊天窗口背景图片设置的 activity
 */
public class ChatSettingActivity extends BaseActivity implements View.OnClickListener{

	public static final String TAG = "ChatSettingActivity";

	private RelativeLayout default_bg_layout;
	private RelativeLayout album_bg_layout;
	private RelativeLayout photo_bg_layout;
	
	/**
	 * Request codes for startActivityForResult; onActivityResult switches on them, so each value
	 * must stay distinct.
	 */
	private final int CHAT_BG_DEFAULT = 1;
	private final int CHAT_BG_ALBUM = 2;
	private final int CHAT_BG_PHOTO = 3;
	private final int CHAT_BG_CONFIRM = 4;
	/**
	 * Static, so it outlives this activity and is shared by every instance and by the static
	 * accessors; it is null until initView or setChatBackground assigns it.
	 */
	private static Drawable defaultChatBg;


	/**
	 * Folder under the per-user directory where the camera photo is written; onClick and
	 * onActivityResult both build the same path from it.
	 */
	private String bgFolderName = "chat_backgroud_img"; //自定义背景图片存放路径
	 
    /**
     * Holds one of three kinds of value: empty, one of the built-in names chat_bg_default,
     * chat_bg_default1 or chat_bg_default2, or an image file path.
     */
    private String customChatBGFile;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_setting);
		
		initHeader();
		hiddenFunctionButton();
		setTopTitle(this.getResources().getString(R.string.wanxin_setting_chat_bg));
		
		initView();
	}
	
	private void initView(){	
		
		default_bg_layout = (RelativeLayout) findViewById(R.id.default_bg_layout);
		default_bg_layout.setOnClickListener(this);
		album_bg_layout = (RelativeLayout) findViewById(R.id.album_bg_layout);
		album_bg_layout.setOnClickListener(this);
		photo_bg_layout = (RelativeLayout) findViewById(R.id.photo_bg_layout);
		photo_bg_layout.setOnClickListener(this);
		
		// The configured value must be non-null, since length() is called on it right below.
		customChatBGFile = app.getConfigInfo().getBackground();
		// An empty configured background selects the bundled default drawable. Built-in names
		// select their drawables; any other value is decoded as a file path.
		boolean isEmpty = customChatBGFile.length()==0?true:false;
		if (isEmpty) {
			defaultChatBg = this.getResources().getDrawable(R.drawable.chat_bg_default);
		} else {
			//有自定义图片路径
			if(customChatBGFile.equals("") || customChatBGFile.equals("chat_bg_default")){
				//默认图片
				defaultChatBg = this.getResources().getDrawable(R.drawable.chat_bg_default);
			}else if(customChatBGFile.equals("chat_bg_default1")){
				defaultChatBg = this.getResources().getDrawable(R.drawable.chat_bg_default1);
			}else if(customChatBGFile.equals("chat_bg_default2")){
				defaultChatBg = this.getResources().getDrawable(R.drawable.chat_bg_default2);
			}else{
				 //压缩位图，防止自定义背景时OOM
				Bitmap b = ImageUtil.getSmallBitmap(customChatBGFile);
				defaultChatBg = new BitmapDrawable(b);
			}
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {		
		case R.id.album_bg_layout:
			// The gallery and camera rows both start their activity only when external storage is
			// mounted and getSDFreeSize reports at least 2, in whatever unit that helper uses.
			if (!FileHelper.isSDCardMounted()) {
				displayToastLong("SD卡未准备");
			} else {
				if (FileHelper.getSDFreeSize() < 2) {
					displayToastLong("SD卡空间不足");
				} else {
					Intent intent = new Intent();
					intent.setType("image/*");
					intent.setAction(Intent.ACTION_GET_CONTENT);
					startActivityForResult(intent, CHAT_BG_ALBUM);
				}
			}
			break;
		case R.id.photo_bg_layout:
			if (!FileHelper.isSDCardMounted()) {
				displayToastLong("SD卡未准备");
			} else {
				if (FileHelper.getSDFreeSize() < 2) {
					displayToastLong("SD卡空间不足");
				} else {
					// The camera writes to one fixed file, mypicture.jpg under this folder, so
					// each new photo overwrites the last. The CHAT_BG_PHOTO branch of
					// onActivityResult rebuilds this exact path to find the photo, so both places
					// must change together.
					String share_image_path = FileHelper.ecloud_root + "/" + usercode + "/" + bgFolderName + "/" + "images/";
					File f = new File(share_image_path);
					if (!f.exists()) {
						f.mkdirs();
					}
					String share_image_name =share_image_path + "/mypicture.jpg";
					Uri imageUri = Uri.fromFile(new File(share_image_name));
					Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
					intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
					startActivityForResult(intent, CHAT_BG_PHOTO);
				}
			}
			break;
		case R.id.default_bg_layout:
			//跳转到默认背景列表
			Intent intentDefaultBg = new Intent(this,com.mirero.ecloud.ChatBgSelectActivity.class);
			// The CHAT_BG_DEFAULT branch reads the choice back from app.getConfigInfo(), not from
			// the result intent.
			startActivityForResult(intentDefaultBg,CHAT_BG_DEFAULT);
			break;
		}
	}
	@Override
	protected  void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// A cancelled or failed result does nothing, leaving the stored background and the static
		// drawable unchanged.
		if (resultCode == RESULT_OK) {
			String package_name = app.getResources().getString(R.string.packagename);
			SharedPreferences prefs = getSharedPreferences(package_name,MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			switch (requestCode) {
			case CHAT_BG_ALBUM:
				String imagePath = "";
				Uri selectedImage = intent.getData();
				if("file".equals(selectedImage.getScheme())){
					String str = selectedImage.toString();
					imagePath = str.substring(str.indexOf("file://") + 7);
				}else if("content".equals(selectedImage.getScheme())){
					String[] filePathColumn = { MediaStore.Images.Media.DATA };
					Cursor cursor = getContentResolver().query(selectedImage,
							filePathColumn, null, null, null);
					String picturePath = null;
					// No row, or no DATA column, leaves picturePath null, which the isEmpty check
					// below reports as a parse failure.
					if (cursor.moveToFirst()) {
						int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
						if (columnIndex >= 0) {
							picturePath = cursor.getString(columnIndex);
						}
					}
					cursor.close();
					imagePath = picturePath;
				}
				
				if(TextUtils.isEmpty(imagePath)){
					DBLog.writeLoseMesage(TAG + " selectedImage.getScheme():" + selectedImage.getScheme() + ",selectedImage:"+ selectedImage.toString());
					Toast.makeText(this, "图片解析失败", Toast.LENGTH_SHORT).show();
				}else{
					// The image is not applied here; ChatBgPictureActivity returns the final path
					// under CHAT_BG_CONFIRM.
					Intent intentSelectBg = new Intent(this,ChatBgPictureActivity.class);
					intentSelectBg.putExtra("photo_path", imagePath);
					startActivityForResult(intentSelectBg, CHAT_BG_CONFIRM);
				}
				break;
			case CHAT_BG_PHOTO:
				String share_image_path = FileHelper.ecloud_root + "/" + usercode + "/" + bgFolderName + "/" + "images/";
				String share_image_name =share_image_path + "/mypicture.jpg";
				
				// The result intent is not read; the path comes from the fixed file the camera was
				// told to write.
				Uri uri = Uri.fromFile(new File(share_image_name));
				String picturePath = uri.getPath();
				if(TextUtils.isEmpty(picturePath)){
					Toast.makeText(this, "图片解析失败", Toast.LENGTH_SHORT).show();
				}else{
					Intent intentSelectBg = new Intent(this,ChatBgPictureActivity.class);
					intentSelectBg.putExtra("photo_path", picturePath);
					startActivityForResult(intentSelectBg, CHAT_BG_CONFIRM);
				}
				break;
			case CHAT_BG_DEFAULT:
				//未选择默认图片
				boolean isEmptyDefault = app.getConfigInfo().getBackground().length() == 0 ? true : false;
				if (isEmptyDefault) {
					defaultChatBg =  this.getResources().getDrawable(R.drawable.chat_bg_default);
					customChatBGFile = "chat_bg_default";
				}else{
					customChatBGFile = app.getConfigInfo().getBackground();
					if(customChatBGFile.equals("") || customChatBGFile.equals("chat_bg_default")){
						//默认图片
						defaultChatBg = this.getResources().getDrawable(R.drawable.chat_bg_default);
					}else if(customChatBGFile.equals("chat_bg_default1")){
						defaultChatBg = this.getResources().getDrawable(R.drawable.chat_bg_default1);
					}else if(customChatBGFile.equals("chat_bg_default2")){
						defaultChatBg = this.getResources().getDrawable(R.drawable.chat_bg_default2);
					}else{
						//以下代码可以防止自定义背景OOM
						Bitmap b = ImageUtil.getSmallBitmap(customChatBGFile);
						defaultChatBg = new BitmapDrawable(b);
					}
				}
				// The key is the user id followed by chat_bg, so user 42 stores under 42chat_bg;
				// CHAT_BG_CONFIRM writes the same key.
				editor.putString(app.getLoginInfo().getUserid() + "chat_bg", customChatBGFile);
				System.out.println("bg:"+customChatBGFile);
				editor.commit();
				setResult(RESULT_OK,new Intent(this,ChatInfoActivity.class));
				finish();
				break;
			case CHAT_BG_CONFIRM:
				// The confirmed path arrives in the path extra. It is saved to the config and to
				// preferences, and also decoded, downscaled, into the shared drawable.
				String chat_bg_img = intent.getStringExtra("path");
				app.getConfigInfo().setBackground(chat_bg_img);
				Bitmap myBitmap = ImageUtil.getSmallBitmap(chat_bg_img);
				defaultChatBg = new BitmapDrawable(myBitmap);
				editor.putString(app.getLoginInfo().getUserid() + "chat_bg", chat_bg_img);
				editor.commit();
				setResult(RESULT_OK,new Intent(this,ChatInfoActivity.class));
				finish();
				break;
			}
		}
	}
    /**
     * 静态方法获取自定义或默认背景图片
     * @return 当前聊天背景
     */
	public static Drawable getChatBackground() {
		// Can return null if neither initView nor setChatBackground has run in this process.
		return defaultChatBg;
	}
	
	/**
     * 根据用户设置修改背景
     * @param bg
     */
    public static void setChatBackground(String bg){
    	// bg must be non-null, since equals is called on it. Empty and chat_bg_default give the
    	// default drawable, and the two numbered names give their drawables. Anything else is
    	// decoded as a file path.
    	if(bg.equals("") || bg.equals("chat_bg_default")){
    		defaultChatBg = ECloudApp.i().getResources().getDrawable(R.drawable.chat_bg_default);
    	}else if(bg.equals("chat_bg_default1")){
    		defaultChatBg = ECloudApp.i().getResources().getDrawable(R.drawable.chat_bg_default1);
    	}else if(bg.equals("chat_bg_default2")){
    		defaultChatBg = ECloudApp.i().getResources().getDrawable(R.drawable.chat_bg_default2);
    	}else{
			//以下代码可以防止自定义背景OOM
			Bitmap b = ImageUtil.getSmallBitmap(bg);
			defaultChatBg = new BitmapDrawable(b);
		}
    }
    
	@Override
	protected String getTAG() {
		return TAG;
	}
	

}
