/*
 * Lists one platform's chat groups for the current user, from PlatFormDao.getPlatformGroup with
 * userid and the "pid" extra. The list reloads on every resume and whenever the service calls
 * onReload. Tapping a group opens ChatActivity with its subject, chat id and chat type. A long
 * press offers one action: it deletes the chat through ChatDAO, notifies observers of the chat's
 * read URI and drops the chat from the list. Binding CommunicationService and registering the
 * callback follow the same steps as the platform chat list, including unregistering and unbinding
 * in onDestroy.
 */
package com.mirero.ecloud.ec.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.mirero.ecloud.BaseActivity;
import com.mirero.ecloud.ECloudApp;
import com.mirero.ecloud.R;
import com.mirero.ecloud.ec.activity.adapter.PlatformGroupAdapter;
import com.mirero.ecloud.im.activity.ChatActivity;
import com.mirero.ecloud.im.data.Chat;
import com.mirero.ecloud.model.ChatModel;
import com.mirero.ecloud.service.CommunicationService;
import com.mirero.ecloud.service.aidl.ICommunicationService;
import com.mirero.ecloud.service.aidl.IConversationCallback;
import com.mirero.ecloud.store.ChatDAO;
import com.mirero.ecloud.store.PlatFormDao;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 平台群
 *
 */
public class PlatformGroupActivity extends BaseActivity implements AdapterView.OnItemClickListener
{
    
    public static final String TAG = "PlatformGroupActivity";
    private ListView sdListView;
    private PlatformGroupAdapter adapter;
    /**
     * Shared with the adapter and always changed in place.
     */
    private List<ChatModel> listData = new ArrayList<ChatModel>();
    /** 从数据库中删除和屏蔽 */
    private final static int REMOVE_CHAT = 0x0;
    /** 一键已读 */
    private final static int AUTO_READ = 0x1;
   
    private PlatFormDao platformDAO;
    /**
     * Read as a String extra and passed to getPlatformGroup together with userid.
     */
    private String pid;
    private ICommunicationService iCommunicationService;
    
    /**
     * Of these methods, only onReload acts, reloading through initData.
     */
    private IConversationCallback.Stub callback = new IConversationCallback.Stub()
    {
        
        @Override
        public void onUserStatusChange(Map statusMap) throws RemoteException
        {
            
            
        }
        
        @Override
        public void onUpdateGroupTitle(String chatId , String newName , String title, int newMembers, int version)
            throws RemoteException
        {
            
            
        }
        
        @Override
        public void onReload() throws RemoteException
        {
            initData();
            
        }
        
        @Override
        public void onGroupQuit(String chatid) throws RemoteException
        {
            
            
        }
        
        @Override
        public void onChatArrived(String chatid , String subject ,int chattype,int newmessagecount, int ispeak) throws RemoteException
        {
            
            
        }
    };
    
    private ServiceConnection mServiceConnection = new ServiceConnection()
    {
        public void onServiceDisconnected(ComponentName name)
        {
            try
            {
                // Unregisters through the interface stored on connect. A RemoteException is only
                // printed.
                iCommunicationService.unregisterConversation(callback);
            }
            catch (RemoteException e)
            {
                e.printStackTrace();
            }
            
        }
        
        public void onServiceConnected(ComponentName name , IBinder service)
        {
            // Stays null until the service connects, which is why onDestroy checks it.
            iCommunicationService = ICommunicationService.Stub.asInterface(service);
            try
            {
                iCommunicationService.registerConversation(callback);
            }
            catch (RemoteException e)
            {
                e.printStackTrace();
            }
        }
    };
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.service_group);
        platformDAO = PlatFormDao.getInstance();
        pid = getIntent().getStringExtra("pid");
        initView();
        // Bound after initView, so the adapter exists before a callback can trigger a reload.
        bindService(new Intent(this , CommunicationService.class), mServiceConnection,BIND_AUTO_CREATE);
    }
    
    @Override
    protected void onResume()
    {
        super.onResume();
        // Reloads each time the screen comes to the front, including the first time.
        initData();
    }
    
    private void initView()
    {
        initHeader();
        setTopTitle(R.string.plane_group);
        
        hiddenFunctionButton();
        
        sdListView = (ListView)findViewById(R.id.service_group_listview);
        adapter = new PlatformGroupAdapter(this, listData);
        sdListView.setAdapter(adapter);
        sdListView.setOnItemClickListener(this);
        // Long presses on rows open the menu built in onCreateContextMenu.
        registerForContextMenu(sdListView); // 注册上下文菜单
    }
    
    private void initData()
    {
        new AsyncTask<Void, Void, List<ChatModel>>()
        {
            
            @Override
            protected List<ChatModel> doInBackground(Void... params)
            {
                // Runs on a pool thread. userid comes from BaseActivity.
                return platformDAO.getPlatformGroup(userid , pid);
            }

            @Override
            protected void onPostExecute(List<ChatModel> result)
            {
                // Replaced in place on the UI thread, then the adapter is told.
                listData.clear();
                listData.addAll(result);
                adapter.notifyDataSetChanged();
            }
            
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
  
    @Override
    protected String getTAG()
    {
        return TAG;
    }
    
    @Override
    public void onCreateContextMenu(ContextMenu menu , View v , ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu , v , menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
        // Adds the remove item only when the menu info is present, which carries the row position.
        if (info != null)
        {
            String remvoeChat = getString(R.string.chat_remove_lable);
            // Added in group 1 with order 0. Its id, REMOVE_CHAT (0), is what
            // onContextItemSelected matches.
            menu.add(1 , REMOVE_CHAT , 0 , remvoeChat);
        }
    }
    
    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
        
        // The pressed row's position indexes listData.
        ChatModel chatModel = listData.get(menuInfo.position);
        int itemId = item.getItemId(); // 获取选择的菜单项
        if (itemId == REMOVE_CHAT)
        {
            // Deleted from storage for this user before the shown list changes.
            ChatDAO.getInstance().deleteChat(chatModel.getChatid() , userid);
            // For chat id "c7", this notifies Chat.CONTENT_URI with "read/c7" appended, so
            // observers of that chat's read path hear about the removal.
            getContentResolver().notifyChange(Uri.withAppendedPath(Chat.CONTENT_URI, "read/" +chatModel.getChatid()),
                null);
            
            // Below Jelly Bean, the same URI also goes to the app's message content resolver, in
            // addition to the system notification.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
                ECloudApp.i()
                    .getMessageContentResolver()
                    .notifyMessageChange(Uri.withAppendedPath(Chat.CONTENT_URI, "read/" + chatModel.getChatid()));
            // List.remove(Object) drops the first element equal to the model taken from the list.
            listData.remove(chatModel); // 删除列表中的对象
            adapter.notifyDataSetChanged();
        }
        
        return super.onContextItemSelected(item);
    }
    
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        try
        {
            if (iCommunicationService != null)
            {
                iCommunicationService.unregisterConversation(callback);
            }
        }
        catch (RemoteException e)
        {
            e.printStackTrace();
        }
        
        // Unbinding follows the unregister attempt.
        unbindService(mServiceConnection);
        mServiceConnection = null;
    }

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position indexes listData, the list the adapter shows.
		ChatModel sdiPlatModel = listData.get(position);
        Intent intent = new Intent(this , ChatActivity.class);
        intent.putExtra("subject" , sdiPlatModel.getSubject());
        intent.putExtra("chatid" , sdiPlatModel.getChatid());
        intent.putExtra("chattype" , sdiPlatModel.getChattype());
        startActivity(intent);
		
	}
}
