/*
 * Feeds a list view of attendance locations, one row per item in the list it was given. Each row
 * shows the address and either an in-scope text or how far the user is beyond the location's
 * scope. It also shows a selection mark and an enabled or disabled style taken from the item's
 * inScope flag.
 */
package com.dordator.android.attendance;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordator.android.R;
import com.dordator.android.model.AttendanceLocation;

import java.util.List;

public class LocationSignInListAdapter extends BaseAdapter {

    Context context;
    /**
     * Held by reference, so changes to the list show up after notifyDataSetChanged.
     */
    List<AttendanceLocation> list;

    public LocationSignInListAdapter(Context context, List<AttendanceLocation> list){
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public AttendanceLocation getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the row position.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Rows are reused: a new row caches its child views in a ViewHolder tag, and recycled rows
        // read them back instead of searching again.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            View view = LayoutInflater.from(context).inflate(R.layout.adapter_location_sign_in_list,null);
            viewHolder.layout_main = (LinearLayout)view.findViewById(R.id.layout_main);
            viewHolder.tv_address = (TextView)view.findViewById(R.id.tv_address);
            viewHolder.tv_distance = (TextView)view.findViewById(R.id.tv_distance);
            viewHolder.iv_select = (ImageView)view.findViewById(R.id.iv_select);
            viewHolder.iv_loc = (ImageView)view.findViewById(R.id.iv_loc);

            view.setTag(viewHolder);
            convertView = view;
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        AttendanceLocation location = getItem(position);

        viewHolder.tv_address.setText(location.address_name);


        // Distance beyond scope, clamped at zero: distance 350 with scope 200 shows 150, while
        // distance 120 with scope 200 gives -80, clamped to 0, which shows the in-scope text.
        int diff = location.distance - location.getScopeInteger();
        if (diff < 0 ) diff = 0;

        if (diff == 0) {
            viewHolder.tv_distance.setText(R.string.attendance_record_distance_in_scope);
        } else {
            String format = context.getString(R.string.attendance_record_distance_to_me);
            viewHolder.tv_distance.setText(String.format(format, "" + diff));
        }

        if (location.selected) {
            viewHolder.iv_select.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the mark's space, so addresses line up whether or not a row is
            // selected.
            viewHolder.iv_select.setVisibility(View.INVISIBLE);
        }

        // inScope is set outside this adapter and is not derived from the distance above. Both
        // branches set the icon, both text colours and the background, since a recycled row keeps
        // the previous item's style.
        if (location.inScope) {
            viewHolder.iv_loc.setImageResource(R.drawable.attendance_ic_bottomlist_item_loc);
            viewHolder.tv_address.setTextColor(context.getResources().getColor(R.color.attendance_bottomlist_item_text));
            viewHolder.tv_distance.setTextColor(context.getResources().getColor(R.color.attendance_bottomlist_item_text));
            viewHolder.layout_main.setBackgroundResource(R.drawable.translucent_onclick);

        } else {
            viewHolder.iv_loc.setImageResource(R.drawable.attendance_ic_bottomlist_item_loc_disable);
            viewHolder.tv_address.setTextColor(context.getResources().getColor(R.color.attendance_bottomlist_item_text_disable));
            viewHolder.tv_distance.setTextColor(context.getResources().getColor(R.color.attendance_bottomlist_item_text_disable));
            viewHolder.layout_main.setBackgroundColor(Color.TRANSPARENT);
        }

        return convertView;
    }

    static class ViewHolder {
        LinearLayout layout_main;
        TextView tv_address;
        TextView tv_distance;
        ImageView iv_select;
        ImageView iv_loc;
    }

}
