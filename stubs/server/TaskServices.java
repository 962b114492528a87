/*
 * Part of the server stand-in (see Server.java): the task centre: tasks, sign-in bonus, rewards.
 * Seed (seed-task.json): task_bonus (switch, seven days of coins), task_sign (per uid: count_day,
 * last = date of the last claim; a seeded streak runs up to the day before the reset),
 * task_list (categories: sign-in, new-user, daily), task_state (per uid: task id to state,
 * 0 not done, 2 done and unclaimed, 1 claimed).
 */
import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Pays the daily sign-in bonus and the type-2 task's reward, keeping each user's sign record and
 * task states in db under their uid. A user with no record counts as having signed yesterday with
 * count 0, so the first claim is day 1. streak() keeps the run only if the last claim was
 * yesterday, and it wraps after a full week: count_day 7 signed yesterday gives 0, so the next
 * claim pays coins[0] again. Coins are added as BigDecimal and stored as plain strings.
 */
public class TaskServices {

    static void register(Server s) {
        s.services.put("Task.getTaskList", r -> {
            Map<String, Object> state = states(s, r);
            List<Object> list = new ArrayList<>();
            for (Object category : (List<?>) s.db.get("task_list")) {
                List<Object> tasks = new ArrayList<>();
                for (Object t : (List<?>) category) {
                    Map<String, Object> task = new LinkedHashMap<>(cast(t));
                    task.put("state", state.getOrDefault((String) task.get("id"), 0L));
                    tasks.add(task);
                }
                list.add(tasks);
            }
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("list", list);
            return Server.ok(m);
        });
        s.services.put("User.Bonus", r -> {
            Map<String, Object> sign = sign(s, r);
            List<Object> bonusList = new ArrayList<>();
            for (Object coin : (List<?>) s.map("task_bonus").get("coins")) {
                bonusList.add(Map.of("coin", coin));
            }
            boolean today = today().equals(sign.get("last"));
            int count = streak(sign);
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("bonus_switch", s.map("task_bonus").get("switch"));
            m.put("bonus_day", String.valueOf(today ? 0 : count + 1));
            m.put("count_day", String.valueOf(count));
            m.put("bonus_list", bonusList);
            return Server.ok(m);
        });
        s.services.put("User.getBonus", r -> {
            Map<String, Object> u = r.user();
            Map<String, Object> sign = sign(s, r);
            if (!"1".equals(s.map("task_bonus").get("switch"))) {
                throw new Server.Fail(1001, "签到功能已关闭");
            }
            if (today().equals(sign.get("last"))) {
                throw new Server.Fail(1002, "今天已经签到过了");
            }
            int day = streak(sign) + 1;
            String coin = (String) ((List<?>) s.map("task_bonus").get("coins")).get(day - 1);
            addCoin(u, coin);
            sign.put("count_day", (long) day);
            sign.put("last", today());
            return Server.reply(0, "签到成功，获得" + coin + "金币");
        });
        // The invite (bind) task's reward: type 2 of the daily tasks, paid once when done.
        s.services.put("Task.getBindReward", r -> {
            Map<String, Object> u = r.user();
            Map<String, Object> state = states(s, r);
            List<?> categories = (List<?>) s.db.get("task_list");
            for (Object t : (List<?>) categories.get(categories.size() - 1)) {
                Map<String, Object> task = cast(t);
                if ("2".equals(task.get("type"))) {
                    Object st = state.getOrDefault((String) task.get("id"), 0L);
                    if (((Number) st).intValue() == 1) {
                        throw new Server.Fail(1002, "奖励已领取");
                    }
                    if (((Number) st).intValue() != 2) {
                        throw new Server.Fail(1001, "任务还未完成");
                    }
                    addCoin(u, (String) task.get("coin"));
                    state.put((String) task.get("id"), 1L);
                    return Server.reply(0, "领取成功，获得" + task.get("coin") + "金币");
                }
            }
            throw new Server.Fail(1001, "任务不存在");
        });
    }

    private static String uidOf(Server.Req r) {
        return String.valueOf(r.user().get("id"));
    }

    private static Map<String, Object> states(Server s, Server.Req r) {
        return cast(s.map("task_state").computeIfAbsent(uidOf(r), k -> new LinkedHashMap<String, Object>()));
    }

    private static Map<String, Object> sign(Server s, Server.Req r) {
        Map<String, Object> sign = cast(s.map("task_sign").computeIfAbsent(uidOf(r), k -> new LinkedHashMap<String, Object>()));
        sign.putIfAbsent("count_day", 0L);
        sign.putIfAbsent("last", LocalDate.now().minusDays(1).toString());
        return sign;
    }

    /** Days signed in a row up to today; a full week starts over, a missed day breaks it. */
    private static int streak(Map<String, Object> sign) {
        int count = ((Number) sign.get("count_day")).intValue();
        if (today().equals(sign.get("last"))) {
            return count;
        }
        return LocalDate.now().minusDays(1).toString().equals(sign.get("last")) ? count % 7 : 0;
    }

    private static String today() {
        return LocalDate.now().toString();
    }

    private static void addCoin(Map<String, Object> u, String coin) {
        BigDecimal sum = new BigDecimal(String.valueOf(u.get("coin"))).add(new BigDecimal(coin));
        u.put("coin", sum.stripTrailingZeros().toPlainString());
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> cast(Object o) {
        return (Map<String, Object>) o;
    }
}
