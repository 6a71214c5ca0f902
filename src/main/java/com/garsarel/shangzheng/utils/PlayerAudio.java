/*
 * Wraps a MediaPlayer for one local or remote audio source, prepared synchronously by setAudioUrl
 * before start. start plays and begins progress reports, the first after 800 ms and then every 500
 * ms, through a Handler. Pause, completion and stop end those reports. At completion the player is
 * stopped and prepared again so it can start over. stop releases the player and drops the handler,
 * so an instance cannot be used again after it.
 */
package com.garsarel.shangzheng.utils;

import android.annotation.SuppressLint;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;

public class PlayerAudio {
	private MediaPlayer player;

	public PlayerAudio() {
		player = new MediaPlayer();
		player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				//出现-38的错误是正常的，因为创建时仅仅指定player，但是没有指定路径，所以创建时会报错，但是不会影响正常的使用。
				if(what != -38 && listener != null)
					listener.onError();
				return true;
			}
		});
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			
			@Override
			public void onCompletion(MediaPlayer mp) {
				//此位置释放资源不太好，应该由使用者手动关闭资源
				player.stop();	
				try {
					player.prepare();
				} catch (IOException e) {
					e.printStackTrace();
				}
				if(listener != null)
					listener.onStop();				
				// Clears the pending progress tick so no further onProgress calls follow the
				// onStop.
				mHandler.removeCallbacksAndMessages(null);
			}
		});		
	}
	
	public void setAudioUrl(String url) {
		try {
			player.setDataSource(url == null ? "" : url);
			player.prepare();
		} catch (IllegalArgumentException | SecurityException
				| IllegalStateException | IOException e) {
			e.printStackTrace();
		}
	}
	
	public void pause() {
		player.pause();
		if(listener != null)
			listener.onPauseing();
		mHandler.removeCallbacksAndMessages(null);
	}
	
	/**
	 * Toggles on the player's real state, not on a stored flag.
	 */
	public void switchStartPause() {
		if(isPlaying()) {
			pause();
		}else {
			start();
		}
	}
	
	public void stop() {
		if(player.isPlaying())
			player.stop();
		player.release();
		if(listener != null)
			listener.onStop();
		
		mHandler.removeCallbacksAndMessages(null);
		// After this, start or pause would fail on the null handler.
		mHandler = null;
	}
	
	public void start() {
		player.start();
		if(listener != null)
			listener.onPlaying();
		
		// The first tick comes after 800 ms; handleMessage then repeats every 500 ms.
		mHandler.sendEmptyMessageDelayed(0, 800);
	}
	
	public boolean isPlaying() {
		return player.isPlaying();
	}
	
	private OnAudioStateListener listener;
	public void setOnAudioStateListener(OnAudioStateListener listener) {
		this.listener = listener;
	}
	
	// 定时回报播放进度
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int CurrentTime = player.getCurrentPosition();
			if(listener != null)
				listener.onProgress(CurrentTime);
			
			mHandler.sendEmptyMessageDelayed(0, 500);
		}
	};
	
	public interface OnAudioStateListener{
		/**开始播放*/
		public void onPlaying();
		/**结束播放*/
		public void onStop();
		
		public void onProgress(int position);
		
		public void onPauseing();
		
		/**出错，异常或者文件找不到*/
		public void onError();		
	}
}
