/*
 * Loads, saves, resizes and encodes bitmaps for the app. View-facing methods join a relative name
 * to Constants.CACHE_STORE_PATH and check that the result stays inside that folder. They then
 * either show the cached file or download from GlobalPamas.BASE_DOWNLOAD_URL, through the shared
 * ImageLoaderLogic or an ImageDownloadLogic subclass, writing the bitmap back to the cache path.
 * Resizing helpers decode twice: a bounds-only pass reads the dimensions, then an RGB_565 pass
 * decodes with a sample size, falling back to a fully buffered copy when the stream decode yields
 * null. Several helpers end by turning the result into Base64 JPEG text. State shared across calls
 * is the lazily built loader and the static status field.
 */
package com.dordator.android.utility;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.dordator.android.Logic.ImageDownloadLogic;
import com.dordator.android.Logic.ImageLoaderLogic;
import com.dordator.android.R;
import com.dordator.android.app.GlobalPamas;
import com.dordator.android.request.HuaxiaBaseRequest;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * 通过Volley加载图片
 */
public class ImageUtils {

    private final static String TAG = "ImageUtils";

    /**
     * Built on first use from HuaxiaBaseRequest.queue and the BitmapCache singleton.
     * getImageLoader and each loadImage overload run the same null check, so whichever is called
     * first creates the one instance that all later calls reuse.
     */
    private static ImageLoaderLogic imageLoader;

    /**
     * 单例获取imageLoader
     *
     * @return ImageLoaderLogic
     */
    public static ImageLoaderLogic getImageLoader() {
        // Nothing in this class sets the field back to null, so every call after the first returns
        // the same loader.
        if (imageLoader == null) {
            imageLoader = new ImageLoaderLogic(HuaxiaBaseRequest.queue, BitmapCache.getInstance());
        }
        return imageLoader;
    }

    /*
     * 图片默认配置
     * */
    public static void loadImage(String url, ImageView imageView) {
        if (imageLoader == null) {
            imageLoader = new ImageLoaderLogic(HuaxiaBaseRequest.queue, BitmapCache.getInstance());
        }
        try {
            // Any exception thrown while building the listener or queuing the request is caught
            // and discarded without logging, so the caller gets no sign that loading failed.
            ImageLoaderLogic.ImageListener listener = ImageLoaderLogic.getImageListener(imageView,
                    R.drawable.egt, R.drawable.egs);
            imageLoader.get(url, listener);
        } catch (Exception e) {

        }
    }

    /*
     * 图片默认配置--按性别设置默认图
     * */
    public static void loadImage(String url, ImageView imageView, String cacheUrl, int gender) {
        if (imageLoader == null) {
            imageLoader = new ImageLoaderLogic(HuaxiaBaseRequest.queue, BitmapCache.getInstance());
        }
        try {
            ImageLoaderLogic.ImageListener listener = ImageLoaderLogic.getImageListener(imageView,
                    0, 0);
            // The listener built above with resource id 0 in both slots is kept only for gender
            // -1. Gender 0 and 1 get their own drawable, and any other value, such as 2 or 7, gets
            // default_no_sex, always in both slots.
            switch (gender) {
                case -1:
                    break;
                case 0:
                    listener = ImageLoaderLogic.getImageListener(imageView,
                            R.drawable.default_boy, R.drawable.default_boy);
                    break;
                case 1:
                    listener = ImageLoaderLogic.getImageListener(imageView,
                            R.drawable.default_girl, R.drawable.default_girl);
                    break;
                default:
                    listener = ImageLoaderLogic.getImageListener(imageView,
                            R.drawable.default_no_sex, R.drawable.default_no_sex);
                    break;
            }
            // Callers in this class pass the target file path under CACHE_STORE_PATH as cacheUrl,
            // together with the full download URL.
            imageLoader.get(url, cacheUrl, listener);
        } catch (Exception e) {
        }
    }

    /*
     * 图片带大小限制
     * */
    public static void loadImage(String url, ImageView imageView, int maxWidth, int maxHeight) {
        if (imageLoader == null) {
            imageLoader = new ImageLoaderLogic(HuaxiaBaseRequest.queue, BitmapCache.getInstance());
        }
        try {
            ImageLoaderLogic.ImageListener listener = ImageLoaderLogic.getImageListener(imageView,
                    R.drawable.egt, R.drawable.egs);
            // maxWidth and maxHeight go to the loader unchanged, so the sizing rules are those of
            // ImageLoaderLogic.get.
            imageLoader.get(url, listener, maxWidth, maxHeight);
        } catch (Exception e) {
        }
    }

    /*
     * 图片带大小限制
     * */
    public static void loadImage(String url, ImageView imageView, int maxWidth, int maxHeight, String cacheUrl) {
        if (imageLoader == null) {
            imageLoader = new ImageLoaderLogic(HuaxiaBaseRequest.queue, BitmapCache.getInstance());
        }
        try {
            ImageLoaderLogic.ImageListener listener = ImageLoaderLogic.getImageListener(imageView,
                    R.drawable.head_default, R.drawable.head_default);
            // Unlike the other overloads, this one uses head_default for both listener drawables.
            imageLoader.get(url, cacheUrl, listener, maxWidth, maxHeight);
        } catch (Exception e) {

        }
    }

    /**
     * 复制图片
     *
     * @param bm
     * @param strFileName
     * @throws Exception
     */
    public static void copyImage(Bitmap bm, String strFileName) throws Exception {
        // strFileName must contain a directory part: getParentFile returns null for a bare name,
        // and the next check then throws NullPointerException.
        File file = new File(strFileName);
        //判断该文件是否存在
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }

        if (!file.exists()) {
            file.createNewFile();
        }

        // A .nomedia marker is created beside the image unless the parent path string ends with
        // CACHE_STORE_PATH. Images written straight into that folder therefore get no marker from
        // this method.
        File noMediaFolder = new File(file.getParentFile(), ".nomedia");
        if (!noMediaFolder.exists() && !file.getParentFile().getPath().endsWith(Constants.CACHE_STORE_PATH)) {
            noMediaFolder.createNewFile();
        }

        FileOutputStream out = new FileOutputStream(strFileName);
        // PNG is lossless, so the quality value 100 does not change the output. FileOutputStream
        // truncates the file, so an existing image is replaced.
        bm.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.flush();
        out.close();
        out = null;
    }

    /**
     * bitmap转Base64
     *
     * @param bitmap
     * @return
     */
    public static String bitmapToBase64(Bitmap bitmap) {
        // Returns null when bitmap is null or an IOException occurs. JPEG has no alpha channel.
        // Base64.DEFAULT wraps the text into lines, so whatever receives the string must accept
        // embedded newlines.
        String result = null;
        ByteArrayOutputStream baos = null;
        try {
            if (bitmap != null) {
                baos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                baos.flush();
                baos.close();

                byte[] bitmapBytes = baos.toByteArray();
                result = Base64.encodeToString(bitmapBytes, Base64.DEFAULT);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (baos != null) {
                    baos.flush();
                    baos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * 压缩图片
     *
     * @param context
     * @param uri
     * @return android.graphics.Bitmap
     */
    public static Bitmap compressImage(Context context, Uri uri, int reqWidth, int reqHeight) throws Exception {
        // Each decodeUri call opens a fresh stream, which the two passes need: the bounds pass
        // consumes its stream, and the second pass must start reading from the beginning.
        Bitmap result = null;
        ContentResolver resolver = context.getContentResolver();

        // 防止内存移除，获取流可以缩放大小等
        BitmapFactory.Options options = new BitmapFactory.Options();
        // 只加载出bitmap尺寸
        options.inJustDecodeBounds = true;
        decodeUri(resolver, uri, options);

        int bitmapW = options.outWidth;
        int bitmapH = options.outHeight;

        // 已知宽和高算出缩放比，等比例缩放
        int widthRatio = bitmapW / reqWidth;
        int heightRatio = bitmapH / reqHeight;
        // Integer ratios are averaged. A 4000x3000 image with a 800x600 request gives 5 and 5, so
        // 5; the decoder rounds this down to a power of two, 4, giving 1000x750. A 1000x500 image
        // gives 1 and 0, so 0, which the decoder treats as 1 (no subsampling). A reqWidth or
        // reqHeight of 0 throws ArithmeticException.
        options.inSampleSize = (widthRatio + heightRatio) / 2;

        // 加载真正的bitmap
        options.inJustDecodeBounds = false;
        // RGB_565 stores 2 bytes per pixel instead of 4 and has no alpha channel, so transparent
        // areas lose their transparency.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        result = decodeUri(resolver, uri, options);
        // When the stream decode yields null, the whole content is read into memory and decoded
        // again with the same options. If that also fails, null is returned.
        if (result == null) {
            byte[] bytes = getBytes(resolver.openInputStream(uri));
            result = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
        }
        return result;
    }

    /**
     * 压缩图片
     *
     * @param image
     * @param reqWidth
     * @param reqHeight
     * @return android.graphics.Bitmap
     */
    public static Bitmap compressImage(Bitmap image, int reqWidth, int reqHeight) throws Exception {
        // Round-trips the bitmap through an in-memory JPEG at quality 100, then decodes it with a
        // sample size taken from the bitmap's own size. For example, 1600x1200 with a 400x300
        // request gives 4 and 4, so 4, and the result is 400x300.
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 100, output);
        ByteArrayInputStream input = new ByteArrayInputStream(output.toByteArray());

        BitmapFactory.Options options = new BitmapFactory.Options();

        int bitmapW = image.getWidth();
        int bitmapH = image.getHeight();

        // 已知宽和高算出缩放比，等比例缩放
        int widthRatio = bitmapW / reqWidth;
        int heightRatio = bitmapH / reqHeight;
        options.inSampleSize = (widthRatio + heightRatio) / 2;

        // 加载真正的bitmap
        options.inJustDecodeBounds = false;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        return BitmapFactory.decodeStream(input, null, options);
    }

    /**
     * 将InputStream转成byte[]
     *
     * @param inputStream
     * @return byte[]
     * @throws java.io.IOException
     */
    public static byte[] getBytes(InputStream inputStream) throws IOException {
        // Copies the stream in 1024-byte chunks until read returns -1, then closes the stream it
        // was given, so callers cannot read that stream again. A null stream throws
        // NullPointerException.
        ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
        int bufferSize = 1024;
        byte[] buffer = new byte[bufferSize];

        int len = 0;
        while ((len = inputStream.read(buffer)) != -1) {
            byteBuffer.write(buffer, 0, len);
        }

        inputStream.close();
        byte[] data = byteBuffer.toByteArray();
        return data;
    }

    private static Bitmap decodeUri(ContentResolver resolver, Uri uri, BitmapFactory.Options options) throws IOException {
        // The finally block closes the stream even when decoding throws. With inJustDecodeBounds
        // set, only the options' out fields are filled, and null is returned. Null options decode
        // at full size.
        InputStream is = resolver.openInputStream(uri);
        try {
            return BitmapFactory.decodeStream(is, null, options);
        } finally {
            if (is != null) {
                is.close();
            }
        }
    }

    /**
     * 设置圆角图片
     * @param context
     * @param bitmap
     * @param pixels
     * @return 当bitmap为空时,默认显示的图片
     */
    public static Bitmap toRoundCorner(Context context, Bitmap bitmap, float pixels) {
        // Returns a new ARGB_8888 bitmap of the same size and leaves the input untouched. The
        // caller owns both bitmaps.
        System.out.println("图片是否变成圆角模式了+++");
        if (bitmap != null) {
            Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap
                    .getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(output);

            // Only the alpha of this fill matters. Under SRC_IN, the later bitmap draw keeps
            // source pixels only where this opaque rounded rectangle was painted.
            final int color = 0xff424242;
            final Paint paint = new Paint();
            final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            final RectF rectF = new RectF(rect);

            paint.setAntiAlias(true);
            // Clears the canvas to alpha 0, so the corners outside the rounded rectangle stay
            // transparent.
            canvas.drawARGB(0, 0, 0, 0);
            paint.setColor(color);
            // pixels is used as both the x and y radius. With 100, a 200x200 bitmap becomes a
            // circle, and a 400x200 bitmap becomes a shape with fully rounded ends.
            canvas.drawRoundRect(rectF, pixels, pixels, paint);

            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(bitmap, rect, rect, paint);
            System.out.println("pixels+++" + pixels);
            return output;
        } else {
            // A null bitmap yields head_default decoded from resources, and that image is not
            // rounded.
            return BitmapFactory.decodeResource(context.getResources(), R.drawable.head_default);
        }

    }

    /**
     * 加载头像
     *
     * @param avatar
     * @param mImageView
     */
    public static void loadPathIcon(String avatar, String avatarSavePath, ImageView mImageView, int gender) {
        if (avatarSavePath == null || avatarSavePath.trim().equals("")) {
            return;
        }

        // The name is joined to CACHE_STORE_PATH by plain concatenation, so it is relative to that
        // folder. A name such as ../x, whose canonical path falls outside the folder, makes the
        // method return without touching the view.
        String path = Constants.CACHE_STORE_PATH + avatarSavePath;
        File file = new File(path);
        if (!isInsideCacheFolder(file)) {
            return;
        }
        if (!file.exists()) {
            // mkdir creates only the last directory level. If a parent of CACHE_STORE_PATH is
            // missing, the folder is not created.
            File storeFolder = new File(Constants.CACHE_STORE_PATH);
            if (!(storeFolder.exists()
                    && storeFolder.isDirectory())) {
                storeFolder.mkdir();
            }
            Log.log(TAG, "消息图片地址==" + avatarSavePath);
            // The relative name is used both to build the download URL and as the local cache path
            // handed to the loader.
            loadImage(GlobalPamas.BASE_DOWNLOAD_URL + avatarSavePath, mImageView, path, gender);
        } else {
            if (mImageView != null) {
                // The cached file is shown from its URI with no network request.
                mImageView.setImageURI(Uri.fromFile(file));
            }
        }
    }


    /**
     * 加载圆形头像
     *
     * @param avatar
     * @param mImageView
     */
    public static void contactloadPathIcon(Context context, String avatar, ImageView mImageView, int gender) {
        // Same lookup as loadPathIcon, except that avatar serves as both the relative file name
        // and the download key, and the image is shown rounded with radius 100.
        Log.log(TAG, "圆形头像:" + avatar);
        if (avatar == null || avatar.trim().equals("")) {
            return;
        }

        String path = Constants.CACHE_STORE_PATH + avatar;
        File file = new File(path);
        if (!isInsideCacheFolder(file)) {
            return;
        }
        if (!file.exists()) {
            File storeFolder = new File(Constants.CACHE_STORE_PATH);
            if (!(storeFolder.exists()
                    && storeFolder.isDirectory())) {
                storeFolder.mkdir();
            }
            loadUrlIconRoundness(context, path, avatar, mImageView, gender);
        } else {
            if (mImageView != null) {
                // Decodes the cached file at full size on the calling thread. If decodeFile
                // returns null, toRoundCorner shows head_default instead.
                mImageView.setImageBitmap(toRoundCorner(context, BitmapFactory.decodeFile(Constants.CACHE_STORE_PATH + avatar), 100.0f));
            }
        }
    }

    /**
     * 加载头像
     *
     * @param avatar
     * @param mImageView
     */
    public static void loadPathNewsIcon(String avatar, String avatarSavePath, ImageView mImageView) {
        if (avatarSavePath == null || avatarSavePath.trim().equals("")) {
            // This branch does not check mImageView for null, so a non-null view is required
            // whenever avatarSavePath is blank. ssjg0 is set as the background, not as the image.
            mImageView.setBackgroundResource(R.drawable.ssjg0);
            return;
        }

        String path = Constants.CACHE_STORE_PATH + avatarSavePath;
        File file = new File(path);
        if (!isInsideCacheFolder(file)) {
            return;
        }
        if (!file.exists()) {
            File storeFolder = new File(Constants.CACHE_STORE_PATH);
            if (!(storeFolder.exists()
                    && storeFolder.isDirectory())) {
                storeFolder.mkdir();
            }
            // Gender -1 selects the listener with id 0 in both slots, so no gender placeholder is
            // shown.
            loadImage(GlobalPamas.BASE_DOWNLOAD_URL + avatarSavePath, mImageView, path, -1);
        } else {
            if (mImageView != null) {
                mImageView.setImageURI(Uri.fromFile(file));
            }
        }
    }


    /**
     * 加载网络头像
     *
     * @param url
     * @param path
     * @param mImageView
     */
    private static void loadIcon(String url, String path, String avatar, ImageView mImageView, int gender) {
        // The download is keyed by avatar. On success the bitmap is saved to path and then shown;
        // on failure a placeholder is chosen by gender.
        BitmapCache bitmapCache = BitmapCache.getInstance();
        new ImageDownloadLogic(url, bitmapCache) {
            @Override
            public void UpdateUIBySucess(Bitmap bitmap) {
                Log.log(TAG, "加载图片返回成功==" + path);
                // Drops a result when the view's tag names a different avatar than this request.
                // The check runs only when a bitmap arrived and the view has a tag. In that case
                // avatar must be non-null, or equals throws.
                if (bitmap != null && mImageView != null && mImageView.getTag() != null && !avatar.equals(mImageView.getTag().toString())) {
                    return;
                }
                if (bitmap != null) {
                    try {
                        // A failed save is printed and ignored, and the bitmap is still shown.
                        copyImage(bitmap, path);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (mImageView != null) {
                        mImageView.setImageBitmap(bitmap);
                    }
                } else {
                    if (mImageView != null) {
                        // A success callback with a null bitmap shows moren.
                        mImageView.setImageResource(R.drawable.moren);
                    }
                }
            }

            @Override
            public void UpdateUIByError(VolleyError error) {
                if (mImageView == null) {
                    return;
                }
                // Gender -1 leaves whatever the view already shows.
                switch (gender) {
                    case -1:
                        break;
                    case 0:
                        mImageView.setImageResource(R.drawable.default_boy);
                        break;
                    case 1:
                        mImageView.setImageResource(R.drawable.default_girl);
                        break;
                    default:
                        mImageView.setImageResource(R.drawable.default_no_sex);
                        break;
                }
            }
        }.downloadImage(avatar);
    }

    /**
     * Canonical paths resolve ., .. and symbolic links before the prefix test. The separator is
     * appended so that a sibling such as cacheX is rejected when the base is cache. The base
     * folder itself does not match either, and any IOException counts as outside.
     */
    private static boolean isInsideCacheFolder(File file) {
        try {
            String base = new File(Constants.CACHE_STORE_PATH).getCanonicalPath();
            if (!base.endsWith(File.separator)) {
                base = base + File.separator;
            }
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * One static result shared by every downloadURLImage call: 0 for failure or not yet set, 1
     * once a file was written, and 2 when the file already existed. Callbacks of any download in
     * progress may overwrite it.
     */
    public static int status = 0;

    /**
     * 下载网络图片
     *
     * @param path
     * @param url
     * @return int
     */
    public static int downloadURLImage(String path, String url, boolean isNomedia) {
        // When the file already exists, status becomes 2 and no request is made. Otherwise the
        // method returns whatever status holds after the request is issued; the callbacks set it
        // to 1 or 0 when they run.
        File file = new File(path);
        if (!file.exists()) {
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            BitmapCache bitmapCache = BitmapCache.getInstance();
            new ImageDownloadLogic(bitmapCache) {
                @Override
                public void UpdateUIBySucess(Bitmap bitmap) {
                    Log.log(TAG, "加载图片返回成功==" + path);
                    if (bitmap != null) {
                        try {
                            // With isNomedia true the write goes through copyImage, which also
                            // places a .nomedia marker. With false, the PNG is written directly
                            // and no marker is created.
                            if (isNomedia) {
                                copyImage(bitmap, path);
                            } else {
                                File file = new File(path);
                                if (!file.getParentFile().exists()) {
                                    file.getParentFile().mkdirs();
                                }
                                if (!file.exists()) {
                                    file.createNewFile();
                                }
                                FileOutputStream out = new FileOutputStream(path);

                                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                                out.flush();
                                out.close();
                            }

                            // Set only after compress, flush and close all finish without an
                            // exception.
                            status = 1;
                        } catch (Exception e) {
                            status = 0;
                            e.printStackTrace();
                        }
                    } else {
                        status = 0;
                    }
                }

                @Override
                public void UpdateUIByError(VolleyError error) {
                    status = 0;
                }
            }.downloadURLImage(url);
        } else {
            status = 2;
        }
        return status;
    }


    /**
     * 加载网络头像
     *
     * @param path
     * @param mImageView
     */
    private static void loadUrlIconRoundness(final Context context, final String path, final String avatar, final ImageView mImageView, final int gender) {
        // Works like loadIcon, except that the download call gets only the cache, the bitmap is
        // rounded with radius 100 before display, and the error placeholders differ.
        BitmapCache bitmapCache = BitmapCache.getInstance();
        new ImageDownloadLogic(bitmapCache) {
            @Override
            public void UpdateUIBySucess(Bitmap bitmap) {
                Log.log(TAG, "加载图片返回成功>" + bitmap);
                if (bitmap != null && mImageView != null && mImageView.getTag() != null && !avatar.equals(mImageView.getTag().toString())) {
                    return;
                }
                if (bitmap != null) {
                    try {
                        copyImage(bitmap, path);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (mImageView != null) {
                        Bitmap roundCornerImages = toRoundCorner(context, bitmap, 100);
                        mImageView.setImageBitmap(roundCornerImages);
                    }
                } else {
                    if (mImageView != null) {
                        mImageView.setImageResource(R.drawable.moren);
                    }
                }
            }

            @Override
            public void UpdateUIByError(VolleyError error) {
                if (mImageView == null) {
                    return;
                }
                // Unlike loadIcon, gender -1 also falls through to default_no_sex, so the view
                // always gets a placeholder on error.
                if (gender == 0) {
                    mImageView.setImageResource(R.drawable.default_boy);
                } else if (gender == 1) {
                    mImageView.setImageResource(R.drawable.default_girl);
                } else {
                    mImageView.setImageResource(R.drawable.default_no_sex);
                }
            }
        }.downloadImage(avatar);
    }


    /**
     * 获取图片的路径
     *
     * @return
     */
    @SuppressWarnings("deprecation")
    public static String getImagePath(Activity activity, Uri uri) {
        // managedQuery hands the cursor's lifecycle to the activity. A null cursor returns null;
        // otherwise the DATA column is read from the first row.
        Cursor cursor = activity.managedQuery(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor == null) {
            return null;
        }
        int column_index = cursor
                .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        String path = cursor.getString(column_index);
        // A /mnt prefix is cut off. For example, /mnt/sdcard/DCIM/a.jpg becomes
        // /sdcard/DCIM/a.jpg; other paths are returned unchanged.
        if (path != null && path.startsWith("/mnt")) {
            path = path.substring(4);
        }
        return path;
    }


    /**
     * 复制图片到指定目录
     *
     * @param context
     * @param uri
     * @param strFileName
     * @throws Exception
     */
    public static void copyImage(Context context, Uri uri, String strFileName) throws Exception {
        // Copies the raw bytes without decoding or re-encoding. Unlike the Bitmap overload, this
        // method creates no folders, so the parent directory must already exist or
        // FileOutputStream throws.
        ContentResolver resolver = context.getContentResolver();
        InputStream is = resolver.openInputStream(uri);
        FileOutputStream out = new FileOutputStream(strFileName);

        byte[] buffer = new byte[1024];
        int len = 0;
        // The loop stops when read returns -1 at end of stream, or 0.
        while ((len = is.read(buffer)) > 0) {
            out.write(buffer, 0, len);
        }
        out.flush();
        out.close();
        is.close();
    }

    /**
     * 批量图片转Bitmap
     *
     * @param context
     * @param uris
     * @return
     */
    public static ArrayList<Bitmap> batchGenerateBitmap(Context context, ArrayList<Uri> uris) throws Exception {
        // Decodes each URI at full size with default options. URIs that fail to decode are
        // skipped, so the list can be shorter than uris, and positions need not match.
        ArrayList<Bitmap> bitmaps = new ArrayList<>();

        ContentResolver resolver = context.getContentResolver();
        Bitmap bitmap = null;
        for (Uri uri : uris) {
            bitmap = decodeUri(resolver, uri, null);
            if (bitmap == null) {
                byte[] bytes = getBytes(resolver.openInputStream(uri));
                bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            }

            if (bitmap != null) {
                bitmaps.add(bitmap);
            }
        }
        return bitmaps;
    }


    /**
     * 压缩图片且将图片转换成base64
     *
     * @param context
     * @param uri
     * @param reqWidth
     * @return
     * @throws Exception
     */
    @SuppressLint("NewApi")
    public static String compressImage2Base64(Context context, Uri uri, int reqWidth) throws Exception {
        String result = null;
        ContentResolver resolver = context.getContentResolver();

        // 防止内存移除，获取流可以缩放大小等
        BitmapFactory.Options options = new BitmapFactory.Options();
        // 只加载出bitmap尺寸
        options.inJustDecodeBounds = true;
        decodeUri(resolver, uri, options);

        int bitmapW = options.outWidth;

        // 只按宽度算出缩放比
        int widthRatio = bitmapW / reqWidth;
        // The sample size comes from width alone. A width of 3000 with reqWidth 1000 gives 3,
        // which the decoder rounds down to 2, so the result is 1500 wide. An image narrower than
        // reqWidth gives 0, which decodes at full size.
        options.inSampleSize = widthRatio;
        Log.log(TAG, "inSampleSize-宽比-" + options.inSampleSize);
        Log.log(TAG, "outMimeType-" + options.outMimeType);

        // 加载真正的bitmap
        options.inJustDecodeBounds = false;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        Bitmap bitmap = decodeUri(resolver, uri, options);
        if (bitmap == null) {
            byte[] bytes = getBytes(resolver.openInputStream(uri));
            bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
        }

        if (bitmap != null) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            byte[] bytes = baos.toByteArray();
            result = Base64.encodeToString(bytes, Base64.DEFAULT);
            Log.log(TAG, "图片宽度--" + bitmap.getWidth());
            Log.log(TAG, "图片高度--" + bitmap.getHeight());
            try {
                Log.log(TAG, "图片大小--" + bitmap.getByteCount() + "B");
            } catch (Exception e) {
                Log.log(TAG, e);
            }
            // The bitmap is only used to produce the Base64 text, so its pixel memory is freed
            // here; it must not be used after this point.
            bitmap.recycle();
            baos.close();
            Log.log(TAG, "batchCompressImage2Base64-图片转换完成-uri:" + uri.toString());
        } else {
            Log.log(TAG, "batchCompressImage2Base64-图片转换失败-uri:" + uri.toString());
        }

        return result;
    }


    /**
     * 压缩图片且将图片转换成base64
     *
     * @param context
     * @param uri
     * @param reqWidth
     * @param reqHeight
     * @return
     * @throws Exception
     */
    @SuppressLint("NewApi")
    public static String compressImage2Base64(Context context, Uri uri, int reqWidth, int reqHeight) throws Exception {
        String result = null;
        ContentResolver resolver = context.getContentResolver();

        // 防止内存移除，获取流可以缩放大小等
        BitmapFactory.Options options = new BitmapFactory.Options();
        // 只加载出bitmap尺寸
        options.inJustDecodeBounds = true;
        decodeUri(resolver, uri, options);

        int bitmapW = options.outWidth;
        int bitmapH = options.outHeight;

        // 已知宽和高算出缩放比，等比例缩放
        int widthRatio = bitmapW / reqWidth;
        int heightRatio = bitmapH / reqHeight;
        // Same averaged-ratio rule as compressImage(Context, Uri, int, int), unlike the width-only
        // overload above. Only widthRatio is logged, not the averaged value.
        options.inSampleSize = (widthRatio + heightRatio) / 2;
        Log.log(TAG, "inSampleSize-宽比==" + widthRatio);

        // 加载真正的bitmap
        options.inJustDecodeBounds = false;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        Bitmap bitmap = decodeUri(resolver, uri, options);
        if (bitmap == null) {
            byte[] bytes = getBytes(resolver.openInputStream(uri));
            bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
        }

        if (bitmap != null) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            byte[] bytes = baos.toByteArray();
            result = Base64.encodeToString(bytes, Base64.DEFAULT);
            Log.log(TAG, "图片宽度==" + bitmap.getWidth());
            Log.log(TAG, "图片高度==" + bitmap.getHeight());
            try {
                Log.log(TAG, "图片大小==" + bitmap.getByteCount() + "B");
            } catch (Exception e) {
                Log.log(TAG, e);
            }
            bitmap.recycle();
            baos.close();
            Log.log(TAG, "batchCompressImage2Base64-图片转换完成-uri==" + uri.toString());
        } else {
            Log.log(TAG, "batchCompressImage2Base64-图片转换失败-uri==" + uri.toString());
        }
        return result;
    }


    /**
     * 批量压缩图片且将图片转换成base64
     *
     * @param context
     * @param uris
     * @param reqWidth
     * @param reqHeight
     * @return
     * @throws Exception
     */
    @SuppressLint("NewApi")
    public static ArrayList<String> batchCompressImage2Base64(Context context, ArrayList<Uri> uris, int reqWidth, int reqHeight) throws Exception {
        // Skipped URIs leave no entry, so the list can be shorter than uris. A zero reqWidth or
        // reqHeight throws ArithmeticException on the first URI.
        ArrayList<String> base64s = new ArrayList<>();
        ContentResolver resolver = context.getContentResolver();

        // 防止内存移除，获取流可以缩放大小等
        BitmapFactory.Options options = new BitmapFactory.Options();

        for (Uri uri : uris) {
            // 只加载出bitmap尺寸
            options.inJustDecodeBounds = true;
            // One Options object is reused for all URIs. This is safe because a bounds-only pass
            // reports unscaled dimensions, and each iteration overwrites inSampleSize and the
            // other fields it sets.
            decodeUri(resolver, uri, options);

            int bitmapW = options.outWidth;
            int bitmapH = options.outHeight;

            // 已知宽和高算出缩放比，等比例缩放
            int widthRatio = bitmapW / reqWidth;
            int heightRatio = bitmapH / reqHeight;
            options.inSampleSize = (widthRatio + heightRatio) / 2;

            // 加载真正的bitmap
            options.inJustDecodeBounds = false;
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            Bitmap bitmap = decodeUri(resolver, uri, options);
            if (bitmap == null) {
                byte[] bytes = getBytes(resolver.openInputStream(uri));
                bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
            }

            if (bitmap != null) {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                byte[] bytes = baos.toByteArray();
                base64s.add(Base64.encodeToString(bytes, Base64.DEFAULT));
                Log.log(TAG, "图片宽度-->" + bitmap.getWidth());
                Log.log(TAG, "图片高度-->" + bitmap.getHeight());
                try {
                    Log.log(TAG, "图片大小-->" + bitmap.getByteCount() + "B");
                } catch (Exception e) {
                    Log.log(TAG, e);
                }
                bitmap.recycle();
                baos.close();
                Log.log(TAG, "batchCompressImage2Base64-图片转换完成-uri>" + uri.toString());
            } else {
                Log.log(TAG, "batchCompressImage2Base64-图片转换失败-uri>" + uri.toString());
            }
        }
        return base64s;
    }


    /**
     * 批量压缩图片且将图片转换成Bitmap
     *
     * @param context
     * @param uris
     * @param reqWidth
     * @param reqHeight
     * @return
     * @throws Exception
     */
    public static ArrayList<Bitmap> batchCompressImage(Context context, ArrayList<Uri> uris, int reqWidth, int reqHeight) throws Exception {
        // Same two-pass loop as batchCompressImage2Base64, but it returns the bitmaps themselves
        // without recycling them, so the caller owns their memory.
        ArrayList<Bitmap> bitmaps = new ArrayList<>();
        ContentResolver resolver = context.getContentResolver();

        // 防止内存移除，获取流可以缩放大小等
        BitmapFactory.Options options = new BitmapFactory.Options();

        for (Uri uri : uris) {
            // 只加载出bitmap尺寸
            options.inJustDecodeBounds = true;
            decodeUri(resolver, uri, options);

            int bitmapW = options.outWidth;
            int bitmapH = options.outHeight;

            // 已知宽和高算出缩放比，等比例缩放
            int widthRatio = bitmapW / reqWidth;
            int heightRatio = bitmapH / reqHeight;
            options.inSampleSize = (widthRatio + heightRatio) / 2;

            // 加载真正的bitmap
            options.inJustDecodeBounds = false;
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            Bitmap bitmap = decodeUri(resolver, uri, options);
            if (bitmap == null) {
                byte[] bytes = getBytes(resolver.openInputStream(uri));
                bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
            }

            if (bitmap != null) {
                bitmaps.add(bitmap);
            }
        }
        return bitmaps;
    }

    /**
     * 压缩图片
     *
     * @param is
     * @param reqWidth
     * @param reqHeight
     * @return android.graphics.Bitmap
     */
    public static Bitmap compressImage(InputStream is, int reqWidth, int reqHeight) throws Exception {
        // A generic stream cannot be read twice, so it is buffered into a ByteArrayInputStream
        // first. getBytes closes the stream the caller passed in.
        Bitmap result = null;

        // 防止内存移除，获取流可以缩放大小等
        BitmapFactory.Options options = new BitmapFactory.Options();
        // 只加载出bitmap尺寸
        options.inJustDecodeBounds = true;
        is = new ByteArrayInputStream(getBytes(is));
        BitmapFactory.decodeStream(is, null, options);
        // reset moves the read position back to 0, because a ByteArrayInputStream's mark starts at
        // 0, so the second decode reads from the beginning.
        is.reset();

        int bitmapW = options.outWidth;
        int bitmapH = options.outHeight;

        // 已知宽和高算出缩放比，等比例缩放
        int widthRatio = bitmapW / reqWidth;
        int heightRatio = bitmapH / reqHeight;
        options.inSampleSize = (widthRatio + heightRatio) / 2;

        // 加载真正的bitmap
        options.inJustDecodeBounds = false;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        result = BitmapFactory.decodeStream(is, null, options);
        if (result == null) {
            // The fallback decodes only the bytes still unread in the buffered stream after the
            // failed decode, not the whole input.
            byte[] bytes = getBytes(is);
            result = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
        }
        return result;
    }

    public static Bitmap compressImage(Bitmap image, int quality) throws IOException {
        // The pixel size is unchanged. The returned bitmap is a new decoded copy that carries the
        // JPEG artifacts of the chosen quality and has no alpha channel.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // The JPEG quality runs from 0 to 100.
        image.compress(Bitmap.CompressFormat.JPEG, quality, baos);//质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());//把压缩后的数据baos存放到ByteArrayInputStream中
        Bitmap bitmap = BitmapFactory.decodeStream(isBm);//把ByteArrayInputStream数据生成图片
        if (bitmap == null) {
            // Used only when decodeStream returns null. It reads whatever bytes remain unread in
            // isBm and decodes them again without options.
            byte[] bytes = getBytes(isBm);
            bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        }
        return bitmap;
    }
}
