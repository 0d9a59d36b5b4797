/*
 * Loads bitmaps by URL, first from a BitmapCache and otherwise through a Volley download, and
 * hands the result to overridable callbacks or straight into an ImageView. Each load method builds
 * a success listener that writes the bitmap into the cache under the key it was looked up with, so
 * a later call for that URL is served from memory. A cache hit calls the listener synchronously on
 * the calling thread. A miss starts a request tagged with TAG_REQUEST, which cancelRequest uses to
 * stop pending downloads.
 */
package com.dordator.android.Logic;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dordator.android.request.HuaxiaBaseRequest;
import com.dordator.android.request.ImageDownoadRequest;
import com.dordator.android.utility.BitmapCache;
import com.dordator.android.utility.ImageUtils;
import com.dordator.android.utility.Log;

public class ImageDownloadLogic {
    /**
     * Defaults to the class name. The two-argument constructor lets callers supply their own tag
     * and cancel their downloads as a group.
     */
    private String TAG_REQUEST = "ImageDownloadLogic";

    private BitmapCache cache;

    public ImageDownloadLogic(BitmapCache cache) {
        this.cache = cache;
    }

    public ImageDownloadLogic(String tagRequest, BitmapCache cache) {
        this.TAG_REQUEST = tagRequest;
        this.cache = cache;
    }

    //下载图片
    public void downloadImage(final String path) {
        Log.log(TAG_REQUEST, "执行下载图片url=" + path);

        // An empty path is reported as a success with a null bitmap, not as an error, so the
        // success callback must accept null.
        if (TextUtils.isEmpty(path)) {
            UpdateUIBySucess(null);
            return;
        }
        // 设置响应函数监听
        Response.Listener<Bitmap> listener = new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap response) {
                if (cache != null) {
                    cache.putBitmap(path, response);
                }
                UpdateUIBySucess(response);

            }
        };
        // 设置访问错误监听
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                UpdateUIByError(error);
                Log.log(TAG_REQUEST, error);
            }

        };
        // 通过key去取bitmap
        Bitmap bitmap = cache.getBitmap(path);
        if (bitmap == null) {
            ImageDownoadRequest.downLoadImage(TAG_REQUEST, path, listener, errorListener);
        } else {
            // A cached bitmap goes through the same listener, which writes it back under the same
            // key before reporting it.
            listener.onResponse(bitmap);
        }
    }

    //下载图片
    public void downloadURLImage(final String url) {
        if (TextUtils.isEmpty(url)) {
            UpdateUIBySucess(null);
            return;
        }
        // 设置响应函数监听
        Response.Listener<Bitmap> listener = new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap response) {
                if (cache != null) {
                    cache.putBitmap(url, response);
                }
                UpdateUIBySucess(response);
            }
        };
        // 设置访问错误监听
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                UpdateUIByError(error);
                Log.log(TAG_REQUEST, error);
            }
        };
        // 通过key去取bitmap
        Bitmap bitmap = cache.getBitmap(url);
        if (bitmap == null) {
            // Differs from downloadImage(String) only in calling downLoadImage2 and in not logging
            // the URL.
            ImageDownoadRequest.downLoadImage2(TAG_REQUEST, url, listener, errorListener);
        } else {
            listener.onResponse(bitmap);
        }
    }


    //下载图片
    public void downloadImage(final String url, final int ivWidth, final int ivHeight, final ImageView iv) {
        // 设置响应函数监听
        Response.Listener<Bitmap> listener = new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap response) {
                try {
                    int newWidth = 0;
                    int newHeight = 0;
                    int width = response.getWidth();
                    int height = response.getHeight();
                    ViewGroup.LayoutParams layptParams = null;
                    // A positive ivWidth fixes the width and scales the height by the bitmap's
                    // aspect ratio, so a 400x300 bitmap with ivWidth 200 gets 200x150 layout
                    // params. Otherwise a positive ivHeight fixes the height the same way.
                    // Otherwise the view's current size is used, and a non-positive side is
                    // derived from the other.
                    if (ivWidth > 0) {
                        newWidth = ivWidth;
                        newHeight = ivWidth * height / width;
                        layptParams = iv.getLayoutParams();
                        layptParams.width = newWidth;
                        layptParams.height = newHeight;
                        iv.setLayoutParams(layptParams);

                    } else if (ivHeight > 0) {
                        newHeight = ivHeight;
                        newWidth = ivHeight * width / height;
                        layptParams = iv.getLayoutParams();
                        layptParams.width = newWidth;
                        layptParams.height = newHeight;
                        iv.setLayoutParams(layptParams);
                    } else {
                        // In this branch the layout params stay untouched, and the computed size
                        // only decides whether to compress.
                        newWidth = iv.getWidth();
                        newHeight = iv.getHeight();
                        if (newWidth <= 0) {
                            newWidth = newHeight * width / height;
                        }
                        if (newHeight <= 0) {
                            newHeight = newWidth * height / width;
                        }
                    }

                    // The full-size bitmap is cached, so other views loading this URL get the
                    // original rather than this view's compressed copy.
                    cache.putBitmap(url, response);
                    Bitmap bitmap = response;
                    // Compression only shrinks. A 200x150 target for a 400x300 bitmap compresses
                    // it, while a target equal to or larger than the source shows the source as
                    // is.
                    if (newWidth > 0 && newHeight > 0 && newWidth < width && newHeight < height) {
                        bitmap = ImageUtils.compressImage(bitmap, newWidth, newHeight);
                    }
                    iv.setImageBitmap(bitmap);
                } catch (Exception e) {
                    // Any failure while sizing or displaying is reported as a bare VolleyError, so
                    // the error callback cannot tell it from a network error.
                    UpdateUIByError(new VolleyError());
                    Log.log(TAG_REQUEST, e);
                }
            }
        };
        // 设置访问错误监听
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                UpdateUIByError(error);
                Log.log(TAG_REQUEST, error);
            }

        };
        // 通过key去取bitmap
        Bitmap bitmap = cache.getBitmap(url);
        if (bitmap == null) {
            ImageDownoadRequest.downLoadImage(TAG_REQUEST, url, listener, errorListener);
        } else {
            listener.onResponse(bitmap);
        }
    }

    // 取消请求
    public void cancelRequest() {
        HuaxiaBaseRequest.cancelRequest(TAG_REQUEST);
    }

    public static void cancelRequest(String tag) {
        HuaxiaBaseRequest.cancelRequest(tag);
    }

    public void UpdateUIBySucess(Bitmap bitmap) {
    }

    public void UpdateUIByError(VolleyError volleyError) {
    }
}
