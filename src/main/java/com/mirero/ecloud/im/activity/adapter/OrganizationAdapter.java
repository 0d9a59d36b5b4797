/*
 * Renders a flat list of DeptElement rows as department nodes, person nodes or tip labels, and
 * picks the layout for each row from the element type. getItemViewType maps that type to a view
 * type. getView then inflates a row or reuses a recycled one, finds its holder through the view
 * tag, and fills it. Person rows get their details from the OrganizationDAO singleton and their
 * presence from ECloudApp. They show a locally stored album photo and call app.getUserInfo when no
 * photo exists or the server copy is newer. Tapping the avatar opens ContactViewActivity for the
 * user id stored in the avatar background's tag.
 */
package com.mirero.ecloud.im.activity.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;

import com.mirero.ecloud.ECloudApp;
import com.mirero.ecloud.R;
import com.mirero.ecloud.im.activity.ContactViewActivity;
import com.mirero.ecloud.im.activity.DeptElement;
import com.mirero.ecloud.im.activity.adapter.holder.GroupHolder;
import com.mirero.ecloud.im.activity.adapter.holder.GroupUserHolder;
import com.mirero.ecloud.im.activity.adapter.holder.LabelHolder;
import com.mirero.ecloud.model.Employee;
import com.mirero.ecloud.store.OrganizationDAO;
import com.mirero.ecloud.utils.FileHelper;
import com.mirero.ecloud.utils.ImageUtil;

import java.util.List;

public class OrganizationAdapter extends ArrayAdapter<DeptElement>
{
    private LayoutInflater mInflater;

    /**
     * Application singleton, used here to request a refresh of a user's info when the photo is
     * missing or out of date.
     */
    private ECloudApp app;
    
    /**构造时获取布局加载器及应用实例*/
    public OrganizationAdapter(Context context, List<DeptElement> deptSourceList)
    {
        super(context, 0, deptSourceList);

        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        app = ECloudApp.i();
    }

    /**
     * Maps element type to view type: 0 (department) gives 1, 1 (person) gives 2, -1 (tip) gives
     * -1, and any other value gives 0, which getView treats as "no row" and answers with the
     * convertView it was given.
     */
    @Override
    public int getItemViewType(int position)
    {
        DeptElement dept = getItem(position);
        
        if (dept.getElementType() == 0)//组织
        {
            return 1;
        }
        else if (dept.getElementType() == 1)//人员
        {
            return 2;
        }
        else if (dept.getElementType() == -1)//提示
        {
            return -1;
        }
        else
        {
            return 0;
        }
    }

    @Override
    public int getViewTypeCount()
    {
        return 3;
    }

    /**重写getview方法加入holder*/
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View v = convertView;
        GroupHolder groupHolder = null;
        GroupUserHolder userHolder = null;
        LabelHolder labelHolder = null;

        int itemType = getItemViewType(position);

        // Type 0 rows are never built, so the returned view may be null here.
        if (itemType == 0)
        {
            return v;
        }

        // A new row inflates the layout for its type and keeps its holder in the tag, so later
        // rebinds skip findViewById. A recycled row's tag is cast to the holder of the current
        // type, which relies on the list handing back a convertView of that same view type.
        if (v == null)//自己操作view
        {

            if (itemType == 1)
            {
                v = mInflater.inflate(R.layout.im_dept_dnode, null);

                groupHolder = new GroupHolder(v);

                v.setTag(groupHolder);
            }
            else if(itemType == 2)
            {
                v = mInflater.inflate(R.layout.im_dept_unode, null);

                userHolder = new GroupUserHolder(v);

                v.setTag(userHolder);
            }
            else if(itemType == -1)
            {
               
                v = mInflater.inflate(R.layout.im_dept_labelnode, null);

                labelHolder = new LabelHolder(v);

                v.setTag(labelHolder);
            }
            else
                return v;
        }
        else{
            if (itemType == 1)
            {
                groupHolder = (GroupHolder) v.getTag();
            }
            else if(itemType == 2){
                userHolder = (GroupUserHolder) v.getTag();
            }
            else if(itemType == -1)
            {
                labelHolder =   (LabelHolder)v.getTag();
            }
            else
                return v;
        }
        
        DeptElement dept = getItem(position);

        if (itemType == 1)
        {
            // Folded departments show the expand icon. Unfolded ones show the normal icon and the
            // level 1 selector background.
            if (dept.isFold())
            {
                groupHolder.getIvDeptIcon().setImageResource(
                        R.drawable.expand);
            }
            else
            {
                groupHolder.getIvDeptIcon().setImageResource(
                        R.drawable.normal);
                v.setBackgroundResource(R.drawable.im_list_item_selector_level_1);
            }

            groupHolder.getTvDeptName().setText(dept.getTitle());
            // The icon's left padding grows by 20 per nesting level. For example, level 2 gives a
            // left padding of 40, and the other three paddings are kept.
            groupHolder.getIvDeptIcon().setPadding(
                    dept.getElementLevel() * 20,
                    groupHolder.getIvDeptIcon().getPaddingTop(),
                    groupHolder.getIvDeptIcon().getPaddingRight(),
                    groupHolder.getIvDeptIcon().getPaddingBottom());

            // Levels 0 and 1 get their own selectors, replacing any background set just above.
            // Deeper levels keep the background the view already carries.
            if(dept.getElementLevel()==0)
            {
                v.setBackgroundResource(R.drawable.im_list_item_selector_level_1);
            }
            else if(dept.getElementLevel()==1)
            {
                v.setBackgroundResource(R.drawable.im_list_item_selector_level_2);
            }

        }
        else if(itemType == 2)
        {
            
             // With no DAO instance, the row shows only the R.string.xiaowan text and returns
             // before any employee lookup or icon work.
             if(OrganizationDAO.getInstance()==null){
                 
                 String xiaowan = getContext().getResources().getString(R.string.xiaowan);
                 userHolder.getUserName().setText(xiaowan);
                 
                 return v;
             }
                 
            Employee employee = OrganizationDAO.getInstance().getEmployeeWithShortDept(dept.getId());
            
            
            // Display name is "title (usercode)". For example, title Kim with usercode 1002 gives
            // "Kim (1002)".
            String userName = dept.getTitle()+" ("+employee.getUsercode()+")";

            if(dept.getElementType() == 1)
            {                
                // The row titled with R.string.xiaowan shows its bare title, without a user code.
                if(dept.getTitle().equals(getContext().getResources().getString(R.string.xiaowan)))
                {
                    userHolder.getUserName().setText(dept.getTitle());
                }else
                {
                    userHolder.getUserName().setText(userName);
                }
            }
            else
            {
                userHolder.getUserName().setText(userName);
                
            }
            userHolder.getUserSign().setVisibility(View.GONE);

           // The department line appears only when the element asks for it; otherwise it is
           // removed from layout with GONE.
           if(dept.getShowUserDept())
           {
               userHolder.getUserDept().setVisibility(View.VISIBLE);
               userHolder.getUserDept().setText(employee.getDeptname());
           }
           else
           {
               userHolder.getUserDept().setVisibility(View.GONE);
           }
           
           int sid = R.drawable.man;
           // Login type and online type are read per user here and used further down to choose the
           // state badge.
           int logintype = ECloudApp.i().getUserLogintype(dept.getId());
           int onLineType = ECloudApp.i().getUserOnLineType(dept.getId());
           int statusRes = ImageUtil.getUserStatusRes(dept.getId(), dept.getSex());

           // The status icon is set first as a placeholder and is replaced below if an album photo
           // can be read.
           userHolder.getUserIcon().setImageResource(statusRes);
           
//           先从数据库里获取相片更新时间
           int fileUploadTime = OrganizationDAO.getInstance().getAlbumUpdateTime(dept.getId());
           // Compares the local album update time with the server's to decide whether to request
           // fresh user info.
           int serFileUploadTime = OrganizationDAO.getInstance().getSerAlbumUpdateTime(dept.getId());
           // A photo is attempted when the local update time is positive or FileHelper returns a
           // non-empty album entry. The bitmap is read at 90x120 and given corners of radius 10.
           // If the server time is later than the local one, user info is requested again. With no
           // local photo at all, user info is requested so the photo can be fetched.
           if(fileUploadTime>0 || !"".equals(FileHelper.getAlbum(dept.getId()))){
               
               Bitmap albumBitmap = FileHelper.readUserAlbum(dept.getId(), 90, 120, 1);
               
               if(albumBitmap!=null){
                   
                   Bitmap roundBmp = ImageUtil.toRoundCorner(albumBitmap, 10.0f);
                   userHolder.getUserIcon().setImageBitmap(roundBmp);
               }
               if(serFileUploadTime>fileUploadTime){
                   
                   app.getUserInfo(dept.getId(), 1);
                   
               }
           }else{
               
               // 未存在图像,获取用户信息
               app.getUserInfo(dept.getId(), 1);
               
           }
           
           // The R.string.xiaowan row always shows the bundled drawable, overriding any album
           // photo set above.
           if(dept.getTitle().equals(getContext().getResources().getString(R.string.xiaowan))){
               
               Bitmap xiaowanBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.xiaowan);
               Bitmap roundXiaowan = ImageUtil.toRoundCorner(xiaowanBitmap, 10.0f);
               userHolder.getUserIcon().setImageBitmap(roundXiaowan);
               
           }
           
           // Badge rules: online type 0 or 3 shows offline, 2 shows leave, and otherwise login
           // type 1 or 2 shows phone and 3 shows PC. For example, online type 1 with login type 3
           // shows the PC badge. Other login types leave the badge as the recycled view had it.
           if ((onLineType == 0) || (onLineType == 3))
           {
               userHolder.getMobileIcon().setVisibility(View.VISIBLE);
               userHolder.getMobileIcon().setImageResource(R.drawable.state_offline);
           }
           else if (onLineType == 2)
           {
               userHolder.getMobileIcon().setVisibility(View.VISIBLE);
               userHolder.getMobileIcon().setImageResource(R.drawable.state_leave);
           }
           else
           {
               if ((logintype == 1) || (logintype == 2))
               {
                   userHolder.getMobileIcon().setVisibility(View.VISIBLE);
                   userHolder.getMobileIcon().setImageResource(R.drawable.state_phone);
               }
               else if (logintype == 3)
               {
                   userHolder.getMobileIcon().setVisibility(View.VISIBLE);
                   userHolder.getMobileIcon().setImageResource(R.drawable.state_pc);
               }
           }
           
           
           // The badge is hidden for the R.string.xiaowan and R.string.file_help rows.
           if(dept.getTitle().equals(getContext().getResources().getString(R.string.xiaowan))
                   || dept.getTitle().equals(getContext().getResources().getString(R.string.file_help)))
           {
               userHolder.getMobileIcon().setVisibility(View.GONE);
           }
           
           // The tag carries the user id for the click listener, which parses it back with
           // Integer.valueOf.
           userHolder.getUserIconBg().setTag(dept.getId());
           
         //当用户点击查看按钮的时候
           userHolder.getUserIconBg().setOnClickListener(new viewContactOnClick(dept.getHideType()));
           
           new RelativeLayout.LayoutParams(userHolder.getPaddingLayout().getLayoutParams());
           
           // All person rows use the level 3 selector.
           v.setBackgroundResource(R.drawable.im_list_item_selector_level_3);
        }
        else if(itemType==-1)
        {
            // Label rows show the element title as the tip text.
            labelHolder.getDeptTip().setText(dept.getTitle());
        }
        return v;
    }
    
    
    /**
     * Captures the hideType at bind time. A new listener is attached on each bind, so a recycled
     * view always carries the current row's value.
     */
    private class viewContactOnClick implements View.OnClickListener{
        
        private int hideType;
        
        public viewContactOnClick(int hideType){
            
            this.hideType = hideType;
        }

        @Override
        public void onClick(View v)
        {
            
            // The id comes from the tag set in getView, not from a captured field.
            int userid = Integer.valueOf(v.getTag().toString());
            
            // A user that the DAO cannot find opens no screen.
            if(OrganizationDAO.getInstance().getUserShortInfo(userid)==null)
                return;
            
            // ContactViewActivity receives the id and the hide type as the "userid" and "hideType"
            // extras.
            Intent intent =new Intent(getContext(), ContactViewActivity.class); 
            intent.putExtra("userid", userid);
            intent.putExtra("hideType", hideType);
            getContext().startActivity(intent);
        }
        
    }

}
