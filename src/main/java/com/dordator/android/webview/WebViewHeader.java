/*
 * Builds a title bar for a web page from a specially formatted URL and relays taps on it back to
 * the page. parserUrl splits the URL into segments and parses each into a TitleBarView. Each
 * setter then fills its label, button, drop-down or back button when the segment's control type
 * and position match, storing the parsed object (or, for back, the callback name) as the view's
 * tag. onClick later reads that tag to run the page's JavaScript callback, open HtmlTopDialog for
 * a drop-down, or finish the activity. initHeadView must run before parserUrl or any click, since
 * every view field is null until then.
 */
package com.dordator.android.webview;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dordator.android.R;
import com.dordator.android.activity.BaseFragmentActivity;
import com.dordator.android.activity.HtmlTopDialog;
import com.dordator.android.model.TitleBarView;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class WebViewHeader implements View.OnClickListener {
    public RelativeLayout headTitleLayout2;
    public TextView      html_tv_left;
    public TextView      html_tv_middle;
    public TextView      html_tv_right;
    public Button        html_btn_left;
    public Button        html_btn_middle;
    public Button        html_btn_right;
    /**
     * Drop-down buttons; each tag holds its TitleBarView, including the comma-separated options
     * and the selected index.
     */
    public Button        html_sp_left;
    public Button        html_sp_middle;
    public Button        html_sp_right;
    /**
     * Its tag, when set, is the back callback name as a String rather than a TitleBarView.
     */
    public Button        html_btn_back;
    private BaseFragmentActivity activity;
    private WebView              wv_content;
    private WebViewController    webViewController;

    public WebViewHeader(BaseFragmentActivity activity, WebView wv_content, WebViewController webViewController) {
        this.activity = activity;
        this.wv_content = wv_content;
        this.webViewController = webViewController;
        init();
    }

    private void init() {
    }

    /**
     * Looks up each header view in the given layout and registers this object as the click
     * listener on the seven buttons; the three labels get no listener.
     */
    public void initHeadView(View view) {
        headTitleLayout2 = (RelativeLayout) view.findViewById(R.id.htmlview_head2);
        html_tv_left = (TextView) view.findViewById(R.id.htmlhead_tv_left);
        html_tv_middle = (TextView) view.findViewById(R.id.htmlhead_tv_middle);
        html_tv_right = (TextView) view.findViewById(R.id.htmlhead_tv_right);

        html_btn_left = (Button) view.findViewById(R.id.htmlhead_btn_left);
        html_btn_middle = (Button) view.findViewById(R.id.htmlhead_btn_middle);
        html_btn_right = (Button) view.findViewById(R.id.htmlhead_btn_right);

        html_sp_left = (Button) view.findViewById(R.id.htmlhead_sp_left);
        html_sp_middle = (Button) view.findViewById(R.id.htmlhead_sp_middle);
        html_sp_right = (Button) view.findViewById(R.id.htmlhead_sp_right);
        html_btn_back = (Button) view.findViewById(R.id.htmlhead_btn_back);

        html_btn_left.setOnClickListener(this);
        html_btn_middle.setOnClickListener(this);
        html_btn_right.setOnClickListener(this);
        html_sp_left.setOnClickListener(this);
        html_sp_middle.setOnClickListener(this);
        html_sp_right.setOnClickListener(this);
        html_btn_back.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.htmlhead_sp_left:
                TitleBarView leftSpTag = (TitleBarView) html_sp_left.getTag();
                if (leftSpTag == null)
                    return;
                // Each drop-down passes its own value (888 left, 777 middle, 666 right) both as
                // the extra and as the activity request code, so the three are distinguishable.
                intent2HtmlTopDialog(leftSpTag.data, 888, leftSpTag.selectedIndex, 888);
                break;
            case R.id.htmlhead_sp_middle:
                TitleBarView middleSpTag = (TitleBarView) html_sp_middle.getTag();
                if (middleSpTag == null)
                    return;
                intent2HtmlTopDialog(middleSpTag.data, 777, middleSpTag.selectedIndex, 777);
                break;
            case R.id.htmlhead_sp_right:
                TitleBarView rightSpTag = (TitleBarView) html_sp_right.getTag();
                if (rightSpTag == null)
                    return;
                intent2HtmlTopDialog(rightSpTag.data, 666, rightSpTag.selectedIndex, 666);
                break;
            case R.id.htmlhead_btn_left:
                TitleBarView leftBtnTag = (TitleBarView) html_btn_left.getTag();
                if (leftBtnTag == null)
                    return;
                // Runs the page's callback as a javascript: URL; a callBack of onSave becomes
                // javascript:onSave();.
                wv_content.loadUrl("javascript:" + leftBtnTag.callBack + "();");
                break;
            case R.id.htmlhead_btn_middle:
                TitleBarView middleBtnTag = (TitleBarView) html_btn_middle.getTag();
                if (middleBtnTag == null)
                    return;
                wv_content.loadUrl("javascript:" + middleBtnTag.callBack + "();");
                break;
            case R.id.htmlhead_btn_right:
                TitleBarView rightBtnTag = (TitleBarView) html_btn_right.getTag();
                if (rightBtnTag == null)
                    return;
                // Only the right button checks localCall: when its data carried collectBtnClicked
                // as the second comma part, the controller's addCollect runs before the page
                // callback.
                if (rightBtnTag.localCall.equals("collectBtnClicked")) {
                    webViewController.addCollect();
                }
                wv_content.loadUrl("javascript:" + rightBtnTag.callBack + "();");
                break;
            case R.id.htmlhead_btn_back:
                //执行返回
                String callback = (String) html_btn_back.getTag();
                // The callback name is passed back in the activity's own intent, which is then
                // returned with result code 2.
                if (callback != null) {
                    activity.getIntent().putExtra("back_callback", callback);
                }
                activity.setResult(2, activity.getIntent());
                activity.finish();
                break;
            case R.id.htmlnotitle_back:
                // Finishes without setting a result, unlike the header back button.
                activity.finish();
                break;

        }
    }

    /** 跳转到顶部弹出框 */
    private void intent2HtmlTopDialog(String datas, int requestCode, int selectedIndex, int RESULT_CODE) {

        // dialog_position is always -1 here, and the drop-down's options string goes in unchanged
        // as dialog_datas.
        Intent intent = new Intent(activity, HtmlTopDialog.class);

        intent.putExtra("dialog_datas", datas);
        intent.putExtra("dialog_position", -1);
        intent.putExtra("dialog_requestCode", requestCode);
        intent.putExtra("dialog_selectedIndex", selectedIndex);
        activity.startActivityForResult(intent, RESULT_CODE);

    }

    public void parserUrl(String url, String ctitle) {
        // Removes TitleBarView.urlStart and splits on '/', so each segment describes one control.
        // Every segment is parsed afresh for each of the four setters, and only the setter whose
        // control type and position match changes a view. Later segments for the same slot
        // overwrite earlier ones.
        String[] urls = url.replace(TitleBarView.urlStart, "").split("/");
        for (int i = 0; i < urls.length; i++) {
            this.setTitleBack(parserViewAttr(urls[i]));
            this.setTitleBtnView(parserViewAttr(urls[i]));
            this.setTitleLSView(parserViewAttr(urls[i]));
            this.setTitleLbView(parserViewAttr(urls[i]), ctitle);
        }
    }

    /**
     * Reads one segment of key=value pairs joined by '&' into a new TitleBarView. Pairs with no
     * '=' are skipped and unknown keys are ignored. Only the text between the first and second '='
     * is kept as the value.
     */
    private TitleBarView parserViewAttr(String urlPiece) {
        String[] urlAttrs = urlPiece.split("&");
        TitleBarView titleBarView = new TitleBarView();
        for (int j = 0; j < urlAttrs.length; j++) {
            String attrStr = urlAttrs[j];
            String[] urlAttr = attrStr.split("=");
            if (urlAttr.length >= 2) {
                if (urlAttr[0].equals(TitleBarView.CONTROLTYPE))
                    titleBarView.controlType = urlAttr[1];// 视图控制器（按钮或文字）
                else if (urlAttr[0].equals(TitleBarView.POSITION))
                    titleBarView.position = urlAttr[1];// 位置（左中右）
                else if (urlAttr[0].equals(TitleBarView.STYLE)) {
                    // A style value of 14,ff0000 gives fontSize 14 and fontColor #ff0000; a value
                    // without a comma throws ArrayIndexOutOfBoundsException at [1].
                    titleBarView.fontSize = urlAttr[1].split(",")[0];// 字号
                    titleBarView.fontColor = "#" + urlAttr[1].split(",")[1];// 颜色
                } else if (urlAttr[0].equals(TitleBarView.DATA)) {
                    try {
                        // Decoding happens after splitting on '/', '&' and '=', so those
                        // characters can travel percent-encoded inside data.
                        titleBarView.data = URLDecoder.decode(urlAttr[1], "utf-8");
                    } catch (UnsupportedEncodingException e) {
                        titleBarView.data = "";
                        e.printStackTrace();
                    }
                } else if (urlAttr[0].equals(TitleBarView.CALLBACK))
                    titleBarView.callBack = urlAttr[1];// javascript中定义的回调函数名字
                else if (urlAttr[0].equals(TitleBarView.SELECTEDINDEX)) {
                    try {
                        // A non-numeric index falls back to 0, the first option.
                        titleBarView.selectedIndex = Integer.parseInt(urlAttr[1]);// 记录选中的item的索引
                    } catch (NumberFormatException e) {
                        titleBarView.selectedIndex = 0;
                    }
                }
            }
        }
        return titleBarView;
    }

    /**
     * 设置返回按钮
     */
    private void setTitleBack(TitleBarView titleBarView) {
        // A back segment stores only the callback name, which onClick reads when the back button
        // is tapped.
        if (titleBarView.controlType.equals("back")) {
            html_btn_back.setTag(titleBarView.callBack);
        }
    }

    /**
     * 按钮视图处理
     */
    private void setTitleBtnView(TitleBarView titleBarView) {
        Button html_btn = null;
        if (titleBarView.controlType.equals(TitleBarView.BTN) && titleBarView.position.equals(TitleBarView.L))
            html_btn = html_btn_left;
        else if (titleBarView.controlType.equals(TitleBarView.BTN) && titleBarView.position.equals(TitleBarView.M))
            html_btn = html_btn_middle;
        else if (titleBarView.controlType.equals(TitleBarView.BTN) && titleBarView.position.equals(TitleBarView.R))
            html_btn = html_btn_right;
        if (html_btn == null)
            return;
        html_btn.setVisibility(View.VISIBLE);
        // Data of Collect,collectBtnClicked shows Collect and sets localCall to collectBtnClicked;
        // any other number of comma parts shows the whole data string.
        String[] btnTitles = titleBarView.data.split(",");
        if (btnTitles.length == 2) {
            titleBarView.localCall = btnTitles[1];
            html_btn.setText(btnTitles[0]);
        } else {
            html_btn.setText(titleBarView.data);
        }
        html_btn.setTextColor(Color.parseColor(titleBarView.fontColor));
        // Text is drawn two units larger than the requested size, so a style size of 14 becomes
        // 16.
        html_btn.setTextSize(Float.parseFloat(titleBarView.fontSize) + 2);
        html_btn.setTag(titleBarView);
    }

    /**
     * 下拉选择按钮的处理
     */
    private void setTitleLSView(TitleBarView titleBarView) {
        Button html_sp = null;
        if (titleBarView.controlType.equals(TitleBarView.LS) && titleBarView.position.equals(TitleBarView.L))// 左边的下拉设置
            html_sp = html_sp_left;
        else if (titleBarView.controlType.equals(TitleBarView.LS) && titleBarView.position.equals(TitleBarView.M))
            html_sp = html_sp_middle;
        else if (titleBarView.controlType.equals(TitleBarView.LS) && titleBarView.position.equals(TitleBarView.R))
            html_sp = html_sp_right;
        if (null == html_sp) {
            return;
        }
        html_sp.setVisibility(View.VISIBLE);
        String[] spTitles = titleBarView.data.split(",");
        // With data A,B,C an index of 1 shows B, while an index of 5 is out of range and shows A
        // instead.
        if (titleBarView.selectedIndex < spTitles.length) {
            html_sp.setText(spTitles[titleBarView.selectedIndex]);
        } else {
            html_sp.setText(spTitles[0]);
        }
        html_sp.setTextColor(Color.parseColor(titleBarView.fontColor));
        html_sp.setTextSize(Float.parseFloat(titleBarView.fontSize) + 2);
        // The tag keeps the full options list and index for the dialog opened on tap.
        html_sp.setTag(titleBarView);
    }

    /**
     * label类型的视图处理
     */
    private void setTitleLbView(TitleBarView titleBarView, final String ctitle) {
        TextView html_lb = null;
        if (titleBarView.controlType.equals(TitleBarView.LB) && titleBarView.position.equals(TitleBarView.L)) {
            html_lb = html_tv_left;
        } else if (titleBarView.controlType.equals(TitleBarView.LB) && titleBarView.position.equals(TitleBarView.M)) {
            html_lb = html_tv_middle;
        } else if (titleBarView.controlType.equals(TitleBarView.LB) && titleBarView.position.equals(TitleBarView.R)) {
            html_lb = html_tv_right;
        }
        if (null == html_lb) {
            return;
        }
        html_lb.setVisibility(View.VISIBLE);
        // Labels show the decoded data as is, with no comma splitting.
        html_lb.setText(titleBarView.data);
        html_lb.setTextColor(Color.parseColor(titleBarView.fontColor));
        html_lb.setTextSize(Float.parseFloat(titleBarView.fontSize) + 2);
        html_lb.setTag(titleBarView);

    }

    /**
     * Maps which to a drop-down: 1 is right, -1 is left, and any other value is middle.
     * Returns null when that drop-down was never configured.
     */
    public String getClickItemCallback(int which) {
        TitleBarView tag = null;
        if (which == 1) {
            tag = (TitleBarView) html_sp_right.getTag();
        } else if (which == -1) {
            tag = (TitleBarView) html_sp_left.getTag();
        } else {
            tag = (TitleBarView) html_sp_middle.getTag();
        }
        if (tag == null)
            return null;
        // The callback name comes from the drop-down's parsed segment, so it reflects the latest
        // parserUrl call for that slot.
        return tag.callBack;
    }

    /**
     * Uses the same which mapping as getClickItemCallback.
     */
    public void setHeadLSText(int which, String text) {
        // Only the visible text changes; the tag and its selectedIndex keep the values parsed from
        // the URL.
        if (which == 1) {
            html_sp_right.setText(text);
        } else if (which == -1) {
            html_sp_left.setText(text);
        } else {
            html_sp_middle.setText(text);
        }
    }

}
