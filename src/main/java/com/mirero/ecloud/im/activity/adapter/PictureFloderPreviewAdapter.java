/*
 * Shows the pictures of one folder in a grid, each with a selection checkbox. A single long-lived
 * LoadThumbnails thread, started in the constructor, works through a queue of items that getView
 * adds to on cache misses. Each loaded thumbnail goes into the soft-reference imageCache, and a
 * message to UpdateThumbnailsHandler looks up the item's current position and updates the cell if
 * it is visible. Checkbox clicks store the selection in the item and report it through
 * PictureCallback. onDestroy recycles the cached bitmaps and stops the loader thread.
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
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;

import com.mirero.ecloud.R;
import com.mirero.ecloud.model.PictureFolderItem;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class PictureFloderPreviewAdapter extends ArrayAdapter<PictureFolderItem>{
    private LayoutInflater mInflater;
    
    private UpdateThumbnailsHandler handler;
    
    private HashMap<Long, SoftReference<Bitmap>> imageCache;
    private LoadThumbnails loadThumbnails;
    /**
     * Must be set through setCallback before any checkbox click, because OnSelectClick calls it
     * directly.
     */
    private PictureCallback callback;
    
    public interface PictureCallback{
        
        public int getSelectCount();
        
        /**
         * Receives the new checked state, the picture's file path and the checkbox that changed.
         */
        public void selectedPicture(boolean state,String picturePath,CheckBox selectBox);
    }
    
    public void setCallback(PictureCallback callback){
        
        this.callback = callback;
    }
  
    public PictureFloderPreviewAdapter(Context context, List<PictureFolderItem> data, GridView gridView)
    {
        // The resource ids are 0 because getView inflates its own layout.
        super(context, 0,0, data);

        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
        imageCache = new HashMap<Long, SoftReference<Bitmap>>();
        
        handler = new UpdateThumbnailsHandler(gridView,this);
        
        // The loader thread runs from construction until onDestroy calls stopLoad.
        loadThumbnails = new LoadThumbnails();
        loadThumbnails.start();
    }
 
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View v = convertView;
        PictureFloderItemHolder itemHolder = null;
        
       Bitmap tempImg = null;
            if (v == null)//自己操作view
            {
                    v = mInflater.inflate(R.layout.pictrue_folder_preview_item, null);

                    itemHolder = new PictureFloderItemHolder(v);

                    v.setTag(itemHolder);
            }
            else
            {    
                    itemHolder = (PictureFloderItemHolder) v.getTag();    
            }        
            
            PictureFolderItem item = getItem(position);
            // The checked state is restored from the item because views are recycled. The listener
            // is replaced on each bind so it points at the current item.
            itemHolder.getCkPictrue().setChecked(item.isSelected());
            itemHolder.getCkPictrue().setOnClickListener(new OnSelectClick(item,itemHolder.getCkPictrue()));
            

            synchronized (imageCache) {
            if (imageCache.containsKey(item.getImageid())) {

                tempImg = imageCache.get(item.getImageid()).get();
                if (tempImg != null) {
                    itemHolder.getIvThumb().setImageBitmap(tempImg);
                }
            }
            }
            
            if (tempImg == null) {
                itemHolder.getIvThumb().setImageBitmap(null);
                // The item is queued again each time it is bound while still uncached, so it may
                // be loaded more than once.
                loadThumbnails.notifyLoad(item);
            }
            return v;
        }
    
    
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
            iterator.remove();
        }
        }
        // Wakes the loader so it can see the stop flag and exit.
        loadThumbnails.stopLoad();
    }
  
    public class PictureFloderItemHolder {

        private View view;
        
        private ImageView ivThumb;
        private CheckBox ckPictrue;

        public PictureFloderItemHolder(View v)
        {
            view = v;
        }

        public ImageView getIvThumb()
        {
            if (ivThumb == null)
            {
                ivThumb = (ImageView)view.findViewById(R.id.pictrue_thumb);
            }

            return ivThumb;
        }
        
        public CheckBox getCkPictrue()
        {
            if (ckPictrue == null)
            {
                ckPictrue = (CheckBox)view.findViewById(R.id.pictrue_cbx);
            }

            return ckPictrue;
        }
        
        
    }

    
    private class LoadThumbnails extends Thread {

        private boolean isRunning;
        // 在线程启动前即可入队
        private Vector<PictureFolderItem> queue = new Vector<PictureFolderItem>();

        @Override
        public void run() {
            
            BitmapFactory.Options opt = new BitmapFactory.Options(); 
            opt.inDither= false;
            opt.inPreferredConfig = Bitmap.Config.RGB_565;
            
            isRunning = true;
            while (isRunning) {

                PictureFolderItem item ;
                synchronized (queue) {

                    // Waits only when the queue is empty. After waking, the loop exits if stopLoad
                    // ran or the queue is still empty.
                    if (queue.isEmpty()) {
                        try {
                            queue.wait();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    if(isRunning == false||queue.isEmpty()){
                        return;
                    }
                    
                    // First in, first out: the oldest request is served first.
                    item = queue.remove(0);
                }

                // Decoding runs outside the queue lock so getView can keep adding items meanwhile.
                Bitmap bitmap = MediaStore.Images.Thumbnails.getThumbnail(getContext()
                        .getContentResolver(), item.getImageid(),
                        MediaStore.Images.Thumbnails.MINI_KIND, opt);
                Message message = handler.obtainMessage();

                if (bitmap != null) {

                    synchronized (imageCache) {
                        imageCache.put(item.getImageid(), new SoftReference<Bitmap>(bitmap));
                    }
                    message.what = 1;
                    // obj holds the item, not the bitmap; the handler reads the bitmap back from
                    // the cache.
                    message.obj = item;
                } else {
                    message.what = 0;
                }

                handler.sendMessage(message);
            }
        }
        
        /**
         * notify wakes the one loader thread if it is waiting on an empty queue.
         */
        public void notifyLoad(PictureFolderItem item){
            
            synchronized (queue) {
                queue.add(item);
                queue.notify();
            }
        }
        /**
         * The flag is set under the lock and followed by a notify, so a waiting loader wakes and
         * sees it at its check.
         */
        public void stopLoad(){
            synchronized (queue) {
                isRunning = false;
                queue.notify();
            }
        }
    }
    static class UpdateThumbnailsHandler extends Handler {

        private GridView gridView;
        private PictureFloderPreviewAdapter adapter;

        public UpdateThumbnailsHandler(GridView gridView,PictureFloderPreviewAdapter adapter) {
            this.gridView = gridView;
            this.adapter = adapter;
        }

        @Override
        public void handleMessage(Message msg) {

            int code = msg.what;

            if (code == 1) {

                PictureFolderItem item = (PictureFolderItem) msg.obj;
                
                // The position is looked up at delivery time. If the item is gone, getPosition
                // returns -1, the child index is negative and getChildAt returns null, so nothing
                // is drawn.
                int position = adapter.getPosition(item);

                SoftReference<Bitmap> ref;
                synchronized (adapter.imageCache) {
                    ref = adapter.imageCache.get(item.getImageid());
                }
                // No cache entry, for example after onDestroy cleared it, means nothing to draw.
                if (ref == null) {
                    return;
                }
                Bitmap bitmap = ref.get();

                int firstItem = gridView.getFirstVisiblePosition();

                View v = gridView.getChildAt(position - firstItem);

                if (v != null) {
                    ImageView iv = (ImageView) v.findViewById(R.id.pictrue_thumb);
                    iv.setImageBitmap(bitmap);
                }
            }
        }
    }
    
    private class OnSelectClick implements View.OnClickListener{

        private CheckBox selectBox;
        private PictureFolderItem item;
        
        public OnSelectClick(PictureFolderItem item,CheckBox selectBox){
            
            this.item = item;
            this.selectBox = selectBox;
        }
        
        @Override
        public void onClick(View v)
        {
            // The item copies the box's state after the click has already toggled it.
            item.setSelected(selectBox.isChecked());
            callback.selectedPicture(selectBox.isChecked(), item.getFilePath(),selectBox);
        }
        
    }
}
