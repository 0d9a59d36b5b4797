/*
 * Lists the logged-in user's chat file records in a searchable list and lets the user open,
 * download, forward or delete them, either one at a time or as a batch of selected rows.
 * GetFilesTask loads every record into files and copies them into files_search, which each
 * FileAdapter displays and each action reads, so the search box only narrows files_search while
 * files keeps the full set. Rows are recorded in views by message id so batch download can find a
 * row's progress bar. DownloadListener passes download progress to DownloaderHandler, which
 * updates that bar on the main thread and redraws the list. Selecting a row in batch mode starts a
 * FileValidThread that may mark the file expired, and batch forwarding then sends its local path
 * instead of its URL.
 */
package com.mirero.ecloud.im.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.mirero.ecloud.BaseActivity;
import com.mirero.ecloud.ECloudApp;
import com.mirero.ecloud.ImageViewActivity;
import com.mirero.ecloud.R;
import com.mirero.ecloud.im.collection.BaseDialog;
import com.mirero.ecloud.im.collection.ChooseDialog;
import com.mirero.ecloud.model.ChatContentModel;
import com.mirero.ecloud.model.ChatFileModel;
import com.mirero.ecloud.model.ChatModel;
import com.mirero.ecloud.store.ChatDAO;
import com.mirero.ecloud.utils.ChatContentDownLoad;
import com.mirero.ecloud.utils.FileHelper;
import com.mirero.ecloud.utils.ImageUtil;
import com.mirero.ecloud.utils.OpenFiles;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <p>
 * 文件管理
 */
public class FileHelperActivity extends BaseActivity {
    /**
     * Returned by getTAG.
     */
    public static final String TAG = "FileHelperActivity";

    /**
     * Application object, used for login info and for string resources through app.i().
     */
    private ECloudApp app;
    private Button btnBack;
    private TextView tvTitle;
    private EditText editSearch;
    private TextView tv_download;
    private TextView tv_forwarding;
    private TextView tv_delete;
    private ListView listFile;
    /**
     * Message id to the first row view bound for it, so a batch download can reach that row's
     * progress bar.
     */
    private Map<Long, View> views;
    private ChatDAO chatDAO;
    private FileAdapter fileAdapter;
    private LinearLayout layoutButton;
    private ProgressBar progressBar;

    private int userId;
    /**
     * Full list from the DAO: null until GetFilesTask runs, and replaced after each delete so
     * later searches do not bring deleted rows back.
     */
    private List<ChatFileModel> files;
    /**
     * The list on screen; each FileAdapter holds this same reference, so filling or trimming it
     * and then notifying the adapter updates the display.
     */
    private List<ChatFileModel> files_search;

    /**
     * Built in init, which onCreate calls on the main thread, so the handler delivers its messages
     * on that thread.
     */
    private DownloaderHandler downloaderHandler;

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.file_helper);
        init();
        setListener();

        // Loads off the main thread on the shared pool; the list stays without an adapter until
        // onPostExecute.
        new GetFilesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    /**
     * 初始化
     */
    private void init() {
        app = (ECloudApp) getApplicationContext();
        chatDAO = ChatDAO.getInstance();
        // Scopes both loadChatFile and getChatModel lookups to this user.
        userId = app.getLoginInfo().getUserid();
        // Created empty before the load starts, so the task can add into it and every adapter can
        // share it.
        files_search = new ArrayList<ChatFileModel>();
        views = new HashMap<Long, View>();
        downloaderHandler = new DownloaderHandler();
        initHeader();
        setTopTitle(R.string.file_selection);
        // call() compares the button text with this label to tell which mode to enter, so the
        // starting text means the list starts out of batch mode.
        setFunctionText(getString(R.string.batch));
        tv_download = (TextView) findViewById(R.id.tv_download);
        tv_forwarding = (TextView) findViewById(R.id.tv_forwarding);
        tv_delete = (TextView) findViewById(R.id.tv_delete);
        layoutButton = (LinearLayout) findViewById(R.id.layout_button);
        editSearch = (EditText) findViewById(R.id.et_search);
        listFile = (ListView) findViewById(R.id.list_file);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
    }

    private void setListener() {
        // The three batch action labels share clickListener, which tells them apart by view id.
        tv_download.setOnClickListener(clickListener);
        tv_forwarding.setOnClickListener(clickListener);
        tv_delete.setOnClickListener(clickListener);

        editSearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Both the query and the file names are lowered, so the match ignores case; an
                // empty query is contained in every name and restores the full list.
                // Until the load finishes the list is still being filled; the text is applied then.
                if (fileAdapter == null) {
                    return;
                }
                // Filtering refills files_search in place rather than replacing it, so the adapter
                // keeps seeing the same list object.
                String text = s.toString().toLowerCase();
                files_search.clear();
                ChatFileModel chatFileModel;
                // Scans files rather than files_search, so a shorter query widens the list again:
                // going from "rep" back to "re" finds names the "rep" filter had dropped.
                for (int i = 0; i < files.size(); i++) {
                    chatFileModel = files.get(i);
                    if (chatFileModel.getFileName().toLowerCase().contains(text)) {
                        files_search.add(chatFileModel);
                    }
                }
                fileAdapter.notifyDataSetChanged();

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * 事件监听
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (v.getId() == R.id.btn_back) {

                finish();

            } else if (v.getId() == R.id.tv_download) {
                // Counts selected rows that are not yet downloaded. With 3 rows selected and 2
                // already downloaded, count is 1, one download starts and no toast shows. With
                // nothing new to download in a non-empty list, count stays 0 and the toast
                // appears.
                int count = 0;
                View view;
                for (ChatFileModel model : files_search) {
                    if (model.isSelect() && !model.isDownload()) {
                        count++;
                        // A file whose message id has no stored row view is still counted, so no
                        // toast appears, but it gets no download.
                        view = views.get(model.getMessageid());
                        if (view != null) {
                            download(view, model);
                        }
                    }
                }
                if (count == 0 && files_search.size() > 0) {
                    Toast.makeText(FileHelperActivity.this, app.i().getResources().getString(R.string.select_already_download), Toast.LENGTH_SHORT).show();
                }

            } else if (v.getId() == R.id.tv_forwarding) {
                // An empty list means nothing can be selected.
                if(files_search.size()<1){
                    return;
                }
                // Each selected file becomes one map carrying its path, size and name, plus a
                // download URL or a local path key.
                ArrayList<HashMap<String,Object >> list = new ArrayList<HashMap<String,Object >>();
                HashMap<String,Object > fileInfo;
                for (ChatFileModel model:files_search){
                    if(model.isSelect()){
                        fileInfo = new HashMap<String,Object >();
                        fileInfo.put("value", model.getFilePath());
                        fileInfo.put("filesize", model.getFileSize());
                        fileInfo.put("name", model.getFileName());
                        // expireFlag stays 0 until a FileValidThread rejects the URL. Once it is
                        // set, the map gets a "filepath" key instead of "url".
                        if(model.getExpireFlag()==0){
                            fileInfo.put("url",model.getFileUrl());
                        }else{
                            fileInfo.put("filepath",model.getFilePath());
                        }
                        list.add(fileInfo);
                    }
                }
                // Opens the forward screen only when at least one row is selected.
                if(list.size()<1){
                    return;
                }
                Intent intent = new Intent(FileHelperActivity.this, ForwardActivity.class);
                // contentType 4 is the same value the single-file forward from the long-press menu
                // sends.
                intent.putExtra("contentType", 4);
                intent.putExtra("batch_forward",list);
                startActivity(intent);
            } else if (v.getId() == R.id.tv_delete) {
                // Deletion runs only from the positive button of this confirmation dialog.
                new ChooseDialog.Builder(FileHelperActivity.this).setContent(
                        app.i().getResources().getString(R.string.confirm_file_delete)).setTitle(app.i().getResources().getString(R.string.hint)).
                        setPositiveBtn(app.i().getResources().getString(R.string.delete_lable),
                                new BaseDialog.BaseDialogClickListener.OnActiconListener() {
                                    @Override
                                    public void onClick() {
                                        ChatFileModel model;
                                        // Removes while walking by index and steps i back after
                                        // each removal, so the item that slides into slot i is
                                        // still checked. With rows 1 and 2 selected, removing row
                                        // 1 moves old row 2 into slot 1, and the i-- makes the
                                        // next pass look at slot 1 again.
                                        for (int i = 0; i < files_search.size(); i++) {
                                            model = files_search.get(i);
                                            if (model.isSelect()) {
                                                // A file never downloaded has no local path.
                                                if (model.getFilePath() != null) {
                                                    File file = new File(model.getFilePath());
                                                    file.delete();
                                                }
                                                files_search.remove(i);
                                                i--;
                                                // Drops the stored record by its own id, after the
                                                // local file and the list entry.
                                                chatDAO.deleteChatFile(model.getId());
                                            }
                                        }

                                        // files_search keeps the current filter minus the deleted
                                        // rows. files is reloaded from the DAO so the next search
                                        // cannot bring the deleted records back.
                                        fileAdapter.notifyDataSetChanged();
                                        files.clear();
                                        files = chatDAO.loadChatFile(userId);
                                    }
                                })
                        .setNegativeBtn(app.i().getResources().getString(R.string.cancel),
                                new BaseDialog.BaseDialogClickListener.OnCancelListener() {
                                    @Override
                                    public void onClick() {
                                    }
                                })
                        .build().show();
            }
        }
    };

    /**
     * Toggles batch mode from the function button. The adapter's batch flag is fixed at
     * construction, so each switch builds a new adapter over the same files_search. Selection
     * flags live on the models, so they survive the switch.
     */
    @Override
    protected void call() {
        super.call();
        if (getString(R.string.batch).equals(funTextButton.getText())) {// 批量文件处理
            layoutButton.setVisibility(View.VISIBLE);
            setFunctionText(getString(R.string.cancel));
            fileAdapter = new FileAdapter(FileHelperActivity.this, files_search, true);
            listFile.setAdapter(fileAdapter);
        } else {// 取消批量文件处理
            layoutButton.setVisibility(View.GONE);
            setFunctionText(getString(R.string.batch));
            fileAdapter = new FileAdapter(FileHelperActivity.this, files_search, false);
            listFile.setAdapter(fileAdapter);
        }
    }

    /**
     * 隐藏软键盘
     */
    private void hideSoftInput() {
        // Any failure, such as no view currently holding focus, is caught and printed, so a touch
        // never crashes here.
        try {
            // 隐藏软键盘
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(FileHelperActivity.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only touches that reach the activity itself, not ones a child view consumes, close the
        // keyboard, and only on the initial press.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            hideSoftInput();
        }
        return super.onTouchEvent(event);
    }

    /**
     * 下载附件
     *
     * @param view
     * @param fileModel
     */
    private void download(View view, ChatFileModel fileModel) {
        // Each download gets its own ChatContentDownLoad. The listener is attached before the item
        // is queued, so its callbacks reach the progress bar of the given row.
        ChatContentDownLoad download = new ChatContentDownLoad(FileHelperActivity.this, app.i().getLoginInfo());
        download.startDownload();
        download.setDownloadListener(new DownloadListener(view));
        // The file model travels inside the content model; onComplete reads it back with
        // getFileModel to mark it downloaded.
        download.addDownload(fileModel.toChatContentModel());
    }

    /**
     * Returns true on the first suffix that matches, case-sensitively. An empty array gives false.
     */
    private boolean checkEndsWithInStringArray(String checkItsEnd,
                                               String[] fileEndings) {
        for (String aEnd : fileEndings) {
            if (checkItsEnd.endsWith(aEnd))
                return true;
        }
        return false;
    }

    /**
     * Opens a downloaded file with a viewer chosen by file suffix, after checking that the file
     * still exists on disk.
     */
    private void open(ChatFileModel fileModel) {
        Context context = FileHelperActivity.this;
        File file = new File(fileModel.getFilePath());
        if (!file.exists()) {
            Toast.makeText(context, app.i().getResources().getString(R.string.file_not_exist), Toast.LENGTH_SHORT).show();
            return;
        }
        // The whole path string is tested, but only its ending matters to the suffix check.
        String end = file.toString();
        try {
            Intent intent;
            // Categories are tried in this order and the first matching suffix array wins. Images
            // open in the app's own viewer; every other category gets an intent from OpenFiles.
            if (checkEndsWithInStringArray(end, context.getResources()
                    .getStringArray(R.array.fileEndingImage))) {
                intent = new Intent(context, ImageViewActivity.class);
                intent.putExtra(ImageViewActivity.IMAGE_SOURCE_TYPE,
                        ImageViewActivity.IMAGE_SOURCE_FILE);
                intent.putExtra(
                        ImageViewActivity.IMAGE_SOURCE_SOURCE,
                        fileModel.getFilePath());
                intent.putExtra(ImageViewActivity.IMAGE_SOURCE_ID, fileModel.getId());
                context.startActivity(intent);
            } else if (checkEndsWithInStringArray(end, context.getResources()
                    .getStringArray(R.array.fileEndingWebText))) {
                intent = OpenFiles.getHtmlFileIntent(file);
                context.startActivity(intent);
            } else if (checkEndsWithInStringArray(end, context.getResources()
                    .getStringArray(R.array.fileEndingPackage))) {
                intent = OpenFiles.getApkFileIntent(FileHelperActivity.this, file);
                context.startActivity(intent);
            } else if (checkEndsWithInStringArray(end, context.getResources()
                    .getStringArray(R.array.fileEndingAudio))) {
                intent = OpenFiles.getAudioFileIntent(FileHelperActivity.this, file);
                context.startActivity(intent);
            } else if (checkEndsWithInStringArray(end, context.getResources()
                    .getStringArray(R.array.fileEndingVideo))) {
                intent = OpenFiles.getVideoFileIntent(FileHelperActivity.this, file);
                context.startActivity(intent);
            } else if (checkEndsWithInStringArray(end, context.getResources()
                    .getStringArray(R.array.fileEndingText))) {
                intent = OpenFiles.getTextFileIntent(FileHelperActivity.this, file);
                context.startActivity(intent);
            } else if (checkEndsWithInStringArray(end, context.getResources()
                    .getStringArray(R.array.fileEndingPdf))) {
                intent = OpenFiles.getPdfFileIntent(FileHelperActivity.this, file);
                context.startActivity(intent);
            } else if (checkEndsWithInStringArray(end, context.getResources()
                    .getStringArray(R.array.fileEndingWord))) {
                intent = OpenFiles.getWordFileIntent(FileHelperActivity.this, file);
                context.startActivity(intent);
            } else if (checkEndsWithInStringArray(end, context.getResources()
                    .getStringArray(R.array.fileEndingExcel))) {
                intent = OpenFiles.getExcelFileIntent(FileHelperActivity.this, file);
                context.startActivity(intent);
            } else if (checkEndsWithInStringArray(end, context.getResources()
                    .getStringArray(R.array.fileEndingPPT))) {
                intent = OpenFiles.getPPTFileIntent(FileHelperActivity.this, file);
                context.startActivity(intent);
            } else {
                Toast.makeText(context, app.i().getResources().getString(R.string.file_cannot_open), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Toast.makeText(context, app.i().getResources().getString(R.string.file_cannot_open), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Long-press menu for one row. The model and position are captured when the row is bound.
     */
    class onItemLongClickListener implements View.OnLongClickListener {

        private ChatFileModel model;
        private int position;

        public onItemLongClickListener(ChatFileModel model, int position) {
            super();
            this.model = model;
            this.position = position;
        }

        @Override
        public boolean onLongClick(View v) {

            // The dialog is shown first and its title and list are filled in afterwards, through
            // dialogView.
            final View dialogView = View.inflate(FileHelperActivity.this, R.layout.im_dialog_list, null);

            final Dialog dialog = new Dialog(FileHelperActivity.this, R.style.white_dialog);
            dialog.setCancelable(true);
            Window window = dialog.getWindow();
            window.setGravity(Gravity.CENTER);
            dialog.addContentView(dialogView, new WindowManager.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            dialog.show();

            TextView dialogtTitle = (TextView) dialogView.findViewById(R.id.dialog_title);
            dialogtTitle.setText("请选择");

            ListView listView = (ListView) dialogView.findViewById(R.id.dialog_content_listview);

            // Menu entries are delete, then open or download depending on isDownload, then
            // forward. The click handler matches the chosen entry by its text.
            final ArrayAdapter<String> adapter = new ArrayAdapter<String>(FileHelperActivity.this, R.layout.im_dialog_list_item, R.id.dialog_list_item_tv);

            adapter.add(getResources().getString(R.string.chat_delete_lable));
            if (model.isDownload()) {
                adapter.add(getResources().getString(R.string.open));
            } else {
                adapter.add(getResources().getString(R.string.down));
            }
            adapter.add(getResources().getString(R.string.forwarding));

            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> listView, View view, int dialogPosition, long arg3) {
                    // Dispatches by comparing the entry text with the same string resources used
                    // to build the menu.
                    String value = adapter.getItem(dialogPosition);
                    System.out.print(position);
                    dialog.dismiss();
                    if (getResources().getString(R.string.open).equals(value)) {
                        // Opens whatever entry sits at the captured position in files_search now.
                        open(files_search.get(position));
                    } else if (getResources().getString(R.string.down).equals(value)) {
                        // The long-pressed row is the one that shows this file now.
                        download(v, model);
                    } else if (getResources().getString(R.string.forwarding).equals(value)) {
                        // A single forward always sends the URL, whatever the expire flag says.
                        Intent intent = new Intent(FileHelperActivity.this, ForwardActivity.class);
                        intent.putExtra("contentType", 4);
                        intent.putExtra("value", model.getFilePath());
                        intent.putExtra("filesize", model.getFileSize());
                        intent.putExtra("name", model.getFileName());
                        intent.putExtra("url", model.getFileUrl());
                        startActivity(intent);
                    } else if (getResources().getString(R.string.chat_delete_lable).equals(value)) {
                        // Removes only the entry at the captured position, then refreshes the list
                        // and reloads files, the same way batch delete does.
                        ChatFileModel model = files_search.get(position);
                        // A file never downloaded has no local path.
                        if (model.getFilePath() != null) {
                            File file = new File(model.getFilePath());
                            file.delete();
                        }
                        files_search.remove(position);
                        chatDAO.deleteChatFile(model.getId());
                        fileAdapter.notifyDataSetChanged();
                        files.clear();
                        files = chatDAO.loadChatFile(userId);
                    }

                }
            });
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {

                }
            });
            // Returning true consumes the long press, so the row's click listener does not fire as
            // well.
            return true;
        }

    }

    /**
     * 文件列表Adapter
     */
    private class FileAdapter extends BaseAdapter {

        /**
         * Holds the list passed in, which is files_search, not the outer full list of the same
         * name.
         */
        private List<ChatFileModel> files;
        private Context context;
        private boolean batch;// 批处理标志
        private SimpleDateFormat format;

        public FileAdapter(Context context, List<ChatFileModel> files, boolean batch) {
            super();
            // Month, day and time only, with no year.
            format = new SimpleDateFormat("MM/dd  HH:mm");
            this.context = context;
            this.files = files;
            this.batch = batch;
        }

        @Override
        public int getCount() {
            return files.size();
        }

        @Override
        public Object getItem(int position) {
            return files.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the item id.
            return position;
        }

        @Override
        public View getView(final int position, View convertView,
                            ViewGroup parent) {

            ViewHolder holder;
            // Inflates and caches child views only for new rows; recycled rows reuse the
            // ViewHolder stored in their tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.list_item_file_helper, null, true);
                holder = new ViewHolder();
                holder.img_type = (ImageView) convertView
                        .findViewById(R.id.img_type);
                holder.img_action = (ImageView) convertView
                        .findViewById(R.id.img_action);
                holder.tv_name = (TextView) convertView
                        .findViewById(R.id.tv_name);
                holder.tv_size = (TextView) convertView
                        .findViewById(R.id.tv_size);
                holder.tv_time = (TextView) convertView
                        .findViewById(R.id.tv_time);
                holder.tv_from = (TextView) convertView
                        .findViewById(R.id.tv_from);
                holder.cb_file = (CheckBox) convertView
                        .findViewById(R.id.cb_file);
                holder.btnOpen = (Button) convertView.findViewById(R.id.btn_open);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            ChatFileModel model = files.get(position);
            long messageId = model.getMessageid();
            // Only the first view bound for a message id is stored; later binds of the same
            // message to another row view do not replace it. Batch download looks the row up
            // here, and skips the file when no view is stored.
            if (!views.containsKey(messageId)) {
                views.put(messageId, convertView);
            }
            String fileName = model.getFileName();
            holder.img_type.setBackgroundResource(ImageUtil.getFileIcon(
                    fileName, app));
            holder.tv_name.setText(fileName);
            holder.tv_size.setText(app.i().getResources().getString(R.string.file_size) + "    " + FileHelper.getFormatSize(model.getFileSize()));
            // Sender time is stored in seconds and Date takes milliseconds, so 60 becomes 60000.
            long time = model.getSenderTime() * 1000L;
            String face = format.format(new Date(time));
            holder.tv_time.setText(face);
            // The checkbox only mirrors the model; it is not clickable, so toggling goes through
            // the row click, which updates the model too.
            holder.cb_file.setChecked(model.isSelect());
            holder.cb_file.setClickable(false);
            if (batch) {
                holder.cb_file.setVisibility(View.VISIBLE);
                holder.btnOpen.setVisibility(View.GONE);
            } else {
                holder.cb_file.setVisibility(View.GONE);
                holder.btnOpen.setVisibility(View.VISIBLE);
            }
            // Looks up the owning chat on every bind to show its subject as the file's source.
            ChatModel chatModel = chatDAO.getChatModel(model.getChatid(), userId);
            // 1: 群聊
            if (chatModel.getChattype() == 1) {
                holder.tv_from.setText(app.i().getResources().getString(R.string.file_from_group) + "：" + chatModel.getSubject());
            } else {
                holder.tv_from.setText(app.i().getResources().getString(R.string.file_from) + "：" + chatModel.getSubject());
            }
            // The button's later click decides between open and download by reading this label
            // back.
            if (model.isDownload()) {
                holder.btnOpen.setText(app.i().getResources().getString(R.string.open));
            } else {
                holder.btnOpen.setText(app.i().getResources().getString(R.string.down));
            }

            holder.btnOpen.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The button's parent is taken as the row view that carries the ViewHolder
                    // tag; download uses it to find the row's progress bar.
                    View view = (View) v.getParent();
                    ViewHolder tempHolder = (ViewHolder) view.getTag();
                    if (app.i().getResources().getString(R.string.open).equals(tempHolder.btnOpen.getText())) {
                        open(files_search.get(position));
                    } else {
                        download(view, files_search.get(position));
                    }

                }
            });

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 批处理逻辑
                    if (batch) {
                        CheckBox cb_file = (CheckBox) v.findViewById(R.id.cb_file);
                        boolean wasChecked = cb_file.isChecked();
                        cb_file.setChecked(!wasChecked);
                        // files here is the adapter's list, files_search, so the flag lands on the
                        // same model that the batch actions read.
                        files.get(position).setSelect(!wasChecked);
                        // 校验该文件是否可用
                        if (!wasChecked) {
                            // Runs only when a row becomes selected, not when it is cleared.
                            FileValidThread thread = new FileValidThread(files.get(position));
                            thread.start();
                        }
                    }
                    hideSoftInput();
                }
            });

            // A new listener on every bind, so the captured model and position match the row's
            // current content.
            convertView.setOnLongClickListener(new onItemLongClickListener(model, position));

            return convertView;
        }

        /**
         * Cached child views of one row, stored in the row's tag.
         */
        private class ViewHolder {
            ImageView img_type;
            ImageView img_action;
            TextView tv_name;
            TextView tv_size;
            TextView tv_time;
            TextView tv_from;
            CheckBox cb_file;
            Button btnOpen;
        }

    }

    /**
     * 校验线程类
     */
    public static class FileValidThread extends Thread {
        /**
         * The same model object the list holds, so a flag set here is seen by the batch forward.
         */
        private ChatFileModel model;

        public FileValidThread(ChatFileModel model) {
            this.model = model;
        }

        @Override
        public void run() {
            super.run();
            // 校验文件是否可用
            if (!ChatContentDownLoad.isFileValidInServer(model.getFileUrl())) {
                // Nothing here resets the flag back to 0.
                model.setExpireFlag(1);
            }
        }
    }

    /**
     * Receives the row's progress bar in msg.obj and changes it on the main thread for callbacks
     * that may come from another thread.
     */
    private class DownloaderHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ProgressBar progressBar = (ProgressBar) msg.obj;

            // 0: 完成, 1: 进度, 2: 出错
            if (msg.what == 0) {

                progressBar.setVisibility(View.GONE);
                // Redraws the list so the row's button can show open once the model is marked
                // downloaded.
                fileAdapter.notifyDataSetChanged();
            } else if (msg.what == 1) {

                // The transferred amount in arg1 is used directly as the bar's progress.
                progressBar.setProgress(msg.arg1);
            } else if (msg.what == 2) {

                // On error the bar is hidden and the model is left unchanged, so the row still
                // offers a download.
                progressBar.setVisibility(View.GONE);
            }

        }

    }

    /**
     * One listener per download, bound to the progress bar of the row it was created for.
     */
    private class DownloadListener implements ChatContentDownLoad.ContentDownloadListener {
        ProgressBar progressBar;
        View view;

        DownloadListener(View view) {
            this.view = view;
            progressBar = (ProgressBar) view.findViewById(R.id.progressbar_chat_item_file);
            // The bar is shown as soon as the listener is built, before any progress arrives.
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onComplete(ChatContentModel contentModel) {
            // Every callback posts a message rather than touching the bar directly, so the handler
            // makes the view change on its own thread.
            Message msg = downloaderHandler.obtainMessage();
            msg.what = 0;
            msg.obj = progressBar;
            downloaderHandler.sendMessage(msg);

            chatDAO.updateAttachmentByUrl(contentModel.getAttachmentUrl(), contentModel.getAttachment(), 2);// 下载完成
            // Marks the file model downloaded with its new local path and saves it, which makes
            // later binds label the row open.
            ChatFileModel model = contentModel.getFileModel();
            model.setDownload(true);
            model.setFilePath(contentModel.getAttachment());
            chatDAO.updateChateFile(model);
        }

        @Override
        public void onTransferred(int transfered, ChatContentModel contentModel) {
            // Sends the running amount on each progress report, with the same bar in obj.
            Message msg = downloaderHandler.obtainMessage();
            msg.what = 1;
            msg.arg1 = transfered;
            msg.obj = progressBar;
            downloaderHandler.sendMessage(msg);

        }

        @Override
        public void onError(ChatContentModel contentModel) {
            Message msg = downloaderHandler.obtainMessage();
            msg.what = 2;
            msg.obj = progressBar;
            downloaderHandler.sendMessage(msg);
        }

    }

    /**
     * 后台加载文件数据
     */
    private class GetFilesTask extends AsyncTask<Void, Void, Void> {

        /**
         * Reads all of the user's file records and seeds the shown list with all of them.
         */
        @Override
        protected Void doInBackground(Void... arg0) {
            progressBar.setVisibility(View.GONE);
            files = chatDAO.loadChatFile(userId);
            files_search.addAll(files);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            progressBar.setVisibility(View.GONE);
            // The list starts out of batch mode; this is also the point where the search listener
            // stops ignoring input.
            fileAdapter = new FileAdapter(FileHelperActivity.this, files_search, false);
            listFile.setAdapter(fileAdapter);
            // Text typed before loading finished was ignored. Setting it again fires onTextChanged
            // with the adapter now present, so the filter applies, and the cursor returns to the
            // end.
            if (editSearch.length() > 0) {
                editSearch.setText(editSearch.getText());
                editSearch.setSelection(editSearch.length());
            }
        }
    }

    /**
     * Returns TAG.
     */
    @Override
    protected String getTAG() {
        return TAG;
    }

}
