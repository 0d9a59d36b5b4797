/*
 * Requests contact updates newer than maxDate, tagged with TAG so cancelRequest can drop them. The
 * raw body or error goes to two hooks that are empty for a subclass to override.
 */
package com.dordator.android.Logic;

import com.dordator.android.model.response.RequestBaseResult;
import com.dordator.android.request.ContactsUpdateRequest;
import com.dordator.android.request.HuaxiaBaseRequest;
import com.dordator.android.requestclient.NewcgListener;
import com.dordator.android.utility.Log;

public class ContactsUpdateLogic
{

    final String TAG = "ContactsUpdateLogic";

    public void update(String maxDate)
    {

        ContactsUpdateRequest request = new ContactsUpdateRequest();
        request.updateContacts(TAG, maxDate, new NewcgListener()
        {

            @Override
            public void handlerSuccess(String response)
            {
                updateUIBySucess(response);
            }

            @Override
            public void handlerError(RequestBaseResult result)
            {
                updateUIByError(result);
                // The HTTP code is logged after the error hook has already run.
                Log.log(TAG,"下载联系人失败："+ result.httpCode);
            }
        });

    }

    public void updateUIByError(RequestBaseResult result){

    }

    /**
     * Gets the response body unparsed.
     */
    public void updateUIBySucess(String response){

    }

    public void cancelRequest() {
        HuaxiaBaseRequest.cancelRequest(TAG);
    }

}
