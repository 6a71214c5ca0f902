package com.garsarel.shangzheng;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.garsarel.stub.ExamServer;

import java.io.IOException;

/**
 * What the tests share: the stand-in server on the port that NetworkUtils.HOST names, and a
 * wait that runs the main looper until the app has what a request brought back.
 */
public class TestSupport {

	public interface Condition {
		boolean holds();
	}

	public static ExamServer server() {
		try {
			return ExamServer.start(Integer.parseInt(System.getProperty("stub.port", "18080")));
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Runs the main looper until the condition holds, for ten seconds at most. */
	public static void await(Condition condition) {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.holds()) return;
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
		throw new AssertionError("timed out");
	}
}
