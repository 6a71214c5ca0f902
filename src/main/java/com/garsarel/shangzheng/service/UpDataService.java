/*
 * Background service that downloads a file named by the starting intent's "url" extra. It shows
 * progress in notification 0, then cancels that notification and launches the system viewer for
 * the file as a package archive. Unlike the helper classes, it posts no completion notice and
 * starts the install screen directly. The manager and notification are fields written by the start
 * callback and read by the later callbacks.
 */
package com.garsarel.shangzheng.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.util.Log;
import android.widget.RemoteViews;

import com.garsarel.shangzheng.R;
import com.garsarel.shangzheng.network.DownFile;

import java.io.File;
import java.io.IOException;

public class UpDataService extends Service {

	private NotificationManager mNotificationManager = null;
	private Notification mNotification;
	private boolean isSupported;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String url = intent.getStringExtra("url");
		// If the extra is absent, the value defaults to false.
		isSupported = intent.getBooleanExtra("is_supported", false);
		// A failure from downFile is only printed, and the service still returns START_NOT_STICKY.
		try {
			downFile(url);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Not restarted after the system kills it: a restart would come without the url.
		return START_NOT_STICKY;
	}

	private void downFile(String url) throws IOException {
		DownFile mDownFile = new DownFile();
		mDownFile.downFile(url);
		mDownFile.setOnDownFileListener(new DownFile.OnDownFileListener() {

			@Override
			public void onStart() {
				notificationInit();
			}

			@Override
			public void onProgress(int result, int fileSize, int downloadFileSize) {

				mNotification.contentView.setTextViewText(R.id.content_view_text1, result + "%");
				mNotification.contentView.setProgressBar(R.id.content_view_progress,
						fileSize, downloadFileSize, false);
				// The literal 0 must match the id cancelled in onFinish for the progress entry to
				// be removed.
				mNotificationManager.notify(0, mNotification);
				Log.e("size", "文件" + downloadFileSize + ":"
						+ fileSize + ":" + result);

			}

			@Override
			public void onFinish(File file) {
				mNotificationManager.cancel(0);
				Intent intent = new Intent();
				// A Service has no activity task of its own, so startActivity from here requires
				// FLAG_ACTIVITY_NEW_TASK.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setAction(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(file),
						"application/vnd.android.package-archive");

				startActivity(intent);
				
			}

		});

	}


	/**
	 * Uses the service itself as the Context for the pending intent, the system service lookup and
	 * the package name.
	 */
	private void notificationInit() {
		Intent intent = new Intent();
		PendingIntent pIntent = PendingIntent.getActivity(this, 0, intent,
				0);
		mNotificationManager = (NotificationManager) getSystemService(
				Context.NOTIFICATION_SERVICE);
		mNotification = new Notification();
		mNotification.icon = R.drawable.icon_logo;
		mNotification.tickerText = "开始下载";
		mNotification.contentView = new RemoteViews(getPackageName(),
				R.layout.notifications_shade_view);
		mNotification.contentIntent = pIntent;
		mNotificationManager.notify(0, mNotification);

	}
}
