/*
 * Binds upload records to list rows: each row shows an upload state (icon, background, and status
 * or time text), a slash-joined title and a strip of thumbnails read from local files. getView
 * runs showStatusView, showTitleText and showImageView in that order on a holder cached in the
 * row's tag, so every bind must reset whatever a recycled row might still show. Thumbnails sit in
 * a path-keyed map of soft references shared by all rows; destory recycles them and empties the
 * map, and should run only once no row still draws them.
 */
package com.mirero.ecloud.im.activity.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirero.ecloud.ImageViewActivity;
import com.mirero.ecloud.R;
import com.mirero.ecloud.im.activity.adapter.holder.FlyItemHolder;
import com.mirero.ecloud.model.FlyModel;
import com.mirero.ecloud.utils.FileHelper;

import java.lang.ref.SoftReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class FlyAdapter extends ArrayAdapter<FlyModel> {
	private LayoutInflater mInflater;
	/**
	 * Formats upload times to minute precision in the device's default time zone; it is used only
	 * from getView, on the UI thread.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	private Context context;
	/**
	 * Default colors of the status text, captured from the first inflated row before any row is
	 * painted red, so an uploading row can undo the red that a failed row left on a recycled view.
	 */
	private ColorStateList statusTextColors;
	/**
	 * Thumbnail cache keyed by file path; soft references let the VM drop bitmaps under memory
	 * pressure, so a hit can still return null and force a reload.
	 */
	private HashMap<String,SoftReference<Bitmap>> imageCache = new HashMap<String,SoftReference<Bitmap>>();
	public FlyAdapter(Context context, List<FlyModel> datas) {
		super(context, 0, datas);
		this.context = context;
		mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Recycles every cached bitmap that is still alive and not yet recycled, then clears the map;
	 * recycled bitmaps cannot be drawn, so rows still showing them must not be drawn again after
	 * this.
	 */
	public void destory(){
		for( SoftReference<Bitmap> softReference: imageCache.values()) {
			Bitmap bmp = softReference.get();
			if (bmp != null) {
				if(bmp.isRecycled() == false) 
					bmp.recycle();
			} 
		} 
		System.gc();
		
		imageCache.clear();
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		FlyItemHolder itemHolder = null;
		// A fresh row gets a new holder stored in its tag; a recycled row reuses the tag, which is
		// why each show method overwrites all the view state it touches.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.fly_item, null);
			itemHolder = new FlyItemHolder(convertView);
			if (statusTextColors == null) {
				statusTextColors = itemHolder.getStatusItem().getTextColors();
			}
			convertView.setTag(itemHolder);
		} else {
			itemHolder = (FlyItemHolder) convertView.getTag();
		}
		FlyModel flyModel = getItem(position);
		showStatusView(itemHolder,flyModel);
		showTitleText(itemHolder.getTitleItem(),flyModel);
		showImageView(itemHolder,flyModel);
		return convertView;
	}
	
	/**
	 * Turns the model's error code into status text: a known code picks its fixed message, a null
	 * or empty code gives the generic failure text, and any other code, such as "008", leaves the
	 * text empty.
	 */
	private void showErrorMsg(TextView view,FlyModel model){
		view.setSingleLine(true);
		String errCode = model.getErrcode();
		String mgs = "";
		if(TextUtils.isEmpty(errCode) == false){
			if(errCode.equals("10001"))
				mgs = "错误码：10001,MD5不匹配";
			else if(errCode.equals("10002"))
				mgs = "错误码：10002,文件接收长度大于文件长度";
			else if(errCode.equals("10003"))
				mgs = "错误码：10003,文件接收长度小于文件长度";
			else if(errCode.equals("001"))
				mgs = "错误码：001,单个服务点只能上传1次";
			else if(errCode.equals("002"))
				mgs = "错误码：002,每次上传图片总数超出5张";
			else if(errCode.equals("003"))
				mgs = "错误码：003,校验失败，图片路径无效";
			else if(errCode.equals("004"))
				mgs = "错误码：004,检验失败，图片数量不符";
			else if(errCode.equals("005"))
				mgs = "错误码：005,图片大小不能超过500kb";
			else if(errCode.equals("006"))
				mgs = "错误码：006,图片格式必须为jpg";
			else if(errCode.equals("007"))
				mgs = "错误码：007,校验失败，系统异常";
			else if(errCode.equals("500"))
				mgs = "500错误,服务器系统异常";
			
		}else{
			mgs = "上传失败";
		}
		view.setText(mgs);
	}
	
	private void showStatusView(FlyItemHolder itemHolder, FlyModel model) {
		// 0: uploading, 3: upload failed, otherwise uploaded
		if(model.getStatus() == 0){
			itemHolder.getTitleIconItem().setImageResource(R.drawable.fly_uploading_icon);
			itemHolder.getFlyItem().setBackgroundResource(R.drawable.fly_blue);
			itemHolder.getStatusItem().setVisibility(View.VISIBLE);
			itemHolder.getTimeItem().setVisibility(View.GONE);
			itemHolder.getStatusItem().setText(context.getResources().getString(R.string.uploading));
			// Restores the default colors, since a recycled view may still carry the red set for a
			// failed upload.
			itemHolder.getStatusItem().setTextColor(statusTextColors);
		}else if(model.getStatus() == 3){
			itemHolder.getTitleIconItem().setImageResource(R.drawable.fly_upload_fail_icon);
			itemHolder.getFlyItem().setBackgroundResource(R.drawable.fly_red);
			itemHolder.getStatusItem().setVisibility(View.VISIBLE);
			itemHolder.getTimeItem().setVisibility(View.GONE);
			showErrorMsg(itemHolder.getStatusItem(),model);
			itemHolder.getStatusItem().setTextColor(context.getResources().getColor(R.color.red));
		}else{
			itemHolder.getTitleIconItem().setImageResource(R.drawable.fly_plane_icon);
			itemHolder.getFlyItem().setBackgroundResource(R.drawable.fly_gray);
			itemHolder.getStatusItem().setVisibility(View.GONE);
			itemHolder.getTimeItem().setVisibility(View.VISIBLE);
			// getUploadtime is read as epoch milliseconds and shown as year-month-day hour:minute.
			String date = sdf.format(new Date(model.getUploadtime()));
			itemHolder.getTimeItem().setText(date);
		}
	}

	/**
	 * Joins the getDate, getFlyNum, getAirport and getLoginNum values with slashes, so parts A, B,
	 * C and D give "A/B/C/D"; a null part is appended as the text "null".
	 */
	private void showTitleText(TextView titleText, FlyModel model) {
		StringBuffer sb = new StringBuffer();
		sb.append(model.getDate()).append("/")
		.append(model.getFlyNum()).append("/")
		.append(model.getAirport()).append("/")
		.append(model.getLoginNum());
		titleText.setText(sb.toString());
	}
	
	private void showImageView(FlyItemHolder itemHolder,  FlyModel model) {
		// Clears thumbnails from the previous bind, because the container is recycled along with
		// the row.
		itemHolder.getImageItem().removeAllViews();
		for (int i = 0; i < model.getImages().size(); i++) {
			String path = model.getImages().get(i).getDestPath();
			Bitmap bitmap = null;
			// A cache hit may still yield null when the soft reference was cleared, which falls
			// through to a fresh decode.
			if (imageCache.containsKey(path)) {
				bitmap = imageCache.get(path).get();
			}
			if (bitmap == null) {
				// Decodes the file with arguments 120 and 120; a null result is not cached, so an
				// unreadable path is retried on every bind and gets no thumbnail.
				bitmap = FileHelper.readImageFile(path, 120, 120);
				if (bitmap != null) {
					imageCache.put(path, new SoftReference<Bitmap>(bitmap));
				}
			}

			if (bitmap != null) {
				View view = mInflater.inflate(R.layout.fly_image_view_item,
						null);
				ImageView image = (ImageView) view.findViewById(R.id.iv_item);
				image.setImageBitmap(bitmap);
				itemHolder.getImageItem().addView(view);
				// Each thumbnail opens ImageViewActivity with the file source type and the same
				// path it was loaded from.
				image.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getContext(),
								ImageViewActivity.class);
						intent.putExtra(
								ImageViewActivity.IMAGE_SOURCE_TYPE,
								ImageViewActivity.IMAGE_SOURCE_FILE);
						intent.putExtra(
								ImageViewActivity.IMAGE_SOURCE_SOURCE,
								path);
						getContext().startActivity(intent);
					}
				});
			}
		}
	}
}
