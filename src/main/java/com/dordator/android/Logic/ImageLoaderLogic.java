package com.dordator.android.Logic;

import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.dordator.android.requestclient.ImageRequestWithAuth;
import com.dordator.android.utility.ImageUtils;
import com.dordator.android.utility.Log;

/**
 * Volley's ImageLoader (memory cache, batching of equal requests, ImageCache / ImageListener /
 * getImageListener as in Volley) with two changes: images are fetched with the app's
 * authentication headers (ImageRequestWithAuth), and the get variants with a cacheUrl also save
 * the loaded picture to that file path.
 */
public class ImageLoaderLogic extends ImageLoader {

    private static final String TAG = "ImageLoaderLogic";

    public ImageLoaderLogic(RequestQueue queue, ImageCache imageCache) {
        super(queue, imageCache);
    }

    /**
     * Loads requestUrl into listener and writes the picture to the file cacheUrl once it arrives.
     */
    public ImageContainer get(String requestUrl, String cacheUrl, ImageListener listener) {
        return get(requestUrl, savingListener(cacheUrl, listener));
    }

    /**
     * Loads requestUrl scaled to at most maxWidth x maxHeight into listener and writes the picture
     * to the file cacheUrl once it arrives.
     */
    public ImageContainer get(String requestUrl, String cacheUrl, ImageListener listener, int maxWidth, int maxHeight) {
        return get(requestUrl, savingListener(cacheUrl, listener), maxWidth, maxHeight);
    }

    /**
     * Volley's listener that shows the picture in the view; with no view (a picture that is only
     * fetched and saved, as the avatar download asks) it shows nothing.
     */
    public static ImageListener getImageListener(final ImageView view, int defaultImageResId, int errorImageResId) {
        if (view != null) {
            return ImageLoader.getImageListener(view, defaultImageResId, errorImageResId);
        }
        return new ImageListener() {
            @Override
            public void onResponse(ImageContainer response, boolean isImmediate) {
            }

            @Override
            public void onErrorResponse(VolleyError error) {
            }
        };
    }

    @Override
    protected Request<Bitmap> makeImageRequest(String requestUrl, int maxWidth, int maxHeight,
                                               ScaleType scaleType, final String cacheKey) {
        return new ImageRequestWithAuth(requestUrl, new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap response) {
                onGetImageSuccess(cacheKey, response);
            }
        }, maxWidth, maxHeight, Bitmap.Config.RGB_565, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                onGetImageError(cacheKey, error);
            }
        });
    }

    private static ImageListener savingListener(final String cacheUrl, final ImageListener listener) {
        if (cacheUrl == null) {
            return listener;
        }
        return new ImageListener() {
            @Override
            public void onResponse(ImageContainer response, boolean isImmediate) {
                Bitmap bitmap = response.getBitmap();
                if (bitmap != null) {
                    try {
                        ImageUtils.copyImage(bitmap, cacheUrl);
                    } catch (Exception e) {
                        Log.log(TAG, e);
                    }
                }
                listener.onResponse(response, isImmediate);
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onErrorResponse(error);
            }
        };
    }
}
