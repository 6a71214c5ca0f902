/*
 * Shows a reference answer: titles the back bar and renders the "solution" Intent extra as rich
 * text, with no further interaction.
 */
package com.garsarel.shangzheng;

import android.content.Intent;
import android.os.Bundle;

import com.garsarel.shangzheng.view.BackBar;
import com.garsarel.shangzheng.view.RichText;

public class ReferenceAnswerActivity extends BaseActivity {

	@Override
	protected void initContentView(Bundle savedInstanceState) {
		setContentView(R.layout.activity_reference_answer);
		BackBar mBackBar = (BackBar) findViewById(R.id.title_bar);
		mBackBar.setTitle("参考答案");
		Intent intent = getIntent();
		// Passed to setRichText unchanged.
		String solutionContent = intent.getStringExtra("solution");
		
		RichText solution = (RichText) findViewById(R.id.solution);
		solution.setRichText(solutionContent);
	}
}
