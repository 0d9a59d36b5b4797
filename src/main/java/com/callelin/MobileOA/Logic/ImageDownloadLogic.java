/*
 * Loads bitmaps by URL, first from a shared BitmapCache and on a miss through a Volley request
 * tagged "ImageDownload". The outcome is reported through UpdateUIBySucess and UpdateUIByError,
 * which are empty here and do nothing unless overridden. Each download method builds a success
 * listener that stores the bitmap in the cache under its URL, and an error listener that reports
 * the VolleyError. A cache hit calls the success listener directly on the caller's thread, so the
 * hooks can run before the download call returns. The four-argument download sizes and fills an
 * ImageView itself, and cancelRequest drops pending requests by the shared tag.
 */
package com.callelin.MobileOA.Logic;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.callelin.MobileOA.model.response.RequestBaseResult;
import com.callelin.MobileOA.request.HuaxiaBaseRequest;
import com.callelin.MobileOA.request.ImageDownoadRequest;
import com.callelin.MobileOA.utility.BitmapCache;
import com.callelin.MobileOA.utility.ImageUtils;
import com.callelin.MobileOA.utility.Log;
import com.google.gson.Gson;

public class ImageDownloadLogic {
	/**
	 * Every request started by this class carries this tag, and cancelRequest cancels by it.
	 */
	private final String TAG_REQUEST = "ImageDownload";
	
	/**
	 * Holds bitmaps keyed by URL. Each download method reads it before requesting, and the success
	 * listeners write to it.
	 */
	private BitmapCache cache;
	
	public ImageDownloadLogic(BitmapCache cache)
	{
		this.cache = cache;
	}
	public void downloadImage(final String url){
		Log.log("执行下载图片",url+"");
		// An empty or null URL counts as success with a null bitmap, so the hook still runs once
		// and no request is made.
		if(TextUtils.isEmpty(url)){
			UpdateUIBySucess(null);
			return;
		}
		Response.Listener<Bitmap> listener = new Response.Listener<Bitmap>(){

			@Override
			public void onResponse(Bitmap response) {
				Log.log("新闻图片","。。。。。。。"+response);
				if(cache!=null)
				{
					// The bitmap is stored under the exact URL string, so the lookup below hits
					// only when the same string is passed again.
					cache.putBitmap(url, response);
				}
				UpdateUIBySucess(response);
			}
			
		};
				
		Response.ErrorListener  errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (error.networkResponse != null){
					if ( error.networkResponse.data != null){
						String aString = new String(error.networkResponse.data);
						try {
							Gson gson = new Gson();
							@SuppressWarnings("unused")
							RequestBaseResult entity = gson.fromJson(aString, RequestBaseResult.class);
						} catch (Exception e) {
							
						}
					}
				}
				UpdateUIByError(error);
				Log.log(TAG_REQUEST, error);
			}
		};

		// A hit skips the network and calls the listener at once. The listener then puts the same
		// bitmap back under the same key.
		Bitmap bitmap = cache.getBitmap(url);
		if(bitmap == null){
			ImageDownoadRequest.downLoadImage(TAG_REQUEST, url, listener, errorListener);
		}else{
			listener.onResponse(bitmap);
		}
		
	}
	
	/** 处理来自RTX的图片下载
	 * 
	 * @param url
	 */
	public void downloadRTXImage(final String url){
		// Same flow as downloadImage(String), but the request goes through downLoadImage2 and
		// nothing is logged on success.
		if(TextUtils.isEmpty(url)){
			UpdateUIBySucess(null);
			return;
		}
		Response.Listener<Bitmap> listener = new Response.Listener<Bitmap>(){

			@Override
			public void onResponse(Bitmap response) {
				if(cache!=null)
				{
					cache.putBitmap(url, response);
				}
				UpdateUIBySucess(response);
			}
			
		};
				
		Response.ErrorListener  errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (error.networkResponse != null){
					if ( error.networkResponse.data != null){
						String aString = new String(error.networkResponse.data);
						try {
							Gson gson = new Gson();
							@SuppressWarnings("unused")
							RequestBaseResult entity = gson.fromJson(aString, RequestBaseResult.class);
						} catch (Exception e) {
							
						}
					}
				}
				UpdateUIByError(error);
				Log.log(TAG_REQUEST, error);
			}
		};

		Bitmap bitmap = cache.getBitmap(url);
		if(bitmap == null){
			ImageDownoadRequest.downLoadImage2(TAG_REQUEST, url, listener, errorListener);
		}else{
			listener.onResponse(bitmap);
		}
	}
	
	/**
	 * Receives the bitmap, or null for an empty URL. On a cache hit it runs synchronously inside
	 * the download call.
	 */
	public void UpdateUIBySucess(Bitmap response)
	{
		
	}
	
	/**
	 * Receives the Volley error, or a new empty VolleyError when fitting an image into the view
	 * throws.
	 */
	public void UpdateUIByError(VolleyError error){
		
	}
	
	
	
	/**
	 * @param url 图片地址
	 * @param ivWidth ivWidth>0 就将图片的实际宽度变为ivWidth,图片宽度不够时，放大到指定宽度。 否则，宽度保持不变
	 * @param ivHeight ivHeight>0 就将图片的实际高度变为ivHeight,图片高度不够时，放大到指定高度。 否则，高度保持不变。
	 * @param iv 要更新的图片控件
	 * 问题：压缩的图片保存到cache中还是原来的大图片，有空时要改成压缩的小图片。
	 */
	public void downloadImage(final String url,final int ivWidth,final int ivHeight,final ImageView iv){
		// Fits the view to the image. With ivWidth=300 and a 600x400 bitmap, height = 300*400/600
		// = 200, so the view becomes 300x200 and the bitmap is scaled down to that size.
		Response.Listener<Bitmap> listener = new Response.Listener<Bitmap>(){

			@Override
			public void onResponse(Bitmap response) {
				try{
					int width,height;
					int iwidth = response.getWidth();
					int iheight = response.getHeight();
					if(ivWidth>0){
						width = ivWidth;
						height = ivWidth*iheight/iwidth;
						ViewGroup.LayoutParams lp = iv.getLayoutParams();
						lp.width = width;
						lp.height = height;
						iv.setLayoutParams(lp);
					}else if(ivHeight>0){
						height = ivHeight;
						width = ivHeight*iwidth/iheight;
						ViewGroup.LayoutParams lp = iv.getLayoutParams();
						lp.width = width;
						lp.height = height;
						iv.setLayoutParams(lp);
					}else{
						// With neither size given, the view keeps its layout and its current size
						// is used. A side that is zero is derived from the other by the image's
						// aspect ratio; if both are zero, both stay zero.
						width = iv.getWidth();
						height = iv.getHeight();
						if(width<=0){
							width = iwidth*height/iheight;
						}
						if(height<=0){
							height = iheight*width/iwidth;
						}
					}
					// The full-size bitmap is cached, not the scaled copy, so later hits for this
					// URL are scaled again here.
					cache.putBitmap(url, response);
					Bitmap show = null;
					// Scales only when the target is positive and strictly smaller than the image
					// on both sides. Otherwise the original bitmap is set unchanged.
					if(width>0 && height>0&&width<iwidth&&height<iheight){ //压缩至ImageView大小后显示
						show = ImageUtils.compressImage(response, width, height);
					}else{  //显示原始大小
						show = response;
					}
					iv.setImageBitmap(show);
				}catch(Exception e){
					// Any exception while sizing or showing the image is reported through
					// UpdateUIByError with an empty VolleyError.
					UpdateUIByError(new VolleyError());
					Log.log(TAG_REQUEST, e);
				}
			}
			
		};
				
		Response.ErrorListener  errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (error.networkResponse != null){
					if ( error.networkResponse.data != null){
						String aString = new String(error.networkResponse.data);
						try {
							Gson gson = new Gson();
							@SuppressWarnings("unused")
							RequestBaseResult entity = gson.fromJson(aString, RequestBaseResult.class);
						} catch (Exception e) {
							
						}
					}
				}
				UpdateUIByError(error);
				Log.log(TAG_REQUEST, error);
			}
		};

		// Cache hits pass the full-size bitmap to the same listener, so the view is sized the same
		// way as for a fresh download.
		Bitmap bitmap = cache.getBitmap(url);
		if(bitmap == null){
			ImageDownoadRequest.downLoadImage(TAG_REQUEST, url, listener, errorListener);
		}else{
			listener.onResponse(bitmap);
		}
	}
	
	public void cancelRequest()
	{
		// Cancels pending requests tagged "ImageDownload", which covers requests from all three
		// download methods.
		HuaxiaBaseRequest.cancelRequest(TAG_REQUEST);
	}
}
