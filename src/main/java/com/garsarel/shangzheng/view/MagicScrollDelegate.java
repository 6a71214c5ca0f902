/*
 * Keeps a list of magic views without duplicates and, on each scroll notification, starts every
 * one that still needs magic and whose on-screen part is tall enough.
 */
package com.garsarel.shangzheng.view;

import android.graphics.Rect;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class MagicScrollDelegate {

	public static final int SCROLL_DIFF = 5;

	private List<IMagicView> magics;

	private Rect rect;

	public MagicScrollDelegate() {
		magics = new ArrayList<IMagicView>();
		rect = new Rect();
	}

	public void addMagic(IMagicView view) {
		if (!magics.contains(view)) {
			magics.add(view);
		}
	}

	public void onScrollChanged() {
		for (IMagicView magic : magics) {
			View view = magic.getView();
			// With a measured height of 60 and showMagicEarly 0, all 60 pixels must be visible; a
			// return of 10 would allow 50.
			if (magic.needMagic() && view.getGlobalVisibleRect(rect)
					&& rect.height() >= view.getMeasuredHeight() - magic.showMagicEarly()) {
				magic.startMagic();
			}
		}
	}
}
