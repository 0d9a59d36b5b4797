/*
 * Compound view showing a calendar icon with today's day of month drawn over it. A boolean XML
 * attribute picks the blue highlighted style or the black normal style. The day is read once at
 * construction and is not refreshed afterwards.
 */
package com.dordator.android.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dordator.android.R;

import java.util.Calendar;

public class CalendarIconRelativeLayout extends RelativeLayout {

    private TextView tv_today;

    private ImageView iv_calendar;
    private boolean highlight;

    public CalendarIconRelativeLayout(Context context) {
        super(context);
    }


    public CalendarIconRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_calendar_icon, this);
        // highlight is read from index 0 of the CalendarIconRelativeLayout styleable and defaults
        // to false. The finally block recycles the TypedArray even if setUpView throws.
        TypedArray a=context.obtainStyledAttributes(attrs, R.styleable.CalendarIconRelativeLayout, 0, 0);
        try {
            this.highlight = a.getBoolean(0,false);
            setUpView();
        }finally {
            a.recycle();
        }
        setUpView();
        setTodayText();


    }


    private void setTodayText() {
        // Calendar.DATE is the day of month, so on the seventh this shows the text "7".
        int day = Calendar.getInstance().get(Calendar.DATE);

        tv_today.setText(day+"");
    }

    private void setUpView() {
        tv_today = (TextView) findViewById(R.id.tv_today);
        iv_calendar = (ImageView) findViewById(R.id.iv_calendar);
        if (highlight){
            iv_calendar.setImageResource(R.drawable.ic_schedule_today_highlight);
            tv_today.setTextColor(getContext().getResources().getColor(R.color.schedule_title_text_blue));
        }else {
            iv_calendar.setImageResource(R.drawable.ic_schedule_today_normal);
            tv_today.setTextColor(getContext().getResources().getColor(R.color.schedule_title_text_black));
        }
    }
    


}
