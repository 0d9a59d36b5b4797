package com.mirero.ecloud.service;

import com.mirero.ecloud.ECloudApp;
import com.mirero.ecloud.store.OrganizationDAO;
import com.mirero.ecloud.utils.DBLog;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Gathers the pages of the album change list (Out0159, user id to change type) and stores the
 * new server album time of each user with OrganizationDAO.updateAlbumList. The company's album
 * time is advanced only when the last page was seen; after 40 seconds without a page the pages
 * so far are still saved.
 */
public class AlbumChangeListSync extends Thread {
    private PageQueue<HashMap<Integer, Integer>> pages = new PageQueue<HashMap<Integer, Integer>>();
    private int albumtimestamp;

    public AlbumChangeListSync(int albumtimestamp) {
        super();
        this.albumtimestamp = albumtimestamp;
    }

    @Override
    public void run() {
        DBLog.writeLoseMesage("头像变更同步线程开始");
        HashMap<Integer, Integer> changes = new HashMap<Integer, Integer>();
        ArrayList<HashMap<Integer, Integer>> taken = pages.takeAll();
        for (HashMap<Integer, Integer> temp : taken) {
            if (temp != null) {
                changes.putAll(temp);
            }
        }
        OrganizationDAO dao = OrganizationDAO.getInstance();
        dao.updateAlbumList(changes, albumtimestamp);
        if (pages.endSeen()) {
            ECloudApp.i().getCompanyInfo().setalbumtime(albumtimestamp);
            dao.saveCompanyInfo();
        }
        DBLog.writeLoseMesage("头像变更同步线程结束，total pages=" + taken.size() + "，users=" + changes.size());
    }

    /**
     * Pass isLast only with the last page.
     */
    public void syncAlbum(HashMap<Integer, Integer> usersMap, boolean isLast) {
        pages.add(usersMap, isLast);
    }
}
