/*
 * Copies one app contact into the device address book through the contacts ContentResolver and
 * returns a status string for the user. queryContacts is the entry point: it rejects a blank
 * phone, otherwise looks the mobile number up. On no match it inserts a new raw contact with name
 * and mobile rows; on a match it reuses the existing raw contact. In both cases the avatar is
 * attached as a photo row, either at once from the cache file or after an asynchronous download,
 * so the photo may arrive after the status string is returned.
 */
package com.dordator.android.utility;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import com.android.volley.VolleyError;
import com.dordator.android.DBmodel.Contact;
import com.dordator.android.Logic.ImageDownloadLogic;
import com.dordator.android.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

public class AddContacts {

	/**
	 * Set in queryContact and used by addPhoto, addTel and addContact, so queryContact must run
	 * before them.
	 */
	private ContentResolver contentResolver; 
    private Uri dataUri = ContactsContract.Data.CONTENT_URI; 
    
    private String name;
    
    private String phone;
    
    private String tel;
    
    private String avatar;
    
    private Context context;
    
    /**
     * Status text returned by queryContacts. It starts as the add message and is overwritten on an
     * empty phone, an update or a failure.
     */
    private String msgString = "";
    
    private String imageDownloadTAG;
    
    /**
     * One ContentValues is shared by every insert, and each builder clears it first, so these
     * calls must not overlap.
     */
    private ContentValues values;
    
    /**
     * Local cache file for the avatar: Constants.CACHE_STORE_PATH followed by the avatar string.
     */
    private String path;
    
    private BitmapCache cache;

	public AddContacts(String imageDownloadTAG,Context context,Contact mContact){
		this.imageDownloadTAG=imageDownloadTAG;
		this.context=context;
		msgString=context.getString(R.string.contact_add_phone);
		this.name = Utils.jointName(mContact.last_name,mContact.first_name);
		this.phone = mContact.mobile;
		this.tel = mContact.tel;
		this.avatar=mContact.avatar;
		path = Constants.CACHE_STORE_PATH+avatar;
		values=new ContentValues();
	}
	
	public String queryContacts(){
		// The literal text "null" also counts as an empty phone.
		if(phone==null||phone.trim().equals("")||phone.equals("null")){
			msgString=context.getString(R.string.contact_add_phoneNUll);
		}else{
			queryContact();
		}
		return msgString;
	}
	
	public void queryContact(){
	       contentResolver = context.getContentResolver();
	       String rawContactId = "" ;
	       // The phone filter URI matches contacts by number, so any existing contact with this
	       // number counts as a hit.
	       Uri personUri = Uri.parse(CommonDataKinds.Phone.CONTENT_FILTER_URI+ "/" + phone);  
	       Cursor contact = contentResolver.query(personUri, new String[] { ContactsContract.Data.CONTACT_ID }, null, null,  
	                null);
	       if (!contact.moveToFirst()) {
	    	   // No match, so a new contact is created.
	    	   addContact();
		       contact.close(); 
	       }else{
	           String contactId = contact.getString(0);
	           contact.close();  
	           Cursor rawContact =contentResolver.query(RawContacts.CONTENT_URI, null, RawContacts.CONTACT_ID + "=?", new String[] { contactId },  
	                   null);
	           // Only the first raw contact of the matched contact receives the photo. If none is
	           // found, rawContactId stays empty.
	           if (rawContact.moveToFirst()){ //得到rawId  
	               rawContactId=rawContact.getString(rawContact.getColumnIndex(RawContacts._ID));  
	           }
	           rawContact.close();
	           String photoId = null;
	           Uri uri = Contacts.CONTENT_URI;
	           String selection = Contacts._ID + " = " + contactId;
	           Cursor contactCursor = contentResolver.query(uri, null, selection,
	                   null, null);
	           if (contactCursor.getCount() > 0) {
	               contactCursor.moveToFirst();
	               photoId = contactCursor.getString(contactCursor
	                       .getColumnIndex(Contacts.PHOTO_ID));
	           }
	           contactCursor.close();
 
	           //无论是否已有头像，都重新添加头像
	           loadHeadIcon(avatar,rawContactId);
		  	   msgString=context.getString(R.string.contact_update_phone);
	       }
	}
	
	/**
	 * Inserts a photo row whose bytes come from decoding the cached file at path, so that file
	 * must already exist.
	 */
	public void addPhoto(String rawContactId){
		values.clear();  
        values.put(Data.RAW_CONTACT_ID, rawContactId);  
        values.put(Data.MIMETYPE, CommonDataKinds.Photo.CONTENT_ITEM_TYPE);  
        values.put(CommonDataKinds.Photo.PHOTO, getDrawableToByte(path)); 
        contentResolver.insert(dataUri, values);  
        values.clear();  
	}
	
	/**
	 * Inserts tel as a home-type phone row for the given raw contact.
	 */
	public void addTel(String rawContactId){
        values.clear();  
        values.put(Data.RAW_CONTACT_ID, rawContactId);  
        values.put(Data.MIMETYPE, CommonDataKinds.Phone.CONTENT_ITEM_TYPE);  
        values.put(CommonDataKinds.Phone.NUMBER, tel);  
        values.put(CommonDataKinds.Phone.TYPE, CommonDataKinds.Phone.TYPE_HOME);  
        contentResolver.insert(dataUri, values);  
        values.clear();  
	}
	
	public void addContact(){
        try {  
        	//Add an empty contact and get the generated id   
        	//向RawContacts.CONTENT_URI执行一个空值插入 
        	//目的是获得系统返回的rawContactId   
            Uri rawContactUri = contentResolver.insert(RawContacts.CONTENT_URI,values);
            // parseId reads the numeric id at the end of the returned URI.
            long rawContactId=ContentUris.parseId(rawContactUri);
        	// Removes every "null" substring from the joined name; for example, "nullWang" becomes
        	// "Wang".
        	if (name.contains("null")) {
        		name = name.replace("null", "");
			}
            //往data表入姓名数据  
            values.clear();         
            values.put(Data.RAW_CONTACT_ID, rawContactId);  
            values.put(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);  
            // The whole joined name goes into the given-name column.
            values.put(StructuredName.GIVEN_NAME, name); 
            contentResolver.insert(dataUri, values);  
            
            //往data表入手机号
            values.clear();
            values.put(Data.RAW_CONTACT_ID, rawContactId);  
            values.put(Data.MIMETYPE, CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
            values.put(CommonDataKinds.Phone.NUMBER, phone);  
            values.put(CommonDataKinds.Phone.TYPE, CommonDataKinds.Phone.TYPE_MOBILE);  
            contentResolver.insert(dataUri, values);
            
            values.clear();
            // rawContactId+"" turns the long into the string form that loadHeadIcon expects.
            loadHeadIcon(avatar,rawContactId+"");

        } catch (Exception e) {  
        	// Any failure in the inserts above replaces the status with the failure message.
        	// Errors from the later asynchronous download do not reach this handler.
        	msgString=context.getString(R.string.contact_add_phone_failed);
        }  
	}
	
	/**
	 * The parameter path is the avatar value used as the download source and shadows the field.
	 * The field, captured as filePath, is where the image is stored. A blank avatar adds no photo.
	 */
	public void loadHeadIcon(String path,final String rawContactId){
		if(path==null||path.trim().equals("")){
			return;
		}
		final String headIconPath = path;
		final String filePath = this.path;
		File file = new File(filePath); 
	       // Without a cached file, the image is downloaded; on success it is written to filePath
	       // and only then added as the photo. Download errors add nothing.
	       if(!file.exists()){ 
	    	   File cacheDir= new File(Constants.CACHE_STORE_PATH);  
	    	   if(!cacheDir.exists()||!cacheDir.isDirectory()){  
	    		   cacheDir.mkdir(); 
	    	   }  
		       cache= BitmapCache.getInstance();
		       ImageDownloadLogic imageDownloadLogic = new ImageDownloadLogic(imageDownloadTAG,cache){
		       	   @Override
		       	   public void UpdateUIBySucess(Bitmap bitmap) {
		       		   super.UpdateUIBySucess(bitmap);
		       		   if(bitmap!=null){
		       			   try {
		       				   ImageUtils.copyImage(bitmap, filePath);
		       				   addPhoto(rawContactId);
						} catch (Exception e) {
							e.printStackTrace();
						}
		       		   }
		       	   }
		       	   @Override
				   public void UpdateUIByError(VolleyError error) {
					   super.UpdateUIByError(error);
				   }
			   };
			   imageDownloadLogic.downloadImage(headIconPath);
	       }else{
	    	   addPhoto(rawContactId);
	       }
	}
	
	/**
	 * Decodes the file and re-encodes it as PNG bytes. PNG is lossless, so the quality value 100
	 * has no effect.
	 */
	private byte[] getDrawableToByte(String path){
		Bitmap bitmap = BitmapFactory.decodeFile(path);  
		ByteArrayOutputStream baos=new ByteArrayOutputStream();  
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos); 
		byte[] data = baos.toByteArray();
		try {
			baos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return data;
	}
}
