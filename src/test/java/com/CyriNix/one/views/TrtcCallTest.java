/*
 * Tests the call screen and the TrtcCallSession behind it against TestServer. The server keeps a
 * room roster that the tests seed and read through /admin endpoints. Sessions report to a listener
 * that records "ready", "left" and "error code" strings in order. Helpers imported from
 * BeautyPreviewTest look up text in view trees, run until a condition holds or for a set time, and
 * check ownerFree. The cases are a connected call with hang-up, refused arguments, a camera held
 * by another owner, and the session's mute, torch and close behaviour outside the activity.
 */
package com.CyriNix.one.views;

import static com.CyriNix.main.activity.BeautyPreviewTest.find;
import static com.CyriNix.main.activity.BeautyPreviewTest.idle;
import static com.CyriNix.main.activity.BeautyPreviewTest.ownerFree;
import static com.CyriNix.main.activity.BeautyPreviewTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.CyriNix.TestServer;
import com.CyriNix.common.beauty.TrtcMediaOwner;
import com.CyriNix.one.R;
import com.CyriNix.one.activity.TrtcCallActivity;
import com.tencent.rtmp.ui.TXCloudVideoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TrtcCallTest {

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Filled in call order, so comparing whole lists checks both which events came and that no
     * others did.
     */
    private final List<String> events = new ArrayList<>();
    private final TrtcCallSession.Listener listener = new TrtcCallSession.Listener() {
        @Override public void onRemoteMediaReady() { events.add("ready"); }
        @Override public void onPeerLeft() { events.add("left"); }
        @Override public void onError(int code) { events.add("error " + code); }
    };

    @Before
    public void signIn() {
        TestServer.signIn("10001");
    }

    /** The member's streams on the server ("audio video", e.g. "true false"), or null when not in the room. */
    private static String member(String roomId, String uid) {
        // The room roster is an info array of members, each with userId, audio and video.
        for (Object o : JSON.parseObject(TestServer.get("/admin/room?roomId=" + roomId)).getJSONArray("info")) {
            JSONObject m = (JSONObject) o;
            // For a member with audio off and video on, this returns "false true".
            if (uid.equals(m.getString("userId"))) return m.getBoolean("audio") + " " + m.getBoolean("video");
        }
        return null;
    }

    @Test
    public void videoCallConnectsWithThePeerInTheRoomAndHangUpLeavesIt() {
        // Puts peer 10002 in room r1 with both streams before the call starts, so there is remote
        // media to connect to.
        TestServer.get("/admin/room_enter?roomId=r1&userId=10002&audio=1&video=1");
        Intent intent = new Intent(app, TrtcCallActivity.class).putExtra("sdkAppId", 1400000001).putExtra("userId", "10001")
                .putExtra("userSig", "token-10001").putExtra("roomId", "r1").putExtra("peer", "10002");
        ActivityController<TrtcCallActivity> c = Robolectric.buildActivity(TrtcCallActivity.class, intent).setup();
        View root = c.get().findViewById(R.id.call_root);
        until(() -> find(root, "已接通") != null);
        assertNotNull(find(c.get().findViewById(R.id.video_view), "远端画面 · 10002"));
        assertNotNull(find(c.get().findViewById(R.id.camera_preview), "本地画面 · 前置"));
        // The caller has joined the room publishing both audio and video.
        assertEquals("true true", member("r1", "10001"));
        // The beauty panel shows the push holder's processor status (licence refused).
        c.get().findViewById(R.id.btn_beauty).performClick();
        until(() -> find(root, "美颜加载失败（10000），当前显示原图") != null);

        c.get().findViewById(R.id.btn_hang_up).performClick();
        // Hanging up finishes the screen right away; leaving the room and freeing the camera are
        // checked after destroy.
        assertTrue(c.get().isFinishing());
        c.pause().stop().destroy();
        // The session frees the camera only once onExitRoom has run on the main looper.
        until(() -> member("r1", "10001") == null && ownerFree());
    }

    @Test
    public void refusedInputsAndABusyCamera() {
        // These three calls are refused with error -1: an empty peer, a peer equal to the caller's
        // own id, and a video call with no views attached.
        new TrtcCallSession(app, "", listener).enter(1400000001, "10001", "token-10001", "r1", true);
        new TrtcCallSession(app, "10001", listener).enter(1400000001, "10001", "token-10001", "r1", true);
        // A video call needs both views.
        new TrtcCallSession(app, "10002", listener).enter(1400000001, "10001", "token-10001", "r1", false);
        // All three errors are already recorded without idling the looper.
        assertEquals(List.of("error -1", "error -1", "error -1"), events);
        events.clear();

        // A foreign object holds the shared camera owner, so the next session cannot take the
        // camera.
        Object other = new Object();
        TrtcMediaOwner.acquire(other);
        new TrtcCallSession(app, "10002", listener).enter(1400000001, "10001", "token-10001", "r1", true);
        // No error by 3.8 s and error -2 by 4.2 s: the session waits about four seconds for the
        // camera before giving up.
        idle(3800);
        assertTrue(events.isEmpty());
        idle(400);
        assertEquals(List.of("error -2"), events);
        TrtcMediaOwner.release(other);
        // The refused session never joined the room.
        assertNull(member("r1", "10001"));
    }

    @Test
    public void muteBeforeEntryHoldsTorchNeedsTheBackCameraAndCloseFreesRoomAndCamera() {
        TestServer.get("/admin/room_enter?roomId=r2&userId=10002&audio=1&video=1");
        TrtcCallSession session = new TrtcCallSession(app, "10002", listener);
        session.attachLocal(new TXCloudVideoView(app));
        session.attachRemote(new TXCloudVideoView(app));
        // Muting before enter makes the session join with audio off, which the roster shows as
        // "false true".
        session.setMute(true);
        session.enter(1400000001, "10001", "token-10001", "r2", false);
        until(() -> events.contains("ready"));
        assertEquals("false true", member("r2", "10001"));

        // The torch is refused on the front camera and accepted after switchCamera(false) moves to
        // the back camera.
        assertFalse(session.enableTorch(true));
        assertTrue(session.switchCamera(false));
        assertTrue(session.enableTorch(true));

        session.close();
        // close returns before the camera is freed. The owner is released only once the room exit
        // has completed, which the wait below covers.
        assertFalse(ownerFree());
        until(() -> member("r2", "10001") == null && ownerFree());
        // close produces no "left" or error event after "ready".
        assertEquals(List.of("ready"), events);
    }
}
