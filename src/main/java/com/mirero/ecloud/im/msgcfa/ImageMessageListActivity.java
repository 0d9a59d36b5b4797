/*
 * Shows one chat's image messages as sections by year and month, and lets the user select images
 * to forward or delete. onResume runs loadImage. Its LoadData task reads the chat's contents
 * through ChatDAO off the UI thread, keeps the image attachments, groups them and publishes the
 * sections into listData, which ImageMessageListAdapter renders. Selection state lives on
 * PictureFolderItem objects that the sections share with the flat listData_selected list. The
 * header text button toggles edit mode, the preview button forwards the selection, and the send
 * button deletes it and reloads.
 */
package com.mirero.ecloud.im.msgcfa;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mirero.ecloud.BaseActivity;
import com.mirero.ecloud.ECloudApp;
import com.mirero.ecloud.R;
import com.mirero.ecloud.im.activity.ForwardActivity;
import com.mirero.ecloud.im.collection.BaseDialog;
import com.mirero.ecloud.im.collection.ChooseDialog;
import com.mirero.ecloud.im.multimage.MuiltImageUtil;
import com.mirero.ecloud.im.multimage.PictureFolderItem;
import com.mirero.ecloud.model.ChatContentModel;
import com.mirero.ecloud.store.ChatDAO;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 聊天图片消息标记列表
 */
public class ImageMessageListActivity extends BaseActivity implements ImageMessageListAdapter.ImageSelected,
        AdapterView.OnItemClickListener, View.OnClickListener {
    private String TAG = "ImageMessageListActivity";
    private ListView gridView;
    private String folderName;
    private ChatDAO chatDAO;
    private long imageSize = 0L;
    private String chatid;
    private ImageMessageListAdapter adapter;
    private RelativeLayout bottom_layout;// 底部预览和删除按钮
    private Button previewButton, sendButton;
    /**
     * Preferences file named by the packagename string. Its isCheckBoxShow flag is true only while
     * edit mode is on, and it is reset to false on create and on every load.
     */
    private SharedPreferences mPrefs;
    /**
     * The adapter receives this list by reference in initView. It must be changed in place with
     * clear and addAll followed by notifyDataSetChanged, because assigning a new list would leave
     * the adapter showing the old one.
     */
    private List<ImageMessageModel> listData = new ArrayList<ImageMessageModel>();

    private CheckBox originCheckBox;
    // 查询返回的图片消息id
    private HashSet<Integer> contentid;
    /**
     * Every chat content row from the last load, not only the image rows kept for display. call()
     * matches selected attachment paths against it to build the forward entries.
     */
    private ArrayList<ChatContentModel> chatList = new ArrayList<ChatContentModel>();// 当前图片列表的值
    // 滚动时显示的日期标题
    private TextView imagetop_preview;
    /**
     * The pattern starts with a four-digit year, 年, a two-digit month and 月, so substring(0, 8) of
     * a formatted time is exactly the year-month label used for section titles and the scroll
     * header.
     */
    private DateFormat format1 = new SimpleDateFormat("yyyy年MM月dd日 HH时mm分ss秒");
    // 所有图片的平铺列表,记录各图片的选中状态
    private List<PictureFolderItem> listData_selected = new ArrayList<PictureFolderItem>();
    /**
     * Index of the first visible section last shown in the date header. onScroll changes it, and
     * it is reset to 0 when new data is loaded.
     */
    private int currentItem = 0;

    /**
     * The checkbox flag is cleared before the first load so the list starts outside edit mode. The
     * chatid extra decides which chat every later load reads.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_message_list_layout);
        mPrefs = getSharedPreferences(ECloudApp.i().getResources().getString(R.string.packagename), Context.MODE_PRIVATE);
        mPrefs.edit().putBoolean("isCheckBoxShow", false).commit();// 控制是否显示复选框
        chatid = getIntent().getStringExtra("chatid");
        chatDAO = ChatDAO.getInstance();
        contentid = new HashSet<Integer>();
        initView();
    }

    /**
     * Reloads on every resume, so returning from ForwardActivity refreshes the list and also
     * leaves edit mode.
     */
    @Override
    protected void onResume() {
        super.onResume();
        loadImage();
    }

    private void initView() {
        initHeader();
        setTopTitle(R.string.picture_mark);
        hiddenFunctionButton();
        // 用文本显示编辑
        funTextButton.setClickable(true);
        bottom_layout = (RelativeLayout) findViewById(R.id.bottom_view);
        bottom_layout.setVisibility(View.GONE);

        originCheckBox = (CheckBox) findViewById(R.id.folder_list_item_check);// 复选框
        imagetop_preview = (TextView) findViewById(R.id.imagetop_preview);

        previewButton = (Button) findViewById(R.id.pic_preview);
        previewButton.setBackgroundColor(Color.parseColor("#000000"));
        previewButton.setText(R.string.title1);
        sendButton = (Button) findViewById(R.id.pic_send);
        sendButton.setText(R.string.content1);
        sendButton.setBackgroundColor(Color.parseColor("#FF0000"));

        // Despite the field name this is a ListView, and each of its rows shows one whole month
        // section.
        gridView = (ListView) findViewById(R.id.gallery_list_gridview);
        adapter = new ImageMessageListAdapter(this, listData, gridView);
        gridView.setAdapter(adapter);
        funTextButton.setOnClickListener(this);
        adapter.setImageSelected(this);// 设置接口
        gridView.setOnItemClickListener(this);
        previewButton.setOnClickListener(this);
        sendButton.setVisibility(View.VISIBLE);
        sendButton.setOnClickListener(this);

        gridView.setOnScrollListener(new SampleScrollListener());
    }

    /**
     * Keeps the floating date header on the section at the top of the list. Each list position is
     * one entry of listData, so firstVisibleItem indexes it directly.
     */
    class SampleScrollListener implements AbsListView.OnScrollListener {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // The header changes whenever the first visible index differs from the one last shown.
            // Empty data leaves it untouched.
            if (!listData.isEmpty() && firstVisibleItem != currentItem) {
                currentItem = firstVisibleItem;
                imagetop_preview.setText(format1.format(new Date(listData.get(currentItem).getUploadtime()))
                        .substring(0, 8));
            }
        }

    }

    /**
     * Builds one forward entry for each loaded chat row whose attachment path is among the
     * selected paths of listData_selected, so two rows sharing one path give two entries. With no
     * match it returns silently; otherwise ForwardActivity gets the entries under batch_forward
     * with contentType 1.
     */
    @Override
    protected void call() {
        ArrayList<String> path = MuiltImageUtil.getSelectedPath(listData_selected);
        ArrayList<Map<String, Object>> datas = new ArrayList<Map<String, Object>>();
        for (ChatContentModel model : chatList) {
            if (path.contains(model.getAttachment())) {
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("value", model.getAttachment());
                map.put("filesize", model.getAttachmentSize());
                map.put("name", model.getAttachmentName());
                map.put("url", model.getAttachmentUrl());
                map.put("filepath", model.getAttachment());
                datas.add(map);
            }
        }
		if (datas.size() < 1) {
			return;
		}
		Intent it = new Intent(this, ForwardActivity.class);
		it.putExtra("contentType", 1);
		it.putExtra("batch_forward", datas);
		startActivity(it);
	}
	 
    /**
     * firsttime starts at 0 and the lists start empty once per task object, so each load needs a
     * new LoadData, which is what loadImage creates.
     */
    private class LoadData extends AsyncTask<Void, Void, List<ImageMessageModel>> {
        long firsttime = 0L;
        ArrayList<ChatContentModel> loadedChats = new ArrayList<ChatContentModel>();
        HashSet<Integer> loadedIds = new HashSet<Integer>();

        @Override
        protected List<ImageMessageModel> doInBackground(Void... params) {
            // 查询所有的
            LinkedHashMap<Long, ChatContentModel> map = new LinkedHashMap<Long, ChatContentModel>();
            List<ChatContentModel> chatContentModels = new ArrayList<ChatContentModel>();
            List<Integer> datas = new ArrayList<Integer>();
            // The DAO call fills this task's own lists; onPostExecute hands them to chatList and
            // contentid.
            loadedChats.clear();
            loadedIds.clear();
            chatDAO.loadChatImageContents(chatid, userid, 0, loadedChats, loadedIds);
            // digit is not reset between rows, so each collision adds a larger even step. With
            // three rows at chattime 100, the second becomes 102 (step 2) and the third tries 104
            // (step 4), which is free.
            int digit = 1;
            for (Iterator iterator = loadedChats.iterator(); iterator.hasNext();) {
                ChatContentModel model = (ChatContentModel) iterator.next();
                if (TextUtils.isEmpty(model.getAttachment()) || model.getContenttype() != 1)
                    continue;
                // 聊天时间重复时错开,避免作为键被覆盖
                while (datas.contains(model.getChattime())) {
                    model.setChattime(model.getChattime() + digit * 2);
                    digit++;
                }
                datas.add(model.getChattime());
                // The key is scaled by 1000 into the milliseconds that Date takes. The
                // LinkedHashMap keeps the DAO's row order, and picture_sort groups by that order.
                map.put(model.getChattime() * 1000L, model);
            }
            return picture_sort(map);
        }

        /**
         * 按月份把图片分组
         */
        private List<ImageMessageModel> picture_sort(LinkedHashMap<Long, ChatContentModel> map) {
            if (map.isEmpty()) {
                return null;
            }

            // 当前月份的图片
            List<PictureFolderItem> monthImages = new ArrayList<PictureFolderItem>();
            // 按月份分组的结果
            List<ImageMessageModel> list = new ArrayList<ImageMessageModel>();

            for (Long key : map.keySet()) {

                if (firsttime == 0) {
                    firsttime = key;
                }
                // 比较前后两个图片的月份
                if (!comparisonMonth(firsttime, key)) {

                    // 月份变化时把上一组加入结果
                    ImageMessageModel model = new ImageMessageModel();
                    model.setUploadtime(firsttime);
                    // setImages copies the items, which is what lets monthImages be cleared and reused
                    // for the next section.
                    model.setImages(monthImages);
                    list.add(model);
                    monthImages.clear();
                    firsttime = key; // 开始做一个标记
                }

                // Each item carries the chat row id, which deletion later passes to ChatDAO, and
                // the attachment path, which selection and forwarding match on.
                PictureFolderItem pictureFolderItem = new PictureFolderItem();
                pictureFolderItem.setImageid(map.get(key).getId());
                pictureFolderItem.setFilePath(map.get(key).getAttachment());
                monthImages.add(pictureFolderItem);

            }
            // 加入最后一组
            if (!monthImages.isEmpty()) {
                ImageMessageModel model = new ImageMessageModel();
                model.setUploadtime(firsttime);
                model.setImages(monthImages);
                list.add(model);
            }
            return list;
        }

        /**
         * Runs on the UI thread, so the task's lists and the new sections are swapped in without
         * racing the views. Resetting currentItem lets the next scroll event rewrite the header.
         */
        @Override
        protected void onPostExecute(List<ImageMessageModel> result) {
            super.onPostExecute(result);
            chatList = loadedChats;
            contentid = loadedIds;
            currentItem = 0;
            if (result != null) {
                listData.clear();
                listData.addAll(result);
                // 所有选择的图片集合初始化
                listData_selected = pictureItemDatas(listData);
                // A first section with upload time 0 hides the date header instead of showing a
                // label.
                if (listData.get(0).getUploadtime() == 0L) {
                    System.out.println("怎么还是9月?" + listData.get(0).getUploadtime());
                    imagetop_preview.setVisibility(View.GONE);
                } else {
                    imagetop_preview.setText(format1.format(new Date(listData.get(0).getUploadtime())).substring(0, 8));
                    adapter.notifyDataSetChanged();
                }

            } else {// 因为列表为空
                listData.clear();
                listData_selected.clear();
                imagetop_preview.setVisibility(View.GONE);
                bottom_layout.setVisibility(View.GONE);
                adapter.notifyDataSetChanged();

            }
        }
    }

    /**
     * Compares the year and month digits up to 月 in each formatted time. If either string
     * fails to match, its text is empty.
     */
    private boolean comparisonMonth(long bmonth, long mouth) {
        DateFormat format = new SimpleDateFormat(((SimpleDateFormat) format1).toPattern());
        Pattern p = Pattern.compile("(.*年.*?)月");
        Matcher m = p.matcher(format.format(new Date(bmonth)));
        String s = "";
        if (m.find()) {
            s = m.group(1);
        }
        m = p.matcher(format.format(new Date(mouth)));
        String nows = "";
        if (m.find()) {
            nows = m.group(1);
        }
        return s.equals(nows);
    }

    /**
     * Flattens every section's images into one list in section order. The items are the same
     * objects, not copies, so a selection stored on one is seen through both lists.
     */
    private ArrayList<PictureFolderItem> pictureItemDatas(List<ImageMessageModel> list) {
        ArrayList<PictureFolderItem> list_picture = new ArrayList<PictureFolderItem>();
        for (int i = 0; i < list.size(); i++) {
            list_picture.addAll(list.get(i).getImages());
        }
        return list_picture;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        adapter.destory();
    }

    @Override
    protected String getTAG() {
        return TAG;
    }

    /**
     * Edit mode is detected by comparing the button text with file_edit plus two tabs, the exact
     * text that setFunctionText is given here and in loadImage. If the two ever differ, every
     * press takes the leave-edit branch. The only other views wired here are the preview button
     * and the send button, which falls through to delete.
     */
    @Override
    public void onClick(View v) {
        ArrayList<PictureFolderItem> list_picture = new ArrayList<PictureFolderItem>();
        list_picture.addAll(pictureItemDatas(listData));
        if (v.getId() == R.id.function_text_button) {// 编辑
            if (funTextButton.getText().equals(getResources().getString(R.string.file_edit) + "\t\t")) {
                mPrefs.edit().putBoolean("isCheckBoxShow", true).commit();
                setFunctionText(getResources().getString(R.string.cancel) + "\t\t");
                bottom_layout.setVisibility(View.VISIBLE);
            } else {
                mPrefs.edit().putBoolean("isCheckBoxShow", false).commit();
                setFunctionText(getResources().getString(R.string.file_edit) + "\t\t");
                bottom_layout.setVisibility(View.GONE);
            }
            // Redraws the rows after the isCheckBoxShow flag changes.
            adapter.notifyDataSetChanged();
        } else if (v.getId() == R.id.pic_preview) {
            call();
        } else {// 删除
            showDeleteDialog();
        }
    }

    /**
     * Copies the state to every flat-list entry with the same file path, so repeated entries for
     * one file stay in step whether or not the ticked item is itself in that list.
     */
    @Override
    public void onImageSelect(PictureFolderItem path) {
        // 为了完成点击复选框把图片也同步选中的问题
        for (PictureFolderItem itemdata : listData_selected) {

            if (itemdata.getFilePath().equals(path.getFilePath())) {
                itemdata.setSelected(path.isSelected());
            }
        }
    }

    /**
     * Rebuilds listData from listData_selected and starts a new section whenever the image id
     * differs from the id that opened the current one; that id is stored as the section's
     * uploadtime. The new items are fresh PictureFolderItem objects holding only id and path, not
     * the objects in listData_selected. An empty flat list still yields one empty section with
     * uploadtime 0.
     */
    public void reloadData() {
        List<ImageMessageModel> list_data = new ArrayList<ImageMessageModel>();// 新的数据
        List<PictureFolderItem> list_item = new ArrayList<PictureFolderItem>();
        long imageid = 0L;
        for (PictureFolderItem itemdata : listData_selected) {

            if (imageid == 0) {
                imageid = itemdata.getImageid();
            }
            if (itemdata.getImageid() != imageid) {

                ImageMessageModel model = new ImageMessageModel();
                model.setUploadtime(imageid);
                model.setImages(list_item);
                list_data.add(model);
                list_item.clear();
                imageid = itemdata.getImageid();
            }
            // 建立新的item类做存储工作
            PictureFolderItem data = new PictureFolderItem();
            data.setImageid(imageid);
            data.setFilePath(itemdata.getFilePath());
            list_item.add(data);
        }
        // 这的标记主要是为了防止最后一组的数据有遗漏
        if (list_data.isEmpty() || !list_item.isEmpty()) {
            ImageMessageModel model = new ImageMessageModel();
            model.setUploadtime(imageid);
            model.setImages(list_item);
            list_data.add(model);
        }

        listData.clear();
        listData.addAll(list_data);
        adapter.notifyDataSetChanged();
    }

    // 删除选中的图片
    private void showDeleteDialog() {
		// Deletion happens only on the positive button; the negative button just closes the
		// dialog.
		new ChooseDialog.Builder(ImageMessageListActivity.this)
				.setContent(R.string.confirm_collection_delete)
				.setTitle(R.string.hint_position)
				.setPositiveBtn(R.string.delete_lable, new BaseDialog.BaseDialogClickListener.OnActiconListener() {
					@Override
					public void onClick() {
						// Walks backwards so that removing an entry does not shift the indices
						// still to visit. Each selected entry loses its chat row, by id narrowed
						// to int, and its file if one exists. loadImage then rebuilds both lists
						// from the database.
						for (int i = listData_selected.size() - 1; i >= 0; i--) {
							PictureFolderItem data = listData_selected.get(i);
							if (data.isSelected()) {
								listData_selected.remove(data);
								File image_file = new File(data.getFilePath());
								// 数据库删除
								chatDAO.deleteChatContent(chatid, (int) data.getImageid());
								if (image_file.exists()) {
									image_file.delete();
								}
							}
						}
						loadImage();
					}
				}).setNegativeBtn(R.string.cancel, new BaseDialog.BaseDialogClickListener.OnCancelListener() {
					@Override
					public void onClick() {
					}
				}).build().show();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    /**
     * Starts the query on the shared thread pool and, without waiting for it, puts the UI back in
     * view mode. The old sections stay on screen until onPostExecute replaces them.
     */
    private void loadImage() {
        new LoadData().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        setFunctionText(getResources().getString(R.string.file_edit) + "\t\t");
        mPrefs.edit().putBoolean("isCheckBoxShow", false).commit();
        bottom_layout.setVisibility(View.GONE);
        adapter.notifyDataSetChanged();
    }
}
