/*
 * Binds each month section to a row holding a year-month title and a SubitemGridView of that
 * section's images, served by a new ImageMessageFolderListAdapter on every bind. Ticks from those
 * grids pass through handleImageSelect. It stores the state on the PictureFolderItem, holds the
 * total across all sections to at most 9, and reports accepted changes to the ImageSelected
 * listener. destory releases cached bitmaps when the activity ends.
 */
package com.mirero.ecloud.im.msgcfa;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.mirero.ecloud.ECloudApp;
import com.mirero.ecloud.R;
import com.mirero.ecloud.im.multimage.AsyncImageLoader;
import com.mirero.ecloud.im.multimage.MuiltImageUtil;
import com.mirero.ecloud.im.multimage.PictureFolderItem;

import java.lang.ref.SoftReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class ImageMessageListAdapter extends BaseAdapter implements ImageMessageFolderListAdapter.ImageSelectListener {

	private Context mcontext;
	
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH时mm分ss秒");
	private HashMap<String,SoftReference<Bitmap>> imageCache = new HashMap<String,SoftReference<Bitmap>>();
	private AsyncImageLoader imageLoader;
	
	/**
	 * The activity's own section list, held by reference, so its in-place changes show after
	 * notifyDataSetChanged.
	 */
	private List<ImageMessageModel> listData;
	private LayoutInflater inflater;
        private ImageMessageFolderListAdapter adapter;

        private ImageSelected  imageSelected;

	/**
	 * Images of the row most recently bound by getView; every bind reassigns it.
	 */
	private List<PictureFolderItem> listData_picture;
        
	static class ViewHolder {
            public TextView textView;
	    public SubitemGridView mgridview;
	    
	}
	
	public ImageMessageListAdapter(Context context, List<ImageMessageModel> showListData, View view) {
		listData = showListData;
		inflater = LayoutInflater.from(context);
		mcontext = context;
	}

        public void setImageSelected(ImageSelected imageSelected) {
            this.imageSelected = imageSelected;
        }

	@Override
	public int getCount() {
	    return listData.size();
	}

	@Override
	public Object getItem(int position) {
	    return null;
	}

	@Override
	public long getItemId(int position) {
	    return 0;
	}

	/**
	 * Every bind, recycled rows included, sets a new folder adapter and listener, so a grid never
	 * keeps the previous section's images.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup container) {
	    ViewHolder holder = new ViewHolder();
	    ImageMessageModel model = listData.get(position);
	    if(convertView==null){
		convertView = inflater.inflate(R.layout.image_message_list_item, null);
		holder.textView = ((TextView)convertView.findViewById(R.id.title_item));
		holder.mgridview = (SubitemGridView)convertView.findViewById(R.id.gallery_list_gridview);
		convertView.setTag(holder);
	    }else{
		holder = (ViewHolder)convertView.getTag();
	    }
	    listData_picture = model.getImages();
	    if(listData_picture.size()!=0){
	    	holder.textView.setVisibility(View.VISIBLE);
		holder.textView.setText(sdf.format(new Date(model.getUploadtime())).substring(0, 8));
	    }
        adapter = new ImageMessageFolderListAdapter(mcontext, listData_picture, holder.mgridview);
	    holder.mgridview.setAdapter(adapter);
            // Captured per row so the listener ticks items of this row's section even after
            // listData_picture moves on to another row.
            final List<PictureFolderItem> rowImages = listData_picture;
            adapter.setImageSelectListener(new ImageMessageFolderListAdapter.ImageSelectListener() {
                @Override
                public void onImageSelect(boolean state, int position, CheckBox checkBox) {
                    handleImageSelect(rowImages, state, position, checkBox);
                }
            });
           adapter.notifyDataSetChanged();
	    return convertView;
	}

	/**
	 * Recycles each cached bitmap that is still reachable and not yet recycled, clears the cache,
	 * then passes destory on to the folder adapter from the latest bind.
	 */
	public void destory() {
		for (SoftReference<Bitmap> softReference : imageCache.values()) {
            Bitmap bitmap = softReference.get();
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
        System.gc();
        imageCache.clear();
        if (adapter != null) {
			adapter.destory();
		}
	}

	
	public void clearCache(){
		if (imageLoader != null) {
			imageLoader.clearCache();
		}
	}

    /**
     * Works on listData_picture, the section of the row bound last, unlike the per-row listeners
     * that getView sets.
     */
    @Override
    public void onImageSelect(boolean state, int position, CheckBox checkBox) {
        handleImageSelect(listData_picture, state, position, checkBox);
    }

    /**
     * Sums selected images over every section, so the limit applies to the whole list rather than
     * to one month.
     */
    private int countSelected() {
        int count = 0;
        for (ImageMessageModel model : listData) {
            count += MuiltImageUtil.getSelectedCount(model.getImages());
        }
        return count;
    }

    /**
     * With 9 images already ticked, a 10th makes the count 10 and is undone. An untick never
     * raises the count, so it always reaches imageSelected, which setImageSelected must have set
     * beforehand.
     */
    private void handleImageSelect(List<PictureFolderItem> images, boolean state, int position, CheckBox checkBox) {
    PictureFolderItem path = images.get(position);
		path.setSelected(state);
		// The state is stored first; when more than 9 images across all sections count as selected,
		// the tick is undone and a toast states the limit of 9. Otherwise the change is passed to the activity.
		if (countSelected() > 9) {
			checkBox.setChecked(false);
			path.setSelected(false);
			Toast.makeText(mcontext,
					ECloudApp.i().getResources().getString(R.string.most_can_only_choose) + "9" + ECloudApp.i().getResources().getString(R.string.picture_number),
					Toast.LENGTH_SHORT).show();
			return;
		} 
                imageSelected.onImageSelect(path);
                
    }
    /**
     * Receives each accepted selection change; the activity copies the state into its flat
     * selection list.
     */
    public interface ImageSelected{
        public void onImageSelect(PictureFolderItem path);
    }
}
