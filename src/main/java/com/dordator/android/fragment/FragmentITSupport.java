/*
 * Shows the IT support tab: a header, a banner image and text sized from the screen width, and two
 * rows that can be tapped. Sizing is done once in init. Both rows share one click listener. It
 * drops a repeat tap on the same row within 500 ms, requests a click statistic, and then either
 * passes a fixed number to phoneCall or opens a web page in HtmlViewActivity. The web address
 * comes from the application's runtime config, with a built-in address used when that value is
 * empty.
 */
package com.dordator.android.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dordator.android.Logic.ClickStatistixsLogic;
import com.dordator.android.R;
import com.dordator.android.activity.BaseFragment;
import com.dordator.android.activity.HtmlViewActivity;
import com.dordator.android.app.HuaXiaMOAApplication;
import com.dordator.android.utility.Utils;

public class FragmentITSupport extends BaseFragment {

    View view;

    private ImageView iv_bj;
    private TextView tv_bj;
    private RelativeLayout rl_bd;
    private RelativeLayout rl_submit;

    /**
     * The id of the last handled view and the time of that tap in milliseconds, used to drop
     * repeat taps; 0 means no tap has been handled yet.
     */
    private int preMainRes = 0;
    private long preMillis = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_itsupport, null);
        init();
        return view;
    }

    private void init() {

        // The value from Utils.getScreenWidthDip is passed through Utils.dip2px. The image height
        // is two thirds of the result and the text height one third of the image, using integer
        // division; e.g. 1080 gives 720 and 240.
        int screenWidthPix = Utils.getScreenWidthDip(getActivity());
        int screenWidthDip = Utils.dip2px(getActivity(), screenWidthPix);
        int imageHeightPix = screenWidthDip * 2/3;
        int textHeightPix = imageHeightPix/3;
        TextView head_tv_title = (TextView) view.findViewById(R.id.head_tv_title);
        head_tv_title.setText(getString(R.string.itsupport_title));
        LinearLayout head_bt_back = (LinearLayout)view.findViewById(R.id.head_bt_back);
        head_bt_back.setVisibility(View.GONE);
        iv_bj = (ImageView) view.findViewById(R.id.itsupport_ivbj);
        tv_bj = (TextView) view.findViewById(R.id.itsupport_tvbj);
        rl_bd = (RelativeLayout) view.findViewById(R.id.itsupport_bd);
        rl_submit = (RelativeLayout) view.findViewById(R.id.itsupport_submit);

        // Only the heights are written into the existing params, and the params are set back so
        // the views lay out at the new size. Widths stay as in the XML.
        ViewGroup.LayoutParams ivLayoutParams = iv_bj.getLayoutParams();
        ivLayoutParams.height = imageHeightPix;
        ViewGroup.LayoutParams tvLayoutParams = tv_bj.getLayoutParams();
        tvLayoutParams.height = textHeightPix;

        iv_bj.setLayoutParams(ivLayoutParams);
        tv_bj.setLayoutParams(tvLayoutParams);

        rl_bd.setOnClickListener(clickListener);
        rl_submit.setOnClickListener(clickListener);
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            long preMillisSum = System.currentTimeMillis();
            int id = v.getId();
            // A tap is dropped only when it hits the same view as the last handled tap less than
            // 500 ms later. For example, with taps at 1000 and 1400 on one row only the first is
            // handled, but a tap on the other row at 1400 goes through. A dropped tap does not
            // update the stored time.
            if (preMainRes == id) {
                //两次点击相隔不超过500，则不会处理
                if (preMillisSum - preMillis < 500) {
                    return;
                }
            }
            preMainRes = v.getId();
            preMillis = preMillisSum;
            switch (v.getId()) {
                case R.id.itsupport_bd:
                    // The statistic is requested before the action runs; if it fails,
                    // requestClickStat catches the error and the action still happens.
                    requestClickStat("itsupport2");
                    phoneCall("4000-000-000");
                    break;
                case R.id.itsupport_submit:
                    requestClickStat("itsupport1");
                    String url = HuaXiaMOAApplication.applicationContext.getAppConfigRuntimeData().itSupportURL1;
                    // A null or empty config value falls back to the built-in address.
                    if (TextUtils.isEmpty(url)) {
                        url = "http://newcrm.example/mobile/queryOrder";
                    }
                    // The page opens with an empty module name.
                    intentHTMLView(url, "");
                    break;
            }
        }
    };

    private void requestClickStat(String currName) {
        // Any exception from creating or sending the statistic is printed and swallowed, so the
        // tap still goes on to its action.
        try {
            ClickStatistixsLogic clickStatistixsLogic = new ClickStatistixsLogic();
            clickStatistixsLogic.requestClickStat(currName);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void intentHTMLView(String url, String title) {
        Intent intent = new Intent();
        intent.setClass(getActivity(), HtmlViewActivity.class);
        intent.putExtra("gotoURL", url);
        intent.putExtra("moduleName", title);
        startActivity(intent);
    }
}
