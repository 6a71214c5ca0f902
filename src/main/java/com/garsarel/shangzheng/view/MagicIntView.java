/*
 * A TextView that shows an integer by counting up to it from 0 in steps posted through a Handler,
 * or shows ? for NUMBER_UNKNOWN. render starts the count and stores the final value in number,
 * which each handler step reads as its stop point. A render without magic also keeps targetNumber,
 * which needMagic reports and startMagic clears.
 */
package com.garsarel.shangzheng.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

public class MagicIntView extends TextView implements IMagicView {

	public static int NUMBER_UNKNOWN = -1;
	public static String TEXT_UNKNOWN = "?";

	private int delay;

	private AnimHandler handler;
	private Integer number;

	private int slot;
	private Integer targetNumber;

	public MagicIntView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	public MagicIntView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public MagicIntView(Context context) {
		super(context);
		init();
	}

	private void init() {
		handler = new AnimHandler();
		setText("0");
	}

	private void render(int number, int animTime, boolean magic) {
		if (!magic) {
			// A non-magic render records the target, so needMagic reports true until startMagic,
			// which counts again only to a target other than the number shown.
			targetNumber = number;
		}
		if (number == NUMBER_UNKNOWN) {
			handler.clear();
			setText(TEXT_UNKNOWN);
			setNumber(NUMBER_UNKNOWN);
		} else {
			// Clearing pending steps first stops an earlier count from writing into the text.
			// setNumber can run after startAnim because the first step is delayed and reads number
			// only when it fires.
			handler.clear();
			startAnim(0, number, animTime);
			setNumber(number);
		}
	}

	private void renderNumber(int number) {
		setText(String.valueOf(number));
	}

	private void setNumber(int number) {
		this.number = number;
	}

	private void startAnim(int from, int to, int timeMills) {
		// A target of 0 or below needs no count and is written directly.
		if (to <= from) {
			renderNumber(to);
		} else {
			int delta = to - from;
			// With animTime 1 the budget is 800 ms. For a delta of 10, each step waits 80 ms and
			// adds 1. For a delta of 100, the wait is raised to 25 ms and the step becomes
			// round(25*100/800) = 3, giving about 34 steps.
			float mills = timeMills * 800;
			int delay = Math.round(mills / delta);
			if (delay < 25)
				delay = 25;
			int slot = Math.round(delay * delta / 800.0f);
			if (slot < 1) {
				slot = 1;
			}
			this.delay = delay;
			this.slot = slot;
			handler.sendAnimMessage(from);
		}
	}

	@Override
	public View getView() {
		return this;
	}

	@Override
	public boolean needMagic() {
		return targetNumber != null;
	}

	public void render(int number) {
		render(number, true);
	}

	public void render(int number, boolean magic) {
		render(number, 1, magic);
	}

	public void renderWithoutMagic(int number) {
		// Only the text changes; number and targetNumber keep their values.
		renderNumber(number);
	}

	@Override
	public int showMagicEarly() {
		// 0 makes the delegate require the view's full measured height to be on screen.
		return 0;
	}

	@Override
	public void startMagic() {
		if (needMagic() && !targetNumber.equals(number)) {
			render(targetNumber, true);
		}
		targetNumber = null;
	}

	private class AnimHandler extends Handler {

		public static final int MSG_ANIM = 0;

		public void clear() {
			removeMessages(MSG_ANIM);
		}

		@Override
		public void handleMessage(Message msg) {
			int number = (Integer) msg.obj;
			renderNumber(number);
			if (number >= MagicIntView.this.number) {
				clear();
			} else {
				number += slot;
				if (number > MagicIntView.this.number) {
					number = MagicIntView.this.number;
				}
				sendAnimMessage(number);
				super.handleMessage(msg);
			}
		}

		public void sendAnimMessage(int number) {
			sendMessageDelayed(obtainMessage(MSG_ANIM, number), delay);
		}

	}

}
