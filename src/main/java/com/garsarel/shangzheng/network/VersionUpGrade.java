/*
 * Downloads an install package through DownFile and reflects the download in the status bar.
 * downFile attaches a listener and then starts the transfer. onStart builds a custom-layout
 * progress notification under id PROGRESS. Each onProgress rewrites its text and bar and posts it
 * again. onFinish removes it and posts a separate FINISH notification; tapping that notification
 * opens the downloaded file as an Android package. The manager and progress notification are
 * fields shared by these callbacks, so onProgress depends on onStart having run first.
 */
package com.garsarel.shangzheng.network;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.garsarel.shangzheng.R;
import com.garsarel.shangzheng.utils.LogUtils;

import java.io.File;

public class VersionUpGrade {

	private Context mContext;
	/**
	 * Both fields are assigned only in notificationInit, so they stay null until the download's
	 * onStart callback fires.
	 */
	private NotificationManager mNotificationManager;
	private Notification mNotification;
	/**
	 * Posting every update under the same PROGRESS id replaces one status-bar entry instead of
	 * stacking new ones. FINISH is a different id, so cancelling PROGRESS leaves the completion
	 * notice in place.
	 */
	private static final int PROGRESS = 0;
	private static final int FINISH = 1;

	public VersionUpGrade(Context context) {
		this.mContext = context;
	}

	public void downFile(String url) {
		DownFile mDownFile = new DownFile();
		// The listener is attached before the transfer starts at the end of this method, so
		// callbacks from the very first event onward find it set.
		mDownFile.setOnDownFileListener(new DownFile.OnDownFileListener() {

			@Override
			public void onStart() {
				notificationInit();
			}

			@Override
			public void onProgress(int result, int fileSize, int downloadFileSize) {

				mNotification.contentView.setTextViewText(R.id.content_view_text1, result + "%");
				// The bar's maximum is the total size and its progress is the count so far; false
				// keeps the bar determinate. For example, 512 of 2048 draws a quarter-full bar
				// next to the text built from result plus "%".
				mNotification.contentView.setProgressBar(R.id.content_view_progress,
						fileSize, downloadFileSize, false);
				mNotificationManager.notify(PROGRESS, mNotification);
				LogUtils.e("size", "\u93c2\u56e6\u6b22" + downloadFileSize + ":"
						+ fileSize + ":" + result);

			}

			@Override
			public void onFinish(File file) {
				// Clears the progress entry before the completion notice is posted under its own
				// id.
				mNotificationManager.cancel(PROGRESS);
				NotificationManager mysystemService = (NotificationManager)mContext.getSystemService(Context.NOTIFICATION_SERVICE);
				
				NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(mContext);
				
				Intent intent = new Intent();
				// NEW_TASK is needed because this activity is launched from a notification rather
				// than from inside an existing activity task.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setAction(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(file),
						"application/vnd.android.package-archive");

				PendingIntent pIntent = PendingIntent.getActivity(mContext, 0,
						intent, 0);

				// setAutoCancel removes the notice once the user taps it. The tap fires pIntent,
				// which was assigned to contentIntent after build().
				mBuilder.setContentTitle("\u6d93\u5b2d\u6d47\u7039\u5c7e\u579a")
						.setContentText("\u93c2\u626e\u5897\u93c8\ue100\u51e1\u6d93\u5b2d\u6d47\u7039\u5c7e\u579a\u951b\u5c80\u5063\u9351\u8bf2\u7568\u7441\u5483\u7d12")
						.setTicker("\u6d93\u5b2d\u6d47\u7039\u5c7e\u579a").setWhen(System.currentTimeMillis())
						.setAutoCancel(true)
						.setSmallIcon(R.drawable.icon_logo)
						.setDefaults(Notification.DEFAULT_VIBRATE);
				Notification notification = mBuilder.build();
				notification.contentIntent = pIntent;
				mysystemService.notify(FINISH, notification);
			}

		});
		mDownFile.downFile(url);
	}

	private void notificationInit() {
		Intent intent = new Intent();
		// The progress entry carries an Intent with no action or target, so it only fills the
		// required contentIntent slot.
		PendingIntent pIntent = PendingIntent.getActivity(mContext, 0, intent,
				0);

		mNotificationManager = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotification = new Notification();
		mNotification.icon = R.drawable.icon_logo;
		mNotification.tickerText = "\u5bee\ufffd\ue750\u6d93\u5b2d\u6d47";
		mNotification.contentView = new RemoteViews(mContext.getPackageName(),
				R.layout.notifications_shade_view);
		mNotification.contentIntent = pIntent;
		mNotificationManager.notify(PROGRESS, mNotification);
	}
}
