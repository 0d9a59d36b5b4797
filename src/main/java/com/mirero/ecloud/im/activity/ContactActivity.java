/*
 * Shows the user's contacts in a flat ListView. Its backing list holds the top-level entries and,
 * for each expanded entry, that entry's children inserted right after it. IMContactController
 * fills and edits that list. The adapter and UserStatusHandler hold the same list instance, so
 * every change is made in place and then followed by notifyDataSetChanged. A content observer on
 * the contacts URI rebuilds the list when stored contacts change, while presence broadcasts and
 * notifyUserStatus re-sort it. Row clicks open chats or fold entries, and the context menu deletes
 * favorites or groups or opens a group chat.
 */
package com.mirero.ecloud.im.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.mirero.ecloud.BaseActivity;
import com.mirero.ecloud.R;
import com.mirero.ecloud.controller.IMContactController;
import com.mirero.ecloud.im.activity.adapter.ContactListAdapter;
import com.mirero.ecloud.im.data.Contact;
import com.mirero.ecloud.ui.ContactScreen;

import java.util.ArrayList;
import java.util.Map;

/**
 * 功能：通信录界面
 */
public class ContactActivity extends BaseActivity implements ContactScreen,
		AdapterView.OnItemClickListener {
	public static final String TAG = "ContactActivity";

	private UserStatusHandler userStatusHandler;
	private ContactListener contactListener;
	private ArrayList<GroupElement> elementList;
	private ContactListAdapter adapter;
	private ListView contactListView;
	private IMContactController controller;
	private TextView contacts_null_tv;

	/**
	 * Created with no Looper, so it runs on the thread that builds the activity. Any message,
	 * whatever its what value, refills elementList through the controller and updates the
	 * empty-state view.
	 */
	private final Handler contactChangeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			controller.initContactListView(elementList);
			initContactNullView();
		}

	};
	
	
    /**
     * On any of the three connection or presence actions, re-sorts the children of every type-1
     * entry. The whole top-level list is sorted instead only when no type-1 entry exists.
     */
    public BroadcastReceiver userStatusBroadCast = new BroadcastReceiver(){
          
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent != null){
                boolean isSortFriend = false;
                if(intent.getAction().equals("com.mirero.ecloud.im.disconnect") ||
                        intent.getAction().equals("com.mirero.ecloud.im.connect") ||
                        intent.getAction().equals("com.mirero.ecloud.im.online")){
                    
                    for(GroupElement ele : elementList){
                        if(ele.getType()==1){
                            IMContactController.sortContact(ele.getChileElement()); 
                            isSortFriend = true;
                        } 
                    }
                    if(!isSortFriend){
                        IMContactController.sortContact(elementList); 
                    }
                    adapter.notifyDataSetChanged();
                }
            }
        }
        
    };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.im_contact_main);
		initHeaderView();
		// Must run before the controller is built, because it creates elementList and the adapter
		// that initialize and initContactListView then fill.
		initContactListView();
		controller = new IMContactController(this, this);
		controller.initialize(userid);
		controller.initContactListView(elementList);
		initContactNullView();
		contactListener = new ContactListener(contactChangeHandler);
		// notifyForDescendants is true, so changes to any URI under the contacts URI also trigger
		// a rebuild.
		getContentResolver().registerContentObserver(Contact.Contacts.CONTENT_URI,
				true, contactListener);
		IntentFilter filter = new IntentFilter("com.mirero.ecloud.im.online");
		filter.addAction("com.mirero.ecloud.im.disconnect");
		filter.addAction("com.mirero.ecloud.im.connect");
		
		registerReceiver(userStatusBroadCast,filter);
		
	}
	
	@Override
	public void onDestroy(){
		// Releases what onCreate registered, so the observer and receiver stop calling into a
		// destroyed activity.
		super.onDestroy();
		controller.destroy();
		getContentResolver().unregisterContentObserver(contactListener);
		unregisterReceiver(userStatusBroadCast);
		adapter.onDestroy();
	}

	private void initHeaderView() {
		initHeader();
		setTopTitle(getResources().getString(R.string.common_contact));
		setTitleRightButtonSrc(R.drawable.add_favorite_ico);
	}

	private void initContactNullView() {
		contacts_null_tv = (TextView) findViewById(R.id.contacts_null_tv);
		// An empty list swaps the list view for the no-contacts text.
		if (elementList.size() > 0) {
			contacts_null_tv.setVisibility(View.GONE);
			contactListView.setVisibility(View.VISIBLE);
		} else {
			contacts_null_tv.setVisibility(View.VISIBLE);
			contactListView.setVisibility(View.GONE);
		}

	}

	private void initContactListView() {
		// This one list object is shared with the adapter and UserStatusHandler. Change its
		// contents, never the reference, or they stop seeing updates.
		elementList = new ArrayList<GroupElement>();
		contactListView = (ListView) findViewById(R.id.contacts_list_lv);
		adapter = new ContactListAdapter(this, elementList);
		contactListView.setAdapter(adapter);
		contactListView.setOnItemClickListener(this);
		registerForContextMenu(contactListView);
		userStatusHandler = new UserStatusHandler(elementList, adapter);
	}

	/**
	 * 添加联系人
	 */
	@Override
	protected void call() {
		Intent intent = new Intent(getApplicationContext(),
				ContactSelectActivity.class);
		intent.putExtra("origin", ContactSelectActivity.ORIGIN_FAVORITE);
		// The result arrives in onActivityResult, which does not check requestCode 0.
		startActivityForResult(intent, 0);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	  	super.onActivityResult(requestCode, resultCode, data);
	  	if (Activity.RESULT_OK == resultCode) {
	  		// The picker returns the chosen JID under the "data" extra. An empty or missing value
	  		// adds nothing.
	  		String seletedJid = data.getStringExtra("data");
			if(!TextUtils.isEmpty(seletedJid)) {				
				controller.addContact(seletedJid);
			}
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// Every item uses group 3, which onContextItemSelected filters on. Item 0 deletes a
		// favorite (type 3), item 1 messages a type-2 group with status 0, and item 2 deletes a
		// group (type 2 with another status, or type 5). Other types get no items.
		if (info != null) {
			GroupElement element = elementList.get(info.position);
			if (element.getType() == 3)
				menu.add(3, 0, 0,
						getString(R.string.delete_favorite_lable));
			else if (element.getType() == 2) {
				if (element.getStatus() == 0)
					menu.add(3, 1, 0,
							getString(R.string.send_message_lable));
				else
					menu.add(3, 2, 0,
							getString(R.string.delete_group_lable));
			} else if (element.getType() == 5) {
				menu.add(3, 2, 0,
						getString(R.string.delete_group_lable));
			}
		}
		super.onCreateContextMenu(menu, v, menuInfo);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		
		if(item.getGroupId()==3 ){
		
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
			GroupElement group = elementList.get(info.position);
			
			// Deletion goes through the controller, and the entry is then dropped from the local
			// list so the rows and the empty view update at once.
			if(item.getItemId()==0 ){	
				controller.deleteContact(group);
				elementList.remove(group);
				adapter.notifyDataSetChanged();
				initContactNullView();
			}else if(item.getItemId()==1){
				controller.sendMessage(group.getGroupid(), 2);
			}else if(item.getItemId()==2){
				controller.deleteGroup(group);
				elementList.remove(group);
				adapter.notifyDataSetChanged();
				initContactNullView();
			}
			
		}

		return super.onContextItemSelected(item);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		GroupElement element = elementList.get(position);
		// Types 3, 5 and 2 open a chat with kind 0, 1 and 2 respectively, using the contact id for
		// type 3 and the group id otherwise. Any other type toggles expansion.
		if (element.getType() == 3) {
			controller.sendMessage(element.getId(), 0);
		} else if (element.getType() == 5) {
			controller.sendMessage(element.getGroupid(), 1);
		} else if (element.getType() == 2) {
			controller.sendMessage(element.getGroupid(), 2);
		} else {
			// isFold true means the children are currently shown, so a click removes them.
			// Otherwise the children are inserted right after the clicked row: for example, three
			// children of position 2 land at positions 3 to 5.
			if (element.isFold()) { // 记录点击时的折叠状态
				element.setFold(false);
				removeChilds(element);
				adapter.notifyDataSetChanged();
			} else {
				element.setFold(true);
				ArrayList<GroupElement> elementc = element.getChileElement();
				// A missing child list is replaced by an empty one stored on the element. An empty
				// group therefore only flips its flag and inserts nothing.
				if (elementc == null) {
					elementc = new ArrayList<GroupElement>();
					element.setChileElement(elementc);
				}
				if (elementc != null && elementc.size() > 0) {
					// Children are sorted before insertion, so they appear in the current order
					// each time the group opens.
					IMContactController.sortContact(elementc); 
					elementList.addAll(position + 1, elementc);
					adapter.notifyDataSetChanged();
				}
			}
		}
	}

	private void removeChilds(GroupElement element) {
		ArrayList<GroupElement> elementc = element.getChileElement();
		if (elementc != null) {
			// removeAll matches by equals, so it removes every occurrence of each child anywhere
			// in the flat list, not only the block after this element.
			elementList.removeAll(elementc);
			element.setFold(false);
		}
	}

	@Override
	public void notifyUserStatus(Map obj) {
		// Hands the map to UserStatusHandler. That handler was created in onCreate on the main
		// thread, so this method can be called from any thread.
		Message msg = userStatusHandler.obtainMessage();
		msg.obj = obj;
		msg.what = 0;
		userStatusHandler.sendMessage(msg);
	}

	@Override
	public void notifyDataSetChanged() {
		adapter.notifyDataSetChanged();
	}
	
	 private static class UserStatusHandler extends Handler{

			private ArrayList<GroupElement> elementList;
			private ContactListAdapter adapter;
			public UserStatusHandler(ArrayList<GroupElement> elementList,ContactListAdapter adapter){
				this.elementList = elementList;
				this.adapter = adapter;
			}
			@Override
			public void handleMessage(Message msg){
				Map obj = (Map) msg.obj;
				boolean isSortFriend = false;
				int size = elementList.size();
				// Finds the first type-3 entry whose id, boxed as an Integer, is a key of the map,
				// so keys of any other type never match. On that first match it re-sorts as the
				// presence broadcast does and stops, giving one refresh per update.
				for(int i =0; i<size;i++){
					GroupElement element = elementList.get(i);
					if(element.getType()==3 ){
						if(obj.containsKey(Integer.valueOf(element.getId())))
						{
							for (GroupElement ele : elementList) {
								if (ele.getType() == 1) {
									IMContactController.sortContact(ele.getChileElement());
									isSortFriend = true;
								}
							}
							if (!isSortFriend) {
								IMContactController.sortContact(elementList);
							}
							adapter.notifyDataSetChanged();
							break;
						}
							
					} 
				}
				
			}
		}

	@Override
	protected String getTAG() {
		return TAG;
	}
	private static final class ContactListener extends ContentObserver{
		
		private Handler handler;
		
		public ContactListener(Handler handler) {
			// Passing the handler to super makes onChange itself run on that handler's thread.
			super(handler);
			this.handler = handler;
		}
		
		@Override
		public void onChange(boolean selfChange) {
			// contactChangeHandler ignores the message code and rebuilds the list.
			handler.sendEmptyMessage(0);
		}
		
	}

	@Override
	public Object getUiScreen() {
		// The activity serves as its own ContactScreen UI object.
		return this;
	}

}
