/*
 * Builds the contact screen's list of common groups, virtual groups and favorite contacts, and
 * handles starting chats, deleting entries and adding favorites. initialize must run first: it
 * takes the DAOs and binds CommunicationService. Once the service connects, its interface is kept
 * and a status callback is registered, which forwards user status maps to the screen; destroy
 * unregisters it and unbinds. initContactListView fills the caller's list and keeps the group and
 * contact lists in fields, which deleteGroup and deleteContact then edit alongside the database.
 * sortContact puts contacts whose login type is not 0 first, and orders each part by collated
 * title.
 */
package com.mirero.ecloud.controller;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.widget.Toast;

import com.mirero.ecloud.ECloudApp;
import com.mirero.ecloud.R;
import com.mirero.ecloud.im.activity.ChatActivity;
import com.mirero.ecloud.im.activity.GroupElement;
import com.mirero.ecloud.service.CommunicationService;
import com.mirero.ecloud.service.aidl.ICommunicationService;
import com.mirero.ecloud.service.aidl.IUserStatusCallback;
import com.mirero.ecloud.store.ChatDAO;
import com.mirero.ecloud.store.OrganizationDAO;
import com.mirero.ecloud.ui.ContactScreen;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class IMContactController {
	private Context context;
	private ChatDAO chatDAO;
	
	private int userid;
	private ContactScreen screen;
	private OrganizationDAO dao;
	/**
	 * This field and the next two are filled by initContactListView, so deleteGroup and
	 * deleteContact rely on it having run.
	 */
	private ArrayList<GroupElement> cgroupslist;
	private ArrayList<GroupElement> vgroupslist;
	private ArrayList<GroupElement> contactList;
	/**
	 * Stays null until onServiceConnected stores the bound interface; sendMessage and destroy call
	 * through it.
	 */
	private ICommunicationService	iCommunicationService;

	private ECloudApp app;
	
	public IMContactController(Context context,ContactScreen screen){
		this.screen = screen;
		this.context = context;
	}
	
	/**
	 * Must come before any method that uses dao, chatDAO or the service.
	 */
	public void initialize(int userid){
		this.userid = userid;
		dao = OrganizationDAO.getInstance();
		chatDAO = ChatDAO.getInstance();
		app =  ECloudApp.i();
		
		Intent intent = new Intent(context, CommunicationService.class);
		context.bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
	}
	
	public void destroy(){
		try {
			// The broad catch lets unbinding go ahead even when this call fails, including when
			// the service never connected and the field is still null.
			iCommunicationService.unregisterUserStatus(mCallback);
		} catch (Exception e) {
			e.printStackTrace();
		}
		context.unbindService(mServiceConnection);
		mServiceConnection = null;
	}
	
	private IUserStatusCallback.Stub mCallback = new IUserStatusCallback.Stub() {
		
		@Override
		public void onUserStatusChange(Map map) throws RemoteException {
			screen.notifyUserStatus(map);
		}
	};
	
	private ServiceConnection mServiceConnection = new ServiceConnection() {

		public void onServiceDisconnected(ComponentName name) {
			try {
				iCommunicationService.unregisterUserStatus(mCallback);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

		public void onServiceConnected(ComponentName name, IBinder service) {
			IMContactController.this.iCommunicationService = ICommunicationService.Stub
					.asInterface(service);
			
			try {
				iCommunicationService.registerUserStatus(mCallback);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	};	
	
	/**
	 * Clears the caller's list and rebuilds it in place, in this order: common-group header,
	 * virtual-group header, then favorites.
	 */
	public void initContactListView(ArrayList<GroupElement> contaclist){
		contaclist.clear();
		cgroupslist = new ArrayList<GroupElement>();
		vgroupslist = new ArrayList<GroupElement>();
		dao.loadCGroup(userid,cgroupslist,vgroupslist);
		//初始化常用群组和虚拟组
		if(cgroupslist.size()>0){
			GroupElement ge = new GroupElement("", context.getResources().getString(R.string.common_group), 1);
			ge.setChileElement(cgroupslist);
			contaclist.add(ge);
		}
		if(vgroupslist.size()>0){
			GroupElement ge = new GroupElement("", context.getResources().getString(R.string.virtual_group), 1);
			ge.setChileElement(vgroupslist);
			contaclist.add(ge);
		}
		contactList = new ArrayList<GroupElement>();
		dao.getFavoriteContact(userid,contactList);
		//按拼音顺序排序常用联系人
		sortContact(contactList);
		// Favorites get their own folded header only when a group header already exists, and they
		// are also added as top-level rows after it. With no groups and 3 favorites, the list
		// holds just those 3 contacts.
		if(contaclist.size()>0 && contactList.size()>0){
			GroupElement ge = new GroupElement("", context.getResources().getString(R.string.common_contact), 1);
			ge.setChileElement(contactList);
			ge.setFold(true);
			contaclist.add(ge);
			contaclist.addAll(contactList);
		}else{
			contaclist.addAll(contactList);
		}
		screen.notifyDataSetChanged();
	}

	/**
	 * 按拼音顺序排列list中的联系人，登录类型不为0的联系人排在前面，登录类型为0的排在后面
	 * */
	public static void sortContact(ArrayList<GroupElement> list){
		ArrayList<GroupElement> onlineList = new ArrayList<GroupElement>();
		ArrayList<GroupElement> offlineList = new ArrayList<GroupElement>();
		
		//将list中的联系人按登录类型分类缓存
		final Collator myCollator = Collator.getInstance();
		for (GroupElement element: list){
			// Elements with an empty id are skipped, so they are dropped from the list after it is
			// cleared: 5 input elements with one empty id leave 4.
			if (TextUtils.isEmpty(element.getId()))
				continue;
			// A non-numeric id throws NumberFormatException here, which ends the sort.
			int id = Integer.parseInt(element.getId());
			if (ECloudApp.i().getUserLogintype(id) == 0){
				offlineList.add(element);
			}else{
				onlineList.add(element);
			}
		}
		//按拼音顺序分别排列两组联系人
		Collections.sort(onlineList, new Comparator<GroupElement>() {

			@Override
			public int compare(GroupElement lhs, GroupElement rhs) {
				// Uses the default-locale Collator, so titles compare by locale rules rather than
				// by raw character codes.
				return myCollator.compare(lhs.getTitle(),rhs.getTitle());
			}
		});
		Collections.sort(offlineList,new Comparator<GroupElement>() {

			@Override
			public int compare(GroupElement lhs, GroupElement rhs) {
				return myCollator.compare(lhs.getTitle(),rhs.getTitle());
			}
		
		});
		//将list清空，将有序的两组联系人依次加入到list中
		list.clear();
		// Refilling the same list object lets the caller's reference see the sorted order.
		list.addAll(onlineList);
		list.addAll(offlineList);
		//清空onlineList和offlineList
		onlineList.clear();
		offlineList.clear();
	}
	
	/**
	 * 跟联系人发起聊天
	 * @param groupId
	 */
	public void sendMessage(String groupId,int ctype){
		//群聊
		if(ctype == 2){
			Activity activity = (Activity)screen.getUiScreen();
			Intent intent = new Intent(activity,ChatActivity.class);
			intent.putExtra("chatid", groupId);
			intent.putExtra("chattype", 2);
			activity.startActivity(intent);
		}else{
			if(ctype == 1){ //讨论组
				//从本地获取
				if(!chatDAO.existChat(groupId,userid)){
					try{
						//从服务器获取服务器上chatgroup是否存在
						iCommunicationService.getChatGroupInfo(groupId);
					}catch(RemoteException re){
						re.printStackTrace();
					}
				}
				Activity activity = (Activity)screen.getUiScreen();
				Intent intent = new Intent(activity,ChatActivity.class);
				intent.putExtra("chatid", groupId);
				intent.putExtra("chattype", 1);
				activity.startActivity(intent);
			}else{ //点对点
				//不能与自己聊天
				if(Integer.valueOf(groupId) != userid){
					Activity activity = (Activity)screen.getUiScreen();
					Intent intent = new Intent(activity,ChatActivity.class);
					intent.putExtra("chatid", groupId);
					intent.putExtra("chattype", 0);
					activity.startActivity(intent);
				}
			}
			
		}
		
		
	}
	
	//删除组
	public void deleteGroup(GroupElement group){
		// Grouptag 0 marks a virtual group, which is deleted using both id and groupid; any other
		// tag is treated as a common group.
		if(group.getGrouptag() == 0){
			vgroupslist.remove(group);
			dao.deleteVGroup(group.getId(),group.getGroupid());
		}else{
			cgroupslist.remove(group);
			dao.deleteGGroup(group.getId());
		}
	}
	
	//删除联系人
	public void deleteContact(GroupElement contact){
		contactList.remove(contact);
		dao.removeFavorite(userid, Integer.valueOf(contact.getId()));
	}
	
	//添加联系人
	public void addContact(final String jsonData){
		// The two true arguments make the dialog indeterminate and cancelable.
		final ProgressDialog progressDialog = ProgressDialog.show(context, null, context.getResources().getString(
				R.string.adding_common_contact), true, true);
		new AsyncTask<Void, Void, Boolean>(){

			@Override
			protected Boolean doInBackground(Void... params) {
				try {
					// The set drops repeated ids: [{"userid":5},{"userid":5},{"userid":7}] saves
					// only 5 and 7.
					HashSet<Integer> hsContact = new HashSet<Integer>();
					JSONArray jsArr = new JSONArray(jsonData);
					int len = jsArr.length();
					for (int i=0; i<len; ++i) {
						JSONObject jsContact = (JSONObject) jsArr.get(i);
						hsContact.add(jsContact.getInt("userid"));
					}
					dao.add2Favorite(userid, hsContact);
					return true;
					
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				// Reached when parsing or saving throws, and then no toast is shown.
				return false;
			}
			
			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				progressDialog.dismiss();
				if (Boolean.TRUE.equals(result)) {
					Toast.makeText(context, "已经添加到常用联系人中了", Toast.LENGTH_SHORT).show();
				}
			}
			
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
}
