/*
 * Shows a small popup list built from the comma-separated "dialog_datas" extra, with a check mark
 * on the "dialog_selectedIndex" row and the popup aligned right, left or centered according to
 * "dialog_position". Tapping a row returns that row's text as "dialog_clickData" on the launching
 * intent, with the "dialog_requestCode" extra as the result code; a touch that no view handles
 * closes the popup without setting any result.
 */
package com.dordator.android.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;

import com.dordator.android.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HtmlTopDialog extends Activity implements AdapterView.OnItemClickListener {

    private ListView listView;
    private LinearLayout bgLayout;

    private String data;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.html_top_dialog);

        initView();

        getIntentData();
    }

    /**
     * Activity.onTouchEvent only sees touches that no view consumed, and every one of them closes
     * the popup.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        finish();
        return true;
    }

    private void initView() {
        listView = (ListView) findViewById(R.id.htmltop_dialog_listview);
        bgLayout = (LinearLayout) findViewById(R.id.htmltop_dialog_bglayout);
        listView.setOnItemClickListener(this);
    }

    private void getIntentData() {
        int position = getIntent().getIntExtra("dialog_position", 0);
        setDialogParams(position);

        // The raw string is kept so onItemClick can split it again and get the same indices as the
        // rows.
        data = getIntent().getStringExtra("dialog_datas");
        int selectedIndex = getIntent().getIntExtra("dialog_selectedIndex", 0);
        setData(data, selectedIndex);
    }

    private void setData(String datas, int selectedIndex) {
        MySimpleAdapter simpleAdapter = new MySimpleAdapter(this,
                getSPData(datas, selectedIndex),
                R.layout.layout_htmlhead_sp_item,
                new String[]{"info", "img"},
                new int[]{R.id.htmlhead_spitem_info, R.id.htmlhead_spitem_img});
        listView.setAdapter(simpleAdapter);
    }

    //设置对话框的参数显示左还是右
    private void setDialogParams(int position) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (position == 1) {
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);//靠右
            bgLayout.setBackgroundResource(R.drawable.right_dialog_bg);
        } else if (position == -1) {
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            // This margin is in raw pixels, not dp.
            params.leftMargin = 80;
            bgLayout.setBackgroundResource(R.drawable.left_dialog_bg);
        } else {//居中
            bgLayout.setBackgroundResource(R.drawable.middle_dialog_bg);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);//居中
        }
        bgLayout.setLayoutParams(params);
    }

    //重新构建数据  选中项加勾
    private List<Map<String, Object>> getSPData(String datas, int selectedIndex) {
        List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
        if (datas == null) return data;
        String[] split = datas.split(",");

        // An index past the end falls back to the first row; for example three items with index 5
        // check row 0. A negative index matches no row, so nothing is checked.
        if (selectedIndex >= split.length)
            selectedIndex = 0;

        for (int i = 0; i < split.length; i++) {
            Map<String, Object> m = new HashMap<String, Object>();
            m.put("info", split[i]);
            // Unselected rows get a transparent color resource, so the image view keeps its place
            // but draws nothing.
            if (i == selectedIndex)
                m.put("img", R.drawable.gou);
            else
                m.put("img", android.R.color.transparent);
            data.add(m);
        }

        return data;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String clickItemData = getClickItemData(position);
        Intent intent = getIntent();
        // The result code comes from the caller's extra (777 when absent), and the caller's own
        // intent is sent back with the clicked text added.
        int requestCode = intent.getIntExtra("dialog_requestCode", 777);
        intent.putExtra("dialog_clickData", clickItemData);
        setResult(requestCode, intent);
        finish();
    }

    //获取点击位置的数据
    private String getClickItemData(int position) {
        if (data == null) return null;
        String[] split = data.split(",");
        // Returns null for a position past the last item.
        if (split.length - 1 < position) return null;
        return split[position];
    }

    //最后一个item隐藏下面的线条，因为上下两个线条重叠，会加粗
    private class MySimpleAdapter extends SimpleAdapter {

        /**
         * Index of the last row; -1 for an empty list, so no row matches.
         */
        private int count;

        public MySimpleAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
            super(context, data, resource, from, to);
            count = data.size() - 1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View globalView = super.getView(position, convertView, parent);
            View lineView = globalView.findViewById(R.id.htmlhead_spitem_line);
            // Visibility is set in both branches because convertView may be a recycled row that
            // had its line hidden.
            if (position == count) {
                lineView.setVisibility(View.GONE);
            } else {
                lineView.setVisibility(View.VISIBLE);
            }
            return globalView;
        }
    }
}
