/*
 * Lets the user edit a nickname passed in the "nickname" extra and returns it as "nickname_ok"
 * with RESULT_OK. Length is counted with characters above 0xFF weighing two. Typing past 16 units
 * cuts the text back to the longest prefix that fits. On commit, blank input and text that fails
 * checkAccountMark show a toast, and the screen stays open.
 */
package com.garsarel.shangzheng;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.regex.Pattern;

/**
 * 设置个人昵称
 */
public class SettingNicknameActivity extends BaseActivity {

	private static final String TAG = "SettingNicknameActivity";
	private ImageView clear ;
	private EditText etNickname ;
	private TextView commit ;
	private String mNickname;

	private Intent intent;
	
	@Override
	protected void initContentView(Bundle savedInstanceState) {
		setContentView(R.layout.activity_setting_nickname);
		intent = getIntent();
		mNickname = intent.getStringExtra("nickname");
		initView();
	}

	private void initView() {
		clear = (ImageView) findViewById(R.id.clear);
		etNickname = (EditText) findViewById(R.id.et_nickname);
		commit = (TextView) findViewById(R.id.commit);

		// The clear button shows only when there is a starting nickname.
		if (!mNickname.isEmpty()) {
			clear.setVisibility(View.VISIBLE);
			etNickname.setText(mNickname);
		} else {
			clear.setVisibility(View.GONE);
		}

		// Puts the cursor at the end of any preset text.
		etNickname.setSelection(etNickname.getText().length());
		etNickname.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
				// Setting the cut text here starts this watcher again; the shorter text then takes
				// the last branch and shows the clear button.
				int textlen = stringLength(s.toString());
				if (textlen == 0) {
					clear.setVisibility(View.GONE);
				} else if (textlen > 16) {
					String text = subString(s.toString());
					etNickname.setText(text);
					etNickname.setSelection(text.length());
					Toast.makeText(mContext, "最多16个字符", Toast.LENGTH_SHORT).show();
				} else {
					clear.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		clear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				etNickname.setText("");
			}
		});

		commit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String nickname = etNickname.getEditableText().toString().trim();
				if (!nickname.isEmpty()) {
					// 非空检查
					if (checkAccountMark(nickname)) {
						// The launching Intent is reused to carry the result back.
						intent.putExtra("nickname_ok", nickname);
						setResult(RESULT_OK, intent);
						finish();
					} else {
						Toast.makeText(mContext, "不能含有特殊字符", Toast.LENGTH_SHORT)
								.show();
					}
				} else {
					Toast.makeText(mContext, "请输入昵称", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * 特殊字符检查
	 */
	public boolean checkAccountMark(String account) {

		// The input passes if it consists entirely of characters from this punctuation class, or
		// entirely of the letters, digits and CJK range in zhAndEn.
		String zh = "^[，。？：；‘’！“”—……、|(－{2})|(（）)|(【】)|({})|(《》)|(～)|(￥)!@#$%^&*~`<>,./?;:'\\\"\\\\]+$";
		String zhAndEn = "^[a-zA-Z0-9\\u4e00-\\u9fa5]+$";

		Pattern patternZhAndEn = Pattern.compile(zhAndEn);
		Pattern patternZh = Pattern.compile(zh);

		// Pattern.matches tests the whole string; mixing letters with punctuation fails both
		// patterns.
		if (Pattern.matches(zhAndEn, account)
				|| Pattern.matches(zh, account)) {
			return true;
		}
		return false;
	}

	/**
	 * 判断字符串长度 一个汉字相当于两个字符
	 */
	public int stringLength(String value) {
		int valueLength = 0;
		// Any char outside 0x00–0xFF counts as two units, so "ab中" gives 1 + 1 + 2 = 4.
		String chinese = "[^\\x00-\\xff]";
		Pattern pa = Pattern.compile(chinese);
		char[] chars = value.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			// Each Java char is tested on its own, so a surrogate pair counts as two chars of two
			// units each.
			if (pa.matcher(String.valueOf(chars[i])).find()) {
				valueLength = valueLength + 2;
			} else {
				valueLength++;
			}
		}
		return valueLength;
	}

	/**
	 * 截取不超过16个字符长度的前缀，一个汉字相当于两个字符
	 */
	public String subString(String value) {
		String newstring = "";
		int valueLength = 0;
		String chinese = "[^\\x00-\\xff]";
		Pattern pa = Pattern.compile(chinese);
		char[] chars = value.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			if (pa.matcher(String.valueOf(chars[i])).find()) {
				valueLength = valueLength + 2;
			} else {
				valueLength++;
			}

			// The char that would push the count past 16 is dropped with all after it, so 15 ASCII
			// chars followed by "中" give 17 and keep only the 15.
			if (valueLength > 16) {
				break;
			}
			newstring = newstring + chars[i];
		}
		return newstring;
	}
}
