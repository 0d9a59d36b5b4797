/*
 * Binds a selectable list of DeptElement rows for choosing members. Element type 4 rows are
 * department labels with their own layout, and every other row uses a checkable item layout. A
 * user's checked state lives both in the element's flag and in a caller-owned map keyed by user
 * id; when a user row is bound, the map decides. Checkbox clicks go to the CheckBoxClickListener,
 * except for elements whose hide type the app reports as having no session. For those the click is
 * undone and a dialog is shown. User rows also load the avatar, request user info when the local
 * album is missing or older than the server's, and choose a status badge.
 */
package com.mirero.ecloud.im.activity.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;

import com.mirero.ecloud.ECloudApp;
import com.mirero.ecloud.R;
import com.mirero.ecloud.im.activity.DeptElement;
import com.mirero.ecloud.im.activity.adapter.holder.ContactSelectHolder;
import com.mirero.ecloud.im.activity.adapter.holder.LabelHolder;
import com.mirero.ecloud.model.Employee;
import com.mirero.ecloud.store.OrganizationDAO;
import com.mirero.ecloud.utils.FileHelper;
import com.mirero.ecloud.utils.ImageUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ContactSelectAdapter extends ArrayAdapter<DeptElement> {

    /**
     * The caller's own map, not a copy; this adapter only reads it, with user ids of selected
     * contacts as keys.
     */
    private HashMap<Integer, String> selectContacts;
    private CheckBoxClickListener listener;
    private LayoutInflater mInflater;
    private Context context;

    public ContactSelectAdapter(Context context, List<DeptElement> objects,
            final HashMap<Integer, String> contacts, CheckBoxClickListener listener) {
        super(context, 0, objects);
        this.context = context;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.listener = listener;
        selectContacts = contacts;
    }

    /**
     * Callback for selection changes; within this adapter only the single-element form is called.
     */
    public interface CheckBoxClickListener {
        void onCheckBoxClick(ArrayList<DeptElement> items, boolean isChecked);

        void onCheckBoxClick(DeptElement element, boolean isChecked);
    }

    private final View.OnClickListener checkBoxOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The element comes from the tag set in getView. By the time onClick runs, the
            // CheckBox has already toggled itself.
            CheckBox checkBox = (CheckBox) v;
            final DeptElement element = (DeptElement) checkBox.getTag();
            if (ECloudApp.i().isNoSession(element.getHideType())){
                // Undoes the toggle by restoring the element's own flag. Then it shows a
                // non-cancelable dialog whose message is the element title followed by a resource
                // string.
                checkBox.setChecked(element.isChecked());
            	AlertDialog.Builder builder = new AlertDialog.Builder(context);
        		builder.setTitle(context.getResources().getString(R.string.hint));
        		builder.setMessage(element.getTitle() + context.getResources().getString(R.string.setting_msg_mask));
        		builder.setCancelable(false);
        		builder.setPositiveButton(
        				context.getResources().getString(R.string.ok),
        				new DialogInterface.OnClickListener() {
        					@Override
        					public void onClick(DialogInterface dialog,
        							int which) {
        						dialog.dismiss();
        					}
        				});
        		builder.show();
        		return;	
            }
            // Passes the new checkbox state on but leaves the element's flag unchanged, so the
            // listener must record the change itself.
            listener.onCheckBoxClick(element, checkBox.isChecked());
        }
    };

    // element type 4 is a dept header label
    @Override
    public int getItemViewType(int position) {
        DeptElement element = getItem(position);
        // -1 is AdapterView's ignore value, so label rows are never recycled: each bind gets a
        // null convertView and inflates a new label.
        if (element.getElementType() == 4) {
            return -1;
        }

        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DeptElement element = getItem(position);

        LabelHolder holder = null;
        ContactSelectHolder contactHolder = null;

        int type = getItemViewType(position);
        // Any recycled view comes from the type 0 pool, so its tag is a ContactSelectHolder.
        if (convertView == null) {
            if (type == -1) {
                convertView = mInflater.inflate(R.layout.im_dept_labelnode, null);
                holder = new LabelHolder(convertView);
                convertView.setTag(holder);
            } else {
                convertView = mInflater.inflate(R.layout.im_chat_addmember_item, null);
                contactHolder = new ContactSelectHolder(convertView);
                convertView.setTag(contactHolder);
            }
        } else {
            if (type == -1) {
                holder = (LabelHolder) convertView.getTag();
            } else {
                contactHolder = (ContactSelectHolder) convertView.getTag();
            }
        }

        if (element.getElementType() == 4) {
            holder.getDeptTip().setText(element.getTitle());
        } else {
            // Tag, checked state and listener are reset on every bind, because a recycled checkbox
            // may still refer to another row's element.
            contactHolder.getChk().setChecked(element.isChecked());
            contactHolder.getChk().setTag(element);
            contactHolder.getChk().setOnClickListener(this.checkBoxOnClick);

            // Hides the department line for rows that should not show it; user rows (type 1) set
            // its visibility again below.
            if (!element.getShowUserDept()) {
                contactHolder.getUserFullDept().setVisibility(View.GONE);
            }

            contactHolder.getTitle().setText(element.getTitle());
            contactHolder.getChk().setVisibility(View.VISIBLE);
            convertView.setBackgroundResource(R.drawable.im_list_item_selector_level_1);
            // Avatar frame and remark start hidden and are shown again only for user rows, so
            // recycled views don't keep them.
            contactHolder.getUserIconDiv().setVisibility(View.GONE);
            contactHolder.getUserRemark().setVisibility(View.GONE);
            // dept
            if (element.getElementType() == 2) {
                // Element types 2 and 0 show no checkbox; type 3 keeps the one made visible above.
                contactHolder.getChk().setVisibility(View.GONE);
            } else if (element.getElementType() == 3) {
                // group: nothing more to show
            } else if (element.getElementType() == 0) {
                contactHolder.getChk().setVisibility(View.GONE);
            } else if (element.getElementType() == 1) {
                // Looked up on every bind to add the user code after the name: a title "A" with
                // code 1001 becomes "A (1001)".
                Employee emp = OrganizationDAO.getInstance().getEmployeeWithShortDept(element.getId());
                contactHolder.getTitle().setText(element.getTitle() + " (" + emp.getUsercode() + ")");
                if (element.getShowUserDept()) {
                    contactHolder.getUserFullDept().setVisibility(View.VISIBLE);
                    contactHolder.getUserFullDept().setText(emp.getDeptname());
                } else {
                    contactHolder.getUserFullDept().setVisibility(View.GONE);
                }

                String remark = element.getElementRemark();
                if (!TextUtils.isEmpty(remark)) {
                    contactHolder.getUserRemark().setVisibility(View.VISIBLE);
                    contactHolder.getUserRemark().setText(remark);
                }

                contactHolder.getUserIconDiv().setVisibility(View.VISIBLE);

                // With checking disabled the checkbox is hidden. Otherwise the element's flag is
                // forced to match the map: an absent id unchecks it, a present id checks it.
                if (!element.isCheckEnable()) {
                    contactHolder.getChk().setVisibility(View.GONE);
                } else {

                    if ( !selectContacts.containsKey(element.getId())) {
                        element.setChecked(false);
                        contactHolder.getChk().setChecked(false);
                    } 

                    if ( selectContacts.containsKey(element.getId()) && !element.isChecked()) {
                        element.setChecked(true);
                        contactHolder.getChk().setChecked(true);
                    }
                }

                // The status drawable is set first as a placeholder and replaced only if an album
                // bitmap is read.
                int res=ImageUtil.getUserStatusRes(element.getId(), element.getSex());
                contactHolder.getUserIcon().setImageResource(res);

                int onlineState = ECloudApp.i().getUserOnLineType(element.getId());
                int loginType = ECloudApp.i().getUserLogintype(element.getId());

                // With no local time (zero or less) and no album path, user info is requested.
                // Otherwise the stored album is shown, and info is requested again when the server
                // time is newer. For example, server 20 against local 10 triggers a request.
                int updateTime = OrganizationDAO.getInstance().getAlbumUpdateTime(element.getId());
                int lastUpdateTime = OrganizationDAO.getInstance().getSerAlbumUpdateTime(element.getId());

                if (updateTime <= 0 && "".equals(FileHelper.getAlbum(element.getId()))) {
                    ECloudApp.i().getUserInfo(element.getId(), 1);
                } else {
                    // Read from disk on every bind with no cache, then rounded at 10f.
                    Bitmap img = FileHelper.readUserAlbum(element.getId(), 90, 120, 1);
                    if (img != null) {
                    	img=ImageUtil.toRoundCorner(img,10f);
                        contactHolder.getUserIcon().setImageBitmap(img);
                    }

                    if (lastUpdateTime > updateTime) {
                        ECloudApp.i().getUserInfo(element.getId(), 1);
                    }
                }

                // Badge precedence: online type 0 or 3 shows offline, and 2 shows leave. After
                // that, login type 1 or 2 shows phone and 3 shows pc; anything else hides the
                // badge.
                if (onlineState == 0 || onlineState == 3) {
                    contactHolder.getMobileIcon().setVisibility(View.VISIBLE);
                    contactHolder.getMobileIcon().setImageResource(R.drawable.state_offline);
                } else if (onlineState == 2) {
                    contactHolder.getMobileIcon().setVisibility(View.VISIBLE);
                    contactHolder.getMobileIcon().setImageResource(R.drawable.state_leave);
                } else if (loginType == 1 || loginType == 2) {
                    contactHolder.getMobileIcon().setVisibility(View.VISIBLE);
                    contactHolder.getMobileIcon().setImageResource(R.drawable.state_phone);
                } else if (loginType == 3) {
                    contactHolder.getMobileIcon().setVisibility(View.VISIBLE);
                    contactHolder.getMobileIcon().setImageResource(R.drawable.state_pc);
                } else {
                    contactHolder.getMobileIcon().setVisibility(View.GONE);
                }

                convertView.setBackgroundResource(R.drawable.im_list_item_selector_level_3);
            }
        }

        return convertView;
    }
}
