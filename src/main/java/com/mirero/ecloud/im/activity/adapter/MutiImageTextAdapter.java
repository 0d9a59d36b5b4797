/*
 * Renders a list of articles as rows of picture, title and description, loading pictures through
 * Universal Image Loader. Tapping a row opens its jump URL with a VIEW intent; long-pressing opens
 * a dialog offering delete, collection and forwarding, and the chosen label goes to the message
 * callback. The callback and message position come only from the four-argument constructor, so the
 * long-press menu depends on that constructor. Display options are a static field built when a row
 * is inflated, which happens before the first image load.
 */
package com.mirero.ecloud.im.activity.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.mirero.ecloud.R;
import com.mirero.ecloud.im.activity.ChatActivity;
import com.mirero.ecloud.model.Article;
import com.mirero.ecloud.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class MutiImageTextAdapter extends BaseAdapter {

	/**
	 * The constructors store the caller's list itself, not a copy, so addmoreData also appends to
	 * the caller's list.
	 */
	private List<Article> mList = new ArrayList<Article>();
	private LayoutInflater mInflater;
	private Context mContext;
	/**
	 * Position of the whole message in the chat list, passed back with the chosen menu label; it
	 * stays zero with the two-argument constructor.
	 */
	private int position;
	private ChatContentAdapter.IMessageSendCallBack messageSend;

	public MutiImageTextAdapter(ArrayList<Article> mList, Context mContext) {
		this.mList = mList;
		mInflater = LayoutInflater.from(mContext);
		this.mContext = mContext;
	}

	public MutiImageTextAdapter(ArrayList<Article> mList, Context mContext,
			ChatContentAdapter.IMessageSendCallBack messageSend, int position) {
		this.mList = mList;
		mInflater = LayoutInflater.from(mContext);
		this.mContext = mContext;
		this.messageSend = messageSend;
		this.position = position;
	}

	/**
	 * Appends without calling notifyDataSetChanged, so the caller must refresh the view.
	 */
	public void addmoreData(List<Article> mList) {
		this.mList.addAll(mList);
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ProductHolder holder = null;
		// A recycled row reuses the holder in its tag; a new row inflates the layout, and
		// findAndCacheViews stores the holder and also rebuilds the static display options.
		if (convertView != null) {
			holder = (ProductHolder) convertView.getTag();
		} else {
			convertView = mInflater.inflate(
					R.layout.im_chat_item_left_image_text_item, null);
			holder = ProductHolder.findAndCacheViews(convertView);
		}
		// Relies on options already being built, which the first call ensures because no row
		// exists yet to recycle.
		ImageLoader.getInstance().displayImage(mList.get(position).getPicUrl(),
				holder.imageview, options);
		holder.titleTv.setText(StringUtil.getStrSub(13, mList.get(position)
				.getTitle()));
		holder.desTv.setText(StringUtil.getStrSub(13, mList.get(position)
				.getDescription()));
		// Listeners are set on every bind so a recycled row acts on its current article. A null
		// jump URL does nothing.
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Reads the article at click time by the captured position.
				String url = mList.get(position).getJumpUrl();
				if (url == null) {
					return;
				}
		        Intent intent = new Intent();
		        intent.setAction("android.intent.action.VIEW");
		        Uri content_url = Uri.parse(url);
		        intent.setData(content_url);
		        mContext.startActivity(intent);
			}
		});
		// The long-click listener returns true, so a long press does not also fire the click that
		// opens the URL.
		convertView.setOnLongClickListener(new ChatImageTextCellLongClickListener(
				position));
		return convertView;
	}

	/**
	 * Shared by every instance and every row, and rebuilt with the same settings each time a
	 * holder is created.
	 */
	static DisplayImageOptions options;

	static class ProductHolder {
		ImageView imageview;
		TextView titleTv;
		TextView desTv;

		public static ProductHolder findAndCacheViews(View view) {
			// Resets the view before loading so a recycled row does not show the old picture,
			// caches in memory and on disc, scales exactly, decodes as ARGB_8888 and fades in over
			// 300 ms.
			options = new DisplayImageOptions.Builder()
					.resetViewBeforeLoading(true).cacheOnDisc(true)
					.cacheInMemory(true).imageScaleType(ImageScaleType.EXACTLY)
					.bitmapConfig(Bitmap.Config.ARGB_8888)
					.displayer(new FadeInBitmapDisplayer(300)).build();
			ProductHolder holder = new ProductHolder();
			holder.imageview = (ImageView) view
					.findViewById(R.id.ivImageIco_nomal);
			holder.titleTv = (TextView) view
					.findViewById(R.id.image_text_title_tv);
			holder.desTv = (TextView) view
					.findViewById(R.id.image_text_info_tv);
			view.setTag(holder);
			return holder;
		}
	}

	/**
	 * Inner class so the menu can reach the adapter's context, callback and message position.
	 */
	class ChatImageTextCellLongClickListener implements View.OnLongClickListener {
		private int position;

		public ChatImageTextCellLongClickListener(int position) {
			this.position = position;
		}

		@Override
		public boolean onLongClick(View v) {
			View view = View.inflate(mContext, R.layout.im_dialog_list, null);

			// The dialog can be cancelled, is centered, and is sized to wrap its content list.
			final Dialog dialog = new Dialog(mContext, R.style.white_dialog);
			dialog.setCancelable(true);
			dialog.getWindow().setGravity(Gravity.CENTER);
			WindowManager.LayoutParams params = new WindowManager.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			dialog.addContentView(view, params);
			dialog.show();
			TextView title = (TextView) view.findViewById(R.id.dialog_title);
			// The title reads ChatActivity's static subject, so it shows whatever that field
			// currently holds.
			title.setText(ChatActivity.subject);

			ListView listview = (ListView) view
					.findViewById(R.id.dialog_content_listview);
			final ArrayAdapter<String> adapter = new ArrayAdapter<String>(
					mContext, R.layout.im_dialog_list_item,
					R.id.dialog_list_item_tv);
			// The three labels are added in this order; the callback receives the label text, not
			// its index.
			adapter.add(mContext.getResources().getString(R.string.delete_lable));
			adapter.add(mContext.getResources().getString(R.string.collection));
			adapter.add(mContext.getResources().getString(R.string.forwarding));
			listview.setAdapter(adapter);

			listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int index, long id) {
					String item = adapter.getItem(index);
					// the callback takes the message position, not the article position
					messageSend.onLongClick(item, MutiImageTextAdapter.this.position);
					dialog.dismiss();
				}
			});
			return true;
		}

	}
}
