/*
 * Shows the drawable held by MyApplication in a full-screen ImageView, as a copy and without the
 * status bar, and closes when the image is tapped.
 */
package com.garsarel.shangzheng;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

/**
 * Shows a question image full screen. The image comes through MyApplication.getDrawable(), set by
 * the caller just before it starts this screen; a tap or back closes it.
 */
public class FullScreenImageActivity extends BaseActivity {

	@Override
	protected void initContentView(Bundle savedInstanceState) {
		// FLAG_FULLSCREEN is given as both the value and the mask, so only that one window flag
		// changes, and the status bar stays hidden while this screen shows.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_full_screen_route_map);
		ImageView image = (ImageView) findViewById(R.id.view_zoom_map);
		Drawable drawable = mApplication.getDrawable();
		// A copy: the ImageView sets its own bounds on the drawable, which would change the size of
		// the image still shown in the question text.
		image.setImageDrawable(drawable.getConstantState().newDrawable(getResources()));
		// A tap anywhere on the image ends the screen, the same as the back key.
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
