/*
 * Picks which advertisement to show from a downloaded ad list, and for type 1 ads caches their
 * images on disk. analyzeAD filters the list by type and orders it by ascending sort. It then
 * returns the first ad whose time window, show limit, minimum interval and audience all pass, or
 * null if none does. It reads per-ad values from the given SharedPreferences under the keys
 * "adtime"+id and "adshow"+id, and publishes each checked ad's count through
 * GlobalPamas.adShowNum. Audience checks use Constants.loginInfo and the local contact and
 * department tables, so Constants.loginInfo must be set when those checks run.
 */
package com.dordator.android.utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.dordator.android.DBmodel.Dept;
import com.dordator.android.DBmodel.LoginInfo;
import com.dordator.android.app.GlobalPamas;
import com.dordator.android.dbDao.ContactDao;
import com.dordator.android.dbDao.DeptDao;
import com.dordator.android.dbDao.LoginDao;
import com.dordator.android.model.ADImageEntity;
import com.dordator.android.model.ADImageListEntity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ADUtility {

	
	
	
    /**
     * Returns the first eligible ad of the given type in sort order, so a lower sort means a
     * higher priority. Preferences are read here and the show counter may be reset, but the last
     * shown time is never written by this method.
     */
    public ADImageEntity analyzeAD(ADImageListEntity adlist,final Context context,SharedPreferences sp,int type){
    	// An empty list skips all work and returns null.
    	if(adlist.adlist.size()>0){
    		ArrayList<ADImageEntity> tempAdList = new ArrayList<ADImageEntity>();
    		for (ADImageEntity adEntity : adlist.adlist) {
    			if(adEntity.type==type){
    				tempAdList.add(adEntity);
				}
			}
    		ArrayList<ADImageEntity> tempList = new ArrayList<ADImageEntity>();
    		int len = tempAdList.size();
    		for (int i = 0; i < len; i++) {
    			
    			final ADImageEntity mAD = tempAdList.get(i);
                // Image caching for type 1 runs for every candidate before any selection, so
                // images are fetched even for ads that are never returned.
                if(type==1)
                {
                	wifiDownAD(context,mAD);
                }
                
    			// Insertion sort into tempList. An ad with a lower sort than the last sorted entry goes
    			// before the first entry with a greater sort, so equal sorts keep list order. For
    			// example, sorts 3,1,2 give 1,2,3.
    			if(i==0){
    				tempList.add(mAD);
    			}else{
    				int sort = mAD.sort;
    				if(sort<tempList.get(tempList.size()-1).sort){
    					int cLen = tempList.size();
    					for (int j = 0; j < cLen; j++) {
    						if(tempList.get(j).sort>sort){
    							tempList.add(j, mAD);
    							break;
    						}
    					}
    				}else{
    					tempList.add(mAD);
    				}
    			}
			}
    		
    		// Login-only ads are eligible only when a stored current user exists and its
    		// isAutoLogin equals 1.
    		LoginInfo logininfo=new LoginDao(context).getCurrentUser();
			boolean isAutoLogin = false;
			if(logininfo!=null){
				if(logininfo.isAutoLogin == 1){
					isAutoLogin = true;
				}
			}
    		//正式广告
    		int bodyLen = tempList.size();
			for (int i = 0; i < bodyLen; i++) {
				ADImageEntity mAD = tempList.get(i);
				// An islogin value other than "1" or "0" makes the ad ineligible.
				if(mAD.islogin.equals("1")){
				    //登录用户广告
					if(isAutoLogin){
						long now = Utils.getTimeLong();
						long startTime = Utils.getTimeLong(mAD.start_time);
						long endTime = Utils.getTimeLong(mAD.end_time);
						// Both bounds are exclusive, so an ad is skipped at exactly its start or
						// end time.
						if(now>startTime&&endTime>now){
							// Side effect: the global counter holds the count of the ad being
							// checked, so after the loop it reflects the last ad examined.
							GlobalPamas.adShowNum=getAdShowNumIn24Hours(sp,mAD.id);
							//已经显示次数
							boolean intervalPassed=false;
							// A missing key yields 0.
							long lastShownTime=sp.getLong("adtime"+mAD.id, 0);
							//发布广告时设置的时间间隔
							if(mAD.time_lag==0){
								intervalPassed=true;
							}else{
								intervalPassed=Utils.isTimeExceedH(lastShownTime,mAD.time_lag);
							}
							boolean hasShowsLeft=false;
							// A shownum of 0 means no limit; otherwise the ad qualifies while the
							// count is below it. For example, shownum 3 passes at count 2 and
							// fails at count 3.
							if(mAD.shownum==0||mAD.shownum>GlobalPamas.adShowNum){
								hasShowsLeft=true;
							}
							//显示次数满足、时间间隔满足
							if(hasShowsLeft&&intervalPassed){
								// Audience order: isall "1" accepts any user, then a department
								// match, then a person match. With neither deptid nor personid
								// set, the ad is skipped.
								if(mAD.isall.equals("1")){
									return mAD;
								}else if(mAD.deptid!=null){
									//判断是否查看部门、区域的人
									boolean inDept = isDeptid(mAD.deptid,context);
									if(inDept){
										return mAD;
									}else{
										if(mAD.personid!=null){
											boolean isperson=isPersonid(mAD.personid);
											if(isperson){
												return mAD;
											}
										}
									}
								}else if(mAD.personid!=null){
									boolean isperson=isPersonid(mAD.personid);
									if(isperson){
										return mAD;
									}
								}
							}
						}
					}
				}else if(mAD.islogin.equals("0")){
					long now = Utils.getTimeLong();
					long startTime = Utils.getTimeLong(mAD.start_time);
					long endTime = Utils.getTimeLong(mAD.end_time);
					if(now>startTime&&endTime>now){
						GlobalPamas.adShowNum=getAdShowNumIn24Hours(sp,mAD.id);
						//已经显示次数
						boolean intervalPassed=false;
						long lastShownTime=sp.getLong("adtime"+mAD.id, 0);
						//发布广告时设置的时间间隔
						if(mAD.time_lag==0){
							intervalPassed=true;
						}else{
							intervalPassed=Utils.isTimeExceedH(lastShownTime,mAD.time_lag);
						}
						boolean hasShowsLeft=false;
						if(mAD.shownum==0||mAD.shownum>GlobalPamas.adShowNum){
							hasShowsLeft=true;
						}
						//显示次数满足、时间间隔满足
						if(hasShowsLeft&&intervalPassed){
							return mAD;
						}
					}
				}
				// tempAdList holds as many entries as tempList, so this returns null once the last
				// candidate has failed.
				if(i==tempAdList.size()-1){
					return null;
				}
			}
        }
		return null;
    }
    
    
    /**
     * Collects the user's department id, its parent id and the parent id of every further
     * ancestor, then reports whether any entry of deptid is among them. For example, department 7
     * under 3, under 0, where 0 has no row, gives the ids 7, 3 and 0.
     */
    private boolean isDeptid(int[] deptid,Context context){
    	ContactDao mContactDao = new ContactDao(context);
    	DeptDao mDeptDao=new DeptDao(context);
    	List<Integer> idlist = new ArrayList<Integer>();
		Dept mDept = mDeptDao.getUserDept(mContactDao.queryUserIdData(Constants.loginInfo.userID).dept_id);
		int parent_id =0;
		parent_id=mDept.parent_id;
		idlist.add(mDept.id);
		idlist.add(mDept.parent_id);
		
		boolean hasMoreParents=true;
		// Climbs one level per pass and stops only when a lookup returns null.
		while (hasMoreParents) {
			Dept sDept = mDeptDao.getUserDept(parent_id);
			if(sDept!=null){
				idlist.add(sDept.parent_id);
				parent_id=sDept.parent_id;
			}else{
				hasMoreParents=false;
			}
		}
		
		int len=deptid.length;
		for (int i = 0; i < len; i++) {
			int id =deptid[i];
			if(idlist.contains(id)){
				return true;
			}
		}
		
    	return false;
    }
    
    /**
     * True when the logged-in user's id appears anywhere in personid.
     */
    private boolean isPersonid(int[] personid){
    	int id = Constants.loginInfo.userID;
		int len=personid.length;
		for (int i = 0; i < len; i++) {
			int oid =personid[i];
			if(oid==id){
				return true;
			}
		}
    	return false;
    }
    
    /**
     * Starts a background download of the ad image unless a file already exists at the path
     * derived from its URL. The method returns before the download finishes.
     */
    private void wifiDownAD(final Context context,final ADImageEntity mADImageEntity){
		final String imgUrl = mADImageEntity.ad_img_src;
		// The file name is the MD5 of the URL, so the same URL always maps to the same cached
		// file.
		String imgName = Utils.encryptByMD5(imgUrl);
		final String imgPath =  Constants.AD_PHOT +imgName;
		File adfile = new File(imgPath);
		if(!adfile.exists()){	
			File file= new File(Constants.AD_PHOT);  
			if(!file.exists()||!file.isDirectory()){  
				// mkdir creates only the last directory level.
				file.mkdir(); 
			}
			//.nomedia 文件，避免广告图片被媒体库扫描
			File nomedia= new File(file, ".nomedia");  
			if(!nomedia.exists()){  
				try {
					nomedia.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				} 
			}
			new AsyncTask<Void, Void, Void>(){
				@Override
				protected Void doInBackground(Void... params) {
					new Downloader().downloadWithoutHandler(context,imgPath,imgUrl);
					return null;
				}
			}.execute();
		} 
	}
    
    /**
     * Returns the ad's stored show count when the stored last-shown time falls on the same day as
     * now, as DateUtil.isSameDay judges. Otherwise it resets the count to 0 and returns 0.
     */
    private int getAdShowNumIn24Hours(SharedPreferences sp,int id){
    	long time = sp.getLong("adtime"+id, 0);
		long now = System.currentTimeMillis();
		
		boolean isSame = DateUtil.isSameDay(new Date(time), new Date(now));
		if(isSame){
			return sp.getInt("adshow"+id, 0);
		}else{
			// commit writes synchronously, so later reads in the same pass see 0.
			sp.edit().putInt("adshow"+id, 0).commit();
			return 0;
		}
    }

}
