package com.dordator.android.model;

import java.util.List;

/**
 * GET /frequentcontact/list?date=: the frequent contacts changed since date and the time to ask
 * from next.
 */
public class CollectCommon {
    public String date;
    public List<CommonList> list;
}
