/*
 * Uploads an image, given as a string, either to the default upload endpoint or to a given path,
 * and parses the reply into an ImageUpLoadResult with Gson. Both upload methods share the same
 * callback flow: a request error goes to imageUError, and a reply goes through getIamgeResult to
 * imageU. Both hooks are empty here.
 */
package com.callelin.MobileOA.Logic;

import com.callelin.MobileOA.model.response.ImageUpLoadResult;
import com.callelin.MobileOA.model.response.RequestBaseResult;
import com.callelin.MobileOA.request.ImageUpLoadRequest;
import com.callelin.MobileOA.requestclient.NewcgListener;
import com.google.gson.Gson;

/**
 * 图片上传逻辑
 */
public class ImgeUpLoadLogic {
	
	/**
	 * 上传图片，将结果返回给imageU方法，出错时调用imageUError
	 * @param img
	 */
	public  void upLoad(String img){
		ImageUpLoadRequest imageUpLoadRequest=new ImageUpLoadRequest();
		imageUpLoadRequest.imageUpLoad(img, new NewcgListener(){

			@Override
			public void handlerError(RequestBaseResult result) {
				imageUError(result);
			}

			@Override
			public void handlerSuccess(String response) {
				// A null body reaches imageU as a null result. JSON that fails to parse throws out
				// of this callback, because getIamgeResult does not catch it.
				ImageUpLoadResult result=getIamgeResult(response);
				imageU(result);
			}
			
		});
		
	}
	/**
	 * 将图片上传到指定地址
	 * @param img
	 * @param path
	 */
	public void upLoadUrl(String img,String path){
		ImageUpLoadRequest imageUpLoadRequest=new ImageUpLoadRequest();
		// Same flow as upLoad, but the request is given the target path.
		imageUpLoadRequest.imageUpLoadUrl(img, path, new NewcgListener(){

			@Override
			public void handlerError(RequestBaseResult result) {
				imageUError(result);
			}

			@Override
			public void handlerSuccess(String response) {
				ImageUpLoadResult result=getIamgeResult(response);
				
				imageU(result);
			}
			
		});
	}
	/**
	 * 图片上传出错调用
	 * @param result
	 */
	public void imageUError(RequestBaseResult result){
		
	}
	/**
	 * 图片上传成功调用
	 * @param imageUpLoadResult
	 */
	public void imageU(ImageUpLoadResult imageUpLoadResult){
		
	}
	
	/**
	 * Returns null only for a null body. Any other body goes straight to Gson, with no catch
	 * around it.
	 */
	private ImageUpLoadResult getIamgeResult(String response){
		ImageUpLoadResult result=null;
		if(response!=null){
			Gson g=new Gson();
			result=g.fromJson(response, ImageUpLoadResult.class);
		}
		return result;
	}
}
