package com.garsarel.shangzheng;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.garsarel.shangzheng.utils.Md5;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void app() {
        assertNotNull(MyApplication.getInstance());
        MyApplication.getInstance().getSpUtil().setPassword(Md5.getMD5("123456"));
        assertEquals("e10adc3949ba59abbe56e057f20f883e", MyApplication.getInstance().getSpUtil().getPassword());
        assertTrue(MyApplication.getInstance().getResources().getString(R.string.dao).length() > 0);
    }
}
