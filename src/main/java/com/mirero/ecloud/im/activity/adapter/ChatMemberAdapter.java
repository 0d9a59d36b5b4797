/*
 * Shows a tree of departments and people as checkable rows for picking chat members, indenting
 * each row by its level and choosing its icon and background by element type. One shared checkbox
 * listener reads the element from the checkbox tag, lets ElementClickListener veto a new check
 * through isMaxUser, and reports real state changes through onClick. People whose ids are in
 * memberids get no checkbox, and people whose online type is 2 get a leave icon.
 */
package com.mirero.ecloud.im.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;

import com.mirero.ecloud.ECloudApp;
import com.mirero.ecloud.R;
import com.mirero.ecloud.im.activity.DeptElement;
import com.mirero.ecloud.utils.ImageUtil;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * 显示用户邀请列表的适配器
 */
public class ChatMemberAdapter extends ArrayAdapter<DeptElement>
{

    private LayoutInflater mInflater;

    private ElementClickListener listener;
    
    /**
     * Ids of people shown without a checkbox.
     */
    private HashSet<Integer> memberids;
    
    
    public interface ElementClickListener
    {
        void onClick(DeptElement elment, boolean isChecked);

        /**
         * Called only when a box has just been checked. Returning true reverts the check.
         */
        boolean isMaxUser(DeptElement elment);

    }

    // 多选框的点击事件
    private final View.OnClickListener checkBoxOnClick = new View.OnClickListener()
    {

        @Override
        public void onClick(View v)
        {
            // By the time onClick runs the CheckBox has already toggled, so isChecked is the new
            // state.
            CheckBox chk = (CheckBox) v;
            DeptElement elemnt = (DeptElement) chk.getTag();
            boolean isChecked = chk.isChecked();
            if (isChecked && listener.isMaxUser(elemnt))
            {
                // Undoes the toggle without updating the element or notifying the listener.
                chk.setChecked(false);
                return;
            }
            // The listener is told only when the new state differs from the element's stored
            // state, so repeated clicks that end in the same state produce no duplicate callbacks.
            if (isChecked != elemnt.isChecked())
            {
                elemnt.setChecked(chk.isChecked());
                listener.onClick(elemnt, chk.isChecked());
            }
        }
    };

    public ChatMemberAdapter(Context context, ArrayList<DeptElement> objects, ElementClickListener listener, HashSet<Integer> memberids)
    {
        super(context, 0, objects);
        this.mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.listener = listener;
        this.memberids = memberids;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        DeptElement element = getItem(position);
        View view = null;
        ChatMemberHolder holder = null;
        if (convertView == null)
        {
            view = mInflater.inflate(R.layout.im_chat_addmember_item, null);
            holder = new ChatMemberHolder(view);
            view.setTag(holder);
        }
        else
        {
            holder = (ChatMemberHolder) convertView.getTag();
            view = convertView;
        }
        
        // Check state, tag and listener are rebound every time because a recycled row may belong
        // to another element.
        holder.chk.setChecked(element.isChecked());
        holder.chk.setTag(element);
        holder.chk.setOnClickListener(checkBoxOnClick);
        holder.title.setText(element.getTitle());
        // Made visible first because a recycled person row may have hidden it.
        holder.chk.setVisibility(View.VISIBLE);
        switch (element.getElementType())
        {
            case 0:
            {
                // 是部门
                if (element.isFold())
                {
                    holder.icon.setImageResource(R.drawable.expand);
                }
                else
                {
                    holder.icon.setImageResource(R.drawable.normal);
                }
                // Indents 30 px per level, so a level 2 department starts 60 px in.
                holder.deptDiv.setPadding(element.getElementLevel() * 30, holder.deptDiv.getPaddingTop(),
                        holder.deptDiv.getPaddingRight(), holder.deptDiv.getPaddingBottom());
                holder.title.setPadding(0, holder.title.getPaddingTop(), holder.title.getPaddingRight(),
                        holder.title.getPaddingBottom());
                if (element.getElementLevel() == 0)
                {
                    view.setBackgroundResource(R.drawable.im_list_item_selector_level_1);
                }
                else if (element.getElementLevel() == 1)
                {
                    view.setBackgroundResource(R.drawable.im_list_item_selector_level_2);
                }
                break;
            }
            default:
            {
                // People already in memberids show no checkbox and cannot be picked.
                if(memberids.contains(element.getId()))
                {
                    holder.chk.setVisibility(View.GONE);
                }
                
                int icon = ImageUtil.getUserStatusRes(element.getId(),element.getSex());
                // Online type 2 replaces the status icon with a leave icon. Sex 0 gets the lady
                // icon and any other value the man icon.
                if(ECloudApp.i().getUserOnLineType(element.getId())==2)
                {
                    if(element.getSex() == 0)
                    {
                        icon = R.drawable.lady_leave;
                    }
                    else
                    {
                        icon = R.drawable.man_leave;
                    }
                }
                
                holder.icon.setImageResource(icon);
                // 人员节点
                holder.deptDiv.setPadding(element.getElementLevel() * 30, holder.deptDiv.getPaddingTop(),
                        holder.deptDiv.getPaddingRight(), holder.deptDiv.getPaddingBottom());
                // Person titles get 10 px left padding, while department titles get 0.
                holder.title.setPadding(10, holder.title.getPaddingTop(), holder.title.getPaddingRight(),
                        holder.title.getPaddingBottom());
                view.setBackgroundResource(R.drawable.im_list_item_selector_level_3);
                break;
            }
        }
    
        return view;
    }

}
