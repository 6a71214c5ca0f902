/*
 * Download helper with the same notification flow as the network package's version. DownFile
 * reports start, progress and finish to a listener. The listener shows, updates and then cancels a
 * custom-layout progress notification with id PROGRESS. When the download finishes, the listener
 * posts a down_file_finish layout notification under FINISH, and tapping it opens the file as a
 * package archive. Here downFile starts the transfer first and attaches the listener afterwards.
 */
package com.garsarel.shangzheng.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.RemoteViews;

import com.garsarel.shangzheng.R;
import com.garsarel.shangzheng.network.DownFile;
import com.garsarel.shangzheng.utils.LogUtils;

import java.io.File;

public class UpData {

	private Context mContext;
	private NotificationManager mNotificationManager;
	private Notification mNotification;
	private static final int PROGRESS = 0;
	private static final int FINISH = 1;

	public UpData(Context context) {
		this.mContext = context;
	}

	public void downFile(String url) {
		DownFile mDownFile = new DownFile();
		mDownFile.downFile(url);

		// The listener is attached only after the transfer has been started, so it can only see
		// events raised after this call.
		mDownFile.setOnDownFileListener(new DownFile.OnDownFileListener() {

			@Override
			public void onStart() {
				notificationInit();
			}

			@Override
			public void onProgress(int result, int fileSize, int downloadFileSize) {

				// result is shown as the percent text, while fileSize and downloadFileSize set the
				// bar's maximum and current value.
				mNotification.contentView.setTextViewText(R.id.content_view_text1, result + "%");
				mNotification.contentView.setProgressBar(R.id.content_view_progress,
						fileSize, downloadFileSize, false);
				mNotificationManager.notify(PROGRESS, mNotification);
				LogUtils.e("size", "文件" + downloadFileSize + ":"
						+ fileSize + ":" + result);

			}

			@Override
			public void onFinish(File file) {
				// The progress entry is removed first; the completion notice below uses a separate
				// id, so it is not affected.
				mNotificationManager.cancel(PROGRESS);
				NotificationManager mysystemService = (NotificationManager)mContext.getSystemService(Context.NOTIFICATION_SERVICE);
				Intent intent = new Intent();
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setAction(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(file),
						"application/vnd.android.package-archive");

				PendingIntent pIntent = PendingIntent.getActivity(mContext, 0,
						intent, 0);

				// The completion notice is a plain Notification whose content is the
				// down_file_finish RemoteViews layout. Its tap action is the install intent built
				// above.
				Notification notification = new Notification();
				notification.icon = R.drawable.icon_logo;
				notification.tickerText = "下载完成";
				notification.contentView = new RemoteViews(
						mContext.getPackageName(),
						R.layout.down_file_finish);
				notification.contentIntent = pIntent;
				mysystemService.notify(FINISH, notification);
			}

		});
	}

	/**
	 * Each call fetches the manager again and builds a fresh notification. A second start
	 * therefore replaces the entry at PROGRESS rather than adding another one.
	 */
	private void notificationInit() {
		Intent intent = new Intent();
		PendingIntent pIntent = PendingIntent.getActivity(mContext, 0, intent,
				0);

		mNotificationManager = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotification = new Notification();
		mNotification.icon = R.drawable.icon_logo;
		mNotification.tickerText = "开始下载";
		mNotification.contentView = new RemoteViews(mContext.getPackageName(),
				R.layout.notifications_shade_view);
		mNotification.contentIntent = pIntent;
		mNotificationManager.notify(PROGRESS, mNotification);

	}
}
