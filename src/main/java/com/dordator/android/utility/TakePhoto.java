/*
 * Builds camera or gallery intents and turns the resulting image files into scaled-down JPEGs,
 * thumbnails and AttachmentEntity records. setIntent must run before either getPhotos method,
 * because it stores the directory, a timestamp file name and the full path in fields those methods
 * read. They decode the file at a reduced size through revitionImageSize, scale and rotate it
 * through ImageTools, and write the result back along with a "thumb_" copy. The remaining methods
 * work on named files directly, keep their decoded and scaled images in the shared bitmap and
 * newBitmap fields, and leave the last AttachmentEntity in attachment.
 */
package com.dordator.android.utility;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.dordator.android.model.AttachmentEntity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 
 * 拍照上传类.
 * 
 */
public class TakePhoto {

    private final String TAG = "TakePhoto";
    private String path;
    private String name;
    /**
     * Set by getThumbPhoto and getPhoto and returned by getAttachment; it stays null until one of
     * those methods has run.
     */
    AttachmentEntity attachment;
    private String fileName;

    Bitmap bitmap = null;
    Bitmap newBitmap = null;
    private int size;
    private File destination;

    public AttachmentEntity getAttachment() {
        return attachment;
    }

    public int getSize() {
        return size;
    }

    public String getName() {
        return name;
    }

    public String getFileName() {
        return fileName;
    }

    /**
     * mkdir creates only the last directory level, so the parent of Constants.PHOT must already
     * exist. The ".nomedia" marker is the Android convention that keeps the media scanner out of
     * this folder. A failure of either step only prints a stack trace.
     */
    public TakePhoto(int size) {
        this.size = size;
        File dir = new File(Constants.PHOT);

        if (!dir.exists() || !dir.isDirectory()) {
            dir.mkdir();
        }

        File nomedia = new File(dir, ".nomedia");
        if (!nomedia.exists()) {
            try {
                nomedia.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    // 设置intent
    public Intent setIntent(Context mContext, String path, int flag) {
        this.path = path;
        // The name is the current time in milliseconds, so two calls in the same millisecond
        // produce the same file. path is joined to it with no separator, so path must end with
        // one.
        name = Long.toString(System.currentTimeMillis()) + ".jpg";
        fileName = path + name;

        if (!new File(path).exists()) {
            new File(path).mkdirs();
        }

        destination = new File(fileName);

        Intent intent = null;// 表示读取Picture
        // flag 0 asks the camera to write to fileName, flag 1 opens the gallery picker, and any
        // other flag returns a null intent.
        if (flag == 0) {
            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            Uri uri;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".fileprovider", new File(fileName));
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {

                uri = Uri.fromFile(new File(fileName));
            }
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);

        } else if (flag == 1) {
            intent = new Intent(Intent.ACTION_PICK);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");// 相片类型
        }

        return intent;
    }

    // 拍照方法
    public AttachmentEntity getPhotos() {
        try {
            // The decoded width is at most 1000 after power-of-two sampling; the scale below then
            // maps it to an 800-pixel target.
            bitmap = revitionImageSize(fileName, 1000);
            // 根据图片旋转角度旋转缩放图片
            int degree = ImageTools.readPictureDegree(fileName);
            // 新建一个缩放后的图片
            float dSize = bitmap.getWidth() / 800f;
            // For 90 or 270 degrees the height is divided instead. For example, a 1000x750 bitmap
            // gives dSize 750/800 = 0.9375 and a target of about 1066.7x800, whereas at 0 degrees
            // it gives 1.25 and 800x600. A dSize below 1 enlarges the image.
            if (degree == 90 || degree == 270) {
                dSize = bitmap.getHeight() / 800f;
            }
            newBitmap = ImageTools.zoomBitmap(bitmap, bitmap.getWidth() / dSize, bitmap.getHeight() / dSize, degree);
            // 删除未缩放的图
            bitmap.recycle();
            // This receives the same path and name that make up fileName, so the scaled image is
            // written at quality 90 to the captured file's location.
            ImageTools.savePhotoToSDCard(newBitmap, path, name, 90);

            // 生成并保存缩略图
            Bitmap thumb = ThumbnailUtils.extractThumbnail(newBitmap, (newBitmap.getWidth() * 3) / 8, (newBitmap.getWidth() * 3) / 8);
            // The thumbnail is a centre-cropped square whose side is 3/8 of the scaled width (800
            // gives 300). It is saved as "thumb_" + name at quality 50, and that path becomes the
            // entity's preview URL.
            ImageTools.savePhotoToSDCard(thumb, path, "thumb_" + name, 50);
            thumb.recycle();
            // Both bitmaps are recycled after saving, so the returned entity carries only file
            // paths.
            newBitmap.recycle();

            AttachmentEntity entity = new AttachmentEntity();
            entity.setName(name);
            entity.setUrl(fileName);
            entity.setUrlPre(path + "thumb_" + name);

            return entity;
        } catch (IOException e) {
            e.printStackTrace();
        }

        // null means the file could not be opened or read.
        return null;
    }

    // 图库方法
    public Bitmap getPhotos(int size) {
        // This works like getPhotos(), but the target side comes from the argument. The thumbnail
        // is scaled to 3/8 of each dimension rather than cropped to a square, and newBitmap is
        // returned without being recycled, so the caller owns it.
        try {
            bitmap = revitionImageSize(fileName, 1000);
            // 根据图片旋转角度旋转缩放图片
            int degree = ImageTools.readPictureDegree(fileName);
            // 新建一个缩放后的图片
            float dSize = bitmap.getWidth() / (float) size;
            if (degree == 90 || degree == 270) {
                dSize = bitmap.getHeight() / (float) size;
            }
            newBitmap = ImageTools.zoomBitmap(bitmap, bitmap.getWidth() / dSize, bitmap.getHeight() / dSize, degree);
            // 删除未缩放的图
            bitmap.recycle();
            ImageTools.savePhotoToSDCard(newBitmap, path, name, 90);

            // 生成并保存缩略图
            Bitmap thumb = ImageTools.zoomBitmap(newBitmap, (newBitmap.getWidth() * 3) / 8, (newBitmap.getHeight() * 3) / 8, 0);
            ImageTools.savePhotoToSDCard(thumb, path, "thumb_" + name, 50);
            thumb.recycle();

            return newBitmap;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;

    }

    public Bitmap getThumbPhoto(String path, String strName) {
        bitmap = BitmapFactory.decodeFile(path + strName);
        // Only the width is capped, at 300, with the aspect ratio kept: a 1200x900 file gives
        // dSize 4 and 300x225. Narrower images are saved again unchanged at quality 100.
        if (bitmap.getWidth() > 300) {
            float dSize = bitmap.getWidth() / 300f;
            newBitmap = ImageTools.zoomBitmap(bitmap, bitmap.getWidth() / dSize, bitmap.getHeight() / dSize, 0);
        } else {
            newBitmap = bitmap;
        }
        ImageTools.savePhotoToSDCard(newBitmap, path, strName, 100);

        attachment = new AttachmentEntity();
        attachment.setName(strName);
        attachment.setUrl(path + strName);

        return newBitmap;
    }

    /**
     * Decodes the file under Constants.PHOT so that neither side exceeds size, rotates it, then
     * rewrites the file as a JPEG whose quality is picked to land near length kilobytes.
     */
    public Bitmap getPhoto(String strName, int length, int size) {
        path = Constants.PHOT;

        // This local shadows the fileName field, which stays unchanged here.
        String fileName = path + strName;

        BitmapFactory.Options options = new BitmapFactory.Options();
        // 设置inJustDecodeBounds为true,使BitmapFactory.decodeFile(path)
        // 返回的bitmap为空,但此时
        // 并不会真正的加载图片，而是会得到图片的宽高。
        options.inJustDecodeBounds = true;
        // Only the dimensions are read here; the decode returns no pixels.
        bitmap = BitmapFactory.decodeFile(fileName, options);
        int ow = options.outWidth;
        int oh = options.outHeight;

        options.inJustDecodeBounds = false;
        Log.log(TAG, "W:" + ow + "H:" + oh);
        if (ow > size || oh > size) {
            int inSampleSize = 1;// 表示长或宽缩放比例是1/inSampleSize
            if (ow > oh) {// 长宽比大于1，则以长为基准
                // The factor is truncated from the longer side, e.g. 3000x2000 with size 1000
                // gives 3. The decoder rounds a sample factor down to a power of two, so the
                // result can still exceed size.
                inSampleSize = (int) (ow / (float) size);// 压缩inSampleSize倍
            } else {
                inSampleSize = (int) (oh / (float) size);
            }

            // 重新设置缩放比
            options.inSampleSize = inSampleSize;
            // 可执行清理
            options.inPurgeable = true;
            // 指定这个bitmap可以使被回收的
            options.inInputShareable = true;
            // 此时bitmap是缩放过的
            bitmap = BitmapFactory.decodeFile(fileName, options);

            // 根据图片旋转角度旋转缩放图片
            int degree = ImageTools.readPictureDegree(fileName);
            // 新建一个缩放后的图片

            bitmap = ImageTools.rotaingImageView(degree, bitmap);

            // After the sampled decode, outWidth and outHeight hold the sampled dimensions, so a
            // fine zoom runs only when sampling fell short. With the factor rounded to 2,
            // 3000x2000 decodes as 1500x1000, giving dSize 1.5 and about 1000x667.
            if (options.outWidth > size || options.outHeight > size) {
                // 缩小
                // 设置inJustDecodeBounds为false,使BitmapFactory.decodeFile(path) 获得图片的bitmap
                // 计算图片需要压缩的倍率B，使用B来绘制新的bitmap
                options.inJustDecodeBounds = false;
                float dSize = 0.0f;
                if (options.outWidth > options.outHeight) {// 长宽比大于1，则以长为基准
                    dSize = options.outWidth / (float) size;;
                } else {
                    dSize = options.outHeight / (float) size;
                }
                Log.log(TAG, "B:" + dSize);
                newBitmap = ImageTools.zoomBitmap(bitmap, bitmap.getWidth() / dSize, bitmap.getHeight() / dSize, 0);
                Log.log(TAG, "newBitmap:" + newBitmap.getWidth() + "newBitmap:" + newBitmap.getHeight());
            } else {
                newBitmap = bitmap;
            }

        } else {
            bitmap = BitmapFactory.decodeFile(fileName, options);
            newBitmap = bitmap;

        }

        if (newBitmap == null) {
            return null;
        }
        // 按目标大小计算压缩质量
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        newBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        int bitSize = (baos.toByteArray().length) / 1024;
        // The quality is the target-to-actual ratio of a full-quality encode, clamped to 20..100.
        // A 400 KB encode with length 100 gives 25, and an encode under 1 KB keeps 100.
        int quality = bitSize > 0 ? (length * 100) / bitSize : 100;
        Log.log(TAG, "bitSize=" + bitSize + "options：" + quality);
        if (quality > 100) {
            quality = 100;
        }
        if (quality < 20) {
            quality = 20;
        }

        // The reset discards the trial encode, so only the second JPEG is written.
        baos.reset();
        newBitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        FileOutputStream fos = null;
        try {
            // The source file is overwritten with the recompressed bytes.
            fos = new FileOutputStream(fileName);
            fos.write(baos.toByteArray());
            fos.flush();
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        Log.log(TAG, "" + newBitmap.getByteCount());
        attachment = new AttachmentEntity();
        attachment.setName(strName);
        attachment.setUrl(path + strName);

        return newBitmap;
    }

    public Bitmap getThumbPhoto(String strName) {
        path = Constants.PHOT;
        bitmap = BitmapFactory.decodeFile(path + strName);
        // The longer side is capped at 800 with the aspect ratio kept: 1600x1200 gives dSize 2 and
        // 800x600. The result overwrites the file at quality 100.
        if (bitmap.getWidth() > 800 || bitmap.getHeight() > 800) {
            float dSize = 0.0f;
            if (bitmap.getWidth() > bitmap.getHeight()) {// 长宽比大于1，则以长为基准
                dSize = bitmap.getWidth() / 800f;
            } else {
                dSize = bitmap.getHeight() / 800f;
            }

            newBitmap = ImageTools.zoomBitmap(bitmap, bitmap.getWidth() / dSize, bitmap.getHeight() / dSize, 0);
        } else {
            newBitmap = bitmap;
        }
        ImageTools.savePhotoToSDCard(newBitmap, path, strName, 100);

        attachment = new AttachmentEntity();
        attachment.setName(strName);
        attachment.setUrl(path + strName);

        return newBitmap;
    }

    /*
     * 按比例缩放并压缩图片
     */
    public Bitmap getimage(String srcPath) {
        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        // 开始读入图片，此时把options.inJustDecodeBounds 设回true，即只读边不读内容
        newOpts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(srcPath, newOpts);

        newOpts.inJustDecodeBounds = false;
        int w = newOpts.outWidth;
        int h = newOpts.outHeight;
        // 高和宽都设置为800f
        float maxHeight = 800f;// 这里设置高度为800f
        float maxWidth = 800f;// 这里设置宽度为800f
        // 缩放比。由于是固定比例缩放，只用高或者宽其中一个数据进行计算即可
        int sampleSize = 1;// sampleSize=1表示不缩放
        // A square image is scaled by its width. A 2400x1600 image gets sampleSize = 3.
        if (w >= h && w > maxWidth) {// 如果宽度大的话根据宽度固定大小缩放
            sampleSize = (int) (newOpts.outWidth / maxWidth);
        } else if (w < h && h > maxHeight) {// 如果高度高的话根据高度固定大小缩放
            sampleSize = (int) (newOpts.outHeight / maxHeight);
        }
        // This guard keeps the decoder factor at 1 or more.
        if (sampleSize <= 0)
            sampleSize = 1;
        newOpts.inSampleSize = sampleSize;// 设置缩放比例

        // 重新读入图片，注意此时已经把options.inJustDecodeBounds 设回false了
        return compressImage(BitmapFactory.decodeFile(srcPath, newOpts));// 压缩好比例大小后再进行质量压缩
    }

    /**
     * Quality drops by 10 from 100 until the JPEG is at most 100 KB, measured in whole kilobytes,
     * or quality reaches 0, so there are at most ten re-encodes. The bytes are decoded back into a
     * new bitmap, which is returned; the input image is not recycled.
     */
    public Bitmap compressImage(Bitmap image) {

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);// 质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中
        Log.log(TAG, "image:" + image.getByteCount());
        int quality = 100;
        while (baos.toByteArray().length / 1024 > 100 && quality > 0) { // 循环判断如果压缩后图片是否大于100kb,大于继续压缩
            baos.reset();// 重置baos即清空baos
            quality -= 10;// 每次都减少10
            image.compress(Bitmap.CompressFormat.JPEG, quality, baos);// 这里压缩quality%，把压缩后的数据存放到baos中
        }
        Log.log(TAG, "图片大小：" + baos.toByteArray().length);

        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());// 把压缩后的数据baos存放到ByteArrayInputStream中
        Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, null);// 把ByteArrayInputStream数据生成图片
        Log.log(TAG, "Bitmap:" + image.getByteCount());
        return bitmap;
    }

    /**
     * 解析图片——根据路径解析图片
     * 
     * @param path 图片文件路径
     * @param newWidth 处理后图片的最大宽度
     * @return 返回Bitmap对象
     */
    public Bitmap revitionImageSize(String path, int newWidth) throws IOException {
        // The file is opened twice because the bounds decode consumes the first stream. Only the
        // width is tested: a width of 4000 with newWidth 1000 gives 4000, 2000 and then 1000 (not
        // above 1000), so i is 2 and inSampleSize is 4.
        InputStream in = new FileInputStream(new File(path));
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(in, null, options);
        in.close();
        int i = 0;
        // 找出使宽度不超过newWidth的2的幂次缩放
        while (options.outWidth >> i > newWidth) {
            i += 1;
        }
        in = new FileInputStream(new File(path));
        options.inSampleSize = (int) Math.pow(2.0D, i);
        options.inJustDecodeBounds = false;
        Bitmap btMap = BitmapFactory.decodeStream(in, null, options);
        in.close();
        return btMap;
    }

}
