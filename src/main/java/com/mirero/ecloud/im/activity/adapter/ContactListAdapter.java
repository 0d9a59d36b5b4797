/*
 * Binds a list of GroupElement rows into two inflated layouts: a contact or group row (view type
 * 1) and a department header (view type 2). Any other element type is view type 0, and its
 * recycled view is returned untouched. User rows show a signature, an avatar and a status badge.
 * The avatar comes from a per-adapter cache of soft references keyed by user id, or else from
 * disk. Tapping the avatar frame opens ContactViewActivity for the id stored in the frame's tag.
 * onDestroy recycles the cached bitmaps and empties the cache.
 */
package com.mirero.ecloud.im.activity.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.mirero.ecloud.ECloudApp;
import com.mirero.ecloud.R;
import com.mirero.ecloud.im.activity.ContactViewActivity;
import com.mirero.ecloud.im.activity.GroupElement;
import com.mirero.ecloud.im.activity.adapter.holder.ContactGroupHolder;
import com.mirero.ecloud.im.activity.adapter.holder.ContactItemHolder;
import com.mirero.ecloud.store.OrganizationDAO;
import com.mirero.ecloud.utils.FileHelper;
import com.mirero.ecloud.utils.ImageUtil;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

/**
 * Suppresses the lint hint to replace the Integer-keyed bitmap map with a SparseArray.
 */
@SuppressLint("UseSparseArrays")
public class ContactListAdapter extends ArrayAdapter<GroupElement> {

    /**
     * Holds raw avatar bitmaps keyed by user id. Soft references let the VM reclaim them under
     * memory pressure, so an entry may still exist while its bitmap is gone.
     */
    private HashMap<Integer, SoftReference<Bitmap>> imageCache;
    private LayoutInflater mInflater;
    private OrganizationDAO dao;

    public ContactListAdapter(Context context, ArrayList<GroupElement> objects) {
        super(context, 0, objects);
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        dao = OrganizationDAO.getInstance();
        imageCache = new HashMap<Integer, SoftReference<Bitmap>>();
    }

    // element types: 3 user, 5 multi-user group, 2 fixed group, 1 dept
    @Override
    public int getItemViewType(int position) {
        // Maps element type to view type: types 3, 2 and 5 give 1, type 1 gives 2, and any other
        // code gives 0. For example, a type 5 group row is view type 1.
        GroupElement element = getItem(position);

        if (element.getType() == 3 || element.getType() == 2
                || element.getType() == 5) {
            return 1;
        }

        if (element.getType() == 1) {
            return 2;
        }

        return 0;
    }

    // User, Dept, Group, Header
    @Override
    public int getViewTypeCount() {
        // Must cover every value getItemViewType returns (0, 1 and 2) so the list keeps a separate
        // pool of recycled views for each.
        return 3;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);

        // View type 0 rows are not built here; whatever recycled view was passed in, possibly
        // null, is handed back.
        if (type == 0) {
            return convertView;
        }
        
        ContactItemHolder holder = null;
        ContactGroupHolder groupHolder = null;

        // Inflates only when nothing is recycled and stores the holder in the tag. Recycled views
        // come from the pool of the same view type, so the tag cast below matches the layout.
        if (convertView == null) {
            if (type == 1) {
                convertView = mInflater.inflate(R.layout.im_contact_item, null);
                holder = new ContactItemHolder(convertView);
                convertView.setTag(holder);
            } else if (type == 2) {
                convertView = mInflater.inflate(R.layout.im_contact_group, null);
                groupHolder = new ContactGroupHolder(convertView);
                convertView.setTag(groupHolder);
            }

        } else {
            if (type == 1) {
                holder = (ContactItemHolder) convertView.getTag();
            } else if (type == 2) {
                groupHolder = (ContactGroupHolder) convertView.getTag();
            }
        }

        // Let's really display what should be displayed according to the
        // position given by parent
        GroupElement element = getItem(position);

        // user, group
        if (type == 1) {
            // name
            holder.getItemName().setText(element.getTitle());

            // user
            if (element.getType() == 3) {
                // 个性签名
                String sign = element.getSign();
                if (!TextUtils.isEmpty(sign)) {
                    holder.getItemSign().setText(sign);
                    holder.getItemSign().setVisibility(View.VISIBLE);
                } else {
                    holder.getItemSign().setVisibility(View.GONE);
                }

                // photo
                showUserAlbum(Integer.valueOf(element.getId()), element.getSex(), holder);

                // The avatar frame carries the user id as its tag; viewContactOnClick parses it
                // back into an int.
                holder.getItemIconBg().setVisibility(View.VISIBLE);
                holder.getItemIconBg().setTag(element.getId());
                holder.getItemIconBg().setOnClickListener(this.viewContactOnClick);
                convertView.setBackgroundResource(R.drawable.im_list_item_selector_level_2);
            } else if (element.getType() == 5) {
                // icon
                holder.getItemIcon().setImageResource(R.drawable.group_default);
                // Group rows explicitly hide the signature, the avatar frame and the status badge,
                // because a recycled view may last have shown a user.
                holder.getItemSign().setVisibility(View.GONE);
                holder.getItemIconBg().setVisibility(View.GONE);
                holder.getItemLeaveIcon().setVisibility(View.GONE);

                convertView.setBackgroundResource(R.drawable.im_list_item_selector_level_2);
            } else if (element.getType() == 2) {
                // icon
                holder.getItemIcon().setImageResource(R.drawable.group_fixed);
                holder.getItemSign().setVisibility(View.GONE);
                holder.getItemIconBg().setVisibility(View.GONE);
                holder.getItemLeaveIcon().setVisibility(View.GONE);

                convertView.setBackgroundResource(R.drawable.im_list_item_selector_level_2);
            }
        }
        // dept
        else if (type == 2) {
            groupHolder.getTvDeptName().setText(element.getTitle());
            if (element.isFold()) {
                groupHolder.getIvDeptIcon().setImageResource(R.drawable.expand);
            } else {
                groupHolder.getIvDeptIcon().setImageResource(R.drawable.normal);
            }

            convertView.setBackgroundResource(R.drawable.im_list_item_selector_level_1);
        }

        return convertView;
    }

    /**
     * Sets the avatar and status badge for one user row. With no update time and no album path, it
     * uses the sex-dependent status drawable. Otherwise it tries the cache, then the album on
     * disk, and falls back to the same drawable. A bitmap that is found gets corners rounded at
     * 10f, and is grayed first when the online type is 0 or 3.
     */
    private void showUserAlbum(int uid, int sex, ContactItemHolder holder) {
        int loginType = ECloudApp.i().getUserLogintype(uid);
        int onlineType = ECloudApp.i().getUserOnLineType(uid);

        int updateTime = dao.getAlbumUpdateTime(uid);

        Bitmap img = null;

        // photo maybe not update, there is only default
        if (updateTime == 0 && "".equals(FileHelper.getAlbum(uid))) {
            int res=ImageUtil.getUserStatusRes(uid, sex);
            holder.getItemIcon().setImageResource(res);
        }
        // first, display the large photo, if exist in cache
        else {
            // Shows the cached bitmap right away. If the soft reference was cleared, img stays
            // null and the disk read below replaces it.
            if (imageCache.containsKey(uid)) {
                img = imageCache.get(uid).get();
                holder.getItemIcon().setImageBitmap(img);
            }
            
            if (img == null) {
                // Only a non-null read is cached, so a user with no readable album is read from
                // disk again on every bind.
                img = FileHelper.readUserAlbum(uid, 90, 120, 1);
                if (img != null) {
                    // Caches the raw bitmap rather than the gray or rounded copy, so the current
                    // online state is applied afresh on each bind.
                    imageCache.put(uid, new SoftReference<Bitmap>(img));
                }
            }

            if (img == null) {
                int res = ImageUtil.getUserStatusRes(uid, sex);
                holder.getItemIcon().setImageResource(res);
            } else {
                // offline users are shown in gray
                if (onlineType == 0 || onlineType == 3) {
                    // Each bind makes new gray and rounded bitmaps from the cached one; only the
                    // raw bitmap is kept in the cache.
                    Bitmap grayImg = ImageUtil.getGray(img);
                    img=ImageUtil.toRoundCorner(grayImg,10f);
                    holder.getItemIcon().setImageBitmap(img);
                } else {
                	img=ImageUtil.toRoundCorner(img,10f);
                    holder.getItemIcon().setImageBitmap(img);
                }
            }
        }

        // Badge precedence: online type 2 shows the leave badge even for a phone login. Otherwise
        // login type 1 or 2 shows the phone badge. Anything else hides the badge, which also
        // clears one left on a recycled view.
        if (onlineType == 2) {
            holder.getItemLeaveIcon().setVisibility(View.VISIBLE);
            holder.getItemLeaveIcon().setImageResource(R.drawable.state_leave);
        } else if (loginType == 1 || loginType == 2) {
            holder.getItemLeaveIcon().setVisibility(View.VISIBLE);
            holder.getItemLeaveIcon().setImageResource(R.drawable.state_phone);
        } else {
            holder.getItemLeaveIcon().setVisibility(View.GONE);
        }
    }

    /**
     * One listener instance is shared by all user rows; it reads the user id from the clicked
     * view's tag.
     */
    final private View.OnClickListener viewContactOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            OrganizationDAO dao = OrganizationDAO.getInstance();
            
            int cntId=Integer.valueOf(v.getTag().toString());
            // If the store has no short info for this id, the tap is ignored and no activity
            // starts.
            if (dao.getUserShortInfo(cntId) == null)
                return;

            int cid = Integer.valueOf(v.getTag().toString());
            Intent intent = new Intent(getContext(), ContactViewActivity.class);
            intent.putExtra("userid", cid);
            getContext().startActivity(intent);
        }
    };

    /**
     * Recycles every cached bitmap that the VM has not reclaimed and that is not already recycled,
     * then empties the map. Later binds simply refill the cache from disk.
     */
    public void onDestroy() {
        Bitmap img;
        Collection<SoftReference<Bitmap>> values = imageCache.values();
        for (SoftReference<Bitmap> value : values) {
            img = value.get();
            if (img != null && img.isRecycled() == false) {
                img.recycle();
            }
        }
        System.gc();
        imageCache.clear();
    }
}
