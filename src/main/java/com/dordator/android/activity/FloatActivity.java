/*
 * Starts a meeting from a floating-window entry: it collects the participants' person_id_mdm
 * values and passes them, together with the "chatid" extra, to createMeeting. When the "userids"
 * list is non-empty, each ID is looked up in ContactDao and IDs with no contact are skipped.
 * Otherwise a single contact is resolved through "chatid" parsed as an integer.
 */
package com.dordator.android.activity;

import android.os.Bundle;

import com.dordator.android.DBmodel.Contact;
import com.dordator.android.R;
import com.dordator.android.dbDao.ContactDao;

import java.util.ArrayList;
import java.util.List;

/**
 * 浮窗跳转的Activity
 */

public class FloatActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_float);
        isNeedLogin = false;
        ArrayList<Integer> userid = getIntent().getIntegerArrayListExtra("userids");
        String groupID = getIntent().getStringExtra("chatid");
        Contact con = new Contact();
        List<String> info = new ArrayList<>();
        if (null != userid && userid.size() > 0) {
            for (int i = 0; i < userid.size(); i++) {
                con = (new ContactDao(getApplicationContext())).queryUserIdData(userid.get(i));
                if (null != con) {
                    info.add(con.person_id_mdm);
                }
            }
        } else {
            con = (new ContactDao(getApplicationContext())).getZXContact(Integer.parseInt(groupID));
            info.add(con.person_id_mdm);
        }

        createMeeting(info, groupID);

    }

}
