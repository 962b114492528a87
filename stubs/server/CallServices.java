/*
 * Part of the server stand-in (see Server.java): TRTC call rooms: enter, leave, members and their streams.
 * Trtc.* are what the TRTC stand-in (stubs/trtc) asks in place of Tencent's cloud; the userSig is
 * checked against the user's login token. /admin/room_* let another client (curl, a test) be the
 * peer: room_enter?roomId=&userId=[&audio=1&video=1], room_publish?roomId=&userId=&audio=&video=,
 * room_leave?roomId=&userId=, room?roomId= (the members).
 */
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CallServices {

    static void register(Server s) {
        s.services.put("Trtc.enterRoom", r -> {
            enter(s, r, signed(s, r), false, false);
            return members(s, r);
        });
        s.services.put("Trtc.publish", r -> {
            publish(s, r, signed(s, r));
            return Server.ok();
        });
        s.services.put("Trtc.roomMembers", r -> {
            member(s, r, signed(s, r));
            return members(s, r);
        });
        s.services.put("Trtc.exitRoom", r -> {
            leave(s, r, signed(s, r));
            return Server.ok();
        });
        s.admin.put("room_enter", r -> {
            enter(s, r, known(s, r), "1".equals(r.p("audio")), "1".equals(r.p("video")));
            return members(s, r);
        });
        s.admin.put("room_publish", r -> {
            publish(s, r, known(s, r));
            return members(s, r);
        });
        s.admin.put("room_leave", r -> {
            leave(s, r, known(s, r));
            return members(s, r);
        });
        s.admin.put("room", r -> members(s, r));
    }

    /** The user the TRTC stand-in speaks for, once its userSig (the login token) checks out. */
    private static String signed(Server s, Server.Req r) {
        Map<String, Object> u = s.userById(r.p("userId"));
        // Tencent's cloud instead verifies a UserSig signed with the application's secret key, so
        // passing this equality test with the login token says nothing about whether a real TRTC
        // room would accept the same sig.
        if (u == null || !r.p("userSig").equals(u.get("token"))) {
            throw new Server.Fail(-100018, "userSig 校验失败");
        }
        if (r.p("roomId").isEmpty()) {
            throw new Server.Fail(-3318, "房间号为空");
        }
        return r.p("userId");
    }

    private static String known(Server s, Server.Req r) {
        if (s.userById(r.p("userId")) == null || r.p("roomId").isEmpty()) {
            throw new Server.Fail(1, "no such user or room");
        }
        return r.p("userId");
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> room(Server s, Server.Req r) {
        return (Map<String, Object>) s.map("trtc_rooms").computeIfAbsent(r.p("roomId"), k -> new LinkedHashMap<>());
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> member(Server s, Server.Req r, String uid) {
        Map<String, Object> m = (Map<String, Object>) room(s, r).get(uid);
        if (m == null) {
            throw new Server.Fail(1, "不在房间中");
        }
        return m;
    }

    private static void enter(Server s, Server.Req r, String uid, boolean audio, boolean video) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("userId", uid);
        m.put("audio", audio);
        m.put("video", video);
        room(s, r).put(uid, m);
    }

    private static void publish(Server s, Server.Req r, String uid) {
        Map<String, Object> m = member(s, r, uid);
        m.put("audio", "1".equals(r.p("audio")));
        m.put("video", "1".equals(r.p("video")));
    }

    private static void leave(Server s, Server.Req r, String uid) {
        room(s, r).remove(uid);
        if (room(s, r).isEmpty()) {
            s.map("trtc_rooms").remove(r.p("roomId"));
        }
    }

    private static Map<String, Object> members(Server s, Server.Req r) {
        List<Object> list = new ArrayList<>(room(s, r).values());
        if (list.isEmpty()) {
            s.map("trtc_rooms").remove(r.p("roomId"));
        }
        return Server.ok(list.toArray());
    }
}
