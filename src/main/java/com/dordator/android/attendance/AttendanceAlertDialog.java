/*
 * Dialog subclass whose nested Builder creates three attendance pop-ups with the R.style.dialog
 * theme: a sign-in success dialog, a cannot-sign-in dialog that offers to add a note, and a
 * non-cancellable cannot-use dialog. Each builder method inflates its layout, wires its buttons
 * and returns the dialog without showing it; the caller must call show(). The success dialog plays
 * its sound and vibrates while it is being built, not when it is shown. It also reads
 * Constants.loginInfo and the HuaXiaMOAApplication singleton, so both must be set first.
 */
package com.dordator.android.attendance;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordator.android.R;
import com.dordator.android.activity.HtmlViewActivity;
import com.dordator.android.app.HuaXiaMOAApplication;
import com.dordator.android.model.response.AttendanceConfigResult;
import com.dordator.android.utility.Constants;
import com.dordator.android.utility.UIUtil;
import com.dordator.android.utility.Utils;
import com.dordator.android.view.AutoResizeTextView;

public class AttendanceAlertDialog extends Dialog {


    /**
     * The public constructor uses the default theme; the Builder uses the private themed
     * constructor below.
     */
    public AttendanceAlertDialog(Context context){
        super(context);
    }

    private AttendanceAlertDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {
        private Context context;
        /**
         * Builder has no setter for this field, so success and forbidden dialogs are always
         * cancelable.
         */
        private boolean cancelable = true;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Passes a null close action, so the close button only dismisses the dialog.
         */
        public AttendanceAlertDialog createSignInSuccessDialog(String time, String address, String count, String leftCount) {
            return createSignInSuccessDialog(time, address, count, leftCount, null);
        }

        /**
         * 创建签到成功弹窗
         *
         * @param time         签到时间
         * @param address      签到地点
         * @param count        今日签到数
         * @param leftCount    每天剩余次数
         * @param closeRunable 关闭弹窗操作
         */
        public AttendanceAlertDialog createSignInSuccessDialog(String time, String address, String count, String leftCount, Runnable closeRunable) {
            final AttendanceAlertDialog dialog = new AttendanceAlertDialog(context, R.style.dialog);
            View layout = View.inflate(context, R.layout.dialog_attendance_sign_in_success, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            TextView tv_time = (TextView) layout.findViewById(R.id.tv_time);
            TextView tv_location = (TextView) layout.findViewById(R.id.tv_location);
            AutoResizeTextView tv_device = (AutoResizeTextView)layout.findViewById(R.id.tv_device);
            ImageView iv_saved = (ImageView) layout.findViewById(R.id.iv_saved);
            LinearLayout layout_record_num = (LinearLayout) layout.findViewById(R.id.layout_record_num);
            TextView tv_record_num = (TextView) layout.findViewById(R.id.tv_current_num);
            TextView tv_left_num = (TextView) layout.findViewById(R.id.tv_remaining_num);
            final ImageView setting_switch = (ImageView) layout.findViewById(R.id.setting_switch);
            Button btn_close = (Button) layout.findViewById(R.id.btn_close);

            // The remaining-count row shows only when 3 or fewer remain: "2" shows it, "5" hides
            // it. A null or non-numeric leftCount throws here, the exception is caught, and the
            // row keeps its layout default.
            try {
                //今日剩余次数不超过3次，特别提醒
                int leftCountInteger = Integer.parseInt(leftCount);
                if (leftCountInteger <= 3) {
                    layout_record_num.setVisibility(View.VISIBLE);
                } else {
                    layout_record_num.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            SharedPreferences settings = context.getSharedPreferences("huaxiaSP", Context.MODE_PRIVATE);
            // The key is per user ("attendance_sign_in_sound_" plus userName), and a missing key
            // counts as on, so the sound plays by default.
            if (settings.getBoolean("attendance_sign_in_sound_" + Constants.loginInfo.userName, true)) {
                setting_switch.setImageResource(R.drawable.attendance_switch_on);
                try {
                    // MediaPlayer.create returns null on failure; the resulting exception is
                    // caught below, so a sound failure does not stop the dialog being built.
                    MediaPlayer mediaPlayer = MediaPlayer.create(context, R.raw.sign_in_success);
                    mediaPlayer.start();
                    // The player is stopped and released once playback completes.
                    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            if (mp != null) {
                                mp.stop();
                                mp.release();
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                setting_switch.setImageResource(R.drawable.attendance_switch_off);
            }
            Vibrator myVibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            // Vibrates for 200 ms on every success dialog, whatever the sound setting.
            myVibrator.vibrate(200);

            // The toggle rereads the stored value, flips the icon and stores the inverse. The
            // change affects the next success dialog; a sound already playing is not stopped.
            setting_switch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SharedPreferences this_settings = context.getSharedPreferences("huaxiaSP", Context.MODE_PRIVATE);
                    boolean isOpen = this_settings.getBoolean("attendance_sign_in_sound_" + Constants.loginInfo.userName, true);
                    if (isOpen) {
                        setting_switch.setImageResource(R.drawable.attendance_switch_off);
                    } else {
                        setting_switch.setImageResource(R.drawable.attendance_switch_on);
                    }
                    // commit() writes synchronously, so the new value is stored before the click
                    // handler returns.
                    this_settings.edit().putBoolean("attendance_sign_in_sound_" + Constants.loginInfo.userName, !isOpen).commit();//修改为相反状态
                }
            });

            tv_time.setText(time);
            tv_location.setText(address);
            tv_device.setText(getDeviceInfo(context), TextView.BufferType.NORMAL);
            tv_record_num.setText(count);
            tv_left_num.setText(leftCount);

            // The dialog is dismissed first and then closeRunable runs. Cancelling by the back key
            // or an outside tap does not run it.
            btn_close.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                    if (closeRunable != null) {
                        closeRunable.run();
                    }
                }
            });
            // Only the first config entry is consulted. "0" makes the icon INVISIBLE, keeping its
            // space, and any other value shows it. With no config, the icon keeps its layout
            // default.
            AttendanceConfigResult config = HuaXiaMOAApplication.applicationContext.getAttendanceRuntimeData().getConfigResult();
            if(config!=null && config.configlist!=null&&config.configlist.size()>0){
                if("0".equals(config.configlist.get(0).getIsShowDeviceIcon())){
                    iv_saved.setVisibility(View.INVISIBLE);
                }else{
                    iv_saved.setVisibility(View.VISIBLE);
                }
            }
            dialog.setCancelable(cancelable);
            return dialog;
        }

        /**
         * 创建无法签到弹窗，可跳转添加备注
         */
        public AttendanceAlertDialog createSignInForbiddenDialog(final int position) {
            final AttendanceAlertDialog dialog = new AttendanceAlertDialog(context, R.style.dialog);
            View layout = View.inflate(context, R.layout.dialog_attendance_sign_in_forbidden, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            Button btn_close = (Button) layout.findViewById(R.id.btn_close);
            Button btn_add_mark = (Button) layout.findViewById(R.id.btn_add_mark);

            btn_add_mark.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // From the third record on (position 2+), only a message is shown. Position 0
                    // gives num "1" and sign "1"; position 1 gives num "2" and sign "2".
                    if (position>1){
                        dialog.dismiss();
                        UIUtil.showConfirmDialog(context, context.getString(R.string.attendance_add_mark_in_last_record));
                    }else{
                        String num = ""+(position+1);
                        String sign = "2";
                        if (position == 0) {
                            sign = "1";
                        }

                        // If a lookup throws, the fields not yet filled stay "unknown"; an IMEI
                        // obtained before getDevice throws is kept.
                        String iMei = "unknown";
                        String phone_type = "unknown";
                        try {
                            iMei = Utils.getIMEI(context);
                            phone_type = Utils.getDevice();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        String url = HuaXiaMOAApplication.applicationContext.getAppConfigRuntimeData().ATTENDANCE_MAKR;
                        String gotoURL = url + "?num=" + num + "&sign=" + sign + "&phone_type=" + phone_type + "&phone_sign=" + iMei;

                        Intent intent = new Intent(context, HtmlViewActivity.class);
                        //传url
                        intent.putExtra("gotoURL", gotoURL);
                        intent.putExtra("isgetsetting", false);
                        ((Activity)context).startActivityForResult(intent, 102);
                        dialog.dismiss();
                    }
                }
            });


            btn_close.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.setCancelable(cancelable);
            return dialog;
        }


        /**
         * 创建不可用提示弹窗，不可取消
         */
        public AttendanceAlertDialog createCanNotUseDialog(View.OnClickListener btn_onClickListener) {
            final AttendanceAlertDialog dialog = new AttendanceAlertDialog(context, R.style.dialog);
            View layout = View.inflate(context, R.layout.dialog_attendance_can_not_use, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            Button btn_ok = (Button) layout.findViewById(R.id.btn_ok);
            btn_ok.setOnClickListener(btn_onClickListener);

            dialog.setCancelable(false);
            return dialog;
        }


        /**
         * Builds the device name plus the last six characters of the IMEI: an IMEI ending in
         * "345678" gives "<device> (...345678)", and one of 6 or fewer characters is used whole.
         * If either lookup throws, the result is "Android". If getIMEI returns null, the result is
         * the bare device name.
         */
        private String getDeviceInfo(Context context) {
            String deviceInfo = "Android";
            try {
                String iMei = Utils.getIMEI(context);
                deviceInfo = Utils.getDevice();
                String last6;
                if(iMei.length()>6){
                    int len = iMei.length();
                    last6 = iMei.substring(len-6);
                }else{
                    last6 = iMei;
                }
                deviceInfo += " (..."+ last6 + ")";
            } catch (Exception e) {
                e.printStackTrace();
            }
            return deviceInfo;
        }
    }
}
