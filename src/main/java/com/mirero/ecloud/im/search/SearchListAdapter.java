package com.mirero.ecloud.im.search;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.mirero.ecloud.ECloudApp;
import com.mirero.ecloud.R;
import com.mirero.ecloud.im.activity.adapter.ConversationHolder;
import com.mirero.ecloud.model.ChatMemberModel;
import com.mirero.ecloud.model.ChatModel;
import com.mirero.ecloud.store.ChatDAO;
import com.mirero.ecloud.store.OrganizationDAO;
import com.mirero.ecloud.store.PlatFormDao;
import com.mirero.ecloud.utils.DBLog;
import com.mirero.ecloud.utils.FileHelper;
import com.mirero.ecloud.utils.ImageUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class SearchListAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private ArrayList<ChatModel> models;
    private ECloudApp app;
    private PlatFormDao platformDAO;
    private HashMap<String, Integer> hideStatus; // 是否有消息免打扰
    // 数据格式
    private final SimpleDateFormat sdf = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm");
    private Context context;
    private String key;

    public SearchListAdapter(Context context, ArrayList<ChatModel> models, String key) {
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        app = (ECloudApp) context.getApplicationContext();
        platformDAO = PlatFormDao.getInstance();
        hideStatus = app.getHideStatus();
        this.models = models;
        this.key = key;
        this.context = context;
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return models.size();
    }

    @Override
    public Object getItem(int position) {
        return models.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ConversationHolder holder = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.im_recent_chat_item, null);
            holder = new ConversationHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ConversationHolder) convertView.getTag();
        }
        ChatModel model = models.get(position);
        int hidestate = 0;
        if (model != null) {
            holder.getNotifyicon().setVisibility(View.GONE);
            if (hideStatus.containsKey(model.getChatid())) {
                hidestate = hideStatus.get(model.getChatid());
                if (hidestate == 1) {
                    holder.getNotifyicon().setVisibility(View.VISIBLE);
                }
            }
            if (model.getChattype() == 1) { // 群组
                if (model.getGrouptype() == 3) { // 活动群组
                    holder.getContactLogo()
                            .setImageResource(R.drawable.group_default);
                    Bitmap bitmap = ImageUtil.createCGroupIcon(
                            ChatDAO.getInstance().loadChatMember(
                                    model.getChatid()), app);
                    if (bitmap != null) {
                        bitmap = ImageUtil.toRoundCorner(bitmap, 10);
                        holder.getContactLogo().setImageBitmap(bitmap);
                    }
                } else if (model.getGrouptype() == 1) { // 服务类型
                    holder.getContactLogo().setImageResource(
                            R.drawable.face_sgroup_icon);
                    // 更新红点
                    int count = platformDAO.getPlatGroupUnReadCount(app
                            .getLoginInfo().getUserid());
                    if (count > 0) {
                        model.setUnReadCount(count);
                    } else {
                        model.setUnReadCount(0);
                    }
                } else if (model.getGrouptype() == 0) {// 默认群
                    holder.getContactLogo().setImageResource(
                            R.drawable.service_default_ico);
                }
            } else if (model.getChattype() == 2) { // 固定群
                // 成员表的icon
                ArrayList<ChatMemberModel> members = new ArrayList<ChatMemberModel>();
                ChatDAO.getInstance()
                        .loadFGroupMember(model.getChatid(), members);
                Bitmap bitmap = ImageUtil.createCGroupIcon(members, app);
                if (bitmap != null) {
                    bitmap = ImageUtil.toRoundCorner(bitmap, 10);
                    holder.getContactLogo().setImageBitmap(bitmap);
                }
                // 成员名称
                String groupname = ChatDAO.getInstance().getFGroupName(
                        model.getChatid());
                if (!groupname.equals(model.getSubject())) {
                    ChatDAO.getInstance().updateGroupName(model.getChatid(),
                            groupname);
                }
                model.setSubject(groupname);
            } else if (model.getChattype() == 100) { // 删除群
                holder.getContactLogo().setImageResource(
                        R.drawable.invalid_group_icon);
            } else if (model.getChattype() == 6) { // 机酒服务号
                if (model.getGrouptype() == 5) { // 服务类型
                    holder.getContactLogo().setImageResource(
                            R.drawable.csair_hot_icon);
                }
            } else if (model.getChattype() == 7) { // 群发消息
                int memberId = model.getCreatorid();
                int version = OrganizationDAO.getInstance()
                        .getAlbumUpdateTime(memberId);
                app.getUserLogintype(memberId);// 获取在线状态
                app.getUserOnLineType(memberId);// 是否在线
                // 获取头像
                Bitmap bitmap = null;
                if (version > 0) {
                    bitmap = FileHelper.readUserAlbum(memberId, 90, 120, 1);
                    if (bitmap != null) {
                        bitmap = ImageUtil.toRoundCorner(bitmap, 10);
                        holder.getContactLogo().setImageBitmap(bitmap);
                    }
                }
                if (bitmap == null) {
                    int drawable = ImageUtil.getUserStatusRes(memberId,
                            model.getSex());
                    holder.getContactLogo().setImageResource(drawable);
                }

            } else if (model.getChattype() == 0) { // 会话人
                try {
                    int memberId = Integer.parseInt(model.getChatid());
                    int version = OrganizationDAO.getInstance()
                            .getAlbumUpdateTime(memberId);
                    int serversion = OrganizationDAO.getInstance()
                            .getSerAlbumUpdateTime(memberId);
                    app.getUserLogintype(memberId);// 获取在线状态
                    app.getUserOnLineType(memberId);// 是否在线
                    // 获取头像
                    Bitmap bitmap = null;
                    if (version > 0
                            || !"".equals(FileHelper.getAlbum(memberId))) {
                        bitmap = FileHelper.readUserAlbum(memberId, 90, 120, 1);
                        if (bitmap != null) {
                            bitmap = ImageUtil.toRoundCorner(bitmap, 10);
                            holder.getContactLogo().setImageBitmap(bitmap);
                        }
                        // 如果相册版本号大于本地版本号下载相
                        if (serversion > version) {
                            ECloudApp.i().getUserInfo(memberId, 1);
                        }
                    } else {
                        ECloudApp.i().getUserInfo(memberId, 0);
                    }

                    if (bitmap == null) {
                        int drawable = ImageUtil.getUserStatusRes(memberId,
                                model.getSex());
                        holder.getContactLogo().setImageResource(drawable);

                    }

                    if (memberId == Integer.valueOf("999996")) { // 小万头像
                        bitmap = BitmapFactory.decodeResource(
                                context.getResources(), R.drawable.xiaowan);
                        bitmap = ImageUtil.toRoundCorner(bitmap, 10);
                        holder.getContactLogo().setImageBitmap(bitmap);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    DBLog.write_V39_Mesage("converstionadapter chat single exception==> "
                            + e.getMessage());
                }
            }
            // 会话名称
            holder.getContactName().setText(model.getSubject());
            // 设置内容
             String content = model.getContent();
            if (!TextUtils.isEmpty(content)) {
                String searchContent = content.toLowerCase();
                String searchKey = key.toLowerCase();
                int foregroundStart = searchContent.indexOf(searchKey);
                if (foregroundStart >= 0) {
                    int foregroundEnd = foregroundStart + key.length();
                    SpannableStringBuilder styleString = new SpannableStringBuilder(
                            content);
                    styleString.setSpan(new ForegroundColorSpan(Color.GREEN),
                            foregroundStart, foregroundEnd,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    holder.getContent().setText(styleString);
                } else {
                    String name = model.getSubject();
                    SpannableStringBuilder styleString = new SpannableStringBuilder(
                            name);
                    styleString.setSpan(new ForegroundColorSpan(Color.GREEN), 0,
                            name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    holder.getContent().setText(styleString);
                }
            } else {
                 holder.getContent().setText("");
            }
            String time = "";
            // 设置时间
            if (model.getChattime() != 0) {
                time = sdf.format(new Date(model.getChattime() * 1000L));
                time = formatTime(time); // 格式化时间
            }
            holder.getTime().setText(time);
            holder.getUnReadCount().setVisibility(View.GONE);
            holder.getNewnotifyicon().setVisibility(View.GONE);

            // 是否设置红点(0表示未读两位数，1-免打扰未读红点)
            if (model.getUnReadCount() > 0) {
                if (hidestate == 1) {
                    holder.getNewnotifyicon().setVisibility(View.VISIBLE);
                    String msg = holder.getContent().getText().toString();
                    msg = String.format("[%d]%s", model.getUnReadCount(), msg);
                    holder.getContent().setText(msg);
                } else {
                    holder.getUnReadCount().setVisibility(View.VISIBLE);
                    int count = model.getUnReadCount();
                    if (count > 99) {
                        holder.getUnReadCount().setText("99+");
                    } else {
                        holder.getUnReadCount().setText(count + "");
                    }
                }
            }

        }
        return convertView;
    }

    /**
     * 获取格式化时间
     */
    private String formatTime(String src) {
        String result = "";
        if ((src.indexOf("-") == -1) || (src.indexOf(" ") == -1)) {
            return result;
        }
        // 当前年月日
        Calendar calendar = Calendar.getInstance();
        int curr_year = calendar.get(Calendar.YEAR);
        int curr_month = calendar.get(Calendar.MONTH) + 1;
        int curr_date = calendar.get(Calendar.DAY_OF_MONTH);
        calendar.add(Calendar.DAY_OF_MONTH, -1);

        // 传入时间的年月日
        int service_year = Integer.valueOf(src.substring(0, src.indexOf("-")));
        int service_month = Integer.valueOf(src.substring(src.indexOf("-") + 1,
                src.lastIndexOf("-")));
        int service_date = Integer.valueOf(src.substring(
                src.lastIndexOf("-") + 1, src.indexOf(" ")));
        String hour = src.substring(src.indexOf(" ") + 1);

        // 处理时间（显示规则：同年同月同日，则显示时间；昨天则显示“昨天”，同年则显示“月-日 时间”，否则显示完整时间）
        if (curr_year == service_year && curr_month == service_month
                && curr_date == service_date) {
            result = hour;
        } else if (calendar.get(Calendar.YEAR) == service_year && calendar.get(Calendar.MONTH) + 1 == service_month
                && calendar.get(Calendar.DAY_OF_MONTH) == service_date) {
            result = ECloudApp.i().getResources().getString(R.string.yesterday);
        } else if (curr_year == service_year) {
            int index = src.indexOf("-");
            result = src.substring(index + 1);
        } else {
            result = src;
        }
        return result;
    }
}
