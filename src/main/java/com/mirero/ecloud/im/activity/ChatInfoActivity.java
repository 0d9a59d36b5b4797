/*
 * Shows and edits the settings of one conversation: its member grid, name, pin, notice-hiding and
 * contact toggles, media and search links, clearing history, reporting and leaving a group.
 * onCreate restores chatid, chattype and subject first, because the controller setup and the views
 * built in initView both depend on them. IMChatInfoController does the work and reports back
 * through the ChatInfoScreen callbacks near the end (setTop, setAddContact, removeMember,
 * quitGroup, dismissProgress, updateGridView). listData is shared: the grid adapter displays it
 * and getListData hands the same list out. Several flows close the screen with a result extra
 * "finish" set to true.
 */
package com.mirero.ecloud.im.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.mirero.ecloud.BaseActivity;
import com.mirero.ecloud.ChatSettingActivity;
import com.mirero.ecloud.ECloudApp;
import com.mirero.ecloud.R;
import com.mirero.ecloud.component.MemberGridView;
import com.mirero.ecloud.controller.ChatContactSelectController;
import com.mirero.ecloud.controller.IMChatInfoController;
import com.mirero.ecloud.im.activity.adapter.ChatMemberListAdapter;
import com.mirero.ecloud.im.data.Contact;
import com.mirero.ecloud.im.msgcfa.FileMessageHelperActivity;
import com.mirero.ecloud.im.msgcfa.ImageMessageListActivity;
import com.mirero.ecloud.model.ChatMemberModel;
import com.mirero.ecloud.service.AlbumContentObserver;
import com.mirero.ecloud.store.ChatDAO;
import com.mirero.ecloud.ui.ChatContactSelectScreen;
import com.mirero.ecloud.ui.ChatInfoScreen;

import java.util.ArrayList;
import java.util.List;

public class ChatInfoActivity extends BaseActivity implements
		ChatInfoScreen,
		ChatContactSelectScreen {

	private ChatMemberListAdapter chatMemberListAdapter;
	private MemberGridView member_GridView;
	private RelativeLayout common_group_view, vReport,
			chat_group_rename;
	private View add_contant_divideLine, chat_hide_divideLine;
	private RelativeLayout new_view, chat_top_view, chat_image_view,
			chat_bg_view, chat_file_view, delete_recode_view,
			check_recode_view;
	private RelativeLayout rl_image_view;// 图片
	private RelativeLayout rl_file_view;// 文件
	private RelativeLayout rl_search_view; // 搜索
	private ProgressDialog progressDialog;
	private ToggleButton topButton;
	/**
	 * Last pin state reported through setTop; it is passed to controller.changeTop on each toggle
	 * click.
	 */
	private boolean isTop = false;
	private TextView addContactName, group_name_tv;
	private ToggleButton newNoticeButton, addContactButton;
	/**
	 * Last value reported through setAddContact; a click asks the controller for the opposite
	 * state.
	 */
	private boolean isAdded = false;
	/**
	 * True while the grid is in member-removal mode, where tapping a member removes it instead of
	 * opening its info.
	 */
	private boolean isDeleteStatus = false;
	private Button quitButton;
	/**
	 * Backing list of the member grid adapter, filled through the controller; besides members it
	 * holds action cells told apart by getItemtype (1 to 5).
	 */
	private List<ChatMemberModel> listData = new ArrayList<ChatMemberModel>();
	/**
	 * Member whose removal was requested; the removeMember callback takes it out of listData once
	 * the controller reports back.
	 */
	private ChatMemberModel removeMember;
	private IntentFilter intentFilter;
	private GetUserIdsReceiver getUserIdsReceiver;
	private IMChatInfoController controller;
	/**
	 * Conversation kind read from the extras: 1 shows the rename and quit controls, 2 hides the
	 * notice-hiding and add-contact rows; defaults to 0 when the extra is missing.
	 */
	private int chattype;
	public static final String TAG = "ChatInfoActivity";
	/**
	 * Request codes checked in onActivityResult; ADD_GROUP_MEMBER is also handed to the
	 * contact-select controller.
	 */
	private static final int UPDATE_GROUP_SUBJECT = 1;
	private static final int ADD_GROUP_MEMBER = 2;
	private static final int USER_IFON = 3;
	private ProgressBar chat_info_more_Progress;
	/**
	 * Whether the grid currently shows every member (item type 4) or the shorter list (item type
	 * 5); reused on each reload so the view mode is kept.
	 */
	private boolean isAll = false;
	private ChatContactSelectController selectcController;
	/**
	 * Start as empty strings, but getStringExtra returns null when an extra is absent, so subject
	 * is always checked with TextUtils.isEmpty before display.
	 */
	private String chatid = "", subject = "";
	private AlbumContentObserver albumDownListener;

	// 相册下载更新广播
	private Handler albumUpdateHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Called for album content changes reported through the observer registered in
			// onCreate; it only redraws the grid and does not reload members.
			chatMemberListAdapter.notifyDataSetChanged();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.im_chat_info_screen);
		// After process recreation the saved state wins over the launch intent, so values set
		// later (such as a renamed subject) survive.
		if (savedInstanceState != null) {
			chatid = savedInstanceState.getString("chatid");
			chattype = savedInstanceState.getInt("chattype");
			subject = savedInstanceState.getString("subject");
		} else {
			Intent intent = getIntent();
			chatid = intent.getStringExtra("chatid");
			subject = intent.getStringExtra("subject");
			chattype = intent.getIntExtra("chattype", 0);
		}
		// The controller is set up before the views are built, and loadMember runs only after
		// initGridView has created the adapter that shows the results.
		controller = new IMChatInfoController(this, this);
		controller.initialize(userid, usercode, chatid, chattype);
		selectcController = new ChatContactSelectController(
				this, null, null, this);
		selectcController.initialization(ADD_GROUP_MEMBER, chattype, "");
		initTitleView();
		initGridView();
		initView();
		controller.loadMember();
		albumDownListener = new AlbumContentObserver(albumUpdateHandler);
		// Observes the album URI including descendants; it is unregistered in onDestroy so the
		// handler is not called after the screen is gone.
		getContentResolver().registerContentObserver(
				Contact.Contacts.CONTENT_URI_ALBUM, true, albumDownListener);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// 输入保存信息
		outState.putString("chatid", chatid);
		outState.putString("subject", subject);
		outState.putInt("chattype", chattype);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK is handled; cancelled sub-screens leave the state unchanged.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case UPDATE_GROUP_SUBJECT:
				// The rename screen returns the new subject, which also becomes the subject back()
				// reports to the caller.
				subject = data.getStringExtra("subject");
				if (TextUtils.isEmpty(subject)) {
					group_name_tv.setText(getResources().getString(
							R.string.no_name));
				} else {
					group_name_tv.setText(subject);
				}
				break;

			case ADD_GROUP_MEMBER:
				int newChattype = data.getIntExtra("chattype", chattype);
				// When the selection changes the chat type, this screen and the old chat are
				// replaced: CLEAR_TOP brings ChatActivity forward with the returned chatid, and
				// the "finish" result tells the caller to close. With an unchanged type only the
				// member grid is reloaded.
				if (newChattype != chattype) {
					Intent chatintent = new Intent();
					chatintent.putExtra("finish", true);
					setResult(RESULT_OK, chatintent);
					chatid = data.getStringExtra("chatid");
					Intent intent = new Intent(ChatInfoActivity.this,
							ChatActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("chatid", chatid);
					intent.putExtra("chattype", newChattype);
					startActivity(intent);
					finish();
				} else {
					controller.reloadGroupMenber(isAll, false,
							chat_info_more_Progress);
				}
				break;
			case USER_IFON: {
				Intent chatintent = new Intent();
				chatintent.putExtra("finish", true);
				setResult(RESULT_OK, chatintent);
				finish();
				break;
			}

			// 100 is the request code used for ChatSettingActivity from the chat background row;
			// any OK result there closes this screen.
			case 100:
				finish();
				break;

			}

		}
	}

	/**
	 * Sends the possibly renamed subject back to the caller; onKeyDown routes the Back key here
	 * instead of the default finish.
	 */
	protected void back() {
		Intent intent = new Intent(this, ChatActivity.class);
		intent.putExtra("subject", subject);
		setResult(RESULT_OK, intent);
		finish();
	}

	private void initTitleView() {
		initHeader();
		hiddenFunctionButton();
		String text = getResources().getString(R.string.chat_info_lable);
		setTopTitle(text);
	}

	private void initGridView() {
		member_GridView = (MemberGridView) findViewById(R.id.member_item_gv);
		chat_info_more_Progress = (ProgressBar) findViewById(R.id.chat_info_more_Progress);
		chatMemberListAdapter = new ChatMemberListAdapter(this, listData);
		member_GridView.setAdapter(chatMemberListAdapter);
		member_GridView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The tapped cell's item type picks the action: 1 broadcasts the member
						// ids and closes, 2 toggles removal mode, 3 leaves removal mode, 4 expands
						// to all members, 5 collapses, anything else is a real member.
						ChatMemberModel member = listData.get(position);
						if (member.getItemtype() == 1) {
							Intent intent = new Intent();
							intent.setAction("com.zx.huaxia.contactrecevier.action");
							intent.putExtra("chatid", chatid);
							List<ChatMemberModel> data = ChatDAO.getInstance()
									.loadChatMember(chatid);
							ArrayList<Integer> userids = new ArrayList<Integer>();
							// With no stored members, chatid itself is parsed as a user id and
							// paired with the logged-in user; Integer.parseInt throws for a
							// non-numeric chatid.
							if (data.size() == 0) {
								userids.add(Integer.parseInt(chatid));
								userids.add(ECloudApp.i().getLoginInfo()
										.getUserid());
							} else {

								for (ChatMemberModel chatMemberModel : data) {
									userids.add(chatMemberModel.getUserid());
								}
							}
							intent.putIntegerArrayListExtra("userids", userids);
							sendBroadcast(intent);
							finish();
						} else if (member.getItemtype() == 2) { // 删除
							// Tapping the delete cell a second time leaves removal mode, so it
							// acts as a toggle.
							if (isDeleteStatus) {
								resetMemberView();
								isDeleteStatus = false;
							} else {
								isDeleteStatus = true;
								chatMemberListAdapter
										.setDeleteStatus(isDeleteStatus);
								controller.reloadGroupMenber(isAll,
										isDeleteStatus, chat_info_more_Progress);
							}
						} else if (member.getItemtype() == 3) {
							resetMemberView();
						} else if (member.getItemtype() == 4) {
							chat_info_more_Progress.setVisibility(View.VISIBLE);
							controller.reloadGroupMenber(true, isDeleteStatus,
									chat_info_more_Progress);
							// isAll is updated after the reload call, but the new value is passed
							// explicitly so the reload uses it.
							isAll = true;
						} else if (member.getItemtype() == 5) {
							controller.reloadGroupMenber(false,
									isDeleteStatus, chat_info_more_Progress);
							isAll = false;
						} else {
							if (isDeleteStatus) {
								// userid is inherited from the base activity; removing yourself is
								// refused with a toast and no controller call.
								if (member.getUserid() == userid) {
									Toast.makeText(
											ChatInfoActivity.this,
											getResources()
													.getString(
															R.string.Remove_self_not_allowed),
											Toast.LENGTH_SHORT).show();
								} else {
									removeMember = member;
									controller.removeMember(member.getUserid());
								}
							} else {
								Intent intent = new Intent();
								intent.setAction("com.zx.huaxia.oauerinfo.action");
								intent.putExtra("userid", member.getUserid());
								sendBroadcast(intent);
							}
						}
					}
				});
	}

	/**
	 * 重置群成员占位
	 */
	private void resetMemberView() {
		// Leaves removal mode and reloads with the current isAll so the expanded or collapsed view
		// is kept.
		isDeleteStatus = false;
		chatMemberListAdapter.setDeleteStatus(isDeleteStatus);
		controller.reloadGroupMenber(isAll, isDeleteStatus,
				chat_info_more_Progress);
	}

	private void initView() {
		addContactName = (TextView) findViewById(R.id.add_contant_name);
		chat_group_rename = (RelativeLayout) findViewById(R.id.chat_group_rename);
		delete_recode_view = (RelativeLayout) findViewById(R.id.delete_recode_view);
		vReport = (RelativeLayout) findViewById(R.id.vReport);
		rl_image_view = (RelativeLayout) findViewById(R.id.rl_image);
		rl_file_view = (RelativeLayout) findViewById(R.id.rl_file);
		rl_search_view = (RelativeLayout) findViewById(R.id.rl_search);
		chat_hide_divideLine = findViewById(R.id.chat_hide_divideLine);
		rl_image_view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ChatInfoActivity.this,
						ImageMessageListActivity.class);
				intent.putExtra("chatid", chatid);
				ChatInfoActivity.this.startActivity(intent);
			}
		});
		rl_file_view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ChatInfoActivity.this,
						FileMessageHelperActivity.class);
				intent.putExtra("chatid", chatid);
				ChatInfoActivity.this.startActivity(intent);
			}
		});
		rl_search_view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The search row and the check-record row below both call controller.checkRecord.
				controller.checkRecord();

			}
		});

		add_contant_divideLine = findViewById(R.id.add_contant_divideLine);

		// Group chats (type 1) get the rename row, which returns the new name via
		// UPDATE_GROUP_SUBJECT, and a visible quit button.
		if (chattype == 1) {
			chat_group_rename.setVisibility(View.VISIBLE);
			if (chattype == 1) {
				chat_group_rename.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(ChatInfoActivity.this,
								ChatUpdataActivity.class);
						intent.putExtra("groupid", chatid);
						intent.putExtra("subject", subject);
						startActivityForResult(intent, UPDATE_GROUP_SUBJECT);
					}
				});
				quitButton = (Button) findViewById(R.id.quitButton);
				quitButton.setVisibility(View.VISIBLE);
				quitButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						quitChat();
					}
				});
			}
			addContactName.setText(getResources().getString(
					R.string.add_contant_group));

		} else {
			addContactName.setText(getResources().getString(
					R.string.add_contant_person));
			chat_group_rename.setVisibility(View.GONE);
		}

		new_view = (RelativeLayout) findViewById(R.id.chat_hide_view);
		common_group_view = (RelativeLayout) findViewById(R.id.add_contant_view);

		// Type 2 conversations hide both the notice-hiding and add-contact rows along with their
		// dividers.
		if (chattype == 2) {
			new_view.setVisibility(View.GONE);
			common_group_view.setVisibility(View.GONE);
			chat_hide_divideLine.setVisibility(View.GONE);
			add_contant_divideLine.setVisibility(View.GONE);
		}
		topButton = (ToggleButton) findViewById(R.id.top_status_view);
		topButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passes the current pin state; the checked state is then set by the controller
				// through setTop.
				controller.changeTop(isTop);
			}
		});
		newNoticeButton = (ToggleButton) findViewById(R.id.hide_status_view);
		newNoticeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				controller.setHideStatus();

			}
		});
		addContactButton = (ToggleButton) findViewById(R.id.add_contact_status_view);
		addContactButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Requests the opposite of the last reported state; isAdded changes only when
				// setAddContact is called back.
				if (isAdded) {
					controller.addContact(false);
				} else {
					controller.addContact(true);
				}
			}
		});
		check_recode_view = (RelativeLayout) findViewById(R.id.check_recode_view);
		check_recode_view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				controller.checkRecord();
			}
		});
		chat_bg_view = (RelativeLayout) findViewById(R.id.chat_bg_view);
		chat_bg_view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent_chat = new Intent(ChatInfoActivity.this,
						ChatSettingActivity.class);
				// Started for a result so that an OK from the settings screen closes this one
				// (request code 100).
				startActivityForResult(intent_chat, 100);
			}
		});
		chat_file_view = (RelativeLayout) findViewById(R.id.chat_file_view);
		chat_file_view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent_file = new Intent(ChatInfoActivity.this,
						FileMessageHelperActivity.class);
				intent_file.putExtra("chatid", chatid);
				startActivity(intent_file);
			}
		});
		chat_image_view = (RelativeLayout) findViewById(R.id.chat_img_view);
		chat_image_view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent_image = new Intent(ChatInfoActivity.this,
						ImageMessageListActivity.class);
				intent_image.putExtra("chatid", chatid);
				startActivity(intent_image);
			}
		});
		delete_recode_view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				removeChat();
			}
		});
		vReport.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent_report = new Intent();
				// The target is resolved by action string built from the app package name,
				// carrying the report page address with chatid appended, a module title and a web
				// tag.
				intent_report.setAction(ECloudApp.i().getPackageName()
						+ ".HtmlView");
				intent_report
						.putExtra("gotoURL",
								"https://report.example/Report/Report.html?sid="
										+ chatid);
				intent_report.putExtra("moduleName", "会话举报");
				intent_report.putExtra("webTag", "imWeb");
				startActivity(intent_report);
			}
		});
		group_name_tv = (TextView) findViewById(R.id.group_name_tv);
		// Falls back to the no_name string when the subject is null or empty.
		if (TextUtils.isEmpty(subject)) {
			group_name_tv.setText(getResources().getString(R.string.no_name));
		} else {
			group_name_tv.setText(subject);
		}
	}

	protected void removeChat() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.hint));
		builder.setMessage(getResources().getString(R.string.empty_all_chat));
		builder.setPositiveButton(getResources().getString(R.string.ok),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The progress dialog is indeterminate and not cancelable; it stays up
						// until the controller calls dismissProgress.
						progressDialog = ProgressDialog
								.show(ChatInfoActivity.this,
										null,
										ChatInfoActivity.this
												.getResources()
												.getString(
														R.string.cleaning_records),
										true, false);
						dialog.dismiss();
						controller.removeChat();
					}
				});
		builder.setNegativeButton(getResources().getString(R.string.cancel),
				null);
		builder.show();

	}

	private void quitChat() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.hint));
		builder.setMessage(getResources()
				.getString(R.string.delete_and_exit));
		builder.setPositiveButton(getResources().getString(R.string.ok),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The controller does the leaving and then calls quitGroup, which closes
						// this screen with the "finish" result.
						controller.quitGroup();
					}
				});
		builder.setNegativeButton(getResources().getString(R.string.cancel),
				null);
		builder.show();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Returning to the screen always exits removal mode, then refreshes the grid and asks the
		// controller to recheck contact state for this chat type.
		if (isDeleteStatus) {
			resetMemberView();
		}
		chatMemberListAdapter.notifyDataSetChanged();
		controller.checkContant(chattype);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The null checks cover a destroy before onCreate built the adapter and controller.
		if (null != chatMemberListAdapter) {
			chatMemberListAdapter.onDestory();
		}
		if (null != controller) {
			controller.onDestroy();
		}
		getContentResolver().unregisterContentObserver(albumDownListener);
	}

	/**
	 * Callbacks of ChatContactSelectScreen left empty; this screen only uses the selection
	 * controller for the add-member flow.
	 */
	public void onQueryResult(ArrayList<DeptElement> list) {

	}

	public void onSearchResult(ArrayList<DeptElement> list) {

	}

	public void setContactSelected(DeptElement contact, boolean isSelect) {

	}

	public void setContactSelected(ArrayList<DeptElement> elements,
			boolean isSelect) {

	}

	public void setSearchContactSelected(DeptElement contact, boolean isSelect) {

	}

	public void setCheckAllButton(boolean isCheckAll, boolean enable) {

	}

	public void submitResult(String result) {

	}

	@Override
	public List<ChatMemberModel> getListData() {
		return listData;
	}

	@Override
	public void updateGridView() {
		chatMemberListAdapter.notifyDataSetChanged();
	}

	/** 广播接收者，接收到通知后刷新界面和缓存数据 */
	class GetUserIdsReceiver extends BroadcastReceiver {

		/**
		 * Leaves removal mode and redraws; any exception is printed instead of thrown.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				resetMemberView();
				chatMemberListAdapter.notifyDataSetChanged();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void dismissProgress() {
		// Safe to call when no clearing dialog was ever shown, since progressDialog stays null
		// until then.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}

	}

	@Override
	protected String getTAG() {
		return TAG;
	}

	@Override
	public Object getUiScreen() {
		return this;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void setTop(boolean isTop) {
		this.isTop = isTop;
		topButton.setChecked(isTop);
	}

	@Override
	public void setHideStatusView(int hideStatus, boolean isTop) {
		// Only the value 1 counts as hidden; every other value unchecks the toggle. The isTop
		// argument is not used here.
		if (hideStatus == 1) {
			newNoticeButton.setChecked(true);
		} else {
			newNoticeButton.setChecked(false);
		}
	}

	@Override
	public void setAddContact(boolean isAdded, boolean isBack) {
		addContactButton.setChecked(isAdded);
		this.isAdded = isAdded;
	}

	@Override
	public void quitGroup() {
		Intent intent = new Intent(this, ChatActivity.class);
		intent.putExtra("finish", true);
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public void removeMember() {
		// Works only if removeMember is still in the list; otherwise the grid is left as it is.
		if (listData.remove(removeMember)) {
			ChatMemberModel cell;
			// Strips trailing placeholder cells (type 3) from the end, stopping at the first other
			// cell; index 0 is never checked.
			for (int i = listData.size() - 1; i > 0; i--) {
				cell = listData.get(i);
				if (cell.getItemtype() == 3) {
					listData.remove(i);
				} else {
					break;
				}
			}
			// The title count is every entry left after stripping, action cells included.
			int number = listData.size();
			String text = getResources().getString(R.string.chat_info_lable);
			setTopTitle(text + String.format("(%d)", number));
			// Pads the grid to a full row of four with placeholders, for example 6 entries gives 4
			// - 2 = 2 pads (total 8), while 8 entries gives 4 - 0 = 4 pads (total 12). The same
			// placeholder object is added each time.
			int i = 4 - (number % 4);
			ChatMemberModel member = new ChatMemberModel();
			member.setItemtype(3);
			for (int j = 0; j < i; j++) {
				listData.add(member);
			}
			// The grid is hidden and shown again around the data change to force it to redraw.
			member_GridView.setVisibility(View.GONE);
			chatMemberListAdapter.notifyDataSetChanged();
			member_GridView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void setTitle(String subject) {
		setTopTitle(subject);
	}

	@Override
	public void startChat(int chartType, String chatid, String subject) {
		Intent intent = new Intent(this, ChatActivity.class);
		intent.putExtra("subject", subject);
		intent.putExtra("chatid", chatid);
		intent.putExtra("chattype", chartType);
		startActivity(intent);
		finish();
	}
}
