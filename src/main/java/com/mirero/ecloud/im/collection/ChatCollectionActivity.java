/*
 * Shows the user's saved chat items as a paged pull-to-refresh list, with a search panel that
 * filters by typed text or by a chosen category label, and an edit mode for forwarding or deleting
 * checked items. A new query clears listData, resets the controller's page, sets isLoadMore false
 * and calls controller.loadChatContent with searchContent, searchText and searchType; loading more
 * sets isLoadMore true without resetting the page. The controller answers through loadComplete,
 * which posts the page to RefreshViewHandler. The handler holds the same listData and adapter
 * objects, so it replaces or appends rows in place. Deletions remove rows locally, delete them
 * through ChatDAO and report them with controller.sendCollectionMod.
 */
package com.mirero.ecloud.im.collection;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirero.ecloud.BaseActivity;
import com.mirero.ecloud.ECloudApp;
import com.mirero.ecloud.R;
import com.mirero.ecloud.im.activity.ForwardActivity;
import com.mirero.ecloud.store.ChatDAO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChatCollectionActivity extends BaseActivity implements View.OnClickListener, ChatCollectionAdapter.CollectionItemSelected, AdapterView.OnItemClickListener, ChatCollectionScreen, XListView.IXListViewListener {
	public static final String TAG="ChatCollectionActivity";
	/**
	 * Static so the static RefreshViewHandler can read it without an activity reference: false
	 * makes the next delivered page replace the list, true makes it append. It is shared by every
	 * instance of this activity.
	 */
	private static boolean isLoadMore = false;
	private TextView cancelButton;
	private LinearLayout serachLayout;
	private LinearLayout layoutButton;
	private LinearLayout ll_collection_search_view;//搜索view
	private LinearLayout ll_collection_content_view;//收藏内容view
	private LinearLayout ll_collection_msgcfg_label;//消息配置标签
	private TextView tv_msg_text_button;//文本
	private TextView tv_msg_image_button;//图片
	private TextView tv_msg_audio_button;//音频
	private TextView tv_msg_file_button;//文件
	private TextView tv_forwarding;//转发
	private TextView tv_delete;//删除
	private ImageView lvClear1; // 清除搜索内容按钮
	private EditText searchEditText1; // 搜索录入
	private TextView lvClear; // 清除搜索内容按钮
	private TextView tv_lable; // 文本内容
	private TextView tv_msg_text_image_button;//图文
	private ImageView searchEditText; // 搜索录入
	private XListView lvCollection;
	private ChatCollectionAdapter collectListAdapter;
	/**
	 * The same list object is handed to the adapter and to RefreshViewHandler, so it is only
	 * changed in place and never reassigned; otherwise the handler and adapter would keep working
	 * on a stale list.
	 */
	private List<ChatFavoriteModel> listData;
	/**
	 * Rebuilt on each confirmed batch delete and passed whole to the controller.
	 */
	private List<ChatFavoriteModel> deleteListData;
	private IMChatCollectionController controller = null;
	private RefreshViewHandler refreshViewHandler;
	/**
	 * Holds the chosen category's label string, which is sent to the controller as the category
	 * filter; empty when no category is chosen.
	 */
	private String searchText = "";// 文本内容
	private String searchContent = "";// 搜索内容
	/**
	 * 0 while the whole collection is searched, 1 once a category button has been chosen.
	 */
	private int searchType = 0;
	/**
	 * Request code matched in onActivityResult.
	 */
	private final int DETAILS=1;
	/**
	 * Set when the search label is tapped and cleared by the clear button; while false, an empty
	 * search field with the all-collection label shows the category panel instead of the list.
	 */
	private boolean isCheck = false;
	private  ChooseDialog dialog;
	private TextView tvCollectionDialogCancel;
	private TextView tvCollectionDialogDelete;
	private TextView tvCollectionDialogTitle;
	private TextView tvCollectionDialogContent;
	private View.OnClickListener clickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			if (v.getId() == R.id.btn_back)
			{
				finish();
			} else if(v.getId()==R.id.tv_forwarding)
			{
				// One map per selected item, with keys value, filesize, name, url and
				// collectionContentType, sent to ForwardActivity as the batch_forward extra.
				ArrayList<Map<String, Object>> collectionDataForwardLists = new ArrayList<Map<String, Object>>();
				for(ChatFavoriteModel cfm:listData)
				{
					if(cfm.isSelect())
					{
						Map<String,Object> forwardMap = new HashMap<String,Object>();
						// Content containing "robotResponse" is forwarded raw, and the model
						// itself is retyped to 0, so the change stays on the row in listData.
						if(cfm.getContent().contains("robotResponse"))
						{
							forwardMap.put("value", cfm.getContent());
							cfm.setMsg_type(0);
						}
						else
						{
							// Types 0 and 7 forward the message text; every other type forwards
							// the file attachment.
							if( cfm.getMsg_type() == 0 ||  cfm.getMsg_type() == 7)
							{
								forwardMap.put("value", cfm.getMessage());
							}
							else
							{
								forwardMap.put("value", cfm.getFileattachment());
							}	
						}
						// A missing file length is sent as "0" so the receiver always gets a
						// filesize entry.
						if(cfm.getFilelen()==null)
						{
							forwardMap.put("filesize", "0");
						}
						else
						{
							forwardMap.put("filesize", cfm.getFilelen());
						}
						forwardMap.put("name", cfm.getFileName());
						forwardMap.put("url", cfm.getFileurl());
						forwardMap.put("collectionContentType", cfm.getMsg_type());
						collectionDataForwardLists.add(forwardMap);
					}
				}
				// With nothing selected no forward screen is opened.
				if(collectionDataForwardLists.size()<1){return;}//转发空白处理
				Intent intent = new Intent(ChatCollectionActivity.this,ForwardActivity.class);//进入转发模块
				intent.putExtra("contentType",4);
				intent.putExtra("batch_forward", collectionDataForwardLists);
				startActivity(intent);
			}else if(v.getId()==R.id.tv_delete)
			{
				ChooseDialog dialog = new ChooseDialog.Builder(ChatCollectionActivity.this).setContent(R.string.confirm_collection_delete).setTitle(R.string.hint_position)
				        .setPositiveBtn(R.string.delete_lable, new BaseDialog.BaseDialogClickListener.OnActiconListener() {
					        @Override
					        public void onClick() {
						        deleteListData = new ArrayList<ChatFavoriteModel>();
				                 // After removing index i the loop steps i back, because the next
				                 // row has shifted into slot i; with rows 1 and 2 selected, row 1
				                 // is removed, i goes 1→0→1 and the former row 2 is checked next.
				                 for (int i = 0; i < listData.size(); i++) {
		                             if (listData.get(i).isSelect()){
		                            	 ChatDAO.getInstance().deleteCollectionContent(listData.get(i).getId());
				                         deleteListData.add(listData.get(i));
				                         listData.remove(i);
				                         collectListAdapter.notifyDataSetChanged();
				                         i--;
				                 	}
				                } 
				                // Runs after the loop with every removed row, including an empty
				                // list when nothing was selected.
				                controller.sendCollectionMod(deleteListData);
					        }
				        }).setNegativeBtn(R.string.cancel, new BaseDialog.BaseDialogClickListener.OnCancelListener() {
					        @Override
					        public void onClick() {
					        	
					        }
				        }).build();
				        dialog.show();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.im_chat_collect_main);
		initHeaderView();
		// Must run before the handler setup below, since it creates listData and the adapter that
		// the handler is given.
		initCollectionListView();
		controller = new IMChatCollectionController(this, this);
		controller.initialize(userid, usercode);
		refreshViewHandler = new RefreshViewHandler();
		refreshViewHandler.setListData(listData);
		refreshViewHandler.setAdapter(collectListAdapter);
		refreshViewHandler.setListView(lvCollection);
		searchType = 0;
		// Initial load: no typed text, no category, first page.
		controller.loadChatContent("","", searchType);
	}

	private void initHeaderView() {
		initHeader();
		setTopTitle(R.string.collection);
		// The tab suffix is part of the label text that call() compares to decide which mode is
		// active, so both must stay identical.
		setFunctionText(getString(R.string.file_edit)+"\t\t");
		setBackButtonText(getString(R.string.collect_back_my));
	}

	private void initCollectionListView() {
		lvCollection = (XListView) findViewById(R.id.lv_collection);
		ll_collection_search_view = (LinearLayout) findViewById(R.id.ll_collection_search_view);
		ll_collection_content_view = (LinearLayout) findViewById(R.id.ll_collection_content_view);
        ll_collection_msgcfg_label = (LinearLayout) findViewById(R.id.ll_collection_msgcfg_label);
		serachLayout= (LinearLayout) findViewById(R.id.search_layout);
		layoutButton= (LinearLayout) findViewById(R.id.layout_button);
		tv_lable= (TextView) findViewById(R.id.tv_1able);//搜索栏文本提示
		tv_msg_text_button= (TextView) findViewById(R.id.tv_msg_text_button);//文本
		tv_msg_image_button= (TextView) findViewById(R.id.tv_msg_image_button);//图片
		tv_msg_text_image_button= (TextView) findViewById(R.id.tv_msg_text_image_button);//图文
		tv_msg_audio_button= (TextView) findViewById(R.id.tv_msg_audio_button);//音频
		tv_msg_file_button= (TextView) findViewById(R.id.tv_msg_file_button);//文件
		cancelButton= (TextView) findViewById(R.id.search_button);
		lvClear1 = (ImageView) findViewById(R.id.iv_clear_input1);
		searchEditText1 = (EditText) findViewById(R.id.et_search1);//搜索输入框
		tv_forwarding = (TextView) findViewById(R.id.tv_forwarding);
		tv_delete = (TextView) findViewById(R.id.tv_delete);
		lvClear = (TextView) findViewById(R.id.iv_clear_input);
		searchEditText = (ImageView) findViewById(R.id.et_search);
		listData = new ArrayList<ChatFavoriteModel>();
		collectListAdapter = new ChatCollectionAdapter(this,listData,lvCollection);
		lvCollection.setAdapter(collectListAdapter);
		tv_forwarding.setOnClickListener(clickListener);
		tv_delete.setOnClickListener(clickListener);
		ll_collection_search_view.setVisibility(View.GONE);
		serachLayout.setOnClickListener(this);
		tv_msg_text_button.setOnClickListener(this);
		tv_msg_image_button.setOnClickListener(this);
		tv_msg_audio_button.setOnClickListener(this);
		tv_msg_file_button.setOnClickListener(this);
		tv_lable.setOnClickListener(this);
		tv_msg_text_image_button.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		collectListAdapter.setCollectionItemSelected(this);
		lvCollection.setPullLoadEnable(true);
		lvCollection.setXListViewListener(this);
      // Returning false lets the EditText still take the touch for focus and cursor placement.
      searchEditText1.setOnTouchListener(new View.OnTouchListener() {
      	
      	@Override
      	public boolean onTouch(View v, MotionEvent event) {
      		showSearchMask();
      		return false;
      	}
      });
      
      lvClear1.setOnClickListener(this);
      searchEditText1.addTextChangedListener(new TextWatcher() {
      	
      	@Override
      	public void onTextChanged(CharSequence s, int start, int before, int count) {
      		String data = s.toString();
      		// An empty field under the all-collection label, with the label not tapped, shows the
      		// category panel and hides the list; any other state shows the list. Either way the
      		// query below reruns.
      		if((data==null||"".equals(data)) && tv_lable.getText().equals(getResources().getString(R.string.all_collection))&&!isCheck){
      			lvClear1.setVisibility(View.GONE);
      			showSearchMask();
      			tv_lable.setText(getResources().getString(R.string.all_collection));
      			ll_collection_msgcfg_label.setVisibility(View.VISIBLE);
      			lvCollection.setVisibility(View.GONE);
      		}else{
      			lvClear1.setVisibility(View.VISIBLE);
      			lvCollection.setVisibility(View.VISIBLE);
      			ll_collection_msgcfg_label.setVisibility(View.GONE);
      		}
      		// setText("") calls in onClick also run this listener, so clearing the field triggers
      		// a reload from here.
      		listData.clear();
      		controller.resetCurrentPage();
      		searchContent = data;
      		isLoadMore = false;
      		controller.loadChatContent(searchContent,searchText,searchType);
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

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Tears down the adapter and the controller after the base class's onDestroy.
		collectListAdapter.onDestroy();
		controller.destroy();
	}

	private void hiddenSearchMask() {
		if (searchEditText.requestFocus()) {
		       searchEditText.clearFocus();
			try {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	private void showSearchMask() {
		if (searchEditText1.requestFocus()) {
			String content = searchEditText1.getText().toString();
			if (TextUtils.isEmpty(content)) {
			}
		}
	}
	/**
	 * Any exception is printed and otherwise ignored, so hiding the keyboard can never abort the
	 * caller.
	 */
	private void hideSoftInput(View view) {//隐藏软键盘
		try {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	protected String getTAG() {
		return TAG;
	}
	@Override
	protected void call() {
		super.call();
		// Toggles edit mode by comparing the function button's text: in edit mode the
		// forward/delete bar replaces the search bar and the adapter shows selection checks; the
		// other branch restores the normal view.
		if((getString(R.string.file_edit)+"\t\t").equals(funTextButton.getText())){
			serachLayout.setVisibility(View.GONE);
			layoutButton.setVisibility(View.VISIBLE);
			setFunctionText(getString(R.string.cancel)+"\t\t");
			collectListAdapter.setCheckFlag(true);
			collectListAdapter.notifyDataSetChanged();
		}else{
			layoutButton.setVisibility(View.GONE);
			serachLayout.setVisibility(View.VISIBLE);
			setFunctionText(getString(R.string.file_edit)+"\t\t");
			collectListAdapter.setCheckFlag(false);
			collectListAdapter.notifyDataSetChanged();
		}
	}
	@Override
	public void loadComplete(int totalPage,int currentPage, ArrayList<ChatFavoriteModel> result) {
		// The handler was created in onCreate, so the page is applied to listData on the main
		// thread; the bundle keys must match those read in handleMessage.
		Message maseage = refreshViewHandler.obtainMessage();
		maseage.getData().putInt("totalpage",totalPage );
		maseage.getData().putInt("currentpage",currentPage);
		maseage.obj = result;
		// While the category panel is visible, results are dropped and the list is left unchanged.
		if(!ll_collection_msgcfg_label.isShown()){
			refreshViewHandler.sendMessage(maseage);
		}
	}
	@Override
	public void onClick(View v) {
		// Opening the search panel hides the normal content and resets every filter to the whole
		// collection.
		if(v.getId() == R.id.search_layout){
			ll_collection_search_view.setVisibility(View.VISIBLE);
			ll_collection_content_view.setVisibility(View.GONE);
			lvCollection.setVisibility(View.GONE);
			searchType = 0;
			searchEditText1.setText("");
			tv_lable.setText(getResources().getString(R.string.all_collection));
			searchContent = "";
			searchText = "";
		}else if(v.getId() == R.id.iv_clear_input1){//搜索清除按钮
			searchType = 0;
			searchContent = "";
			searchText = "";
			isCheck = false;
			tv_lable.setText(getResources().getString(R.string.all_collection));
			searchEditText1.setText("");
		}else if(v.getId() == R.id.search_button){//点击取消之后
			searchType = 0;
			searchContent = "";
			searchText = "";
			tv_lable.setText(getResources().getString(R.string.all_collection));
			ll_collection_search_view.setVisibility(View.GONE);
			ll_collection_content_view.setVisibility(View.VISIBLE);
			lvCollection.setVisibility(View.VISIBLE);
			hideSoftInput(searchEditText1);
			listData.clear();
			isLoadMore = false;
			controller.resetCurrentPage();
			controller.loadChatContent("",searchText,searchType);
		}else if(v.getId() == R.id.tv_1able){//搜索栏文本提示
			// Marks the label as tapped so the watcher's empty-text case shows the list rather
			// than the category panel.
			isCheck = true;
			searchContent = "";
			searchEditText1.setText("");
		}else if(v.getId() == R.id.tv_msg_text_button){//文本
			// Each category button sets searchType to 1 and sends its own label string as the
			// category filter, then reloads from the first page.
			searchType = 1;
			tv_lable.setText(R.string.text_collection);
			searchText = getResources().getString(R.string.text_collection);
			searchEditText1.setText("");
			searchContent = "";
			listData.clear();
			controller.resetCurrentPage();
			isLoadMore = false;
			controller.loadChatContent("", searchText,searchType);
		}if(v.getId() == R.id.tv_msg_image_button){//图片
			searchType = 1;
			tv_lable.setText(R.string.picture_collection);
			searchText = getResources().getString(R.string.picture_collection);
			searchEditText1.setText("");
			searchContent = "";
			listData.clear();
			controller.resetCurrentPage();
			isLoadMore = false;
			controller.loadChatContent("", searchText,searchType);
		}if(v.getId() == R.id.tv_msg_audio_button){//音频
			searchType = 1;
			tv_lable.setText(R.string.audio_collection);
			searchText = getResources().getString(R.string.audio_collection);
			searchEditText1.setText("");
			searchContent = "";
			listData.clear();
			controller.resetCurrentPage();
			isLoadMore = false;
			controller.loadChatContent("", searchText,searchType);
		}if(v.getId() == R.id.tv_msg_file_button){//文件
			searchType = 1;
			tv_lable.setText(R.string.file_collection);
			searchText = getResources().getString(R.string.file_collection);
			searchEditText1.setText("");
			searchContent = "";
			listData.clear();
			controller.resetCurrentPage();
			isLoadMore = false;
			controller.loadChatContent("", searchText,searchType);
		}if(v.getId() == R.id.tv_msg_text_image_button){//图文
			searchType = 1;
			tv_lable.setText(R.string.image_text);
			searchText = getResources().getString(R.string.image_text);
			searchEditText1.setText("");
			searchContent = "";
			listData.clear();
			controller.resetCurrentPage();
			isLoadMore = false;
			controller.loadChatContent("", searchText,searchType);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The click position is used directly as the index into listData.
		ChatFavoriteModel collectContent = listData.get(position);
        Intent intent = new Intent(this, ChatCollectionDetailsActivity.class);
   	 	intent.putExtra("id", collectContent.getId());
        startActivity(intent);
	}

	@Override
	public void onCollectionItemSelect(boolean isSelect, int position) {
		// Selection lives on the model, where the forward and delete actions read it.
		listData.get(position).setSelect(isSelect);
	}

	@Override
	public void onCollectionDelete(int posstion) {
		// Single-row delete: reports the row to the controller, deletes it from ChatDAO, then
		// removes it from the list.
		List<ChatFavoriteModel> deleteData = new ArrayList<ChatFavoriteModel>();
		deleteData.add(listData.get(posstion));
		controller.sendCollectionMod(deleteData);
		ChatDAO.getInstance().deleteCollectionContent(listData.get(posstion).getId());
		listData.remove(posstion);
		collectListAdapter.notifyDataSetChanged();
	}
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case DETAILS:
                    // The detail screen returns the index of a removed row; -1 means nothing was
                    // removed.
                    int number = data.getIntExtra("number", -1);
                    if (-1 != number) {
                        listData.remove(number);
                        collectListAdapter.notifyDataSetChanged();
                    }
                    break;
                default:
                    break;
            }
        }
    }
	/**
	 * All three references must be set before the first message arrives; onCreate sets them right
	 * after building the handler.
	 */
	static class RefreshViewHandler extends Handler{
		  private List<ChatFavoriteModel> listdata;
		  public void setListData(List<ChatFavoriteModel> listdata){
			  this.listdata = listdata;
		  }
		  private XListView listView;
		  public void setListView(XListView listView){
			  this.listView = listView;
		  }
		  private ChatCollectionAdapter viewAdapter;
		  public void setAdapter(ChatCollectionAdapter viewAdapter){
			  this.viewAdapter = viewAdapter;
		  }
		@Override
	      public void handleMessage(Message msg) {
	          int totalPage = msg.getData().getInt("totalpage");
	          int currentPage = msg.getData().getInt("currentpage");
	          List<ChatFavoriteModel> currentPageList = (List<ChatFavoriteModel>)msg.obj;
	          // A new query or refresh replaces the rows; load-more appends the page to the end.
	          if(!isLoadMore)
	        	  listdata.clear();
	          listdata.addAll(currentPageList);
	          listView.stopRefresh();
	          listView.stopLoadMore();
	          listView.setRefreshTime(ECloudApp.i().getResources().getString(R.string.right_now));
	          listView.setVisibility(View.GONE);
	          viewAdapter.notifyDataSetChanged();
	          listView.setVisibility(View.VISIBLE);
	          // The footer is hidden on the last page: with totalPage 3 and currentPage 3 it
	          // disappears, while page 2 of 3 keeps it.
	          if(currentPage == totalPage)
	        	  listView.hideFootView();
	          else
	        	  listView.showFootView();
	      }
	  }
	/**
	 * 下拉刷新
	 */
	@Override
	public void onRefresh() {
		// Pull-down refresh returns to the first page with the current filters and replaces the
		// list.
		isLoadMore = false;
		controller.resetCurrentPage();
		controller.loadChatContent(searchContent,searchText,searchType);
	}
	/**
	 * 加载更多
	 */
	@Override
	public void onLoadMore() {
		// Does not reset the page, so the controller's current page decides what comes next, and
		// the handler appends it.
		isLoadMore = true;
		controller.loadChatContent(searchContent, searchText, searchType);
	}
}
