/*
 * Backs a list of message reminders in which pinned items come first and the remaining items
 * follow. Each row is wrapped in a SlidingViewItem that slides open to reveal pin and delete
 * buttons. getCount and getItem treat the two lists as one sequence, mapping positions past the
 * pinned count into the second list. getView recycles rows and binds either a full-width banner
 * image or a message layout. It also sets how far the row may slide and what its button says, and
 * wires clicks back to the OnSetTopListener and OnDeleteListener the host registers. Each bound
 * item keeps a reference to its current row in slideViewItem.
 */
package com.dordator.android.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dordator.android.R;
import com.dordator.android.activity.HtmlViewActivity;
import com.dordator.android.model.MessageReminder;
import com.dordator.android.utility.ImageUtils;
import com.dordator.android.utility.Log;
import com.dordator.android.utility.Utils;
import com.dordator.android.view.SlidingViewItem;

import java.util.List;

public class SlideAdapter extends BaseAdapter {
    /**
     * Tag passed to Log.log for the pin, unpin and delete click traces.
     */
    public final String TAG = "SlideAdapter";
    private Context context;
    private OnSetTopListener onSetTopListen;
    private OnDeleteListener onDeleteListen;
    /**
     * Attached only when a row is first built, so rows created before setOnSlideListener is called
     * keep whatever listener they got then.
     */
    private SlidingViewItem.OnSlideListener onSlideListener;
    /**
     * Pinned items (topMessageItems) occupy positions 0 to size-1 and mMessageItems follows; both
     * lists are held by reference, and neither may be null because getCount reads both sizes.
     */
    private List<MessageReminder> mMessageItems, topMessageItems;


    public SlideAdapter(Context context, List<MessageReminder> topitems, List<MessageReminder> items) {
        this.context = context;
        this.mMessageItems = items;
        this.topMessageItems = topitems;
    }

    /**
     * 数据更新
     *
     * @param topitems
     * @param items
     */
    public void notifyDataChange(List<MessageReminder> topitems, List<MessageReminder> items) {
        // Swaps in both lists and redraws; recycled rows rebind to the new items because every
        // click handler is recreated in getView.
        this.mMessageItems = items;
        this.topMessageItems = topitems;
        notifyDataSetChanged();
    }

    public void setOnSlideListener(SlidingViewItem.OnSlideListener listener) {
        this.onSlideListener = listener;
    }

    /**
     * Must be set before any delete button is tapped, since the click handler calls it without a
     * null check.
     */
    public void setOnItemDeleteListener(OnDeleteListener deleteListen) {
        this.onDeleteListen = deleteListen;
    }

    /**
     * Must be set before any pin button is tapped, since the click handler calls it without a null
     * check.
     */
    public void setOnItemSetTopListener(OnSetTopListener setTopListen) {
        this.onSetTopListen = setTopListen;
    }

    @Override
    public int getCount() {
        return topMessageItems.size() + mMessageItems.size();
    }

    @Override
    public Object getItem(int position) {
        // Example: with 2 pinned items, position 1 returns topMessageItems.get(1) and position 3
        // returns mMessageItems.get(1).
        if (position > topMessageItems.size() - 1) {
            return mMessageItems.get(position - topMessageItems.size());
        } else {
            return topMessageItems.get(position);
        }
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever items are pinned, unpinned or
        // removed.
        return position;
    }

    @Override
    public View getView(final int position, final View convertView, ViewGroup parent) {
        // 获取响应用户操作的view
        SlidingViewItem slidingViewItem = (SlidingViewItem) convertView;
        ViewHolder holder;
        // A recycled row is reused only if it carries a ViewHolder tag; otherwise a new
        // SlidingViewItem is built around a freshly inflated layout.
        if (slidingViewItem != null && slidingViewItem.getTag() != null) {
            holder = (ViewHolder) slidingViewItem.getTag();
        } else {
            // 加载view
            View view = View.inflate(context, R.layout.layout_msgrm_slide_item, null);

            // 初始化滑动view
            slidingViewItem = new SlidingViewItem(context);
            // 通过父容器加载View
            slidingViewItem.setContentView(view);
            // The holder is built from the SlidingViewItem after setContentView, so its lookups
            // search the whole row, not only the inflated content.
            holder = new ViewHolder(slidingViewItem);
            // 滑动监听
            slidingViewItem.setOnSlideListener(onSlideListener);
            slidingViewItem.setTag(holder);
        }
        final MessageReminder item;
        // Same split as getItem: positions below the pinned count read topMessageItems, the rest
        // are offset into mMessageItems.
        if (position <= topMessageItems.size() - 1) {
            item = topMessageItems.get(position);

        } else {
            item = mMessageItems.get(position - topMessageItems.size());
        }

        // 记录一个slidingViewItem到对象中
        item.slideViewItem = slidingViewItem;
        // 布局初始化
        item.slideViewItem.shrinkByFast();

        if (position == topMessageItems.size() - 1) { //置顶最后一条
            if (item.todoType == 9) {
                item.slideViewItem.setPaddingRelative(0, 10, 0, 0);
            } else {
                item.slideViewItem.setPaddingRelative(0, 0, 0, 10);
            }
        } else if (position == topMessageItems.size()) { //非置顶第一条
            item.slideViewItem.setPaddingRelative(0, 10, 0, 0);
        } else {
            item.slideViewItem.setPadding(0, 0, 0, 0);
        }

        if (item.todoType == 9) {
            // 布局显示周年广告
            holder.msgrm_slide_item.setVisibility(View.GONE);
            holder.iv_anniversary.setVisibility(View.VISIBLE);
            // 设置消息项是否滑动
            item.slideViewItem.setHolderWidth(0);

            ImageUtils.loadImage(item.moduleIcon, holder.iv_anniversary, null, -1);
            // Tapping the banner opens HtmlViewActivity with the item's gotoURL under the
            // "gotoURL" extra.
            holder.iv_anniversary.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(context, HtmlViewActivity.class);
                    intent.putExtra("gotoURL", item.gotoURL);
                    context.startActivity(intent);

                }
            });

        } else {
            // 布局显示普通消息层
            holder.msgrm_slide_item.setVisibility(View.VISIBLE);
            holder.iv_anniversary.setVisibility(View.GONE);

            // 消息项时间
            String time = Utils.formatDateTime2(item.updateTime);
            holder.tv_time.setText(time);
            // 消息内容
            holder.tv_content.setText(item.title);
            // The button text set here is what the top-holder click later compares with
            // text_unStick to choose onUnTop or onTop, so the two must stay in step. Pinned rows
            // get a narrower holder (100) than unpinned rows (180).
            if (item.orderInTop == 1) { //置顶
                item.slideViewItem.setHolderWidth(100);
                item.slideViewItem.setButtonText(context.getString(R.string.text_unStick));
                holder.slide_item_tv_topping.setVisibility(View.VISIBLE);

            } else {
                item.slideViewItem.setButtonText(context.getString(R.string.text_Stick));
                item.slideViewItem.setHolderWidth(180);
                holder.slide_item_tv_topping.setVisibility(View.GONE);
            }
            // Shown by default and hidden again below for to-do rows, because a recycled row may
            // still have it hidden.
            holder.view_topping_touch.setVisibility(View.VISIBLE);
            // 点击切换滑动项的展开/收起
            holder.view_topping_touch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Status 0 opens the row and status 2 closes it; any other status value is
                    // ignored.
                    if (item.slideViewItem.getStatus() == 0) {
                        item.slideViewItem.slideOn();
                    } else if (item.slideViewItem.getStatus() == 2) {
                        item.slideViewItem.slideOff();
                    }
                }
            });
            // Mail messages (typeID 1) first show the default mail drawable and load the module
            // icon only when moduleIcon is non-blank; the icon's tag holds the same path passed to
            // loadPathIcon.
            if (item.typeID == 1 && item.todoType == 0) {
                // 消息图标
                holder.iv_icon.setImageResource(R.drawable.notification_type_email);
                holder.iv_icon.setTag("/" + item.moduleIcon);
                if (item.moduleIcon != null && !item.moduleIcon.trim().equals("")) {
                    ImageUtils.loadPathIcon("FragmentMessageList", "/" + item.moduleIcon, holder.iv_icon, -1);
                }
                // 消息名称
                holder.tv_name.setText(item.moduleName);
            } else if (item.todoType == 0) {
                // Other non-to-do messages load the icon without the blank check.
                holder.iv_icon.setImageResource(R.drawable.notification_type_oa);
                holder.tv_name.setText(item.moduleName);
                holder.iv_icon.setTag("/" + item.moduleIcon);
                ImageUtils.loadPathIcon("FragmentMessageList", "/" + item.moduleIcon, holder.iv_icon, -1);

            } else {
                item.slideViewItem.setHolderWidth(0);// 待办不允许置顶
                holder.iv_icon.setImageResource(R.drawable.notification_type_todo);
                holder.tv_name.setText(context.getString(R.string.ToDoToRead_title));
                holder.view_topping_touch.setVisibility(View.GONE);
                holder.slide_item_tv_topping.setVisibility(View.GONE);
            }

            // 设置最右边的角标
            if (item.todoType != 0) {
                // To-do rows and typeID 101 rows only ever show a dot badge, and only when count
                // is above zero, never a number.
                holder.count_badge.setVisibility(View.GONE);
                if (item.count > 0) {
                    holder.todo_badge.setVisibility(View.VISIBLE);
                } else {
                    holder.todo_badge.setVisibility(View.GONE);
                }
            } else if (item.typeID == 101) {//have the text type of point
                holder.count_badge.setVisibility(View.GONE);
                if (item.count > 0) {
                    holder.todo_badge.setVisibility(View.VISIBLE);
                } else {
                    holder.todo_badge.setVisibility(View.GONE);
                }
            } else {
                // Other rows show the count itself up to 99 and cap larger counts: count 42 shows
                // "42", count 150 shows "99+", and 0 or a negative count hides the badge.
                holder.todo_badge.setVisibility(View.GONE);
                if (item.count > 0 && item.count < 100) {
                    holder.count_badge.setVisibility(View.VISIBLE);
                    holder.count_badge.setText("" + item.count);

                } else if (item.count > 99) {
                    holder.count_badge.setVisibility(View.VISIBLE);
                    holder.count_badge.setText("99+");
                } else {
                    holder.count_badge.setVisibility(View.GONE);
                }

            }
        }

        // 消息项置顶监听
        holder.topHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The callback is chosen by the button text set during binding, not by orderInTop.
                if (item.slideViewItem.getButtonText().equals(context.getString(R.string.text_unStick))) {
                    Log.log(TAG, "取消置顶");
                    onSetTopListen.onUnTop(convertView, position, item);
                } else {
                    Log.log(TAG, "设为置顶");
                    onSetTopListen.onTop(convertView, position, item);
                }

            }
        });
        // 删除监听
        holder.deleteHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.log(TAG, "删除" + position);
                // position and item are the values captured at this row's most recent bind.
                onDeleteListen.onDelete(convertView, position, item);
            }
        });

        // The SlidingViewItem, not the inflated content view, is the row handed to the list.
        return slidingViewItem;

    }

    /**
     * Receives taps on the pin button; which method fires depends on the row's button text.
     */
    public interface OnSetTopListener {
        void onTop(View v, int position, MessageReminder item);

        void onUnTop(View v, int position, MessageReminder item);
    }

    public interface OnDeleteListener {
        void onDelete(View v, int position, MessageReminder item);
    }

    /**
     * Caches one row's child views and is stored as the SlidingViewItem's tag, so recycled rows
     * skip the findViewById lookups.
     */
    private final class ViewHolder {

        ImageView iv_anniversary;//周年广告层
        RelativeLayout msgrm_slide_item;//消息层

        ImageView iv_icon;
        TextView tv_name;
        TextView tv_content;
        TextView tv_time;

        View view_topping_touch;//置顶
        TextView slide_item_tv_topping;//置顶显示

        TextView count_badge;//消息未读数
        ImageView todo_badge;//待办未读数

        public ViewGroup deleteHolder;
        public ViewGroup topHolder;

        ViewHolder(View view) {
            msgrm_slide_item = (RelativeLayout) view.findViewById(R.id.msgrm_slide_item);
            iv_anniversary = (ImageView) view.findViewById(R.id.iv_anniversary);

            iv_icon = (ImageView) view.findViewById(R.id.slide_item_iv_icon);
            tv_content = (TextView) view.findViewById(R.id.slide_item_tv_content);
            tv_time = (TextView) view.findViewById(R.id.slide_item_tv_time);
            tv_name = (TextView) view.findViewById(R.id.slide_item_tv_name);
            todo_badge = (ImageView) view.findViewById(R.id.slide_item_badge_todo);
            count_badge = (TextView) view.findViewById(R.id.slide_item_badge_count);
            deleteHolder = (ViewGroup) view.findViewById(R.id.delete_holder);
            topHolder = (ViewGroup) view.findViewById(R.id.top_holder);
            view_topping_touch = view.findViewById(R.id.view_topping_touch);
            slide_item_tv_topping = (TextView) view.findViewById(R.id.slide_item_tv_topping);
        }
    }
}
