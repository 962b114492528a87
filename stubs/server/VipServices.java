/*
 * Part of the server stand-in (see Server.java): the VIP screen: member info, plans, coin purchase, orders (unpaid).
 * Seed (seed-vip.json): vip_plans (id, name, days, coin_money, rate, voice/video minutes, free texts),
 * vip_paylist, vip_pay_config (app-side ids, no keys), vip_members (per uid: endtime). Coins are the
 * app's own and really pay; every paid channel is a billing gateway: its order is created here and
 * stays unpaid (checks answer unpaid, PayPal is not enabled on the stand-in Braintree gateway).
 */
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class VipServices {

    static void register(Server s) {
        s.services.put("Vip.getMyVip", r -> {
            Map<String, Object> u = r.user();
            Map<String, Object> m = new LinkedHashMap<>(s.map("vip_pay_config"));
            String end = endTime(s, r.p("uid"));
            boolean vip = end != null && !LocalDate.parse(end).isBefore(LocalDate.now());
            m.put("isvip", vip ? "1" : "0");
            m.put("is_svip", "0");
            m.put("endtime", vip ? end : "");
            m.put("coin", u.get("coin"));
            m.put("list", s.list("vip_plans"));
            m.put("paylist", s.list("vip_paylist"));
            return Server.ok(m);
        });
        s.services.put("Vip.listVip", r -> {
            r.user();
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("vip", s.list("vip_plans"));
            return Server.ok(m);
        });
        s.services.put("Vip.BuyVip", r -> {
            Map<String, Object> u = r.user();
            Map<String, Object> plan = plan(s, r.p("vipid"));
            long coin = Long.parseLong(String.valueOf(u.get("coin")));
            long price = Long.parseLong((String) plan.get("coin_money"));
            if (coin < price) {
                throw new Server.Fail(1002, "金币不足，请先充值");
            }
            u.put("coin", String.valueOf(coin - price));
            String end = endTime(s, r.p("uid"));
            LocalDate from = end == null || LocalDate.parse(end).isBefore(LocalDate.now()) ? LocalDate.now() : LocalDate.parse(end);
            Map<String, Object> member = new LinkedHashMap<>();
            member.put("endtime", from.plusDays(Long.parseLong((String) plan.get("days"))).toString());
            s.map("vip_members").put(r.p("uid"), member);
            Map<String, Object> m = new LinkedHashMap<>(member);
            m.put("coin", u.get("coin"));
            return Server.reply(0, "开通成功", m);
        });

        // Paid channels: each creates an order that stays unpaid.
        s.services.put("Vip.GetAliOrder", r -> Server.ok(order(s, r, "ali")));
        s.services.put("Vip.GetNiudunOrder", r -> Server.ok(order(s, r, "niudun")));
        s.services.put("Vip.GetPaypalOrder", r -> Server.ok(order(s, r, "paypal")));
        s.services.put("Vip.GetWxOrder", r -> {
            Map<String, Object> o = order(s, r, "wx");
            o.put("partnerid", "stand-in");
            o.put("prepayid", "prepay-" + o.get("orderid"));
            o.put("package", "Sign=WXPay");
            o.put("noncestr", Long.toHexString(System.nanoTime()));
            o.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            // The sign field is a fixed word rather than a signature computed over the other
            // payment fields, which WeChat Pay's app payment expects in this place, so the WeChat
            // SDK is handed an order that is not signed.
            o.put("sign", "unsigned");
            return Server.ok(o);
        });
        s.services.put("Vip.getLakalaOrder", r -> Server.ok(cashier(s, order(s, r, "lakala"), "vip/cashier")));
        s.services.put("Vip.GetSandeOrder", r -> Server.ok(cashier(s, order(s, r, "sande"), "vip/cashier")));
        s.services.put("Vip.getAliOrderh5", r -> Server.ok(cashier(s, order(s, r, "alih5"), "vip/alipay")));
        s.services.put("Vip.GetFuiouOrder", r -> {
            Map<String, Object> o = order(s, r, "fuiou_ali");
            Map<String, Object> raw = new LinkedHashMap<>();
            raw.put("order_info", s.base + "/appapi/vip/alipay?orderid=" + o.get("orderid"));
            o.put("raw_resp", raw);
            return Server.ok(o);
        });
        s.services.put("Vip.GetFuiouWxOrder", r -> {
            Map<String, Object> o = order(s, r, "fuiou_wx");
            o.put("qr_url", s.base + "/appapi/vip/cashier?orderid=" + o.get("orderid"));
            return Server.ok(o);
        });
        Server.Service check = r -> {
            Map<String, Object> o = findOrder(s, r);
            return "1".equals(o.get("status")) ? Server.ok(o) : Server.reply(1002, "订单未支付");
        };
        s.services.put("Vip.CheckOrder", check);
        s.services.put("Charge.CheckOrder", check);
        // Braintree client token: its configuration (served below) has PayPal off, so no payment is made.
        s.services.put("Pay.GetBraintreeToken", r -> {
            r.user();
            // the gateway's configuration at the token's configUrl (s.base is known once serving)
            s.pages.put("vip/braintree_config", "{\"clientApiUrl\":\"" + s.base + "/appapi/vip/braintree\",\"challenges\":[],"
                    + "\"environment\":\"sandbox\",\"merchantId\":\"stand-in\",\"paypalEnabled\":false,\"analytics\":{}}");
            // A Braintree client token is Base64 of a JSON object holding version,
            // authorizationFingerprint and configUrl; here the fingerprint is made up from the uid
            // instead of being issued by Braintree, and configUrl points the SDK back at this
            // server rather than at Braintree's own gateway.
            String token = "{\"version\":2,\"authorizationFingerprint\":\"stand-in-" + r.p("uid")
                    + "\",\"configUrl\":\"" + s.base + "/appapi/vip/braintree_config\"}";
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("braintreeToken", Base64.getEncoder().encodeToString(token.getBytes(StandardCharsets.UTF_8)));
            return Server.ok(m);
        });
        s.services.put("Vip.UpdatePaymentStatus", r -> {
            findOrder(s, r);
            return Server.reply(1003, "支付未完成，订单未支付");
        });

        s.pages.put("page/vip_protocol", "<html><head><meta charset=\"utf-8\"><title>会员服务协议</title></head><body>"
                + "<h3>会员服务协议</h3><p>开通会员即表示您同意本协议。会员权益自开通之日起按所购套餐天数计算，"
                + "到期后可续费；已开通的会员服务不支持退款。</p></body></html>");
        s.pages.put("vip/alipay", "<html><head><meta charset=\"utf-8\"><title>支付宝支付</title></head><body>"
                + "<h3>支付宝收银台</h3><p>支付通道未接入，订单未支付。</p></body></html>");
        s.pages.put("vip/cashier", "<html><head><meta charset=\"utf-8\"><title>收银台</title></head><body>"
                + "<h3>收银台</h3><p>支付通道未接入，订单未支付。</p></body></html>");
    }

    @SuppressWarnings("unchecked")
    private static String endTime(Server s, String uid) {
        Map<String, Object> m = (Map<String, Object>) s.map("vip_members").get(uid);
        return m == null ? null : (String) m.get("endtime");
    }

    private static Map<String, Object> plan(Server s, String id) {
        for (Map<String, Object> p : s.list("vip_plans")) {
            if (id.equals(p.get("id"))) {
                return p;
            }
        }
        throw new Server.Fail(1001, "会员套餐不存在");
    }

    /** A new unpaid order of the signed-in user for the plan vipid, at the plan's price. */
    private static Map<String, Object> order(Server s, Server.Req r, String channel) {
        r.user();
        Map<String, Object> plan = plan(s, r.p("vipid"));
        List<Map<String, Object>> orders = s.list("vip_orders");
        Map<String, Object> o = new LinkedHashMap<>();
        o.put("orderid", "VIP" + System.currentTimeMillis() + (orders.size() + 1));
        o.put("uid", r.p("uid"));
        o.put("vipid", plan.get("id"));
        o.put("money", plan.get("coin_money"));
        o.put("channel", channel);
        o.put("status", "0");
        orders.add(o);
        return new LinkedHashMap<>(o);
    }

    private static Map<String, Object> cashier(Server s, Map<String, Object> o, String page) {
        o.put("href", s.base + "/appapi/" + page + "?orderid=" + o.get("orderid"));
        return o;
    }

    private static Map<String, Object> findOrder(Server s, Server.Req r) {
        r.user();
        for (Map<String, Object> o : s.list("vip_orders")) {
            if (o.get("orderid").equals(r.p("orderid")) && o.get("uid").equals(r.p("uid"))) {
                return o;
            }
        }
        throw new Server.Fail(1001, "订单不存在");
    }
}
