/*
 * Requests the scope of one department with a GET to DEPT_SCOPE, passing deptId as the deptid
 * query value, e.g. "?deptid=12". The request uses TAG, so cancelRequest(TAG) withdraws it.
 */
package com.dordator.android.request;

import com.android.volley.Request.Method;
import com.dordator.android.app.GlobalPamas;
import com.dordator.android.requestclient.NewcgListener;
import com.dordator.android.requestclient.NewcgStringRequest;

public class DeptScopeRequest extends HuaxiaBaseRequest {

	public static final String TAG = "DeptScopeRequest";

	/**
	 * 获取部门范围
	 */
	public void getDeptScope(NewcgListener listener, String deptId) {
		NewcgStringRequest deptScopeRequest = new NewcgStringRequest(
				Method.GET, GlobalPamas.DEPT_SCOPE + "?deptid=" + deptId,
				null, listener.SuccessListener(), listener.ErrorListener());
		deptScopeRequest.setTag(TAG);
		queue.add(deptScopeRequest);
	}

}
