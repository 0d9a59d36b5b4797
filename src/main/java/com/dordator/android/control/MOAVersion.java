/*
 * Drives an in-app update from a server-supplied CheckVersionResult: it verifies the response's
 * signature, decides whether an upgrade applies, reuses a cached APK whose MD5 matches or
 * downloads a new one, then launches the system installer. check(), manualCheck() and upgrade()
 * are the entry points and route into dialogs whose button callbacks lead to downloadApk(),
 * openFile() or dialogNegativeButtonClick(). The download runs on a worker thread and reports back
 * through the handler, which updates the progress dialog on the handler's thread. The shared state
 * cancelDown, propress and fileLength ties the download thread, the handler and the cancel button
 * together.
 */
package com.dordator.android.control;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import com.dordator.android.R;
import com.dordator.android.app.GlobalPamas;
import com.dordator.android.model.response.CheckVersionResult;
import com.dordator.android.utility.Constants;
import com.dordator.android.utility.Downloader;
import com.dordator.android.utility.Utils;
import com.dordator.android.view.CheckVersionAlertDialog;
import com.dordator.android.view.CustomAlertDialog;

import java.io.File;

/**
 * 版本管理
 */
public class MOAVersion {
    private Context context;
    private Downloader loader;
    private String apkPath;//完整路径
    private CheckVersionResult version;
    /**
     * Only the three-argument constructor can clear this, so an instance from the two-argument
     * constructor treats every upgrade as forced and finishes the activity when the user declines.
     */
    private boolean isForced = true;//默认为强制更新
    private boolean cancelDown = false;//默认不取消下载
    private long fileLength;
    /**
     * Running total of downloaded bytes, reset to 0 by downloadApk and grown by each progress
     * message's arg1.
     */
    private int propress;
    private static final int WHAT_FILE_LENGTH = 0;
    private static final int WHAT_UPDATE_PROGRESS = 1;
    private static final int WHAT_COMPLETE = 2;
    private static final int WHAT_FAIL = 3;
    private CustomAlertDialog progressDialog;
    private Activity activity;

    /**
     * The no-argument Handler binds to the Looper of the thread that builds this object, so
     * messages sent from the download thread are handled there. Each case returns early once
     * cancelDown is set, so messages still queued after the user cancels do not revive the dialog
     * or start an install.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_FILE_LENGTH:
                    if (cancelDown)
                        return;
                    progressDialog.startAnim();
                    // The total length arrives as a Long in msg.obj and must come before any
                    // progress message, because the percentage divides by it.
                    fileLength = (Long) msg.obj;
                    break;
                case WHAT_UPDATE_PROGRESS:
                    if (cancelDown)
                        return;
                    // arg1 is the byte count of one chunk, added to the running total before
                    // computing the percentage. Example: fileLength 2,000,000 and chunks summing
                    // to 500,000 give 500000 / 2000000 * 100 = 25, shown as "25%".
                    progressDialog.updateMessage("\t" + context.getString(R.string.text_down) + "：" + String.format("%.0f", (propress += msg.arg1) / (float) fileLength * 100) + "%");
                    break;

                case WHAT_COMPLETE:
                    if (cancelDown)
                        return;
                    if (progressDialog != null && progressDialog.isShowing())
                        progressDialog.dismiss();
                    openFile();
                    break;

                case WHAT_FAIL:
                    if (cancelDown)
                        return;
                    if (progressDialog != null && progressDialog.isShowing())
                        progressDialog.dismiss();
                    confirmRetryDialog();
                    break;
            }
        }
    };

    public MOAVersion(Context con, CheckVersionResult version) {
        this.version = version;
        this.context = con;
        // The cast requires the passed Context to be an Activity, otherwise a ClassCastException
        // is thrown here. The activity is used to show dialogs, start the installer and finish
        // itself.
        activity = (Activity) context;
        // The file name embeds the server version, so each version gets its own cache file.
        // Example: version "2.3.1" gives CACHE_STORE_PATH + app name + "_2.3.1.apk".
        apkPath = Constants.CACHE_STORE_PATH + activity.getString(R.string.app_name) + "_" + version.version + ".apk";
    }

    public MOAVersion(Context con, CheckVersionResult version, boolean isforce) {
        this.version = version;
        this.isForced = isforce;
        this.context = con;
        activity = (Activity) context;
        apkPath = Constants.CACHE_STORE_PATH + activity.getString(R.string.app_name) + "_" + version.version + ".apk";
    }

    /**
     * 版本检查（启动检测版本方法）
     */
    public void check(){
        // The order matters: a bad signature stops everything before the response's status or URL
        // is acted on. Next, status decides whether an upgrade applies, and an already verified
        // cached APK skips the download. If the update is neither recommended nor forced, only the
        // hasUpgrade hook runs and no dialog appears.
        if(!checkSign()){
            signErro();
            return;
        }else if (!isNeedUpgrade()) {
            isNewestVersion();
            return;
        } else if (isApkExists()) {
            installApk();
            return;
        } else {
            hasUpgrade();
            if (isRecommendedUpdate()) {
                reminderUpgradeDialog();
            } else if (isForcedUpgrade()) {
                forcedUpgradeDialog();
            }
        }
    }

    //验证sign
    public boolean checkSign(){
        //公司编号为2、4、5时不校验sign
        if (GlobalPamas.COMPANY.equals("4")||GlobalPamas.COMPANY.equals("2")||GlobalPamas.COMPANY.equals("5"))
            return true;
        // The expected sign is the lowercase MD5 of version, download_url and the literal "moa"
        // concatenated, and it must equal the server's sign exactly. The company codes 2, 4 and 5
        // above skip this check entirely.
        String signString = version.version+version.download_url+"moa";
        String signV = Utils.encryptByMD5(signString).toLowerCase();
        if(version.sign.equals(signV))
            return true;
        return false;
    }

    /**
     * 版本检查（手动检测版本方法）
     */
    public void manualCheck() throws Exception{
        // Unlike check(), this path compares version strings instead of using status. When the
        // update is not recommended, it shows the "newest version" toast instead of a forced
        // dialog.
        if(!checkSign()){
            signErro();
            return;
        }else if (!compareLowestVersion(version.version)) {
            isNewestVersion();
            return;
        } else if (isApkExists()) {
            installApk();
            return;
        } else {
            hasUpgrade();
            if (isRecommendedUpdate()) {
                reminderUpgradeDialog();
            } else {
                isNewestVersion();
            }
        }
    }

    /**
     * 比较最低版本，判断服务器版本是否大于本地版本.
     *
     * @return true：服务器版本大于本地版本，false：服务器版本等于或小于本地版本
     * @throws Exception
     */
    public boolean compareLowestVersion(String version) throws Exception {
        // Compares the versions segment by segment as integers, treating missing segments as 0.
        // Example: server "1.10" against local "1.9.5" is equal at 1, then 10 > 9 gives true.
        // "1.2" against "1.2.0" is equal everywhere, so it returns false. A non-numeric segment
        // makes Integer.parseInt throw NumberFormatException to the caller.
        String[] strServiceVersion = version.split("\\.");
        String[] strLocalVersion = Utils.getVersionName().split("\\.");
        for (int i = 0; i < Math.max(strLocalVersion.length, strServiceVersion.length); i++) {
            int Serviceversion = i < strServiceVersion.length ? Integer.parseInt(strServiceVersion[i]) : 0;
            int Localversion = i < strLocalVersion.length ? Integer.parseInt(strLocalVersion[i]) : 0;
            if (Localversion != Serviceversion) {
                return Localversion > Serviceversion ? false : true;
            }
        }
        return false;
    }

    /**
     * 无需再次验证版本升级方法
     */
    public void upgrade() {
        // Skips the signature check and all prompts and goes straight to installing or
        // downloading. It suits callers whose user has already agreed to upgrade.
        if (!isNeedUpgrade()) {
            isNewestVersion();
            return;
        } else {
            if (isApkExists()) {
                installApk();
                return;
            } else {
                downloadApk();
            }
        }
    }


    /**
     * 下载应用包是否已经存在
     */
    private boolean isApkExists() {
        // A file at apkPath counts only if its MD5 equals version.md5, so a partial or stale
        // download is never offered for installation. Any hashing error is treated as "not
        // present", which leads to a fresh download.
        File f = new File(apkPath);
        if (f.exists()) {
            boolean md5Matches = false;
            try {
                md5Matches = version.md5.equals(Utils.encryptByMD5File(f));
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            if (md5Matches)
                return true;
        }
        return false;
    }

    /**
     * 是否需要升级
     */
    private boolean isNeedUpgrade() {
        // A null result or status 0 means there is no upgrade.
        if (version == null)
            return false;
        if (version.status == 0)
            return false;
        return true;
    }

    /**
     * 是否强制更新
     */
    private boolean isForcedUpgrade() {
        if (!isForced) {
            return false;
        }
        return true;
    }

    /**
     * 是否提醒更新(推荐更新)
     */
    private boolean isRecommendedUpdate() {
        // Status 1 is a recommended update only while disable_time is still later than now. The
        // comparison is on strings, so it relies on both values using the same fixed-width,
        // most-significant-first time format.
        if (version.status == 1) {
            String currentTime = Utils.getCurrentTime();
            if (version.disable_time.compareTo(currentTime) > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * 下载安装包
     */
    private void downloadApk() {
        // The old file is removed first so a leftover partial file cannot be mistaken for a
        // complete one. propress is reset so the percentage restarts at 0. cancelDown is cleared
        // inside the worker thread, and any exception from the download becomes a WHAT_FAIL
        // message, which leads to the retry dialog.
        deleteFile();//删除准备下载的旧安装包
        showProgressDialog("\t" + context.getString(R.string.text_down) + "：" + "0%");
        propress = 0;
        loader = new Downloader();
        loader.setHandler(handler, WHAT_FILE_LENGTH, WHAT_UPDATE_PROGRESS, WHAT_COMPLETE, WHAT_FAIL);
        new Thread() {
            @Override
            public void run() {
                try {
                    cancelDown = false;
                    loader.download(context, apkPath, version.download_url);//路径
                } catch (Exception e) {
                    handler.sendEmptyMessage(WHAT_FAIL);
                }
            }
        }.start();

    }

    /**
     * 安装应用程序包
     */
    private void openFile() {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        //判断手机系统版本号
        Uri uriForFile;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uriForFile = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(apkPath));
        } else {
            uriForFile = Uri.fromFile(new File(apkPath));
        }
        //设置安装包路径
        intent.setDataAndType(uriForFile, "application/vnd.android.package-archive");
        activity.startActivity(intent);
        activity.finish();

    }

    /**
     * 删除下载的旧安装包
     */
    private void deleteFile() {
        // The result of delete() is ignored, so a file that cannot be removed stays in place.
        File f = new File(apkPath);
        if (f.exists()) {
            f.delete();
        }
    }

    //安装弹出框
    private void installApk() {
        // Shown when a verified APK is already cached. The neutral callback installs it and offers
        // a reload if opening fails. The positive callback runs the decline path without deleting
        // the valid file.
        showAlertDialog(false, null, context.getString(R.string.text_installApk),
                new String[]{context.getString(R.string.text_no), context.getString(R.string.text_yes)},
                new CustomAlertDialog.DialogButtonClickListener() {

                    @Override
                    public void positiveButtonClick() {
                        dialogNegativeButtonClick(false);
                    }

                    @Override
                    public void negativeButtonClick() {

                    }

                    @Override
                    public void neutralButtonClick() {
                        try {
                            openFile();
                        } catch (Exception e) {
                            e.printStackTrace();
                            confirmReloadDialog();
                        }
                    }
                });
    }

    //非强制更新弹出框
    private void reminderUpgradeDialog() {

        // Non-cancelable and with two buttons: the positive callback downloads, and the neutral
        // callback runs the TemporarilynotUpgrade hook without finishing the activity.
        showCheckVersionDialog(false, context.getString(R.string.text_NewVersion), version.memo,
                new String[]{context.getString(R.string.text_update_now), context.getString(R.string.text_update_no)},
                new CheckVersionAlertDialog.DialogButtonClickListener() {
                    @Override
                    public void positiveButtonClick() {
                        downloadApk();
                    }

                    @Override
                    public void negativeButtonClick() {


                    }

                    @Override
                    public void neutralButtonClick() {
                        TemporarilynotUpgrade();

                    }

                });
    }

    //强制更新弹出框
    private void forcedUpgradeDialog() {
        // Only one button text is given and the dialog is non-cancelable, so downloading is the
        // only way out through this dialog.
        showCheckVersionDialog(false, context.getString(R.string.text_NewVersion), version.memo,
                new String[]{context.getString(R.string.text_update_now)},
                new CheckVersionAlertDialog.DialogButtonClickListener() {
                    @Override
                    public void positiveButtonClick() {
                        downloadApk();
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
     * 确认重新加载提示
     */

    private void confirmReloadDialog() {
        // Reached when opening a cached APK throws. The neutral callback downloads again; the
        // positive callback declines and deletes the file, so the next check does not reuse it.
        showAlertDialog(false, null, context.getString(R.string.text_reload),
                new String[]{context.getString(R.string.text_no), context.getString(R.string.text_yes)},
                new CustomAlertDialog.DialogButtonClickListener() {
                    @Override
                    public void positiveButtonClick() {
                        dialogNegativeButtonClick(true);
                    }

                    @Override
                    public void negativeButtonClick() {

                    }

                    @Override
                    public void neutralButtonClick() {
                        downloadApk();
                    }
                });
    }

    /**
     * 确认重试下载对话框
     */
    private void confirmRetryDialog() {
        // Shown after WHAT_FAIL. The neutral callback retries downloadApk, which first deletes the
        // partial file. The positive callback declines and deletes it.
        showAlertDialog(false, null, context.getString(R.string.text_update_error),
                new String[]{context.getString(R.string.text_cancel), context.getString(R.string.text_tautology)},
                new CustomAlertDialog.DialogButtonClickListener() {
                    @Override
                    public void positiveButtonClick() {
                        dialogNegativeButtonClick(true);
                    }

                    @Override
                    public void negativeButtonClick() {

                    }

                    @Override
                    public void neutralButtonClick() {
                        downloadApk();
                    }
                });
    }

    /**
     * 确认取消下载对话框
     */
    private void confirmCancleDialog() {
        // The only button runs the decline path with file deletion, which also finishes the
        // activity when the update is forced.
        showAlertDialog(false, null, context.getString(R.string.text_update_cancel),
                new String[]{context.getString(R.string.text_ok)},
                new CustomAlertDialog.DialogButtonClickListener() {
                    @Override
                    public void positiveButtonClick() {
                        dialogNegativeButtonClick(true);
                    }

                    @Override
                    public void negativeButtonClick() {

                    }

                    @Override
                    public void neutralButtonClick() {
                    }
                });
    }

    /**
     * 显示下载进度弹出对话框
     */
    protected final void showProgressDialog(String message) {
        // The cancel callback stops the loader, then sets cancelDown so the handler drops any
        // queued messages, and deletes the partial file. The dialog is shown only when the
        // activity is not finishing, since showing a window for a finishing activity can fail.
        progressDialog = createAlertDialog(true, "", message,
                new String[]{context.getString(R.string.text_cancel)},
                new CustomAlertDialog.DialogButtonClickListener() {
                    @Override
                    public void positiveButtonClick() {
                        loader.cancel();
                        cancelDown = true;
                        deleteFile();
                        confirmCancleDialog();

                    }

                    @Override
                    public void negativeButtonClick() {

                    }

                    @Override
                    public void neutralButtonClick() {
                    }
                }).createDialog();
        if (!activity.isFinishing() && !progressDialog.isShowing()) {
            progressDialog.show();
            progressDialog.startAnim();
        }
    }

    /**
     * 显示alert弹出对话框
     */
    protected final void showAlertDialog(boolean isloading, String title, String msg, String[] btnsTxt,
                                         CustomAlertDialog.DialogButtonClickListener listener) {
        // The dialog is created even when the activity is finishing but is shown only otherwise.
        final CustomAlertDialog customAlerDialog = createAlertDialog(isloading, title, msg, btnsTxt, listener)
                .createDialog();
        if (!activity.isFinishing()) {
            customAlerDialog.show();
        }
    }


    /**
     * 显示check弹出对话框
     */
    private void showCheckVersionDialog(boolean isloading, String title, String msg, String[] btnsTxt, CheckVersionAlertDialog.DialogButtonClickListener listener) {
        // Same guard as showAlertDialog, but for the version dialog type that shows the release
        // notes in msg.
        final CheckVersionAlertDialog customAlerDialog = createCheckVersionAlertDialog(isloading,
                title, msg, btnsTxt, listener).createDialog();
        if (!activity.isFinishing()) {
            customAlerDialog.show();
        }
    }

    /**
     * 创建check弹出对话框
     */
    private CheckVersionAlertDialog.Builder createCheckVersionAlertDialog(boolean isloading, String title, String msg, String[] btnsTxt, CheckVersionAlertDialog.DialogButtonClickListener listener) {
        // Every dialog built here is non-cancelable, so back presses and outside touches do not
        // dismiss it, and the user must pick a button.
        CheckVersionAlertDialog.Builder customAlerBuilder = new CheckVersionAlertDialog.Builder(context);
        customAlerBuilder.setMessage(msg);
        customAlerBuilder.setTitle(title);
        customAlerBuilder.setIsLoading(isloading);
        customAlerBuilder.setCancelable(false);
        customAlerBuilder.addButton(btnsTxt, listener);
        return customAlerBuilder;
    }

    /**
     * 创建alert弹出对话框
     */
    private CustomAlertDialog.Builder createAlertDialog(boolean isloading, String title, String msg,
                                                        String[] btnsTxt, CustomAlertDialog.DialogButtonClickListener listener) {
        // Same settings as the version-dialog builder; isloading true is used only for the
        // progress dialog.
        CustomAlertDialog.Builder customAlerBuilder = new CustomAlertDialog.Builder(context);
        customAlerBuilder.setMessage(msg);
        customAlerBuilder.setTitle(title);
        customAlerBuilder.setIsLoading(isloading);
        customAlerBuilder.setCancelable(false);
        customAlerBuilder.addButton(btnsTxt, listener);
        return customAlerBuilder;
    }

    /**
     * AlertDialog否定按钮点击后处理
     */
    private void dialogNegativeButtonClick(boolean isDeleteFile) {
        // Under a forced update, declining closes the activity. TemporarilynotUpgrade still runs
        // afterwards in both cases.
        if (isDeleteFile)
            deleteFile();
        if (isForcedUpgrade()) {
            activity.finish();
        }
        TemporarilynotUpgrade();
    }

    //当前已是最新版本
    public void isNewestVersion() {
        // Also used as the fallback when manualCheck finds the update is neither newer nor
        // recommended.
        Toast.makeText(context, context.getString(R.string.text_NewestVersion), Toast.LENGTH_SHORT).show();
    }

    /**
     * Empty hook run when the user postpones the upgrade. Being public and non-final, it can be
     * overridden.
     */
    public void TemporarilynotUpgrade() {

    }
   /**
    * Empty hook run when checkSign fails. check() and manualCheck() stop right after it.
    */
   public void signErro() {

    }

    /**
     * Empty hook run just before the recommended or forced dialog is chosen, including when
     * neither applies.
     */
    public void hasUpgrade() {

    }
}
