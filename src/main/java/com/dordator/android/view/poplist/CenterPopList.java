/*
 * Shows a list of SchedulePopListItem entries in a focusable PopupWindow dropped below an anchor
 * view. The constructor inflates the layout, binds the list to a SchedulePopListAdapter and builds
 * the window once. The click listener is attached to that ListView afterwards, and show toggles
 * the same window open or closed.
 */
package com.dordator.android.view.poplist;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.dordator.android.R;

import java.util.List;

public class CenterPopList {

    private Context context;
    private PopupWindow popupWindow;
    private ListView listView;
    private BaseAdapter adapter;

    private List<SchedulePopListItem> popList;
    private AdapterView.OnItemClickListener onItemClickListener;

    public CenterPopList(Context context, List<SchedulePopListItem> datas) {
        this.popList = datas;
        this.context = context;

        setupPopwindow();
    }

    private void setupPopwindow() {

        View customView = LayoutInflater.from(context).inflate(R.layout.views_center_poplist, null);

        adapter = new SchedulePopListAdapter(context, popList);
        listView = (ListView) customView.findViewById(R.id.listView);
        listView.setAdapter(adapter);

        popupWindow = new PopupWindow(customView,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                true);
        popupWindow.setOutsideTouchable(true);
        // A non-null background together with setOutsideTouchable lets a touch outside the window
        // dismiss it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);
        popupWindow.setContentView(customView);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        this.onItemClickListener = listener;
        listView.setOnItemClickListener(onItemClickListener);
    }

    /**
     * Acts as a toggle: a call while the window is open closes it instead of reopening it. x and y
     * offset the window from the anchor's lower-left corner.
     */
    public void show(View view, int x, int y) {
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        } else {
            popupWindow.showAsDropDown(view, x, y);
        }
    }

    public void dissmiss() {
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

}
