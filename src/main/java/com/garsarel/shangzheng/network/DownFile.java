/*
 * Downloads a URL into a fixed file under the external storage Download folder on a background
 * thread, and reports start, progress and finish to one listener. Callbacks are posted through a
 * Handler bound to the thread that built the object, so they run on that thread. A progress timer
 * reposts itself every SPACE ms until isPause turns true. That happens after the last byte is
 * written, or when the download throws an IOException.
 */
package com.garsarel.shangzheng.network;

import android.os.Environment;
import android.os.Handler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class DownFile {
    private OnDownFileListener onDownFileListener;
    /**
     * Progress polling interval in milliseconds, used by every postDelayed of the timer.
     */
    private int SPACE = 100;
    private int fileSize;
    private int downLoadFileSize;
    private String path = Environment.getExternalStorageDirectory() + "/Download/shangzheng.apk";
    /**
     * Written by the download thread and read on the Handler thread, hence volatile; true stops
     * the progress timer.
     */
    private volatile boolean isPause;

    private final Handler mHandler = new Handler();


    private Runnable mUpdateProgressTimer = new Runnable() {
        public void run() {
            updateProgress();

        }
    };

    private Runnable start = new Runnable() {
        public void run() {
            if (onDownFileListener != null) {
                onDownFileListener.onStart();
            }
        }
    };

    private Runnable finish = new Runnable() {
        public void run() {
            File file = new File(path);
            if (onDownFileListener != null) {
                onDownFileListener.onFinish(file);
            }
        }
    };

    private void updateProgress() {
        if (!isPause) {
            // Widened to long before multiplying: 30,000,000 of 60,000,000 bytes gives
            // 3,000,000,000, past int range, then 50. fileSize is above zero here because
            // down_file throws before starting the timer otherwise.
            int result = (int) ((long) downLoadFileSize * 100 / fileSize);
            if (onDownFileListener != null) {
                onDownFileListener.onProgress(result, fileSize, downLoadFileSize);
            }
            mHandler.postDelayed(mUpdateProgressTimer, SPACE);
        }
    }

    /**
     * @param url 网络地址
     */
    public void downFile(final String url) {
        isPause = false;
        new Thread() {
            public void run() {
                try {
                    down_file(url);
                } catch (IOException e) {
                    isPause = true;
                    e.printStackTrace();
                }
            }
        }.start();
    }

    public interface OnDownFileListener {
        void onFinish(File file);

        void onStart();

        void onProgress(int rate, int fileSize, int downloadFileSize);
    }




    private void down_file(String url) throws IOException {
        // 开始下载文件
        URL myURL = new URL(url);

        mHandler.postDelayed(start, 0);
        URLConnection conn = myURL.openConnection();
        conn.setReadTimeout(10000);

        conn.setDoInput(true);
        conn.connect();
        InputStream is = conn.getInputStream();
        fileSize = conn.getContentLength();// 根据响应获取文件大小
        // A missing length (-1) or zero ends the download before any file is opened or progress is
        // posted, though onStart has already been posted.
        if (fileSize <= 0) throw new IOException("无法获知文件大小 ");
        if (is == null) throw new RuntimeException("stream is null");
        FileOutputStream fos = new FileOutputStream(path);

        // 把数据存入路径+文件名
        byte buf[] = new byte[8192];
        downLoadFileSize = 0;
        mHandler.postDelayed(mUpdateProgressTimer, SPACE);
        while (true) {
            int numread = is.read(buf);
            if (numread == -1) break;
            fos.write(buf, 0, numread);
            downLoadFileSize += numread;
        }
        //下载完成
        isPause = true;
        // Any timer tick still queued sees isPause already true and does nothing, so finish is the
        // last callback.
        mHandler.postDelayed(finish, 0);

        try {
            fos.close();
            is.close();
        } catch (Exception ex) {

        }

    }

    public void setOnDownFileListener(
            OnDownFileListener onDownFileListener) {
        this.onDownFileListener = onDownFileListener;
    }
}
