/*
 * Shows the files exchanged in one chat, whose id comes from the launching intent, as an
 * expandable list grouped by calendar month, and lets the user filter by name, select, download,
 * forward or delete them. GetFilesTask loads the file records off the UI thread, keeps this chat's
 * entries with a non-empty URL, keys them by sender time in milliseconds and hands them to
 * file_sort, which cuts the sequence into month groups. onPostExecute then fills files (flat),
 * files_search (the groups the adapter shows) and files_select (a flat copy the action buttons
 * walk). Searching and deleting rebuild both lists through reloadGetChatFile. Edit mode is toggled
 * by call(), which writes the "fileItemIscheck" preference before refreshing the adapter, and
 * download() attaches progress to row views registered in views.
 */
package com.mirero.ecloud.im.msgcfa;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.mirero.ecloud.BaseActivity;
import com.mirero.ecloud.ECloudApp;
import com.mirero.ecloud.ImageViewActivity;
import com.mirero.ecloud.R;
import com.mirero.ecloud.im.activity.ForwardActivity;
import com.mirero.ecloud.model.ChatContentModel;
import com.mirero.ecloud.model.ChatFileModel;
import com.mirero.ecloud.model.ChatModel;
import com.mirero.ecloud.store.ChatDAO;
import com.mirero.ecloud.utils.ChatContentDownLoad;
import com.mirero.ecloud.utils.FileHelper;
import com.mirero.ecloud.utils.ImageUtil;
import com.mirero.ecloud.utils.OpenFiles;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FileMessageHelperActivity extends BaseActivity implements FileMessageHelperAdapter.ImageSelectListener{
	private Button btnBack;
	private TextView tvTitle,tv_download,tv_forwarding,tv_delete;
	private EditText editSearch;
	private ExpandableListView listFile;
	private FileMessageHelperAdapter adapter = null;

	/**
	 * Flat list of this chat's files as last loaded; the search filter always starts from it, and
	 * it stays null until GetFilesTask finishes.
	 */
	private List<ChatFileModel> files;
	/**
	 * Month groups backing the adapter; the adapter receives this exact instance, so it is cleared
	 * and refilled in place, never reassigned.
	 */
	private List<List<ChatFileModel>> files_search;
	/**
	 * Flat copy of what is currently shown, holding the same model objects as files_search, so a
	 * select flag set through one list is seen through the other.
	 */
	private List<ChatFileModel> files_select; // 选择文件
	/**
	 * Row views keyed by a long id, filled by addGroupView and FileAdapter.getView, which keep
	 * only the first view per key; tv_download reads it by message id and skips files with no
	 * registered view.
	 */
	private Map<Long, View> views;

	private ECloudApp app;

	private ChatDAO chatDAO;
	private int userId;
	private SharedPreferences mPrefs;
	private DownloaderHandler downloaderHandler;
	private LinearLayout layoutButton;
	private String chatid;
	private ProgressBar progressBar;
	/**
	 * Used only by comparisonMonth to cut out the year-and-month prefix of a timestamp; it formats
	 * in the device's default time zone, so month boundaries follow that zone.
	 */
	private DateFormat format1 = new SimpleDateFormat("yyyy年MM月dd日 HH时mm分ss秒");
	public static final String TAG = "FileMessageHelperActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.file_message_helper);

		// chatid must be read before the task starts, because doInBackground filters on it.
		chatid = getIntent().getStringExtra("chatid");
		init();
		setListener();
		// Runs on the thread-pool executor, so the load does not wait behind other AsyncTasks
		// queued on the serial executor.
		new GetFilesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

	}

	/**
	 * 初始化
	 */
	private void init() {
		app = (ECloudApp) getApplicationContext();
		chatDAO = ChatDAO.getInstance();
		userId = app.getLoginInfo().getUserid();
		files_search = new ArrayList<List<ChatFileModel>>();
		files_select = new ArrayList<ChatFileModel>();
		views = new HashMap<Long, View>();
		downloaderHandler = new DownloaderHandler();

		initHeader();
		setTopTitle(R.string.file_mark);
		setFunctionText(getString(R.string.file_edit));

		mPrefs = this.getSharedPreferences(ECloudApp.i().getResources().getString(R.string.packagename), MODE_PRIVATE);
		// Resets the edit flag on every open, so a true left by an earlier visit does not carry
		// over into the initial non-edit state.
		mPrefs.edit().putBoolean("fileItemIscheck", false).commit();
		this.tv_download = (TextView) findViewById(R.id.tv_download);
		this.tv_forwarding = (TextView) findViewById(R.id.tv_forwarding);
		this.tv_delete = (TextView) findViewById(R.id.tv_delete);
		this.layoutButton = (LinearLayout) findViewById(R.id.layout_button);
		this.editSearch = (EditText) findViewById(R.id.et_search);
		this.listFile = (ExpandableListView) findViewById(R.id.list_file);
		this.progressBar = (ProgressBar) findViewById(R.id.progressBar);
		// The adapter shares files_search by reference, so later in-place changes only need
		// notifyDataSetChanged.
		adapter = new FileMessageHelperAdapter(this, files_search);
		listFile.setAdapter(adapter);
		adapter.setImageSelectListener(this);
		listFile.setGroupIndicator(null);
	}

	/**
	 * 设置监听事件
	 */
	private void setListener() {
		this.tv_download.setOnClickListener(clickListener);
		this.tv_forwarding.setOnClickListener(clickListener);
		this.tv_delete.setOnClickListener(clickListener);
		this.editSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Typing before the load completes does nothing.
				if (files == null) {
					return;
				}
				// Case-insensitive substring match; an empty keyword matches every name, because
				// contains("") is true, which restores the full list.
				String keyword = s.toString().toLowerCase();
				List<ChatFileModel> list = new ArrayList<ChatFileModel>();
				for (int i = 0; i < files.size(); i++) {
					ChatFileModel fileModel = files.get(i);
					String fileName = fileModel.getFileName().toLowerCase();
					if (fileName.contains(keyword)) {
						list.add(fileModel);
					}
				}
			  // Rebuilds files_select from the filtered list too, so download, forward and delete
			  // then act only on the files shown; the models keep their select flags because they
			  // are the same objects.
			  reloadGetChatFile(list);
				adapter.notifyDataSetChanged();
				// Re-expands every group, since the group set has just been replaced.
				for (int i = 0; i < adapter.getGroupCount(); i++) {  
			        listFile.expandGroup(i);  
			    } 
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	// 组数据转换成一维
	private ArrayList<ChatFileModel> fileItemDatas(List<List<ChatFileModel>> data) {
		ArrayList<ChatFileModel> models = new ArrayList<ChatFileModel>();
		for (int i = 0; i < data.size(); i++) {
			models.addAll(data.get(i));
		}
		return models;
	}

	// 异步任务，加载数据
	private class GetFilesTask extends AsyncTask<Void, Void, List<List<ChatFileModel>>> {

		@Override
		protected List<List<ChatFileModel>> doInBackground(Void... params) {                                      
			// Sender times (seconds) already used as map keys, checked to keep keys unique.
			List<Integer> sendertime = new ArrayList<Integer>();
			List<ChatFileModel> files = chatDAO.loadChatFile(userId);
			List<ChatFileModel> otherList = new ArrayList<ChatFileModel>();
			// Keeps only this chat's files by removing every entry whose chat id differs.
			if (files.size() != 0) {
				for (ChatFileModel chatFile : files) {
					if (!chatFile.getChatid().equals(chatid)) {
						otherList.add(chatFile);
					}
				}
				if (otherList.size() != 0) {
					files.removeAll(otherList);
				}

			}
			LinkedHashMap<Long, ChatFileModel> fileMap = new LinkedHashMap<Long, ChatFileModel>();
			int i = 1;
			for (ChatFileModel chatFileModel : files) {
				// Entries with an empty URL are left out.
				if (!chatFileModel.getFileUrl().equals("")) {
					// 发送时间重复时错开，避免覆盖同一个键
					while (sendertime.contains(chatFileModel.getSenderTime())) {
						chatFileModel.setSenderTime(chatFileModel.getSenderTime() + i * 2);
						i++;
					}
					sendertime.add(chatFileModel.getSenderTime());
					// Seconds become milliseconds for Date; the 1000l literal makes the product a
					// long, so a value near 1.7 billion seconds does not overflow int.
					fileMap.put(chatFileModel.getSenderTime() * 1000l, chatFileModel);
					System.out.println("times is ?" + chatFileModel.getSenderTime() + chatFileModel.getFileName());
				}
			}
			// The LinkedHashMap keeps insertion order, so grouping follows the order loadChatFile
			// returned; nothing is sorted here.
			List<List<ChatFileModel>>list = file_sort(fileMap);
			return list;
		}

		@Override
		protected void onPostExecute(List<List<ChatFileModel>> result) {
			super.onPostExecute(result);
			// Set even for an empty result, so searching works once loading is done.
			files = fileItemDatas(result);
			files_search.clear();
			files_select.clear();
			// With nothing to show, only the spinner is hidden; the lists were already cleared
			// just above.
			if (result.size() == 0) {
				progressBar.setVisibility(View.GONE);
				return;
			} else {
				files_search.addAll(result);
				files_select.addAll(fileItemDatas(files_search));
			}
			progressBar.setVisibility(View.GONE);
			adapter.notifyDataSetChanged();
			for (int i = 0; i < adapter.getGroupCount(); i++) {
				listFile.expandGroup(i);
			}
		}
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.btn_back) {
				finish();
			} else if (v.getId() == R.id.tv_download) {
				// Counts selected files that are not yet downloaded and starts a download for each
				// one whose row view is registered; the toast appears only when no such file
				// exists but the list is non-empty.
				int count = 0;
				Iterator<ChatFileModel> iterator = files_select.iterator();
				while (iterator.hasNext()) {
					ChatFileModel f = iterator.next();
					if (f.isSelect() && !f.isDownload()) {
						count++;
						View contextView = views.get(f.getMessageid());
						if (contextView != null) {
							download(contextView, f);
						}
					}
				}
				if (count == 0 && files_select.size() > 0)
					Toast.makeText(FileMessageHelperActivity.this, ECloudApp.i().getResources().getString(R.string.select_already_download), Toast.LENGTH_SHORT).show();
			} else if (v.getId() == R.id.tv_forwarding) {
				// Nothing to forward from an empty list.
				if (files_select.size() < 1) {
					return;
				}
				ArrayList<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
				Iterator<ChatFileModel> iterator = files_select.iterator();
				while (iterator.hasNext()) {
					ChatFileModel f = iterator.next();
					if (f.isSelect()) {
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("value", f.getFilePath());
						map.put("filesize", f.getFileSize());
						map.put("name", f.getFileName());
						// An expire flag of 0 forwards the server URL; any other value, which
						// FileValidThread sets when the server rejects the URL, forwards the local
						// path instead.
						if (f.getExpireFlag() == 0)
							map.put("url", f.getFileUrl());
						else
							map.put("filepath", f.getFilePath());
						items.add(map);
					}

				}

				// Selection may be empty even when the list is not.
				if (items.size() < 1) {
					return;
				}
				Intent intent = new Intent(FileMessageHelperActivity.this, ForwardActivity.class);
				intent.putExtra("contentType", 4);
				// ForwardActivity receives one map per selected file under batch_forward.
				intent.putExtra("batch_forward", items);
				startActivity(intent);
			} else if (v.getId() == R.id.tv_delete) {
				AlertDialog.Builder mDialog = new AlertDialog.Builder(FileMessageHelperActivity.this);
				mDialog.setTitle(ECloudApp.i().getResources().getString(R.string.hint));
				mDialog.setMessage(ECloudApp.i().getResources().getString(R.string.confirm_file_delete));
				mDialog.setPositiveButton(ECloudApp.i().getResources().getString(R.string.delete_lable), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Deletes the local file, drops the model and removes its database row for
						// each selected entry; i-- after remove makes the loop re-check index i,
						// which now holds the next element. With [A selected, B], A is removed at
						// i=0, i drops to -1, and the loop resumes at 0 on B.
						for (int i = 0; i < files_select.size(); i++) {
							ChatFileModel model = files_select.get(i);
							if (model.isSelect()) {
								File f = new File(model.getFilePath());
								f.delete();
								files_select.remove(i--);
								chatDAO.deleteChatFile(model.getId());
							}
						}
						// Regroups what is left and refreshes the list.
						reloadGetChatFile(files_select);
						adapter.notifyDataSetChanged();
						// Reloads files from the database with the same chat and empty-URL filters
						// as GetFilesTask, so a later search cannot bring back deleted entries.
						files = chatDAO.loadChatFile(userId);
						Iterator<ChatFileModel> it = files.iterator();
						while (it.hasNext()) {
							ChatFileModel m = it.next();
							if (!m.getChatid().equals(chatid) || m.getFileUrl().equals("")) {
								it.remove();
							}
						}
					}
				});
				mDialog.setNegativeButton(ECloudApp.i().getResources().getString(R.string.cancel), null);
				mDialog.show();
			}
		}
	};

	@Override
	protected void call() {
		super.call();
		String text = getString(R.string.file_edit);
		if (text.equals(funTextButton.getText())) {
			layoutButton.setVisibility(View.VISIBLE);
			setFunctionText(getString(R.string.cancel));

			mPrefs.edit().putBoolean("fileItemIscheck", true).commit();
			adapter.notifyDataSetChanged();
		} else {
			layoutButton.setVisibility(View.GONE);
			setFunctionText(getString(R.string.file_edit));

			mPrefs.edit().putBoolean("fileItemIscheck", false).commit();
			adapter.notifyDataSetChanged();
		}
	}

	// 隐藏键盘
	private void hideSoftInput() {
		try {
			InputMethodManager inputMethodManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
			// If nothing has focus, getCurrentFocus() returns null and the resulting exception is
			// caught and printed.
			inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public boolean onTouchEvent(android.view.MotionEvent event) {
		// Only touches that reach the activity, i.e. ones no child view consumed, hide the
		// keyboard.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			hideSoftInput();
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Flat-list adapter with one row per file; in batch mode rows show a checkbox and tapping a
	 * row toggles selection, otherwise they show an open/download button.
	 */
	private class FileAdapter extends BaseAdapter {

		private SimpleDateFormat format = new SimpleDateFormat("MM/dd  HH:mm");
		private List<ChatFileModel> files;
		private Context context;
		private boolean batch;

		public FileAdapter(Context context, List<ChatFileModel> files, boolean batch) {
			super();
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
			// Position doubles as the item id.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.list_item_file_helper, null, true);
				viewHolder = new ViewHolder();
				viewHolder.img_type = (ImageView) convertView.findViewById(R.id.img_type);
				viewHolder.img_action = (ImageView) convertView.findViewById(R.id.img_action);
				viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				viewHolder.tv_size = (TextView) convertView.findViewById(R.id.tv_size);
				viewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
				viewHolder.tv_from = (TextView) convertView.findViewById(R.id.tv_from);
				viewHolder.cb_file = (CheckBox) convertView.findViewById(R.id.cb_file);
				viewHolder.btnOpen = (Button) convertView.findViewById(R.id.btn_open);
				convertView.setTag(viewHolder);

			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			final ChatFileModel fileModel = files.get(position);
			long messageid = fileModel.getMessageid();
			// Registers the row view for download progress under the file's message id, keeping
			// only the first view seen for each id.
			if (!FileMessageHelperActivity.this.views.containsKey(messageid)) {
				FileMessageHelperActivity.this.views.put(messageid, convertView);
			}
			String fileName = fileModel.getFileName();
			viewHolder.img_type.setBackgroundResource(ImageUtil.getFileIcon(fileName, app));

			viewHolder.tv_name.setText(fileName);
			viewHolder.tv_size.setText(ECloudApp.i().getResources().getString(R.string.file_size) + "    " + FileHelper.getFormatSize(fileModel.getFileSize()));

			// Sender time is in seconds; it is widened to long milliseconds before formatting.
			long time = fileModel.getSenderTime() * 1000l;
			String txtTime = format.format(new Date(time));
			viewHolder.tv_time.setText(txtTime);
			viewHolder.cb_file.setChecked(fileModel.isSelect());
			// The checkbox is not clickable, so taps go to the row listener, which flips both the
			// checkbox and the model.
			viewHolder.cb_file.setClickable(false);
			if (batch) {
				viewHolder.cb_file.setVisibility(View.VISIBLE);
				viewHolder.btnOpen.setVisibility(View.GONE);
			} else {
				viewHolder.cb_file.setVisibility(View.GONE);
				viewHolder.btnOpen.setVisibility(View.VISIBLE);
			}

			ChatModel chatModel = chatDAO.getChatModel(fileModel.getChatid(), userid);
			// A chat type of 1 gets the group label; every other type gets the plain from label.
			if (chatModel.getChattype() == 1) {
				viewHolder.tv_from.setText(ECloudApp.i().getResources().getString(R.string.file_from_group) + "：" + chatModel.getSubject());
			} else {
				viewHolder.tv_from.setText(ECloudApp.i().getResources().getString(R.string.file_from) + "：" + chatModel.getSubject());
			}
			// The button text tracks the model's download flag.
			if (fileModel.isDownload()) {
				viewHolder.btnOpen.setText(ECloudApp.i().getResources().getString(R.string.open));
			} else {
				viewHolder.btnOpen.setText(ECloudApp.i().getResources().getString(R.string.down));
			}
			viewHolder.btnOpen.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ViewHolder holder = (ViewHolder) ((View) v.getParent()).getTag();
					ECloudApp.i().getResources().getString(R.string.open).equals(holder.btnOpen.getText());
				}
			});
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Only batch mode reacts to row taps.
					if (batch) {
						CheckBox cb = (CheckBox) v.findViewById(R.id.cb_file);
						boolean cb_ischecked = cb.isChecked();
						cb.setChecked(!cb_ischecked);
						files.get(position).setSelect((!cb_ischecked));
						// Only a new selection, not a deselection, starts a server validity check
						// for that file.
						if (!cb_ischecked) {
							new FileValidThread(files.get(position)).start();
						}
					}
				}
			});

			return convertView;

		}

		// 按文件后缀选择打开方式
		private void open(ChatFileModel file) {
			// A missing local file stops here with a toast before any intent is built.
			File mFile = new File(file.getFilePath());
			if (!mFile.exists()) {
				Toast.makeText(context, ECloudApp.i().getResources().getString(R.string.file_not_exist), Toast.LENGTH_SHORT).show();
				return;
			}
			String url = mFile.toString();
			try {
				// The extension arrays are tried in a fixed order and the first match wins, so a
				// suffix listed in two arrays opens as the earlier type.
				if (checkEndsWithInStringArray(url, context.getResources().getStringArray(R.array.fileEndingImage))) {
					// 图片
					Intent intent = new Intent(context, ImageViewActivity.class);
					intent.putExtra(ImageViewActivity.IMAGE_SOURCE_TYPE, ImageViewActivity.IMAGE_SOURCE_FILE);
					intent.putExtra(ImageViewActivity.IMAGE_SOURCE_SOURCE, file.getFilePath());
					intent.putExtra(ImageViewActivity.IMAGE_SOURCE_ID, file.getId());
					context.startActivity(intent);
				} else if (checkEndsWithInStringArray(url, context.getResources().getStringArray(R.array.fileEndingWebText))) {
					Intent intent = OpenFiles.getHtmlFileIntent(mFile);
					context.startActivity(intent);
				} else if (checkEndsWithInStringArray(url, context.getResources().getStringArray(R.array.fileEndingPackage))) {
					Intent intent = OpenFiles.getApkFileIntent(context, mFile);
					context.startActivity(intent);
				} else if (checkEndsWithInStringArray(url, context.getResources().getStringArray(R.array.fileEndingAudio))) {
					Intent intent = OpenFiles.getAudioFileIntent(context, mFile);
					context.startActivity(intent);
				} else if (checkEndsWithInStringArray(url, context.getResources().getStringArray(R.array.fileEndingVideo))) {
					Intent intent = OpenFiles.getVideoFileIntent(context, mFile);
					context.startActivity(intent);
				} else if (checkEndsWithInStringArray(url, context.getResources().getStringArray(R.array.fileEndingText))) {
					Intent intent = OpenFiles.getTextFileIntent(context, mFile);
					context.startActivity(intent);
				} else if (checkEndsWithInStringArray(url, context.getResources().getStringArray(R.array.fileEndingPdf))) {
					Intent intent = OpenFiles.getPdfFileIntent(context, mFile);
					context.startActivity(intent);
				} else if (checkEndsWithInStringArray(url, context.getResources().getStringArray(R.array.fileEndingWord))) {
					Intent intent = OpenFiles.getWordFileIntent(context, mFile);
					context.startActivity(intent);
				} else if (checkEndsWithInStringArray(url, context.getResources().getStringArray(R.array.fileEndingExcel))) {
					Intent intent = OpenFiles.getExcelFileIntent(context, mFile);
					context.startActivity(intent);
				} else if (checkEndsWithInStringArray(url, context.getResources().getStringArray(R.array.fileEndingPPT))) {
					Intent intent = OpenFiles.getPPTFileIntent(context, mFile);
					context.startActivity(intent);
				} else {
					Toast.makeText(context, ECloudApp.i().getResources().getString(R.string.file_cannot_open), Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				Toast.makeText(context, ECloudApp.i().getResources().getString(R.string.file_cannot_open), Toast.LENGTH_SHORT).show();
			}
		}

		/**
		 * 判断字符串是否以数组中某个字符串结尾
		 */
		private boolean checkEndsWithInStringArray(String checkItsEnd, String[] fileEndings) {
			// endsWith is case-sensitive; an empty array returns false.
			for (String aEnd : fileEndings) {
				if (checkItsEnd.endsWith(aEnd))
					return true;
			}
			return false;
		}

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
	 * Asks the server on its own thread whether the file's URL is still valid; on a negative
	 * answer it sets the expire flag to 1, which makes forwarding send the local path instead of
	 * the URL.
	 */
	public static class FileValidThread extends Thread {

		private ChatFileModel fileModel;

		public FileValidThread(ChatFileModel fileModel) {
			super();
			this.fileModel = fileModel;
		}

		@Override
		public void run() {
			super.run();
			String url = fileModel.getFileUrl();
			boolean v = ChatContentDownLoad.isFileValidInServer(url);
			if (!v) {
				fileModel.setExpireFlag(1);
			}
		}

	}

	/**
	 * Created in init on the UI thread, so it handles messages there; msg.obj is the row's
	 * progress bar, and what codes 0, 1 and 2 mean complete, progress and error as sent by
	 * DownloadListener.
	 */
	private class DownloaderHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			ProgressBar progressBar = (ProgressBar) msg.obj;
			switch (msg.what) {
				case 0:
					progressBar.setVisibility(View.GONE);
					// A finished download refreshes the list so the row can show its new state.
					adapter.notifyDataSetChanged();
					break;
				case 1:
					progressBar.setProgress(msg.arg1);
					break;
				case 2:
					progressBar.setVisibility(View.GONE);
					break;

				default:
					break;
			}
		}

	}

	 /**
	  * Routes every progress-bar change through downloaderHandler, while the database updates run
	  * directly inside the callback.
	  */
	 private class DownloadListener implements ChatContentDownLoad.ContentDownloadListener {

	 View view;
	 ProgressBar progressBar;

	 DownloadListener(View view) {
	     this.view = view;
	     // The bar is found in the row view passed to download() and made visible as soon as the
	     // listener is created.
	     progressBar = (ProgressBar) view.findViewById(R.id.progressbar_chat_item_file);
	     progressBar.setVisibility(View.VISIBLE);
	    }

	 @Override
	  public void onComplete(ChatContentModel content) {
	      Message msg = downloaderHandler.obtainMessage();
	      msg.what = 0;
	      msg.obj = progressBar;
	      downloaderHandler.sendMessage(msg);
	      // Records the local attachment path against the download URL, then marks the file model
	      // as downloaded with that path and saves it.
	      chatDAO.updateAttachmentByUrl(content.getAttachmentUrl(), content.getAttachment(), 2);
	      ChatFileModel item = content.getFileModel();
	      item.setDownload(true);
	      item.setFilePath(content.getAttachment());
	      chatDAO.updateChateFile(item);
	   }

	  @Override
	  public void onTransferred(int percent, ChatContentModel content) {
	    Message msg = downloaderHandler.obtainMessage();
	       msg.what = 1;
	       msg.obj = progressBar;
	       msg.arg1 = percent;
	      downloaderHandler.sendMessage(msg);

	    }

	  @Override
	      public void onError(ChatContentModel content) {
	       Message msg = downloaderHandler.obtainMessage();
	       msg.what = 2;
	       msg.obj = progressBar;
	      downloaderHandler.sendMessage(msg);
	     }
	  }

	/**
	 * Regroups a flat list by month; two files with the same sender time share a key, so the later
	 * one replaces the earlier in the map.
	 */
	private void reloadGetChatFile(List<ChatFileModel> fileList) {
		LinkedHashMap<Long, ChatFileModel> LinkMap = new LinkedHashMap<Long, ChatFileModel>();
		for (ChatFileModel file : fileList) {
			LinkMap.put(file.getSenderTime() * 1000l, file);
		}
		List<List<ChatFileModel>> list = file_sort(LinkMap);
		// Cleared and refilled in place, because the adapter holds files_search; when the grouping
		// is empty both lists stay empty.
		files_search.clear();
		files_select.clear();
		if (list.size() != 0) {
			files_search.addAll(list);
			files_select.addAll(fileItemDatas(files_search));
		}
	}

	// 按月份分组
	private List<List<ChatFileModel>> file_sort(LinkedHashMap<Long, ChatFileModel> fileMap) {
		List<ChatFileModel> group = new ArrayList<ChatFileModel>();
		List<List<ChatFileModel>> list = new ArrayList<List<ChatFileModel>>();
		long groupTime = 0l;
		for (Long fileTime : fileMap.keySet()) {
			// groupTime starts at 0 as a marker, so the first key opens the first group.
			if (groupTime == 0l) {
				groupTime = fileTime;
			}
			if (!comparisonMonth(fileTime, groupTime)) {
				list.add(group);
				group = new ArrayList<ChatFileModel>();
				groupTime = fileTime;
			}
			group.add(fileMap.get(fileTime));
		}
		// Flushes the last open group, which is non-empty whenever the map was.
		if (group.size() != 0) {
			list.add(group);
		}
		return list;
	}

	/**
	 * Takes the text before 月 in format1, which is the year and the two-digit month, so the same
	 * month in different years counts as different.
	 */
	private boolean comparisonMonth(long time1, long time2) {
		String yearMonth1, yearMonth2;
		yearMonth1 = yearMonth2 = "";
		// The greedy pattern runs up to the last 月, and format1's output holds just one.
		Pattern p = Pattern.compile("(.*)月");
		Matcher m = p.matcher(format1.format(new Date(time1)));
		// If either match fails its string stays empty, and two failed matches compare equal.
		if (m.find()) {
			yearMonth1 = m.group(1);
		}
		m = p.matcher(format1.format(new Date(time2)));
		if (m.find()) {
			yearMonth2 = m.group(1);
		}
		System.out.println("str1,str2" + yearMonth1 + yearMonth2);
		return yearMonth1.equals(yearMonth2);
	}

	@Override
	protected String getTAG() {
		return TAG;
	}

	@Override
	public void onImageSelect(boolean select, int groupPosition, int childPosition, CheckBox cb_file) {
		ChatFileModel model = files_search.get(groupPosition).get(childPosition);
		model.setSelect(select);
		for (ChatFileModel fileModel : files_select) {
			if (fileModel.equals(model)) {
				fileModel.setSelect(select);
			}
		}
	}

	@Override
	public void addGroupView(long position, View itemView) {
		// Keeps the first view stored under each key; tv_download later looks views up by message
		// id.
		if (!views.containsKey(position)) {
			views.put(position, itemView);
		}
	}

	@Override
	public void download(View view, ChatFileModel chatFileModel) {
		// Each call builds its own downloader for one file: it starts the downloader, attaches a
		// listener bound to the given row view, then queues the file's content model.
		ChatContentDownLoad contentUpload = new ChatContentDownLoad(FileMessageHelperActivity.this, ECloudApp.i().getLoginInfo());
        contentUpload.startDownload();
        contentUpload.setDownloadListener(new DownloadListener(view));
        contentUpload.addDownload(chatFileModel.toChatContentModel());
	}

}
