/*
 * Detects whether the app runs inside an app-cloning or virtual container, reporting a code from
 * isRunInVirtual. The checks stop at the first hit. It returns 101 when ps lists more than one app
 * process under this app's uid, 102 when the cache directory path names another package, and 103
 * when /proc/self/maps contains a listed container package name. getUidStrFormat turns the uid in
 * /proc/self/cgroup into the user name that ps prints, and checkProcess uses that name as its line
 * filter. Both run their commands through exec, which pipes each command into a separate sh
 * process.
 */
package com.dordator.android.utility;

import android.content.Context;
import android.text.TextUtils;

import com.dordator.android.LogManager.LogManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CheckVirtual {

    private static final String TAG = "CheckVirtual";
    /**
     * Scans the "ps" output for processes owned by this app's uid.
     *
     * @return true if more than one such process has a /data/data directory and is
     * neither a system package nor on the white list
     */
    public static boolean checkProcess(){
        Log.log(TAG, "check PS --------------------------");
        String filter = getUidStrFormat(); //get process exec owns user name by /proc/self/cgroup
        Log.log(TAG,"filter = "+filter);
        // exec returns null on failure, and the next check treats that the same as empty output.
        String exec_ps = exec("ps");
        if ( exec_ps != null && !exec_ps.isEmpty() ) {
            Log.log(TAG,exec_ps);
            String[] allProcess = exec_ps.split("\n");

            if(allProcess!=null && allProcess.length>0){
                int num = 0;
                for ( int i = 0; i < allProcess.length; i++ ) {
                    // If getUidStrFormat returned null, no line matches and the scan counts nothing.
                    if ( filter != null && allProcess[i].contains(filter)) {
                        // Takes the text after the last space, which is the final ps column, as
                        // the process name. If there is no space, or the only space is at index 0,
                        // the whole line is used. For example, "u0_a39 1234 567 ...
                        // com.example.app" gives "com.example.app".
                        String processName = allProcess[i].substring(allProcess[i].lastIndexOf(" ")>0?allProcess[i].lastIndexOf(" ")+1:0,allProcess[i].length());
                        // Only names that have a data directory under /data/data are counted, so
                        // processes without an app data directory are skipped.
                        File dataExist = new File(String.format("/data/data/%s",  processName, Locale.CHINA));
                        if(TextUtils.isEmpty(processName)){
                            LogManager.getInstance().logInfo(TAG,"checkProcess...ignore emptyProcessName" +dataExist.getPath());
                        }else if ( dataExist.exists() ) {
                            Log.log(TAG, "dataExist " + dataExist.getPath());
                            // Names with these system or vendor prefixes are left out of the
                            // count.
                            if (!(processName.startsWith("com.android")
                                    || processName.startsWith("com.huawei")
                                    || processName.startsWith("com.service")
                                    || processName.startsWith("com.letv"))){
                                if (getWhiteList().contains(processName)){
                                    LogManager.getInstance().logInfo(TAG,"checkProcess...dataExist but ignore" +dataExist.getPath());
                                }else{
                                    LogManager.getInstance().logInfo(TAG,"checkProcess...dataExist" +dataExist.getPath());
                                    num = num + 1;
                                }
                            }else{
                                LogManager.getInstance().logInfo(TAG,"checkProcess...dataExist but ignore" +dataExist.getPath());
                            }
                        }

                    }
                }

                // At least two counted processes are needed. The app's own process carries its
                // package name, has a /data/data directory and passes the uid filter, so it is
                // normally counted as well.
                if(num > 1){
                    return true;
                }
            }

        }

        return false;
    }

    // package names ignored by checkProcess
    private static List<String> getWhiteList() {
        // The list is rebuilt on every call, which happens once for each candidate line in
        // checkProcess.
        List<String> whiteList = new ArrayList<>();
        whiteList.add("com.lemon.faceu");
        whiteList.add("com.tencent.android.qqdownloader");
        whiteList.add("sstream.app");
        whiteList.add("com.pingan.lifeinsurance");
        return whiteList;
    }


    /**
     * Returns 0 when no check fires or one throws. A failing ps does not stop the later checks,
     * because checkProcess returns false rather than throwing, so the cache path and maps checks
     * still run.
     */
    public static int isRunInVirtual(Context context) {
        try {
            if (checkProcess()) {
                LogManager.getInstance().logInfo(TAG,"checkProcess...true");
                return 101;
            } else if (isVirtualFile(context)) {
                LogManager.getInstance().logInfo(TAG,"isVirtualFile...true");
                return 102;
            } else if (checkMaps()) {
                LogManager.getInstance().logInfo(TAG,"checkMaps...true");
                return 103;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 0;
    }

    /**
     * Feeds the command to sh through stdin. Closing stdin lets the shell exit after that one
     * command, and the output is read before waitFor. Returns null on any exception.
     */
    private static String exec(String commandStr) {
        BufferedInputStream bin = null;
        Process process = null ;
        BufferedOutputStream bos = null;
        try {
            process = Runtime.getRuntime().exec("sh");
            bos = new BufferedOutputStream(process.getOutputStream());
            bin = new BufferedInputStream(process.getInputStream());
            bos.write(commandStr.getBytes());
            bos.write('\n');
            bos.flush();
            bos.close();
            String output = getStrFromBufferInputSteam(bin);
            process.waitFor();
            return output;
        } catch (Exception e) {
        } finally {
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (bin != null) {
                try {
                    bin.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (process != null) {
                // destroy also runs after a successful waitFor, so the shell is released on every
                // path.
                process.destroy();
            }
        }
        return null;
    }

    /**
     * Keeps reading in 512-byte chunks until the end of the stream, so it collects all output
     * until the process closes its side of the pipe.
     */
    private static String getStrFromBufferInputSteam(BufferedInputStream bis) {
        if (null == bis) {
            return "";
        }
        int BUFFER_SIZE = 512;
        byte[] buf = new byte[BUFFER_SIZE];
        StringBuilder sb = new StringBuilder();
        int size = 0;
        try {
            do {
                // read returns -1 at the end of the stream, which ends the loop. Each chunk is
                // decoded with the platform default charset before it is appended.
                size = bis.read(buf);
                if (size > 0) {
                    sb.append(new String(buf, 0, size));
                }
            } while (size > 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sb.toString();
    }
    //IS PS FORMAT u0_a39
    public static String getUidStrFormat() {
        // Reads the text between the last "uid" and the last "/pid", or to the end when there is
        // no "/pid", and removes its newlines. That text must be all digits. Anything else, or a
        // null or empty exec result, gives null.
        String cgroup = exec("cat /proc/self/cgroup");
        if ( cgroup != null && cgroup.length() != 0 ) {
            int start = cgroup.lastIndexOf("uid");
            int end = cgroup.lastIndexOf("/pid");
            if ( start < 0 ) { return null; }
            if ( end <= 0 ) { end = cgroup.length(); }
            String str = cgroup.substring((start + "uid".length()), end);
            try {
                String uid = (str.replaceAll("\n", ""));
                if ( isNumber(uid) ) {
                    // Android app uids start at 10000, and the offset from that base forms the
                    // name. For example, "10039" gives 10039 - 10000 = 39, which becomes "u0_a39".
                    return String.format("u0_a%d", Integer.valueOf(uid) - 10000);
                } else {
                    return null;
                }
            } catch ( Exception e ) {
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * Accepts only non-empty strings whose characters all pass Character.isDigit. A very long run
     * of digits passes here but makes Integer.valueOf throw in getUidStrFormat. That exception is
     * caught there, and the method returns null.
     */
    public static boolean isNumber(String content) {
        if ( content == null || content.length() == 0 ) { return false; }
        for ( int i = 0; i < content.length(); i++ ) {
            if ( Character.isDigit(content.charAt(i)) == false ) {
                return false;
            }
        }
        return true;
    }

    /**
     * Checks whether the cache directory path belongs to a package other than this app's.
     */

    public static boolean isVirtualFile(Context context) {

        Log.log(TAG, context.getFilesDir().getPath());
        File f = context.getCacheDir();
        Log.log(TAG, f.getPath());
        String pachageName = context.getPackageName();
        Log.log(TAG, pachageName);
        LogManager.getInstance().logInfo(TAG,"isVirtualFile...pachageName = "+pachageName);
        // /data/data/com.cookpad.android.ui/cache --> com.cookpad.android.ui
        String path = f.getPath();
        LogManager.getInstance().logInfo(TAG,"isVirtualFile...path = "+path);
        // Splitting an absolute path on "/" yields an empty first element. For
        // /data/user/0/pkg/cache the package is therefore at index 4, and for /data/data/pkg/cache
        // it is at index 3. A path with neither prefix returns false.
        String[] pathData = path.split("/");
        Log.log(TAG, "" + pathData);
        if ( path.startsWith("/data/user/") ) {
            if ( !pachageName.equals(pathData[4]) ) {
                return true;
            }
        } else if ( path.startsWith("/data/data/") ) {
            if ( !pachageName.equals(pathData[3]) ) {
                return true;
            }
        }

        return false;
    }

    /**
     * Reads this process's memory map line by line and returns true at the first line that
     * contains any listed entry. "dkplugin." is matched as a plain substring anywhere in the line.
     * A read error is printed and gives false. The list is rebuilt on every call.
     */
    public static boolean checkMaps() {
        Log.log(TAG, "checkMaps--------------------------");
        // /proc/pid/maps --- /proc/self/maps
        BufferedReader reader = null;
        List<String> maps = new ArrayList<String>();
        maps.add("com.qihoo.magic");// 360
        maps.add("com.bly.dkplat");// 多开分身
        maps.add("com.sheep2.dkfs");// 多开分身终极版
        maps.add("com.excean.maid");// 女仆
        maps.add("com.sheep2.xyfs");// 心愿分身(多开分身)
        maps.add("com.xuanmutech.fenkai");// 玄幕多开分身
        maps.add("com.godinsec.gid");// 双开
        maps.add("com.sellapk.goapp");// 目外多开
        maps.add("com.excelliance.dualaid");// 双开助手
        maps.add("info.red.virtual");// 地宫多开
        maps.add("com.smallyin.Avaassis");// 微多开
        maps.add("com.boly.wxmultopen");// 微双开
        maps.add("com.godinsec.godinsec_private_space");// 双重空间
        maps.add("com.huihui.multopen");// 快捷分身
        maps.add("com.depu.wxfs");// 微信分身
        maps.add("com.boly.wxnewcopy");// 双开
        maps.add("com.shsdwaft.kec");// QQ多开分身
        maps.add("com.juying.Jixiaomi.fenshen");// QQ多开分身
        maps.add("com.shaker.wxxh.moli.fs");// 微信分身
        maps.add("info.dajinrong.virtual");// 微多开
        maps.add("dkplugin.");// 多开分身
        try {
            reader = new BufferedReader(new FileReader("/proc/self/maps"));
            String line;
            while (( line = reader.readLine() ) != null ) {
                Log.log(TAG, line);
                for ( int i = 0; i < maps.size(); i++ ) {
                    if ( line.contains(maps.get(i)) ) {
                        LogManager.getInstance().logInfo(TAG,"checkMaps...contains = " + maps.get(i));
                       return true;
                    }
                }
            }
        } catch ( Exception e ) {
            e.printStackTrace();
        } finally {
            if ( reader != null ) {
                try {
                    // Runs on the early return from inside the loop as well, so the maps file is
                    // closed on every path.
                    reader.close();
                } catch ( IOException ex ) {
                    ex.printStackTrace();
                }
            }
        }
        return false;
    }

}
