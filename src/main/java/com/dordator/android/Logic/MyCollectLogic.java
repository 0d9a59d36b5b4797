/*
 * Syncs the user's collected items between the server and the local MyCollectDao store. getCollect
 * fetches changes since a sync date and keepCollect applies each one to the database, while
 * postCollect and deleteCollect send single additions and batch deletions. The request and DAO
 * objects are built once in the constructor from the same Context and are shared by all calls.
 * Outcomes go to six empty hooks, an OK and an error method per operation, which a subclass or
 * anonymous override fills in.
 */
package com.dordator.android.Logic;

import android.content.Context;

import com.dordator.android.DBmodel.MyCollectEntity;
import com.dordator.android.dbDao.MyCollectDao;
import com.dordator.android.model.MycollectGet;
import com.dordator.android.model.MycollectPost;
import com.dordator.android.model.response.RequestBaseResult;
import com.dordator.android.request.MyCollectRequest;
import com.dordator.android.requestclient.NewcgListener;
import com.dordator.android.utility.Constants;
import com.dordator.android.utility.Log;
import com.google.gson.Gson;

import java.util.List;

/**
 * 我的收藏逻辑
 */
public class MyCollectLogic {
    public final String TAG = "MyCollectLogic";
    /**
     * Created once per instance; every network call in this class goes through it.
     */
    private MyCollectRequest request;
    private MyCollectDao dao;

    public MyCollectLogic(Context mContext) {

        request = new MyCollectRequest(mContext);
        dao = new MyCollectDao(mContext);
    }

    /**
     * 获取收藏
     */
    public void getCollect(String syncDate) {
        request.getCollect(syncDate, new NewcgListener() {
            @Override
            public void handlerSuccess(String result) {
                super.handlerSuccess(result);
                // The try also covers keepCollect's caller and requestUpdateOk, so an exception
                // thrown by an override of that hook also ends in requestUpdateError.
                try {
                    // An empty body ends silently: neither requestUpdateOk nor requestUpdateError
                    // is called. A parse failure calls requestUpdateError.
                    if (!result.isEmpty()) {
                        MycollectGet mycollectGet = new Gson().fromJson(result, MycollectGet.class);//mycollectGet解析
                        // A reply without a list throws here, before any item is stored, and is
                        // reported as an update error.
                        Log.log(TAG,"mycollectGet解析条数："+mycollectGet.list.size());
                        keepCollect(mycollectGet);

                        // requestUpdateOk receives the reply's date only after every item in the
                        // list has been applied locally.
                        requestUpdateOk(mycollectGet.date);//请求更新ok
                    }

                } catch (Exception e) {
                    // "{}" yields a RequestBaseResult with every field at its default, so the hook
                    // gets an object rather than null.
                    requestUpdateError(new Gson().fromJson("{}", RequestBaseResult.class));
                }
            }

            @Override
            public void handlerError(RequestBaseResult errorResult) {
                requestUpdateError(errorResult);//请求更新error
            }
        });
    }

    /**
     * 保存收藏到本地
     *
     * @param mycollectGet
     */
    public void keepCollect(MycollectGet mycollectGet) {
        // Each list entry carries its entity as a JSON string in content, which is parsed
        // separately from the wrapper.
        for (MycollectPost mycollectPost : mycollectGet.list) {
            // The try is per item: a bad entry is skipped silently and the loop continues with the
            // next one.
            try {

                MyCollectEntity mycollect = new Gson().fromJson(mycollectPost.content, MyCollectEntity.class);//MyCollectEntity解析

                // Keeps the first 16 characters, e.g. "yyyy-MM-dd HH:mm:ss" becomes "yyyy-MM-dd
                // HH:mm"; a missing time or one shorter than 16 characters throws, and the item is
                // skipped.
                mycollect.collectionTime = mycollect.collectionTime.substring(0, 16);

                // The owner is set to the logged-in user from Constants.loginInfo, whatever the
                // content says, and the wrapper's server id replaces any id parsed from content.
                mycollect.toUserID = Constants.loginInfo.userID + "";
                mycollect.type = mycollect.source;
                mycollect.id = mycollectPost.id;
                // is_delete values other than 0 and 1 leave the item untouched; for 0,
                // verifyMyCollect chooses between setMyCollect and updateOldMycollect.
                if (mycollectPost.is_delete == 0) {//is_delete：0不需要删除
                    if (dao.verifyMyCollect(mycollect)) {
                        dao.setMyCollect(mycollect);
                    } else {
                        dao.updateOldMycollect(mycollect);
                    }
                } else if (mycollectPost.is_delete == 1) {//is_delete：1需要删除
                    Log.log(TAG,"需要删除的实体，服务器存储id："+mycollect.id);
                    dao.deleteMyCollect(mycollect);
                }
            } catch (Exception e) {
            }

        }
    }


    /**
     * 新增收藏
     *
     * @param mycollect
     */
    public void postCollect(final MyCollectEntity mycollect) {
        // On success the server id is written into the caller's own entity before requestPostOk
        // receives it; an empty body or a parse failure only logs, so requestPostError runs only
        // from handlerError.
        request.postCollect(mycollect, new NewcgListener() {
            @Override
            public void handlerSuccess(String result) {
                super.handlerSuccess(result);
                try {
                    if (!result.isEmpty()) {
                        MycollectPost mycollectPost = new Gson().fromJson(result, MycollectPost.class);//mycollectPost解析
                        Log.log(TAG,"mycollectPost解析："+mycollectPost);
                        mycollect.id = mycollectPost.id;
                        requestPostOk(mycollect);//请求添加ok
                    }

                } catch (Exception e) {
                    Log.log(TAG,"解析错误");
                }
            }

            @Override
            public void handlerError(RequestBaseResult errorResult) {
                requestPostError(errorResult);
            }
        });
    }

    /**
     * 批量删除收藏
     *
     * @param id
     * @param list
     */
    public void deleteCollect(String id, final List<MyCollectEntity> list) {

        request.deleteCollect(id, new NewcgListener() {
            @Override
            public void handlerSuccess(String result) {
                super.handlerSuccess(result);
                try {
                    if (!result.isEmpty()) {

                        // A reply with no msg throws on equals and is reported as a delete error
                        // carrying an empty RequestBaseResult.
                        RequestBaseResult requestCollect = new Gson().fromJson(result, RequestBaseResult.class);

                        // Only msg "ok" calls requestDeleteOk. Any other msg or a parse failure
                        // calls requestDeleteError; an empty body calls no hook at all.
                        if (requestCollect.msg.equals("ok")) {
                            requestDeleteOk();
                        } else {
                            requestDeleteError(requestCollect);
                        }

                    }

                } catch (Exception e) {
                    requestDeleteError(new Gson().fromJson("{}", RequestBaseResult.class));
                }
            }

            @Override
            public void handlerError(RequestBaseResult errorResult) {
                requestDeleteError(errorResult);
            }
        });
    }


    public void requestDeleteError(RequestBaseResult errorResult) {
    }

    public void requestDeleteOk() {
    }

    public void requestPostError(RequestBaseResult resultError) {
    }

    public void requestPostOk(MyCollectEntity mycollect) {
    }

    public void requestUpdateError(RequestBaseResult errorResult) {
    }

    public void requestUpdateOk(String serverData) {
    }


}
