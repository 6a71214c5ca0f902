/*
 * Checks RichText: HTML with font colours and <br> becomes spanned text, and <img> tags become
 * ImageSpans whose pictures Picasso loads. Relative sources are loaded under
 * NetworkUtils.IMAGE_URL and absolute ones as written, and a tap on a loaded picture passes its
 * drawable to the listener. setUp swaps Picasso's global instance for one whose request handler
 * answers every http address with a 40 x 30 bitmap and records the address. tearDown restores the
 * earlier instance and shuts the test's one down. waitForImages advances the main looper until
 * every image span has a nonzero width.
 */
package com.garsarel.shangzheng.view;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.ViewGroup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.garsarel.shangzheng.network.NetworkUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RichTextTest {

    /** Picasso.with's instance: this test puts its own in for each test and the earlier one back after. */
    private static Field singleton;

    /**
     * Synchronized because Picasso runs load on its own worker threads while the test thread reads
     * the list.
     */
    private final List<String> requested = Collections.synchronizedList(new ArrayList<String>());
    private Picasso picasso;
    /**
     * The singleton found before setUp, possibly null, which tearDown puts back.
     */
    private Object previousPicasso;

    private Activity activity;
    private RichText richText;
    private List<Drawable> clicked = new ArrayList<Drawable>();

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // serves a 40 x 30 image for every http address, and notes which were asked for
        picasso = new Picasso.Builder(activity.getApplicationContext())
                .addRequestHandler(new RequestHandler() {
                    @Override
                    public boolean canHandleRequest(Request data) {
                        return "http".equals(data.uri.getScheme());
                    }

                    @Override
                    public Result load(Request request, int networkPolicy) {
                        requested.add(request.uri.toString());
                        return new Result(Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888),
                                Picasso.LoadedFrom.NETWORK);
                    }
                }).build();
        // The reflective Field is looked up once and kept in the static field for all later tests.
        if (singleton == null) {
            singleton = Picasso.class.getDeclaredField("singleton");
            singleton.setAccessible(true);
        }
        previousPicasso = singleton.get(null);
        // Installed before RichText is built, so any Picasso.with call the view makes returns this
        // instance.
        singleton.set(null, picasso);
        richText = new RichText(activity);
        activity.setContentView(richText, new ViewGroup.LayoutParams(300, ViewGroup.LayoutParams.WRAP_CONTENT));
        richText.setOnImageClickListener(new RichText.OnImageClickListener() {
            @Override
            public void imageClicked(Drawable drawable) {
                clicked.add(drawable);
            }
        });
    }

    @After
    public void tearDown() throws Exception {
        singleton.set(null, previousPicasso);
        // The singleton is restored first because Picasso refuses to shut down its singleton
        // instance; this stops the test instance's worker threads.
        picasso.shutdown();
    }

    private ImageSpan[] images() {
        Spanned text = (Spanned) richText.getText();
        return text.getSpans(0, text.length(), ImageSpan.class);
    }

    /**
     * Up to 300 rounds, each advancing looper time by 100 ms and then sleeping 20 ms of real time
     * so Picasso's threads can finish. A span counts as loaded once its drawable's bounds are
     * wider than 0, and the test fails if that never happens.
     */
    private void waitForImages() throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            boolean loaded = true;
            for (ImageSpan span : images()) {
                // With no image spans the loop does not run and loaded stays true, so the wait
                // returns at once.
                loaded &= span.getDrawable().getBounds().width() > 0;
            }
            if (loaded) {
                return;
            }
            Thread.sleep(20);
        }
        fail("images not loaded");
    }

    private void tap(float x, float y) {
        long t = SystemClock.uptimeMillis();
        richText.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        richText.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void showsColoursAndLineBreaks() {
        richText.setRichText("<font color='#0099ff'>(单选)</font>题干<br>第二行");

        Spanned text = (Spanned) richText.getText();
        assertEquals("(单选)题干\n第二行", text.toString());
        // Asks only for spans touching the first four characters, (单选); finding one colour span
        // that ends at 4 shows the colour covers exactly that text.
        ForegroundColorSpan[] colours = text.getSpans(0, 4, ForegroundColorSpan.class);
        assertEquals(1, colours.length);
        // The colour #0099ff with full alpha added.
        assertEquals(0xff0099ff, colours[0].getForegroundColor());
        assertEquals(4, text.getSpanEnd(colours[0]));
    }

    @Test
    public void aTapOnALoadedImageReachesTheListenerAndOneOnTheTextDoesNot() throws InterruptedException {
        richText.setRichText("题干<img src='pic/1.png'>后文");
        waitForImages();
        shadowOf(Looper.getMainLooper()).idle();

        // The relative src pic/1.png is prefixed with NetworkUtils.IMAGE_URL and requested exactly
        // once.
        assertEquals(Collections.singletonList(NetworkUtils.IMAGE_URL + "pic/1.png"), requested);
        ImageSpan image = images()[0];
        Layout layout = richText.getLayout();
        int start = ((Spanned) richText.getText()).getSpanStart(image);
        float left = richText.getTotalPaddingLeft() + layout.getPrimaryHorizontal(start);
        // 10 pixels above the bottom of the first line, in view coordinates, so the tap stays
        // within that line.
        float top = richText.getTotalPaddingTop() + layout.getLineBottom(0) - 10;

        // At the line's left edge, over the text 题干, where no image is drawn.
        tap(richText.getTotalPaddingLeft() + 1, top);
        assertTrue(clicked.isEmpty());

        // 20 pixels right of where the image span starts, so the tap lands on the picture.
        tap(left + 20, top);
        assertEquals(1, clicked.size());
        // The listener receives the loaded drawable, whose intrinsic size is that of the 40 x 30
        // bitmap from the handler.
        assertEquals(40, clicked.get(0).getIntrinsicWidth());
        assertEquals(30, clicked.get(0).getIntrinsicHeight());
    }

    @Test
    public void anAbsoluteImageAddressIsLoadedAsItIs() throws InterruptedException {
        richText.setRichText("<img src='http://img.example/a.png'>");
        waitForImages();

        assertEquals(Collections.singletonList("http://img.example/a.png"), requested);
    }
}
