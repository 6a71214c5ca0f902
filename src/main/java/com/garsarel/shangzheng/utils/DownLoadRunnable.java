/*
 * Runs a download on a background thread: it queues the URL with the system DownloadManager,
 * saving to the app's external Downloads folder, then polls that download's status and sends every
 * status it reads to the given Handler. The Message's what is the DownloadManager status constant,
 * and while running its obj is the percent done. Polling stops after a failed or successful status
 * or on any exception.
 */
package com.garsarel.shangzheng.utils;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;

public class DownLoadRunnable implements Runnable {

	private Context mContext;
	private String url;
	private Handler handler;

	public DownLoadRunnable(Context context, String url, Handler handler) {
		mContext = context;
		this.url = url;
		this.handler = handler;
	}

	@Override
	public void run() {
		// Lowers this thread's priority so polling competes less with the UI thread.
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
		startDownload();
	}

	/**
	 * 加入下载队列并查询下载进度
	 */
	private long startDownload() {
		DownloadManager downloadManager = (DownloadManager) mContext.getSystemService(
				Context.DOWNLOAD_SERVICE);
		// enqueue returns the id that the query below filters on.
		long id = downloadManager.enqueue(CreateRequest(url));
		queryDownloadProgress(id, downloadManager);
		return id;
	}

	/**
	 * 根据下载id来获取节点的下载进度等信息
	 */
	private void queryDownloadProgress(long downloadID, DownloadManager manager) {
		DownloadManager.Query query = new DownloadManager.Query();
		query.setFilterById(downloadID);
		boolean downloading = true;
		// Loops with no wait between queries, so running and paused messages arrive as often as
		// the cursor can be read.
		while (downloading) {
			try {
				Cursor cursor = manager.query(query);
				if (cursor!=null&&cursor.moveToFirst()) {
					int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
					switch (status) {
					case DownloadManager.STATUS_PAUSED:
						// These messages carry no payload; the receiver tells states apart only by
						// what.
						handler.obtainMessage(DownloadManager.STATUS_PAUSED).sendToTarget();
						break;
					case DownloadManager.STATUS_FAILED:
						downloading = false;
						handler.obtainMessage(DownloadManager.STATUS_FAILED).sendToTarget();
						break;
					case DownloadManager.STATUS_RUNNING:
						final int total = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
						final int current = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));

						// For example, 512 of 2048 bytes gives (512 / 2048.0) * 100 = 25.
						int progress = (int) ((current / (float) total) * 100);
						handler.obtainMessage(DownloadManager.STATUS_RUNNING, progress).sendToTarget();
						break;
					case DownloadManager.STATUS_SUCCESSFUL:
						downloading = false;
						handler.obtainMessage(DownloadManager.STATUS_SUCCESSFUL).sendToTarget();
						break;
					case DownloadManager.STATUS_PENDING:
						handler.obtainMessage(DownloadManager.STATUS_PENDING).sendToTarget();
						break;
					default:
						break;
					}
				}
				if (cursor!=null) {
					cursor.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Any exception ends polling without sending a message to the handler.
				break;
			}
		}
	}

	private DownloadManager.Request CreateRequest(String url) {
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
		request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);
		//指定存储路径
		request.setDestinationInExternalFilesDir(mContext, Environment.DIRECTORY_DOWNLOADS, "MyApp.app");
		return request;
	}

}
