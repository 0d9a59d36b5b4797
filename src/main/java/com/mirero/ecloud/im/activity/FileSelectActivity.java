/*
 * Shows the current user's downloaded chat files in a searchable, multi-select list and returns
 * the chosen file paths to the caller. onCreate binds the views, wires the listeners and draws an
 * empty bottom bar, then a background task loads the files from ChatDAO into files and copies the
 * downloaded ones into files_search. files_search is the one list read by the adapter, the search
 * filter, the bottom bar and the send button, and the selection flags live on the ChatFileModel
 * objects themselves. Sending puts the selected paths under the "paths" extra with RESULT_OK and
 * finishes; on a mobile connection it asks for confirmation first.
 */
package com.mirero.ecloud.im.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mirero.ecloud.BaseActivity;
import com.mirero.ecloud.ECloudApp;
import com.mirero.ecloud.R;
import com.mirero.ecloud.communication.NetworkUtil;
import com.mirero.ecloud.model.ChatFileModel;
import com.mirero.ecloud.model.ChatModel;
import com.mirero.ecloud.store.ChatDAO;
import com.mirero.ecloud.utils.FileHelper;
import com.mirero.ecloud.utils.ImageUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FileSelectActivity extends BaseActivity {

	public static final String TAG = "FileSelectionActivity";
	private ECloudApp app;
	private ChatDAO chatDAO;
	private int userId;
	private EditText editSearch;
	private ListView listFile;
	private FileAdapter adapter;
	private Button btnBack;
	private Button btnSend;
	private TextView tvTitle;
	private TextView tvSize;
	private ProgressBar progressBar;
	/**
	 * files holds every loaded record; files_search holds the visible subset and is the same list
	 * object the adapter shows.
	 */
	private List<ChatFileModel> files;
	private List<ChatFileModel> files_search;
	/**
	 * size and fileAmount are recomputed by setBottomBar from the visible selected files;
	 * fileAmount decides whether a non-mobile send does anything.
	 */
	private long size;
	private int fileAmount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.im_file_selection);
		init();
		setListener();
		// At this point files_search is still empty, so the bar shows zero files and the gray send
		// button.
		setBottomBar();
		// The thread pool executor runs the load alongside other AsyncTasks instead of waiting in
		// the default serial queue.
		new GetFilesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	private void init() {
		app = (ECloudApp) getApplicationContext();
		chatDAO = ChatDAO.getInstance();
		userId = app.getLoginInfo().getUserid();
		files_search = new ArrayList<ChatFileModel>();
		btnBack = (Button) findViewById(R.id.btn_back);
		btnSend = (Button) findViewById(R.id.btn_send);
		tvTitle = (TextView) findViewById(R.id.top_title_tv);
		tvSize = (TextView) findViewById(R.id.tv_size);
		editSearch = (EditText) findViewById(R.id.et_search);
		listFile = (ListView) findViewById(R.id.list_file);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		tvTitle.setText(R.string.file_selection);
	}

	private void setListener() {
		btnBack.setOnClickListener(clickListener);
		btnSend.setOnClickListener(clickListener);
		editSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The match ignores case, and an empty search matches every name. Only downloaded
				// files are kept, the same rule as the first load.
				// Until the load finishes the list is still being filled; the text is applied then.
				if (adapter == null) {
					return;
				}
				String search = s.toString().toLowerCase();
				// The list is cleared in place rather than replaced because the adapter holds this
				// same reference.
				files_search.clear();
				for (int i = 0; i < files.size(); i++) {
					ChatFileModel file = files.get(i);
					if (file.getFileName().toLowerCase().contains(search)
							&& file.isDownload()) {
						files_search.add(file);
					}
				}
				adapter.notifyDataSetChanged();
				// Files filtered out keep their select flag but are no longer counted, so the
				// totals must be recomputed.
				setBottomBar();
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

	/**
	 * Sums only selected files in the visible list; for example, two selected files of 1024 and
	 * 2048 bytes give size 3072 and fileAmount 2, and the button reads the send label followed by
	 * "(2)".
	 */
	private void setBottomBar() {
		size = 0;
		fileAmount = 0;
		for (int i = 0; i < files_search.size(); i++) {
			ChatFileModel file = files_search.get(i);
			if (file.isSelect()) {
				size += file.getFileSize();
				fileAmount++;
			}
		}

		btnSend.setText(getResources().getString(R.string.chat_lable_send)
				+ "(" + fileAmount + ")");
		tvSize.setText(getResources().getString(R.string.already_selected)
				+ "：" + FileHelper.getFormatSize(size));
		// With nothing selected the button gets the gray pressed look, but it stays clickable; the
		// click handler decides what happens.
		if (fileAmount == 0) {
			btnSend.setBackgroundResource(R.drawable.talk_btn_pressed);
			btnSend.setTextColor(getResources().getColor(R.color.gray_dark));
		} else {
			btnSend.setBackgroundResource(R.drawable.blue_btn_selector);
			btnSend.setTextColor(getResources().getColor(R.color.white));
		}
	}

	/**
	 * 隐藏软键盘
	 */
	private void hideSoftInput() {
		// The keyboard can only be hidden through a focused view's window token, so with no focus
		// nothing happens; any exception is printed and swallowed.
		try {
			InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			if (getCurrentFocus() != null
					&& getCurrentFocus().getWindowToken() != null) {
				inputMethodManager.hideSoftInputFromWindow(
						getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only ACTION_DOWN touches that no child view consumed reach here, and they hide the
		// keyboard.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			hideSoftInput();
		}
		return super.onTouchEvent(event);
	}

	@Override
	protected String getTAG() {
		return TAG;
	}

	private class GetFilesTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			// Runs off the main thread and fills files_search before any adapter exists.
			files = chatDAO.loadChatFile(userId);
			for (ChatFileModel file : files) {
				if (file.isDownload()) {
					files_search.add(file);
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			progressBar.setVisibility(View.GONE);
			adapter = new FileAdapter(FileSelectActivity.this, files_search);
			listFile.setAdapter(adapter);
			// Setting the same text fires onTextChanged now that the adapter exists, so text typed
			// during the load filters the list; setSelection moves the cursor back to the end,
			// since setText resets it.
			if (editSearch.length() > 0) {
				editSearch.setText(editSearch.getText());
				editSearch.setSelection(editSearch.length());
			}
		}
	}

	private class FileAdapter extends BaseAdapter {
		private Context context;
		private List<ChatFileModel> files;
		/**
		 * Formats as month/day, two spaces, then 24-hour time, for example "03/07  14:05".
		 */
		private SimpleDateFormat format = new SimpleDateFormat("MM/dd  HH:mm");

		public FileAdapter(Context context, List<ChatFileModel> files) {
			super();
			this.context = context;
			this.files = files;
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
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.im_chat_file, null, true);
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
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// position indexes the adapter's list, which is files_search.
			ChatFileModel file = files.get(position);
			String fileName = file.getFileName();
			holder.img_type.setBackgroundResource(ImageUtil.getFileIcon(
					fileName, app));
			if (file.isDownload()) {
				holder.img_action
						.setBackgroundResource(R.drawable.file_selection_open);
			} else {
				holder.img_action
						.setBackgroundResource(R.drawable.file_selection_download);
			}
			holder.tv_name.setText(fileName);
			holder.tv_size
					.setText("文件大小    " + FileHelper.getFormatSize(file.getFileSize()));
			// The sender time is in seconds; the long literal makes the product a long count of
			// milliseconds, so 1000 becomes 1,000,000.
			holder.tv_time.setText(format.format(new Date(file.getSenderTime() * 1000L)));
			holder.cb_file.setChecked(file.isSelect());
			// The check box does not take clicks itself, so the row's listener below is the only
			// place selection changes.
			holder.cb_file.setClickable(false);
			ChatModel chatModel = chatDAO.getChatModel(file.getChatid(),
					userid);
			// A chat type of 1 is labelled as coming from a group; any other type gets the plain
			// "from" label.
			if (chatModel.getChattype() == 1) {
				holder.tv_from.setText("来自群组：" + chatModel.getSubject());
			} else {
				holder.tv_from.setText("来自：" + chatModel.getSubject());
			}
			// 选择文件
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					hideSoftInput();
					CheckBox cb_file = (CheckBox) v
							.findViewById(R.id.cb_file);
					boolean checked = cb_file.isChecked();
					cb_file.setChecked(!checked);
					files.get(position).setSelect(!checked);
					setBottomBar();
				}
			});
			holder.img_type.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					hideSoftInput();
				}
			});
			return convertView;
		}

		/**
		 * Cached in the row's tag so reused rows skip the findViewById lookups.
		 */
		private class ViewHolder {
			ImageView img_type;
			ImageView img_action;
			TextView tv_name;
			TextView tv_size;
			TextView tv_time;
			TextView tv_from;
			CheckBox cb_file;
		}

	}

	/**
	 * 按钮事件监听
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.btn_back) {
				FileSelectActivity.this.finish();
			} else if (v.getId() == R.id.btn_send) {
				// The network type string picks the path: "mobile" asks first, anything else sends
				// directly.
				String type = NetworkUtil.isNetworkAvailable();
				if(type.equals("mobile")){
					AlertDialog.Builder builder = new AlertDialog.Builder(
							FileSelectActivity.this);
					builder.setMessage(getResources().getString(
							R.string.network_type_hint_upload));
					builder.setTitle(getResources().getString(R.string.hint));
					builder.setPositiveButton(getResources().getString(R.string.ok),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									
									// Collects the paths of the selected visible files in list
									// order.
									List<String> paths = new ArrayList<String>();
									for (int i = 0; i < files_search.size(); i++) {
										ChatFileModel file = files_search
												.get(i);
										if (file.isSelect()) {
											paths.add(file.getFilePath());
										}
									}
									Intent intent = new Intent();
									intent.putStringArrayListExtra("paths",
											(ArrayList<String>) paths);
									setResult(Activity.RESULT_OK, intent);
									finish();
									
								}
							});
					builder.setNegativeButton(ECloudApp.i().getResources().getString(R.string.cancel), null);
					builder.show();
				}else{
					// With no file selected the click is ignored and the screen stays open.
					if (fileAmount > 0) {
						List<String> paths = new ArrayList<String>();
						for (int i = 0; i < files_search.size(); i++) {
							ChatFileModel file = files_search.get(i);
							if (file.isSelect()) {
								paths.add(file.getFilePath());
							}
						}
						Intent intent = new Intent();
						intent.putStringArrayListExtra("paths",
								(ArrayList<String>) paths);
						setResult(Activity.RESULT_OK, intent);
						finish();
					}
				}
				
			}
		}
	};

}
