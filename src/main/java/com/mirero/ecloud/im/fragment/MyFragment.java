/*
 * Shows the user's tab: the shared header from BaseFragment, a user card (name, avatar, signature)
 * filled by IMMyController through the MyScreen callbacks, and a grid of menu entries. Tapping an
 * entry starts an activity chosen by its menu code. While app.isLoginAndWait is set, the user card
 * and controller setup are skipped. The database-copied broadcast later reruns that setup. A
 * connect broadcast rebuilds the menu list in place.
 */
package com.mirero.ecloud.im.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mirero.ecloud.R;
import com.mirero.ecloud.UserInfoActivity;
import com.mirero.ecloud.controller.IMMyController;
import com.mirero.ecloud.ec.activity.PlatformChatActivity;
import com.mirero.ecloud.ec.activity.ServiceCodeActivity;
import com.mirero.ecloud.ec.model.Platform;
import com.mirero.ecloud.im.activity.BroadcastListActivity;
import com.mirero.ecloud.im.activity.ContactActivity;
import com.mirero.ecloud.im.activity.FileHelperActivity;
import com.mirero.ecloud.im.activity.FlyActivity;
import com.mirero.ecloud.im.activity.adapter.MyMenuAdapter;
import com.mirero.ecloud.model.MyMenuModel;
import com.mirero.ecloud.schedule.activity.ScheduleListActivity;
import com.mirero.ecloud.store.PlatFormDao;
import com.mirero.ecloud.ui.MyScreen;

import java.util.ArrayList;

/**
 * 联系人（通讯录）
 */
public class MyFragment extends BaseFragment implements AdapterView.OnItemClickListener, MyScreen {
     
    /**
     * Request code for UserInfoActivity. A RESULT_OK reply with this code makes the controller
     * reload the user data.
     */
    private static final int USER = 0;
    /**
     * One list shared by the controller (initMenu fills it), the adapter and getMenus. It is
     * cleared and refilled in place so the adapter keeps the same reference.
     */
    private ArrayList<MyMenuModel> menus = new ArrayList<MyMenuModel>();
    private GridView myMenuView;
    private MyMenuAdapter menuAdapter;
    private IMMyController controller;
    private View view;
    private RelativeLayout userView;
    private ImageView userImageView;
    private TextView userSignTextView;
    private TextView user_name_tv;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Assigned here, before onCreateView calls initHeader, because initHeader registers this
        // receiver.
        mDatabaseCopyed = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				int databasecopyedBroadcast = intent.getIntExtra("databasecopyedBroadcast", 0);
				//数据库复制结束（1、2、3）时重新初始化界面
				if(databasecopyedBroadcast==1||databasecopyedBroadcast==3||databasecopyedBroadcast==2){
					onActivityCreated(null);
			    	initHeaderView();
					initUserView();
					onResume();
				}
				ShowCopyTip(databasecopyedBroadcast);
			}
		};
    }
      
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.im_my_main, container, false);
        initHeaderView();
        // During the login wait the user-card views stay unbound until the database-copied
        // broadcast triggers initUserView.
        if(app.isLoginAndWait){
			return view;
		}
        initUserView();
        return view;
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Skipping here also leaves controller null, which tells onDestroy that connectReceiver
        // was never registered.
        if(app.isLoginAndWait){
			return;
		}
        controller = new IMMyController(context, this);
        // userid comes from BaseFragment, either from login info or from saved state.
        controller.initUserDate(userid);
        initMyMenuView();
        IntentFilter filter = new IntentFilter("com.mirero.ecloud.im.connect");
        getActivity().registerReceiver(connectReceiver, filter);
    }
          
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == USER) {
                controller.initUserDate(userid);
            }
        }
    }
      
    @Override
    public void onDestroy() {
        super.onDestroy();
        // controller is non-null only after onActivityCreated registered connectReceiver, so this
        // check pairs the unregister with that registration.
        if (controller != null) {
            getActivity().unregisterReceiver(connectReceiver);
        }
    }
    
    private void initHeaderView() {
        initHeader(view);
        setTopTitle(R.string.contact_lable);
        hiddenBackButton();
        hiddenFunctionButton();
    }
      
    private void initMyMenuView() {
        // The controller fills menus before the adapter is built over the same list.
        controller.initMenu(menus);
        myMenuView = (GridView) view.findViewById(R.id.menu_grid_view);
        menuAdapter = new MyMenuAdapter(context, menus);
        myMenuView.setAdapter(menuAdapter);
        myMenuView.setOnItemClickListener(this);
    }
 
    private void initUserView() {
        userView = (RelativeLayout) view.findViewById(R.id.user_view);
        userImageView = (ImageView) view.findViewById(R.id.user_icon);
        userSignTextView = (TextView) view.findViewById(R.id.header_text_sign);
        user_name_tv = (TextView) view.findViewById(R.id.user_name_tv);
        // Goes through the overridden startActivityForResult, so the slide animation is queued as
        // well.
        userView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, UserInfoActivity.class);
                startActivityForResult(intent, USER);
            }
        });
    }
      
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    	// position indexes the same list the adapter shows, so the item clicked and the model
    	// match.
    	MyMenuModel model = menus.get(position);
        // Codes not listed below do nothing when tapped.
        if (model.getMenucode().equals("contact")){
        	Intent contactsIntent = new Intent(context.getApplicationContext(),
			        ContactActivity.class);
			startActivity(contactsIntent);
        } else if(model.getMenucode().equals("hot")){
			// Looks up the platform by a fixed id. If it is not found, the chat still opens with
			// that id and the menu's name as the subject.
			Platform service=PlatFormDao.getInstance().getServivce(Integer.parseInt("1387201386"));
			Intent dIntent = new Intent(context.getApplicationContext(),
					PlatformChatActivity.class);
			if(service!=null){
				dIntent.putExtra("pid",service.getPid());
				dIntent.putExtra("subject",service.getTitle());
				dIntent.putExtra("desc",service.getDesc());
				dIntent.putExtra("imagePath",service.getImgpath());
			}else{
				dIntent.putExtra("pid",Integer.parseInt("1387201386"));
				dIntent.putExtra("subject",model.getMenuName());
			}
			startActivity(dIntent);
		}else if(model.getMenucode().equals("schedule")){
        	Intent schedule = new Intent(context.getApplicationContext(), ScheduleListActivity.class);
        	startActivity(schedule);
        }else if(model.getMenucode().equals("file")){
        	Intent fileintent = new Intent(context.getApplicationContext(), FileHelperActivity.class);
        	startActivity(fileintent);
        }else if(model.getMenucode().equals("ec")){
        	// The "ec", "yhwy" and "mmtf" entries use the activity as the Intent context, while
        	// the other entries use the application context.
        	Intent codeintent = new Intent(getActivity(), ServiceCodeActivity.class);
        	startActivity(codeintent);
        }else if(model.getMenucode().equals("yhwy")){
        	Intent yhwyintent = new Intent(getActivity(), BroadcastListActivity.class);
        	startActivity(yhwyintent);
        }else if(model.getMenucode().equals("mmtf")){
        	Intent mmtfintent = new Intent(getActivity(), FlyActivity.class);
        	startActivity(mmtfintent);
        }
    }
      
    private BroadcastReceiver connectReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Rebuilds the menu in place and then refreshes the grid. This relies on controller
            // and menuAdapter, which onActivityCreated sets before registering this receiver.
            if (intent != null && intent.getAction().equals("com.mirero.ecloud.im.connect")) {
                menus.clear();
                controller.initMenu(menus);
                menuAdapter.notifyDataSetChanged();
            }
        }
    };
      
    @Override
    public Object getUiScreen() {
        // Returns the hosting activity captured by BaseFragment.
        return context;
    }
      
    @Override
    public void setUserName(String username) {
        // Touches the view directly, so it must be called on the main thread after initUserView.
        // setAlbumRes has the same rule.
        user_name_tv.setText(username);
    }
      
    @Override
    public void setAlbum(final Bitmap album) {
        // Posts the bitmap to the UI thread. If the fragment is detached and getActivity() is
        // null, the update is dropped.
        FragmentActivity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    userImageView.setImageBitmap(album);
                }
            });
        }
    }
      
    @Override
    public void setAlbumRes(int resid) {
        userImageView.setImageResource(resid);
    }
      
    @Override
    public void setUserSign(String sign) {
        // An empty or null signature hides the line instead of showing blank text.
        if (!TextUtils.isEmpty(sign)) {
            userSignTextView.setVisibility(View.VISIBLE);
            userSignTextView.setText(sign);
        } else {
            userSignTextView.setVisibility(View.GONE);
        }
    }
      
    @Override
    public void notifyChangeData() {
        // Refreshes the grid after the controller changes the shared menus list.
        menuAdapter.notifyDataSetChanged();
    }
      
    @Override
    public ArrayList<MyMenuModel> getMenus() {
        return menus;
    }
}
