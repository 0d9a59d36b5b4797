/*
 * Downloads a robot menu over HTTP on a new background thread and stores it under a caller-given
 * user id. download builds the request URL from a string resource plus a fixed query string. It
 * reads the whole response body as text, wraps it in a RobotUser with the id and passes it to the
 * RobotDAO singleton. The listener set with setListener learns of success or failure on that
 * background thread, so any UI work it does must be moved to the main thread.
 */
package com.mirero.ecloud.utils;

import com.mirero.ecloud.ECloudApp;
import com.mirero.ecloud.R;
import com.mirero.ecloud.model.RobotUser;
import com.mirero.ecloud.store.RobotDAO;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public final class MenuDownloader {

    private DownloadListener listener;
    private RobotDAO robotDAO;
    private int userid;
    private String menuUrl;

    /**
     * onComplete and onError are called on the download thread, not on the thread that called
     * download.
     */
    public interface DownloadListener {

        public void onError();

        public void onComplete(int userid);

        public void onTransferred(int progress);
    }

    /**
     * Set this before calling download; the thread reads the field when it finishes, and a null
     * listener means results go unreported.
     */
    public void setListener(DownloadListener listener) {
        this.listener = listener;
    }

    /**
     * Returns at once; each call starts its own thread, and concurrent calls write the same
     * menuUrl and robotDAO fields.
     */
    public void download(final int id) {
        Thread downloadThread = new Thread() {
            public void run() {
                HttpURLConnection connection = null;
                try {
                    menuUrl = ECloudApp.i().getResources().getString(R.string.robot_menu_url) + "?userid=100000&t=1447225252&guid=1447225252531&mdkey=YOUR_MDKEY&type=2";
                    URL url = new URL(menuUrl);

                    connection = (HttpURLConnection) url.openConnection();
                    // The connect timeout is 5 * 1000 = 5000 ms; a slower connect throws and ends
                    // in onError.
                    connection.setConnectTimeout(5 * 1000);
                    connection.setRequestMethod("GET");
                    connection.setRequestProperty("Accept", "*/*");
                    connection.setRequestProperty("Accept-Language", "zh-CN");
                    connection.setRequestProperty("Charset", "UTF-8");
                    connection.setRequestProperty("Connection", "close");
                    connection.connect();

                    // Any status other than 200, including other 2xx codes, is reported through
                    // onError and the body is not read.
                    if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        InputStream is = connection.getInputStream();
                        InputStreamReader inputStreamReader = new InputStreamReader(is);// 首先封装成InputStreamReader对象
                        BufferedReader reader = new BufferedReader(inputStreamReader);// 然后进一步封装，采用BufferedReader对象
                        String line = "";
                        String robotMenu = "";
                        // readLine strips line endings and each line gets "\n" back, so a body of
                        // "a\r\nb" becomes "a\nb\n" and an empty body gives "".
                        while ((line = reader.readLine()) != null) {
                            robotMenu += line + "\n";
                        }

                        RobotUser robotUser = new RobotUser();
                        robotUser.setUserId(id);
                        robotUser.setMenu(robotMenu);

                        // The menu is saved before onComplete fires, so the listener can read it
                        // back through the DAO.
                        robotDAO = RobotDAO.getInstance();
                        robotDAO.saveMenu(robotUser);

                        // 关闭InputStream
                        is.close();
                        if (listener != null) {
                            listener.onComplete(id);
                        }
                    } else if (listener != null) {
                        listener.onError();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (listener != null) {
                        listener.onError();
                    }
                } finally {
                    // Runs on every path, so the connection is released even when reading or
                    // saving fails.
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        };
        downloadThread.start();
    }
}
