package com.mirero.ecloud.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One flight-image upload (a row of im_mmtf): the flight (date, number, airport, login number),
 * the uploading user, its state (status, errcode) and its images with their upload progress. The
 * images are stored as JSON (object2Json / json2Object).
 */
public class FlyModel implements Serializable {

	private static final long serialVersionUID = 1L;

	private int _id;
	private int userid;
	private String usercode;
	private String date;
	private String flyNum;
	private String airport;
	private String loginNum;
	private int status;
	private String errcode;
	private long uploadtime;
	private ArrayList<FlyImage> images = new ArrayList<FlyImage>();

	public int get_id() {
		return _id;
	}

	public void set_id(int _id) {
		this._id = _id;
	}

	public int getUserid() {
		return userid;
	}

	public void setUserid(int userid) {
		this.userid = userid;
	}

	public String getUsercode() {
		return usercode;
	}

	public void setUsercode(String usercode) {
		this.usercode = usercode;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getFlyNum() {
		return flyNum;
	}

	public void setFlyNum(String flyNum) {
		this.flyNum = flyNum;
	}

	public String getAirport() {
		return airport;
	}

	public void setAirport(String airport) {
		this.airport = airport;
	}

	public String getLoginNum() {
		return loginNum;
	}

	public void setLoginNum(String loginNum) {
		this.loginNum = loginNum;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getErrcode() {
		return errcode;
	}

	public void setErrcode(String errcode) {
		this.errcode = errcode;
	}

	public long getUploadtime() {
		return uploadtime;
	}

	public void setUploadtime(long uploadtime) {
		this.uploadtime = uploadtime;
	}

	public ArrayList<FlyImage> getImages() {
		return images;
	}

	/** The images as a JSON array, one object per image. */
	public String object2Json() {
		JSONArray array = new JSONArray();
		try {
			for (FlyImage image : images) {
				JSONObject o = new JSONObject();
				o.put("srcPath", image.getSrcPath());
				o.put("destPath", image.getDestPath());
				o.put("imgName", image.getImgName());
				o.put("token", image.getToken());
				o.put("status", image.getStatus());
				array.put(o);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return array.toString();
	}

	/** Replaces the images with those of a JSON array written by object2Json. */
	public void json2Object(String json) {
		images.clear();
		if (json == null || json.length() == 0) {
			return;
		}
		try {
			JSONArray array = new JSONArray(json);
			for (int i = 0; i < array.length(); i++) {
				JSONObject o = array.getJSONObject(i);
				FlyImage image = new FlyImage();
				image.setSrcPath(o.optString("srcPath", ""));
				image.setDestPath(o.optString("destPath", ""));
				image.setImgName(o.optString("imgName", ""));
				image.setToken(o.optString("token", ""));
				image.setStatus(o.optInt("status", 0));
				images.add(image);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * One image of the upload: the picture picked (srcPath), its compressed copy that is sent
	 * (destPath, imgName), the upload token and its state (1 uploading, 2 uploaded).
	 */
	public class FlyImage implements Serializable {

		private static final long serialVersionUID = 1L;

		private String srcPath;
		private String destPath;
		private String imgName;
		private String token;
		private int status;

		public String getSrcPath() {
			return srcPath;
		}

		public void setSrcPath(String srcPath) {
			this.srcPath = srcPath;
		}

		public String getDestPath() {
			return destPath;
		}

		public void setDestPath(String destPath) {
			this.destPath = destPath;
		}

		public String getImgName() {
			return imgName;
		}

		public void setImgName(String imgName) {
			this.imgName = imgName;
		}

		public String getToken() {
			return token;
		}

		public void setToken(String token) {
			this.token = token;
		}

		public int getStatus() {
			return status;
		}

		public void setStatus(int status) {
			this.status = status;
		}
	}
}
