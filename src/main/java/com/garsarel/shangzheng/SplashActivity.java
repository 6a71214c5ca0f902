/*
 * Shows the launch screen with the app version, then checks for a newer version when a network is
 * connected, or goes straight on when offline. Without an update, the next screen opens no sooner
 * than two seconds after this screen was created: home when the stored login flag is set,
 * otherwise login and register. When the server reports a new version, a non-cancelable dialog
 * offers the update, and the later option appears only if the current version is still supported.
 * Accepting downloads the package with a progress dialog and then opens it with the system
 * installer.
 */
package com.garsarel.shangzheng;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garsarel.shangzheng.bean.VersionCheck;
import com.garsarel.shangzheng.network.DownFile;
import com.garsarel.shangzheng.network.Network;
import com.garsarel.shangzheng.network.NetworkUtils;
import com.garsarel.shangzheng.utils.SharePreferenceUtil;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("InflateParams")
public class SplashActivity extends BaseActivity {
	
	/**
	 * Last version-check response; showUpdataDialog and upData read its change log, support flag
	 * and download url, so they run only after it is set.
	 */
	private VersionCheck mVersionCheck;
	private File mFile;
	private ProgressBar mProgress;
	private TextView mResult;
	private TextView version;
	private long startTime;
	/**
	 * Minimum time the splash stays on screen, in milliseconds.
	 */
	private final static long BEST_TIMES = 2 * 1000;
	/**
	 * Request code passed with the installer intent.
	 */
	private final static int RESULTCODE_UPDATA = 0;

	@Override
	protected void initContentView(Bundle savedInstanceState) {
		setContentView(R.layout.activity_splash);
		version = (TextView) findViewById(R.id.version);
		version.setText("版本号: V " + getVersionName());
		// Taken before the version check, so network time counts toward the two seconds.
		startTime = System.currentTimeMillis();
		initData();
	}
	
	// 读取数据
	private void initData() {
		if( NetworkUtils.isNetworkConnected(mContext)){
			upDataVersion();
		}else{
			enterAppAfterSplash();
		}
	}
	
	/**
	 * Stores the current version name in preferences, then posts platform and version; a
	 * RuntimeException from the post only shows a toast asking for network permission.
	 */
	private void upDataVersion() {
		final String versionName = getVersionName();		
		mApplication.getSpUtil().setVersionName(versionName);
		JSONObject json = new JSONObject();
		try {
			json.put("platform", "android");
			json.put("version", versionName);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try{
			mNetwork.postVersionCheck(json, new responseListener(), new errorListener());
		}catch(RuntimeException e){
			showToast("请打开网络权限");
		}
	}
	
	private Runnable enterAppTask = new Runnable() {
		
		@Override
		public void run() {
			enterApp();
		}
	};
	private final Handler mHandler = new Handler();

	/**
	 * If the check answered after 500 ms, entry is posted 1500 ms later; after 2500 ms it happens
	 * at once.
	 */
	private void enterAppAfterSplash() {
		long endTime = System.currentTimeMillis();
		long timeElapsed = endTime - startTime;
		long timeRemaining = BEST_TIMES - timeElapsed;
		if (timeRemaining <= 0) {
			enterApp();
		} else {
			mHandler.postDelayed(enterAppTask, timeRemaining);
		}
	}
	
	/**
	 * finish removes the splash so back from the next screen does not return here.
	 */
	private void enterApp() {

		SharePreferenceUtil mSharedUtil = MyApplication.getInstance()
				.getSpUtil();
		boolean isLogin = mSharedUtil.isLogin();
		if (isLogin) {
			Intent intent = new Intent(SplashActivity.this, HomeActivity.class);
			startActivity(intent);
		} else {
			Intent intent = new Intent(SplashActivity.this, LoginRegisterActivity.class);
			startActivity(intent);
		}
		finish();
	}

	/**
	 * An empty change log keeps the default message; without is_supported there is no negative
	 * button, and setCancelable(false) blocks back, so the only way on is to update.
	 */
	public void showUpdataDialog() {
		AlertDialog.Builder builer = new AlertDialog.Builder(this);
		builer.setTitle("更新提醒");
		String change_log = "发现新版本，请更新！";
		if (!mVersionCheck.change_log.isEmpty()) {
			change_log = mVersionCheck.change_log;
		}
		builer.setMessage(change_log);
		builer.setPositiveButton("马上更新", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				upData();
			}
		});
		if( mVersionCheck.is_supported ){
			builer.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					enterAppAfterSplash();
				}
			});
		}
		builer.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				finish();
			}
		});
		builer.setCancelable(false);
		builer.show();
	}

	private void upData() {
		// Non-cancelable progress dialog, shown when the download starts.
		final Dialog dialog = new Dialog(this, R.style.customDialog);
		View mDialogView = LayoutInflater.from(this).inflate(R.layout.dialog_updata, null);
		mProgress = (ProgressBar) mDialogView.findViewById(R.id.progress);
		mResult = (TextView) mDialogView.findViewById(R.id.result);
		dialog.setContentView(mDialogView);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		DownFile mDownFile = new DownFile();
		mDownFile.setOnDownFileListener(new DownFile.OnDownFileListener() {

			@Override
			public void onStart() {
				dialog.show();
			}

			@Override
			public void onProgress(int result, int fileSize, int downloadFileSize) {
				// result is used directly as the percentage shown.
				mProgress.setProgress(result);
				mResult.setText(result + "%");
			}

			@Override
			public void onFinish(File file) {
				mFile = file;
				mProgress.setProgress(100);
				mResult.setText(100 + "%");
				// The short delay lets 100% show before the installer opens.
				mHandler.postDelayed(start, 300);
			}
		});
		mDownFile.downFile(mVersionCheck.url);
	}

	private Runnable start = new Runnable() {
		
		@Override
		public void run() {
			// Opens the downloaded file with the package-archive type so the system installer
			// handles it.
			Intent intent = new Intent();
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setAction(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(mFile),
					"application/vnd.android.package-archive");
			startActivityForResult(intent, RESULTCODE_UPDATA);
		}
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULTCODE_UPDATA) {
			finish();
		}
	}	
	
	/**
	 * Falls back to "1.0" when the package info cannot be read.
	 */
	private String getVersionName() {
		PackageManager pm = getPackageManager();
		PackageInfo packageInfo = null;
		String version;
		try {
			packageInfo = pm.getPackageInfo(getPackageName(), 0);
			version = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			version = "1.0";
		}
		return version;
	}
	private class responseListener implements Network.responseVersionCheckListener {
		
		@Override
		public void onResponse(VersionCheck versionCheck) {
			mVersionCheck = versionCheck;
			// has_new chooses between the update dialog and the normal delayed entry.
			if (mVersionCheck.has_new) {
				showUpdataDialog();
			} else {
				enterAppAfterSplash();
			}
		}
	}
	

}
