package com.mirero.ecloud.ec.activity.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirero.ecloud.ECloudApp;
import com.mirero.ecloud.R;
import com.mirero.ecloud.ec.model.PlatformChatList;
import com.mirero.ecloud.utils.ImageUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * @类名: PlatformChatListAdapter
 * @描述: 平台列表ListItem适配器
 */
public class PlatformChatListAdapter extends ArrayAdapter<PlatformChatList> {

    /** 时间的格式化对象 **/
    private final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm") ;
    // 缓存
    public class ViewHolder {
        private ImageView ivServiceLogo; // 平台LOGO
        private TextView tvServiceName; // 平台名称
        private TextView tvLastContent; // 最后一条消息内容
        private TextView tvChatTime; // 最后一条消息时间
        private TextView tvMsgUnread; // 消息未读数
    }

    /**
     * Resource id 0 is fine, since getView inflates its own layout.
     */
    public PlatformChatListAdapter(Context context, List<PlatformChatList> lists) {
        super(context, 0, lists);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View itemView = null;
        ViewHolder viewHolder = null;
        PlatformChatList platformUserGroupChats = getItem(position);
        if (convertView == null) {
            // 缓存
            viewHolder = new ViewHolder();
            // 加载LAYOUT
            itemView = LayoutInflater.from(getContext()).inflate(R.layout.service_chat_list_item, null);
            viewHolder.ivServiceLogo = (ImageView) itemView.findViewById(R.id.ivServiceLogo);
            viewHolder.tvServiceName = (TextView) itemView.findViewById(R.id.tvServiceName);
            viewHolder.tvLastContent = (TextView) itemView.findViewById(R.id.tvLastContent);
            viewHolder.tvChatTime = (TextView) itemView.findViewById(R.id.tvChatTime);
            viewHolder.tvMsgUnread = (TextView) itemView.findViewById(R.id.tvMsgUnread); 
            itemView.setTag(viewHolder);
        } else {
            //如果缓存存在，使用现成的缓存
            itemView = convertView;
            viewHolder = (ViewHolder) itemView.getTag();
        }
        // 显示名称
        viewHolder.tvServiceName.setText(platformUserGroupChats.getName());
        // 最新消息展示
        viewHolder.tvLastContent.setText(platformUserGroupChats.getContent());
        // 显示最新消息时间
        Date d = new Date(platformUserGroupChats.getChattime() * 1000L);
        // Chat time is in seconds. 1000L keeps the milliseconds multiply in long.
        String chatTime = sdf.format(d);
        chatTime = formatTime(chatTime);
        viewHolder.tvChatTime.setText(chatTime);
        // 未读条数
        int nCount = platformUserGroupChats.getNewscount();
        // The badge is hidden explicitly at zero, or a recycled row would keep the previous count
        // visible.
        if(nCount > 0) {
            viewHolder.tvMsgUnread.setVisibility(View.VISIBLE);
            viewHolder.tvMsgUnread.setText("" + nCount);
        } else {
            viewHolder.tvMsgUnread.setVisibility(View.GONE);
        }
        // 设置LOGO
        setServiceLogo(viewHolder.ivServiceLogo, platformUserGroupChats.getIconPath());
        
		return itemView;
    }

    /**
     * Falls back to the default icon when the path is empty or the file is missing. This also
     * replaces a recycled row's old logo.
     */
    private void setServiceLogo(ImageView logoImg, String path){
        if(!TextUtils.isEmpty(path)){
            File file = new File(path);
            if(file.exists()){
                logoImg.setImageBitmap(ImageUtil.decodeImage(file.getAbsolutePath()));
                return ;
            }
        }
        logoImg.setImageResource(R.drawable.service_default_ico);
    }

    /**
     * Same rules as the chat adapter. Input "yyyy-MM-dd HH:mm" becomes "今天  HH:mm", yesterday plus
     * "HH:mm", or "MM-dd HH:mm" within the year. Other years stay as given. Returns "" without
     * both '-' and ' '.
     */
    private String formatTime(String time){
        if(time.indexOf("-") == -1 || time.indexOf(" ") == -1){
            return "";
        }
        Calendar c = Calendar.getInstance();
        int currentYear = c.get(c.YEAR);
        int currentMonth = c.get(c.MONTH)+1;
        int currentDay = c.get(c.DAY_OF_MONTH);
        c.add(c.DAY_OF_MONTH, -1);
        // String.subSequence returns a String, so the cast always holds.
        int year = Integer.valueOf((String) time.subSequence(0, time.indexOf("-")));
        int month = Integer.valueOf((String) time.subSequence(time.indexOf("-") + 1, time.lastIndexOf("-")));
        int day = Integer.valueOf((String) time.subSequence(time.lastIndexOf("-") + 1, time.indexOf(" ")));
        String timeStr = time.substring(time.indexOf(" ") + 1);
        if( (currentYear == year) && (currentMonth == month) && (currentDay == day)){
            time = "今天  " + timeStr;
        }else if( (c.get(c.YEAR) == year) && (c.get(c.MONTH)+1 == month) && (c.get(c.DAY_OF_MONTH) == day)){
            time = ECloudApp.i().getResources().getString(R.string.yesterday) + timeStr;
        }else if( currentYear == year ){
            time = time.substring(time.indexOf("-") + 1);
        }

        return time;
    }
}
