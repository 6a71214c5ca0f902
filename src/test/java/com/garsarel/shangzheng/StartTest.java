/*
 * Signs in through the app host with a fixed account, checks that the home activity opens on its
 * interview page, then opens the menu and picks its first item, and waits until the server's
 * question types appear on the practice page.
 */
package com.garsarel.shangzheng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.garsarel.stub.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void theLauncherLeadsThroughLogInToTheHomePages() {
		Activity home = AppHost.signIn("13800000001", "123456");
		assertEquals(HomeActivity.class, home.getClass());
		// the interview page first, with the server's daily question
		assertTrue(AppHost.texts(home.getWindow().getDecorView()).contains("开始作答"));
		// the menu's written-test item: the practice page with the server's question types
		AppHost.click(home, R.id.btn_menu);
		AppHost.click(home, R.id.btn1);
		AppHost.await(() -> AppHost.texts(home.getWindow().getDecorView()).contains("言语理解与表达"));
	}
}
