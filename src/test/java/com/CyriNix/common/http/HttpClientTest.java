/*
 * Checks how HttpClient delivers replies from the test server to an HttpCallback. Each request's
 * calls are recorded as strings in order, the test waits for the expected number of finish calls,
 * then compares the list. Signing in as 10001 before each test resets the server, so replies come
 * from its seed.
 */
package com.CyriNix.common.http;

import static org.junit.Assert.assertEquals;

import com.CyriNix.TestServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The reply handling, through the message tab's real calls. */
@RunWith(RobolectricTestRunner.class)
public class HttpClientTest {

    /**
     * Every callback made by record() appends here, and the list is cleared between requests
     * within a test.
     */
    private final List<String> calls = new ArrayList<>();

    private HttpCallback record() {
        return new HttpCallback() {
            @Override
            public void onSuccess(int code, String msg, String[] info) {
                // The format is "success code msg count", so an empty msg leaves two spaces, as in
                // "success 0  1".
                calls.add("success " + code + " " + msg + " " + info.length);
            }

            @Override
            public void onError() {
                calls.add("error");
            }

            @Override
            public void onFinish() {
                calls.add("finish");
            }
        };
    }

    private void await(int finished) {
        // Counts only "finish" entries, so the wait ends with the last callback of each request.
        TestServer.idleUntil(() -> calls.stream().filter("finish"::equals).count() == finished);
    }

    @Before
    public void signIn() {
        TestServer.signIn("10001");
    }

    @Test
    public void repliesReachTheCallbackAndFinishComesLast() {
        CommonHttpUtil.getUserHome("10002", record());
        await(1);
        assertEquals(List.of("success 0  1", "finish"), calls);

        calls.clear();
        CommonHttpUtil.getUserBanStatus("10003", record());
        await(1);
        assertEquals(2, calls.size());
        // Only the callback kind and a non-zero code are checked for the ban status reply.
        assertEquals("success", calls.get(0).substring(0, 7));
        assertEquals(false, calls.get(0).startsWith("success 0 "));

        // ret other than 200 (no such service): neither success nor error, only finish
        calls.clear();
        HttpClient.get("User.noSuchService" + CommonHttpUtil.userParams(), "noSuch", record());
        await(1);
        assertEquals(List.of("finish"), calls);

        // an expired token is the server's code 700
        calls.clear();
        HttpClient.get("User.getBaseInfo&uid=10001&token=old", "baseInfo", record());
        await(1);
        // The expired token arrives through onSuccess with code 700 and no info items, not through
        // onError.
        assertEquals("success 700 登录状态失效，请重新登录 0", calls.get(0));
    }
}
