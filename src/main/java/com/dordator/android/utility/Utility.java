/*
 * Static helpers that set a ListView's height to the sum of its rows, so every row shows at once,
 * and that format byte counts as size strings with one truncated decimal.
 */
package com.dordator.android.utility;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 
 * 使ListView完整显示类.
 * 
 */
public class Utility {

    private final static String TAG = "Utility";

    /**
     * Each row is inflated without a recycled view and measured with unspecified specs (0, 0). The
     * heights, count-1 dividers and 20 extra pixels are summed; with an empty adapter this gives
     * 20 minus one divider height.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        // 获取ListView对应的Adapter
        ListAdapter listAdapter = listView.getAdapter();

        if (listAdapter == null) {
            return;
        }
        Log.log(TAG, "getCount" + listAdapter.getCount());

        int totalHeight = 0;
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) {// listAdapter.getCount()返回数据项的数目
            View listItem = listAdapter.getView(i, null, listView);
            Log.log(TAG, "listItem==" + listItem);

            listItem.measure(0, 0);// 计算子项View的宽高
            totalHeight += listItem.getMeasuredHeight();// 统计所有子项的总高度
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1)) + 20;
        listView.setLayoutParams(params);
    }

    /**
     * The thresholds are powers of 1024: 1536 gives 1.5 and then "1.5K", 1048576 gives "1.0M", and
     * values under 1024 keep a "B" suffix.
     */
    public static String getFileSize(long fileSize) {
        String strFileSize = "";

        if (fileSize >= 0x10000000000l) {
            strFileSize = (double) (fileSize) / 0x10000000000l + "";
            strFileSize = splitAtDot(strFileSize, 1) + "T";
        } else if (fileSize >= 0x40000000) {
            strFileSize = (double) (fileSize) / 0x40000000 + "";
            strFileSize = splitAtDot(strFileSize, 1) + "G";
        } else if (fileSize >= 0x100000) {
            strFileSize = (double) (fileSize) / 0x100000 + "";
            strFileSize = splitAtDot(strFileSize, 1) + "M";
        } else if (fileSize >= 0x400) {
            strFileSize = (double) (fileSize) / 0x400 + "";
            strFileSize = splitAtDot(strFileSize, 1) + "K";
        } else {
            strFileSize = fileSize + "B";
        }

        return strFileSize;
    }

    private static String splitAtDot(String fileSize, int len) {
        String result = "";
        if (fileSize.contains(".")) {
            // The dot is swapped for "T" so split can cut at it, leaving the fraction digits. The
            // decimals are truncated, not rounded, to len digits, so "1.56789" becomes "1.5".
            result = fileSize.replace(".", "T").split("T")[1];
            Log.e("s", result);
            if (result.length() >= len) {
                return fileSize.substring(0, fileSize.indexOf(".") + 1 + len);
            } else {
                return fileSize.substring(0, fileSize.indexOf(".") + 1 + result.length());
            }

        }

        return fileSize;

    }

}
