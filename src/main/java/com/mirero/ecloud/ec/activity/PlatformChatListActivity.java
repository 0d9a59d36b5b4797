/*
 * Lists the current user's platform conversations, read from PlatFormDao on a background thread
 * each time the screen resumes. It binds CommunicationService and registers a conversation
 * callback. Of that callback's methods, only onReload does work: it reloads the list the same way.
 * Tapping a row opens PlatformChatActivity with that platform's pid, name, description and icon
 * path. onDestroy unregisters the callback if the service connected, then unbinds.
 */
package com.mirero.ecloud.ec.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.mirero.ecloud.BaseActivity;
import com.mirero.ecloud.R;
import com.mirero.ecloud.ec.activity.adapter.PlatformChatListAdapter;
import com.mirero.ecloud.ec.model.PlatformChatList;
import com.mirero.ecloud.service.CommunicationService;
import com.mirero.ecloud.service.aidl.ICommunicationService;
import com.mirero.ecloud.service.aidl.IConversationCallback;
import com.mirero.ecloud.store.PlatFormDao;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 平台消息列表
 *
 */
public class PlatformChatListActivity extends BaseActivity
{
    public static final String TAG = "PlatformChatListActivity";
    
    private ListView listView;
    private PlatformChatListAdapter adapter;
    /**
     * Shared with the adapter, so it is refilled in place and never replaced.
     */
    private List<PlatformChatList> listData = new ArrayList<PlatformChatList>();
   
    private PlatFormDao platformDAO;
    private ICommunicationService iCommunicationService;
    
    /**
     * The service calls this through the binder. All methods but onReload are empty.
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
            // Starts the same background reload that onResume uses.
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
                // Unregisters through the interface stored in onServiceConnected. A
                // RemoteException is only printed.
                iCommunicationService.unregisterConversation(callback);
            }
            catch (RemoteException e)
            {
                e.printStackTrace();
            }
            
        }
        
        public void onServiceConnected(ComponentName name , IBinder service)
        {
            // Stored so onDestroy can unregister. It stays null until the service connects.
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
        setContentView(R.layout.service_chat_list);
        platformDAO = PlatFormDao.getInstance();
        initView();
        // BIND_AUTO_CREATE creates the service if it is not running. The connection callbacks
        // arrive later, after onCreate returns.
        bindService(new Intent(this , CommunicationService.class), mServiceConnection,BIND_AUTO_CREATE);
    }
    
    /**
     * 初始化界面
     */
    private void initView()
    {
        initHeader();
        // 设置title
        setTopTitle(R.string.org_header_name);
        
        hiddenFunctionButton();
        
        listView = (ListView)findViewById(R.id.service_chatlist_listview);
        adapter = new PlatformChatListAdapter(this, listData);
        listView.setAdapter(adapter);
        
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            
            @Override
            public void onItemClick(AdapterView<?> parent , View view , int position , long id)
            {
                // The row position indexes listData directly, because the adapter shows that list.
                PlatformChatList platFormChatList=listData.get(position);
                Intent intent = new Intent(PlatformChatListActivity.this, PlatformChatActivity.class);
                intent.putExtra("pid", platFormChatList.getPid());
                intent.putExtra("subject", platFormChatList.getName());
                // The description is looked up with userid and pid when the row is tapped, not
                // taken from the list item.
                intent.putExtra("desc", platformDAO.getServiceCodeDesc(userid, platFormChatList.getPid()));
                intent.putExtra("imagePath", platFormChatList.getIconPath());
                startActivity(intent);
             
            }
        });
        
    }
    
    @Override
    protected void onResume()
    {
        super.onResume();
        // Reloading here also refreshes the list when the user comes back from a chat screen.
        initData();
    }
    
    
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        try
        {
            // Null when the service never connected, in which case unregistering is skipped.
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
    
    private void initData()
    {
        new AsyncTask<Void, Void, ArrayList<PlatformChatList>>()
        {
           
            protected ArrayList<PlatformChatList> doInBackground(Void... params)
            {
                // userid is the BaseActivity field for the current user.
                return  platformDAO.getPlatformChatList(userid);
            }

            
            protected void onPostExecute(ArrayList<PlatformChatList> result)
            {
                // onPostExecute runs on the UI thread, so the adapter's list is changed only
                // there.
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
    
}
