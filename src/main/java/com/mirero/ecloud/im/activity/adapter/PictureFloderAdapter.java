/*
 * Shows a grid of photo folders, each with a name, a file count and a thumbnail. getView fills in
 * the text and looks for the thumbnail in a soft-reference cache keyed by image id. On a miss it
 * clears the image and starts a LoadThumbnails thread, which fetches the MediaStore MINI_KIND
 * thumbnail, caches it and posts it to UpdateThumbnailsHandler. The handler sets the bitmap on the
 * grid cell if that cell is still on screen. The UI thread and the loader threads share imageCache
 * and lock on it. onDestroy recycles the cached bitmaps and empties the cache.
 */
package com.mirero.ecloud.im.activity.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirero.ecloud.R;
import com.mirero.ecloud.model.PictureFolder;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class PictureFloderAdapter extends ArrayAdapter<PictureFolder>{
    private LayoutInflater mInflater;
    
    /**
     * Created with the no-argument Handler constructor, so it binds to the looper of the thread
     * that builds the adapter, which must therefore be the UI thread.
     */
    private UpdateThumbnailsHandler handler;
    
    /**
     * Soft references let the system reclaim bitmaps under memory pressure. A cleared reference
     * counts as a cache miss.
     */
    private HashMap<Long, SoftReference<Bitmap>> imageCache;

    public PictureFloderAdapter(Context context, List<PictureFolder> data, GridView gridView)
    {
        super(context, 0, data);

        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
        imageCache = new HashMap<Long, SoftReference<Bitmap>>();
        
        handler = new UpdateThumbnailsHandler(gridView);
        
    }
 
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View v = convertView;
        PictureFloderHolder floderHolder = null;
        
       Bitmap tempImg = null;
            if (v == null)//自己操作view
            {
                    v = mInflater.inflate(R.layout.picture_folder_item, null);

                    floderHolder = new PictureFloderHolder(v);

                    v.setTag(floderHolder);
            }
            else
            {    
                    floderHolder = (PictureFloderHolder) v.getTag();    
            }        
            
            PictureFolder folder = getItem(position);
            
            floderHolder.getFilesCount().setText(String.valueOf(folder.getCount()));
            floderHolder.getFolderName().setText(folder.getName());

            // The lock is needed because loader threads put into this map at the same time.
            synchronized (imageCache) {
                if (imageCache.containsKey(folder.getImageid())) {

                    tempImg = imageCache.get(folder.getImageid()).get();
                    if (tempImg != null) {
                        floderHolder.getFolderThumb().setImageBitmap(tempImg);
                    }
                }
            }
            
            // On a miss the image is blanked so a recycled cell does not show the previous
            // folder's thumbnail. Each miss starts another thread, even for a position that is
            // already loading.
            if (tempImg == null) {
                floderHolder.getFolderThumb().setImageBitmap(null);
                new LoadThumbnails(folder.getImageid(), position).start();
            }
            return v;
        }
    
    
    /**
     * Call this when the grid is done. Cached bitmaps are recycled here and must not be drawn
     * afterwards.
     */
    public void onDestroy(){
        
        long key;
        Bitmap bitmap;
        synchronized (imageCache) {
            Iterator<Long> iterator = imageCache.keySet().iterator();
            while (iterator.hasNext()) {
                key = iterator.next();
                bitmap = imageCache.get(key).get();
                if (bitmap != null) {
                    bitmap.recycle();
                }
                // Removing through the iterator avoids a ConcurrentModificationException while
                // clearing.
                iterator.remove();
            }
        }
    }
  
    /**
     * Each view is looked up once, on first access, and then reused for the life of the row view.
     */
    public class PictureFloderHolder {

        private View view;
        private TextView tvFolderName;
        private TextView tvFilesCount;
        private ImageView ivFolderThumb;

        public PictureFloderHolder(View v)
        {
            view = v;
        }
        
        public TextView getFolderName()
        {
            if (tvFolderName == null)
            {
                tvFolderName = (TextView)view.findViewById(R.id.folder_name);
            }

            return tvFolderName;
        }
        
        public TextView getFilesCount()
        {
        	if (tvFilesCount == null)
            {
        		tvFilesCount = (TextView)view.findViewById(R.id.media_files_count);
            }

            return tvFilesCount;
        }
        
        public ImageView getFolderThumb()
         {
        	if (ivFolderThumb == null)
            {
            	ivFolderThumb = (ImageView)view.findViewById(R.id.folder_thumb);
            }

            return ivFolderThumb;
        }
    }

    
    /**
     * Keeps the position the request was made for; the handler uses it to find the cell.
     */
    private class LoadThumbnails extends Thread {

        private long imageid;

        private int position;

        public LoadThumbnails(long imageid, int position) {

            this.position = position;
            this.imageid = imageid;
        }

        @Override
        public void run() {

            Message message = handler.obtainMessage();
            message.arg1 = position;

            BitmapFactory.Options opt = new BitmapFactory.Options(); 
            opt.inDither= false;
            // RGB_565 uses 2 bytes per pixel instead of 4, halving thumbnail memory.
            opt.inPreferredConfig = Bitmap.Config.RGB_565;
            
            Bitmap bitmap = MediaStore.Images.Thumbnails.getThumbnail(getContext()
                    .getContentResolver(), imageid,
                    MediaStore.Images.Thumbnails.MINI_KIND, opt);

            if (bitmap != null) {

                synchronized (imageCache) {
                    imageCache.put(imageid, new SoftReference<Bitmap>(bitmap));
                }

                // what is 1 with the bitmap in obj on success and 0 on failure. The handler
                // ignores 0.
                message.what = 1;
                message.obj = bitmap;
            } else {
                message.what = 0;
            }

            handler.sendMessage(message);
        }
        
        
    }
    /**
     * Static, so it holds no implicit reference to the adapter.
     */
    static class UpdateThumbnailsHandler extends Handler {

        private GridView gridView;

        public UpdateThumbnailsHandler(GridView gridView) {
            this.gridView = gridView;
        }

        @Override
        public void handleMessage(Message msg) {

            int code = msg.what;
            int position = msg.arg1;
            if (code == 1) {

                Bitmap bitmap = (Bitmap) msg.obj;

                // The child index is the adapter position minus the first visible position. For
                // example, position 12 with 9 visible first gives child 3. A cell scrolled off
                // screen gives null and is skipped.
                int firstItem = gridView.getFirstVisiblePosition();

                View v = gridView.getChildAt(position - firstItem);

                if (v != null) {
                    ImageView iv = (ImageView) v.findViewById(R.id.folder_thumb);
                    iv.setImageBitmap(bitmap);
                }
            }
        }
    }
}
