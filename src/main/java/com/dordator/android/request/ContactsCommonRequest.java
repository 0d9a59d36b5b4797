/*
 * Manages the frequent-contact list: listing changes since a date, adding a contact by id and
 * deleting one by id. Each method rebuilds its URL from BASE_URL into a static field, so all
 * instances share and overwrite those fields. Listing uses the caller's tag. Add and delete share
 * TAG_REQUEST_PUT, so cancelling that tag withdraws both.
 */
package com.dordator.android.request;

import com.android.volley.Request.Method;
import com.dordator.android.app.GlobalPamas;
import com.dordator.android.requestclient.NewcgListener;
import com.dordator.android.requestclient.NewcgStringRequest;
import com.google.gson.JsonObject;

public class ContactsCommonRequest extends HuaxiaBaseRequest {
	private static final String TAG_REQUEST_PUT = "ContactsCommonLogic";
	private static String CONTACT_COMMON_URL;
	private static String CONTACT_COMMON_URL_POST_ADD;
	private static String CONTACT_COMMON_URL_DELETE;

	public void commonGet(final String tag, String updateddate,
			NewcgListener listener) {
		CONTACT_COMMON_URL = GlobalPamas.BASE_URL + "/frequentcontact/list?date="
				+ updateddate;
		NewcgStringRequest mGetContact = new NewcgStringRequest(Method.GET,
				CONTACT_COMMON_URL, null, listener.SuccessListener(),
				listener.ErrorListener());
		mGetContact.setTag(tag);
		queue.add(mGetContact);
	}

	public void commonPost(final String contactId, NewcgListener listener) {
		CONTACT_COMMON_URL_POST_ADD = GlobalPamas.BASE_URL + "/frequentcontact";
		JsonObject jsonObject = new JsonObject();
		// The id goes into the body as a JSON string, e.g. {"id":"17"}, while commonDelete takes
		// an int and sends it as a query parameter.
		jsonObject.addProperty("id", contactId);
		NewcgStringRequest mPostContact = new NewcgStringRequest(Method.POST,
				CONTACT_COMMON_URL_POST_ADD, jsonObject.toString(),
				listener.SuccessListener(), listener.ErrorListener());
		mPostContact.setTag(TAG_REQUEST_PUT);
		queue.add(mPostContact);
	}

	public void commonDelete(final int id, NewcgListener listener) {

		// For example, id 17 gives BASE_URL + "/frequentcontact?id=17", sent with no body.
		CONTACT_COMMON_URL_DELETE = GlobalPamas.BASE_URL + "/frequentcontact?id=" + id;
		NewcgStringRequest mCommonDelete = new NewcgStringRequest(
				Method.DELETE, CONTACT_COMMON_URL_DELETE, null,
				listener.SuccessListener(), listener.ErrorListener());
		mCommonDelete.setTag(TAG_REQUEST_PUT);
		queue.add(mCommonDelete);
	}
}
