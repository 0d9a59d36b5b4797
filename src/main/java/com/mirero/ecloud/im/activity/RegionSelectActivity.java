/*
 * Lets the user pick one country, an optional state within it and any number of cities within that
 * state, then returns the choice to the caller. initView restores an earlier RegionResult passed
 * as the "region" extra and loads the countries from OrganizationDAO. select_state and select_city
 * reload their lists from the DAO using the currently chosen parent id, so a state can be picked
 * only after a country, and cities only after a state. Picking a different country clears the
 * state and cities, and picking a different state clears the cities. submit_click packs the ids
 * and a slash-joined label into a RegionResult.
 */
package com.mirero.ecloud.im.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.mirero.ecloud.BaseActivity;
import com.mirero.ecloud.R;
import com.mirero.ecloud.model.RegionResult;
import com.mirero.ecloud.model.UserRegion;
import com.mirero.ecloud.store.OrganizationDAO;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;

public class RegionSelectActivity extends BaseActivity {
	public final static String TAG = "RegionSelectActivity";
	private TextView tvCountry;
	private TextView tvState;
	private TextView tvCity;

	private ArrayList<UserRegion> countrys;
	private ArrayList<UserRegion> citys;
	private ArrayList<UserRegion> states;
	private String[] countryNameArray;
	private String[] stateNameArray;
	private String[] cityNameArray;
	/**
	 * Holds one flag per entry in citys and cityNameArray, at the same index, and backs the
	 * checked rows of the city multi-choice dialog.
	 */
	private boolean[] citySelectFlag;
	private OrganizationDAO dao;
	/**
	 * Built for the outgoing result, while regionResult holds the incoming one.
	 */
	private RegionResult result;

	/**
	 * A value of 0 means no country is chosen; the same holds for selectState.
	 */
	private int selectCountry;
	private int selectState;
	/**
	 * Holds the region ids of the chosen cities, not list positions.
	 */
	private HashSet<Integer> selectCitys;
	/**
	 * A value of -1 means the single-choice dialog opens with no row preselected.
	 */
	private int stateIndex = -1;
	private int countryIndex = -1;
	private RegionResult regionResult;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.im_region_select);
		initView();
	}

	/**
	 * 初始化界面
	 */
	private void initView() {
		initHeader();
		setTopTitle(R.string.chat_select_region_lable);
		selectCitys = new HashSet<Integer>();
		tvCountry = (TextView) findViewById(R.id.tv_country);
		tvState = (TextView) findViewById(R.id.tv_state);
		tvCity = (TextView) findViewById(R.id.tv_city);
		Serializable serializable = getIntent().getSerializableExtra("region");
		if (serializable != null) {
			regionResult = (RegionResult) serializable;
		}
		dao = OrganizationDAO.getInstance();

		if (regionResult != null) {
			selectCountry = regionResult.getSelectCountry();
			if (regionResult.getSelectState() != 0) {
				selectState = regionResult.getSelectState();
				tvState.setText(dao.getRegionName(selectState));
			}
			// The loop adds a leading comma that substring(1) drops, so ids naming A and B give
			// ",A,B" and then "A,B".
			if (regionResult.getSelectCity().size() > 0) {
				selectCitys = regionResult.getSelectCity();
				String cityName = "";
				for (int regionId : selectCitys) {
					cityName += "," + dao.getRegionName(regionId);
				}
				tvCity.setText(cityName.substring(1));
			}
		}

		// Parent id 0 returns the top-level regions, which are listed as countries.
		countrys = dao.getRegion(companyid, 0);
		countryNameArray = new String[countrys.size()];
		for (int i = 0; i < countrys.size(); i++) {
			countryNameArray[i] = countrys.get(i).toString();
			// Records the position of the restored country so that the country dialog preselects
			// it.
			if (selectCountry == countrys.get(i).getRegionid()) {
				countryIndex = i;
				tvCountry.setText(countrys.get(i).toString());
			}

		}
	}

	public void submit_click(View v) {
		Intent intent = new Intent();
		result = new RegionResult();
		// With no country chosen, the activity closes without setting a result.
		if (selectCountry == 0){
			finish();
		}else {
			result.setSelectCountry(selectCountry);
			result.setSelectState(selectState);
			result.setSelectCity(selectCitys);
			String regionName = tvCountry.getText().toString();
			// The label grows by level, for example "X", then "X/Y", then "X/Y/A,B".
			if (selectState != 0) {
				regionName += "/" + tvState.getText().toString();
			}
			if (selectCitys.size() > 0) {
				regionName += "/" + tvCity.getText().toString();
			}
			result.setResult(regionName);
			intent.putExtra("region", result);
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	public void select_country(View v) {
		// Handled by onCreateDialog case 1. The activity keeps the created dialog, so
		// countryNameArray is read only when the dialog is first built.
		showDialog(1);
	}

	public void select_state(View v) {
		if (selectCountry != 0) {
			// The states are refetched on each open, using the chosen country as parent.
			states = dao.getRegion(companyid, selectCountry);
			stateNameArray = new String[states.size()];
			for (int i = 0; i < states.size(); i++) {
				stateNameArray[i] = states.get(i).toString();
				if (selectState == states.get(i).getRegionid()) {
					stateIndex = i;
				}
			}
			// 省级单选框
			AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
			builder.setTitle(getResources().getString(R.string.province));
			builder.setSingleChoiceItems(stateNameArray, stateIndex,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							tvState.setText(stateNameArray[whichButton]);
							selectState = states.get(whichButton).getRegionid();
							// The cities are cleared only when a different state row is chosen,
							// because they belong to the previous state.
							if (stateIndex != whichButton) {
								selectCitys.clear();
								tvCity.setText("");
							}
							stateIndex = whichButton;
							dialog.dismiss();
						}
					});
			builder.create().show();
		}

	}

	public void select_city(View v) {
		if (selectState != 0) {
			citys = dao.getRegion(companyid, selectState);
			cityNameArray = new String[citys.size()];
			// The flags are rebuilt from selectCitys so that cities chosen earlier show as
			// checked.
			citySelectFlag = new boolean[citys.size()];
			for (int i = 0; i < citys.size(); i++) {
				cityNameArray[i] = citys.get(i).toString();
				if (selectCitys.contains(citys.get(i).getRegionid())) {
					citySelectFlag[i] = true;
				} else {
					citySelectFlag[i] = false;
				}
			}
			// 市多选框
			AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
			builder.setTitle(getResources().getString(R.string.region));
			builder.setMultiChoiceItems(cityNameArray, citySelectFlag,
					new DialogInterface.OnMultiChoiceClickListener() {
						public void onClick(DialogInterface dialog, int whichButton, boolean isChecked) {
							citySelectFlag[whichButton] = isChecked;
							String cityName = "";
							if (isChecked)
								selectCitys.add(citys.get(whichButton).getRegionid());
							else
								selectCitys.remove(citys.get(whichButton).getRegionid());
							// The label is rebuilt from every checked flag in list order rather
							// than appended to.
							for (int i = 0; i < citySelectFlag.length; i++) {
								if (citySelectFlag[i])
									cityName += "," + cityNameArray[i];
							}
							// When nothing is checked, cityName is empty and the label is cleared.
							if (cityName.length() > 1)
								tvCity.setText(cityName.substring(1));
							else
								tvCity.setText(cityName);
						}
					});
			builder.setPositiveButton(getResources().getString(R.string.ok),
					new DialogInterface.OnClickListener() {
						// The listener is empty because each check already updated selectCitys and
						// the label.
						public void onClick(DialogInterface dialog, int whichButton) {
						}
					});
			builder.create().show();
		}

	}

	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog alertDialog = null;
		switch (id) {
		// 国家单选框
		case 1:
			AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
			builder.setTitle(getResources().getString(R.string.country));
			builder.setSingleChoiceItems(countryNameArray, countryIndex,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							tvCountry.setText(countryNameArray[whichButton]);
							int regionid = countrys.get(whichButton).getRegionid();
							// Choosing the same country again keeps the state and cities.
							if (regionid != selectCountry) {
								tvState.setText("");
								selectState = 0;
								stateIndex = -1;
								selectCitys.clear();
								tvCity.setText("");
							}
							selectCountry = regionid;
							dialog.dismiss();
						}
					});
			alertDialog = builder.create();
			return alertDialog;
		}
		// Any id other than 1 yields null.
		return alertDialog;
	}

	@Override
	protected String getTAG() {
		return TAG;
	}

}
