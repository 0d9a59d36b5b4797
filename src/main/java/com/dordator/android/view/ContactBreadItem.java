/*
 * One segment of a department breadcrumb: a department name followed by either a divider icon or a
 * blank spacer. setDeptName fills in the name and styles the segment. The current segment gets
 * gray text, no divider and a trailing blank; any other segment gets blue text and a visible
 * divider.
 */
package com.dordator.android.view;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordator.android.R;

public class ContactBreadItem extends LinearLayout {

    TextView tv_dept_name;
    ImageView iv_divider;
    View view_blank;

    public ContactBreadItem(Context context) {
        super(context);
        init(context);
    }

    public ContactBreadItem(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ContactBreadItem(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * All three constructors route here, so the layout is inflated and the views are looked up
     * before setDeptName can be called.
     */
    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_contact_bread_item, this);
        setUpView();
    }

    private void setUpView() {
        tv_dept_name = (TextView) findViewById(R.id.tv_dept_name);
        iv_divider = (ImageView) findViewById(R.id.iv_divider);
        view_blank = findViewById(R.id.view_blank);
    }

    public void setDeptName(String deptName,boolean isCurrent){
        tv_dept_name.setText(deptName);
        // In either branch exactly one of the divider and the blank view is visible.
        if (isCurrent){
            tv_dept_name.setTextColor(Color.parseColor("#666666"));
            iv_divider.setVisibility(GONE);
            view_blank.setVisibility(VISIBLE);
        }else {
            tv_dept_name.setTextColor(Color.parseColor("#3990E0"));
            iv_divider.setVisibility(VISIBLE);
            view_blank.setVisibility(GONE);
        }
    }
}
