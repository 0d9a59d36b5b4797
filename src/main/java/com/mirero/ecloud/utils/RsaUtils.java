/*
 * Caches two short strings taken from the bundled rsa_public.key asset in private
 * SharedPreferences named by the packagename string resource. initRsa reads the whole asset only
 * when either stored value is empty. Bytes 0 to 9 become rsaa and bytes 10 to 19 become rsab, each
 * decoded with the platform charset and trimmed. Later calls find both values stored and skip the
 * asset.
 */
package com.mirero.ecloud.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.text.TextUtils;

import com.mirero.ecloud.R;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class RsaUtils {

    private SharedPreferences mPrefs;
    private Context context;

    public RsaUtils(Context context) {
        this.context = context;
        this.mPrefs = context.getSharedPreferences(context.getResources().getString(R.string.packagename),
                Context.MODE_PRIVATE);
    }

    public void initRsa() {

        String a = mPrefs.getString("rsaa", "");
        String b = mPrefs.getString("rsab", "");
        // If either value is empty both are extracted again, so a slice that trims down to nothing
        // makes every call read the asset again.
        if (TextUtils.isEmpty(a) || TextUtils.isEmpty(b)) {
            InputStream inStream = null;
            ByteArrayOutputStream outStream = null;
            try {
                AssetManager am = context.getAssets();
                outStream = new ByteArrayOutputStream();
                inStream = am.open("rsa_public.key");
                // Copies the asset in 1024-byte chunks until read returns -1, so a file of any
                // size ends up whole in outStream.
                byte[] buffer = new byte[1024];
                int ret = -1;
                while ((ret = inStream.read(buffer)) != -1) {
                    outStream.write(buffer, 0, ret);
                }

                // 前10字节和后10字节分别保存
                byte[] t = new byte[10];
                // Requires at least 20 bytes in the asset; with fewer, arraycopy throws
                // IndexOutOfBoundsException, which the catch blocks below do not handle, so it
                // reaches the caller.
                System.arraycopy(outStream.toByteArray(), 0, t, 0, 10);
                a = new String(t).trim();
                byte[] t1 = new byte[10];
                System.arraycopy(outStream.toByteArray(), 10, t1, 0, 10);
                b = new String(t1).trim();

                SharedPreferences.Editor editor = mPrefs.edit();
                editor.putString("rsaa", a);
                editor.putString("rsab", b);
                // commit writes synchronously, so both values are stored before initRsa returns.
                editor.commit();

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (inStream != null) {
                        inStream.close();
                    }
                    if (outStream != null) {
                        outStream.close();
                    }
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

}
