/*
 * Shows a paged, searchable list of chat records and lets the user open or delete them. onCreate
 * builds the views and adapter, creates IMChatRecordController and then loads the first page. Each
 * load runs controller.load(searchText) in an AsyncTask and appends the rows to mList, the list
 * the adapter displays. Editing the search text resets the controller's page and clears mList
 * before reloading, while reaching the list bottom loads the next page. Row context menus open or
 * delete one chat, and an options-menu item deletes all chats; each delete waits for a
 * confirmation dialog.
 */
package com.mirero.ecloud.im.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;

import com.mirero.ecloud.BaseActivity;
import com.mirero.ecloud.ECloudApp;
import com.mirero.ecloud.R;
import com.mirero.ecloud.component.BottomRefreshListView;
import com.mirero.ecloud.controller.IMChatRecordController;
import com.mirero.ecloud.im.activity.adapter.ChatRecordAdapter;
import com.mirero.ecloud.model.ChatModel;
import com.mirero.ecloud.ui.ChatRecordScreen;

import java.util.ArrayList;

public class ChatRecordActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, BottomRefreshListView.OnRefreshListener, ChatRecordScreen {

    public static final String TAG = "ChatRecordActivity";
    /**
     * Ids of the two context-menu entries, also used as their display order; onMenuItemSelected
     * switches on them.
     */
    private static final int OPEN_CHAT = 0;
    private static final int DELETE_CAHT = 1;
    private ChatRecordAdapter listAdapter;
    private EditText searchEditText;
    private BottomRefreshListView chatListView;
    private ImageView lvClear;
    private ProgressDialog progressDialog;
    
    /**
     * Filter text handed to every controller.load call; each edit of the search box replaces it.
     */
    private String searchText = "";
    
    /**
     * Backing list shared with listAdapter: loads append to it, and searches and deletes clear or
     * shrink it, so each change is followed by notifyDataSetChanged.
     */
    private ArrayList<ChatModel> mList  = new ArrayList<ChatModel>();
    
    private IMChatRecordController controller;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.im_chat_records);
        initView();
        initAdapter();
        // The controller keeps the paging state (current page, total pages, end flag) that
        // loadChatRecord reads after each load.
        controller = new IMChatRecordController(this, userid, usercode);
        loadChatRecord();
    }

    private void initView() {
    	initHeader();
        setTopTitle(getResources().getString(R.string.chat_record));
        hiddenFunctionButton();
        
        lvClear = (ImageView)findViewById(R.id.iv_clear);
        lvClear.setOnClickListener(this);
        
        searchEditText = (EditText) findViewById(R.id.et_search);
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
                String str = s.toString();
            	// The clear icon is shown only while the box holds text.
            	if(str != null && !"".equals(str))
            		lvClear.setVisibility(View.VISIBLE);
            	else
            		lvClear.setVisibility(View.GONE);
                searchText = str;
                // A new filter restarts paging. The page counter is reset and the old rows are
                // dropped and redrawn before the reload, so the new search's results are not
                // appended after the previous ones.
                controller.resetCurrentPage();
                mList.clear();
                listAdapter.notifyDataSetChanged();
                loadChatRecord();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void initAdapter() {
        chatListView = (BottomRefreshListView) findViewById(R.id.lv_chat_record);
        listAdapter = new ChatRecordAdapter(this, mList);
        chatListView.setListViewAdapter(listAdapter);
        chatListView.setOnItemClickListener(this);
        chatListView.setonRefreshListener(this);
        // Long-pressing a row supplies an AdapterContextMenuInfo whose position onMenuItemSelected
        // uses to pick the ChatModel.
        registerForContextMenu(chatListView);
    }
    
    private void loadChatRecord() {
    	// Runs on the thread-pool executor, so loads started in quick succession can overlap, and
    	// each one appends its own result to mList when it finishes.
    	new AsyncTask<Void,Void,ArrayList<ChatModel>>() {
    		@Override
    		protected ArrayList<ChatModel> doInBackground(Void... params) {
    			return controller.load(searchText);
    		}
    		@Override
    		protected void onPostExecute(ArrayList<ChatModel>  result) {
                // Removes every record whose subject equals the fixed literal. The i-- after
                // remove keeps the index on the element that shifted into slot i. For example,
                // removing index 2 of 5 moves old index 3 to index 2, and that element is checked
                // next.
                for (int i = 0; i < result.size(); i++) {
                    if (result.get(i).getSubject().equals("小万")) {
                        result.remove(i--);
                    }
                }
    			mList.addAll(result);
    			chatListView.setVisibility(View.GONE);
    			listAdapter.notifyDataSetChanged();
    			chatListView.setVisibility(View.VISIBLE);
    			chatListView.onRefreshComplete();
    			// The footer is built from localized fragments around the numbers. For page 2 of 5
    			// it reads di-string, 2, page-string, /5, pages-string.
    			chatListView.setFootUpdatedText(String.format(ECloudApp.i().getResources().getString(R.string.di)+"%d"+ECloudApp.i().getResources().getString(R.string.page)+"/%d"+ECloudApp.i().getResources().getString(R.string.pages), controller.getCurrentPage(), controller.getTotalPage()));
    			// Once the controller reports the last page, the footer is removed.
    			if(controller.isPageEnd())
    				chatListView.removeFootView();
    		}
    	}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // Clearing first means only these two entries appear, even if the superclass added items.
        menu.clear();
        menu.add(Menu.NONE, OPEN_CHAT, OPEN_CHAT, getString(R.string.send_message_lable));
        menu.add(Menu.NONE, DELETE_CAHT, DELETE_CAHT, getString(R.string.chat_delete_lable));
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	getMenuInflater().inflate(R.menu.chatrecord_menu, menu);
        return true;
    }
    
    
    
    /**
     * Handles both the context-menu items for a row and the options-menu delete-all item. A chat
     * is resolved only for row items.
     */
    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
    
    	ChatModel chat = null;
    	AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
    	if(item.getItemId()!=R.id.menu_delete_all){//全部删除时不需要赋值，否则下面menuInfo.position传null导致崩溃
    		chat = mList.get(menuInfo.position);
    	}
        switch (item.getItemId()) {
            case OPEN_CHAT:
                Intent intent = new Intent(this, ChatActivity.class);
                intent.putExtra("subject", chat.getSubject());
                intent.putExtra("chatid", chat.getChatid());
                intent.putExtra("chattype", chat.getChattype());
                startActivity(intent);
                break;
            case DELETE_CAHT:
            	deleteChat(chat);
                break;
		}
        // Delete-all is checked after the switch and consumes the event by returning true. Other
        // items fall through to the superclass handler.
        if(item.getItemId()==R.id.menu_delete_all){
			deleteChat();
			return true;
		}
        return super.onContextItemSelected(item);
    }

    
    /**
     * Asks for confirmation. On OK it deletes the chat through the controller by chatid, then
     * removes the same model from mList and redraws. The progress dialog is shown and dismissed
     * inside one click handler.
     */
    private void deleteChat(final ChatModel chat) {
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.hint));
        builder.setMessage(getResources().getString(R.string.delete_chat_record));
        builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dlg, int i) {
            	dlg.dismiss();
            	progressDialog = ProgressDialog.show(ChatRecordActivity.this, null,
						getResources().getString(R.string.deleting_chat_record), true, false);
            	controller.deleteChat(chat.getChatid());
            	mList.remove(chat);
            	listAdapter.notifyDataSetChanged();
            	progressDialog.dismiss();
            }
        });
        builder.setNegativeButton(getResources().getString(R.string.cancel),null);
        builder.show();
        
    }
    
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_clear:
            	// Setting empty text fires the search watcher, which resets paging and reloads
            	// with no filter. The searchText assignment below repeats the value the watcher
            	// already stored.
            	searchEditText.setText("");
                searchText = "";
            	break;

        }
    }
    
    /**
	 * 删除所有聊天
	 * 
	 */
	private void deleteChat() {
		 // Uses the same confirmation pattern as the single delete. After controller.deleteAllChat
		 // it empties the whole local list.
		 AlertDialog.Builder builder = new AlertDialog.Builder(this);
		 builder.setTitle(getResources().getString(R.string.hint));
		 builder.setMessage(getResources().getString(R.string.deleteAllChat));
		 builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
		     @Override
		     public void onClick(DialogInterface dlg, int i) {
		         dlg.dismiss();
		         progressDialog = ProgressDialog.show(ChatRecordActivity.this, null,
                         getResources().getString(R.string.deletingAllChat), true, false);
                 controller.deleteAllChat();
                 mList.clear();
             	 listAdapter.notifyDataSetChanged();
             	 progressDialog.dismiss();
		     }
		 });
		 builder.setNegativeButton(getResources().getString(R.string.cancel),null);
		 builder.show();
	}
    
    @Override
    public void onItemClick(AdapterView<?> parent, View arg1,
    		int position, long arg3) {
        // The position indexes mList directly. A tap opens ChatContentRecordActivity, while the
        // context-menu open entry goes to ChatActivity.
        ChatModel chat = mList.get(position);
        Intent intent = new Intent(this, ChatContentRecordActivity.class);
        intent.putExtra("chatid", chat.getChatid());
        intent.putExtra("subject", chat.getSubject());
        intent.putExtra("chattype", chat.getChattype());
        startActivity(intent);
    }
    
    @Override
    public void onLoadMore() {
    	// The search text is unchanged, so this appends the next page of the current filter using
    	// the controller's page state.
    	loadChatRecord();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    
    @Override
    protected String getTAG() {
        return TAG;
    }

    @Override
    public Object getUiScreen() {
        return this;
    }
}
