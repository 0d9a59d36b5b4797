/*
 * Lets the user browse the phone's file system from the root directory, open a file, or forward
 * one or several files. The activity keeps one shared list of SDItem rows. Its inner adapter both
 * draws that list and rewrites it when a folder is tapped. The back key refills the same list from
 * the stored directory in `file`. A header function button switches between normal and batch mode
 * by rebuilding the adapter with a batch flag. Forwarding, single or batch, starts ForwardActivity
 * with content type 4 and the file's path, size, name and an empty url.
 */
package com.mirero.ecloud.im.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.mirero.ecloud.BaseActivity;
import com.mirero.ecloud.ECloudApp;
import com.mirero.ecloud.R;
import com.mirero.ecloud.im.data.SDItem;
import com.mirero.ecloud.utils.FileHelper;
import com.mirero.ecloud.utils.FileUtil;
import com.mirero.ecloud.utils.ImageUtil;
import com.mirero.ecloud.utils.OpenFiles;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 选取手机文件
 * 
 */
public class FilePhoneActivity extends BaseActivity {
	private ListView listView;
	private List<SDItem> list;
	/**
	 * Starting directory for the first listing; the back key compares against it to decide when to
	 * close.
	 */
	public static final String ROOT_PATH = "/";// 根目录
	/**
	 * Directory the back key will list next. A row tap sets it to the tapped entry's parent, and
	 * each back press moves it one level up.
	 */
	private File file;
	private File[] files;
	private MyAdapter adapter;

	private LinearLayout layoutButton;
	private TextView forwarding;

	private TextView empty_file;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.file_phone);
		listView = (ListView) findViewById(R.id.phone_listview);
		layoutButton = (LinearLayout) findViewById(R.id.phone_layout_button);
		forwarding = (TextView) findViewById(R.id.phone_forward);
		empty_file = (TextView) findViewById(R.id.phone_empty_file);

		initHeader();
		setTopTitle(R.string.file_selection);
		setFunctionText(getString(R.string.batch));
		forwarding.setOnClickListener(new View.OnClickListener() {

			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				// Batch forward. Each selected row becomes a map with the same keys the
				// single-file forward uses as extras, so both paths hand ForwardActivity the same
				// fields.
				ArrayList<HashMap<String, Object>> forward_list = new ArrayList<HashMap<String, Object>>();
				if (list != null) {
					for (SDItem item : list) {
						if (item.isSelected()) {
							HashMap<String, Object> map = new HashMap<String, Object>();
							map.put("value", item.getFile().getPath());
							map.put("filesize", (int) item.getFile().length());
							map.put("name", item.getFile().getName());
							map.put("url", "");
							forward_list.add(map);
						}
					}
					// Nothing is selected, so nothing is forwarded and the screen stays as it is.
					if (forward_list.size() < 1) {
						return;
					}
					Intent per_intent = new Intent(FilePhoneActivity.this,
							ForwardActivity.class);
					per_intent.putExtra("contentType", 4);
					per_intent.putExtra("batch_forward", forward_list);
					startActivity(per_intent);
				}

			}
		});
		// The first listing comes from the root, and every row starts unselected.
		files = getFiles();

		list = new ArrayList<SDItem>();
		for (int i = 0; i < files.length; i++) {
			list.add(new SDItem(files[i], files[i].getName(), false));
		}

		// The adapter gets this same list object, so its in-place clears and adds during folder
		// navigation are the changes onKeyDown later overwrites.
		adapter = new MyAdapter(this, list, false);
		listView.setAdapter(adapter);

	}

	@Override
	protected void call() {
		super.call();
		// The mode is read from the button's current label. Showing "batch" means normal mode is
		// active, so this switches to batch: the forward bar is shown and the label becomes
		// "cancel". A fresh adapter over the same list redraws every row with the new flag, and
		// selection flags stored in the SDItem objects survive the switch.
		if (getString(R.string.batch).equals(funTextButton.getText())) {
			layoutButton.setVisibility(View.VISIBLE);
			setFunctionText(getString(R.string.cancel));

			adapter = new MyAdapter(this, list, true);
			listView.setAdapter(adapter);

		} else {
			layoutButton.setVisibility(View.GONE);
			setFunctionText(getString(R.string.batch));

			adapter = new MyAdapter(this, list, false);
			listView.setAdapter(adapter);
		}
	}

	/**
	 * Lists the entries directly under ROOT_PATH and passes them through FileUtil.sort before they
	 * are shown.
	 */
	private File[] getFiles() {
		File mFileRoot = new File(ROOT_PATH);
		return FileUtil.sort(FileUtil.sort(mFileRoot.listFiles()));

	}

	class MyAdapter extends BaseAdapter {
		private Context context;
		private List<SDItem> items;
		/**
		 * Row timestamp format. For example, 14:05 on March 7 is shown as "03/07  14:05".
		 */
		private SimpleDateFormat format = new SimpleDateFormat("MM/dd  HH:mm");
		private boolean isBatch;

		public MyAdapter(Context context, List<SDItem> items, boolean isBatch) {
			super();
			this.context = context;
			this.items = items;
			this.isBatch = isBatch;

		}

		/**
		 * 更新适配器数据
		 * 
		 * @param items
		 */
		public void update(List<SDItem> items) {
			// Only swaps the backing reference; the list is not refreshed until
			// notifyDataSetChanged runs.
			this.items = items;

		}

		@Override
		public int getCount() {
			return items == null ? 0 : items.size();
		}

		@Override
		public Object getItem(int position) {
			return items == null ? null : items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("NewApi")
		@Override
		public View getView(final int position, final View convertView,
				final ViewGroup parent) {
			ViewHolder holder;
			View v;
			// Recycled rows reuse the ViewHolder stored in the tag, so the findViewById lookups
			// run once per inflated row.
			if (convertView == null) {
				holder = new ViewHolder();
				v = LayoutInflater.from(context).inflate(R.layout.item_phone,
						null);
				holder.img = (ImageView) v.findViewById(R.id.item_phone_img);
				holder.fileName = (TextView) v
						.findViewById(R.id.item_phone_title);
				holder.fileSize = (TextView) v
						.findViewById(R.id.item_phone_size);
				holder.filetime = (TextView) v
						.findViewById(R.id.item_phone_time);
				holder.forward = (TextView) v
						.findViewById(R.id.item_phone_forward);
				holder.cb = (CheckBox) v.findViewById(R.id.item_phone_cb);
				v.setTag(holder);

			} else {
				v = convertView;
				holder = (ViewHolder) v.getTag();
			}

			final SDItem item = items.get(position);
			// Every visibility is set in both branches because a recycled row may still carry the
			// state of a folder or of a file.
			if (item.getFile().isDirectory()) {
				holder.img.setBackgroundResource(R.drawable.folder_);
				holder.forward.setVisibility(View.GONE);
				holder.fileSize.setVisibility(View.GONE);
				holder.filetime.setVisibility(View.GONE);
			} else {
				holder.img.setBackgroundResource(ImageUtil.getFileIcon(item
						.getFile().getName(), context));

				holder.forward.setVisibility(View.VISIBLE);
				holder.fileSize.setVisibility(View.VISIBLE);
				holder.filetime.setVisibility(View.VISIBLE);
				holder.fileSize
						.setText(ECloudApp.i().getResources()
								.getString(R.string.file_size)
								+ "    "
								+ FileHelper.getFormatSize(item.getFile()
										.length()));
				// lastModified() is already in milliseconds
				holder.filetime.setText(format.format(new Date(item.getFile()
						.lastModified())));
			}

			holder.fileName.setText(item.getFile().getName());
			// The checkbox mirrors the item's selected flag. It is made non-clickable so taps
			// reach the row listener, which keeps the box and the model flag in step.
			holder.cb.setChecked(item.isSelected());
			holder.cb.setClickable(false);
			// In batch mode only files get a checkbox, and the per-row forward button is hidden
			// because forwarding goes through the bottom bar.
			if (isBatch) {
				if (!item.getFile().isDirectory()) {
					holder.cb.setVisibility(View.VISIBLE);
				} else {
					holder.cb.setVisibility(View.GONE);
				}
				holder.forward.setVisibility(View.GONE);

			} else {
				holder.cb.setVisibility(View.GONE);
			}

			// Single-file forward passes the absolute path, the length cast to int, the name and
			// an empty url as separate extras. Folders are ignored.
			holder.forward.setOnClickListener(new View.OnClickListener() {
				@SuppressLint("NewApi")
				@Override
				public void onClick(View v) {
					if (item.getFile().isFile()) {
						Intent per_intent = new Intent(FilePhoneActivity.this,
								ForwardActivity.class);
						per_intent.putExtra("contentType", 4);
						per_intent.putExtra("value", item.getFile()
								.getAbsolutePath());
						per_intent.putExtra("filesize",
								(int) item.getFile().length());
						per_intent.putExtra("name", item.getFile().getName());
						per_intent.putExtra("url", "");
						startActivity(per_intent);
					}
				}
			});

			v.setOnClickListener(new View.OnClickListener() {

				@SuppressLint("NewApi")
				@Override
				public void onClick(View v) {
					// Records the parent of the tapped entry so a later back press relists the
					// folder that contains it.
					file = items.get(position).getFile().getParentFile();
					File path = items.get(position).getFile();

					if (isBatch) {
						CheckBox cb = (CheckBox) v
								.findViewById(R.id.item_phone_cb);

						// In batch mode, tapping a file flips its selection. Tapping a folder does
						// not select it, but it still opens the folder below.
						if (!path.isDirectory()) {
							boolean wasChecked = cb.isChecked();
							cb.setChecked(!wasChecked);
							items.get(position).setSelected(!wasChecked);
						}

						if (path.exists() && path.canRead()) {
							if (path.isDirectory()) {
								File[] files = path.listFiles();
								files = FileUtil.sort(files);
								// The rows are replaced only when the folder has entries. An empty
								// folder leaves the current rows on screen, although `file` has
								// already moved.
								if (files.length > 0) {
									items.clear();
									for (int i = 0; i < files.length; i++) {
										items.add(new SDItem(files[i],
												files[i].getName(), false));
									}
								}
								notifyDataSetChanged();

							}

						}
					} else {
						// In normal mode, a readable folder is listed in place and a readable file
						// is opened. Entries that are missing or unreadable do nothing.
						if (path.exists() && path.canRead()) {
							if (path.isDirectory()) {
								File[] files = path.listFiles();
								files = FileUtil.sort(files);
								if (files.length > 0) {
									items.clear();
									for (int i = 0; i < files.length; i++) {
										items.add(new SDItem(files[i],
												files[i].getName(), false));
									}
								}
								notifyDataSetChanged();

							} else {
								open(items.get(position));

							}
						}
					}
				}
			});
			return v;
		}

		class ViewHolder {
			ImageView img;
			TextView fileName;
			TextView fileSize;
			TextView filetime;

			TextView forward;
			CheckBox cb;

		}

		/**
		 * 打开文件
		 * 
		 * @param item
		 */
		private void open(SDItem item) {
			// Shows a toast and stops if the file is gone. Otherwise it tests the path against the
			// suffix arrays in a fixed order, image through PPT, and the first match picks the
			// intent builder. A file with no match, or any exception while building or starting
			// the intent, gives the "cannot open" toast.
			Intent intent;
			File f = item.getFile();
			if (!f.exists()) {

				Toast.makeText(
						context,
						ECloudApp.i().getResources()
								.getString(R.string.file_not_exist),
						Toast.LENGTH_SHORT).show();
				return;
			}
			String path2 = f.toString();
			try {
				if ((checkEndsWithInStringArray(path2, context.getResources()
						.getStringArray(R.array.fileEndingImage)))) {

					intent = OpenFiles.getImageFileIntent(context, f);
					context.startActivity(intent);
				} else if ((checkEndsWithInStringArray(path2, context
						.getResources().getStringArray(R.array.fileEndingWebText)))) {
					intent = OpenFiles.getHtmlFileIntent(f);
					context.startActivity(intent);
				} else if ((checkEndsWithInStringArray(path2, context
						.getResources()
						.getStringArray(R.array.fileEndingPackage)))) {
					intent = OpenFiles.getApkFileIntent(context, f);
					context.startActivity(intent);
				} else if ((checkEndsWithInStringArray(path2, context
						.getResources().getStringArray(R.array.fileEndingAudio)))) {

					intent = OpenFiles.getAudioFileIntent(context, f);
					context.startActivity(intent);
				} else if ((checkEndsWithInStringArray(path2, context
						.getResources().getStringArray(R.array.fileEndingVideo)))) {

					intent = OpenFiles.getVideoFileIntent(context, f);
					context.startActivity(intent);
				} else if ((checkEndsWithInStringArray(path2, context
						.getResources().getStringArray(R.array.fileEndingText)))) {

					intent = OpenFiles.getTextFileIntent(context, f);
					context.startActivity(intent);
				} else if ((checkEndsWithInStringArray(path2, context
						.getResources().getStringArray(R.array.fileEndingPdf)))) {

					intent = OpenFiles.getPdfFileIntent(context, f);
					context.startActivity(intent);
				} else if ((checkEndsWithInStringArray(path2, context
						.getResources().getStringArray(R.array.fileEndingWord)))) {

					intent = OpenFiles.getWordFileIntent(context, f);
					context.startActivity(intent);
				} else if ((checkEndsWithInStringArray(path2, context
						.getResources()
						.getStringArray(R.array.fileEndingExcel)))) {

					intent = OpenFiles.getExcelFileIntent(context, f);
					context.startActivity(intent);
				} else if ((checkEndsWithInStringArray(path2, context
						.getResources().getStringArray(R.array.fileEndingPPT)))) {

					intent = OpenFiles.getPPTFileIntent(context, f);
					context.startActivity(intent);
				} else {

					Toast.makeText(
							context,
							ECloudApp.i().getResources()
									.getString(R.string.file_cannot_open),
							Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {

				Toast.makeText(
						context,
						ECloudApp.i().getResources()
								.getString(R.string.file_cannot_open),
						Toast.LENGTH_SHORT).show();
			}

		}

		/**
		 * Returns true as soon as one ending matches, and false for an empty array. Matching uses
		 * String.endsWith, so letter case must agree.
		 */
		private boolean checkEndsWithInStringArray(String checkItsEnd,
				String[] fileEndings) {
			for (String aEnd : fileEndings) {
				if (checkItsEnd.endsWith(aEnd))
					return true;
			}
			return false;
		}
	}

	// 返回上一级目录，没有上一级时关闭页面
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the back key is handled here; other keys get the default behaviour.
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			return super.onKeyDown(keyCode, event);
		}
		// While file is null, for instance before any row was tapped, a back press closes the page.
		// Otherwise the stored directory is relisted and file moves to its parent. Example: a tap
		// inside /sdcard stores /sdcard; one press lists /sdcard and moves file to /.
		if (file != null && file.getAbsolutePath() != null
				&& file.getAbsolutePath() != ROOT_PATH) {

			// Refills the activity's list in place, which is the same object the adapter draws, so
			// notifyDataSetChanged is enough to show the new folder.
			files = file.listFiles();
			files = FileUtil.sort(files);

			list.clear();
			for (int i = 0; i < files.length; i++) {
				list.add(new SDItem(files[i], files[i].getName(), false));
			}
			adapter.notifyDataSetChanged();
			file = file.getParentFile();
		} else {
			finish();
		}
		// super.onKeyDown is not called for the back key, so the default back behaviour does not
		// run on top of the navigation or finish above.
		return false;
	}

	@Override
	protected String getTAG() {
		return null;
	}

}
