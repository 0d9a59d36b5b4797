/*
 * Requests dashboard data through DesktopLogic, logs a non-empty success result and passes errors
 * on to an overridable hook.
 */
package com.dordator.android.utility;

import android.content.Context;
import android.text.TextUtils;

import com.dordator.android.Logic.DesktopLogic;
import com.dordator.android.model.response.RequestBaseResult;

/**
 * 
 * @Description:更新桌面数据
 *
 */
public class UpdateDesktop {
	/* 上下文 */
	private Context mContext;
	
	public UpdateDesktop(Context mContext) {
		super();
		this.mContext = mContext;
	}

	private final String TAG_ = "UpdateDesktop";

	/**获得桌面数据*/
	public void getDashboard() {
		new DesktopLogic() {
			@Override
			public void updateUIBySucess(String result) {
				// An empty or null result is ignored, and any other result is only logged, not
				// stored.
				if (!TextUtils.isEmpty(result)) {
					Log.log(TAG_, "UpdateDesktop=="+result);
				}
			}
			@Override
			public void updateUIByError(RequestBaseResult error) {
				UpdateDesktop.this.updateUIByError2(error);
			}

		}.workPlatform(mContext);
	}

	/**
	 * Does nothing here; a subclass can override it to react to a failed dashboard request.
	 */
	public void updateUIByError2(RequestBaseResult result) {}

}
