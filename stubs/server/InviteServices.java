/*
 * Part of the server stand-in (see Server.java): the invite screen: invite info, invitees, agent binding.
 * seed-invite.json: "invite" per uid (code, chargeTotal, profit, invitees newest first), "agents"
 * (uid -> the uid whose code it bound).
 */
import java.time.LocalDate;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class InviteServices {

    static final int PAGE_SIZE = 10;

    static void register(Server s) {
        s.services.put("Agent.getInvite", r -> {
            String uid = String.valueOf(r.user().get("id"));
            Map<String, Object> inv = invite(s, uid);
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("code", inv.get("code"));
            m.put("regUrl", s.base + "/appapi/page/invite_reg?code=" + inv.get("code"));
            m.put("chargeTotal", inv.get("chargeTotal"));
            m.put("profit", inv.get("profit"));
            m.put("nums", String.valueOf(invitees(inv).size()));
            return Server.ok(m);
        });
        s.services.put("Agent.getInviteList", r -> {
            List<Map<String, Object>> all = invitees(invite(s, String.valueOf(r.user().get("id"))));
            int p = r.p("p").isEmpty() ? 1 : Math.max(1, Integer.parseInt(r.p("p")));
            int from = Math.min(all.size(), (p - 1) * PAGE_SIZE);
            return Server.ok(all.subList(from, Math.min(all.size(), from + PAGE_SIZE)).toArray());
        });
        s.services.put("Agent.checkAgent", r -> {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("isfill", s.map("agents").containsKey(String.valueOf(r.user().get("id"))) ? "1" : "0");
            return Server.ok(m);
        });
        s.services.put("Agent.setAgent", r -> {
            Map<String, Object> u = r.user();
            String uid = String.valueOf(u.get("id"));
            String code = r.p("code").trim();
            if (code.isEmpty()) {
                throw new Server.Fail(1001, "请输入邀请码");
            }
            if (s.map("agents").containsKey(uid)) {
                throw new Server.Fail(1002, "您已绑定过邀请码");
            }
            String owner = null;
            for (Map.Entry<String, Object> e : s.map("invite").entrySet()) {
                if (code.equals(((Map<?, ?>) e.getValue()).get("code"))) {
                    owner = e.getKey();
                }
            }
            if (owner == null) {
                throw new Server.Fail(1003, "邀请码不存在，请核对后重试");
            }
            if (owner.equals(uid)) {
                throw new Server.Fail(1004, "不能填写自己的邀请码");
            }
            s.map("agents").put(uid, owner);
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("uid", uid);
            row.put("user_nicename", u.get("user_nicename"));
            row.put("avatar", u.get("avatar"));
            row.put("addtime", LocalDate.now().toString());
            invitees(invite(s, owner)).add(0, row);
            return Server.reply(0, "绑定成功");
        });
        s.pages.put("page/invite_rule", "<html><head><meta charset=\"utf-8\"><title>邀请规则</title></head><body>"
                + "<p>1. 好友通过您的邀请码或二维码注册，即成为您邀请的用户。</p>"
                + "<p>2. 被邀请用户充值，您可获得相应比例的收益。</p>"
                + "<p>3. 每个账号只能填写一次邀请码，且不能填写自己的邀请码。</p>"
                + "<p>4. 以作弊手段获得的邀请收益将被收回。</p></body></html>");
        s.pages.put("page/invite_reg", "<html><head><meta charset=\"utf-8\"><title>注册</title></head><body>"
                + "<p>下载注册后填写邀请码即可绑定邀请人。</p></body></html>");
    }

    static Map<String, Object> invite(Server s, String uid) {
        @SuppressWarnings("unchecked")
        Map<String, Object> inv = (Map<String, Object>) s.map("invite").get(uid);
        if (inv == null) {
            throw new Server.Fail(1, "暂无邀请信息");
        }
        return inv;
    }

    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> invitees(Map<String, Object> inv) {
        return (List<Map<String, Object>>) inv.computeIfAbsent("invitees", k -> new java.util.ArrayList<>());
    }
}
