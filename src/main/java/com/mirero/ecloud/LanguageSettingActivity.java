/*
 * Lets the user choose between two interface languages and applies the choice. The saved index in
 * SharedPreferences preselects a list row, and row taps only move the selection. call applies the
 * choice, stores it and restarts at the main screen.
 */
package com.mirero.ecloud;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.mirero.ecloud.ec.activity.adapter.SelectListAdapter;
import com.mirero.ecloud.ec.activity.adapter.holder.SelectItemHolder;
import com.mirero.ecloud.manager.IMManager;

import java.util.ArrayList;

public class LanguageSettingActivity extends BaseActivity implements OnItemClickListener{

	private ListView langListView;
	private ArrayList<SelectItemHolder> listData = new ArrayList<SelectItemHolder>();
	private SelectListAdapter adapter;
	private int curLangIndex;
	private SharedPreferences mPrefs;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lang_set);
		initHeader();
		hiddenFunctionButton();
		setFunctionText("保存");
		setTopTitle("语言设置");
		initView();
	}
	
	 private void initView(){
		mPrefs = getSharedPreferences(getResources().getString(R.string.packagename), MODE_PRIVATE);
		langListView = (ListView) findViewById(R.id.lang_listview);
		langListView.setOnItemClickListener(this);
		// Index 0 or 1 under "lang_select_index", defaulting to 0, used directly as a row index.
		curLangIndex = mPrefs.getInt("lang_select_index", 0);
		listData.add(new SelectItemHolder("中文", false));
		listData.add(new SelectItemHolder("English", false));
		listData.get(curLangIndex).setSelected(true);
		adapter = new SelectListAdapter(this, listData);
		langListView.setAdapter(adapter);
	}
	 
	/**
	 * Clearing the task and starting a new one rebuilds every screen from the main fragment, so
	 * they pick up the switched language.
	 */
	private void restart() {
		Intent intent = new Intent();
		intent.setClass(this, IMManager.getInstance().getMainFragment());
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		finish();
	} 

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Clears every row before marking the tapped one, so exactly one row is selected.
		for(int i=0;i<listData.size();i++) {
			listData.get(i).setSelected(false);
		}
		listData.get(position).setSelected(true);
		adapter.notifyDataSetChanged();
		curLangIndex = position;
	}

	/**
	 * Switches the language, saves the index, records it as current and only then restarts, so the
	 * new screens start after all three steps.
	 */
	@Override
	protected void call() {
		Log.i("ln", "call" + curLangIndex);
		ECloudApp.i().switchLanguage(curLangIndex);
		mPrefs.edit().putInt("lang_select_index", curLangIndex).commit();
		ECloudApp.i().SetCurrnetLang(curLangIndex);
		restart();
	}

	@Override
	protected String getTAG() {
		return TAG;
	}
	
	public static final String TAG = "LanguageSettingActivity";

}
