/*
 * Builds each cell of a grid of desktop app entries from a list of Desktop records. For each
 * position it inflates a new item view, sizes its container to the width and height given at
 * construction, and shows the entry's name and icon. It also picks one badge style from the
 * entry's num string. The list is a public field, so a caller can swap it and then ask the grid to
 * redraw.
 */
package com.dordator.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dordator.android.DBmodel.Desktop;
import com.dordator.android.R;
import com.dordator.android.utility.ImageUtils;

import java.util.List;

public class WorkPlatformBaseAdapter extends BaseAdapter {

    private Context mContext;
    private int ivWidth;
    private int ivHeight;
    public List<Desktop> datas;


    public WorkPlatformBaseAdapter(Context context , List<Desktop> desktopList , int w , int h) {
        this.mContext = context;
        this.datas=desktopList;
        this.ivWidth = w;
        this.ivHeight = h;
    }


    @Override
    public int getCount() {
        // With a null list the grid reports zero items, so getView is never called and datas.get
        // is never reached.
        return datas!=null?datas.size():0 ;
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh view is inflated on every call rather than reusing convertView, so both badges
        // start GONE for each item and only the branch below turns one on.
        convertView = LayoutInflater.from(mContext).inflate(R.layout.work_gridview_item, null);
        ImageView iv_image = (ImageView) convertView.findViewById(R.id.iv_image_item);
        TextView tv_word = (TextView) convertView.findViewById(R.id.tv_word_item);
        TextView tv_badge = (TextView) convertView.findViewById(R.id.tv_badge_item);
        TextView tv_badge_point = (TextView) convertView.findViewById(R.id.tv_badge_item2);

        tv_badge.setVisibility(View.GONE);
        tv_badge_point.setVisibility(View.GONE);
        //按传入的宽高确定appitem大小
        RelativeLayout rl = (RelativeLayout) convertView.findViewById(R.id.rl_height_width);
        AbsListView.LayoutParams params1 = new AbsListView.LayoutParams(ivWidth,ivHeight);
        rl.setLayoutParams(params1);

        Desktop desktop=datas.get(position);
        tv_word.setText(desktop.getName());
        // The icon path is the stored desktop_icon with a leading slash, for example "app.png"
        // becomes "/app.png".
        String icon = "/"+ desktop.desktop_icon;
        iv_image.setTag(icon);
        ImageUtils.loadPathIcon("FragmentSecond" ,icon , iv_image , -1);

        // num null or "-1" shows no badge, and "0" shows only the dot badge. Any other value is
        // parsed as an int: 1 to 99 is shown as is, so "7" shows "7", while anything else, such as
        // "150" or "-3", shows "99". A non-numeric string makes Integer.parseInt throw
        // NumberFormatException.
        if(desktop.num==null||desktop.num.equals("-1")){
            //不显示角标
        }else if(desktop.num.equals("0")){
            tv_badge_point.setVisibility(View.VISIBLE);

        }else{
            int num = Integer.parseInt(desktop.num);
            if(num>0 && num < 100){
                tv_badge.setText(num+"");

            }else{
                tv_badge.setText("99");

            }
            tv_badge_point.setVisibility(View.GONE);
            tv_badge.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

}
