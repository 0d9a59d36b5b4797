/*
 * Groups to-do and to-read messages by date for an expandable list: each distinct getMsg_Date
 * value becomes a group header, and the messages with that date become its children. initdata
 * builds groupList, holding dates in first-seen order, and map, linking each date to its messages.
 * Every group and child lookup goes through those two structures. setData replaces the source list
 * and rebuilds both from scratch. Child rows show department, sender, time, title and module, plus
 * icons chosen by read state, goto mode and recency.
 */
package com.dordator.android.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dordator.android.DBmodel.Message;
import com.dordator.android.R;
import com.dordator.android.utility.ImageUtils;
import com.dordator.android.utility.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ToDoToReadAdapter extends BaseExpandableListAdapter {
    private Context context;
    /**
     * Source messages; groupList and map are derived from it and are rebuilt only by the
     * constructor and setData.
     */
    public List<Message> list = new ArrayList<Message>();
    public List<String> groupList;
    /**
     * Working reference used only while grouping; after initdata it points at the last item's
     * group list.
     */
    public List<Message> childList;
    public Map<String, List<Message>> map;

    public ToDoToReadAdapter(Context context, List<Message> list) {
        this.context = context;
        this.list = list;
        groupList = new ArrayList<String>();
        map = new HashMap<String, List<Message>>();
        initdata();
    }

    /**
     * Clears the derived structures first, because initdata only appends to them; setData does not
     * itself notify the list to redraw.
     */
    public void setData(List<Message> list){
        this.list = list;
        groupList.clear();
        map.clear();
        initdata();
    }

    // 按日期分组
    private void initdata() {
        // childList points at the list of the current item's date group.
        for (Message item : list) {
            // Example: dates A, B, A give groupList [A, B], with map A -> [first, third] and B ->
            // [second]. An existing date appends to its list, and the put that follows only stores
            // the same list again.
            if (groupList.contains(item.getMsg_Date())) {
                childList = map.get(item.getMsg_Date());
                childList.add(item);

            } else {
                groupList.add(item.getMsg_Date());
                childList = new ArrayList<Message>();
                childList.add(item);
            }
            map.put(item.getMsg_Date(), childList);
        }
    }

    @Override
    public int getGroupCount() {
        return groupList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // groupPosition indexes groupList, and that date then keys map; both are filled together,
        // so every group has at least one child.
        return map.get(groupList.get(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groupList.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return map.get(groupList.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Positions serve as ids for both groups and children, and hasStableIds reports them as
        // stable.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        ViewHolder groupHolder = null;

        if (convertView == null) {
            // 加载组元素的布局
            groupHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_todotoread_group, null);
            groupHolder.date = (TextView) convertView.findViewById(R.id.todoto_date);
            convertView.setTag(groupHolder);
        } else {
            // 通过索引得到已经存在的Holder
            groupHolder = (ViewHolder) convertView.getTag();
        }
        // 为组元素设置字符串
        groupHolder.date.setText(groupList.get(groupPosition));
        return convertView;
    }

    @SuppressLint("ResourceAsColor")
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                             ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) {
            // 加载子元素的布局
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_todotoread_child, null);
            holder.icon = (ImageView) convertView.findViewById(R.id.todoto_icon);
            holder.move = (ImageView) convertView.findViewById(R.id.todoto_move);
            holder.company = (TextView) convertView.findViewById(R.id.todoto_company);
            holder.sender = (TextView) convertView.findViewById(R.id.todoto_sender);
            holder.time = (TextView) convertView.findViewById(R.id.todoto_time);
            holder.title = (TextView) convertView.findViewById(R.id.todoto_title);
            holder.type = (TextView) convertView.findViewById(R.id.todoto_type);
            holder.urgent = (ImageView) convertView.findViewById(R.id.todo_urgent);
            convertView.setTag(holder);
        } else {
            // 通过索引得到已经存在的Holder
            holder = (ViewHolder) convertView.getTag();
        }

        // The child is found through the same date key that getChildrenCount uses, so child
        // positions match the grouping.
        final Message msg = map.get(groupList.get(groupPosition).toString()).get(childPosition);

        // A null deptName or allName clears the text.
        if (msg.deptName != null) {
            holder.company.setText(msg.deptName);
        } else {
            holder.company.setText("");
        }
        if (msg.allName != null)

        {
            holder.sender.setText(msg.allName);
        } else {
            holder.sender.setText("");
        }
        holder.time.setText(msg.getMsg_Time());
        holder.title.setText(msg.title);
        holder.type.setText(msg.getModuleName());
        ImageUtils.loadPathNewsIcon("ToDoToReadActivity","/"+msg.moduleIcon,holder.icon);
        holder.title.setTag(msg.title);
        // Unread (0) titles are black and read (1) titles use the hint color; any other value
        // leaves whatever color the recycled row already had.
        if(msg.is_read==0){
            holder.title.setTextColor(context.getResources().getColor(R.color.black));
        }else if (msg.is_read==1){
            holder.title.setTextColor(context.getResources().getColor(R.color.texthint));
        }
        if (msg.goto_mode == 99 || (msg.goto_mode==98&&!msg.goto_url.contains("mobile=1"))) {
            holder.move.setVisibility(View.VISIBLE);
            holder.move.setImageResource(R.drawable.todoto_pc);

        } else {
            holder.move.setVisibility(View.VISIBLE);
            holder.move.setImageResource(R.drawable.todoto_move);
        }
        holder.urgent.setImageResource(R.drawable.none);
        if (Utils.isNew(msg.update_time)) {
            if (msg.todo_type == 1) {
                holder.urgent.setImageResource(R.drawable.new_message);
            }
        }
        return convertView;
    }


    /**
     * Shared by group and child rows: group rows fill only date, and child rows fill the rest.
     */
    class ViewHolder {
        TextView date;
        ImageView icon;
        TextView title;
        TextView company;
        TextView sender;
        TextView time;
        TextView type;
        ImageView move;
        ImageView urgent;

    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning true lets taps on child rows reach the list's child click handling.
        return true;
    }
}
