/*
 * Lists the modules shown in settings, each with an on/off switch, and posts the ids that are
 * switched off to the server. After an 'ok' reply it stores them locally as Setting rows. In map,
 * each desktop id starts as on, then every saved Setting puts its orderIndex with isOpen == 1 as
 * its state. The header switch sets every row through the adapter's mapSet and is saved under
 * 'all_switch'. isAllopen sets the header icon and allOn by comparing the count of off ids with
 * the number of rows.
 */
package com.dordator.android.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dordator.android.DBmodel.Desktop;
import com.dordator.android.Logic.SettingLogic;
import com.dordator.android.R;
import com.dordator.android.activity.BaseFragment;
import com.dordator.android.activity.MainActivity;
import com.dordator.android.activity.MySetActivity;
import com.dordator.android.adapter.SlidingRightSettingAdapter;
import com.dordator.android.dbDao.DesktopDao;
import com.dordator.android.dbDao.SettingDao;
import com.dordator.android.model.Setting;
import com.dordator.android.model.response.RequestBaseResult;
import com.dordator.android.model.response.SettingsResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FragmentSlidingRightSetting extends BaseFragment {
	public final String TAG = "FragmentSlidingRightSetting";
	private ListView listView;
	private View view;
	private List<Desktop> deskTops;
	private List<Setting> settings;
	private SlidingRightSettingAdapter srsAdapter;
	private SettingDao settingDao;
	/**
	 * Number of rows; isAllopen compares counts of off ids against it.
	 */
	private int dtNum;
	private ImageView iv_all;
	@SuppressLint("UseSparseArrays") private Map<Integer, Boolean> map = new HashMap<>();
	private boolean allOn = true;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_sliding_right_setting, null);
		// Defaults to true when nothing is saved; initSettingData then overwrites it through
		// isAllopen.
		allOn = getSaveBooleanData("all_switch", true);
		settingDao = new SettingDao(getActivity());
		initView();
		initSettingData();
		return view;
	}

	private void initView() {
		TextView tv_title = (TextView) view.findViewById(R.id.head_tv_title);
		LinearLayout tv_back = (LinearLayout) view.findViewById(R.id.head_bt_back);
		tv_title.setText(getString(R.string.slidingRightSetting_title));
		tv_back.setVisibility(View.VISIBLE);
		tv_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (getActivity() instanceof MainActivity) {
					MainActivity activity = (MainActivity) getActivity();
					activity.close();
				} else if (getActivity() instanceof MySetActivity) {
					MySetActivity activity = (MySetActivity) getActivity();
					activity.close();
				}
			}
		});
		listView = (ListView) view.findViewById(R.id.sliding_right_listView);
		View header = LayoutInflater.from(getActivity()).inflate(R.layout.layout_msg_setting_allswitch, null);
		iv_all = (ImageView) header.findViewById(R.id.msg_setting_all_switch);
		listView.addHeaderView(header);
	}

	public void initSettingData() {
		deskTops = new DesktopDao(getActivity()).queryIsShowInSetting();
		settings = settingDao.getSettings();
		dtNum = deskTops.size();
		// Passes the count of saved Setting rows; updateSetting saves one row per off id, so when
		// every row is off the header shows off.
		isAllopen(settings.size());
		map.clear();
		for (Desktop desk0 : deskTops) {
			int id = Integer.parseInt(desk0.module_id);
			map.put(id, true);
		}
		for (Setting setting : settings) {
			boolean isopen = setting.isOpen == 1;
			// Saved rows replace the default true put above when they share a key.
			map.put(setting.orderIndex, isopen);
		}
		srsAdapter = new SlidingRightSettingAdapter(getActivity(), deskTops, map, new OnItemSwitchClickListener());
		listView.setAdapter(srsAdapter);
		srsAdapter.notifyDataSetChanged();
		iv_all.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (allOn) {
					allOn = false;
					saveData("all_switch", false);
					iv_all.setBackgroundResource(R.drawable.switch_off);
					for (Desktop desk1 : deskTops) {
						srsAdapter.mapSet.put(Integer.parseInt(desk1.module_id), false);
					}
					srsAdapter.notifyDataSetChanged();
				} else {
					allOn = true;
					saveData("all_switch", true);
					iv_all.setBackgroundResource(R.drawable.switch_on);
					for (Desktop desk2 : deskTops) {
						srsAdapter.mapSet.put(Integer.parseInt(desk2.module_id), true);
					}
					srsAdapter.notifyDataSetChanged();
				}
			}
		});

	}
	
	public int[] getSwitchStatus(){
		int[] result=null;
		List<Integer> list=new ArrayList<Integer>();
		for(Map.Entry<Integer, Boolean> m:map.entrySet()){
			// Skips key 0 and returns the keys whose value is false, in HashMap iteration order.
			// Example: {3=false, 5=true, 8=false} gives 3 and 8.
			if(m.getKey()!=0){
				if(!m.getValue()){
					list.add(m.getKey());
				}
			}
		}
		result=new int[list.size()];
		for(int i=0;i<list.size();i++){
			result[i]=list.get(i);
		}
		return result;
	}
	
	public void updateSetting(){
		int[] stes=getSwitchStatus();
		new SettingLogic(){
			@Override
			public void updateUIBySucess(SettingsResult s) {
				if(s!=null){
					if(s.msg.equals("ok")){
						// Clears all saved rows first so only the current off ids remain; status
						// is read again here, so switches changed while the request ran are the
						// ones stored.
						settingDao.deleteSetting();
						int[] status=getSwitchStatus();
						// Brings allOn and the header icon in line with the count just stored.
						isAllopen(status.length);
						for(int i=0;i<status.length;i++){
							settingDao.saveSetting(new Setting("",0,status[i]));
						}
					}
				}
			}
			@Override
			public void updateUIByError(RequestBaseResult e){
				dealErrorMsg("", e,false);
			}
		}.update(stes);
		
	}

	public class OnItemSwitchClickListener implements SlidingRightSettingAdapter.OnSwitchClickListener {

		@Override
		public void onClick(int position, Desktop desk) {
			// Toggles the tapped module's state in map; initSettingData put an entry for every
			// row's id.
			if (map.get(Integer.parseInt(desk.module_id))) {
				map.put(Integer.parseInt(desk.module_id), false);
			} else {
				map.put(Integer.parseInt(desk.module_id), true);
			}
			srsAdapter.notifyDataSetChanged();
		}

	}

	/**
	 * The icon and allOn both follow the count here. Example: with dtNum 4, a length of 4 shows
	 * off, and a length of 3 shows on.
	 */
	private void isAllopen(int length) {
		allOn = length != dtNum;
		if (length == dtNum) {
			iv_all.setBackgroundResource(R.drawable.switch_off);
		} else {
			iv_all.setBackgroundResource(R.drawable.switch_on);
		}
	}
}
