/*
 * Requests dashboard data through DesktopLogic; a non-empty success string is only logged, and
 * errors are forwarded to updateUIByError2, which does nothing in this class.
 */
package com.callelin.MobileOA.utility;

import android.content.Context;
import android.text.TextUtils;

import com.callelin.MobileOA.Logic.DesktopLogic;
import com.callelin.MobileOA.model.response.RequestBaseResult;

/**
 * 请求工作台数据
 */
public class UpdateDesktop {
    private Context mContext;

    public UpdateDesktop(Context mContext) {
        this.mContext = mContext;
    }

    public void getDashboard() {
        DesktopLogic workPlatformLogic = new DesktopLogic() {

            @Override
            public void updateUIBySucess(String str) {

                if (!TextUtils.isEmpty(str)) {
                    Log.log("AAA", "UpdateDesktop==" + str);
                }
            }

            @Override
            public void updateUIByError(RequestBaseResult result) {
                // Forwards to the outer hook, so overriding updateUIByError2 in a subclass is the
                // way to react to request errors.
                UpdateDesktop.this.updateUIByError2(result);
            }


        };
        workPlatformLogic.workPlatform(mContext);


    }


    public void updateUIByError2(RequestBaseResult result) {
    }
}
