package com.CyriNix.main;

import static org.junit.Assert.assertNotNull;

import com.CyriNix.TestServer;
import com.CyriNix.main.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void signIn() {
        TestServer.signIn("10001");
    }

    @Test
    public void startsWithItsLayout() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNotNull(activity.mRedPoint);
        assertNotNull(activity.findViewById(R.id.replaced));
    }
}
