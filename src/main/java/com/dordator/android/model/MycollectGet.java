package com.dordator.android.model;

import java.util.List;

/**
 * GET /favorite/list?date=: the favourites changed since date and the time to ask from next.
 */
public class MycollectGet {
    public String date;
    public List<MycollectPost> list;
}
