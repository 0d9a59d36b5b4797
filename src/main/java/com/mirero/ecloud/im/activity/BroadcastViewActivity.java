/*
 * Shows one broadcast's title and content, loaded from ChatDAO by the id in the launching intent,
 * and lets the user copy the content from a long-press menu. onCreate and onNewIntent both go
 * through loadBroadcast, so a reused instance shows the broadcast of the newest intent. onCreate
 * also cancels the notification posted under the R.string.packagename id.
 */
package com.mirero.ecloud.im.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mirero.ecloud.BaseActivity;
import com.mirero.ecloud.ECloudApp;
import com.mirero.ecloud.R;
import com.mirero.ecloud.model.Broadcast;
import com.mirero.ecloud.store.ChatDAO;

public class BroadcastViewActivity extends BaseActivity {

	public static final String TAG = "BroadcastViewActivity";

	private TextView broadcastTitle;
	private TextView broadcastContent;
	private Broadcast broadcast;
	private long broadcastid;
	private NotificationManager mNotifMan;

	@Override
	protected String getTAG() {
		return TAG;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.broadcast_view);
		initHeaderView();
		loadBroadcast();
		mNotifMan = (NotificationManager) this
				.getSystemService(NOTIFICATION_SERVICE);
		mNotifMan.cancel(R.string.packagename);
	}
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent must come first because loadBroadcast reads getIntent(); without it the old
		// broadcast would be shown again.
		setIntent(intent);
		loadBroadcast();
	}

	private void initHeaderView() {
		initHeader();
		setTopTitle(R.string.broadcast_lable);
		hiddenFunctionButton();
	}

	private void loadBroadcast() {
		// Read with getIntExtra, so a missing extra, or one stored under another type, gives 0.
		broadcastid = getIntent().getIntExtra("broadcastid", 0);
		broadcastTitle = (TextView) findViewById(R.id.tv_broadcasttitle);
		broadcastContent = (TextView) findViewById(R.id.tv_broadcastcontent);
		broadcast = ChatDAO.getInstance().getBroadcast(broadcastid);
		broadcastTitle.setText(broadcast.Title);
		broadcastContent.setText(broadcast.Content);
		// A new listener is set on each load; it reads the broadcast field when it fires, so it
		// uses whichever broadcast is currently loaded.
		broadcastContent.setOnLongClickListener(new BroadcastLongClickListener());
	}
	private class BroadcastLongClickListener implements View.OnLongClickListener {

		@Override
		public boolean onLongClick(View v) {

			View layout = View.inflate(BroadcastViewActivity.this,
					R.layout.im_dialog_list, null);
			// A fresh cancellable dialog is made on each long-press, titled with the broadcast
			// title and offering Copy (position 0) and Cancel.
			final Dialog dialog = new Dialog(BroadcastViewActivity.this, R.style.white_dialog);
			dialog.setCancelable(true);
			dialog.getWindow().setGravity(Gravity.CENTER);
			dialog.addContentView(layout, new WindowManager.LayoutParams(
					WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT));
			dialog.show();

			TextView dialog_title = (TextView) layout.findViewById(R.id.dialog_title);
			dialog_title.setText(broadcast.Title);

			ListView lst = (ListView) layout.findViewById(R.id.dialog_content_listview);
			ArrayAdapter<String> adp = new ArrayAdapter<String>(
					BroadcastViewActivity.this, R.layout.im_dialog_list_item, R.id.dialog_list_item_tv);
			adp.add(ECloudApp.i().getResources().getString(R.string.copy));
			adp.add(ECloudApp.i().getResources().getString(R.string.cancel));
			lst.setAdapter(adp);
			lst.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@SuppressLint("NewApi")
				@SuppressWarnings("deprecation")
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {

					if (position == 0) {
						// Honeycomb and later use the ClipData clipboard; older versions fall back
						// to the deprecated text ClipboardManager, which the annotations on this
						// method allow.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
							ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);

							ClipData clip = ClipData
									.newPlainText("Text", broadcast.Content);
							clipboard.setPrimaryClip(clip);
						} else {
							android.text.ClipboardManager clipboard = (android.text.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
							clipboard.setText(broadcast.Content);
						}
					}

					// Both items close the dialog; only position 0 copies.
					dialog.dismiss();
				}

			});
			// Returning true consumes the long-press so no further click handling runs.
			return true;
		}

	}
}
