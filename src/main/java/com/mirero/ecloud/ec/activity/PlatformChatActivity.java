/*
 * Shows the message history of one platform, chosen by the "pid" extra, and sends typed text to it
 * through PlatformChatController. History is loaded off the UI thread into listData, a list the
 * adapter shares. Later messages come in through notifyDataChanged, which appends them on the UI
 * thread. A long press offers delete, share and, for messages that are not news, forward;
 * onMenuItemSelected carries out the choice. call() opens ServiceCodeInfo with the pid, subject,
 * desc and imagePath extras this screen received.
 */
package com.mirero.ecloud.ec.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.mirero.ecloud.BaseActivity;
import com.mirero.ecloud.ChatSettingActivity;
import com.mirero.ecloud.ImageViewActivity;
import com.mirero.ecloud.R;
import com.mirero.ecloud.controller.PlatformChatController;
import com.mirero.ecloud.ec.activity.adapter.PlatformChatAdapter;
import com.mirero.ecloud.ec.model.ChatAttachment;
import com.mirero.ecloud.ec.model.PlatformChat;
import com.mirero.ecloud.ec.share.EcloudShare;
import com.mirero.ecloud.ec.share.ShareModel;
import com.mirero.ecloud.im.activity.ForwardActivity;
import com.mirero.ecloud.im.data.Chat;
import com.mirero.ecloud.ui.PlatformChatScreen;

import java.util.ArrayList;
import java.util.List;

public class PlatformChatActivity extends BaseActivity implements PlatformChatScreen, View.OnClickListener
{
    public static final String TAG = "PlatformChatActivity";
    /** 删除 */
    private static final int DELETE = 1;
    /** 转发 */
    private static final int FORWARDING = 2;
    /** 分享 */
    private static final int SHARE = 3;
    
    private ProgressBar contentLoadBar;
    private Button sendButton;
    private EditText messageEdit;
    private ListView chatListView;
    private List<PlatformChat> listData;
    private PlatformChatAdapter chatListAdapter;
    
    private int pid;
    private String subject;
    private String desc;
    private String imagePath;
    /**
     * Index of the attachment used when sharing a news message. onCreateContextMenu sets it from
     * the pressed view's tag, or to 0 when that tag is null.
     */
    private int position = 0;
    private PlatformChatController platformChatController;
    // 分享组件
    private EcloudShare share;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The header is set up before initChatView changes its right button. The adapter exists
        // before initChatDate's background load finishes and notifies it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.service_chat);
        initHeader();
        initChatView();
        initChatDate();
    }
    
    @Override
    protected String getTAG()
    {
        return TAG;
    }
    
    @Override
    protected void call()
    {
        // Passes on, unchanged, the four values this screen was opened with.
        Intent intent = new Intent(this , ServiceCodeInfo.class);
        intent.putExtra("pid" , pid);
        intent.putExtra("subject" , subject);
        intent.putExtra("desc" , desc);
        intent.putExtra("imagePath" , imagePath);
        startActivity(intent);
    }
    
    /**
     * 初始化界面
     */
    private void initChatView()
    {
    	setTitleRightButtonSrc(R.drawable.title_btn_contact_normal);
        contentLoadBar = (ProgressBar)findViewById(R.id.chat_content_load_bar);
        sendButton = (Button)findViewById(R.id.send_button);
        messageEdit = (EditText)findViewById(R.id.etChatMsg);
        sendButton.setOnClickListener(this);
        
        // 数据源
        listData = new ArrayList<PlatformChat>();
        chatListView = (ListView)findViewById(R.id.listview);
        
        chatListAdapter = new PlatformChatAdapter(this, listData, chatListView);
        chatListView.setAdapter(chatListAdapter);
        
        // 为每项绑定一个ContextMenu
        registerForContextMenu(chatListView);
        
        // 定义背景
        chatListView.setBackgroundDrawable(ChatSettingActivity.getChatBackground());
        
    }
    
    /**
     * 初始化数据
     */
    private void initChatDate()
    {
        Intent intent = getIntent();
        pid = intent.getIntExtra("pid" , 0);
        subject = intent.getStringExtra("subject");
        desc = intent.getStringExtra("desc");
        imagePath = intent.getStringExtra("imagePath");
        
        platformChatController = new PlatformChatController(this, this);
        // userid is the BaseActivity field. init runs here, before the controller's loadChatDate,
        // sendTextMessage or deleteMessage are called.
        platformChatController.init(pid , userid);
        
        // Loads on the thread pool so the load does not block the UI thread. onPostExecute then
        // applies the result on the UI thread.
        new AsyncTask<Void, Void, List<PlatformChat>>()
        {
            
            @Override
            protected List<PlatformChat> doInBackground(Void... params)
            {
                return platformChatController.loadChatDate();
            }
            
            @Override
            protected void onPostExecute(List<PlatformChat> result)
            {
                try
                {
                    // Observers of Chat.CONTENT_URI are told the data changed. Any failure here is
                    // only printed, so the list still fills.
                    getContentResolver().notifyChange(Chat.CONTENT_URI, null);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                // Replaces the list contents with the loaded history, then scrolls to the last
                // row, the newest message.
                listData.clear();
                listData.addAll(result);
                chatListAdapter.notifyDataSetChanged();
                contentLoadBar.setVisibility(View.GONE);
                chatListView.setSelection(chatListAdapter.getCount() - 1);
            }
            
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
    
    /**
     * 上下文菜单
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu , View v , ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu , v , menuInfo);
        
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
        // The long-pressed message, whose type decides whether forwarding is offered.
        PlatformChat chat = listData.get(info.position);
        
        String lable = getString(R.string.delete_lable);
        // The fourth argument is the order, so items show as delete (1), forward (2), share (3)
        // even though forward is added last.
        menu.add(Menu.NONE , DELETE , 1 , lable);
        
        lable = this.getString(R.string.share);
        menu.add(Menu.NONE, SHARE, 3, lable);
        
        // 新闻信息不能转发
        if (!chat.getMsgType().equals("news"))
        {
            lable = getString(R.string.forwarding);
            menu.add(Menu.NONE , FORWARDING , 2 , lable);
        }
        //获取选中的item
        Integer intPosition = (Integer)v.getTag();
        // The tag is read from the view the menu was opened on. A missing tag leaves position at
        // 0.
        position = intPosition != null ? intPosition : 0;
        
    }
    
    @Override
    public boolean onMenuItemSelected(int featureId , MenuItem item)
    {
        int id = item.getItemId();
        AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
        // Finds the message from the menu info's list position, not from the position field.
        PlatformChat chat = listData.get(menuInfo.position);
        
        if (id == DELETE)
        {
            // Removed from the shown list first, then deleted through the controller, then the
            // adapter is refreshed.
            listData.remove(menuInfo.position);
            platformChatController.deleteMessage(chat);
            chatListAdapter.notifyDataSetChanged();
        }
        else if (id == FORWARDING)
        {
            // An image goes to ImageViewActivity as a file source, with its content, its id and
            // the FORWARD tag.
            if (chat.getMsgType().equals("image"))
            {
                Intent intent = new Intent(this , ImageViewActivity.class);
                intent.putExtra(ImageViewActivity.IMAGE_SOURCE_TYPE , ImageViewActivity.IMAGE_SOURCE_FILE);
                intent.putExtra(ImageViewActivity.IMAGE_SOURCE_SOURCE , chat.getContent());
                intent.putExtra(ImageViewActivity.IMAGE_SOURCE_ID , chat.getId());
                intent.putExtra(ImageViewActivity.IMAGE_SOURCE_TAG , ImageViewActivity.FORWARD);
                startActivity(intent);
            }
            else if (chat.getMsgType().equals("text"))
            {
                // Text goes to ForwardActivity with its type and content. Any other type does
                // nothing.
                Intent intent = new Intent(this, ForwardActivity.class);
                intent.putExtra("contentType", chat.getMsgType());
                intent.putExtra("value", chat.getContent());
                startActivity(intent);
            }
        }
        else if(id == SHARE)
        {
            // Kept in a field so onResume and onRestart can dismiss the share window when the user
            // comes back.
            this.share = new EcloudShare(this);
            
            ShareModel sm = new ShareModel();
            sm.setMessageType(chat.getMsgType());
            this.share.setShareParams(sm);
            
            //文本信息
            if (chat.getMsgType().equals("text"))
            {
                sm.setText(chat.getContent());
                // A text share uses this activity's title as its title and the app_url string as
                // its link.
                sm.setTitle(this.getTitle().toString());
                sm.setUrl(this.getResources().getString(R.string.app_url));
            }
            //图文信息
            else if(chat.getMsgType().equals("news"))
            {
                // A news share takes the attachment at index position; with the default 0, that is
                // the first attachment.
                ChatAttachment att = chat.getChatAttachs().get(this.position);
                
                sm.setImageUrl(att.getAttachurl());
                sm.setText(att.getAttachdesc());
                sm.setTitle(att.getAttachname());
                sm.setUrl(att.getAttachlink());
            }
            
            this.share.showShareWindow();
        }
        return super.onContextItemSelected(item);
    }
    
    @Override
    public Object getUiScreen()
    {
        return this;
    }
    
    @Override
    public void setTitle(String title)
    {
        // Routes the screen interface's title into the header.
        setTopTitle(title);
    }
    
    @Override
    protected void onResume()
    {
        super.onResume();
        
        if (this.share != null)
        {
            // Closes a share window left open when the user returns to this screen.
            this.share.dismiss();
        }
    }
    
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // The controller is destroyed along with the activity.
        platformChatController.destroy();
    }
    
    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        if (id == R.id.send_button)
        {
            String message = messageEdit.getText().toString();
            // Empty input is ignored. The field is cleared only after a message is handed to the
            // controller.
            if (!TextUtils.isEmpty(message))
            {
                platformChatController.sendTextMessage(message);
                messageEdit.setText("");
            }
        }
    }

	@Override
	public void notifyDataChanged(PlatformChat Chat) {
		// Wrapped in runOnUiThread, so a caller on any thread changes the list only on the UI
		// thread. The new message is appended and the list scrolls to it.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				listData.add(Chat);
				chatListAdapter.notifyDataSetChanged();
				chatListView.setSelection(chatListAdapter.getCount() - 1);
			}

		});

	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Same dismissal as in onResume, for a return through onRestart.
		if (this.share != null)
		{
			this.share.dismiss();
		}
	}

}
