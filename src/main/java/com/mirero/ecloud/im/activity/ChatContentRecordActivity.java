/*
 * Shows the stored message history of one chat, page by page, with a search box that filters it.
 * onCreate reads the chat id, title and chat type from the Intent. It builds the list and adapter
 * over the shared listData, then starts the controller and asks it for the first page. Pages come
 * back through loadComplete and are posted to RefreshViewHandler, which appends them to listData
 * and updates the paging footer on the thread that created it. Typing a search, scrolling to the
 * bottom and the delete and copy menus all change that same listData and then notify the adapter.
 */
package com.mirero.ecloud.im.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;

import com.mirero.ecloud.BaseActivity;
import com.mirero.ecloud.ChatSettingActivity;
import com.mirero.ecloud.ECloudApp;
import com.mirero.ecloud.ImageViewActivity;
import com.mirero.ecloud.R;
import com.mirero.ecloud.component.BottomRefreshListView;
import com.mirero.ecloud.controller.IMChatContentRecordController;
import com.mirero.ecloud.im.activity.adapter.ChatContentHistoryAdapter;
import com.mirero.ecloud.model.ChatContentModel;
import com.mirero.ecloud.ui.ChatContentScreen;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements ChatContentScreen so the controller can hand loaded pages back through loadComplete,
 * and OnRefreshListener so the list footer can request the next page.
 */
public class ChatContentRecordActivity extends BaseActivity implements BottomRefreshListView.OnRefreshListener,
        View.OnClickListener, ChatContentScreen {

    /**
     * TAG
     */
    public static final String TAG = "ChatContentRecordActivity";
    /**
     * 控制类
     */
    private IMChatContentRecordController controller;
    /**
     * 数据集合
     */
    private List<ChatContentModel> listData = new ArrayList<ChatContentModel>();

    /**
     * Shows listData through listAdapter; pulling its bottom footer calls onLoadMore.
     */
    private BottomRefreshListView mChatListView;
    /**
     * Only used inside the delete-all confirmation callback.
     */
    private ProgressDialog progressDialog;
    /**
     * 聊天记录Handler
     */
    private RefreshViewHandler refreshViewHandler;

    /**
     * chatid
     */
    private String chatid;
    /**
     * 聊天标题
     */
    private String subject;

    /**
     * Read from the "chattype" extra, defaulting to 0, and passed to the adapter through
     * initChattype.
     */
    private int chattype;

    /**
     * 数据适配器
     */
    private ChatContentHistoryAdapter listAdapter;
    /**
     * 聊天背景
     */
    private Drawable chatBg;

    /**
     * 搜索框.
     */
    private EditText searchEditText;
    /**
     * 输入框后的清空按钮
     */
    private ImageView lvClear;
    /**
     * ListView搜索监听的蒙层
     */
    private ImageView ivSearchMask;
    /**
     * searchText
     */
    private String searchText = "";

    /**
     * Context menu item ids for the delete and copy entries; onMenuItemSelected tells them apart
     * from the options menu's R.id.menu_delete_all.
     */
    private static final int DELETE_CAHT = 0;
    private static final int COPY_CAHT = 1;

    /**
     * Only image messages (content type 1) that have an attachment react to a tap; every other row
     * ignores it.
     */
    private AdapterView.OnItemClickListener onChatViewItemClick = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> view, View itemView, int index, long listviewIndex) {
            // The click position is used directly as the listData index, so the rows must line up
            // one to one with listData.
            ChatContentModel model = listData.get(index);
            if(model.getContenttype() == 1) {
                //图片类型
                if(!TextUtils.isEmpty(model.getAttachment())) {
                    Intent intent = new Intent(ChatContentRecordActivity.this, ImageViewActivity.class);
                    // The attachment is passed as a file source together with the message id, for
                    // ImageViewActivity to display.
                    intent.putExtra(ImageViewActivity.IMAGE_SOURCE_TYPE, ImageViewActivity.IMAGE_SOURCE_FILE);
                    intent.putExtra(ImageViewActivity.IMAGE_SOURCE_SOURCE, model.getAttachment());
                    intent.putExtra(ImageViewActivity.IMAGE_SOURCE_ID, model.getId());
                    startActivity(intent);
                }
            }
        }
    };

    /**
     * The views and adapter must exist before the handler is wired, and the handler must hold the
     * list, adapter and view before the first load, because results only reach the screen through
     * it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.im_chat_content);

        Intent intent = getIntent();
        chatid = intent.getStringExtra("chatid");
        subject = intent.getStringExtra("subject");
        chattype = intent.getIntExtra("chattype", 0);

        initHeaderView();

        initChatListView();

        controller = new IMChatContentRecordController(this, this, chatid);
        // userid and usercode come from BaseActivity.
        controller.initialize(userid, this.usercode);
        refreshViewHandler = new RefreshViewHandler();
        refreshViewHandler.setListData(listData);
        refreshViewHandler.setAdapter(listAdapter);
        refreshViewHandler.setListView(mChatListView);
        // Mode 0 is the initial load with an empty search text.
        controller.loadChatContent(searchText, 0);

    }

    private void initHeaderView() {
        initHeader();
        setTopTitle(this.subject);
        this.hiddenFunctionButton();
    }

    /**
     * Binds the adapter to the shared listData, enables long-press menus, applies the chat
     * background and wires the search box, clear button and mask.
     */
    private void initChatListView() {
        // 聊天内容
        mChatListView = (BottomRefreshListView) this.findViewById(R.id.lvChatContent);
        // 增加数据
        listAdapter = new ChatContentHistoryAdapter(this, listData, this.mChatListView);
        listAdapter.initChattype(chattype);

        // 设置适配器
        mChatListView.setListViewAdapter(listAdapter);
        // 事件监听
        mChatListView.setonRefreshListener(this);
        // Long-pressing a row now calls onCreateContextMenu.
        registerForContextMenu(mChatListView);

        mChatListView.setOnItemClickListener(onChatViewItemClick);

        // 设置聊天背景
        try {
            // The background is rewrapped in a new BitmapDrawable tied to this activity's
            // resources. Any exception is swallowed, including a null or non-bitmap drawable
            // failing the cast, and the list then keeps its default background.
            chatBg = ChatSettingActivity.getChatBackground();
            Bitmap bitmap = ((BitmapDrawable) chatBg).getBitmap();
            chatBg = new BitmapDrawable(getResources(), bitmap);
            mChatListView.setBackgroundDrawable(this.chatBg);
        }
        catch (Exception e) {
        }

        lvClear = (ImageView) this.findViewById(R.id.iv_clear_input);
        ivSearchMask = (ImageView) this.findViewById(R.id.ivSearchMask);
        searchEditText = (EditText) this.findViewById(R.id.et_search);
        // Touching the mask hides it and the keyboard, and consumes the touch.
        ivSearchMask.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hiddenSearchMask();
                return true;
            }
        });

        // Returning false lets the EditText still handle the touch, such as focus and cursor
        // placement, after the mask is shown.
        searchEditText.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                showSearchMask();
                return false;
            }
        });

        lvClear.setOnClickListener(this);
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            // Every text change restarts the search from page one. For example, typing "ab"
            // triggers two reloads, first for "a" and then for "ab". Empty text brings the mask
            // back, and non-empty text shows the clear button instead.
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                String text = charSequence.toString();
                if (text == null || "".equals(text)) {
                    lvClear.setVisibility(View.GONE);
                    showSearchMask();
                }
                else {
                    lvClear.setVisibility(View.VISIBLE);
                    ivSearchMask.setVisibility(View.GONE);
                }
                // Clearing the list first matters because the handler appends pages with addAll
                // rather than replacing the list.
                listData.clear();
                listAdapter.notifyDataSetChanged();
                controller.resetCurrentPage();
                searchText = text;
                // Mode 1 marks a load triggered by a search change.
                controller.loadChatContent(searchText, 1);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    /**
     * Delete is always offered. Copy is offered only for content types 0, 7 and 1; type 1 is the
     * image case, which copies the attachment.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.clear();
        AdapterView.AdapterContextMenuInfo adapterMenuInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // The long-pressed position indexes listData directly.
        ChatContentModel model = listData.get(adapterMenuInfo.position);
        // 添加删除按钮
        menu.add(0, ChatContentRecordActivity.DELETE_CAHT, 1, this.getString(R.string.delete_lable));
        if (model.getContenttype() == 0
                || model.getContenttype() == 7
                || model.getContenttype() == 1) {
            // 添加复制功能
            menu.add(0, ChatContentRecordActivity.COPY_CAHT, 2,
                    getResources().getString(R.string.copy));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.chatrecord_menu, menu);
        return true;
    }

    /**
     * Handles both the options menu and the context menu. Delete-all is recognised by its resource
     * id; for any other item, the model is looked up from the long-pressed row's position.
     */
    @SuppressLint("NewApi")
    @SuppressWarnings("deprecation")
    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        ChatContentModel model = null;
        if (R.id.menu_delete_all != item.getItemId()) {
            model = listData.get(menuInfo.position);
        }
        if (item.getItemId() == R.id.menu_delete_all) {
            deleteChat();
            return true;
        }
        switch (item.getItemId()) {
            case DELETE_CAHT:
                // The controller deletes the stored message before it is removed locally and the
                // list redrawn.
                controller.deleteChatContent(model);
                listData.remove(model);
                listAdapter.notifyDataSetChanged();
                break;
            case COPY_CAHT:
                try {
                    // 增加复制文字
                    // 获得剪贴板管理器
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                        android.content.ClipboardManager cmb = (android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        if (model.getContenttype() == 1) {
                            cmb.setPrimaryClip(ClipData.newPlainText("copy-image", model.getAttachment()));
                        }
                        else {
                            cmb.setPrimaryClip(ClipData.newPlainText("Text", model.getContent()));
                        }
                    }
                    else {
                        android.text.ClipboardManager cmb = (android.text.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        if (model.getContenttype() == 1) {
                            cmb.setText("ecloud-copy-image:"+model.getAttachment());
                        }
                        else {
                            cmb.setText(model.getContent());
                        }
                    }
                }
                catch (Exception e) {
                }
                break;
			default:
				break;
        }

        return super.onContextItemSelected(item);
    }

    /**
     * 删除聊天内容
     */
    protected void deleteChat() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.hint));
        builder.setMessage(getResources().getString(R.string.delete_all_chat));
        builder.setPositiveButton(getResources().getString(R.string.ok),
                new android.content.DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        progressDialog = ProgressDialog.show(ChatContentRecordActivity.this, null,
                                getResources().getString(R.string.deleting_chat), true, false);
                        // All of these steps run inside the click callback. The progress dialog is
                        // dismissed in that same callback, after the controller delete, the list
                        // clear and the footer removal.
                        controller.deleteAllChatContent();
                        listData.clear();
                        listAdapter.notifyDataSetChanged();
                        mChatListView.removeFootView();
                        progressDialog.dismiss();
                    }
                });

        builder.setNegativeButton(getResources().getString(R.string.cancel), null);
        builder.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Lets the controller release its resources once the activity is torn down.
        controller.destroy();
    }

    /**
     * Mode 2 fetches the next page for the current search text.
     */
    @Override
    public void onLoadMore() {
        controller.loadChatContent(searchText, 2);
    }

    /**
     * Static handler that only holds the list, adapter and list view given through its setters,
     * which must be called before any message arrives. It is created in onCreate, so handleMessage
     * runs on the UI thread whichever thread calls loadComplete.
     */
    static class RefreshViewHandler extends Handler {
        private List<ChatContentModel> listdata;
        private ChatContentHistoryAdapter viewAdapter;
        private BottomRefreshListView listView;

        public void setListData(List<ChatContentModel> data) {
            listdata = data;
        }

        public void setListView(BottomRefreshListView mlistView) {
            listView = mlistView;
        }

        public void setAdapter(ChatContentHistoryAdapter adapter) {
            viewAdapter = adapter;
        }

        /**
         * Missing bundle keys read as 0. The footer text is built from string resources around the
         * two page numbers; for example, page 2 of 5 gives "<di>2<page>/5<pages>". When
         * currentPage equals totalPage the footer is removed, so page 3 of 3, or 0 of 0, hides it.
         * Otherwise, for example page 1 of 3, the footer is shown for more loading.
         */
        @Override
        public void handleMessage(Message message) {
            int totalPage = message.getData().getInt("totalpage");
            int currentPage = message.getData().getInt("currentpage");
            @SuppressWarnings("unchecked")
            List<ChatContentModel> pageData = (List<ChatContentModel>) message.obj;
            listdata.addAll(pageData);

            // The list is hidden while the adapter is notified, then shown again.
            listView.setVisibility(View.GONE);
            viewAdapter.notifyDataSetChanged();
            listView.setVisibility(View.VISIBLE);
            listView.onRefreshComplete();

            listView.setFootUpdatedText(String.format(ECloudApp.i().getResources().getString(R.string.di)
                    + "%d" + ECloudApp.i().getResources().getString(R.string.page) + "/%d"
                    + ECloudApp.i().getResources().getString(R.string.pages), currentPage, totalPage));
            if (currentPage == totalPage) {
                listView.removeFootView();
            }
            else {
                listView.showFootView();
            }
        }

    }

    /**
     * setText("") fires onTextChanged, which clears the list and reloads with an empty search
     * before searchText is reset here.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_clear_input) {
            // 清空
            searchEditText.setText("");
            searchText = "";
        }
    }

    /**
     * Hands the page to the handler's thread; the bundle keys must match the ones handleMessage
     * reads.
     */
    @Override
    public void loadComplete(int totalPages, int pageno,
            ArrayList<ChatContentModel> chatlist) {
        Message message = refreshViewHandler.obtainMessage();
        message.getData().putInt("totalpage", totalPages);
        message.getData().putInt("currentpage", pageno);
        message.obj = chatlist;
        refreshViewHandler.sendMessage(message);
    }

    /**
     * 隐藏搜索遮罩
     */
    private void hiddenSearchMask() {
        // Focus is cleared and the keyboard hidden only if the box could take focus, but the mask
        // is hidden in every case.
        if (searchEditText.requestFocus()) {
            searchEditText.clearFocus();
            try {
                ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                        .hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        ivSearchMask.setVisibility(View.GONE);
    }

    /**
     * 显示搜索遮罩
     */
    private void showSearchMask() {
        // The mask fades in only when the box takes focus, the mask is currently gone and the box
        // is empty, so typed text never gets covered.
        if (searchEditText.requestFocus() && ivSearchMask.getVisibility() == View.GONE
                && TextUtils.isEmpty(searchEditText.getText())) {
            ivSearchMask.setVisibility(View.VISIBLE);
            Animation ani = AnimationUtils.loadAnimation(this, R.anim.search_mask_alpha);
            ivSearchMask.startAnimation(ani);
        }
    }

    @Override
    protected void back() {
        super.back();
        finish();
    }

    @Override
    protected String getTAG() {
        return TAG;
    }

    @Override
    public Object getUiScreen() {
        return ChatContentRecordActivity.this;
    }

}
