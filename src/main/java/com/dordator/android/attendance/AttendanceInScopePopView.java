/*
 * Custom RelativeLayout that inflates view_attendance_in_scope_pop into itself from either
 * constructor. setupView is empty, so the view shows only the layout's static content.
 */
package com.dordator.android.attendance;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.dordator.android.R;

public class AttendanceInScopePopView extends RelativeLayout {


    public AttendanceInScopePopView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.view_attendance_in_scope_pop,this);
        setupView();
    }

    public AttendanceInScopePopView(Context context, AttributeSet attrs){
        super(context,attrs);
        LayoutInflater.from(context).inflate(R.layout.view_attendance_in_scope_pop,this);
        setupView();
    }

    private void setupView(){

    }
}
