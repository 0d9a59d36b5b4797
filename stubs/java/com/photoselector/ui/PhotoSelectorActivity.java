/*
 * Stand-in for the PhotoSelector library (com.photoselector), an image picker that is not served
 * by any registry this build can reach. Only the members the app calls, and what they need to
 * work: a picker activity listing the device's images and returning the picked ones.
 */
package com.photoselector.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.photoselector.model.PhotoModel;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Lists the device's images (the media store's, or else the files in the public Pictures and DCIM
 * folders), newest first, in a grid; the user ticks up to KEY_MAX of them and confirms. The result
 * is RESULT_OK with the extra "photos", an ArrayList of PhotoModel in the order ticked; back gives
 * RESULT_CANCELED.
 */
public class PhotoSelectorActivity extends Activity {
    public static final String KEY_MAX = "key_max";
    public static final String KEY_RESULT = "photos";

    private final List<PhotoModel> photos = new ArrayList<PhotoModel>();
    private final List<PhotoModel> selected = new ArrayList<PhotoModel>();
    private int maxNum;
    private Button btnDone;
    private TextView tvCount;
    private PhotoAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        maxNum = Math.max(1, getIntent().getIntExtra(KEY_MAX, 1));
        photos.addAll(loadPhotos());
        setContentView(buildView());
        updateCount();
    }

    private View buildView() {
        float density = getResources().getDisplayMetrics().density;
        int pad = (int) (8 * density);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        LinearLayout bar = new LinearLayout(this);
        bar.setOrientation(LinearLayout.HORIZONTAL);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setPadding(pad, pad, pad, pad);
        bar.setBackgroundColor(0xFF2D2D2D);
        TextView title = new TextView(this);
        title.setText("选择图片");
        title.setTextColor(Color.WHITE);
        title.setTextSize(18);
        bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        tvCount = new TextView(this);
        tvCount.setTextColor(Color.WHITE);
        tvCount.setPadding(pad, 0, pad, 0);
        bar.addView(tvCount);
        btnDone = new Button(this);
        btnDone.setText("完成");
        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                done();
            }
        });
        bar.addView(btnDone);
        root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        if (photos.isEmpty()) {
            TextView empty = new TextView(this);
            empty.setText("没有图片");
            empty.setGravity(Gravity.CENTER);
            empty.setTextColor(Color.DKGRAY);
            root.addView(empty, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        } else {
            GridView grid = new GridView(this);
            grid.setNumColumns(3);
            grid.setHorizontalSpacing(pad / 2);
            grid.setVerticalSpacing(pad / 2);
            grid.setPadding(pad / 2, pad / 2, pad / 2, pad / 2);
            adapter = new PhotoAdapter(this);
            grid.setAdapter(adapter);
            grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    toggle(photos.get(position));
                }
            });
            root.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        }
        return root;
    }

    /**
     * Ticks or unticks a photo; a tick past the maximum is refused with a note.
     */
    private void toggle(PhotoModel photo) {
        if (selected.contains(photo)) {
            selected.remove(photo);
        } else if (selected.size() >= maxNum) {
            Toast.makeText(this, String.format(Locale.getDefault(), "最多选择%d张图片", maxNum),
                    Toast.LENGTH_SHORT).show();
            return;
        } else {
            selected.add(photo);
        }
        updateCount();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private void updateCount() {
        tvCount.setText(selected.size() + "/" + maxNum);
        btnDone.setEnabled(!selected.isEmpty());
    }

    private void done() {
        if (selected.isEmpty()) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putSerializable(KEY_RESULT, new ArrayList<PhotoModel>(selected));
        Intent data = new Intent();
        data.putExtras(bundle);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    private List<PhotoModel> loadPhotos() {
        Set<String> paths = new LinkedHashSet<String>();
        Cursor cursor = null;
        try {
            cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media.DATA}, null, null,
                    MediaStore.Images.Media.DATE_ADDED + " DESC");
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String path = cursor.getString(0);
                    if (path != null && new File(path).isFile()) {
                        paths.add(path);
                    }
                }
            }
        } catch (RuntimeException e) {
            // no media store here: the folders below are read instead
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        if (paths.isEmpty()) {
            List<File> files = new ArrayList<File>();
            collectImages(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), files, 2);
            collectImages(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), files, 2);
            java.util.Collections.sort(files, new java.util.Comparator<File>() {
                @Override
                public int compare(File a, File b) {
                    return Long.compare(b.lastModified(), a.lastModified());
                }
            });
            for (File file : files) {
                paths.add(file.getAbsolutePath());
            }
        }
        List<PhotoModel> result = new ArrayList<PhotoModel>();
        for (String path : paths) {
            result.add(new PhotoModel(path));
        }
        return result;
    }

    private static void collectImages(File dir, List<File> out, int depth) {
        File[] children = dir == null ? null : dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                if (depth > 0) {
                    collectImages(child, out, depth - 1);
                }
            } else {
                String name = child.getName().toLowerCase(Locale.ROOT);
                if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")
                        || name.endsWith(".gif") || name.endsWith(".webp") || name.endsWith(".bmp")) {
                    out.add(child);
                }
            }
        }
    }

    /**
     * Small picture of an image file, about size pixels wide.
     */
    private static Bitmap thumbnail(String path, int size) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (options.outWidth / (sample * 2) >= size && options.outHeight / (sample * 2) >= size) {
            sample *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    private class PhotoAdapter extends BaseAdapter {
        private final Context context;
        private final int cell;

        PhotoAdapter(Context context) {
            this.context = context;
            this.cell = context.getResources().getDisplayMetrics().widthPixels / 3;
        }

        @Override
        public int getCount() {
            return photos.size();
        }

        @Override
        public Object getItem(int position) {
            return photos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            FrameLayout item = (FrameLayout) convertView;
            ImageView image;
            CheckBox check;
            if (item == null) {
                item = new FrameLayout(context);
                item.setLayoutParams(new GridView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, cell));
                image = new ImageView(context);
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                image.setBackgroundColor(Color.LTGRAY);
                item.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                check = new CheckBox(context);
                check.setClickable(false);
                check.setFocusable(false);
                item.addView(check, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
            } else {
                image = (ImageView) item.getChildAt(0);
                check = (CheckBox) item.getChildAt(1);
            }
            PhotoModel photo = photos.get(position);
            image.setImageBitmap(thumbnail(photo.getOriginalPath(), Math.max(1, cell)));
            check.setChecked(selected.contains(photo));
            return item;
        }
    }
}
