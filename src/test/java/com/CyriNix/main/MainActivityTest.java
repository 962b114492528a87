package com.CyriNix.main;

import static org.junit.Assert.assertNotNull;

import com.CyriNix.TestServer;
import com.CyriNix.main.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void signIn() {
        TestServer.signIn("10001");
    }

    @Test
    public void startsWithItsLayout() {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = c.get();
        assertNotNull(activity.mRedPoint);
        assertNotNull(activity.findViewById(R.id.replaced));
        // 不留下 EventBus 订阅与 IM 监听给后面的测试类
        c.pause().stop().destroy();
    }
}
