/*
 * Records microphone audio that can be paused and resumed. Each start writes a new AMR-NB segment
 * file on external storage, and each pause stops and releases the MediaRecorder and queues that
 * segment. stopRecord joins the segments into filePath and returns the total recorded
 * milliseconds; cancelRecord deletes them instead. While recording, updateMicStatus reposts itself
 * every 100 ms to report the level and the elapsed time to an optional listener.
 */
package com.garsarel.shangzheng.utils;

import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Handler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;

/*
 * 录音类，可用于不同页面
 */
public class MyMediaRecorder {
	private MediaRecorder mMediaRecorder;
	
	//页面指定文件存放地址
	private String filePath;
	/**
	 * Milliseconds summed over completed segments; the running segment is added from startTime.
	 */
	private long time;//累计的录音时长
	private ArrayList<String> tempFileList = new ArrayList<>();//存储已存好的amr文件地址
	private int recordIndex;
	private String path;//当前文件名路径
	
	// 声音的真实录音时间
	private long endTime;
	private long startTime;
	private  boolean isStop;
	private boolean isStart;
	// 控制录音暂停还是开启
	private boolean isPause = false;
	private final Handler mHandler = new Handler();
	private Runnable mUpdateMicStatusTimer = new Runnable() {
		public void run() {
			updateMicStatus();
		}
	};
	/**
	 * Amplitudes are divided by BASE before the decibel step; SPACE is the polling delay in
	 * milliseconds.
	 */
	private int BASE = 600;
	private int SPACE = 100;// 间隔取样时间

	public MyMediaRecorder(String filePath) {
		this.filePath = filePath;
		tempFileList.clear();
		if (mMediaRecorder == null)
			mMediaRecorder = new MediaRecorder();
	}
	
	/**
	 * 1000 * 60 * 10 ms, so each segment is capped at ten minutes.
	 */
	public static final int MAX_LENGTH = 1000 * 60 * 10;

	/**
	 * 开启录音
	 */
	public void startRecord() {
		isStop = false;
		isPause = false;
		isStart = true;
		// recordIndex grows on every start, so segments get separate names: luyin0.amr,
		// luyin1.amr, and so on.
		path = Environment.getExternalStorageDirectory() + "/luyin" + recordIndex + ".amr";
		recordIndex++;
		
		//如果是暂停录音后继续录音，则从开始状态变到暂停状态，mMediaRecorder已经释放了，所以必须再一次重新new，千万不能省略！
		if (mMediaRecorder == null)
			mMediaRecorder = new MediaRecorder();
		try {
			mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			mMediaRecorder.setOutputFile(path);
			mMediaRecorder.setMaxDuration(MAX_LENGTH);
			mMediaRecorder.prepare();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		mMediaRecorder.start();
		startTime = System.currentTimeMillis(); 
		
		// Starts the level polling loop, which ends once the recorder is paused or released.
		updateMicStatus();
	}
	
	/**
	 * 暂停录音
	 */
	public void pauseRecord(){
		// Only a running recording can be paused, so repeated pause calls do not add a segment
		// twice.
		if(!isPause && isStart) {
			isPause = true;
			isStart = false;//状态是未开始录音
			if (mMediaRecorder != null) {
				endTime = System.currentTimeMillis(); 
				mMediaRecorder.stop();
				//这两句一定要加上
				mMediaRecorder.reset();
				mMediaRecorder.release();
				mMediaRecorder = null;
				// For example, a segment started at 1000 ms and stopped at 4000 ms adds 3000 to
				// time.
				time = time + endTime - startTime;
				tempFileList.add(path);
			} 
		}
		// Since isPause is now true, this call reports nothing and posts nothing, so polling
		// stops.
		updateMicStatus();
	}
	
	/**
	 * 放弃录音，有暂停，取消暂停都有存储一份录音文件
	 */
	public void cancelRecord(){
		// Cancel drops the time counted so far and deletes every segment without merging.
		time = 0;
		// When paused, the last segment was already stopped and queued by pauseRecord, so only a
		// running recorder is stopped here.
		if(!isPause) {
			if (mMediaRecorder != null) {
				endTime = System.currentTimeMillis(); 
				mMediaRecorder.stop();
				mMediaRecorder.reset();
				mMediaRecorder.release();
				mMediaRecorder = null;
				tempFileList.add(path);
			} 
		} 
		deleteTempFile();
	}
	
	public boolean isStop() {
		return isStop;
	}
	
	/**
	 * 结束录音，合成录音文件并返回录音总时长
	 */
	public long stopRecord() {
		isStop = true;
		// After a pause, the recorder is already released and its segment queued, so stopping it
		// again is skipped.
		if(!isPause) {//防止先暂停后点结束录音这种情况发生
			if (mMediaRecorder != null) {
				endTime = System.currentTimeMillis(); 
				mMediaRecorder.stop();
				//这两句一定要加上
				mMediaRecorder.reset();
				mMediaRecorder.release();
				mMediaRecorder = null;
				time = time + endTime - startTime;
				tempFileList.add(path);
			} 
		}
		// time is reset before merging so the next recording starts from zero.
		long totalTime = time;
		time = 0;
		uniteAMRFile();
		return totalTime;
	}
	
	private void updateMicStatus() {
		if(!isPause && mMediaRecorder != null) { 
			// For example, amplitude 6000 gives ratio 10, 20 * log10(10) = 20 dB and value 20 / 5
			// = 4. A ratio of 0 gives log10 = -Infinity, which casts to a large negative int, so
			// value is clamped to 0.
			int ratio = mMediaRecorder.getMaxAmplitude() / BASE;
			int db = (int) (20 * Math.log10(Math.abs(ratio)));
			int value = db/5;
			if(value < 0)
				value = 0;
			//也可以由这里算出进度
			long timeSum = time + System.currentTimeMillis() - startTime;
			if(soundAmplitudeListen != null) 
				soundAmplitudeListen.amplitude(ratio, db, value, timeSum);
			mHandler.postDelayed(mUpdateMicStatusTimer, SPACE);
		}
	}
	
	private SoundAmplitudeListen soundAmplitudeListen;
	public void setSoundAmplitudeListen(SoundAmplitudeListen soundAmplitudeListen) {
		this.soundAmplitudeListen = soundAmplitudeListen;
	}
	public interface SoundAmplitudeListen {
		/**
		 * @param ratio 原参数
		 * @param db 分贝
		 * @param value 档位
		 * @param time 音频时长毫秒数
		 */
		public void amplitude(int ratio,int db,int value,long time);
	}

	//长时间的短语音合成一个长语音 每句话要建立一个amr文件
	private void uniteAMRFile() {
        try {
        	File unitedFile = new File(filePath);
            FileOutputStream fos = new FileOutputStream(unitedFile);
            RandomAccessFile ra = null;
            // Segments are appended in recording order. Every file after the first starts reading
            // at byte 6, so only one header ends up in the output.
            for(int i=0;i<tempFileList.size(); i++){
                ra = new RandomAccessFile(tempFileList.get(i), "r");
                if(i!=0){
                    // 跳过后续文件的AMR文件头
                    ra.seek(6);
                }
                byte[] buffer = new byte[8192];
                int len = 0;
                while((len = ra.read(buffer)) != -1) {
                    fos.write(buffer, 0, len);
                }
             }
            ra.close();
            fos.close();
            // Segment files are deleted only after a successful merge; an exception is swallowed
            // and leaves them on disk.
            deleteTempFile();
        } catch (Exception e) {
        }
    }
	
    /**
     * 删除所有临时文件
     */
    private void deleteTempFile(){
        for (String path : tempFileList) {
        	File file = new File(path);
        	file.delete();
        }
        // the next recording's segments start a new list
        tempFileList.clear();
    }
}
