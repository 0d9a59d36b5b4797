/*
 * Holds one process-wide Volley RequestQueue. init creates the queue from a context, and the
 * application calls it during startup. getRequestQueue hands that queue out and throws
 * IllegalStateException if init has not run yet. A private helper builds an SSLSocketFactory whose
 * only trust anchor is the certificate read from the asset api_server.cer.
 */
package com.dordator.android.app;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * 全局Volley请求队列
 */
public class HuaXiaMOAVolley {

    /**
     * Replaced on every init call, so a second init discards the earlier queue reference.
     */
    private static RequestQueue MOARequestQueue;

    /**
     * All members are static, so the class cannot be instantiated.
     */
    private HuaXiaMOAVolley() {
        // no instances
    }

    public static void init(Context context) {
        // Volley.newRequestQueue creates and starts the queue's dispatcher threads.
        MOARequestQueue = Volley.newRequestQueue(context);
    }

    public static RequestQueue getRequestQueue() {
        if (MOARequestQueue != null) {
            return MOARequestQueue;
        } else {
            throw new IllegalStateException("RequestQueue not initialized");
        }
    }

    /**
     * 根据assets中的证书创建SSLSocketFactory
     */
    private static SSLSocketFactory initSSLSocketFactory(Context ctx){
        // Stays null when any checked exception below is caught, so the caller receives null
        // instead of an exception.
        SSLSocketFactory socketFactory = null;
        try {
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            // A missing asset raises IOException, which is caught below, and the method returns
            // null.
            InputStream caInput = ctx.getAssets().open("api_server.cer");
            Certificate ca;
            try {
                ca = cf.generateCertificate(caInput);
            } finally {
                try {
                    // Closing in finally releases the stream even when certificate parsing throws;
                    // a failed close is only printed.
                    caInput.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // 创建一个默认类型的密钥库(keystore)。
            String keyStoreType = KeyStore.getDefaultType();
            KeyStore keyStore = KeyStore.getInstance(keyStoreType);
            // Loading with null creates an empty keystore, so the single "ca" entry added next is
            // the only trusted certificate.
            keyStore.load(null, null);
            // 向密钥库(keystore)中增加证书(cert).
            keyStore.setCertificateEntry("ca", ca);
            // 创建一个TrustManager，该管理器管理一个可信任证书列表，列表中的一个证书对象相当于一个根证书。
            String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
            // TrustManagerFactory可以根据KeyStore来创建TrustManager，该TrustManager可以验证符合keyStroe中合法证书的数字证书，
            // TrustManagerFactory必须被初始化，在初始化TrustManagerFactory时既可以使用KeyStore对象也可以直接使用null参数，当参数为null时，使用当前环境下默认的KeyStore
            tmf.init(keyStore);
            // 用上面得到的TrustManager创建一个SSL上下文，并用它创建socket工厂
            SSLContext sslContext = SSLContext.getInstance("TLS");
            // SSLContext可以根据KeyManager[]和TrustManager[]生成SSLSocketFactory，如果KeyManager[]和TrustManager[]没有指定则使用默认
            sslContext.init(null, tmf.getTrustManagers(), null);
            // 通过sslContext获取SSLSocketFactory对象
            socketFactory = sslContext.getSocketFactory();
        } catch (CertificateException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyStoreException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }
        // The result is non-null only if every step above succeeded.
        return socketFactory;
    }


}
