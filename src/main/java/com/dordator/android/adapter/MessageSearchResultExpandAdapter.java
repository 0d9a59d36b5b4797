/*
 * Feeds an ExpandableListView from the search results. setResultData swaps in the groups and
 * keyword and refreshes the list. getGroupView and getChildView build their rows in code the first
 * time and only rebind text on reuse. markKeyword colours each match of the keyword inside a
 * title. Positions serve as ids, and hasStableIds reports them as unstable, because a new result
 * list reuses the same positions for different items.
 */
package com.dordator.android.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordator.android.model.MessageReminder;
import com.dordator.android.model.Search4ShowInfo;
import com.dordator.android.utility.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Message search results grouped by module: a header row per module (its name and hit count)
 * and a row per message (title with the keyword marked, time). Rows are built in code.
 */
public class MessageSearchResultExpandAdapter extends BaseExpandableListAdapter {

    private static final int KEYWORD_COLOR = 0xFF1E6FD9;

    private final Context context;
    private List<Search4ShowInfo> groups = new ArrayList<Search4ShowInfo>();
    private String keyword = "";

    public MessageSearchResultExpandAdapter(Context context) {
        this.context = context;
    }

    /**
     * The groups to show and the keyword to mark in the titles.
     */
    public void setResultData(List<Search4ShowInfo> result, String keyword) {
        // A null result becomes an empty list, so getGroupCount needs no check. The list passed in
        // is held as is, not copied.
        this.groups = result == null ? new ArrayList<Search4ShowInfo>() : result;
        this.keyword = keyword == null ? "" : keyword;
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A group with a null searchResult counts zero children, and its header still shows "(0)".
        ArrayList<MessageReminder> list = groups.get(groupPosition).searchResult;
        return list == null ? 0 : list.size();
    }

    @Override
    public Search4ShowInfo getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public MessageReminder getChild(int groupPosition, int childPosition) {
        return groups.get(groupPosition).searchResult.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        TextView tv;
        // A recycled header is already styled, so only its text is set below.
        if (convertView instanceof TextView) {
            tv = (TextView) convertView;
        } else {
            tv = new TextView(context);
            tv.setPadding(dp(12), dp(8), dp(12), dp(8));
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            tv.setTypeface(Typeface.DEFAULT_BOLD);
            tv.setTextColor(0xFF666666);
            tv.setBackgroundColor(0xFFF0F0F0);
            tv.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        Search4ShowInfo info = getGroup(groupPosition);
        // For example, a typeName of "Mail" with 3 results shows "Mail (3)".
        tv.setText(info.typeName + " (" + getChildrenCount(groupPosition) + ")");
        return tv;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildHolder holder;
        // The ChildHolder tag marks a row built here. Any other view is replaced with a new row.
        if (convertView != null && convertView.getTag() instanceof ChildHolder) {
            holder = (ChildHolder) convertView.getTag();
        } else {
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(LinearLayout.VERTICAL);
            row.setPadding(dp(16), dp(10), dp(12), dp(10));
            row.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            holder = new ChildHolder();
            holder.tvTitle = new TextView(context);
            holder.tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            holder.tvTitle.setTextColor(0xFF333333);
            holder.tvTitle.setMaxLines(2);
            holder.tvTime = new TextView(context);
            holder.tvTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            holder.tvTime.setTextColor(0xFF999999);
            row.addView(holder.tvTitle);
            row.addView(holder.tvTime);
            row.setTag(holder);
            convertView = row;
        }
        MessageReminder item = getChild(groupPosition, childPosition);
        // The title may be null, which markKeyword turns into empty text.
        holder.tvTitle.setText(markKeyword(item.title));
        holder.tvTime.setText(Utils.formatDateTime2(item.sendTime));
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    private CharSequence markKeyword(String text) {
        if (text == null) {
            return "";
        }
        if (TextUtils.isEmpty(keyword)) {
            return text;
        }
        SpannableString span = new SpannableString(text);
        // Matching is case-insensitive: both strings are lower-cased and the found indexes are
        // used on the original text. With keyword "ab", "Abc ab" is marked at 0–2 and 4–6.
        String lower = text.toLowerCase();
        String key = keyword.toLowerCase();
        int from = 0;
        int index;
        while ((index = lower.indexOf(key, from)) >= 0) {
            span.setSpan(new ForegroundColorSpan(KEYWORD_COLOR), index, index + key.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The search resumes after the end of each match, so overlapping hits are not marked:
            // "aa" in "aaa" marks only 0–2.
            from = index + key.length();
        }
        return span;
    }

    private int dp(float value) {
        // Adding 0.5 rounds to the nearest pixel: 12dp at density 2.625 is 31.5, which becomes 32
        // rather than being truncated to 31.
        return (int) (value * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Kept in the row's tag, so a reused row skips creating its two TextViews.
     */
    private static class ChildHolder {
        TextView tvTitle;
        TextView tvTime;
    }
}
