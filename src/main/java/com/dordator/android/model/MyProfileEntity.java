package com.dordator.android.model;

/**
 * GET /my/profile: the user's own contact data, plus whether IM is open for the user (isOpenHx
 * 1), whether the login may go on (rn "1") and the user's gesture lock.
 */
public class MyProfileEntity {
    public int id;
    public int zx_id;
    public String first_name;
    public String last_name;
    public String avatar;
    public int dept_id;
    public String dept_name;
    public String title;
    public int gender;
    public String mobile;
    public String tel;
    public String sign;
    public String addr;
    public String email;
    public String birthday;
    public int is_delete;
    public int job_level;
    public int status;
    public String update_time;
    public String person_id_mdm;
    public String person_code_mdm;
    public int unavailable;
    public int orderby;

    public int isOpenHx;
    public String rn;
    public GestureLockEntity gesture;
}
