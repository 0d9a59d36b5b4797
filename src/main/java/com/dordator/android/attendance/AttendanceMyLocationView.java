/*
 * A RelativeLayout that inflates the my-location layout into itself and lets callers set the
 * avatar image from a bitmap or a drawable resource.
 */
package com.dordator.android.attendance;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dordator.android.R;

public class AttendanceMyLocationView extends RelativeLayout {

    ImageView iv_avatar;

    public AttendanceMyLocationView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.view_attendance_my_location, this);
        setupView();
    }

    public AttendanceMyLocationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_attendance_my_location, this);
        setupView();
    }

    /**
     * Both constructors inflate first, so the avatar view exists before it is looked up here; the
     * setters rely on this.
     */
    private void setupView(){
        iv_avatar = (ImageView)findViewById(R.id.iv_avatar);
    }

    public void setAvatarBitmap(Bitmap bitmap){
        iv_avatar.setImageBitmap(bitmap);
    }

    public void setAvatarResource(int resId){
        iv_avatar.setImageResource(resId);
    }

}
