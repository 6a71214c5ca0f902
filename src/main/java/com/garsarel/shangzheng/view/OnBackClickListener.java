/*
 * Click listener that makes its context's Activity handle back; the context is held weakly so the
 * listener does not keep it alive, and nothing happens once it is collected or if it is not an
 * Activity.
 */
package com.garsarel.shangzheng.view;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import java.lang.ref.WeakReference;

public class OnBackClickListener implements android.view.View.OnClickListener {

    WeakReference<Context> contextRef;

    public OnBackClickListener(Context context) {
        contextRef = new WeakReference<Context>(context);
    }

    @Override
    public void onClick(View v) {
        Context context = contextRef.get();
        if (context != null && context instanceof Activity) {
            ((Activity) context).onBackPressed();
        }
    }
}
