/*
 * Syncs the user's collection items between the server and a local table kept through
 * MyCollectDao. getCollect pulls changes since a time, writes each item into the table with
 * keepCollect, then passes the server date to requestUpdateOk. postCollect sends one entity and
 * stores the server id in it, and deleteCollect asks the server to remove one item by id. Results
 * go to the empty request…Ok and request…Error hooks. The request object and the DAO are built
 * once per instance from the same Context.
 */
package com.callelin.MobileOA.Logic;

import android.content.Context;

import com.callelin.MobileOA.DBmodel.MyCollectEntity;
import com.callelin.MobileOA.dbDao.MyCollectDao;
import com.callelin.MobileOA.model.MycollectGet;
import com.callelin.MobileOA.model.MycollectPost;
import com.callelin.MobileOA.model.response.RequestBaseResult;
import com.callelin.MobileOA.request.MyCollectRequest;
import com.callelin.MobileOA.requestclient.NewcgListener;
import com.callelin.MobileOA.utility.Constants;
import com.callelin.MobileOA.utility.Log;
import com.google.gson.Gson;

import java.util.List;

public class MyCollectLogic {
	private MyCollectRequest request;
	private MyCollectDao dao;

	public MyCollectLogic(Context mContext) {
		request=new MyCollectRequest(mContext);
		dao=new MyCollectDao(mContext);
	}

	public void getCollect(String time){
		request.getCollect(time,new NewcgListener() {
			@Override
			public void handlerSuccess(String response) {
				super.handlerSuccess(response);
				try {
					// Items are stored locally first, then requestUpdateOk receives the server
					// date. An empty body calls neither hook; an exception calls requestUpdateError.
					if(!response.isEmpty()){
						Gson g=new Gson();
						MycollectGet mycollectGet=g.fromJson(response, MycollectGet.class);
						// A reply without a list throws here, and the catch below turns that into
						// requestUpdateError.
						Log.log("AAA", "mycollectGet解析条数："+mycollectGet.list.size());
						keepCollect(mycollectGet);
						requestUpdateOk(mycollectGet.date);

					}
				} catch (Exception e) {
					requestUpdateError(emptyResult());
				}
			}

			@Override
			public void handlerError(RequestBaseResult result) {
				requestUpdateError(result);
			}
		});

	}

	public void keepCollect(MycollectGet mycollectGet){
		// Each item carries its entity as a JSON string in content. A failure on one item is
		// swallowed, so the remaining items are still processed.
		for(MycollectPost mycollectPost:mycollectGet.list){
			try {
				Gson gson=new Gson();
				MyCollectEntity myCollectEntity=gson.fromJson(mycollectPost.content, MyCollectEntity.class);
				// Keeps the first 16 characters of the collection time. A shorter or null time
				// throws, and that item is skipped.
				String date=(myCollectEntity.collectionTime).substring(0, 16);
				myCollectEntity.collectionTime=date;
				// Each stored item is assigned to the logged-in user, its type is copied from
				// source, and the server id replaces any id in the content.
				myCollectEntity.toUserID=Constants.loginInfo.userID+"";
				myCollectEntity.type=myCollectEntity.source;
				myCollectEntity.id=mycollectPost.id;
				// When is_delete is 0, the item is inserted if verifyMyCollect returns true and
				// updated otherwise. When it is 1, the item is deleted. Any other value leaves the
				// table unchanged.
				if(mycollectPost.is_delete==0){
					if(dao.verifyMyCollect(myCollectEntity)){
						dao.setMyCollect(myCollectEntity);
					}else{
						dao.updateOldMycollect(myCollectEntity);
					}
				}else if(mycollectPost.is_delete==1){
					//服务器存储标记，为1的实体需要删除的,此处删除
					Log.log("AAA", "需要删除的实体，服务器存储id："+myCollectEntity.id);
					dao.deleteMyCollect(myCollectEntity);
				}

			} catch (Exception e) {
			}
		}
	}

	public void postCollect(final MyCollectEntity entity){
		request.postCollect(entity,new NewcgListener() {
			@Override
			public void handlerSuccess(String response) {
				super.handlerSuccess(response);
				try {
					if(!response.isEmpty()){
						Gson g=new Gson();
						MycollectPost mycollectPost=g.fromJson(response, MycollectPost.class);
						Log.log("AAA", "mycollectPost解析："+mycollectPost);
						// The server id is written into the caller's entity, so the caller's
						// object holds it after requestPostOk runs.
						entity.id=mycollectPost.id;
						requestPostOk(entity);

					}
				} catch (Exception e) {
					// A parse failure only logs, so neither post hook runs. An empty body also
					// runs neither.
					Log.log("AAA", "解析错误");
				}
			}

			@Override
			public void handlerError(RequestBaseResult result) {
				requestPostError(result);
			}
		});
	}

	public void deleteCollect(String id,List<MyCollectEntity>list){
		request.deleteCollect(id, new NewcgListener() {
			@Override
			public void handlerSuccess(String response) {
				super.handlerSuccess(response);
				try {
					if(!response.isEmpty()){
						Gson g=new Gson();
						RequestBaseResult mEntity=g.fromJson(response, RequestBaseResult.class);
						// Only msg "ok" calls requestDeleteOk. Any other reply calls requestDeleteError.
						if("ok".equals(mEntity.msg)){
							requestDeleteOk();
						}else{
							requestDeleteError(mEntity);
						}
					}
				} catch (Exception e) {
					// Malformed JSON or a null msg ends here, and the hook gets an empty result
					// instead of the server's.
					requestDeleteError(emptyResult());
				}
			}

			@Override
			public void handlerError(RequestBaseResult result) {
				requestDeleteError(result);
			}
		});
	}

	/**
	 * Builds a RequestBaseResult with no fields set from JSON. It is used where no server result
	 * is available.
	 */
	private static RequestBaseResult emptyResult() {
		return new Gson().fromJson("{}", RequestBaseResult.class);
	}

	public void requestUpdateOk(String date) {
	}

	public void requestUpdateError(RequestBaseResult result) {

	}

	public void requestPostOk(MyCollectEntity entity) {

	}

	public void requestPostError(RequestBaseResult result) {

	}
	
	public void requestDeleteOk() {
	}

	public void requestDeleteError(RequestBaseResult result) {

	}

}
