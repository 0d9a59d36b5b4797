/*
 * Shows a contact's large picture full screen. init reads the contact id and name from the
 * launching intent. decodeImage then shows the stored big picture if there is one; otherwise it
 * shows the smaller avatar file and returns 1, which makes init download the big picture on a
 * worker thread. LoadUserAlbumHandler receives the result on the main thread, decodes again from
 * the newly stored file and deletes the small copy.
 */
package com.mirero.ecloud;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ProgressBar;

import com.mirero.ecloud.component.SuperImageView;
import com.mirero.ecloud.store.ContactDAO;
import com.mirero.ecloud.store.OrganizationDAO;
import com.mirero.ecloud.utils.AlbumDownLoad;
import com.mirero.ecloud.utils.FileHelper;

public class AlbumViewActivity extends BaseActivity {
	public static final String TAG = "AlbumViewActivity";
	public static final String CONTACTID = "contactid";
	public static final String ALBUMNAME = "albumname";
	public static final String ALBUM = "album";
	public static final String CONTACTNAME = "contactname";
	
	private ProgressBar progressBar;
	private SuperImageView albumView;
	/**
	 * Static, so it is shared by every instance of this activity. init copies it into the final
	 * albumId before starting the thread.
	 */
	private static int contactid;
	private LoadUserAlbumHandler userAlbumHandler;
	private Bitmap mBitmap;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.album_view);
		
		init();
	}
	
	private void init() {
		
		Intent intent = getIntent();
		contactid = intent.getIntExtra(CONTACTID, 0);
		intent.getStringExtra(ALBUMNAME);
		intent.getStringExtra(ALBUM);
		String contactName = intent.getStringExtra(CONTACTNAME);
		
		OrganizationDAO.getInstance();
		initHeader();
		hiddenFunctionButton();
		setTopTitle(contactName);
		
		progressBar = (ProgressBar)findViewById(R.id.album_loading_bar);		
		albumView = (SuperImageView)findViewById(R.id.albumView);

		// A return value of 1 means only the fallback avatar could be shown, so the big picture is
		// fetched.
		if(decodeImage(contactid) == 1){
			progressBar.setVisibility(View.VISIBLE);
			userAlbumHandler = new LoadUserAlbumHandler(this);	
			final int albumId = contactid;
			new Thread(new Runnable(){
				public void run() {
					AlbumDownLoad downloader=new AlbumDownLoad(AlbumViewActivity.this);
					// Message 0 carries the contact id as obj. Message 1 means the download
					// failed, and the handler then only hides the progress bar.
					if(downloader.download(ECloudApp.i().getLoginInfo().getUserid(), albumId, 0)){
						Message msg = userAlbumHandler.obtainMessage();
						msg.what = 0;
						msg.obj = albumId;
						userAlbumHandler.sendMessage(msg);	
					}else{
						userAlbumHandler.sendEmptyMessage(1);
					}					
				}
			}).start();			
		}
	}
	
	private int decodeImage(int id){
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inDither = false;
		// These flags let the decoder reclaim and share the decoded pixel memory. An inSampleSize
		// of 1 decodes at full size.
		options.inPurgeable = true;
		options.inInputShareable = true;
		options.inTempStorage = new byte[52 * 1024];
		options.inSampleSize = 1;
		String android_phone_album_big = FileHelper.getBigAlbum(id);
		// When getBigAlbum returns an empty string, the avatar file named by ContactDAO is shown
		// instead and 1 is returned.
		if ("".equals(android_phone_album_big)) {
			String name = ContactDAO.getInstance().getHXUserAvatar(id, true);
			mBitmap = BitmapFactory.decodeFile(FileHelper.ecloud_album + name,
					options);
			if (mBitmap != null) {
				albumView.setImageBitmap(mBitmap);
			}
			return 1;
		}else{
			mBitmap = BitmapFactory.decodeFile(android_phone_album_big,options);
			if (mBitmap != null) {
				albumView.setImageBitmap(mBitmap);
			}
		}
		return 0;
	}	
	@Override
	protected void onDestroy() {		
		super.onDestroy();
		// decodeImage may run twice, and mBitmap holds only the latest bitmap, so this frees that
		// one.
		if (mBitmap != null) {
			mBitmap.recycle();
		} 
	}
	
	private static class LoadUserAlbumHandler extends Handler{
		AlbumViewActivity albumView ;
		public LoadUserAlbumHandler(AlbumViewActivity albumView){
			this.albumView=albumView;
		};
		@Override
		public void handleMessage(Message msg){
			albumView.progressBar.setVisibility(View.GONE);
			if(msg.what == 0){// success
				// obj is the boxed contact id, turned back into an int through its string form.
				// The small file is removed only after the big one has been decoded.
				albumView.decodeImage(Integer.parseInt(msg.obj.toString()));
				FileHelper.deleteUserAlbum("small" + msg.obj.toString());
			}
		}
		
	}

	@Override
	protected String getTAG() {
		return TAG;
	}

}
