/*
 * Keeps a local table of common contacts in step with the server. getUpdateCommon fetches changes
 * since a date and applies them to CommonDao through keepCommon, using ContactDao to find the
 * local contact for each added record, then reports the response date. postCommon adds an entry on
 * the server and fills the returned id and the login user id into the Common before reporting it.
 * deleteCommon removes an entry by id. One request object and both DAOs are built in the
 * constructor and shared by all calls, and the result hooks are empty for a subclass to override.
 */
package com.dordator.android.Logic;

import android.content.Context;

import com.dordator.android.DBmodel.Common;
import com.dordator.android.DBmodel.Contact;
import com.dordator.android.dbDao.CommonDao;
import com.dordator.android.dbDao.ContactDao;
import com.dordator.android.model.CollectCommon;
import com.dordator.android.model.CommonList;
import com.dordator.android.model.response.RequestBaseResult;
import com.dordator.android.request.ContactsCommonRequest;
import com.dordator.android.requestclient.NewcgListener;
import com.dordator.android.utility.Constants;
import com.dordator.android.utility.Log;
import com.google.gson.Gson;

import java.util.List;

public class ContactsCommonLogic

/*******************************************************************************
 ******************************** Constant Define *******************************
 ******************************************************************************/
{

    private Context context;
    ContactsCommonRequest request;
    CommonDao dao;
    ContactDao conDao;

    public ContactsCommonLogic(Context context) {
        this.context = context;
        request = new ContactsCommonRequest();
        dao = new CommonDao(context);
        conDao = new ContactDao(context);

    }

    final String TAG = "ContactsCommonLogic";

    /**
     * Empty input returns a fresh CollectCommon; a parse failure is swallowed and also returns
     * that fresh instance, so callers get a non-null object in both cases.
     */
    private CollectCommon parserResult(String result) {
        CollectCommon res = new CollectCommon();
        if (!result.isEmpty()) {
            try {
                res =
                        new Gson().fromJson(result,
                                CollectCommon.class);
                Log.log(TAG, "解析的result==" + res);
            } catch (Exception e) {

            }
        }
        return res;
    }

    /**
     * Same rules as parserResult, for a single CommonList, except that a parse failure yields null.
     */
    private CommonList parserInsertResult(String result) {
        CommonList res = new CommonList();
        if (!result.isEmpty()) {
            try {
                res =
                        new Gson().fromJson(result,
                                CommonList.class);
                Log.log(TAG, "解析的result==" + res);
            } catch (Exception e) {
                res = null;
            }
        }
        return res;
    }

    public void getUpdateCommon(String date) {
        // TAG is handed to commonGet as the request tag.
        request.commonGet(TAG, date, new NewcgListener() {
            @Override
            public void handlerSuccess(String response) {

                CollectCommon collectCommon = parserResult(response);

                // A fresh default object from a failed parse also passes this check, so keepCommon
                // and requestUpdateOk still run with its list and date.
                if (collectCommon != null) {
                    keepCommon(collectCommon.list);
                    requestUpdateOk(collectCommon.date);
                }

            }

            @Override
            public void handlerError(RequestBaseResult result) {
                requestUpdateError(result);
            }
        });
    }

    /**
     * For each record, is_delete 0 adds the contact unless CommonDao already holds that
     * contact_person_id or ContactDao has no such contact. is_delete 1 deletes by the record's own
     * id, and any other value is ignored. For example, {is_delete 0, contact_person_id 5} with no
     * local contact 5 is skipped. A null list does nothing.
     */
    private void keepCommon(List<CommonList> res) {
        if (res != null)
            for (CommonList common : res) {
                if (common.is_delete == 0) {
                    if (dao.queryBool(common.contact_person_id)) {
                        continue;
                    } else {
                        Contact contact = conDao.queryUserIdData(common.contact_person_id);
                        if (contact == null)
                            continue;
                        // The server record id is stored with the contact; deletions pass that
                        // same id to dao.delete.
                        dao.addCommon(contact, common.id);
                    }
                } else if (common.is_delete == 1) {
                    dao.delete(common.id);
                }

            }
    }

    public void postCommon(final Common mcCommon) {
        // The Common's local id is sent as a string.
        request.commonPost(mcCommon.id + "", new NewcgListener() {
            @Override
            public void handlerError(RequestBaseResult result) {
                requestPostError(result);
            }

            @Override
            public void handlerSuccess(String response) {
                super.handlerSuccess(response);
                CommonList result = parserInsertResult(response);
                result = parserInsertResult(response);
                // An empty body still gives a non-null CommonList, so requestPostOk runs with
                // whatever id a fresh CommonList holds. An unparseable body gives null and
                // calls requestPostError with null.
                if (result != null) {
                    mcCommon.detail_common_id = result.id;
                    // Filled from the global Constants.loginInfo when the reply arrives, not when
                    // postCommon was called.
                    mcCommon.login_id = Constants.loginInfo.userID;
                    requestPostOk(mcCommon);
                } else {
                    requestPostError(null);
                }
            }
        });
    }

    public void deleteCommon(int id, final Common mcCommon) {
        // Only id reaches the server; success is judged below by the reply's msg.
        request.commonDelete(id, new NewcgListener() {
            @Override
            public void handlerError(RequestBaseResult result) {
                requestDeleteError(result);
            }

            @Override
            public void handlerSuccess(String response) {
                super.handlerSuccess(response);

                try {

                    if (!response.isEmpty()) {
                        RequestBaseResult base =
                                new Gson().fromJson(response,
                                        RequestBaseResult.class);
                        // Only msg "ok" calls requestDeleteOk. Any other msg or an empty body
                        // produces no callback; a parse error calls requestDeleteError with null.
                        if (base.msg.equals("ok"))
                            requestDeleteOk();
                    }

                } catch (Exception e) {
                    requestDeleteError(null);
                }
            }
        });
    }

    /**
     * Receives collectCommon.date from the update reply.
     */
    public void requestUpdateOk(String maxDate) {

    }

    public void requestUpdateError(RequestBaseResult result) {

    }

    /**
     * Receives the same Common that was passed to postCommon, now carrying detail_common_id and
     * login_id.
     */
    public void requestPostOk(final Common mcCommon) {
    }

    public void requestPostError(RequestBaseResult result) {

    }

    public void requestDeleteError(RequestBaseResult result) {

    }

    public void requestDeleteOk() {

    }
}
