/*
 * Lists the desktop modules with a switch for each one and turns the switched-on modules into an
 * int array of module ids. That array is posted to the server and, after an 'ok' reply, cached as
 * JSON under 'module_list_lock'. initSettingData first reads that cache to choose which switches
 * start on, then builds the rows and fills map, keyed by module id. Row taps toggle map, and the
 * header switch writes every row's state into the adapter's mapSet. updateSetting calls
 * getSwitchStatus, which also sets isSave, and sends a request only when isSave is set.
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
import android.widget.Toast;

import com.dordator.android.DBmodel.Desktop;
import com.dordator.android.Logic.GestureLockLogic;
import com.dordator.android.Logic.ImageDownloadLogic;
import com.dordator.android.R;
import com.dordator.android.activity.BaseFragment;
import com.dordator.android.activity.SafetySetActivity;
import com.dordator.android.adapter.SlidingRightGestureAdapter;
import com.dordator.android.dbDao.DesktopDao;
import com.dordator.android.model.GestureLockEntity;
import com.dordator.android.model.response.RequestBaseResult;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FragmentSlidingDeskTop extends BaseFragment {
    private ListView listView;
    public static final String TAG = "FragmentSlidingDeskTop";
    private View view;
    private List<Desktop> deskTops;
    private List<List<Desktop>> deskList;
    private SlidingRightGestureAdapter srsAdapter;
    private ImageView iv_all;
    /**
     * Module ids that were on when last saved; it starts as an empty array and is replaced only by
     * a non-null cached list, so getSwitchStatus can always read its length.
     */
    private int[] module_on = new int[]{};
    /**
     * Module id to switch state: each row's id is first put as false, then each id in module_on
     * becomes true.
     */
    @SuppressLint("UseSparseArrays") private Map<Integer, Boolean> map = new HashMap<>();
    private boolean allOn = true;
    private boolean isSave = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_sliding_desktop, null);
        // Header switch state from saved data, false when nothing was saved; initView picks the
        // header icon from it.
        allOn = getSaveBooleanData("all_gesturelock", false);
        initView();
        initSettingData();
        return view;
    }

    private void initView() {
        TextView tv_title = (TextView) view.findViewById(R.id.head_tv_title);
        LinearLayout tv_back = (LinearLayout) view.findViewById(R.id.head_bt_back);
        tv_title.setText(getString(R.string.slidingDeskTop_title));
        tv_back.setVisibility(View.VISIBLE);
        tv_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (getActivity() instanceof SafetySetActivity) {
                    SafetySetActivity activity = (SafetySetActivity) getActivity();
                    activity.close();
                }
            }
        });
        listView = (ListView) view.findViewById(R.id.sliding_desktop_listView);
        View header = LayoutInflater.from(getActivity()).inflate(R.layout.item_gesture_desk_allswitch, null);
        iv_all = (ImageView) header.findViewById(R.id.msg_setting_all_switch);
        // As a header it takes ListView position 0, so list positions are one ahead of deskTops
        // indexes.
        listView.addHeaderView(header);
        if (allOn) {
            iv_all.setBackgroundResource(R.drawable.switch_on);
        } else {
            iv_all.setBackgroundResource(R.drawable.switch_off);
        }

    }

    public void initSettingData() {
        String moduleGesture = getSaveStringData("module_list_lock", "");
        // An empty string means nothing is cached, so module_on keeps its empty default.
        if (!moduleGesture.equals("")) {
            GestureLockEntity gleData = new Gson().fromJson(moduleGesture, GestureLockEntity.class);
            if (!(gleData.module_list == null)) {
                module_on = gleData.module_list;
            }
        }

        deskTops = new ArrayList<>();
        deskList = new DesktopDao(getActivity()).getListDesk();
        map.clear();
//      先添加待办与待阅
        Desktop desk = new Desktop();
        // A to-do and to-read row with module id -1 always comes first; type 10 is also given to
        // the first item of each group below.
        desk.module_id = "-1";
        desk.type = 10;
        desk.setGroup_name(getString(R.string.first_title));
        desk.setName(getString(R.string.ToDoToRead_title));
        desk.group_name_en = getString(R.string.first_title);
        desk.name_en = getString(R.string.ToDoToRead_title);
        desk.picurl = null;
        deskTops.add(desk);

        for (int i = 0, len = deskList.size(); i < len; i++) {
            List<Desktop> list = deskList.get(i);
            // get(0) throws on an empty group, so each group from getListDesk must hold at least
            // one item.
            Desktop desk0 = list.get(0);
            desk0.type = 10;
            deskTops.addAll(list);
        }
        for (Desktop desk0 : deskTops) {
            // parseInt throws NumberFormatException unless module_id is an integer; the first row
            // adds key -1.
            int id = Integer.parseInt(desk0.module_id);
            map.put(id, false);
        }
        if (module_on != null) {
            // Ids in module_on that have no row still get a true entry, so getSwitchStatus returns
            // them again.
            for (int j : module_on) {
                map.put(j, true);
            }
        }
        srsAdapter = new SlidingRightGestureAdapter(getActivity(), deskTops, map, new OnItemSwitchClickListener());
        listView.setAdapter(srsAdapter);
        srsAdapter.notifyDataSetChanged();

        iv_all.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Flips the header switch, saves it locally at once and sets every row in the
                // adapter's mapSet to match; nothing is posted until updateSetting runs.
                if (allOn) {
                    allOn = false;
                    saveData("all_gesturelock", false);
                    iv_all.setBackgroundResource(R.drawable.switch_off);
                    for (Desktop desk1 : deskTops) {
                        srsAdapter.mapSet.put(Integer.parseInt(desk1.module_id), false);
                    }
                    srsAdapter.notifyDataSetChanged();
                } else {
                    allOn = true;
                    saveData("all_gesturelock", true);
                    iv_all.setBackgroundResource(R.drawable.switch_on);
                    for (Desktop desk2 : deskTops) {
                        srsAdapter.mapSet.put(Integer.parseInt(desk2.module_id), true);
                    }
                    srsAdapter.notifyDataSetChanged();
                }
            }
        });

    }

    /**
     * Collects the keys whose value is true, skipping key 0 but keeping -1, in map iteration
     * order. It then compares them with module_on position by position. Example: with module_on
     * {3,5}, the on-keys [3,5] leave isSave as it was, while [5,3] or [3,5,7] set it to true.
     */
    public int[] getSwitchStatus() {
        int[] result;
        List<Integer> list = new ArrayList<>();
        for (Map.Entry<Integer, Boolean> m : map.entrySet()) {
            if (m.getKey() != 0) {
                if (m.getValue()) {
                    list.add(m.getKey());
                }
            }
        }
        result = new int[list.size()];
        if (!(result.length == module_on.length)) {
            isSave = true;
        }
        for (int i = 0; i < list.size(); i++) {
            if (module_on.length > i) {
                if (!(module_on[i] == list.get(i))) {
                    isSave = true;
                }
            } else {
                isSave = true;
            }
            result[i] = list.get(i);
        }
        return result;
    }

    public void updateSetting() {
        final int[] module_list = getSwitchStatus();
        GestureLockLogic logic = new GestureLockLogic() {
            @Override
            public void updateUIBySucess(RequestBaseResult r) {
                super.updateUIBySucess(r);
                dismissDialog();
                // Only an 'ok' reply rewrites the cache, so after a failed post the next load
                // shows the switch states from before.
                if (r.msg.equals("ok")) {
                    Toast.makeText(getActivity(), getString(R.string.gesture_setting_succeed), Toast.LENGTH_SHORT).show();
                    GestureLockEntity gleData = new GestureLockEntity();
                    gleData.module_list = module_list;
                    String json = new Gson().toJson(gleData);
                    saveData("module_list_lock", json);

                }
            }

            @Override
            public void updateUIByError(RequestBaseResult e) {
                super.updateUIByError(e);
                dismissDialog();
                dealErrorMsg("", e, false);
            }
        };
        // When isSave is false, no dialog is shown and no request is sent.
        if (isSave) {
            showWaitDialog("");
            logic.postModule(module_list);
        }


    }

    public class OnItemSwitchClickListener implements SlidingRightGestureAdapter.OnSwitchClickListener {

        @Override
        public void onClick(int position, Desktop desk) {
            // map.get is unboxed here; initSettingData put an entry for every row's id.
            if (map.get(Integer.parseInt(desk.module_id))) {
                map.put(Integer.parseInt(desk.module_id), false);
            } else {
                map.put(Integer.parseInt(desk.module_id), true);
            }
            srsAdapter.notifyDataSetChanged();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the image requests tagged with this fragment's TAG.
        ImageDownloadLogic.cancelRequest(TAG);
    }
}
