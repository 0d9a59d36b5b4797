/*
 * Builds each chat menu cell by inflating a fresh item view, setting the title and choosing an
 * icon. The icon is chosen by matching the title against the entries of the arrays_menu_chat
 * string resource. A title that matches none of the six compared entries keeps the layout's
 * default background.
 */
package com.mirero.ecloud.im.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.mirero.ecloud.R;

import java.util.ArrayList;

/**
 * 菜单适配器
 */
public class ChatMenuAdapter extends BaseAdapter {
    private LayoutInflater inflater;

    private ArrayList<String> chat_menus;

    private String[] buttom_menus_array;

    public ChatMenuAdapter(Context context, ArrayList<String> chat_menus) {
        inflater = LayoutInflater.from(context);
        this.chat_menus = chat_menus;
        // Loaded once per adapter. The titles in chat_menus are compared to this array by string
        // equality, so they must come from the same resource and locale to get icons.
        buttom_menus_array = context.getResources().getStringArray(R.array.arrays_menu_chat);
    }

    @Override
    public int getCount() {
        return chat_menus.size();
    }

    @Override
    public Object getItem(int position) {
        return chat_menus.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        String menu_title = chat_menus.get(position);
        // convertView is ignored, so every call inflates and looks up a new view.
        View view = inflater.inflate(R.layout.im_chat_menu_item, null);
        FrameLayout iv_menu = (FrameLayout) view.findViewById(R.id.menu_iv);
        TextView title_tv = (TextView) view.findViewById(R.id.title_tv);
        title_tv.setText(menu_title);

        // The comparisons run in order and stop at the first match. A title that misses the
        // earlier entries reads up to index 5, so the array needs at least six entries.
        if (menu_title.equals(buttom_menus_array[0])) {
            iv_menu.setBackgroundResource(R.drawable.chat_picture_icon_selector);
            // 相册
        } else if (menu_title.equals(buttom_menus_array[1])) {
            iv_menu.setBackgroundResource(R.drawable.chat_camera_icon_selector);
            // 照相
        } else if (menu_title.equals(buttom_menus_array[2])) {
            iv_menu.setBackgroundResource(R.drawable.chat_video_icon_selector);
            // 视频聊天
        } else if (menu_title.equals(buttom_menus_array[3])) {
            iv_menu.setBackgroundResource(R.drawable.file_icon_selector);
            // 文件
        } else if (menu_title.equals(buttom_menus_array[4])) {
            // The fifth entry gets the receipt icon.
            iv_menu.setBackgroundResource(R.drawable.chat_receipt_icon_selector);
        } else if (menu_title.equals(buttom_menus_array[5])) {
            iv_menu.setBackgroundResource(R.drawable.net_meeting_icon_selector);
            // 网络会议
        }

        return view;
    }
}
