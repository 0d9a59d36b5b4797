package com.dordator.android.model;

/**
 * One ad: its image and link, where it shows (type 1 splash), how long (stand_time seconds) and
 * whether it can be skipped, its period (start_time/end_time), how often (shownum a day,
 * time_lag hours apart), its order (sort) and whom it targets (isall "1" everyone, else the
 * departments deptid and persons personid; islogin "1" logged-in users, "0" everyone).
 */
public class ADImageEntity {
    public int id;
    public int type;
    public String ad_img_src;
    public String ad_url;
    public int stand_time;
    public int skip;
    public String start_time;
    public String end_time;
    public int shownum;
    public int time_lag;
    public int sort;
    public int[] deptid;
    public int[] personid;
    public String isall;
    public String islogin;
}
