package com.mirero.ecloud.service;

import com.mirero.ecloud.ECloudApp;
import com.mirero.ecloud.store.OrganizationDAO;
import com.mirero.ecloud.utils.DBLog;

import java.util.HashMap;
import java.util.Vector;

/**
 * Gathers the pages of the album change list (Out0159, user id to change type) and stores the
 * new server album time of each user with OrganizationDAO.updateAlbumList. The company's album
 * time is advanced only when the last page was seen; after 40 seconds without a page the pages
 * so far are still saved.
 */
public class AlbumChangeListSync extends Thread {
    private Vector<HashMap<Integer, Integer>> queue = new Vector<HashMap<Integer, Integer>>();
    private int albumtimestamp;
    private boolean isRunning = true;

    public AlbumChangeListSync(int albumtimestamp) {
        super();
        this.albumtimestamp = albumtimestamp;
    }

    @Override
    public void run() {
        DBLog.writeLoseMesage("头像变更同步线程开始");
        HashMap<Integer, Integer> changes = new HashMap<Integer, Integer>();
        int currentCount = 0;
        boolean lastSeen = false;
        while (true) {
            synchronized (queue) {
                if (queue.isEmpty()) {
                    if (!isRunning) {
                        lastSeen = true;
                        break;
                    } else {
                        try {
                            queue.wait(40 * 1000);
                        } catch (InterruptedException e) {
                        }
                    }
                }
                if (!queue.isEmpty()) {
                    HashMap<Integer, Integer> temp = queue.remove(0);
                    if (temp != null) {
                        changes.putAll(temp);
                    }
                    currentCount++;
                } else {
                    break;
                }
            }
        }
        OrganizationDAO dao = OrganizationDAO.getInstance();
        dao.updateAlbumList(changes, albumtimestamp);
        if (lastSeen) {
            ECloudApp.i().getCompanyInfo().setalbumtime(albumtimestamp);
            dao.saveCompanyInfo();
        }
        DBLog.writeLoseMesage("头像变更同步线程结束，total pages=" + currentCount + "，users=" + changes.size());
        isRunning = false;
    }

    /**
     * Pass isLast only with the last page.
     */
    public void syncAlbum(HashMap<Integer, Integer> usersMap, boolean isLast) {
        synchronized (queue) {
            if (isLast) {
                isRunning = false;
            }
            queue.add(usersMap);
            queue.notifyAll();
        }
    }
}
