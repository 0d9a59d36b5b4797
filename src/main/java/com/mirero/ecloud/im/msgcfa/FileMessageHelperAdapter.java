/*
 * Feeds an expandable list of chat file records, where each inner list of filesSearch is one group
 * headed by the year and month of its first file. Child rows are swipeable SwLin rows; mTouch,
 * showMenuTag and mapView track which row has its swiped menu open, so touching a different row
 * first returns all rows to their main screen through showMainLayout. The shared preference
 * "fileItemIscheck" switches rows between selection mode and normal mode. In selection mode a tap
 * toggles the checkbox, updates the model, starts FileValidThread and reports to the listener. In
 * normal mode the button either opens the file by its extension or hands the download to the
 * listener. The cancel text deletes the file from disk, from the lists and from ChatDAO after the
 * user confirms.
 */
package com.mirero.ecloud.im.msgcfa;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mirero.ecloud.ECloudApp;
import com.mirero.ecloud.ImageViewActivity;
import com.mirero.ecloud.R;
import com.mirero.ecloud.model.ChatFileModel;
import com.mirero.ecloud.model.ChatModel;
import com.mirero.ecloud.store.ChatDAO;
import com.mirero.ecloud.utils.FileHelper;
import com.mirero.ecloud.utils.ImageUtil;
import com.mirero.ecloud.utils.OpenFiles;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FileMessageHelperAdapter extends BaseExpandableListAdapter {

	private LayoutInflater mInflater;
	private Context mContext;
	/**
	 * The outer list holds the groups and each inner list holds that group's files. getGroupView
	 * reads element 0 of each inner list, so no group may be empty; the delete handler drops a
	 * group once it empties.
	 */
	private List<List<ChatFileModel>> filesSearch;
	private SharedPreferences mPrefs;
	/**
	 * Child row time, two-digit month and day followed by hours and minutes.
	 */
	private SimpleDateFormat format = new SimpleDateFormat("MM/dd  HH:mm");
	/**
	 * Only the first 8 characters are shown by getGroupView: the four-digit year, 年, the two-digit
	 * month and 月, so groups are headed by month.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH时mm分ss秒");
	
	/**
	 * Message id to the first row view bound for it; a message id already present is not reported
	 * to addGroupView again.
	 */
	private Map<Long, View> views;
	private ChatDAO chatDAO;
	/**
	 * Read once from the login info in the constructor and used with each file's chat id to look
	 * up its ChatModel.
	 */
	private int userid;
	private ECloudApp app;

	/**
	 * download and addGroupView are called without a null check, so a listener must be set before
	 * rows are bound or clicked; onImageSelect is skipped when none is set.
	 */
	private ImageSelectListener imageSelectListener;

	public interface ImageSelectListener {
		void onImageSelect(boolean check, int position, int child, CheckBox check_box);
		void download(View vGroup, ChatFileModel model);
		void addGroupView(long messageid, View vGroup);
	}

	public void setImageSelectListener(ImageSelectListener imageSelectListener) {
		this.imageSelectListener = imageSelectListener;
	}

	public FileMessageHelperAdapter(Context context,
			List<List<ChatFileModel>> filesSearch) {
		mContext = context;
		mPrefs = context.getSharedPreferences(ECloudApp.i().getResources()
				.getString(R.string.packagename), Context.MODE_PRIVATE);
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.filesSearch = filesSearch;
		views = new HashMap<Long, View>();
		chatDAO = ChatDAO.getInstance();
		app = (ECloudApp) mContext.getApplicationContext();
		userid = app.getLoginInfo().getUserid();
		mapView = new HashMap<Integer, SwLin>();
	}
	
	/**
	 * ID reported by the row whose screen last changed; it is read in startTouch only while mTouch
	 * is true, and changeScreen always sets it together with mTouch.
	 */
	private String showMenuTag;
	/**
	 * Keyed by child position only, so rows at the same child position in different groups replace
	 * each other, and a recycled view replaces the older entry.
	 */
	private Map<Integer,SwLin> mapView;
	/**
	 * Compared with SwLin.getCurrentScreen() in the row click handler; screen 1 is the swiped-open
	 * state, whose tap closes the row.
	 */
	public final int rela1 = 1;
	public final int rela2 = 2;
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return filesSearch.get(groupPosition).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	/**
	 * True after a row's screen changes, until startTouch sees the same row again or canTouch
	 * clears it; startTouch returns it to the row.
	 */
	private boolean mTouch = false;

	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		
		ChildViewHolder childViewHodler;
		if (convertView == null) {
			childViewHodler = new ChildViewHolder();
			convertView = mInflater.inflate(R.layout.child_item_file_message_layout, null);
			childViewHodler.sw = (SwLin)convertView.findViewById(R.id.layout);
			childViewHodler.ll_main = ((LinearLayout) convertView.findViewById(R.id.layout1));
			childViewHodler.img_type = ((ImageView) convertView
					.findViewById(R.id.img_type));
			childViewHodler.img_action = ((ImageView) convertView
					.findViewById(R.id.img_action));
			childViewHodler.tv_name = ((TextView) convertView
					.findViewById(R.id.tv_name));
			childViewHodler.tv_size = ((TextView) convertView
					.findViewById(R.id.tv_size));
			childViewHodler.tv_time = ((TextView) convertView
					.findViewById(R.id.tv_time));
			childViewHodler.tv_from = ((TextView) convertView
					.findViewById(R.id.tv_from));
			childViewHodler.cb_file = (CheckBox) convertView
					.findViewById(R.id.cb_file);
			childViewHodler.btnOpen = ((Button) convertView
					.findViewById(R.id.btn_open));
			childViewHodler.tv_cancel = ((TextView) convertView
					.findViewById(R.id.tv_cancel));
			convertView.setTag(childViewHodler);
		}else{
			childViewHodler = (ChildViewHolder) convertView.getTag();
		}
		
		// The swipe row, row layout and cancel text are retagged on every bind because a recycled
		// view may now show a different child.
		childViewHodler.sw.setTag(childPosition);
		final SwLin rowSw = childViewHodler.sw;
		mapView.put(childPosition, childViewHodler.sw);
		childViewHodler.sw.setScreenListener(new SwLin.ScreenListener() {
				@Override
				public boolean startTouch(String ID) {
					
					// If another row's menu is open, every row is reset and true is returned. If
					// the same row is touched again, the flag is cleared and false is returned.
					// With no open menu, false is returned unchanged.
					if(mTouch ){
						if(showMenuTag.equals(ID)){
							mTouch = false;
						}else{
							int preint = Integer.parseInt(showMenuTag);
							showMainLayout();
						}
					}
					return mTouch;
				}
			
				@Override
				public void changeScreen(int screen, String ID) {
					// Screen 1 hides the open button and screen 0 shows it; both record the row's
					// ID and set mTouch.
					if(screen == 1 ){
						rowSw.findViewById(R.id.btn_open).setVisibility(View.GONE);
						mTouch = true;
						showMenuTag = ID;
					}
					if(screen == 0){
						rowSw.findViewById(R.id.btn_open).setVisibility(View.VISIBLE);
						mTouch = true;
						showMenuTag = ID;
					}
				}
				@Override
				public void canTouch(boolean isTouch) {
					System.out.println("canTouch:"+isTouch);
					mTouch = false;
				}
		});
		final LinearLayout ll_main = childViewHodler.ll_main;
		//用于设置subtag，保证listview绘制item的时候保持正确
		ll_main.setTag(childPosition);
		childViewHodler.tv_cancel.setTag(childPosition);
		final ChatFileModel model = filesSearch.get(groupPosition).get(
				childPosition);
		ll_main.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Walks two parents up, from ll_main through the swipe row to the inflated row
				// root that carries the ChildViewHolder tag. Changing the layout nesting breaks
				// this cast.
				ViewGroup swipeRow = (ViewGroup) v.getParent();
				ViewGroup rowView = (ViewGroup) swipeRow.getParent();
				final ChildViewHolder holder = (ChildViewHolder) rowView.getTag();
				final boolean isCheckBoxShow = mPrefs.getBoolean("fileItemIscheck", false);
				if (!isCheckBoxShow) {
					// In normal mode a tap on an open row closes it and restores the open button
					// unless the checkbox is showing, then returns early without hiding the
					// keyboard. A tap on a closed row resets all rows.
					if(holder.sw.getCurrentScreen() == rela1){
						if(!holder.cb_file.isShown()){
							holder.btnOpen.setVisibility(View.VISIBLE);
						}
						holder.sw.showScreen(0);
						return;
					}else{
						showMainLayout();
					}
				} else {
					// The tap lands on the row rather than the checkbox, so the state is flipped
					// by hand. The model is updated, and validation starts only when the file
					// becomes selected.
					boolean ischecked = !holder.cb_file.isChecked();
					holder.cb_file.setChecked(ischecked);
					filesSearch.get(groupPosition).get(childPosition).setSelect(ischecked);
					if(ischecked){
							new FileMessageHelperActivity.FileValidThread(filesSearch.get(groupPosition).get(childPosition)).start();
					}
					if (imageSelectListener != null) {
						imageSelectListener.onImageSelect(filesSearch.get(groupPosition).get(childPosition).isSelect(), 
							groupPosition, childPosition, holder.cb_file);
					}
				}
				hideSoftInput();
			}
		});
		// On first sight of a message id the row view is cached and handed to the listener, which
		// uses it as the target for download updates.
		long messageid = model.getMessageid();
		if (!views.containsKey(messageid)) {
			views.put(messageid, convertView);
			imageSelectListener.addGroupView(messageid, convertView);// 缓存group view
		}
		String fileName = model.getFileName();
		childViewHodler.img_type.setBackgroundResource(ImageUtil.getFileIcon(
				fileName,app));
		childViewHodler.tv_name.setText(fileName);
		childViewHodler.tv_size.setText(ECloudApp.i().getResources().getString(R.string.file_size) + "    "
				+ FileHelper.getFormatSize(model.getFileSize()));
		// Sender time is stored in seconds; multiplying by 1000 gives the milliseconds Date
		// expects, so 60 becomes 60000.
		long time = model.getSenderTime() * 1000l;
		String strTime = format.format(new Date(time));
		childViewHodler.tv_time.setText(strTime);
		model.isSelect();
		childViewHodler.cb_file.setChecked(model.isSelect());
		// Visibility is reapplied on every bind so a recycled row matches the current mode: the
		// checkbox in selection mode, the open button otherwise.
		if (mPrefs.getBoolean("fileItemIscheck", false)) {
			childViewHodler.cb_file.setVisibility(View.VISIBLE);
			childViewHodler.btnOpen.setVisibility(View.GONE);
		} else {
			childViewHodler.cb_file.setVisibility(View.GONE);
			childViewHodler.btnOpen.setVisibility(View.VISIBLE);
		}
		String id = model.getChatid();
		// One DAO lookup per bind; a chat type of 1 gets the group label, and every other type
		// gets the plain "from" label.
		ChatModel chatModel = chatDAO.getChatModel(id, userid);
		if (chatModel.getChattype() == 1)
			childViewHodler.tv_from.setText(ECloudApp.i().getString(R.string.file_from_group) + "："
					+ chatModel.getSubject());
		else
			childViewHodler.tv_from.setText(ECloudApp.i().getString(R.string.file_from) + "："
					+ chatModel.getSubject());
		
		// The click handler below decides between opening and downloading by comparing this
		// displayed text, so the text must stay in step with the download state.
		if (model.isDownload()) {
			childViewHodler.btnOpen.setText(ECloudApp.i().getString(R.string.open));
		} else {
			childViewHodler.btnOpen.setText(ECloudApp.i().getString(R.string.down));
		}

		childViewHodler.btnOpen.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Three parents up, from the button to the row root that holds the
				// ChildViewHolder.
				View vGroup = (View) ((ViewGroup) (v.getParent()).getParent())
						.getParent();
				ChildViewHolder childHodler = (ChildViewHolder) vGroup.getTag();
				CharSequence btnText = childHodler.btnOpen.getText();

				if (ECloudApp.i().getString(R.string.open).equals(btnText)) {
					open(filesSearch.get(groupPosition).get(childPosition));
				} else {
					imageSelectListener.download(vGroup, filesSearch.get(groupPosition).get(childPosition));
				}
			}
		});
		childViewHodler.tv_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						mContext);
				builder.setTitle(ECloudApp.i().getString(R.string.hint));
				builder.setMessage(ECloudApp.i().getString(R.string.confirm_file_delete));
				builder.setPositiveButton(ECloudApp.i().getString(R.string.delete_lable),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// The delete order is the disk file, then the child, then the
								// group once it empties, then the database record and a refresh.
								// groupPosition and childPosition are the values captured when
								// this row was bound.
								dialog.dismiss();
								ChatFileModel fileModel = filesSearch.get(groupPosition).get(childPosition);
								File f = new File(fileModel.getFilePath());
								f.delete();
								filesSearch.get(groupPosition).remove(childPosition);
								if (filesSearch.get(groupPosition).isEmpty()) {
									filesSearch.remove(groupPosition);
								}
								chatDAO.deleteChatFile(fileModel.getId());
								notifyDataSetChanged();
							}
					});
				builder.setNegativeButton(ECloudApp.i().getString(R.string.cancel), null);
				builder.show();
			}
		});
		childViewHodler.cb_file.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Two parents up, from the checkbox to the row root.
				View vGroup = (View) ((ViewGroup) v.getParent()).getParent();
				ChildViewHolder childHodler = (ChildViewHolder) vGroup.getTag();
				boolean isCheckBoxShow = mPrefs.getBoolean("fileItemIscheck",false);
				if (isCheckBoxShow) {
					// A click has already toggled the checkbox itself, so its current state is the
					// new selection; the model and the listener just follow it.
					boolean ischecked = childHodler.cb_file.isChecked();
					childHodler.cb_file.setChecked(ischecked);
					filesSearch.get(groupPosition).get(childPosition).setSelect(ischecked);
					if(ischecked){
							new FileMessageHelperActivity.FileValidThread(filesSearch.get(groupPosition).get(childPosition)).start();
					}
					if (imageSelectListener != null) {
						imageSelectListener.onImageSelect(filesSearch.get(groupPosition).get(childPosition).isSelect(),
								groupPosition, childPosition, childHodler.cb_file);
					}
				}
				hideSoftInput();
			}
		});
		return convertView;
	}
	/**
	 * A missing file only shows a toast. Otherwise the ending arrays are tried in a fixed order:
	 * image, web, package, audio, video, text, pdf, word, excel, ppt. The first match picks the
	 * intent, with images going to ImageViewActivity. If nothing matches, or any exception is
	 * thrown while building or starting the intent, a "cannot open" toast is shown.
	 */
	private void open(ChatFileModel model) {
		File f = new File(model.getFilePath());
		if (!f.exists()) {
			Toast.makeText(mContext, ECloudApp.i().getString(R.string.file_not_exist), Toast.LENGTH_SHORT)
					.show();
			return;
		}
        String file =f.toString();
        try {
        	if(checkEndsWithInStringArray(file, mContext.getResources().getStringArray(R.array.fileEndingImage))){
        		Intent i = new Intent(mContext, ImageViewActivity.class);
        		i.putExtra(ImageViewActivity.IMAGE_SOURCE_TYPE, ImageViewActivity.IMAGE_SOURCE_FILE);
        		i.putExtra(ImageViewActivity.IMAGE_SOURCE_SOURCE, model.getFilePath());
        		i.putExtra(ImageViewActivity.IMAGE_SOURCE_ID, model.getId());
				mContext.startActivity(i);
          } else if(checkEndsWithInStringArray(file, mContext.getResources().getStringArray(R.array.fileEndingWebText))){
        	  	Intent i = OpenFiles.getHtmlFileIntent(f);
				mContext.startActivity(i);
          } else if(checkEndsWithInStringArray(file, mContext.getResources().getStringArray(R.array.fileEndingPackage))){
        	  Intent i = OpenFiles.getApkFileIntent(mContext, f);
              mContext.startActivity(i);
          }else if(checkEndsWithInStringArray(file, mContext.getResources().getStringArray(R.array.fileEndingAudio))){
        	  Intent i = OpenFiles.getAudioFileIntent(mContext, f);
              mContext.startActivity(i);
          }else if(checkEndsWithInStringArray(file, mContext.getResources().getStringArray(R.array.fileEndingVideo))){
        	  Intent i = OpenFiles.getVideoFileIntent(mContext, f);
              mContext.startActivity(i);
          }else if(checkEndsWithInStringArray(file, mContext.getResources().getStringArray(R.array.fileEndingText))){
        	  Intent i = OpenFiles.getTextFileIntent(mContext, f);
	          mContext.startActivity(i);
          }else if(checkEndsWithInStringArray(file, mContext.getResources().getStringArray(R.array.fileEndingPdf))){
        	  Intent i = OpenFiles.getPdfFileIntent(mContext, f);
              mContext.startActivity(i);
          }else if(checkEndsWithInStringArray(file, mContext.getResources().getStringArray(R.array.fileEndingWord))){
        	  Intent i = OpenFiles.getWordFileIntent(mContext, f);
              mContext.startActivity(i);
          }else if(checkEndsWithInStringArray(file, mContext.getResources().getStringArray(R.array.fileEndingExcel))){
        	  Intent i = OpenFiles.getExcelFileIntent(mContext, f);
              mContext.startActivity(i);
          }else if(checkEndsWithInStringArray(file, mContext.getResources().getStringArray(R.array.fileEndingPPT))){
        	  Intent i = OpenFiles.getPPTFileIntent(mContext, f);
              mContext.startActivity(i);
          }else{
        	  Toast.makeText(mContext, ECloudApp.i().getString(R.string.file_cannot_open), Toast.LENGTH_SHORT).show();
          }
        } catch (Exception e) {
            Toast.makeText(mContext, ECloudApp.i().getString(R.string.file_cannot_open), Toast.LENGTH_SHORT).show();
        }
	}
	  /**
	   * A plain, case-sensitive endsWith check. Returns true on the first matching ending and
	   * false for an empty array.
	   */
	  private boolean checkEndsWithInStringArray(String checkItsEnd,String[] fileEndings) {
	        for (String aEnd : fileEndings) {
	            if (checkItsEnd.endsWith(aEnd))
	                return true;
	        }
	        return false;
	    }
	/**
	 * Needs mContext to be an Activity that has a focused view; otherwise the exception is caught
	 * and only printed.
	 */
	private void hideSoftInput() {
		try {
			InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(((Activity) mContext).getCurrentFocus()
					.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return filesSearch.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return filesSearch.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return filesSearch.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		
		// The header text comes from the first file of the group, so it depends on that inner list
		// being non-empty.
		GroupViewHolder groupViewHodler;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.group_item_layout, null);
			groupViewHodler = new GroupViewHolder();
			groupViewHodler.mGroupTime = (TextView) convertView.findViewById(R.id.file_time);
			convertView.setTag(groupViewHodler);
		}else{
			groupViewHodler = (GroupViewHolder) convertView.getTag();
		}
		
		long longtime = filesSearch.get(groupPosition).get(0).getSenderTime() * 1000l;
		groupViewHodler.mGroupTime.setText(sdf.format(new Date(longtime)).substring(0, 8));
		System.out.println("" + filesSearch.get(groupPosition).get(0).getSenderTime());
		return convertView;
	}

	private class ChildViewHolder {
		TextView tv_name, tv_time, tv_size, tv_from, tv_cancel;
		ImageView img_type, img_action;
		CheckBox cb_file;
		Button btnOpen;
		LinearLayout ll_main;
		SwLin sw;
	}
	
	private class GroupViewHolder{
		TextView mGroupTime;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are bare positions, which change when files are deleted, so they are declared
		// unstable.
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/** 将所有滑动项恢复到主界面 */
	public void showMainLayout() {
		// Returns each row recorded in mapView to screen 0, its main layout.
		for (Integer  siID : mapView.keySet()) {
			mapView.get(siID).showScreen(0);
		}
	}
	private float downX, downY;
	private Animation scale, scalegone;
	private boolean isBtnOpenShow = true;
}
