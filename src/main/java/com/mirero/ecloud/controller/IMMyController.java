package com.mirero.ecloud.controller;

import android.content.Context;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import com.mirero.ecloud.ECloudApp;
import com.mirero.ecloud.R;
import com.mirero.ecloud.ec.data.PlatformChat;
import com.mirero.ecloud.im.data.BroadcastChat;
import com.mirero.ecloud.model.Employee;
import com.mirero.ecloud.model.MyMenuModel;
import com.mirero.ecloud.schedule.data.Schedule;
import com.mirero.ecloud.store.BroadcastDAO;
import com.mirero.ecloud.store.OrganizationDAO;
import com.mirero.ecloud.store.PlatFormDao;
import com.mirero.ecloud.store.ScheduleDAO;
import com.mirero.ecloud.ui.MyScreen;
import com.mirero.ecloud.utils.AlbumDownLoad;
import com.mirero.ecloud.utils.FileHelper;
import com.mirero.ecloud.utils.ImageUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class IMMyController {

	private Context context;
	private MyScreen screen;
	private ListenerChat listenerChat;
	private BroadcastChatListener broadcastChatListener;
	private ScheduelListener scheduelListener;
	private HashMap<String, MyMenuModel> menuMap;
	private Bitmap albumBitmap;
	private int userid = 0;
	
	public IMMyController(Context context,MyScreen screen){
		this.context = context;
		this.screen = screen;
		
		menuMap = new HashMap<String, MyMenuModel>();
		menuMap.put("contact", new MyMenuModel(context.getResources().getString(R.string.main_lable_contact), "contact", R.drawable.my_contact));
		menuMap.put("schedule", new MyMenuModel(context.getResources().getString(R.string.schedule), "schedule", R.drawable.my_schedule));
		menuMap.put("file", new MyMenuModel(context.getResources().getString(R.string.file_helper), "file", R.drawable.file_icon));
		menuMap.put("yhwy", new MyMenuModel(context.getResources().getString(R.string.yhwy), "yhwy", R.drawable.broadcast_icon));
		menuMap.put("mmtf", new MyMenuModel(context.getResources().getString(R.string.mmtf), "mmtf", R.drawable.mmtf_icon));
		
		listenerChat = new ListenerChat(UnReadMsgHandler);
		context.getContentResolver().registerContentObserver(PlatformChat.CONTENT_URI, true, listenerChat);
		broadcastChatListener = new BroadcastChatListener(UnReadMsgHandler);
		context.getContentResolver().registerContentObserver(BroadcastChat.CONTENT_URI, true, broadcastChatListener);
		scheduelListener = new ScheduelListener(UnReadMsgHandler);
		context.getContentResolver().registerContentObserver(Schedule.CONTENT_URI, true, scheduelListener);
	}
	
	public void initUserDate(int userid){
		this.userid = userid;
		Employee user = OrganizationDAO.getInstance().getEmployee(userid);
		screen.setUserSign(user.getSign());
		if(ECloudApp.i().GetCurrnetLang() == 0){
			screen.setUserName(user.getUsername());
		}else{
			if(user.getUsernameEn() != null && user.getUsernameEn().length()>0){
				screen.setUserName(user.getUsernameEn());
			}else{
				screen.setUserName(user.getUsercode());
			}
		}
		
		if(user.getSex() == 1){
			screen.setAlbumRes(R.drawable.lady);
		}else{
			screen.setAlbumRes(R.drawable.man);
		}
		setAlbum(userid);
	}
	
	public void initMenu(ArrayList<MyMenuModel> mymenu){
		//添加联系人对象
		mymenu.add(menuMap.get("contact"));
		PlatFormDao pDao = PlatFormDao.getInstance();
		
		pDao.getNewPlatformNews(Integer.valueOf("1387201386"), userid);
		
		//添加日程对象
		int uReadCount = ScheduleDAO.getInstance().getScheduleUnreadCount(userid);
		MyMenuModel modelSelf = menuMap.get("schedule");
		modelSelf.setUnReadCount(uReadCount);
		mymenu.add(modelSelf);

		//添加文件助手
		mymenu.add(menuMap.get("file"));
		
		//微应用
		if(ECloudApp.i().getLoginInfo().containsPurview(7)||ECloudApp.i().getLoginInfo().containsPurview(8)){
			int bReadCount = BroadcastDAO.getInstance().getBroadcastReplyCount(userid);
			MyMenuModel broadcastModel = menuMap.get("yhwy");
			broadcastModel.setUnReadCount(bReadCount);
			mymenu.add(broadcastModel);
		}
		if(ECloudApp.i().getLoginInfo().containsPurview(9)){
			mymenu.add(menuMap.get("mmtf"));
		}
		//不足9项时用空菜单补齐
		if(mymenu.size()<9){
			int padCount = 9 - mymenu.size();
			for(int i = 0; i < padCount; i++){
				MyMenuModel emptyMenu = new MyMenuModel("", "", 0);
				emptyMenu.setUnReadCount(0);
				mymenu.add(emptyMenu);
			}
		}
	};
	
	private final class ScheduelListener extends ContentObserver {
		private Handler handler;
	    public ScheduelListener(Handler handler) {
	        super(handler);
	        this.handler = handler;
	    }

	    @Override  
	    public void onChange(boolean selfChange) { 
	    	handler.sendEmptyMessage(2);
	    }
	}
	
	private final class BroadcastChatListener extends ContentObserver {
		private Handler handler;
	    public BroadcastChatListener(Handler handler) {
	        super(handler);
	        this.handler = handler;
	    }

	    @Override  
	    public void onChange(boolean selfChange) { 
	    	handler.sendEmptyMessage(1);
	    }
	}

	private final class ListenerChat extends ContentObserver {
		private Handler handler;
	    public ListenerChat(Handler handler) {
	        super(handler);
	        this.handler = handler;
	    }

	    @Override  
	    public void onChange(boolean selfChange) { 
	    	handler.sendEmptyMessage(0);
	    }
	}

	private final Handler UnReadMsgHandler = new Handler() {
        public void handleMessage(Message msg) {
        	if(msg.what == 0){
        		if(menuMap.containsKey("hot")){
        			int newCount = PlatFormDao.getInstance().getNewPlatformNews(Integer.valueOf("1387201386"), userid);
        			MyMenuModel pmodel = menuMap.get("hot");
        			pmodel.setUnReadCount(newCount);
        			screen.notifyChangeData();
        		}
            }else if(msg.what == 1){
            	if(menuMap.containsKey("yhwy")){
            		int newCount = BroadcastDAO.getInstance().getBroadcastReplyCount(userid);
        			MyMenuModel bmodel = menuMap.get("yhwy");
        			bmodel.setUnReadCount(newCount);
        			screen.notifyChangeData();
            	}
            }else if(msg.what == 2){
            	if(menuMap.containsKey("schedule")){
            		int newCount = ScheduleDAO.getInstance().getScheduleUnreadCount(userid);
                	MyMenuModel smodel = menuMap.get("schedule");
                	smodel.setUnReadCount(newCount);
                	screen.notifyChangeData();
            	}
            	
            }
        }
    };
    
    
    
    /**************************************************头像设置***********************************************/
	//设置用户头像
	public void setAlbum(final int userid) {
		if (!FileHelper.isSDCardMounted())
			return;
		final OrganizationDAO dao = OrganizationDAO.getInstance();
		final int sertime = dao.getSerAlbumUpdateTime(userid);
		final int loctime = dao.getAlbumUpdateTime(userid);

		// 从缓存目录获取图片
		albumBitmap = FileHelper.readUserAlbum(userid, 90, 120, 1);
		if (albumBitmap != null) {
			albumBitmap = ImageUtil.toRoundCorner(albumBitmap,5);
			screen.setAlbum(albumBitmap);
		}
		
		//从服务器获取用户头像
		if (sertime > 0 && (loctime < sertime || albumBitmap==null)) {
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					AlbumDownLoad downLoad = new AlbumDownLoad(context);
					if (downLoad.download(userid, userid, 1)) {
						dao.saveAlbumUpdateTime(userid, sertime);
						albumBitmap = FileHelper.readUserAlbum(userid, 90, 120, 1);
						if(albumBitmap != null){
							albumBitmap = ImageUtil.toRoundCorner(albumBitmap,5);
							screen.setAlbum(albumBitmap);
						}
					}
				}
			}).start();
		}
	}
    
}
