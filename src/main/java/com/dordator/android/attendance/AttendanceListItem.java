/*
 * One row of an attendance timeline. updateUI binds an AttendanceRecord, or null for an empty
 * slot, plus its 0-based position, and sets the dot, time, address and note rows. The add-note
 * button, or the trailing "更多>" link on an existing note, opens HtmlViewActivity at the configured
 * ATTENDANCE_MAKR page. Its query string is built from the position and the record, and the page
 * starts for result with request code 102. Only the two-argument constructor inflates the layout
 * and looks up the views, so updateUI needs an instance built that way.
 */
package com.dordator.android.attendance;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordator.android.R;
import com.dordator.android.activity.HtmlViewActivity;
import com.dordator.android.app.HuaXiaMOAApplication;
import com.dordator.android.model.AttendanceRecord;
import com.dordator.android.utility.UIUtil;
import com.dordator.android.utility.Utils;

import java.net.URLEncoder;

public class AttendanceListItem extends LinearLayout implements View.OnClickListener {
    Context context;
    public Fragment fragment;
    AttendanceRecord record;
    int position;

    LinearLayout layout_address;
    LinearLayout layout_mark;
    TextView tv_time;
    TextView tv_number;
    TextView tv_address;
    TextView tv_mark;
    ImageView iv_address;
    Button btn_add_mark;
    View view_timeline_dot;
    View view_timeline_top;
    /**
     * Read from attribute index 0 of the AttendanceListItem styleable; defaults to false.
     */
    boolean showTopTimeline;

    public AttendanceListItem(Context context) {
        super(context);
        this.context = context;
    }

    public AttendanceListItem(Context context, @Nullable AttributeSet attrs) {
        super(context,attrs);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.view_attendance_list_item, this);
        TypedArray typedArray = context.obtainStyledAttributes(attrs,R.styleable.AttendanceListItem, 0, 0);
        try {
            showTopTimeline = typedArray.getBoolean(0, false);
            setUpView();
        } finally {
            // Recycling in finally returns the TypedArray even if view setup throws.
            typedArray.recycle();
        }
    }

    private void setUpView() {
        layout_address = (LinearLayout) findViewById(R.id.layout_address);
        layout_mark = (LinearLayout) findViewById(R.id.layout_mark);
        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_number = (TextView) findViewById(R.id.tv_number);
        tv_address = (TextView) findViewById(R.id.tv_address);
        tv_mark = (TextView) findViewById(R.id.tv_mark);
        iv_address = (ImageView) findViewById(R.id.iv_address);

        btn_add_mark = (Button) findViewById(R.id.btn_add_mark);
        view_timeline_dot = findViewById(R.id.view_timeline_dot);
        view_timeline_top = findViewById(R.id.view_timeline_top);

        if(showTopTimeline){
            view_timeline_top.setVisibility(View.VISIBLE);
        }else{
            // INVISIBLE rather than GONE keeps the top line's space in the layout.
            view_timeline_top.setVisibility(View.INVISIBLE);
        }

        btn_add_mark.setOnClickListener(this);
    }

    public void updateUI(AttendanceRecord record, int position){
        this.record = record;
        this.position = position;
        String number = context.getString(R.string.attendance_record_index);
        // Displayed number is 1-based: position 0 shows as 1.
        tv_number.setText(String.format(number,""+(position+1)));

        // A null record gets the same gray not-signed-in look as an unsigned record, but address
        // and note are hidden.
        if (record != null) {
            layout_address.setVisibility(View.VISIBLE);
            if (!record.isSignedIn()) {
                //未签到（灰色）
                //dot
                view_timeline_dot.setBackgroundResource(R.drawable.attendance_list_dot_gray);
                //time
                tv_time.setText(context.getResources().getString(R.string.attendance_not_sign_in));
                tv_time.setBackgroundResource(R.drawable.attendance_bg_not_sign_in);
                tv_time.setTextColor(context.getResources().getColor(R.color.attendance_timeline_not_sign_in));
                tv_time.getPaint().setFakeBoldText(false);
            } else {
                //已签到
                //dot
                view_timeline_dot.setBackgroundResource(R.drawable.attendance_list_dot_blue);
                //time
                tv_time.setText(record.getFormatRecordTime());
                tv_time.setBackgroundColor(Color.TRANSPARENT);
                tv_time.setTextColor(context.getResources().getColor(R.color.attendance_timeline_dark));
                tv_time.getPaint().setFakeBoldText(true);
            }

            //address
            if (!TextUtils.isEmpty(record.getLocationBus())) {
                layout_address.setVisibility(View.VISIBLE);
                iv_address.setImageResource(R.drawable.attendance_ic_timeline_bus);
                tv_address.setText(record.getLocationBus());
            } else if (!TextUtils.isEmpty(record.getLocation())) {
                layout_address.setVisibility(View.VISIBLE);
                iv_address.setImageResource(R.drawable.attendance_ic_timeline_location);
                tv_address.setText(record.getLocation());
            } else {
                layout_address.setVisibility(View.GONE);
            }

            //mark
            if (TextUtils.isEmpty(record.getMark())) {
                layout_mark.setVisibility(View.GONE);
                btn_add_mark.setVisibility(View.VISIBLE);
            } else {
                layout_mark.setVisibility(View.VISIBLE);
                btn_add_mark.setVisibility(View.GONE);

                String moreText = record.getMark() + " 更多>";

                SpannableString spannableString = new SpannableString(moreText);
                MyClickText myClickText = new MyClickText(context);
                // The span covers the last three characters, "更多>". For the note "ab", the text
                // "ab 更多>" has length 6, so the span runs from 3 to 6.
                spannableString.setSpan(myClickText, moreText.length() - 3, moreText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);//更多可点击
                tv_mark.setText(spannableString);
                // ClickableSpan only receives taps with LinkMovementMethod; the transparent
                // highlight suppresses the tap flash.
                tv_mark.setMovementMethod(LinkMovementMethod.getInstance());
                tv_mark.setHighlightColor(Color.TRANSPARENT);
            }
        } else {
            //记录为空
            //dot
            view_timeline_dot.setBackgroundResource(R.drawable.attendance_list_dot_gray);
            //time
            tv_time.setText(context.getResources().getString(R.string.attendance_not_sign_in));
            tv_time.setBackgroundResource(R.drawable.attendance_bg_not_sign_in);
            tv_time.setTextColor(context.getResources().getColor(R.color.attendance_timeline_not_sign_in));
            tv_time.getPaint().setFakeBoldText(false);

            layout_address.setVisibility(View.GONE);
            layout_mark.setVisibility(View.GONE);
            btn_add_mark.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onClick(View v) {
        // Only an empty slot at position 2 or later is refused. A record at any position, or an
        // empty slot at position 0 or 1, opens the note page.
        if (position>1 && record == null){
            UIUtil.showConfirmDialog(context, context.getString(R.string.attendance_add_mark_in_last_record));
        }else{
            addMark();
        }
    }

    /**
     * Reached only from the note link, which exists only when record is non-null. It sends num and
     * id without sign or device fields.
     */
    private void updateMark(){
        String num = ""+(position+1);
        String id = ""+ record.getId();
        String url = HuaXiaMOAApplication.applicationContext.getAppConfigRuntimeData().ATTENDANCE_MAKR;
        String gotoURL = url + "?num=" + num + "&id=" + id;
        Intent intent = new Intent(context, HtmlViewActivity.class);
        //传url
        intent.putExtra("gotoURL", gotoURL);
        intent.putExtra("isgetsetting", false);
        ((Activity)context).startActivityForResult(intent, 102);
    }

    private void addMark(){
        String num = ""+(position+1);
        String sign = "2";
        if (position == 0) {
            sign = "1";
        }

        String iMei = "unknown";
        String phone_type = "unknown";
        try {
            iMei = Utils.getIMEI(context);
            phone_type = Utils.getDevice();
            // The device name is URL-encoded as UTF-8; if encoding throws, phone_type keeps the
            // raw device string.
            phone_type = URLEncoder.encode(phone_type, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        String url = HuaXiaMOAApplication.applicationContext.getAppConfigRuntimeData().ATTENDANCE_MAKR;
        String gotoURL = url + "?num=" + num + "&sign=" + sign + "&phone_type=" + phone_type + "&phone_sign=" + iMei;
        // The record id is appended only when a record is bound to this row.
        if (record != null){
            gotoURL += "&id=" + record.getId();
        }

        Intent intent = new Intent(context, HtmlViewActivity.class);
        //传url
        intent.putExtra("gotoURL", gotoURL);
        intent.putExtra("isgetsetting", false);
        ((Activity)context).startActivityForResult(intent, 102);
    }

    /**
     * Draws the link in attendance_blue without underline; a tap calls the enclosing item's
     * updateMark.
     */
    class MyClickText extends ClickableSpan {
        private Context context;

        public MyClickText(Context context) {
            this.context = context;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setColor(context.getResources().getColor(R.color.attendance_blue));
            ds.setUnderlineText(false);
        }

        @Override
        public void onClick(View widget) {
            updateMark();
        }
    }
}
