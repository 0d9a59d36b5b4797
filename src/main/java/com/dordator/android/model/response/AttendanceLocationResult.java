/*
 * Wraps the server's list of attendance areas, with a filter that keeps only usable ones.
 */
package com.dordator.android.model.response;

import com.dordator.android.model.AttendanceLocation;
import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

public class AttendanceLocationResult extends RequestBaseResult {

    @Expose
    public List<AttendanceLocation> addresslist;

    @Expose
    public String time;

    /**
     * Copies entries with status 0 and is_delete 0 into a new list in their original order;
     * addresslist must be non-null because size() is called on it directly.
     */
    public List<AttendanceLocation> getAvailableAddressList() {
        List<AttendanceLocation> list = new ArrayList<AttendanceLocation>();
        for (int i = 0; i < addresslist.size(); i++) {
            AttendanceLocation location = addresslist.get(i);
            if (location.status == 0 && location.is_delete == 0) {
                list.add(location);
            }
        }
        return list;
    }
}
