/*
 * Shows the app version and offers three actions: back, opening the privacy policy page in
 * HtmlViewActivity, and checking for a newer version. A check shows a wait dialog and runs
 * CheckVersionLogic. On success it hands the result to MOAVersion. Both stages choose check() or
 * manualCheck() by the same GlobalPamas.ZX_LCCB flag, so they always use the same mode. Failures
 * in either stage dismiss the dialog and report through dealErrorMsg.
 */
package com.dordator.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordator.android.Logic.CheckVersionLogic;
import com.dordator.android.R;
import com.dordator.android.app.GlobalPamas;
import com.dordator.android.control.MOAVersion;
import com.dordator.android.model.response.CheckVersionResult;
import com.dordator.android.model.response.RequestBaseResult;
import com.dordator.android.utility.Utils;

/**
 * 关于
 *
 */
public class MyAboutActivity extends BaseActivity {
	public final String TAG = "MyAboutActivity";
	private LinearLayout l_back;
	private TextView version;
	private Button check_Version;
	private TextView tv_policy; // 隐私政策

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		((TextView) findViewById(R.id.head_tv_title)).setText(getString(R.string.about_title));
		init();
		isNeedLogin = false;
	}

	private void init() {
		l_back = (LinearLayout) findViewById(R.id.head_bt_back);
		check_Version = (Button) findViewById(R.id.check_Version);
		version = (TextView) findViewById(R.id.about_version);
		tv_policy = (TextView) findViewById(R.id.tv_policy);
		// The label string is followed directly by Utils.getVersionName(), with no separator
		// added.
		version.setText(getString(R.string.myabout_version) + Utils.getVersionName());
		l_back.setVisibility(View.VISIBLE);

		l_back.setOnClickListener(l);
		tv_policy.setOnClickListener(l);
		check_Version.setOnClickListener(l);
	}

	View.OnClickListener l = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Separate ifs rather than else-if; since each view id matches at most one branch,
			// only one action runs per click.
			if (v.getId() == R.id.head_bt_back) {
				finish();
			}
			if (v.getId() == R.id.tv_policy) {
				Intent mainIntent = new Intent(MyAboutActivity.this, HtmlViewActivity.class);
				mainIntent.putExtra("gotoURL", GlobalPamas.POLICY_URL);
				mainIntent.putExtra("moduleName", "隐私政策");
				// The policy page is opened with moduleName set to a fixed Chinese title and
				// isgetsetting set to false.
				mainIntent.putExtra("isgetsetting", false);
				startActivity(mainIntent);
			}
			if (v.getId() == R.id.check_Version) {
				// 双击忽略
				if (isDoubleClick(v.getId())) {
					return;
				}
				checkVersion();
			}
		}
	};

	// 检查版本
	public void checkVersion() {
		showWaitDialog("");
		CheckVersionLogic logic = new CheckVersionLogic() {
			@Override
			public void updateUIBySucess(CheckVersionResult result) {
				// The wait dialog is dismissed first in both callbacks, so it closes whether the
				// request succeeds, fails, or judgeVersion throws.
				dismissDialog();
				try {
					judgeVersion(result);
				} catch (Exception e) {
					e.printStackTrace();
					// An exception from judgeVersion is reported with the same message as a failed
					// request, passing the success result.
					dealErrorMsg(getString(R.string.about_dia_check_error), result, true);
				}
			}

			@Override
			public void updateUIByError(RequestBaseResult result) {
				dismissDialog();
				dealErrorMsg(getString(R.string.about_dia_check_error), result, true);
			}
		};
		if (GlobalPamas.ZX_LCCB) {
			logic.check();
		} else {
			logic.manualCheck();
		}
	}

	/**
	 * 判断是否有新版本
	 *
	 * @throws Exception
	 */
	private void judgeVersion(CheckVersionResult result) throws Exception {

		MOAVersion moaVersion = new MOAVersion(MyAboutActivity.this, result) {
			@Override
			public void signErro() {
				showConfirmFinishDialog("签名无效");
			}
		};

		if (GlobalPamas.ZX_LCCB) {
			moaVersion.check();
		} else {
			moaVersion.manualCheck();
		}
	}
}
