/*
 * Runs a dispatcher thread that takes Employee entries from a shared queue and starts one download
 * thread per entry, throttled by ThreadNum, which waits once five workers are counted. addDownload
 * appends to the queue and notifies it. run waits while the queue is empty and exits when it is
 * woken or interrupted with the queue still empty; stopDown triggers this by clearing isRunning
 * and interrupting. Each worker calls AlbumDownLoad with isbig 1. On success it records the album
 * update time through OrganizationDAO, and also in the login info when the avatar belongs to the
 * logged-in user.
 */
package com.mirero.ecloud.utils;

import android.content.Context;
import android.util.Log;

import com.mirero.ecloud.ECloudApp;
import com.mirero.ecloud.model.Employee;
import com.mirero.ecloud.store.OrganizationDAO;

import java.util.HashSet;
import java.util.Vector;

public class AlbumDownLoadManager extends Thread {

	private static String TAG = "AlbumDownLoadManager";
	// userid请求获取头像的用户id
	private int userid;
	/**
	 * queue is also the monitor that run waits on and that addDownload notifies.
	 */
	private Vector<Employee> queue;
	/**
	 * Holds every userid ever queued, and this class never removes one, so each user is queued at
	 * most once per manager.
	 */
	private HashSet<Integer> downloading;
	private Context context;
	private OrganizationDAO dao;
	private ThreadNum threadNum;
	private boolean isRunning;

	public AlbumDownLoadManager(Context context, int userid) {
		Log.i(TAG, "头像管理创建");
		this.userid = userid;
		this.context = context;
		queue = new Vector<Employee>();
		downloading = new HashSet<Integer>();
		dao = OrganizationDAO.getInstance();
		threadNum = new ThreadNum();
		isRunning = false;
	}

	@Override
	public void run() {
		isRunning = true;
		Log.i(TAG, "头像管理线程启动");
		while (isRunning) {
			synchronized (queue) {
				if (queue.isEmpty()){
					try {
						Log.i(TAG, "没有头像下载,等待");
						// 阻塞等待添加下载任务
						queue.wait();
					} catch (InterruptedException e) {
						break;
					}
				}
				// 收到停止下载的通知
				if (queue.isEmpty()){
					break;
				}
			}
			// This removal happens outside the synchronized block, but Vector.remove locks the
			// queue itself, and only this thread removes entries.
			final Employee employee = queue.remove(0);
			// 添加一个新的下载子线程
			threadNum.add();
			// 开始一个下载头像
			new Thread(new Runnable() {
				@Override
				public void run() {
					AlbumDownLoad adl = new AlbumDownLoad(context);
					// 调用下载
					if (adl.download(userid, employee.getUserid(), 1)) {
						// 下载成功更新本地
						dao.saveAlbumUpdateTime(employee.getUserid(),
								employee.getAlbumUpdateTime());
						// 如果这是登录用户的头像,更新内存中的头像时间
						if (employee.getUserid() == ECloudApp.i().getLoginInfo()
								.getUserid()) {
							ECloudApp.i().getLoginInfo()
									.setalbumtime_self(
											employee.getAlbumUpdateTime());
							OrganizationDAO.getInstance()
									.saveLoginInfoTimestamp(
											ECloudApp.i().getLoginInfo());
						}
						// reduce runs on both branches, so a worker slot is freed whether the
						// download succeeded or not. On success, FileHelper.deleteUserAlbum is
						// then called with the userid as text.
						threadNum.reduce();
						FileHelper.deleteUserAlbum(employee.getUserid()+"");
					}else {
						threadNum.reduce();
					}
				}
			}).start();
		}
	}

	/**
	 * A userid that is already recorded is ignored. A new one is recorded, appended, and the
	 * waiting run loop is notified.
	 */
	public void addDownload(Employee e) {
		// 检查缓存是否有相同任务
		if (!downloading.contains(e.getUserid())) {
			synchronized (queue) {
				Log.i(TAG, "新增头像下载");
				downloading.add(e.getUserid());
				queue.add(e);
				// 通知Run()方法，有新任务添加
				queue.notify();
			}
		}
	}

	/**
	 * interrupt breaks a queue.wait in run, and the cleared flag ends the loop after its current
	 * pass; workers that have already started keep running.
	 */
	public void stopDown() {
		isRunning = false;
		interrupt();
		Log.i(TAG, "停止头像下载");
	}

	public boolean isRunning() {
		return isRunning;
	}

	/**
	 * 管理下载子线程
	 * 
	 */
	class ThreadNum {
		// 最大线程数为5
		private int MAX_THREAD = 5;
		private int nowNum = 0;

		/**
		 * Once nowNum reaches MAX_THREAD, the dispatcher blocks here until a worker's reduce call
		 * notifies it.
		 */
		public synchronized void add() {
			// 如果数量超过最大线程的数量
			if (nowNum >= MAX_THREAD) {
				Log.i(TAG, "子线程数量不足,等待空余子线程");
				try {
					// 等待通知有线程执行结束
					wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			// 创建一个新的子线程
			nowNum++;
			Log.i(TAG, "开始下载,当前线程数量为:" + nowNum);
		}

		// 子线程结束后调用通知线程数--
		public synchronized void reduce() {
			// 一个子线程执行结束
			// 当前线程数-1
			nowNum--;
			// 通知可以添加或等待的线程
			notify();
		}
	}

}
