/*
 * Shows the about screen: a version label read from shared preferences, and a logo and a tip text
 * that both copy a fixed account name to the clipboard when long-pressed.
 */
package com.garsarel.shangzheng;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class AboutActivity extends BaseActivity {

    private TextView aboutVersion;
    private ImageView mLogo;
    private TextView mTip;

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_about);

        aboutVersion = (TextView) findViewById(R.id.about_version);
        String versionName = mApplication.getSpUtil().getVersionName();
        // An empty or missing stored version falls back to the hard-coded "1.1.0", so the label
        // always shows some version.
        if (TextUtils.isEmpty(versionName))
            versionName = "1.1.0";
        aboutVersion.setText("版本号: V " + versionName);

        mLogo = (ImageView) findViewById(R.id.about_logo);
        mLogo.setLongClickable(true);
        mLogo.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                copy();
                // Returning true consumes the long press, so no ordinary click is delivered for
                // the same touch.
                return true;
            }
        });
        mTip = (TextView) findViewById(R.id.abort_tip);
        mTip.setLongClickable(true);
        mTip.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                copy();
                return true;
            }
        });
    }

    public void copy() {
        // Uses the application context that BaseActivity stores, then confirms with a toast that
        // names the copied text.
        ClipboardManager cm = (ClipboardManager) mContext
                .getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setText("sample_account");
        showToast("sample_account 已经复制,请到微信中搜索并添加.");
    }
}
