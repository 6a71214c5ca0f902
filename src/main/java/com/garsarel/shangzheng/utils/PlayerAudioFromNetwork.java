/*
 * Plays one network audio URL with asynchronous preparation and a preparation timeout. setAudioUrl
 * sets the source and resets the player if it was used before. start calls prepareAsync and arms a
 * 10-second timer. When the player is prepared, the timer is cancelled and playback begins with
 * progress reports every 100 ms. If the timer fires first, the player is reset and the listener
 * gets onError. reset returns the player to idle for another URL, while release ends the instance.
 */
package com.garsarel.shangzheng.utils;

import android.annotation.SuppressLint;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;

public class PlayerAudioFromNetwork {
	private MediaPlayer player;
	/**
	 * start does nothing unless the last setAudioUrl call succeeded.
	 */
	boolean setAudioUrlOk;
	private boolean isPlayOld;
	/**
	 * True from a successful setAudioUrl until onPrepared or reset.
	 */
	private boolean isPrepare;//是否准备播放，因为考虑到网络媒体是准备后才播放的
	private boolean isReset;

	public PlayerAudioFromNetwork() {
		if(player == null)
			player = new MediaPlayer();
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			
			@Override
			public void onCompletion(MediaPlayer mp) {
				//此位置释放资源不太好，应该由使用者手动关闭资源
				if(listener != null)
					listener.onStop();				
				mHandler.removeCallbacksAndMessages(null);
			}
		});	
		player.setOnPreparedListener(new PreparedListener());
	}
	
	public boolean isPrepare() {
		return isPrepare;
	}
	
	public void setAudioUrl(String url) {
		setAudioUrlOk = false;
		if(url == null || url.isEmpty()) {
			if(listener != null)
				listener.onError();
			return;
		}
		// MediaPlayer accepts a new data source only from the idle state, so a player that already
		// had one is reset first.
		if(isPlayOld) {
			reset();
		}
		
		try {
			player.setDataSource(url);
			isPlayOld = true;
			isPrepare = true;
			setAudioUrlOk = true;
		} catch (IllegalArgumentException | SecurityException
				| IllegalStateException | IOException e) {
			if(listener != null)
				listener.onError();
		}
	}
	
	public void pause() {
		if(player.isPlaying()) {
			player.pause();
			if(listener != null)
				listener.onPauseing();
			mHandler.removeCallbacksAndMessages(null);
		}
	}
	
	/**
	 * 准备播放，执行后不会马上 开始播放，要等待准备完毕才能开始播放，否则会报异常
	 */
	public void start() {
		
		if(setAudioUrlOk) {
			player.prepareAsync();
			isReset = false;
			mHandler.sendEmptyMessageDelayed(1, 1000);
			// Arms the preparation timeout; PreparedListener cancels it when preparation finishes
			// in time.
			mTimeHandler.sendEmptyMessageDelayed(0, 10 * 1000);
			
			if(listener != null)
				listener.onPrepareing();
		}
	}
	
	public long getTime() {
		return player.getDuration();
	}
	
	public boolean isReset() {
		return isReset;
	}
	
	/**
	 * Called from onPrepared and from switchStartPause, which can also resume playback after a
	 * pause.
	 */
	private void play() {
		player.start();
		if(listener != null)
			listener.onPlaying();//player的准备过程是异步的，此时才准备 千万不要放到start中了，
		mHandler.sendEmptyMessageDelayed(0, 100);
	}
	
	public void switchStartPause() {
		if(player.isPlaying()) {
			pause();
		}else {
			play();
		}
	}	
	
	/**
	 * Stops before reset, clears both handlers and tells the listener that preparation was
	 * cancelled and playback stopped, even if neither was in progress.
	 */
	public void reset() {	
		isReset = true;
		isPrepare = false;
		player.stop();//reset要放在stop后面
		player.reset();
		// the progress of the track and the timeout of its preparation end with it
		mHandler.removeCallbacksAndMessages(null);
		mTimeHandler.removeCallbacksAndMessages(null);
		if(listener != null) {
			listener.onCancelPrepare();//这里通知取消其实并不友好，因为这只是手动reset的一种方法，但是也是在最底层的回调，被上层无法识别，所以很可能会有误差。
			listener.onStop();
		}
	}
	
	public void release() {
		if(player.isPlaying())
			player.stop();
		player.release();
		// The listener is cleared first, so release sends no callbacks.
		listener = null;
		
		mTimeHandler.removeCallbacksAndMessages(null);
		mHandler.removeCallbacksAndMessages(null);
		mHandler = null;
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
			// Only what 0 is handled; other messages are ignored.
			switch (msg.what) {
			case 0:
				int CurrentTime = player.getCurrentPosition();
				if(listener != null)
					listener.onProgress(CurrentTime);
				
				// Reposts itself every 100 ms until pause, completion, reset or release clears the
				// queue.
				mHandler.sendEmptyMessageDelayed(0, 100);
				break;
			}
			
		}
	};
	
	// 准备超时处理
	@SuppressLint("HandlerLeak")
	private Handler mTimeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// reset already sends onCancelPrepare and onStop, so the listener gets those before
			// this onError.
			reset();
			//由于上面的停止了（不用考虑是否播放），所以也要停止准备
			if(listener != null)
				listener.onError();
		}
	};
	
	public interface OnAudioStateListener{
		/**开始准备*/
		public void onPrepareing();
		/**开始播放*/
		public void onPlaying();
		/**结束播放*/
		public void onStop();
		/**取消准备*/
		public void onCancelPrepare();
		
		public void onProgress(int position);
		
		public void onPauseing();
		
		/**出错，异常或者文件找不到*/
		public void onError();		
		
		/**准备工作完毕 可以开始播放音频了*/
		public void onPrepareFinish();
	}
	
	private final class PreparedListener implements MediaPlayer.OnPreparedListener{
		@Override
		public void onPrepared(MediaPlayer mp) {
			// Stops the timeout first so it cannot reset a player that is about to play.
			mTimeHandler.removeCallbacksAndMessages(null);
			if(listener != null)
				listener.onPrepareFinish();
			isPrepare = false;
			play();
		}
	}
}
