/*
 * Static helpers that size a ListView to fit all its rows and format byte counts with binary
 * units.
 */
package com.callelin.MobileOA.utility;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

public class Utility {

    /**
     * Sums every row's measured height, adds dividers between rows and 20 extra pixels: 3 rows of
     * 100 px with 2 px dividers give 300 + 2*2 + 20 = 324; an empty adapter gives 20 minus one
     * divider height; a null adapter leaves the layout unchanged.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        // 获取ListView对应的Adapter
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter != null) {
            int totalHeight = 0;
            android.util.Log.e("getCount", "" + listAdapter.getCount());
            for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
                // Passing null as the recycled view builds a fresh row view for each position.
                View listItem = listAdapter.getView(i, null, listView);
                Log.log("listItem=====================?", listItem + "");
                // measure(0, 0) measures the row with unspecified width and height.
                listItem.measure(0, 0); // 计算子项View 的宽高
                totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
            }

            ViewGroup.LayoutParams params = listView.getLayoutParams();
            params.height = totalHeight
                    + (listView.getDividerHeight() * (listAdapter.getCount() - 1))+20;
            // listView.getDividerHeight()获取子项间分隔符占用的高度
            // params.height最后得到整个ListView完整显示需要的高度
            listView.setLayoutParams(params);
        }
    }


    /**
     * Picks the largest unit of 1024 that the size reaches and keeps one decimal by truncation:
     * 1536 gives "1.5K", 1600 (1.5625) also "1.5K", 1048576 "1.0M", and 500 stays "500B".
     */
    public static String getFileSize(long size) {
        long CUnit = 1024;
        if (size >= CUnit * CUnit * CUnit * CUnit) {
            String string = size / (double) (CUnit * CUnit * CUnit * CUnit)
                    + "";
            string = splitAtDot(string, 1);
            return string + "T";
        } else if (size >= CUnit * CUnit * CUnit) {
            String string = size / (double) (CUnit * CUnit * CUnit) + "";
            string = splitAtDot(string, 1);
            return string + "G";
        } else if (size >= CUnit * CUnit) {
            String string = size / (double) (CUnit * CUnit) + "";
            string = splitAtDot(string, 1);
            return string + "M";
        } else if (size >= CUnit) {
            String string = size / (double) CUnit + "";
            string = splitAtDot(string, 1);
            return string + "K";
        } else {
            return size + "B";
        }

    }

    /**
     * @param string      待截取的数字字符串
     * @param Bitnumber   小数点后面最多保留几位
     * @return 截取后的字符串
     */
    private static String splitAtDot(String string, int Bitnumber) {
        String s;
        android.util.Log.e("string", string);
        // Replacing the dot with "T" and splitting isolates the digits after it; the string is
        // then cut to at most Bitnumber of them, so "1.5625" with 1 becomes "1.5".
        if (string.contains(".")) {
            s = string.replace(".", "T").split("T")[1];
            android.util.Log.e("s", s);
            if (s.length() >= Bitnumber) {
                //说明数点后面多余Bitnumber位；
                string = string.substring(0, string.indexOf(".") + Bitnumber + 1);
            } else {
                string = string.substring(0, string.indexOf(".") + s.length() + 1);
            }
        }
        return string;
    }
}
