/*
 * Runs a gesture-pattern lock screen in one of several modes chosen by the "gesturelock_sort"
 * extra: 101 sets a new pattern, 102 verifies and then clears the stored one, 103 verifies and
 * then switches into set mode, and 104 or any other value verifies and returns RESULT_OK. onCreate
 * loads the stored pattern and the persisted remaining-attempt count from preferences and hands
 * both to GestureLockViewGroup, whose listener callbacks drive everything else. Wrong or too-short
 * patterns update unError and post Handler messages that reset the grid, show and persist the
 * remaining count, or log the user out at zero. Saving or clearing goes through postSave, which
 * finishes the activity only after the server replies "ok".
 */
package com.dordator.android.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dordator.android.Logic.GestureLockLogic;
import com.dordator.android.R;
import com.dordator.android.app.GlobalPamas;
import com.dordator.android.model.response.RequestBaseResult;
import com.dordator.android.view.CustomAlertDialog;
import com.dordator.android.view.GestureLockViewGroup;

import java.util.Timer;
import java.util.TimerTask;

public class GestureLockActivity extends BaseActivity {
    public final String TAG = "GestureLockActivity";

    private GestureLockViewGroup mGestureLockViewGroup;
    /**
     * Changes at runtime: a successful check in mode 103 sets it to 101, so the same screen then
     * records the new pattern, and postSave later uses it as the result code.
     */
    private int sort = 0;//101设置  102验证  103修改 104快捷登录
    private String tv_ON;//首次设置手势密码
    private String tv_UPDATE;//修改手势密码时
    /**
     * Holds the count last passed to the view's failure callbacks; handler cases 2 and 4 read it,
     * so it must be assigned before those messages are sent.
     */
    private int unError = 5;//剩余可错误次数
    /**
     * Read once from preferences (default 5) and given to the view as its failure boundary; the
     * handler writes the remaining count back under the same key, so a later launch resumes from
     * it, while a match or quit() restores 5.
     */
    private int unMatch;//错误次数
    /**
     * "-1" is the sentinel for no stored pattern, both in preferences and in the view;
     * onGestureEvent uses it to tell the first draw of a new pattern from later draws.
     */
    private String answer;//密码
    /**
     * The failure callbacks use this to choose between a delayed grid reset through timeFinish and
     * an immediate reset through message 1.
     */
    private boolean isUpdate = false;//是否已有密码 false为首次设置 true为已有密码时

    private TextView gesturelock_tv;//登录文本 滑动手势密码
    private TextView gesturelock_tv2;//登录文本2  提示文本
    private int tvColor_false = Color.RED;//红色
    private int tvColor_true = 0xff939090;//灰色1
    /**
     * Only consulted in handler case 4; when false the second hint line also stays hidden there.
     */
    private boolean isQuit = true;
    private String tv_VERIFY;//验证手势密码时
    private String tv_ON_TWO;//首次设置手势密码 第二次提示
    private String tv_ON_UNDER;//首次登录密码 手势密码长度错误时
    private String tv_ON_ERROR;//首次设置密码 需要修改密码模式时 密码错误提示
    private CheckBox cb_time;//一天内不再提示
    /**
     * Taken from the "gesturelock_iscb" extra; in mode 104 it decides whether the checkbox is
     * shown and whether its state is saved back under the same preference key on success.
     */
    private boolean isCB = true;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tv_ON = getString(R.string.gesture_tv_ON);
        tv_UPDATE = getString(R.string.gesture_tv_UPDATE);
        tv_VERIFY = app.getString(R.string.gesture_tv_VERIFY);
        tv_ON_TWO = app.getString(R.string.gesture_tv_ON_TWO);
        tv_ON_UNDER = app.getString(R.string.gesture_tv_ON_UNDER);
        tv_ON_ERROR = app.getString(R.string.gesture_tv_ON_ERROR);
        setContentView(R.layout.activity_gesturelock);
        sort = getIntent().getIntExtra("gesturelock_sort", 0);
        isQuit = getIntent().getBooleanExtra("gesturelock_isquit", true);
        isCB = getIntent().getBooleanExtra("gesturelock_iscb", true);

        // The "-1" default marks that no pattern is stored yet.
        answer = getSaveStringData("gesturelock", "-1");
        if (!answer.equals("-1"))
            isUpdate = true;


        gesturelock_tv = (TextView) findViewById(R.id.gestureLock_tv);
        gesturelock_tv2 = (TextView) findViewById(R.id.gestureLock_tv2);
        cb_time = (CheckBox) findViewById(R.id.gestureLock_time);
        gesturelock_tv.setTextColor(tvColor_true);

        unMatch = getSaveIntData("gesturelock_unMatch", 5);

        setHeadBackBtn();


        mGestureLockViewGroup = (GestureLockViewGroup) findViewById(R.id.id_gestureLockViewGroup);
        mGestureLockViewGroup.setAnswer(answer);
        // The persisted remaining count becomes the view's boundary in every mode.
        mGestureLockViewGroup.setUnMatchExceedBoundary(unMatch);

        switch (sort) {
            case 101:
                setHeadTitle(getString(R.string.gesture_title_set));
                gesturelock_tv.setText(tv_ON);
                break;
            case 102:
                setHeadTitle(getString(R.string.gesture_title_verify));
                gesturelock_tv.setText(tv_VERIFY);
                break;
            case 103:
                setHeadTitle(getString(R.string.gesture_title_verify));
                gesturelock_tv.setText(tv_UPDATE);
                break;
            case 104:
                setHeadTitle(getString(R.string.gesture_title));
                gesturelock_tv.setText(tv_VERIFY);
                if (isCB) {
                    cb_time.setChecked(getSaveBooleanData("gesturelock_iscb", true));
                    cb_time.setVisibility(View.VISIBLE);
                }

                break;
            default:
                setHeadTitle(getString(R.string.gesture_title));
                mGestureLockViewGroup.setUnMatchExceedBoundary(unMatch);
                gesturelock_tv.setText(tv_VERIFY);

                break;

        }


        mGestureLockViewGroup.setOnGestureLockViewListener(new GestureLockViewGroup.OnGestureLockViewListener() {
            @Override
            public void onBlockSelected(int cId) {

            }

            //手势匹配完毕
            @Override
            public void onGestureEvent(boolean matched) {

                // Only successes are handled here; failures arrive through the two callbacks
                // below. Every success restores the persisted attempt count to 5.
                if (matched) {
                    saveData("gesturelock_unMatch", 5);

                    // With no answer yet, the string returned by resetGesture becomes the expected
                    // answer, so the next draw must repeat it; a matching second draw then reaches
                    // case 101 and is saved.
                    if (answer.equals("-1")) {//首次设置密码
                        gesturelock_tv.setTextColor(tvColor_true);
                        gesturelock_tv.setText(tv_ON_TWO);
                        answer = mGestureLockViewGroup.resetGesture();
                        isUpdate = true;
                        timeFinish();
                    } else {
                        switch (sort) {
                            case 103://修改
                                // Switching to mode 101 with the sentinel answer sends the next
                                // draw into the first-setting branch above, so the user records a
                                // new pattern after proving the old one.
                                sort = 101;
                                answer = "-1";
                                isUpdate = false;
                                gesturelock_tv.setTextColor(tvColor_true);
                                gesturelock_tv.setText(tv_ON);
                                mGestureLockViewGroup.setAnswer(answer);
                                timeFinish();
                                break;
                            case 101://设置
                                postSave(answer);
                                break;
                            case 102://验证
                                // An empty answer tells postSave to delete the stored pattern on
                                // success instead of writing one.
                                postSave("");
                                break;
                            case 104:
                                if (isCB)
                                    saveData("gesturelock_iscb", cb_time.isChecked());
                                setResult(Activity.RESULT_OK);
                                finish();
                                break;
                            case 0:
                            default:
                                setResult(Activity.RESULT_OK);
                                finish();
                                break;
                        }

                    }


                }

            }

            //点选错误超过最大次数
            @Override
            public void onUnmatchedExceedBoundary(int count) {

                unError = count;

                // With a pattern already set the grid is cleared after a 500 ms delay; otherwise
                // it is cleared at once via message 1.
                if (isUpdate)
                    timeFinish();
                else
                    handler.sendEmptyMessage(1);

                // Set mode only changes the prompt and never counts toward logout; the verify
                // modes go to case 2, and any other mode to case 4, which may return to the caller
                // instead of logging out.
                switch (sort) {
                    case 101://首次设置手势密码
                        gesturelock_tv.setTextColor(Color.RED);
                        gesturelock_tv.setText(tv_ON_ERROR);
                        break;
                    case 102://验证
                    case 103://修改
                    case 104://快捷登录
                        handler.sendEmptyMessage(2);
                        break;
                    case 0:
                    default:
                        handler.sendEmptyMessage(4);//登出
                        break;
                }
            }

            @Override
            public void onUnderGesture(int count) {
                unError = count;
                if (isUpdate)
                    timeFinish();
                else
                    handler.sendEmptyMessage(1);

                switch (sort) {
                    case 101://首次设置手势密码
                        gesturelock_tv.setTextColor(tvColor_false);
                        if (isUpdate)
                            gesturelock_tv.setText(tv_ON_ERROR);//在修改密码时 长度过短也视为错误
                        else
                            gesturelock_tv.setText(tv_ON_UNDER);
                        break;
                    case 102://验证
                    case 103://修改
                    case 104://快捷登录
                        handler.sendEmptyMessage(2);
                        break;
                    case 0:
                    default:
                        handler.sendEmptyMessage(4);//登出
                        break;
                }
            }
        });
    }

    /**
     * Created on the main thread, so message 1 sent from the Timer thread in timeFinish is handled
     * where views may be touched. Worked case 2: unError 3 shows front + 3 + rear, makes the
     * second hint visible since 3 < 4, and saves 3; unError 0 calls quit() instead.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

                //重置手势图案
                case 1:
                    mGestureLockViewGroup.reset();
                    break;
                case 2://修改和验证有五次机会，错误超过五次登出或跳登录界面
                    if (unError < 1) {
                        quit();
                    } else {
                        gesturelock_tv.setTextColor(tvColor_false);
                        gesturelock_tv.setText(getString(R.string.gesture_tv_front) + unError + getString(R.string.gesture_tv_rear));
                        if (unError < 4)
                            gesturelock_tv2.setVisibility(View.VISIBLE);
                        saveData("gesturelock_unMatch", unError);
                    }
                    break;
                // Posted by postSave's success callback after preferences are updated; closes the
                // wait dialog and the screen with the result code already set.
                case 3:
                    dismissDialog();
                    finish();
                    break;
                case 4://登出
                    // As in case 2, the remaining count is persisted. With isQuit false the caller
                    // gets RESULT_FIRST_USER instead of a forced logout.
                    if (unError < 1) {
                        if (isQuit) {
                            quit();
                        } else {
                            setResult(Activity.RESULT_FIRST_USER);
                            finish();
                        }
                    } else {
                        gesturelock_tv.setTextColor(tvColor_false);
                        gesturelock_tv.setText(getString(R.string.gesture_tv_front) + unError + getString(R.string.gesture_tv_rear));
                        if (unError < 4 && isQuit)
                            gesturelock_tv2.setVisibility(View.VISIBLE);
                        saveData("gesturelock_unMatch", unError);

                    }
                    break;
            }
        }

    };

    /**
     * 退出登录
     */
    private void quit() {
        // Resets the attempt counter first so the next lock screen starts with five tries, then
        // logs out through userQuit and clears the GlobalPamas selection and scroll fields. The
        // dialog has one button, which calls relogin.
        saveData("gesturelock_unMatch", 5);
        userQuit();
        GlobalPamas.deptID = 0;
        GlobalPamas.changeId = 0;
        GlobalPamas.click_position = -1;
        GlobalPamas.scroll_right_position = 0;
        GlobalPamas.scroll_position = 0;

        showAlertDialog(false, "", getString(R.string.gesture_quit_msg), new String[]{getString(R.string.gesture_quit_but)}, new CustomAlertDialog.DialogButtonClickListener() {
            @Override
            public void positiveButtonClick() {
                relogin();
            }

            @Override
            public void neutralButtonClick() {

            }

            @Override
            public void negativeButtonClick() {

            }
        });
    }

    /**
     * Sends the pattern, or an empty string, through GestureLockLogic while a wait dialog is
     * shown. On an "ok" reply it writes -1 to "gesturelock_time", stores the pattern or removes
     * the "gesturelock" key when empty, sets the current mode as the result code and posts message
     * 3 to finish; on error it closes the dialog and passes the reply to dealErrorMsg.
     */
    private void postSave(final String answer) {
        showWaitDialog("");
        new GestureLockLogic() {
            @Override
            public void updateUIBySucess(RequestBaseResult data) {
                super.updateUIBySucess(data);
                if (data.msg.equals("ok")) {
                    saveData("gesturelock_time", -1l);

                    if (answer.equals("")) {
                        getSP().edit().remove("gesturelock").commit();
                        setResult(sort);
                    } else {
                        saveData("gesturelock", answer);
                        setResult(sort);
                    }
                    handler.sendEmptyMessage(3);
                }
            }

            @Override
            public void updateUIByError(RequestBaseResult data) {
                super.updateUIByError(data);
                dismissDialog();
                dealErrorMsg("", data,false);
            }
        }.postSave(answer);

    }

    /**
     * 延时500毫秒后重置手势
     */
    public void timeFinish() {
        // A one-shot Timer posts message 1 after 500 ms and then cancels itself, ending its
        // background thread; the reset itself runs on the handler's thread, not the timer's.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.sendEmptyMessage(1);
                timer.cancel();
            }
        }, 500);
    }
}
