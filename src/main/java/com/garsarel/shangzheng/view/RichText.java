/*
 * Renders HTML in the TextView through Html.fromHtml. For each image it supplies an empty
 * placeholder drawable and starts a Picasso load. When a bitmap arrives it goes into its
 * placeholder, narrowed to the text width if wider, and the text is set again so the layout makes
 * room for it. Touches are mapped from the view point to a text offset and then to the ImageSpan
 * there, so a tap on a loaded image reaches the listener.
 */
package com.garsarel.shangzheng.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Html;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

import com.garsarel.shangzheng.network.NetworkUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows an HTML text (font colours, line breaks, images). Images are loaded in the background and
 * appear when they arrive; a tap on a loaded image is passed to the OnImageClickListener.
 */
public class RichText extends TextView {

	private OnImageClickListener mOnImageClickListener;
	/**
	 * Picasso keeps only weak references to its targets, so the loads of the current text are
	 * held here.
	 */
	private List<Target> targets = new ArrayList<Target>();

	public RichText(Context context) {
		super(context);
	}

	public RichText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RichText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setRichText(String html) {
		// Drops the previous text's loads before parsing. fromHtml calls the image getter for each
		// image during parsing, which adds the new loads.
		targets.clear();
		setText(Html.fromHtml(html, imageGetter, null));
	}

	public void setOnImageClickListener(OnImageClickListener listener) {
		mOnImageClickListener = listener;
	}

	/**
	 * Called by fromHtml once per image during parsing. It returns the placeholder at once, with
	 * zero size until its bitmap arrives.
	 */
	private Html.ImageGetter imageGetter = new Html.ImageGetter() {
		@Override
		public Drawable getDrawable(String source) {
			final UrlDrawable drawable = new UrlDrawable();
			// 相对路径的图片在图片服务器上
			String url = Uri.parse(source).getScheme() == null ? NetworkUtils.IMAGE_URL + source : source;
			Target target = new Target() {
				@Override
				public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
					// The width is read when the bitmap arrives, so it is the view's width at that
					// time. Before layout it is 0 or less, and setImage then keeps the image's own
					// size.
					drawable.setImage(new BitmapDrawable(getResources(), bitmap), getWidth() - getTotalPaddingLeft() - getTotalPaddingRight());
					// lays the text out again around the image's new size
					setText(getText());
				}

				@Override
				public void onBitmapFailed(Drawable errorDrawable) {
				}

				@Override
				public void onPrepareLoad(Drawable placeHolderDrawable) {
				}
			};
			targets.add(target);
			Picasso.with(getContext()).load(url).into(target);
			return drawable;
		}
	};

	/**
	 * Takes a touch that falls on a loaded image while a listener is set; other touches are
	 * handled as by any TextView.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		// Both down and up must be taken: returning true on down is what makes this view receive
		// the up that counts as the click.
		if (mOnImageClickListener != null && (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP)) {
			Drawable image = imageAt(event.getX(), event.getY());
			if (image != null) {
				if (action == MotionEvent.ACTION_UP) {
					mOnImageClickListener.imageClicked(image);
				}
				return true;
			}
		}
		return super.onTouchEvent(event);
	}

	private Drawable imageAt(float x, float y) {
		Layout layout = getLayout();
		// Before the first layout, or with text that has no spans, no image can be hit.
		if (layout == null || !(getText() instanceof Spanned)) {
			return null;
		}
		Spanned text = (Spanned) getText();
		// Turns the view point into layout coordinates by removing padding and adding scroll.
		x = x - getTotalPaddingLeft() + getScrollX();
		y = y - getTotalPaddingTop() + getScrollY();
		int line = layout.getLineForVertical((int) y);
		// The offset only names a nearby character, so each span is checked again below against
		// its own line and its horizontal extent. For example, an image starting at x 40 with
		// width 100 is hit for x from 40 to 140.
		int offset = layout.getOffsetForHorizontal(line, x);
		for (ImageSpan span : text.getSpans(offset, offset, ImageSpan.class)) {
			Drawable drawable = span.getDrawable();
			int start = text.getSpanStart(span);
			float left = layout.getPrimaryHorizontal(start);
			// Only placeholders made here count. One not yet loaded has width 0 and a null image,
			// so it never reaches the listener.
			if (drawable instanceof UrlDrawable && layout.getLineForOffset(start) == line
					&& x >= left && x <= left + drawable.getBounds().width()) {
				// Returns the loaded image itself, not the placeholder, with its scaled bounds.
				return ((UrlDrawable) drawable).image;
			}
		}
		return null;
	}

	/**
	 * Stands in the text for an image until it is loaded, then draws it.
	 */
	private static class UrlDrawable extends Drawable {
		private Drawable image;

		/**
		 * Shown at its own size, or narrowed to maxWidth keeping its shape.
		 */
		void setImage(Drawable image, int maxWidth) {
			int width = image.getIntrinsicWidth();
			int height = image.getIntrinsicHeight();
			// For example, a 1000 by 600 image with maxWidth 500 becomes 500 by 300, and integer
			// division rounds the height down. A maxWidth of 0 or less keeps the own size.
			if (maxWidth > 0 && width > maxWidth) {
				height = height * maxWidth / width;
				width = maxWidth;
			}
			image.setBounds(0, 0, width, height);
			// The text layout reads the image size from the placeholder's own bounds, so both sets
			// of bounds are set alike.
			setBounds(0, 0, width, height);
			this.image = image;
		}

		@Override
		public void draw(Canvas canvas) {
			if (image != null) {
				image.draw(canvas);
			}
		}

		@Override
		public void setAlpha(int alpha) {
		}

		@Override
		public void setColorFilter(ColorFilter colorFilter) {
		}

		@Override
		public int getOpacity() {
			// Reported as translucent because nothing is drawn while empty and the loaded image
			// may have transparent parts.
			return PixelFormat.TRANSLUCENT;
		}
	}

	public static interface OnImageClickListener {
		void imageClicked(Drawable drawable);
	}
}
