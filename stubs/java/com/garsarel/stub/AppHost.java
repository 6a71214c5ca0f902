/*
 * launch starts the in-process ExamServer before building the launcher activity; next polls the
 * activity's shadow for the intent it started and builds that activity; click and type act on
 * views found by id, then idle the main looper. await and pause advance the main looper in 50 ms
 * steps with short real sleeps, and await fails after ten seconds of wall-clock time. answered
 * reads Volley's queue by reflection to tell when each sent request has had its response delivered
 * or was cancelled. signIn chains these from launch to the home screen, and print writes only when
 * the host.print property is true.
 */
package com.garsarel.stub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;


import com.android.volley.Request;
import com.garsarel.shangzheng.network.Network;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.time.Duration;
import java.util.Set;

/**
 * STAND-IN for the Android device that runs the app: Robolectric hosts it, with the stand-in
 * exam server on this machine, and this class does what the device and its user do: it starts
 * the launcher activity, shows each screen that the app starts, taps and types. The app's own
 * classes do the rest.
 *
 * Run alone it is the app's start command (see README):
 * it walks from the launcher through log-in to the home screen and prints each screen it reaches.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {

	public interface Condition {
		boolean holds();
	}

	/** The stand-in server on the port that NetworkUtils.HOST names. */
	public static ExamServer server() {
		try {
			return ExamServer.start(Integer.parseInt(System.getProperty("stub.port", "18080")));
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Runs the main looper, letting the device's clock go on, until the condition holds; ten
	 * seconds at most.
	 */
	public static void await(Condition condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.holds()) {
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Whether every request that the app has sent is answered, its answer on its way to the main
	 * looper (where an earlier test's may stay, since the looper is new for each test).
	 */
	public static boolean answered() {
		Object queue = ReflectionHelpers.getStaticField(Network.class, "mQueue");
		if (queue == null) return true;
		Set<Request<?>> requests = ReflectionHelpers.getField(queue, "mCurrentRequests");
		synchronized (requests) {
			for (Request<?> request : requests) {
				if (!request.hasHadResponseDelivered() && !request.isCanceled()) return false;
			}
		}
		return true;
	}

	/** Lets the device's clock and the network go on for a while, as a user waits. */
	public static void pause(int millis) {
		for (int waited = 0; waited < millis; waited += 50) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** Starts the app at its launcher activity, as the device's launcher does. */
	public static Activity launch() {
		server();
		android.content.Context context = RuntimeEnvironment.getApplication();
		return show(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
	}

	/** Creates, starts and shows the activity the intent names. */
	@SuppressWarnings("unchecked")
	public static Activity show(Intent intent) {
		try {
			Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(type, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Waits until the activity starts another one, and shows that one. */
	public static Activity next(final Activity from) {
		final Intent[] started = {null};
		await(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
		return show(started[0]);
	}

	public static void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		if (!view.performClick()) throw new AssertionError("nothing happens on a tap of " + name(activity, id));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Types the text into the view, or into the first text field inside it. */
	public static void type(Activity activity, int id, String text) {
		EditText field = field(activity.findViewById(id));
		field.setText(text);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static EditText field(View view) {
		if (view instanceof EditText) return (EditText) view;
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				EditText field = field(((ViewGroup) view).getChildAt(i));
				if (field != null) return field;
			}
		}
		return null;
	}

	private static String name(Activity activity, int id) {
		return activity.getResources().getResourceEntryName(id);
	}

	/** The texts a screen shows, one per line. */
	public static String texts(View view) {
		StringBuilder texts = new StringBuilder();
		collect(view, texts);
		return texts.toString();
	}

	private static void collect(View view, StringBuilder texts) {
		if (view.getVisibility() != View.VISIBLE) return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0 && !(view instanceof EditText)) {
			texts.append("  ").append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}

	/** Prints the screen's name and texts, when the start command runs. */
	static void print(Activity activity) {
		if (!Boolean.getBoolean("host.print")) return;
		System.out.println(activity.getClass().getSimpleName() + ":");
		System.out.print(texts(activity.getWindow().getDecorView()));
	}

	/**
	 * What a user does from the launcher to the home screen: past the splash and its version
	 * check, "log in" on the landing screen, the account and password, "log in" again.
	 */
	public static Activity signIn(String mobile, String password) {
		Activity splash = launch();
		print(splash);
		Activity landing = next(splash);
		print(landing);
		click(landing, id(landing, "text_login"));
		Activity login = next(landing);
		print(login);
		type(login, id(login, "input_account"), mobile);
		type(login, id(login, "input_password"), password);
		click(login, id(login, "text_login"));
		Activity home = next(login);
		pause(1000);
		await(AppHost::answered);
		print(home);
		return home;
	}

	static int id(Activity activity, String name) {
		return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
	}

	/**
	 * The start: the launcher, the version check, log-in with an account of the stand-in's data,
	 * and the home screen with its pages.
	 */
	@Test
	public void start() {
		Activity home = signIn("13800000001", "123456");
		// the menu, with the user; its written-test item shows the practice page
		click(home, id(home, "btn_menu"));
		pause(500);
		print(home);
		click(home, id(home, "btn1"));
		pause(1000);
		print(home);
	}
}
