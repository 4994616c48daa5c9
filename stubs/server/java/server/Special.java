// Stand-in for the app's server (which can't be had): the paths that need logic of their own, JDK only.
package server;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The ops of {@link Api}'s route table that are not generic: accounts (log in, tokens, SMS codes,
 * passwords, phone), points and rewards, competitions, groups, co-dubs, searches and lists that
 * join collections. Sign-in services (carrier one-click, WeChat, Weibo) can't be had: they answer
 * that the service is not available; SMS codes and mails are printed to standard output.
 */
final class Special {
    private static final long DAY = 24L * 3600 * 1000;
    private static final long TOKEN_LIFE = 30 * DAY;

    private final Api api;
    private final Store store;
    private final Api.Req q;

    private Special(Api api, Api.Req q) {
        this.api = api;
        this.store = api.store();
        this.q = q;
    }

    static Map<String, Object> call(Api api, String op, Api.Req q) {
        Special s = new Special(api, q);
        switch (op) {
            case "login": return s.login();
            case "checkToken": return s.checkToken();
            case "noSignIn": return Api.fail(Api.FAILED, "该登录方式暂不可用，请使用账号密码登录");
            case "register": return s.register();
            case "sendCode": return s.sendCode();
            case "forgotPassword": return s.forgotPassword();
            case "checkResetCode": return s.checkResetCode();
            case "resetPassword": return s.resetPassword();
            case "changePassword": return s.changePassword();
            case "phone": return s.phone();
            case "timbres": return s.timbres();
            case "cancelUser": return s.cancelUser();
            case "hideVisitor": return s.hideVisitor();
            case "vipAdd": return s.vipAdd();
            case "cash": return s.cash();
            case "reward": return s.reward();
            case "buyPendant": return s.buyPendant();
            case "usePendant": return s.usePendant();
            case "fans": return s.fans();
            case "statPraise": return s.statPraise();
            case "invites": return s.invites();
            case "invite": return s.invite();
            case "review": return s.review();
            case "auditHotDub": return s.auditHotDub();
            case "dynamics": return s.dynamics();
            case "publishDynamic": return s.publishDynamic();
            case "search": return s.search();
            case "subTitles": return s.subTitles();
            case "dubReady": return s.dubReady();
            case "sponsor": return s.sponsor();
            case "generateDub": return s.generateDub();
            case "take": return s.take();
            case "myCombines": return s.myCombines();
            case "coupons": return s.coupons();
            case "competitions": return s.competitions();
            case "newCompetition": return s.newCompetition();
            case "joinCompetition": return s.joinCompetition();
            case "extend": return s.extend();
            case "compUsers": return s.compUsers();
            case "groupVideos": return s.groupVideos();
            case "winnerInfo": return s.winnerInfo();
            case "idMap": return s.idMap();
            case "claim": return s.claim();
            case "talents": return s.talents();
            case "submitDub": return s.submitDub();
            case "nextDub": return s.nextDub();
            case "score": return s.score();
            case "newGroup": return s.newGroup();
            case "answerRequest": return s.answerRequest();
            case "managers": return s.managers();
            case "qualified": return s.qualified();
            case "groupTasks": return s.groupTasks();
            case "taskProgress": return s.taskProgress();
            case "invitable": return s.invitable();
            case "cover": return s.cover();
            case "planet": return s.planet();
            case "trial": return s.trial();
            case "privileges": return s.privileges();
            default: throw new IllegalStateException("no op " + op + " for " + q.r.path);
        }
    }

    // ---------------------------------------------------------------- accounts

    /** username is the phone or the user name; password is MD5 (lower-case hex) of the typed one. */
    private Map<String, Object> login() {
        String name = q.param("username");
        String password = q.param("password");
        for (Map<String, Object> user : store.rows("users")) {
            boolean named = Store.same(user.get("phone"), name) || Store.same(user.get("userName"), name);
            if (named && password != null && password.equalsIgnoreCase(String.valueOf(user.get("password")))) {
                return userInfo(user, newToken(user, false), "登录成功");
            }
        }
        return userInfoFailed("账号或密码错误");
    }

    private Map<String, Object> checkToken() {
        if (q.me == null) return Api.fail(Api.LOGIN, "登录信息已过期，请重新登录");
        return userInfo(q.me, q.param("token"), "成功");
    }

    /** data.userInfo as the app stores it (the seed's "userInfo" view maps the user's fields). */
    private Map<String, Object> userInfo(Map<String, Object> user, String token, String message) {
        Map<String, Object> info = info(user);
        Map<String, Object> t = store.find("tokens", "token", token);
        info.put("userToken", token);
        info.put("tokenExpire", t.get("expire"));
        info.put("code", "00000");
        info.put("message", message);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("userInfo", store.view("userInfo", info, user));
        return Api.ok(data);
    }

    /** The user's fields for the "userInfo" view; groupCreateOrAdd 0 (may create and join groups) once the level reaches the create_group privilege's. */
    private Map<String, Object> info(Map<String, Object> user) {
        Map<String, Object> info = new LinkedHashMap<>(user);
        info.putIfAbsent("groupCreateOrAdd", reaches(user, store.find("privileges", "targetAction", "create_group")) ? 0 : 1);
        return info;
    }

    /** The user's level is at least the level of the privilege. */
    private static boolean reaches(Map<String, Object> user, Map<String, Object> privilege) {
        return privilege != null && Api.toInt(String.valueOf(user.get("userLevel")), 0) >= Api.toInt(String.valueOf(privilege.get("level")), Integer.MAX_VALUE);
    }

    /** The caller's level page; each privilege of its list isQualified "0" when the caller's level reaches it, else "1". */
    @SuppressWarnings("unchecked")
    private Map<String, Object> privileges() {
        Map<String, Object> reply = api.answer(q, q.me);
        for (Object p : (List<?>) ((Map<String, Object>) reply.get("data")).get("list")) {
            ((Map<String, Object>) p).putIfAbsent("isQualified", reaches(q.me, (Map<String, Object>) p) ? "0" : "1");
        }
        return reply;
    }

    private static Map<String, Object> userInfoFailed(String message) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("userInfo", new LinkedHashMap<>(Map.of("code", "00001", "message", message)));
        return Api.ok(data);
    }

    private String newToken(Map<String, Object> user, boolean reset) {
        Map<String, Object> t = new LinkedHashMap<>();
        t.put("token", UUID.randomUUID().toString().replace("-", ""));
        t.put("userId", user.get("userId"));
        t.put("expire", System.currentTimeMillis() + (reset ? DAY : TOKEN_LIFE));
        if (reset) t.put("reset", 0);
        store.insert("tokens", t, null);
        return (String) t.get("token");
    }

    private Map<String, Object> register() {
        String phone = q.param("phone");
        if (!codeMatches(phone)) return Api.fail(Api.FAILED, "验证码错误");
        if (store.find("users", "phone", phone) != null) return Api.fail(Api.FAILED, "该手机号已注册");
        Map<String, Object> user = new LinkedHashMap<>();
        user.put("phone", phone);
        user.put("userName", "用户" + phone.substring(Math.max(0, phone.length() - 4)));
        user.put("password", StubServer.md5(q.param("password")));
        store.insert("users", user, null);
        return Api.ok(new LinkedHashMap<>());
    }

    /**
     * A code to the phone (printed: there is no SMS service). Options: captcha (the register
     * captcha must match), reset (the phone of a password-reset token), mail (the reset mail to the
     * address of a password-reset token instead).
     */
    private Map<String, Object> sendCode() {
        String phone = q.param("phone");
        if (q.r.opt.containsKey("captcha")) {
            Map<String, Object> captcha = store.find("captchas", "code", q.param("ValidatCode"));
            if (captcha == null) return Api.fail(Api.FAILED, "图形验证码错误");
            store.remove("captchas", captcha);
            if (store.find("users", "phone", phone) != null) return Api.fail(Api.FAILED, "该手机号已注册");
        }
        if (q.r.opt.containsKey("reset") || q.r.opt.containsKey("mail")) {
            Map<String, Object> user = resetUser();
            if (user == null) return Api.fail(Api.LOGIN, "请重新找回密码");
            if (q.r.opt.containsKey("mail")) return mail(user);
            phone = String.valueOf(user.get("phone"));
        }
        if (phone == null || phone.isEmpty()) return Api.fail(Api.FAILED, "请输入手机号");
        Map<String, Object> sms = new LinkedHashMap<>();
        sms.put("phone", phone);
        sms.put("code", api.server().randomDigits(4));
        store.insert("smsCodes", sms, null);
        System.out.println("[stand-in SMS] to " + phone + ": " + sms.get("code"));
        return Api.ok(new LinkedHashMap<>());
    }

    /** The reset mail (printed: there is no mail service): a token that may set a new password. */
    private Map<String, Object> mail(Map<String, Object> user) {
        Object email = user.get("email");
        if (email == null || "".equals(email)) return Api.fail(Api.FAILED, "该账号未绑定邮箱");
        Map<String, Object> mail = new LinkedHashMap<>();
        mail.put("email", email);
        mail.put("token", newToken(user, true));
        store.find("tokens", "token", mail.get("token")).put("reset", 1);
        store.insert("mails", mail, null);
        System.out.println("[stand-in mail] to " + email + ": 重置密码 reset your password with token " + mail.get("token"));
        return Api.ok(new LinkedHashMap<>());
    }

    /** The last code sent to phone is vcode; a matching code is used up. */
    private boolean codeMatches(String phone) {
        Map<String, Object> last = null;
        for (Map<String, Object> sms : store.rows("smsCodes")) if (Store.same(sms.get("phone"), phone)) last = sms;
        if (last == null || !Store.same(last.get("code"), q.param("vcode"))) return false;
        store.remove("smsCodes", last);
        return true;
    }

    private Map<String, Object> forgotPassword() {
        String name = q.param("userName");
        for (Map<String, Object> user : store.rows("users")) {
            if (Store.same(user.get("phone"), name) || Store.same(user.get("userName"), name)) {
                Map<String, Object> data = new LinkedHashMap<>();
                String phone = String.valueOf(user.getOrDefault("phone", ""));
                data.put("phone", phone.length() == 11 ? phone.substring(0, 3) + "****" + phone.substring(7) : phone);
                data.put("email", user.getOrDefault("email", ""));
                data.put("userName", user.get("userName"));
                data.put("token", newToken(user, true));
                return Api.ok(data);
            }
        }
        return Api.fail(Api.FAILED, "账号不存在");
    }

    private Map<String, Object> resetUser() {
        Map<String, Object> t = store.find("tokens", "token", q.param("token"));
        if (t == null || t.get("reset") == null || ((Number) t.get("expire")).longValue() < System.currentTimeMillis()) return null;
        return store.byKey("users", t.get("userId"));
    }

    private Map<String, Object> checkResetCode() {
        Map<String, Object> user = resetUser();
        if (user == null) return Api.fail(Api.LOGIN, "请重新找回密码");
        if (!codeMatches(String.valueOf(user.get("phone")))) return Api.fail(Api.FAILED, "验证码错误");
        store.find("tokens", "token", q.param("token")).put("reset", 1);
        return Api.ok(new LinkedHashMap<>());
    }

    private Map<String, Object> resetPassword() {
        Map<String, Object> user = resetUser();
        Map<String, Object> t = store.find("tokens", "token", q.param("token"));
        if (user == null || !Store.same(t.get("reset"), 1)) return Api.fail(Api.LOGIN, "请重新找回密码");
        user.put("password", StubServer.md5(q.param("password")));
        store.remove("tokens", t);
        return Api.ok(new LinkedHashMap<>());
    }

    private Map<String, Object> changePassword() {
        if (!Store.same(q.me.get("password"), StubServer.md5(String.valueOf(q.param("oldPassword"))))) {
            return Api.fail(Api.FAILED, "原密码错误");
        }
        q.me.put("password", StubServer.md5(q.param("newPassword")));
        return Api.ok(new LinkedHashMap<>());
    }

    /** Option old: phone must be the caller's phone; else vcode must be the code sent to phone. */
    private Map<String, Object> phone() {
        String phone = q.param("phone");
        if (q.r.opt.containsKey("old")) {
            return Store.same(q.me.get("phone"), phone) ? Api.ok(new LinkedHashMap<>()) : Api.fail(Api.FAILED, "手机号不正确");
        }
        if (!codeMatches(phone)) return Api.fail(Api.FAILED, "验证码错误");
        Map<String, Object> other = store.find("users", "phone", phone);
        if (other != null && other != q.me) return Api.fail(Api.FAILED, "该手机号已绑定其他账号");
        q.me.put("phone", phone);
        if (q.r.opt.containsKey("password")) q.me.put("password", StubServer.md5(q.param("password")));
        return Api.ok(new LinkedHashMap<>());
    }

    /** The caller's timbres: each {timberId, bedeckId} of the list named as the homepage shows it. */
    @SuppressWarnings("unchecked")
    private Map<String, Object> timbres() {
        List<Map<String, Object>> timbres = new ArrayList<>();
        for (Object o : q.p.get("list") instanceof List ? (List<Object>) q.p.get("list") : List.of()) {
            Map<String, Object> pick = Api.clean((Map<String, Object>) o);
            Map<String, Object> timber = store.byKey("timbers", pick.get("timberId"));
            Map<String, Object> bedeck = store.byKey("bedecks", pick.get("bedeckId"));
            if (timber == null || bedeck == null) return Api.fail(Api.GONE, "音色不存在");
            pick.put("timberName", bedeck.get("bedeck") + "" + timber.get("timberName"));
            pick.put("name", "[" + bedeck.get("bedeck") + "] " + timber.get("timberName"));
            pick.put("color", timber.get("color"));
            timbres.add(pick);
        }
        q.me.put("timbers", timbres);
        return Api.ok(new LinkedHashMap<>());
    }

    private Map<String, Object> cancelUser() {
        if (!String.valueOf(q.param("password")).equalsIgnoreCase(String.valueOf(q.me.get("password")))) {
            return Api.fail(Api.FAILED, "密码错误");
        }
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("userId", q.uid());
        row.put("auditStatus", 1);
        row.put("cancelText", "");
        store.insert("cancelRequests", row, q.me);
        return Api.ok(store.view("cancelRequests", row, q.me));
    }

    /** action 1: the cost text; action 0: switch, paying the seed's points when switching on. */
    private Map<String, Object> hideVisitor() {
        Map<String, Object> row = store.byKey("visitorSwitches", q.uid());
        if (row == null) row = store.insert("visitorSwitches", new LinkedHashMap<>(Map.of("userId", q.uid())), q.me);
        Map<String, Object> shown = store.view("visitorSwitches", row, q.me);
        if (!"0".equals(q.param("action"))) return Api.ok(shown);
        boolean on = !Store.same(shown.get("switchStatus"), 0);
        if (on && !api.pay(q.me, Api.toInt(String.valueOf(shown.get("integral")), 0), "隐身访问")) return Api.fail(Api.NO_POINTS, "积分不足");
        row.put("switchStatus", on ? 0 : 1);
        return Api.ok(store.view("visitorSwitches", row, q.me));
    }

    // ---------------------------------------------------------------- VIP, points, money

    private Map<String, Object> vipAdd() {
        Object expire = q.me.get("vipExpire");
        if (!(expire instanceof Number) || ((Number) expire).longValue() < System.currentTimeMillis()) {
            return Api.fail(Api.FAILED, "开通会员后才能添加课程");
        }
        if (store.rows("myCourses").stream().noneMatch(r -> Store.same(r.get("userId"), q.uid()) && Store.same(r.get("courseId"), q.param("courseId")))) {
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("userId", q.uid());
            row.put("courseId", Api.clean(q.p).get("courseId"));
            store.insert("myCourses", row, q.me);
        }
        return Api.ok(new LinkedHashMap<>());
    }

    /** Withdraws from the reward balance: logged as a pending cash-out and as a deduction among the reward records. */
    private Map<String, Object> cash() {
        double amount = Api.toDouble(q.param("amount"));
        double balance = Api.toDouble(String.valueOf(q.me.get("rewardBalance")));
        if (!(amount > 0 && amount <= balance)) return Api.fail(Api.FAILED, "余额不足");
        q.me.put("rewardBalance", balance - amount);
        Map<String, Object> log = new LinkedHashMap<>();
        log.put("userId", q.uid());
        log.put("cashFee", amount);
        store.insert("cashLogs", log, q.me);
        store.insert("rewardRecords", new LinkedHashMap<>(Map.of("userId", q.uid(), "recordDetail", "提现 Withdrawal",
                "actionType", 1, "changeType", 1, "amount", amount)), q.me);
        return Api.ok(new LinkedHashMap<>());
    }

    /** Tips the reviewer of an invitation count points of the caller's. */
    private Map<String, Object> reward() {
        Map<String, Object> invite = store.byKey("dubInvites", q.param("logId"));
        if (invite == null) return Api.fail(Api.GONE, "邀请不存在");
        int count = Api.toInt(q.param("count"), 0);
        if (count <= 0) return Api.fail(Api.FAILED, "打赏积分有误");
        if (!api.pay(q.me, count, "打赏点评")) return Api.fail(Api.NO_POINTS, "积分不足");
        Map<String, Object> reviewer = store.byKey("users", invite.get("commentUserId"));
        if (reviewer != null) {
            reviewer.put("integralCount", Api.toInt(String.valueOf(reviewer.get("integralCount")), 0) + count);
            Map<String, Object> log = new LinkedHashMap<>(Map.of("userId", reviewer.get("userId"), "kind", "in", "count", count,
                    "useDesc", "点评获得打赏", "businessIden", "dubInviteComment"));
            store.insert("integralLogs", log, reviewer);
        }
        invite.put("deignCount", count);
        return Api.ok(new LinkedHashMap<>());
    }

    /** A pendant bought with points, for the caller or giveUserId; short of points: data.code "-1". */
    @SuppressWarnings("unchecked")
    private Map<String, Object> buyPendant() {
        Map<String, Object> pendant = store.byKey("pendants", q.param("decorateId"));
        if (pendant == null) return Api.fail(Api.GONE, "挂件不存在或已下架");
        Map<String, Object> price = null;
        for (Object p : (List<Object>) pendant.getOrDefault("prices", List.of())) {
            if (price == null || Store.same(((Map<String, Object>) p).get("priceId"), q.param("priceId"))) price = (Map<String, Object>) p;
        }
        int cost = price == null ? 0 : Api.toInt(String.valueOf(price.get("integralPrice")), 0);
        if (!api.pay(q.me, cost, "兑换头像挂件")) return Api.ok(new LinkedHashMap<>(Map.of("code", "-1")));
        Object owner = q.param("giveUserId") == null || q.param("giveUserId").isEmpty() ? q.uid() : Api.clean(q.p).get("giveUserId");
        int days = price == null ? 30 : Api.toInt(String.valueOf(price.get("days")), 30);
        Map<String, Object> mine = new LinkedHashMap<>();
        mine.put("userId", owner);
        mine.put("decorateId", pendant.get("decorateId"));
        mine.put("expireTime", System.currentTimeMillis() + days * DAY);
        store.insert("userPendants", mine, q.me);
        Map<String, Object> log = new LinkedHashMap<>();
        log.put("userId", q.uid());
        log.put("decorateId", pendant.get("decorateId"));
        log.put("recordType", Store.same(owner, q.uid()) ? 0 : 1);
        if (!Store.same(owner, q.uid())) log.put("giveUserId", owner);
        log.put("giveRemark", q.p.getOrDefault("giveRemark", ""));
        store.insert("pendantLogs", log, q.me);
        return Api.ok(new LinkedHashMap<>(Map.of("code", "0")));
    }

    /** Wears an owned pendant; without decorateId takes the worn one off. */
    private Map<String, Object> usePendant() {
        if (q.param("decorateId") == null) {
            q.me.remove("faceSurroundId");
            q.me.put("faceSurround", "");
            return Api.ok(new LinkedHashMap<>());
        }
        Map<String, Object> pendant = store.byKey("pendants", q.param("decorateId"));
        boolean owned = store.rows("userPendants").stream()
                .anyMatch(r -> Store.same(r.get("userId"), q.uid()) && Store.same(r.get("decorateId"), q.param("decorateId")));
        if (pendant == null || !owned) return Api.fail(Api.FAILED, "请先兑换该挂件");
        q.me.put("faceSurroundId", pendant.get("decorateId"));
        q.me.put("faceSurround", pendant.get("decoratePropPath"));
        return Api.ok(new LinkedHashMap<>());
    }

    // ---------------------------------------------------------------- lists that join collections

    /** The caller's review invitations: commentStatus 0 the reviewed ones, else the others (pending, accepted, declined). */
    private Map<String, Object> invites() {
        boolean reviewed = "0".equals(q.param("commentStatus"));
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> r : store.rows("dubInvites")) {
            if (Store.same(r.get("commentUserId"), q.uid()) && reviewed == Store.same(r.get("commentStatus"), 0)) rows.add(r);
        }
        rows.sort((a, b) -> Store.compare(b.get("logId"), a.get("logId")));
        return page(rows, "dubInvites");
    }

    /** An invitation to review a dub: pending (1), and the dub shows that it is under review. */
    private Map<String, Object> invite() {
        Map<String, Object> dub = store.byKey("dubs", q.param("dubId"));
        if (dub == null) return Api.fail(Api.GONE, "作品不存在或已删除");
        Map<String, Object> row = api.fields(q);
        row.put("commentStatus", 1);
        dub.put("commentStatus", 1);
        return api.answer(q, store.insert("dubInvites", row, q.me));
    }

    /** The invited reviewer's score and text or voice: the invitation is done (0) and the dub shows the review. */
    private Map<String, Object> review() {
        Map<String, Object> invite = store.byKey("dubInvites", q.param("logId"));
        if (invite == null || !Store.same(invite.get("commentUserId"), q.uid())) return Api.fail(Api.GONE, "邀请不存在或已取消");
        Map<String, Object> review = api.fields(q);
        review.remove("logId");
        review.put("commentStatus", 0);
        review.put("commentTime", System.currentTimeMillis());
        invite.putAll(review);
        Map<String, Object> dub = store.byKey("dubs", invite.get("dubId"));
        if (dub != null) {
            dub.putAll(review);
            dub.put("commentUserId", q.uid());
            dub.put("commentUserName", q.me.get("userName"));
            dub.put("commentHeadPicture", q.me.get("headPicture"));
        }
        return api.answer(q, invite);
    }

    /** action 1 only asks (the app words the question); 0 makes the uploaded cosPath the dub's cover, or without one restores the clip's. */
    private Map<String, Object> cover() {
        Map<String, Object> dub = store.byKey("dubs", q.param("dubId"));
        if (dub == null) return Api.fail(Api.GONE, "作品不存在或已删除");
        if (!Store.same(dub.get("createId"), q.uid())) return Api.fail(Api.FAILED, "没有权限");
        Object cover = Api.clean(q.p).get("cosPath");
        if ("1".equals(q.param("action"))) return api.answer(q, dub);
        if (cover == null) dub.remove("coverPath");
        else dub.put("coverPath", cover);
        return api.answer(q, dub);
    }

    /** A hot-dub application audited: auditStatus 0 passes it (the dub becomes hot), 1 rejects it with rejectDesc. */
    private Map<String, Object> auditHotDub() {
        Map<String, Object> audit = store.byKey("hotDubAudits", q.param("auditId"));
        if (audit == null) return Api.fail(Api.GONE, "申请不存在");
        if (!Store.same(audit.get("auditStatus"), 1)) return Api.fail(Api.FAILED, "该申请已审核");
        boolean pass = "0".equals(q.param("auditStatus"));
        audit.put("auditStatus", pass ? 0 : 2);
        audit.put("rejectDesc", pass ? "" : q.p.getOrDefault("rejectDesc", ""));
        Map<String, Object> dub = store.byKey("dubs", audit.get("dubId"));
        if (pass && dub != null) dub.put("hot", 1);
        return Api.ok(new LinkedHashMap<>());
    }

    /** Praises of the caller's works per day, beginDate to endDate (yyyy-MM-dd): type 1 dubs, 2 posts, 3 music, else all. */
    private Map<String, Object> statPraise() {
        String[] colls = {"dubPraises", "dynamicPraises", "musicPraises"};
        int type = Api.toInt(q.param("type"), 0);
        List<Object> counts = new ArrayList<>();
        for (LocalDate day = LocalDate.parse(q.param("beginDate")); !day.isAfter(LocalDate.parse(q.param("endDate"))); day = day.plusDays(1)) {
            int n = 0;
            for (int c = 0; c < colls.length; c++) {
                for (Map<String, Object> r : store.rows(colls[c])) {
                    long time = (long) Api.toDouble(String.valueOf(r.get("createTime")));
                    boolean sameDay = day.equals(Instant.ofEpochMilli(time).atZone(ZoneId.systemDefault()).toLocalDate());
                    if ((type == 0 || type == c + 1) && Store.same(r.get("ownerId"), q.uid()) && sameDay) n++;
                }
            }
            counts.add(n);
        }
        return Api.ok(counts);
    }

    /** type 0: whom userId (else the caller) follows; type 1: who follows userId; name: only users whose name holds it. */
    private Map<String, Object> fans() {
        Object who = q.param("userId") != null ? q.param("userId") : q.uid();
        boolean fans = "1".equals(q.param("type"));
        List<Map<String, Object>> users = new ArrayList<>();
        for (Map<String, Object> f : store.rows("follows")) {
            if (Store.same(f.get(fans ? "followId" : "userId"), who)) {
                Map<String, Object> user = store.byKey("users", f.get(fans ? "userId" : "followId"));
                String name = q.param("name");
                if (user != null && (name == null || String.valueOf(user.get("userName")).contains(name))) users.add(user);
            }
        }
        return page(users, "users");
    }

    /** The feed: by createId, by label, or friend=1 the people the caller follows; hidden users left out. */
    private Map<String, Object> dynamics() {
        List<Map<String, Object>> rows = new ArrayList<>();
        String label = q.param("label");
        for (Map<String, Object> d : store.rows("dynamics")) {
            if (q.param("createId") != null && !q.param("createId").isEmpty() && !Store.same(d.get("createId"), q.param("createId"))) continue;
            if (label != null && !label.isEmpty() && !String.valueOf(d.get("labels")).contains(label)) continue;
            if ("1".equals(q.param("friend")) && !related("follows", "followId", d.get("createId"))) continue;
            Object creator = d.get("createId");
            if (store.rows("dynamicBlacklist").stream().anyMatch(b -> Store.same(b.get("ownerId"), q.uid()) && Store.same(b.get("blackUserId"), creator))) continue;
            rows.add(d);
        }
        rows.sort((a, b) -> Store.compare(b.get("dynamicId"), a.get("dynamicId")));
        return page(rows, "dynamics");
    }

    /** A post: the uploaded image paths (image "a,b" and the unnamed list) become its images text. */
    private Map<String, Object> publishDynamic() {
        Map<String, Object> row = api.fields(q);
        List<Object> paths = new ArrayList<>();
        for (String path : String.valueOf(row.getOrDefault("image", "")).split(",")) if (!path.isBlank()) paths.add(path);
        if (row.get("list") instanceof List) paths.addAll((List<?>) row.get("list"));
        List<Map<String, Object>> images = new ArrayList<>();
        for (Object path : paths) images.add(new LinkedHashMap<>(Map.of("smallUrl", path, "bigUrl", path, "width", 300.0, "height", 300.0)));
        row.remove("image");
        row.remove("list");
        row.put("images", images.isEmpty() ? "" : Json.write(images));
        return api.answer(q, store.insert("dynamics", row, q.me));
    }

    /** A row of coll has userId = the caller and field = value. */
    private boolean related(String coll, String field, Object value) {
        return store.rows(coll).stream().anyMatch(r -> Store.same(r.get("userId"), q.uid()) && Store.same(r.get(field), value));
    }

    /**
     * Clips (videos), albums (sets) or users: type "set"/2 albums, 3 users, else clips; the name or
     * value text is part of the name; typeId and labelId filter. The first page also carries
     * typeList and labelList. abstractSearch rows are {type 1|2|3, id, name, ...}.
     */
    private Map<String, Object> search() {
        String type = String.valueOf(q.param("type"));
        String coll = type.equals("set") || type.equals("2") ? "sets" : type.equals("3") ? "users" : "videos";
        String nameField = coll.equals("sets") ? "setName" : coll.equals("users") ? "userName" : "videoName";
        String text = q.param("name") != null ? q.param("name") : q.param("value");
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> row : store.rows(coll)) {
            if (text != null && !String.valueOf(row.get(nameField)).toLowerCase().contains(text.toLowerCase())) continue;
            if (!given("typeId", row) || !given("labelId", row)) continue;
            rows.add(row);
        }
        Map<String, Object> reply = page(rows, coll);
        if (q.r.path.equals("vshow/abstractSearch")) {
            int kind = coll.equals("sets") ? 2 : coll.equals("users") ? 3 : 1;
            for (Object o : (List<?>) reply.get("data")) {
                @SuppressWarnings("unchecked") Map<String, Object> row = (Map<String, Object>) o;
                row.put("type", kind);
                row.put("id", row.get(store.key(coll)));
                row.put("name", row.get(nameField));
            }
        }
        if (Api.toInt(q.param("pageno"), 1) <= 1) {
            reply.put("typeList", store.views("videoTypes", store.rows("videoTypes"), q.me, Map.of()));
            reply.put("labelList", store.views("labels", store.rows("labels"), q.me, Map.of()));
        }
        return reply;
    }

    /** The request's field (when given and not "0"/"-1") equals the row's. */
    private boolean given(String field, Map<String, Object> row) {
        String v = q.param(field);
        return v == null || v.isEmpty() || v.equals("0") || v.equals("-1") || Store.same(row.get(field), v);
    }

    /** rows of coll, in the given order, answered and paged as the list op does. */
    private Map<String, Object> page(List<Map<String, Object>> rows, String coll) {
        return api.page(q, store.views(coll, rows, q.me, q.r.view));
    }

    /** infoId: a custom subtitle set ({b, e, r, c} lines); else the clip's own subtitles. */
    @SuppressWarnings("unchecked")
    private Map<String, Object> subTitles() {
        String infoId = q.param("infoId");
        Map<String, Object> info = infoId == null || infoId.isEmpty() ? null : store.byKey("diySubTitles", infoId);
        if (info == null) {
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> s : store.rows("subTitles")) if (Store.same(s.get("videoId"), q.param("videoId"))) rows.add(s);
            return Api.ok(store.views("subTitles", rows, q.me, Map.of()));
        }
        List<Map<String, Object>> lines = new ArrayList<>();
        int n = 0;
        for (Object o : (List<Object>) info.getOrDefault("subTitles", List.of())) {
            Map<String, Object> line = (Map<String, Object>) o;
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("subTitleId", ++n);
            row.put("ruleId", line.get("r"));
            row.put("videoId", info.get("videoId"));
            row.put("beginTime", line.get("b"));
            row.put("endTime", line.get("e"));
            row.put("subTitleContent", line.get("c"));
            lines.add(store.view("subTitles", row, q.me));
        }
        return Api.ok(lines);
    }

    /** The clip to dub (with the co-dub's sponsorId, track and dubbed role when sponsorId is given) and its lines as list (see subTitles). */
    private Map<String, Object> dubReady() {
        Map<String, Object> video = store.byKey("videos", q.param("videoId"));
        if (video == null) return Api.fail(Api.GONE, "内容不存在或已下架");
        Map<String, Object> row = store.view("videos", video, q.me);
        Map<String, Object> sponsor = q.param("sponsorId") == null ? null : store.byKey("sponsors", q.param("sponsorId"));
        if (sponsor != null) {
            row.put("sponsorId", sponsor.get("sponsorId"));
            row.put("sponsorBgmMusicPath", sponsor.get("bgmFilePath"));
            row.put("ruleId", sponsor.get("ruleId"));
        }
        row.put("list", subTitles().get("data"));
        return Api.ok(row);
    }

    /** A new co-dub; each partner it names ({userId, ruleId} of partners) gets the take of that role to dub (joins, dubStatus 0) and an invitation. */
    private Map<String, Object> sponsor() {
        Map<String, Object> sponsor = store.insert("sponsors", api.fields(q), q.me);
        for (Object o : (List<?>) sponsor.getOrDefault("partners", List.of())) {
            Map<String, Object> join = new LinkedHashMap<>();
            join.put("sponsorId", sponsor.get("sponsorId"));
            join.put("videoId", sponsor.get("videoId"));
            join.put("ruleId", ((Map<?, ?>) o).get("ruleId"));
            join.put("userId", ((Map<?, ?>) o).get("userId"));
            api.notify("combineInvite", q, store.insert("joins", join, q.me));
        }
        return api.answer(q, sponsor);
    }

    /**
     * A co-dub made into a finished dub of its sponsor (the co-dub made, 2): the partner's take joinId when given, by the
     * sponsor or that partner, else its last take; the takes made are marked generated (2).
     */
    private Map<String, Object> generateDub() {
        Map<String, Object> sponsor = store.byKey("sponsors", q.param("sponsorId"));
        if (sponsor == null) return Api.fail(Api.GONE, "合配不存在");
        Map<String, Object> join = store.byKey("joins", q.param("joinId"));
        if (join != null && !Store.same(join.get("sponsorId"), sponsor.get("sponsorId"))) join = null;
        boolean partner = join != null && Store.same(join.get("userId"), q.uid());
        if (!Store.same(sponsor.get("userId"), q.uid()) && !partner) return Api.fail(Api.FAILED, "没有权限");
        if (join != null) join.put("sponsorStatus", 1);
        Map<String, Object> made = sponsor;
        for (Map<String, Object> j : store.rows("joins")) {
            if (join == null ? Store.same(j.get("sponsorId"), sponsor.get("sponsorId")) : j == join) {
                j.put("dubStatus", 2);
                made = j;
            }
        }
        Map<String, Object> dub = new LinkedHashMap<>();
        dub.put("videoId", sponsor.get("videoId"));
        dub.put("filePath", made.get("videoFilePath"));
        dub.put("remark", q.p.getOrDefault("remark", ""));
        dub.put("sponsorId", sponsor.get("sponsorId"));
        dub.put("joinIden", 1);
        store.insert("dubs", dub, q.me);
        sponsor.put("dubStatus", 2);
        return Api.ok(new LinkedHashMap<>(Map.of("dubId", dub.get("dubId"))));
    }

    /** A take sent (as put does); a combine with named partners (joinType 0) whose takes are all in (1) is ready to make (1). */
    @SuppressWarnings("unchecked")
    private Map<String, Object> take() {
        Map<String, Object> reply = api.put(q);
        Map<String, Object> sponsor = store.byKey("sponsors", ((Map<String, Object>) reply.get("data")).get("sponsorId"));
        if (sponsor != null && Store.same(sponsor.get("joinType"), 0) && store.rows("joins").stream()
                .allMatch(j -> !Store.same(j.get("sponsorId"), sponsor.get("sponsorId")) || Store.same(j.get("dubStatus"), 1))) sponsor.put("dubStatus", 1);
        return reply;
    }

    /**
     * The user's combines, newest first: those he started as his list reads their dubStatus (open 0 发起, ready 3 未生成,
     * made 4 已生成, closed 2 未完成; stored 0, 1, 2, 3), and those he took a role in (has a take of) as 1 参与.
     */
    @SuppressWarnings("unchecked")
    private Map<String, Object> myCombines() {
        Object user = q.p.get("userId");
        List<Map<String, Object>> rows = api.filter(q, false);
        for (Map<String, Object> s : store.rows("sponsors")) {
            if (!Store.same(s.get("userId"), user) && store.rows("joins").stream()
                    .anyMatch(j -> Store.same(j.get("userId"), user) && Store.same(j.get("sponsorId"), s.get("sponsorId")))) rows.add(s);
        }
        rows.sort((a, b) -> Store.compare(b.get("sponsorId"), a.get("sponsorId")));
        Map<String, Object> reply = page(rows, "sponsors");
        for (Object o : (List<?>) reply.get("data")) {
            Map<String, Object> row = (Map<String, Object>) o;
            row.put("dubStatus", Store.same(row.get("userId"), user) ? new int[]{0, 3, 4, 2}[Api.toInt(String.valueOf(row.get("dubStatus")), 0)] : 1);
        }
        return reply;
    }

    /**
     * Meet Planet's users that the route's filters pass (others than the caller): with timberId (a list
     * of timbre ids) those with one of these timbres, with interest (a list of interest ids) those with
     * one of these interests. timberCondition is the timbres to filter by, as {woman, man}.
     */
    private Map<String, Object> planet() {
        List<Map<String, Object>> users = new ArrayList<>();
        for (Map<String, Object> u : api.filter(q, false)) {
            if (holdsOne(u.get("timbers"), "timberId", q.p.get("timberId")) && holdsOne(u.get("interests"), null, q.p.get("interest"))) users.add(u);
        }
        Map<String, Object> reply = page(users, "users");
        Map<String, Object> timbres = new LinkedHashMap<>();
        timbres.put("woman", store.value("=list(timbers,sex:2)", Map.of(), q.me));
        timbres.put("man", store.value("=list(timbers,sex:1)", Map.of(), q.me));
        reply.put("timberCondition", timbres);
        return reply;
    }

    /** wanted is no list, or one of the items (their field, or the items themselves when field is null) is in it. */
    private static boolean holdsOne(Object items, String field, Object wanted) {
        if (!(wanted instanceof List)) return true;
        for (Object item : items instanceof List ? (List<?>) items : List.of()) {
            Object value = field == null ? item : ((Map<?, ?>) item).get(field);
            if (((List<?>) wanted).stream().anyMatch(w -> Store.same(w, value))) return true;
        }
        return false;
    }

    /** Statements as listed; isPlay 1 when one of them is open for trial (its isPlay, as updatePlayLog answers it), else 0. */
    private Map<String, Object> trial() {
        Map<String, Object> reply = api.list(q);
        reply.put("isPlay", ((List<?>) reply.get("data")).stream().anyMatch(s -> Store.same(((Map<?, ?>) s).get("isPlay"), 1)) ? 1 : 0);
        return reply;
    }

    /** The channel's programme ids in order (data), with the fields of the first one beside them. */
    private Map<String, Object> idMap() {
        List<Map<String, Object>> rows = api.filter(q, false);
        rows.sort((a, b) -> Store.compare(a.get("listen_id"), b.get("listen_id")));
        List<Object> ids = new ArrayList<>();
        for (Map<String, Object> row : rows) ids.add(row.get("listen_id"));
        Map<String, Object> reply = Api.ok(ids);
        if (!rows.isEmpty()) store.view("listens", rows.get(0), q.me).forEach(reply::putIfAbsent);
        return reply;
    }

    /** Users, most praised first; follow (and isFollow) is 0 when the caller follows one, else 1. */
    private Map<String, Object> talents() {
        List<Map<String, Object>> rows = store.views("users", store.rows("users"), q.me, Map.of());
        rows.sort((a, b) -> Store.compare(b.get("praiseCount"), a.get("praiseCount")));
        for (Map<String, Object> row : rows) {
            int follow = related("follows", "followId", row.get("userId")) ? 0 : 1;
            row.put("follow", follow);
            row.put("isFollow", follow);
        }
        return api.page(q, rows);
    }

    /** A review task (set) not yet claimed ("-1") becomes the caller's, in review ("1"). */
    private Map<String, Object> claim() {
        Map<String, Object> set = store.byKey("elementSets", q.param("setId"));
        if (set == null) return Api.fail(Api.GONE, "任务不存在");
        if (!Store.same(set.get("setStatus"), "-1")) return Api.fail(Api.FAILED, "该任务已被领取");
        set.put("setStatus", "1");
        set.put("auditUserId", q.uid());
        return Api.ok(store.view("elementSets", set, q.me));
    }

    /** The caller's coupons as listed; count: how many users took coupons. */
    private Map<String, Object> coupons() {
        Map<String, Object> reply = api.list(q);
        reply.put("count", (int) store.rows("cards").stream().map(c -> String.valueOf(c.get("userId"))).distinct().count());
        return reply;
    }

    // ---------------------------------------------------------------- competitions

    /** Running competitions (status "0") whose end time has passed: their entries are public ("-2"); Api runs it before each route of the competitions. */
    static void ended(Store store) {
        for (Map<String, Object> c : store.rows("competitions")) {
            if (Store.same(c.get("status"), 0) && Api.toDouble(String.valueOf(c.get("endTime"))) < System.currentTimeMillis()) c.put("status", "-2");
        }
    }

    /** type hot: all but those under review or refused; create: the caller's; join: those the caller enters or judges. */
    private Map<String, Object> competitions() {
        String type = String.valueOf(q.param("type"));
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> c : store.rows("competitions")) {
            if (type.equals("create") && !Store.same(c.get("createId"), q.uid())) continue;
            if (type.equals("join") && !related("compUsers", "competitionId", c.get("competitionId"))
                    && !related("juries", "competitionId", c.get("competitionId"))) continue;
            // under review ("1") or refused ("2"): only its creator sees it
            if (type.equals("hot") && (Store.same(c.get("status"), "1") || Store.same(c.get("status"), "2"))) continue;
            rows.add(c);
        }
        rows.sort((a, b) -> Store.compare(b.get("competitionId"), a.get("competitionId")));
        return page(rows, "competitions");
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> newCompetition() {
        Map<String, Object> row = api.fields(q);
        Object groups = row.remove("list");
        row.put("competitionNo", api.server().randomDigits(6));
        row.put("status", "1");
        store.insert("competitions", row, q.me);
        List<Map<String, Object>> made = new ArrayList<>();
        for (Object g : groups instanceof List ? (List<Object>) groups : List.of()) {
            Map<String, Object> group = Api.clean((Map<String, Object>) g);
            group.put("competitionId", row.get("competitionId"));
            made.add(store.insert("compGroups", group, q.me));
        }
        Map<String, Object> reply = Api.ok(store.views("compGroups", made, q.me, Map.of()));
        reply.put("competitionId", row.get("competitionId"));
        return reply;
    }

    /**
     * joinCompetition: groupId + competitionId; joinCompetitionByNo: competitionNo, then data.code
     * "0" joined (the only group), "2" choose one of list, or data.competitionId when already in.
     */
    private Map<String, Object> joinCompetition() {
        Map<String, Object> c = q.param("competitionNo") != null ? store.find("competitions", "competitionNo", q.param("competitionNo"))
                : store.byKey("competitions", q.param("competitionId"));
        if (c == null) return Api.fail(Api.GONE, "大赛不存在");
        Object id = c.get("competitionId");
        if (related("compUsers", "competitionId", id)) {
            return q.param("competitionNo") != null ? Api.ok(new LinkedHashMap<>(Map.of("competitionId", id)))
                    : Api.fail(Api.FAILED, "您已加入该大赛，不必重复参加");
        }
        List<Map<String, Object>> groups = new ArrayList<>();
        for (Map<String, Object> g : store.rows("compGroups")) if (Store.same(g.get("competitionId"), id)) groups.add(g);
        Map<String, Object> group = q.param("groupId") != null ? store.byKey("compGroups", q.param("groupId"))
                : groups.size() == 1 ? groups.get(0) : null;
        if (group == null) {
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("code", "2");
            data.put("list", store.views("compGroups", groups, q.me, Map.of()));
            return Api.ok(data);
        }
        Map<String, Object> user = new LinkedHashMap<>();
        user.put("competitionId", id);
        user.put("groupId", group.get("groupId"));
        user.put("userId", q.uid());
        store.insert("compUsers", user, q.me);
        Map<String, Object> data = store.view("compGroups", group, q.me);
        data.put("code", "0");
        return Api.ok(data);
    }

    private Map<String, Object> extend() {
        Map<String, Object> c = store.byKey("competitions", q.param("competitionId"));
        if (c == null) return Api.fail(Api.GONE, "大赛不存在");
        if (!Store.same(c.get("createId"), q.uid())) return Api.fail(Api.FAILED, "没有权限");
        if (c.get("extendDays") != null) return Api.fail(Api.FAILED, "大赛时间只能延长一次");
        long end = Math.max(System.currentTimeMillis(), ((Number) c.getOrDefault("endTime", 0L)).longValue());
        c.put("endTime", end + Api.toInt(q.param("days"), 0) * DAY);
        c.put("extendDays", Api.toInt(q.param("days"), 0));
        return Api.ok(new LinkedHashMap<>());
    }

    /** With juryData, the competition's jurors (identify "1") first; then its entrants (named like userName); rowsall counts the entrants. */
    private Map<String, Object> compUsers() {
        String name = q.param("userName") == null ? "" : q.param("userName").toLowerCase();
        List<Map<String, Object>> entrants = store.views("compUsers", api.filter(q, false), q.me, q.r.view);
        entrants.removeIf(u -> !String.valueOf(u.get("userName")).toLowerCase().contains(name));
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> j : store.rows("juries")) {
            if (q.param("juryData") != null && Store.same(j.get("competitionId"), q.param("competitionId"))) rows.add(store.view("juries", j, q.me));
        }
        rows.addAll(entrants);
        Map<String, Object> reply = api.page(q, rows);
        reply.put("rowsall", entrants.size());
        return reply;
    }

    /** The clips of group groupId, else of the caller's group in competitionId, else of its first group. */
    private Map<String, Object> groupVideos() {
        Map<String, Object> group = store.byKey("compGroups", q.param("groupId"));
        for (Map<String, Object> u : store.rows("compUsers")) {
            if (group == null && Store.same(u.get("competitionId"), q.param("competitionId")) && Store.same(u.get("userId"), q.uid())) {
                group = store.byKey("compGroups", u.get("groupId"));
            }
        }
        if (group == null) group = store.find("compGroups", "competitionId", q.param("competitionId"));
        return group == null ? Api.fail(Api.GONE, "大赛不存在") : api.answer(q, group);
    }

    /** The entry of dub dubId, an awarded one first; prizeAwarded is the prize's name, "" when none. */
    private Map<String, Object> winnerInfo() {
        Map<String, Object> entry = null;
        for (Map<String, Object> d : store.rows("compDubs")) {
            if (Store.same(d.get("dubId"), q.param("dubId")) && (entry == null || d.get("prizeName") != null)) entry = d;
        }
        if (entry == null) return Api.fail(Api.GONE, "作品不存在");
        Map<String, Object> data = store.view("compDubs", entry, q.me);
        data.put("prizeAwarded", entry.getOrDefault("prizeName", ""));
        return Api.ok(data);
    }

    /** A dub entered in the competition, in the caller's group. */
    private Map<String, Object> submitDub() {
        Map<String, Object> entry = null;
        for (Map<String, Object> u : store.rows("compUsers")) {
            if (Store.same(u.get("competitionId"), q.param("competitionId")) && Store.same(u.get("userId"), q.uid())) entry = u;
        }
        if (entry == null) return Api.fail(Api.FAILED, "请先参加大赛");
        Map<String, Object> row = api.fields(q);
        row.put("userId", q.uid());
        row.put("groupId", entry.get("groupId"));
        return api.answer(q, store.insert("compDubs", row, q.me));
    }

    /** The juror's next unscored work of the competition; isCanSubmit once all are scored. */
    private Map<String, Object> nextDub() {
        Object id = q.param("competitionId");
        boolean juror = store.rows("juries").stream().anyMatch(j -> Store.same(j.get("competitionId"), id)
                && Store.same(j.get("userId"), q.uid()) && Store.same(j.get("status"), 0));
        if (!juror) return Api.fail(Api.FAILED, "您不是本大赛的评委");
        for (Map<String, Object> d : store.rows("compDubs")) {
            if (Store.same(d.get("competitionId"), id) && scoreOf(d.get("dubId"), id, q.uid()) == null) {
                Map<String, Object> data = store.view("compDubs", d, q.me);
                data.put("isCanSubmit", false);
                data.put("tempScore", "");
                return Api.ok(data);
            }
        }
        return Api.ok(new LinkedHashMap<>());
    }

    /** The juror's score row for the dub in the competition, or null. */
    private Map<String, Object> scoreOf(Object dubId, Object competitionId, Object juror) {
        for (Map<String, Object> s : store.rows("juryScores")) {
            if (Store.same(s.get("dubId"), dubId) && Store.same(s.get("competitionId"), competitionId)
                    && Store.same(s.get("userId"), juror)) return s;
        }
        return null;
    }

    /** Keeps the juror's score; the entry's JuryScore becomes the jurors' average. */
    private Map<String, Object> score() {
        Map<String, Object> p = Api.clean(q.p);
        Map<String, Object> row = scoreOf(p.get("dubId"), p.get("competitionId"), q.uid());
        if (row == null) {
            row = new LinkedHashMap<>(Map.of("userId", q.uid(), "dubId", p.get("dubId"), "competitionId", p.get("competitionId")));
            store.insert("juryScores", row, q.me);
        }
        row.put("score", q.p.get("score"));
        double sum = 0;
        int n = 0;
        for (Map<String, Object> s : store.rows("juryScores")) {
            if (Store.same(s.get("dubId"), p.get("dubId")) && Store.same(s.get("competitionId"), p.get("competitionId"))) {
                sum += Api.toDouble(String.valueOf(s.get("score")));
                n++;
            }
        }
        for (Map<String, Object> d : store.rows("compDubs")) {
            if (Store.same(d.get("dubId"), p.get("dubId")) && Store.same(d.get("competitionId"), p.get("competitionId"))) {
                d.put("JuryScore", String.valueOf(Math.round(sum / n)));
            }
        }
        return nextDub();
    }

    // ---------------------------------------------------------------- groups

    private Map<String, Object> newGroup() {
        Map<String, Object> group = api.fields(q);
        group.put("group_name", group.remove("groupName"));
        group.put("group_desc", group.remove("groupDesc"));
        if (!q.files.isEmpty()) group.put("group_path", api.server().saveUpload(q.files.get(0)));
        store.insert("groups", group, q.me);
        Map<String, Object> owner = new LinkedHashMap<>();
        owner.put("groupId", group.get("groupId"));
        owner.put("userId", q.uid());
        owner.put("group_user_state", 0);
        store.insert("groupUsers", owner, q.me);
        Map<String, Object> shown = store.view("groups", group, q.me);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("group", shown);
        data.put("groupId", group.get("groupId"));
        data.put("groupName", shown.get("group_name"));
        data.put("groupPath", shown.get("group_path"));
        return Api.ok(data);
    }

    /**
     * controlState "0" agrees, "1" refuses. joinState "2": sendUserId asked to join the caller's
     * group; joinState "1": sendUserId invited the caller.
     */
    private Map<String, Object> answerRequest() {
        boolean invited = "1".equals(q.param("joinState"));
        Map<String, Object> request = null;
        for (Map<String, Object> r : store.rows("groupRequests")) {
            if (Store.same(r.get("groupId"), q.param("groupId")) && Store.same(r.get("createId"), q.param("sendUserId"))
                    && (!invited || Store.same(r.get("sendUserId"), q.uid()))) request = r;
        }
        if (request == null) return Api.fail(Api.GONE, "申请不存在");
        if (request.get("control_state") != null) return Api.fail(Api.FAILED, "该申请已处理");
        request.put("control_state", Api.toInt(q.param("controlState"), 1));
        if ("0".equals(q.param("controlState"))) {
            Map<String, Object> member = new LinkedHashMap<>();
            member.put("groupId", request.get("groupId"));
            member.put("userId", invited ? q.uid() : request.get("createId"));
            member.put("group_user_state", 1);
            store.insert("groupUsers", member, q.me);
        }
        return Api.ok(new LinkedHashMap<>());
    }

    /**
     * The group's tasks as listed, with their creator's role in the group (createUserIden); each
     * clip of a task carries the task (matchId), how many members finished the task with a dub of
     * it, whether the caller did (completeStatus 1), and the caller's own dubs of it (dubList, null
     * when none).
     */
    @SuppressWarnings("unchecked")
    private Map<String, Object> groupTasks() {
        Map<String, Object> reply = api.list(q);
        for (Object o : (List<?>) reply.get("data")) {
            Map<String, Object> task = (Map<String, Object>) o;
            Object taskId = task.get("taskId");
            for (Map<String, Object> m : store.rows("groupUsers")) {
                if (Store.same(m.get("groupId"), task.get("groupId")) && Store.same(m.get("userId"), task.get("createId"))) {
                    task.put("createUserIden", m.get("group_user_state"));
                }
            }
            for (Object v : (List<?>) task.get("videoList")) {
                Map<String, Object> video = (Map<String, Object>) v;
                List<Map<String, Object>> done = new ArrayList<>();
                for (Map<String, Object> d : store.rows("groupTaskDubs")) {
                    Map<String, Object> dub = store.byKey("dubs", d.get("dubId"));
                    if (Store.same(d.get("taskId"), taskId) && dub != null && Store.same(dub.get("videoId"), video.get("videoId"))) done.add(d);
                }
                List<Map<String, Object>> mine = new ArrayList<>();
                for (Map<String, Object> dub : store.rows("dubs")) {
                    if (Store.same(dub.get("createId"), q.uid()) && Store.same(dub.get("videoId"), video.get("videoId"))) mine.add(store.view("dubs", dub, q.me));
                }
                video.put("matchId", taskId);
                video.put("completeCount", done.size());
                video.put("completeStatus", done.stream().anyMatch(d -> Store.same(d.get("userId"), q.uid())) ? 1 : 0);
                video.put("dubList", mine.isEmpty() ? null : mine);
            }
        }
        return reply;
    }

    /** Creating a group takes the permission that userInfo tells the app as groupCreateOrAdd (0: allowed). */
    private Map<String, Object> qualified() {
        Map<String, Object> info = store.view("userInfo", info(q.me), q.me);
        if (Store.same(info.get("groupCreateOrAdd"), 0)) return Api.ok(new LinkedHashMap<>());
        return Api.fail(Api.FAILED, String.valueOf(info.get("groupCreateOrAddTitle")));
    }

    /** The listed members become managers (state 2), the other managers members (1). */
    private Map<String, Object> managers() {
        List<?> ids = q.p.get("list") instanceof List ? (List<?>) q.p.get("list") : List.of();
        for (Map<String, Object> m : store.rows("groupUsers")) {
            if (!Store.same(m.get("groupId"), q.param("groupId")) || Store.same(m.get("group_user_state"), 0)) continue;
            boolean listed = ids.stream().anyMatch(id -> Store.same(id, m.get("userId")));
            m.put("group_user_state", listed ? 2 : 1);
        }
        return Api.ok(new LinkedHashMap<>());
    }

    /** A task's progress: its members' works (the row's list), and userList the group's members with none yet. */
    @SuppressWarnings("unchecked")
    private Map<String, Object> taskProgress() {
        List<Map<String, Object>> tasks = api.filter(q, true);
        if (tasks.isEmpty()) return Api.fail(Api.GONE, "任务不存在或已删除");
        Map<String, Object> task = tasks.get(0);
        List<Map<String, Object>> waiting = new ArrayList<>();
        for (Map<String, Object> m : store.rows("groupUsers")) {
            boolean done = store.rows("groupTaskDubs").stream().anyMatch(d -> Store.same(d.get("taskId"), task.get("taskId")) && Store.same(d.get("userId"), m.get("userId")));
            if (Store.same(m.get("groupId"), task.get("groupId")) && !done) waiting.add(store.view("groupUsers", m, q.me));
        }
        Map<String, Object> reply = api.answer(q, task);
        ((Map<String, Object>) reply.get("data")).put("userList", waiting);
        return reply;
    }

    /** The caller's fans who are not in group groupId, to invite: isInvite once the caller has invited them. */
    private Map<String, Object> invitable() {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> f : store.rows("follows")) {
            Object fan = f.get("userId");
            Map<String, Object> user = Store.same(f.get("followId"), q.uid()) ? store.view("users", store.byKey("users", fan), q.me) : null;
            if (user == null || store.rows("groupUsers").stream().anyMatch(m -> Store.same(m.get("groupId"), q.param("groupId")) && Store.same(m.get("userId"), fan))) continue;
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("createId", fan);
            row.put("createUserName", user.get("userName"));
            row.put("headPicture", user.get("headPicture"));
            row.put("isInvite", store.rows("groupRequests").stream().anyMatch(r -> Store.same(r.get("groupId"), q.param("groupId"))
                    && Store.same(r.get("createId"), q.uid()) && Store.same(r.get("sendUserId"), fan) && Store.same(r.get("joinState"), 1)));
            rows.add(row);
        }
        return Api.ok(rows);
    }
}
