/*
 * Stores FlyModel records in the im_mmtf table, with each record's image list serialised to JSON
 * in the images column. saveMmtf replaces the row that has the model's _id by deleting it and then
 * inserting the new values. queryMmtf reads one user's records, newest upload first, and rebuilds
 * the images from JSON. deleteMmtf removes a row together with the image files at each image's
 * destPath. A shared instance is available through the holder, though the public constructor also
 * allows others to be made.
 */
package com.mirero.ecloud.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mirero.ecloud.ECloudApp;
import com.mirero.ecloud.model.FlyModel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MmtfDAO {

	private Context context;
	private DatabaseHelper helper;
	/**
	 * Holder
	 */
	private static class MmtfDAOHolder {
		private static final MmtfDAO INSTANCE = new MmtfDAO();
	}

	/**
	 * Singleton access method
	 * 
	 */
	public static MmtfDAO getInstance() {
		return MmtfDAOHolder.INSTANCE;
	}


	/**
	 * Constructor
	 * 
	 */
	public MmtfDAO() {
		context = ECloudApp.i();
		helper = DatabaseHelper.getInstance(context);
	}
	
	
	public void saveMmtf(FlyModel fly){
		ContentValues values = new ContentValues();
		values.put("date", fly.getUploadtime());
		// ContentValues keeps the last value put for a key, so the date column ends up holding
		// getDate().
		values.put("date", fly.getDate());
		values.put("airport", fly.getAirport());
		values.put("fly_num", fly.getFlyNum());
		values.put("login_num", fly.getLoginNum());
		values.put("status", fly.getStatus());
		values.put("usercode", fly.getUsercode());
		values.put("images", fly.object2Json());
		values.put("uploadtime", fly.getUploadtime());
		values.put("userid", fly.getUserid());
		values.put("errcode", fly.getErrcode());
		SQLiteDatabase db = helper.getWritableDatabase("DB_PASSWORD_PLACEHOLDER");
		// The values carry no _id, so the database assigns the new row's id rather than taking it
		// from fly.
		db.delete("im_mmtf", "_id = ?", new String[] {String.valueOf(fly.get_id()) });
		db = helper.getReadableDatabase("DB_PASSWORD_PLACEHOLDER");
		db.insert("im_mmtf", null, values);
		
	}
	
	public List<FlyModel> queryMmtf(int id){
		List<FlyModel> flys = new ArrayList<FlyModel>();
		SQLiteDatabase db = helper.getReadableDatabase("DB_PASSWORD_PLACEHOLDER");
		Cursor c = db.rawQuery("select * from im_mmtf where userid = ? order by uploadtime desc", new String[] {String.valueOf(id)});
		// The cursor starts before the first row, so an empty result gives an empty list.
		while (c.moveToNext()) {
			FlyModel f = new FlyModel();
			f.set_id(getInt(c, "_id"));
			f.setDate(getString(c, "date"));
			f.setUploadtime(getLong(c, "uploadtime"));
			f.setAirport(getString(c, "airport"));
			f.setFlyNum(getString(c, "fly_num"));
			f.setLoginNum(getString(c, "login_num"));
			f.setStatus(getInt(c, "status"));
			f.setUsercode(getString(c, "usercode"));
			String images = getString(c, "images");
			f.setErrcode(getString(c,"errcode"));
			// Rebuilds the image list from the stored JSON string.
			f.json2Object(images);
			flys.add(f);
		}
		c.close();
		return flys;
	}
	
	public void deleteMmtf(FlyModel f){
		SQLiteDatabase db = helper.getWritableDatabase("DB_PASSWORD_PLACEHOLDER");
		db.delete("im_mmtf", "_id=?", new String[] { String.valueOf(f.get_id()) });
		// The boolean returned by delete is ignored, so a file that is missing or cannot be
		// deleted is passed over silently.
		for(int i =0;i<f.getImages().size();i++){
			String path = f.getImages().get(i).getDestPath();
			File file = new File(path);
			file.delete();
		}
	}
	
	
	/**
	 * getColumnIndex returns -1 when the column is absent, and that index is passed straight to
	 * the cursor getter.
	 */
	public String getString(Cursor cursor, String columnName) {
		return cursor.getString(cursor.getColumnIndex(columnName));
	}
	
	public int getInt(Cursor cursor, String columnName) {
		return cursor.getInt(cursor.getColumnIndex(columnName));
	}
	
	public long getLong(Cursor cursor, String columnName) {
		return cursor.getLong(cursor.getColumnIndex(columnName));
	}
}
