/*
 * Shows one contact's details and offers actions on it: call, SMS, chat, meeting, work-phone call,
 * copying the email, opening the big avatar, jumping to the department list and toggling the
 * contact as a favourite. The contact comes from the launching intent. onCreate creates the DAOs,
 * finds the views in initview, fills them in setData and then attaches listeners in setLinstener,
 * so that order must be kept. Favourite changes run through ContactsCommonLogic callbacks, which
 * update the button, the local CommonDao and the collect_contact flag. On back, a flag of 1 makes
 * the activity return result code 10 to its caller.
 */
package com.dordator.android.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dordator.android.DBmodel.Common;
import com.dordator.android.DBmodel.Contact;
import com.dordator.android.DBmodel.Dept;
import com.dordator.android.DBmodel.LoginInfo;
import com.dordator.android.Logic.ContactsCommonLogic;
import com.dordator.android.Logic.ImageDownloadLogic;
import com.dordator.android.R;
import com.dordator.android.app.GlobalPamas;
import com.dordator.android.dbDao.CommonDao;
import com.dordator.android.dbDao.DeptDao;
import com.dordator.android.model.response.RequestBaseResult;
import com.dordator.android.utility.AddContacts;
import com.dordator.android.utility.BitmapCache;
import com.dordator.android.utility.Constants;
import com.dordator.android.utility.CopyUtil;
import com.dordator.android.utility.ImageUtils;
import com.dordator.android.utility.Log;
import com.dordator.android.utility.Utils;
import com.dordator.android.view.CustomAlertDialog;
import com.mirero.ecloud.manager.IMManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 联系人详情页
 */
public class ContactsDetailsActivity extends BaseActivity {

    /**
     * onDestroy also passes this tag to ImageDownloadLogic.cancelRequest.
     */
    public final String TAG = "ContactsDetailsActivity";
    private CommonDao mCommonDao;
    private DeptDao mDeptDao;
    private LinearLayout tv_back;
    private TextView tv_title;
    /**
     * Login user ID as text; "value" plus this ID is the preference key that holds the last
     * favourites update time.
     */
    private String currentUserID;

    private Button contact_collect;
    private Button contact_sendMessage;
    private Button contact_sendCall;
    private Button contact_sendZXMessage;
    private Button contact_launchingMeeting;
    private Button contact_workPhoneCall;
    private ImageView contact_perIcon;
    private ImageView contact_detailSex;
    private TextView contact_detailName;
    private TextView contact_detailJob;
    private TextView contact_detailDept;
    private TextView contact_detailStatus;
    private TextView contact_officeAdress;
    private TextView contact_personalNumber;
    private TextView contact_personalEmail;


    /**
     * Read from the intent extra "asd"; when it is null, setData returns early and onClick ignores
     * every click.
     */
    private Contact contact;
    /**
     * Only the value 1 is checked, by onKeyDown, to decide whether result code 10 is returned.
     */
    private int collect_contact = 0; //为0不执行任何操作，为1删除收藏成功，为2添加收藏

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_contact_details);

        mCommonDao = new CommonDao(this);
        mDeptDao = new DeptDao(this);

        // setData writes into the views initview looks up, so initview must run first.
        initview();
        setData();
        setLinstener();
        isNeedLogin = false;
        // Set only after setData, but it is read just inside the favourite callbacks, which run
        // after a later click.
        currentUserID = LoginInfo.getCurrentUserID(ContactsDetailsActivity.this) + "";
    }

    void initview() {
        tv_title = (TextView) findViewById(R.id.head_tv_title);
        tv_title.setText(getString(R.string.contacts_title));
        tv_title.setVisibility(View.VISIBLE);

        tv_back = (LinearLayout) findViewById(R.id.head_bt_back);
        tv_back.setVisibility(View.VISIBLE);
        contact_collect = (Button) findViewById(R.id.contact_collect);
        // When GlobalPamas.COMPANY equals "4", the favourite button is hidden but keeps its space
        // in the layout.
        if (GlobalPamas.COMPANY.equals("4")) {
            contact_collect.setVisibility(View.INVISIBLE);
        }

        contact_sendMessage = (Button) findViewById(R.id.contact_message);
        contact_sendCall = (Button) findViewById(R.id.contact_call);
        contact_sendZXMessage = (Button) findViewById(R.id.contact_send_zxmessage_button);
        contact_launchingMeeting = (Button) findViewById(R.id.contact_send_meeting_button);
        contact_workPhoneCall = (Button) findViewById(R.id.contact_Workphonecall);
        contact_perIcon = (ImageView) findViewById(R.id.contact_icon);
        contact_detailSex = (ImageView) findViewById(R.id.contact_sex);
        contact_detailName = (TextView) findViewById(R.id.contact_name);
        contact_detailJob = (TextView) findViewById(R.id.contact_job);
        contact_detailDept = (TextView) findViewById(R.id.contact_dept);
        contact_detailStatus = (TextView) findViewById(R.id.contact_status);
        contact_officeAdress = (TextView) findViewById(R.id.contact_address);
        contact_personalNumber = (TextView) findViewById(R.id.contact_mobile);
        contact_personalEmail = (TextView) findViewById(R.id.linkman_personal_email);
    }


    @Override
    protected void onClick(int id) {
        // Every action reads the contact, so with no contact extra all buttons do nothing.
        if (contact == null) {
            return;
        }
        switch (id) {
            case R.id.head_bt_back: {// 标题栏返回按钮，按返回键处理
                // Goes through onKeyDown so the back button and the title back button share the
                // same result-code logic; the null event is not read on that path.
                onKeyDown(KeyEvent.KEYCODE_BACK, null);
                break;
            }
            case R.id.contact_collect: {//添加常用联系人
                // The button toggles: if CommonDao already holds this contact, the click deletes
                // the favourite on the server, otherwise it posts a new one.
                if (mCommonDao.queryBool(contact.id)) {
                    Common common = mCommonDao.getCommon(contact.id);
                    deleteCommon(common.detail_common_id, common);
                } else {
                    collect_contact = 2;
                    postAndUpdate(mCommonDao.data(contact, 0));
                }
                break;
            }
            case R.id.contact_call: {//联系人详情 拨打电话
                // Without CALL_PHONE the permission is requested with code 1 and the click returns
                // without dialing.
                if (ActivityCompat.checkSelfPermission(ContactsDetailsActivity.this, Manifest.permission.CALL_PHONE)
                        != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(ContactsDetailsActivity.this, new String[]{Manifest.permission.CALL_PHONE}, 1);
                    return;
                }
                phoneCall(contact.mobile);
                break;
            }
            case R.id.contact_message: {//联系人详情 发送短信
                if (ActivityCompat.checkSelfPermission(ContactsDetailsActivity.this, Manifest.permission.CALL_PHONE)
                        != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(ContactsDetailsActivity.this, new String[]{Manifest.permission.CALL_PHONE}, 1);
                    return;
                }
                gotoSMS(contact.mobile);
                break;
            }
            case R.id.contact_send_zxmessage_button: {//进入聊天界面
                // When COMPANY is "1", chat opens only if the saved boolean "is_open_hxIM" is
                // true, default false; otherwise a dialog says where to enable it. Other companies
                // open the chat straight away with the contact's zx_id as text.
                if (GlobalPamas.COMPANY.equals("1")) {
                    boolean isOpenHxIM = getSaveBooleanData("is_open_hxIM", false);
                    if (isOpenHxIM) {
                        IMManager.getInstance().launchChat(new String[]{contact.zx_id + ""});
                    } else {
                        showConfirmDialog("如需启用[发送华信消息]，请通过[设置]-[华信IM]开启此功能");
                    }
                } else {
                    IMManager.getInstance().launchChat(new String[]{contact.zx_id + ""});
                }

                break;
            }
            case R.id.contact_send_meeting_button: {
                // The meeting gets a one-element list holding this contact's person_id_mdm, plus
                // the contact's zx_id as text.
                List<String> info = new ArrayList<>();
                info.add(contact.person_id_mdm);
                createMeeting(info, contact.zx_id + "");
                break;
            }
            case R.id.linkman_personal_save_phone_button: {
                // Both READ_CONTACTS and WRITE_CONTACTS are needed; if either is missing both are
                // requested with code 1 and nothing is saved. With both granted, the text returned
                // by AddContacts.queryContacts is shown in a dialog.
                if (ActivityCompat.checkSelfPermission(ContactsDetailsActivity.this, Manifest.permission.WRITE_CONTACTS)
                        == PackageManager.PERMISSION_GRANTED
                        && ActivityCompat.checkSelfPermission(ContactsDetailsActivity.this, Manifest.permission.READ_CONTACTS)
                        == PackageManager.PERMISSION_GRANTED) {
                    AddContacts addC = new AddContacts("ContactsDetailsActivity", ContactsDetailsActivity.this, contact);
                    showConfirmDialog(null, addC.queryContacts());
                } else {
                    ActivityCompat.requestPermissions(ContactsDetailsActivity.this,
                            new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS}, 1);
                    return;
                }
                break;
            }

            case R.id.contact_dept: {//跳转到部门名单列表
                intentDeptListView();
                break;
            }
            case R.id.contact_icon: {//进入图标大图界面
                // A null or blank avatar name opens nothing; otherwise the whole Contact is passed
                // under the extra "icon".
                if (contact.avatar == null || contact.avatar.trim().equals("")) {
                    return;
                } else {
                    Intent intent = new Intent(this, IconBGActivity.class);//大图
                    intent.putExtra("icon", contact);
                    startActivity(intent);
                    overridePendingTransition(R.anim.icon_big_in, R.anim.icon_in_out);
                }
                break;
            }

        }
    }


    /**
     * Resets the search and change flags in GlobalPamas, sets deptID to the contact's department,
     * then starts MainActivity with the extra "detail2deptlist" and finishes this screen.
     */
    private void intentDeptListView() {
        GlobalPamas.is_search_on = false;
        GlobalPamas.changeId = 0;
        GlobalPamas.change_common = 0;
        GlobalPamas.deptID = contact.dept_id;
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("detail2deptlist", "detail2deptlist");
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.icon_in_out, R.anim.icon_big_out);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Result 10 is set only after a successful favourite delete; after an add, the result
            // is left unset. Returning true consumes the back key.
            if (collect_contact == 1) {
                setResult(10);
            }
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // BitmapCache is a shared singleton, released here only when an instance exists.
        if (BitmapCache.getInstance() != null) {
            BitmapCache.getInstance().release();
        }
        ImageDownloadLogic.cancelRequest(TAG);
    }


    /**
     * 为界面展示联系人信息
     */
    public void setData() {
        contact = (Contact) getIntent().getSerializableExtra("asd");

        if (contact == null) {
            return;
        }

        // The starting favourite icon follows the local CommonDao, not the server.
        if (mCommonDao.queryBool(contact.id)) {
            contact_collect.setBackgroundResource(R.drawable.already_collect);
        } else {
            contact_collect.setBackgroundResource(R.drawable.collect);
        }

        //图片
        if (TextUtils.isEmpty(contact.avatar) || contact.avatar.equals("null")) {
            //性别 0男1女2未知
            if (contact.gender == 0) {
                contact_perIcon.setImageResource(R.drawable.default_yuan_boy);
            } else if (contact.gender == 1) {
                contact_perIcon.setImageResource(R.drawable.default_yuan_girl);
            } else {
                contact_perIcon.setImageResource(R.drawable.default_yuan_no_sex);
            }
        } else {
            ImageUtils.contactloadPathIcon(this, contact.avatar, contact_perIcon, contact.gender);
        }

        //性别
        if (contact.gender == 0) {
            contact_detailSex.setImageResource(R.drawable.male);
        } else if (contact.gender == 1) {
            contact_detailSex.setImageResource(R.drawable.female);
        } else {
            // Any gender other than 0 or 1 hides the sex icon but keeps its space.
            contact_detailSex.setVisibility(View.INVISIBLE);
        }

        //姓名
        String name = Utils.jointName(contact.last_name, contact.first_name);
        // Every occurrence of the text "null" is removed from the joined name.
        contact_detailName.setText(name.replace("null", ""));

        //职位
        if (TextUtils.isEmpty(contact.title) || contact.title.equals("null")) {
            contact_detailJob.setText("");
        } else {
            contact_detailJob.setText(contact.title);
        }

        //部门
        if (TextUtils.isEmpty(contact.dept_name) || contact.dept_name.equals("null")) {
            contact_detailDept.setText("");
            contact_detailDept.setVisibility(View.GONE);
        } else {
            setDeptList();
        }
        //个性签名
        if (TextUtils.isEmpty(contact.sign) || contact.sign.equals("null")) {
            contact_detailStatus.setText(this.getString(R.string.contact_zanwu_msg));
        } else {
            contact_detailStatus.setText(contact.sign);
        }

        //工作地址
        if (TextUtils.isEmpty(contact.addr) || contact.addr.equals("null")) {
            contact_officeAdress.setText(this.getString(R.string.contact_zanwu_msg));
        } else {
            contact_officeAdress.setText(contact.addr);
        }

        //手机
        if (contact.mobile == null || TextUtils.isEmpty(contact.mobile.trim().toString()) || contact.mobile.equals("null")) {
            //不能拨打电话和发信息
            contact_sendMessage.setVisibility(View.INVISIBLE);
            contact_sendCall.setVisibility(View.INVISIBLE);
            contact_personalNumber.setText(this.getString(R.string.contact_zanwu));
        } else {
            contact_sendMessage.setVisibility(View.VISIBLE);
            contact_sendCall.setVisibility(View.VISIBLE);
            contact_personalNumber.setVisibility(View.VISIBLE);
            contact_personalNumber.setText(contact.mobile);
        }

        //邮箱
        if (contact.email == null) {
            contact_personalEmail.setVisibility(View.INVISIBLE);
            contact_personalEmail.setText(this.getString(R.string.contact_zanwu));
        } else if (TextUtils.isEmpty(contact.email.trim().toString()) || contact.email.equals("null")) {
            contact_personalEmail.setVisibility(View.INVISIBLE);
            contact_personalEmail.setText(this.getString(R.string.contact_zanwu));
        } else {
            contact_personalEmail.setVisibility(View.VISIBLE);
            contact_personalEmail.setText(contact.email);

        }

        // Chat and meeting are hidden on the user's own profile.
        if (Constants.loginInfo.userID == contact.id) {
            contact_sendZXMessage.setVisibility(View.GONE);
            contact_launchingMeeting.setVisibility(View.GONE);
        } else {
            contact_sendZXMessage.setVisibility(View.VISIBLE);
            contact_launchingMeeting.setVisibility(View.VISIBLE);
        }

        // The bounds are inclusive: with level_Min 1 and level_Max 5, a job_level of 5 keeps the
        // buttons and 6 hides them. This check and the next one only hide buttons, so they never
        // undo an earlier GONE.
        if (contact.job_level > GlobalPamas.level_Max || contact.job_level < GlobalPamas.level_Min) {
            contact_sendZXMessage.setVisibility(View.GONE);
            contact_launchingMeeting.setVisibility(View.GONE);
        }

        // COMPANY "2" hides chat and meeting whatever the checks above decided.
        if (GlobalPamas.COMPANY.equals("2")) {
            contact_launchingMeeting.setVisibility(View.GONE);
            contact_sendZXMessage.setVisibility(View.GONE);
        }
    }


    /**
     * 设置部门列表
     */
    private void setDeptList() {
        // Builds the path from the root down to the contact's department. It starts from
        // contact.dept_name and walks parent_id through DeptDao, putting each ancestor's descript
        // and ">" in front, until a lookup returns null. Example: the contact's department "Team"
        // has parent "Dev", whose parent "RD" has no stored parent, giving "RD>Dev>Team".
        Dept userDept = mDeptDao.getUserDept(contact.dept_id);
        if (userDept == null) {
            return;
        }
        int parent_id = userDept.parent_id;

        boolean loop = true;
        StringBuffer stringBuffer = new StringBuffer(contact.dept_name);
        while (loop) {
            Dept parentDept = mDeptDao.getUserDept(parent_id);
            if (parentDept == null) {
                // The "null" removal covers the whole path, including ancestor names.
                contact_detailDept.setText(stringBuffer.toString().replace("null", ""));
                loop = false;
                return;
            }
            parent_id = parentDept.parent_id;
            stringBuffer.insert(0, parentDept.descript + ">");
        }
    }


    /**
     * 显示复制对话框
     */
    private void showPopUp(View view, final TextView msgView) {
        // Opens a popup with a copy button just above the long-pressed view. Focusable,
        // outside-touchable and a background drawable together let a tap outside close it.
        View inflate = LayoutInflater.from(this).inflate(R.layout.popup_window, null);
        final PopupWindow popupWindow = new PopupWindow(inflate, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        int[] location = new int[2];
        view.getLocationOnScreen(location);

        // Places the popup's top-left corner one view-height above the view. For example, a view
        // at (40, 600) with height 50 puts the popup at (40, 550).
        popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, location[0], location[1] - view.getHeight());

        Log.log(TAG, "popupWindow高度" + view.getHeight());


        Button button = (Button) inflate.findViewById(R.id.popup_copy_button);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                // Copies the trimmed text of msgView, not of the pressed view, and closes the
                // popup first.
                CopyUtil.setClipBoard(ContactsDetailsActivity.this, msgView.getText().toString().trim());
            }
        });
    }

    /**
     * 设置长按监听
     */
    public void setLinstener() {
        contact_personalEmail.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showPopUp(v, contact_personalEmail);
                // Returning false reports the long press as not consumed.
                return false;
            }
        });
        contact_workPhoneCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This listener is set outside onClick(int), so it needs its own null check on the
                // contact.
                if (contact == null) {
                    return;
                }
                // Asks for confirmation showing the work number contact.tel; only the positive
                // button dials, and the other buttons do nothing.
                showAlertDialog(false, null, getString(R.string.text_boda) + ":" + contact.tel, new String[]{getString(R.string.text_ok), getString(R.string.text_cancel)}, new CustomAlertDialog.DialogButtonClickListener() {
                    @Override
                    public void positiveButtonClick() {
                        gotoCALL(contact.tel);
                    }

                    @Override
                    public void neutralButtonClick() {

                    }

                    @Override
                    public void negativeButtonClick() {

                    }
                });
            }
        });
    }

    /**
     * 根据失败和成功来判断是否刷新
     */

    public void postAndUpdate(Common common) {
        // Adding a favourite takes two server steps: postCommon, then, on success, a fetch of
        // updates since the saved time. Only after both succeed is the button shown as collected.
        // A failure at either step shows the same add-error dialog.
        ContactsCommonLogic contactsCommonLogic = new ContactsCommonLogic(this) {
            @Override
            public void requestPostError(RequestBaseResult requestBaseResult) {
                super.requestPostError(requestBaseResult);
                showConfirmDialog(null, getString(R.string.contact_add_error));

            }

            @Override
            public void requestPostOk(Common common) {
                super.requestPostOk(common);
                // The time comes from the key "value" plus the user ID; the fixed string is used
                // when none has been saved yet.
                getUpdateCommon(getSaveStringData("value" + currentUserID, "20150129181818"));
            }

            @Override
            public void requestUpdateOk(String updTime) {
                super.requestUpdateOk(updTime);
                // Stores the returned update time so the next fetch starts from it.
                saveData("value" + currentUserID, updTime);
                contact_collect.setBackgroundResource(R.drawable.already_collect);
                showConfirmDialog(null, getString(R.string.contact_add_ok));
            }

            @Override
            public void requestUpdateError(RequestBaseResult requestBaseResult) {
                super.requestUpdateError(requestBaseResult);
                showConfirmDialog(null, getString(R.string.contact_add_error));

            }
        };
        contactsCommonLogic.postCommon(common);
    }

    public void deleteCommon(final int detail_common_id, Common entity) {
        // On success, sets the flag to 1 so back returns result 10, removes the local row by
        // detail_common_id and resets the icon. On failure, the local state is left as it was.
        ContactsCommonLogic contactsCommonLogic = new ContactsCommonLogic(this) {
            @Override
            public void requestDeleteError(RequestBaseResult requestBaseResult) {
                super.requestDeleteError(requestBaseResult);
                showConfirmDialog(null, getString(R.string.contact_dlt_error));
            }

            @Override
            public void requestDeleteOk() {
                super.requestDeleteOk();
                collect_contact = 1;
                mCommonDao.delete(detail_common_id);
                contact_collect.setBackgroundResource(R.drawable.collect);
                showConfirmDialog(null, getString(R.string.contact_dlt_ok));
            }
        };
        contactsCommonLogic.deleteCommon(detail_common_id, entity);
    }
}
