/*
 * Lets the user pick a chat member to reply to and hands the choice back to the caller through
 * setResult. onCreate reads chatid and chattype from the intent, sets up the list and starts
 * LoadMemeber on the thread pool. LoadMemeber reads members from ChatDAO in the background, then
 * rebuilds listData with a synthetic all-members entry first, followed by the members other than
 * the current user. Tapping a row returns that row's username; going back returns an empty
 * username, and both use RESULT_OK.
 */
package com.mirero.ecloud.im.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.mirero.ecloud.BaseActivity;
import com.mirero.ecloud.R;
import com.mirero.ecloud.im.activity.adapter.ChatReplyAdapter;
import com.mirero.ecloud.model.ChatMemberModel;
import com.mirero.ecloud.store.ChatDAO;

import java.util.ArrayList;

public class ChatReplyActivity  extends BaseActivity {

    public static final String TAG = "ChatReplyActivity";
    
    private String chatid;
    private int chattype;
    
	private ListView replyView;
	private ArrayList<ChatMemberModel> listData = new ArrayList<ChatMemberModel>();
	private ChatReplyAdapter replyAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.im_chat_reply);
		
		chatid = getIntent().getStringExtra("chatid");
		// Defaults to 0 when the extra is absent. The value 2 selects the other member source in
		// LoadMemeber.
		chattype = getIntent().getIntExtra("chattype", 0);
		
		initHeaderView();
		initView();		

		LoadMemeber loadMemeber = new LoadMemeber();
		loadMemeber.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	@Override
	protected void back() {
	    // Back still reports RESULT_OK, so a caller can tell cancel from a choice only by the
	    // empty username.
	    Intent intent = new Intent();
	    intent.putExtra("username", "");
	    setResult(Activity.RESULT_OK, intent);
	    finish();
	}
	
	
	private void initHeaderView() {
	    initHeader();
	    setTopTitle(getResources().getString(R.string.selectReplyer));
	    hiddenFunctionButton();
	}

	private void initView() {
	    replyView = (ListView) findViewById(R.id.im_chat_reply_list_lv);
	    replyAdapter = new ChatReplyAdapter(this, listData);
		replyView.setAdapter(replyAdapter);
		replyView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0 is the synthetic all-members entry, so choosing it returns its
				// localized label as the username.
				ChatMemberModel model = listData.get(position);
				Intent intent = new Intent();
			    intent.putExtra("username", model.getUsername());
			    setResult(Activity.RESULT_OK, intent);
			    finish();
			}
		});
	}
	
	
	private class LoadMemeber extends AsyncTask<Void, Void, ArrayList<ChatMemberModel>> {

		@Override
		protected ArrayList<ChatMemberModel> doInBackground(Void... params) {
		    ArrayList<ChatMemberModel> result =null;
		    // For chattype 2, loadFGroupMember fills a new list; for every other type,
		    // loadChatMember returns the list itself.
		    if (chattype != 2) {
		        result = ChatDAO.getInstance().loadChatMember(chatid);
            } else {
                result = new ArrayList<ChatMemberModel>();
                ChatDAO.getInstance().loadFGroupMember(chatid, result);
            }
			return result;
		}
		
		@Override
		protected void onPostExecute(ArrayList<ChatMemberModel> result) {
			super.onPostExecute(result);
			// A null result leaves the current rows untouched.
			if (result != null) {
			    listData.clear();
			    // The first row is built locally with sex 1 and the localized all-members label,
			    // not read from the DAO.
			    ChatMemberModel allMember = new ChatMemberModel();
			    allMember.setSex(1);
			    allMember.setUsername(getResources().getString(R.string.all_member));
			    listData.add(allMember);
			    
				for (ChatMemberModel chatMemberModel : result) {
				    // Leaves the current user out of the reply choices.
				    if (chatMemberModel.getUserid() != userid) {
				        listData.add(chatMemberModel);
                    }
                }

				replyAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	protected String getTAG() {
		return TAG;
	}
}
