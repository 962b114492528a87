/*
 * Part of the server stand-in (see Server.java): the message tab: IM store and the services it calls.
 * The IM store plays the IM cloud for stubs/imsdk: db "im" keeps each user's mailbox
 * {uid: {conversationID: {userID, pinned, unread, ver, msgs:[{msgID, sender, time, elem, text, data}]}}};
 * one sequence ("im_seq") numbers messages and conversation changes, so Im.poll(after) hands a
 * client what is new. Follow/comment/praise notices go to the user online only ("im_notices", keyed by uid like the other per-user lists).
 * Another client sends with /admin/sendMessage?from=10002&to=10001&text=... (or &data=JSON for a
 * custom message; from=administrator for a system message) and /admin/notice?type=follow|comment|praise&from=&to=.
 */
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Answers the message tab from db through lambdas that register() adds to the service and admin
 * tables. Each service entry checks the caller with r.user(), so a wrong uid or token ends in code
 * 700; admin entries skip that check. send() files a message in the recipient's c2c conversation
 * and raises its unread count. Unless the administrator sent it, send() also files a copy without
 * unread in the sender's conversation. seq() gives each message, pin and read change the next
 * im_seq value, stored as ver for Im.poll to compare with after. Listings put pinned conversations
 * first by adding 2^40 to the sort key.
 */
public class MsgServices {

    static final String ADMIN = "administrator";

    static void register(Server s) {
        s.services.put("User.getBanStatus", r -> {
            r.user();
            Map<String, Object> u = person(s, r.p("touid"));
            if (u == null) {
                throw new Server.Fail(1002, "用户不存在");
            }
            return "1".equals(String.valueOf(u.get("ban"))) ? Server.reply(1001, "对方账号已被封禁，无法聊天") : Server.ok();
        });
        s.services.put("User.getUserHome", r -> {
            Map<String, Object> me = r.user();
            Map<String, Object> u = person(s, r.p("touid"));
            if (u == null) {
                throw new Server.Fail(1002, "用户不存在");
            }
            Map<String, Object> m = s.userInfo(u);
            m.put("isattention", perUser(s, "msg_follows", String.valueOf(u.get("id"))).stream().anyMatch(f -> me.get("id").equals(f.get("uid"))) ? 1 : 0);
            m.put("isblack", 0);
            return Server.ok(m);
        });
        s.services.put("User.getBaseInfo", r -> Server.ok(s.userInfo(r.user())));
        s.services.put("Message.getFollowList", r -> Server.ok(notices(s, r, "msg_follows")));
        s.services.put("Message.getCommentList", r -> Server.ok(notices(s, r, "msg_comments")));
        s.services.put("Message.getPraiseList", r -> Server.ok(notices(s, r, "msg_praises")));
        s.services.put("Im.getUserInfo", r -> {
            r.user();
            List<Object> out = new ArrayList<>();
            for (String id : r.p("uids").split(",")) {
                Map<String, Object> u = person(s, id);
                if (u != null) {
                    Map<String, Object> m = new LinkedHashMap<>();
                    m.put("id", u.get("id"));
                    m.put("user_nicename", u.get("user_nicename"));
                    m.put("avatar", u.get("avatar"));
                    m.put("online_status", System.currentTimeMillis() - num(s.map("im_online").get(id)) < 5000 ? 1 : 0); // online: its IM polled lately
                    out.add(m);
                }
            }
            return Server.ok(out.toArray());
        });

        // IM cloud (stubs/imsdk)
        s.services.put("Im.getConversationList", r -> {
            String me = id(r);
            List<Object> out = new ArrayList<>();
            for (String cid : box(s, me).keySet()) {
                out.add(conv(s, me, cid));
            }
            out.sort((a, b) -> Long.compare(sortKey(b), sortKey(a)));
            return Server.ok(out.toArray());
        });
        s.services.put("Im.getConversation", r -> {
            String me = id(r);
            String cid = r.p("conversationID");
            if (!box(s, me).containsKey(cid) && !cid.startsWith("c2c_")) {
                throw new Server.Fail(6004, "会话不存在");
            }
            if (!box(s, me).containsKey(cid)) { // a c2c conversation without messages yet: empty, as the IM gives it
                Map<String, Object> c = conv(s, cid.substring(4), new ArrayList<>());
                c.put("conversationID", cid);
                return Server.ok(c);
            }
            return Server.ok(conv(s, me, cid));
        });
        s.services.put("Im.getMessages", r -> {
            Map<String, Object> c = box(s, id(r)).get("c2c_" + r.p("userID"));
            return Server.ok(c == null ? new Object[0] : msgs(c).toArray());
        });
        s.services.put("Im.deleteConversations", r -> {
            Map<String, Map<String, Object>> box = box(s, id(r));
            List<Object> out = new ArrayList<>();
            for (String cid : r.p("conversationIDs").split(",")) {
                Map<String, Object> res = new LinkedHashMap<>();
                res.put("conversationID", cid);
                res.put("resultCode", box.remove(cid) == null ? 6004 : 0);
                out.add(res);
            }
            return Server.ok(out.toArray());
        });
        s.services.put("Im.pinConversation", r -> {
            Map<String, Object> c = box(s, id(r)).get(r.p("conversationID"));
            if (c == null) {
                throw new Server.Fail(6004, "会话不存在");
            }
            c.put("pinned", "1".equals(r.p("pinned")));
            c.put("ver", seq(s));
            return Server.ok();
        });
        s.services.put("Im.markRead", r -> {
            for (Map.Entry<String, Map<String, Object>> e : box(s, id(r)).entrySet()) {
                if (r.p("conversationID").isEmpty() || r.p("conversationID").equals(e.getKey())) {
                    e.getValue().put("unread", 0);
                    e.getValue().put("ver", seq(s));
                }
            }
            return Server.ok();
        });
        s.services.put("Im.setSelfInfo", r -> {
            Map<String, Object> p = s.map("im_profiles");
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("user_nicename", r.p("nickname"));
            m.put("avatar", r.p("faceUrl"));
            p.put(id(r), m);
            return Server.ok();
        });
        s.services.put("Im.poll", r -> {
            String me = id(r);
            s.map("im_online").put(me, System.currentTimeMillis());
            long after = Long.parseLong(r.p("after").isEmpty() ? "0" : r.p("after"));
            List<Object> msgs = new ArrayList<>();
            List<Object> convs = new ArrayList<>();
            long unread = 0;
            for (Map.Entry<String, Map<String, Object>> e : box(s, me).entrySet()) {
                for (Map<String, Object> m : msgs(e.getValue())) {
                    if (num(m.get("msgID")) > after && !me.equals(m.get("sender"))) {
                        msgs.add(m);
                    }
                }
                if (num(e.getValue().get("ver")) > after) {
                    convs.add(conv(s, me, e.getKey()));
                }
                unread += num(e.getValue().get("unread"));
            }
            for (Map<String, Object> n : perUser(s, "im_notices", me)) {
                if (num(n.get("msgID")) > after) {
                    msgs.add(n);
                }
            }
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("seq", num(s.db.get("im_seq")));
            m.put("unread", unread);
            m.put("msgs", msgs);
            m.put("convs", convs);
            return Server.ok(m);
        });

        // another client: a message to a user (text, or data= a custom message's JSON)
        s.admin.put("sendMessage", r -> {
            if (person(s, r.p("to")) == null || (!ADMIN.equals(r.p("from")) && person(s, r.p("from")) == null)) {
                throw new Server.Fail(1002, "用户不存在");
            }
            return Server.ok(send(s, r.p("from"), r.p("to"), r.p("text"), r.p("data")));
        });
        // another client follows, comments on or praises the user: the list entry plus an online notice
        s.admin.put("notice", r -> {
            Map<String, Object> from = person(s, r.p("from"));
            String list = Map.of("follow", "msg_follows", "comment", "msg_comments", "praise", "msg_praises").get(r.p("type"));
            if (from == null || person(s, r.p("to")) == null || list == null) {
                throw new Server.Fail(1, "bad notice");
            }
            Map<String, Object> e = new LinkedHashMap<>();
            e.put("uid", from.get("id"));
            e.put("user_nickname", from.get("user_nicename"));
            e.put("avatar", from.get("avatar"));
            e.put("content", r.p("content"));
            e.put("addtime", new java.text.SimpleDateFormat("MM-dd HH:mm").format(new java.util.Date()));
            perUser(s, list, r.p("to")).add(0, e);
            Map<String, Object> n = message(s, ADMIN, "", "{\"method\":\"" + r.p("type") + "\"}");
            perUser(s, "im_notices", r.p("to")).add(n);
            return Server.ok(n);
        });
    }

    static Map<String, Object> send(Server s, String from, String to, String text, String data) {
        Map<String, Object> m = message(s, from, text, data);
        deliver(s, to, from, m, true);
        if (!ADMIN.equals(from)) {
            deliver(s, from, to, new LinkedHashMap<>(m), false);
        }
        return m;
    }

    private static Map<String, Object> message(Server s, String from, String text, String data) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("msgID", seq(s));
        m.put("sender", from);
        m.put("time", System.currentTimeMillis() / 1000);
        m.put("elem", data.isEmpty() ? "text" : "custom");
        m.put(data.isEmpty() ? "text" : "data", data.isEmpty() ? text : data);
        return m;
    }

    private static void deliver(Server s, String owner, String peer, Map<String, Object> m, boolean unread) {
        Map<String, Object> c = box(s, owner).computeIfAbsent("c2c_" + peer, k -> {
            Map<String, Object> n = new LinkedHashMap<>();
            n.put("userID", peer);
            n.put("msgs", new ArrayList<>());
            return n;
        });
        msgs(c).add(m);
        c.put("unread", num(c.get("unread")) + (unread ? 1 : 0));
        c.put("ver", m.get("msgID"));
    }

    /** The signed-in user's id (the token must match). */
    private static String id(Server.Req r) {
        return String.valueOf(r.user().get("id"));
    }

    /** A user of the app, or one only the message part knows (msg_users: people the seed users talk to). */
    static Map<String, Object> person(Server s, String id) {
        Map<String, Object> u = s.userById(id);
        if (u == null) {
            for (Map<String, Object> m : s.list("msg_users")) {
                if (id.equals(String.valueOf(m.get("id")))) {
                    return m;
                }
            }
        }
        return u;
    }

    private static Object[] notices(Server s, Server.Req r, String list) {
        List<Map<String, Object>> l = perUser(s, list, id(r));
        int p = Math.max(1, Integer.parseInt(r.p("p").isEmpty() ? "1" : r.p("p")));
        return l.subList(Math.min(l.size(), (p - 1) * 20), Math.min(l.size(), p * 20)).toArray();
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> perUser(Server s, String name, String uid) {
        return (List<Map<String, Object>>) s.map(name).computeIfAbsent(uid, k -> new ArrayList<>());
    }

    @SuppressWarnings("unchecked")
    static Map<String, Map<String, Object>> box(Server s, String uid) {
        return (Map<String, Map<String, Object>>) s.map("im").computeIfAbsent(uid, k -> new LinkedHashMap<>());
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> msgs(Map<String, Object> c) {
        List<Map<String, Object>> l = (List<Map<String, Object>>) c.get("msgs");
        for (Map<String, Object> m : l) {
            if (!m.containsKey("time")) { // seed messages say how long ago they were sent
                m.put("time", System.currentTimeMillis() / 1000 - num(m.get("ago")));
            }
        }
        return l;
    }

    private static Map<String, Object> conv(Server s, String me, String cid) {
        Map<String, Object> c = box(s, me).get(cid);
        Map<String, Object> m = conv(s, String.valueOf(c.get("userID")), msgs(c));
        m.put("conversationID", cid);
        m.put("unreadCount", num(c.get("unread")));
        m.put("pinned", Boolean.TRUE.equals(c.get("pinned")));
        return m;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> conv(Server s, String peer, List<Map<String, Object>> l) {
        Map<String, Object> u = (Map<String, Object>) s.map("im_profiles").getOrDefault(peer, person(s, peer)); // the IM profile the peer set
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("userID", peer);
        m.put("showName", u != null ? u.get("user_nicename") : peer);
        m.put("faceUrl", u != null ? u.get("avatar") : "");
        m.put("unreadCount", 0);
        m.put("pinned", false);
        m.put("lastMessage", l.isEmpty() ? null : l.get(l.size() - 1));
        return m;
    }

    @SuppressWarnings("unchecked")
    private static long sortKey(Object conv) {
        Map<String, Object> c = (Map<String, Object>) conv;
        Map<String, Object> last = (Map<String, Object>) c.get("lastMessage");
        return (Boolean.TRUE.equals(c.get("pinned")) ? 1L << 40 : 0) + (last == null ? 0 : num(last.get("time")));
    }

    private static long seq(Server s) {
        long n = num(s.db.get("im_seq")) + 1;
        s.db.put("im_seq", n);
        return n;
    }

    static long num(Object o) {
        return o == null ? 0 : Long.parseLong(String.valueOf(o));
    }
}
