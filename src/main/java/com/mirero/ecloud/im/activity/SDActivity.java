/*
 * Lets the user browse external storage folder by folder, open a file in a viewer app chosen by
 * its ending, and forward one file or a batch of files to ForwardActivity. onCreate lists the
 * storage root into list. The activity and every MyAdapter it builds share that one list object,
 * so a folder opened by a row click changes the same list that the back key and the batch forward
 * button later read. The file field records which folder the back key lists: each row click stores
 * the clicked item's parent, and each back press lists that folder and then moves up one level.
 * The function button swaps between a normal adapter and a batch adapter over the same list.
 */
package com.mirero.ecloud.im.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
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
import java.util.Map;

public class SDActivity extends BaseActivity {

	/**
	 * Single list shared with each MyAdapter as its items, so folder changes made in the adapter
	 * show up here without copying.
	 */
	private List<SDItem> list;
	private ListView listView;
	/**
	 * Folder the next back press lists; null until the first row click, in which case back closes
	 * the screen.
	 */
	private File file;
	private MyAdapter adapter;
	private LinearLayout layoutButton;
	private TextView forwarding;
	/**
	 * Most recent listing read from disk; it is null when storage is not mounted.
	 */
	private File[] files;
	private TextView empty_file;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.file_sd);

		listView = (ListView) findViewById(R.id.sd_listview);
		layoutButton = (LinearLayout) findViewById(R.id.sd_layout_button);
		forwarding = (TextView) findViewById(R.id.sd_forward);
		empty_file = (TextView) findViewById(R.id.empty_file);

		initHeader();
		setTopTitle(R.string.file_selection);
		setFunctionText(getString(R.string.batch));
		forwarding.setOnClickListener(new View.OnClickListener() {

			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				// Only files can be selected, because batch rows for folders hide their checkbox,
				// so every map here describes a file.
				ArrayList<Map<String, Object>> mapList = new ArrayList<Map<String, Object>>();
				if (list != null) {
					for (SDItem sdi : list) {
						if (sdi.isSelected()) {

							Map<String, Object> map = new HashMap<String, Object>();
							map.put("value", sdi.getFile().getAbsolutePath());
							// The length is cast to int before it is stored under "filesize".
							map.put("filesize", (int)sdi.getFile().length());
							map.put("name", sdi.getFile().getName());
							map.put("url", "");
							mapList.add(map);

						}

					}
					// With nothing selected the click does nothing and no screen is opened.
					if(mapList.size()<1){
						return;
					}
					Intent intent = new Intent(SDActivity.this,ForwardActivity.class);
					intent.putExtra("contentType", 4);
					// The ArrayList of HashMaps is passed as a Serializable extra under
					// "batch_forward", with the same content type as a single-file forward.
					intent.putExtra("batch_forward", mapList);
					SDActivity.this.startActivity(intent);
				}

			}
		});
		files = getFiles();
		list = new ArrayList<SDItem>();
		// The null check lets an unmounted card produce an empty list instead of a crash.
		for (int i = 0; files != null && i < files.length; i++) {

			list.add(new SDItem(files[i], files[i].getName(), false));
		}
		adapter = new MyAdapter(this, list,false);
		listView.setAdapter(adapter);
	}

	@Override
	protected void call() {
		super.call();
		// The mode comes from the button's current text: batch text switches to selection mode,
		// and any other text switches back.
		if (getString(R.string.batch).equals(funTextButton.getText())) {
			layoutButton.setVisibility(View.VISIBLE);
			setFunctionText(getString(R.string.cancel));
			// The new adapter wraps the same list, so the current folder and each SDItem's
			// selected flag carry over between modes.
			adapter = new MyAdapter(this, list,true);
			listView.setAdapter(adapter);
		} else {
			layoutButton.setVisibility(View.GONE);
			setFunctionText(getString(R.string.batch));
			adapter = new MyAdapter(this, list,false);
			listView.setAdapter(adapter);

		}

	}

	/**
	 * Returns null when storage is not mounted; otherwise it returns one unselected SDItem per
	 * entry in the sorted storage root.
	 */
	private List<SDItem> getContent() {
		List<SDItem> item = null;
		String sd_status = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(sd_status)) {
			item = new ArrayList<SDItem>();
			File sdcard = Environment.getExternalStorageDirectory();
			File[] str = sdcard.listFiles();
			str = FileUtil.sort(str);
			Log.e("long",""+str.length);
			for (int i = 0; i < str.length; i++) {
				item.add(new SDItem(str[i], str[i].getName(), false));
			Log.e("long",str[i].getName());
			}
		}
		return item;
	}

	/**
	 * Returns the sorted entries of the external storage root, or null when the storage state is
	 * anything other than mounted.
	 */
	private  File[] getFiles() {
		File[] files = null;
		String sd_status = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(sd_status)) {
			File sdcard = Environment.getExternalStorageDirectory();
			files = sdcard.listFiles();
			files = FileUtil.sort(files);
			files = FileUtil.sort(files);

		}
		return files;
	}

	// Back key shows the remembered folder and moves up one level, or closes at the top
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			File file = SDActivity.this.file;
			// Above the storage root, or at "/", whose name is empty, the screen closes instead of
			// listing.
			if (file != null && !file.getName().equals("") && !file.equals(Environment.getExternalStorageDirectory().getParentFile())) {
				files = file.listFiles();
				files = FileUtil.sort(files);
				list.clear();
				for (int i = 0; i < files.length; i++) {
					list.add(new SDItem(files[i], files[i].getName(), false));
				}

				adapter.notifyDataSetChanged();
				// Example: at the root R, clicking folder R/A sets file to R. Back lists R and
				// sets file to R's parent, and the next back matches that parent and finishes.
				SDActivity.this.file = file.getParentFile();
			} else
				finish();
		}
		return false;
	}

	/**
	 * Builds one row per SDItem; isBatch is fixed for the adapter's lifetime, which is why call()
	 * builds a fresh adapter to switch modes.
	 */
	class MyAdapter extends BaseAdapter {

		private Context context;
		private List<SDItem> items;
		private boolean isBatch;

		public MyAdapter(Context context, List<SDItem> items, boolean isBatch) {
			super();
			this.context = context;
			this.items = items;
			this.isBatch = isBatch;
		}

		class ViewHolder {
			ImageView img;
			TextView fileName;
			CheckBox cb;
			Button forward;
			TextView filetime;
			TextView fileSize;
		}
		/**
		 * Shows month/day, two spaces, then 24-hour time, with no year.
		 */
		private SimpleDateFormat format = new SimpleDateFormat("MM/dd  HH:mm");

		/**
		 * Swaps only the reference; a caller still has to ask for a redraw.
		 */
		public void update(List<SDItem> items) {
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			View vi = null;
			// Recycled rows reuse the ViewHolder stored in the tag, so every field below must be
			// reset on each bind to clear values left by a previous item.
			if (convertView == null) {
				holder = new ViewHolder();
				vi = LayoutInflater.from(context).inflate(R.layout.item_sd, null);
				holder.img = (ImageView) vi.findViewById(R.id.item_img);
				holder.fileName = (TextView) vi.findViewById(R.id.item_title);
				holder.forward = (Button) vi.findViewById(R.id.item_forward);
				holder.filetime = (TextView) vi.findViewById(R.id.item_time);
				holder.cb = (CheckBox) vi.findViewById(R.id.item_cb);
				holder.fileSize = (TextView) vi.findViewById(R.id.item_size);
				vi.setTag(holder);

			} else {
				vi = convertView;
				holder = (ViewHolder) vi.getTag();

			}
			final SDItem item = items.get(position);
			if (item.getFile().isDirectory()) {
				holder.img.setBackgroundResource(R.drawable.folder_);
				holder.forward.setVisibility(View.GONE);
				holder.fileSize.setVisibility(View.GONE);
				holder.filetime.setVisibility(View.GONE);
			} else {
				String fileName = item.getFile().getName();
				holder.img.setBackgroundResource(ImageUtil.getFileIcon(fileName, context));
				holder.forward.setVisibility(View.VISIBLE);
				holder.fileSize.setVisibility(View.VISIBLE);
				holder.filetime.setVisibility(View.VISIBLE);
				holder.fileSize.setText(ECloudApp.i().getResources().getString(R.string.file_size) + "    " + FileHelper.getFormatSize(item.getFile().length()));
				holder.filetime.setText(format.format(new Date(item.getFile().lastModified())));
			}
			holder.fileName.setText(item.getFile().getName());
			holder.cb.setChecked(item.isSelected());
			// The checkbox ignores touches, so a row click is the only way to toggle it and keep
			// the SDItem flag in step.
			holder.cb.setClickable(false);
			// Batch mode overrides the visibility set above, hiding the per-row forward button
			// even for files.
			if (isBatch) {
				if (item.getFile().isDirectory()) {
					holder.cb.setVisibility(View.GONE);
				} else {
					holder.cb.setVisibility(View.VISIBLE);
				}

				holder.forward.setVisibility(View.GONE);
			} else {
				holder.cb.setVisibility(View.GONE);
			}
			// A new listener is set on each bind so it captures the item now at this position, not
			// the one a recycled row last showed.
			holder.forward.setOnClickListener(new View.OnClickListener() {

				@SuppressLint("NewApi")
				@Override
				public void onClick(View v) {
					if (item.getFile().isFile()) {
						Intent intent = new Intent(SDActivity.this,ForwardActivity.class);
						intent.putExtra("contentType", 4);
						intent.putExtra("value", item.getFile().getAbsolutePath());
						intent.putExtra("filesize", (int)item.getFile().length());
						intent.putExtra("name", item.getFile().getName());
						intent.putExtra("url", "");
						SDActivity.this.startActivity(intent);
					}
				}
			});
			vi.setOnClickListener(new View.OnClickListener() {

				@SuppressLint("NewApi")
				@Override
				public void onClick(View v) {
					if (isBatch) {
						// The checkbox and the SDItem are toggled together; the flag on the SDItem
						// is what survives recycling and what the forward button reads.
						if (!items.get(position).getFile().isDirectory()) {
							CheckBox cb = (CheckBox) v.findViewById(R.id.item_cb);
							boolean wasChecked = cb.isChecked();
							cb.setChecked(!wasChecked);
							items.get(position).setSelected(!wasChecked);
						}
						// Set for every click, file or folder, so the back key will return to the
						// folder being shown now.
						file = items.get(position).getFile().getParentFile();
						if(items.get(position).getFile().isDirectory() && items.get(position).getFile().listFiles()!=null && items.get(position).getFile().listFiles().length >0){
						
							if(items.get(position).getFile().listFiles()!=null && items.get(position).getFile().listFiles().length >0){
							File[] files_ = items.get(position).getFile().listFiles();
							FileUtil.sort(files_);
							// Clearing items also clears the activity's list, since both name the
							// same object, so selections in the old folder are dropped.
							items.clear();
							for (int i = 0; i < files_.length; i++) {
								items.add(new SDItem(files_[i], files_[i].getName(), false));

							}
						
							notifyDataSetChanged();
							}
						}else
							if(items.get(position).getFile().isDirectory()){
								Toast.makeText(context, "空文件夹", Toast.LENGTH_SHORT).show();
							}
					} else {
						file = items.get(position).getFile().getParentFile();
								
						if (items.get(position).getFile().isDirectory() && items.get(position).getFile().listFiles()!=null && items.get(position).getFile().listFiles().length >0) {
							
							if(items.get(position).getFile().listFiles()!=null && items.get(position).getFile().listFiles().length >0){
							File[] files_ = items.get(position).getFile().listFiles();
							FileUtil.sort(files_);
							items.clear();
							for (int i = 0; i < files_.length; i++) {
								items.add(new SDItem(files_[i], files_[i].getName(), false));

							}

							notifyDataSetChanged();
							}
						}else
							if(items.get(position).getFile().isDirectory()){
								Toast.makeText(context, "空文件夹", Toast.LENGTH_SHORT).show();
							}else{
								// Outside batch mode a click on a plain file opens it; in batch
								// mode it only toggles selection.
								open(items.get(position));
							}

					}

				}
			});
			return vi;
		}
		 /**
		  * Shows a not-found toast for a missing file; otherwise it picks a viewer intent from the
		  * file's ending and starts it.
		  */
		 private void open(SDItem item) {
				
		        File f = item.getFile();
					if (!f.exists()) {

						Toast.makeText(context, ECloudApp.i().getResources().getString(R.string.file_not_exist), Toast.LENGTH_SHORT).show();

					} else {
						String name = f.toString();

						try {
							Intent intent;
							// The full path is tested against each ending array in this fixed
							// order, and the first array that matches decides the intent.
							// String.endsWith is case-sensitive, so an ending that differs only in
							// letter case falls through to the cannot-open toast.
							if (checkEndsWithInStringArray(name, context.getResources().getStringArray(R.array.fileEndingImage))) {
								intent = OpenFiles.getImageFileIntent(context, f);
								context.startActivity(intent);

							} else if (checkEndsWithInStringArray(name, context.getResources().getStringArray(R.array.fileEndingWebText))) {
								intent = OpenFiles.getHtmlFileIntent(f);
								context.startActivity(intent);
							} else if (checkEndsWithInStringArray(name, context.getResources().getStringArray(R.array.fileEndingPackage))) {
								intent = OpenFiles.getApkFileIntent(context,f);
								context.startActivity(intent);

							} else if (checkEndsWithInStringArray(name, context.getResources().getStringArray(R.array.fileEndingAudio))) {
								intent = OpenFiles.getAudioFileIntent(context,f);
								context.startActivity(intent);
							} else if (checkEndsWithInStringArray(name, context.getResources().getStringArray(R.array.fileEndingVideo))) {
								intent = OpenFiles.getVideoFileIntent(context,f);
								context.startActivity(intent);
							} else if (checkEndsWithInStringArray(name, context.getResources().getStringArray(R.array.fileEndingText))) {
								intent = OpenFiles.getTextFileIntent(context,f);
								context.startActivity(intent);
							} else if (checkEndsWithInStringArray(name, context.getResources().getStringArray(R.array.fileEndingPdf))) {
								intent = OpenFiles.getPdfFileIntent(context,f);
								context.startActivity(intent);
							} else if (checkEndsWithInStringArray(name, context.getResources().getStringArray(R.array.fileEndingWord))) {
								intent = OpenFiles.getWordFileIntent(context,f);
								context.startActivity(intent);
							} else if (checkEndsWithInStringArray(name, context.getResources().getStringArray(R.array.fileEndingExcel))) {
								intent = OpenFiles.getExcelFileIntent(context,f);
								context.startActivity(intent);
							} else if (checkEndsWithInStringArray(name, context.getResources().getStringArray(R.array.fileEndingPPT))) {
								intent = OpenFiles.getPPTFileIntent(context,f);
								context.startActivity(intent);
							} else {
								Toast.makeText(context, ECloudApp.i().getResources().getString(R.string.file_cannot_open), Toast.LENGTH_SHORT).show();
							}

						} catch (Exception e) {

							Toast.makeText(context, ECloudApp.i().getResources().getString(R.string.file_cannot_open), Toast.LENGTH_SHORT).show();
						}

					}

				}

			/**
			 * Returns true on the first ending the string ends with, and false for an empty array.
			 */
			private boolean checkEndsWithInStringArray(String checkItsEnd, String[] fileEndings) {

				for (String aEnd : fileEndings) {
					if (checkItsEnd.endsWith(aEnd))
						return true;
				}
				return false;
			}
	}

	@Override
	protected String getTAG() {
		return null;
	}

}
