/*
 * Stand-in API server, accounts: verify codes (image and SMS, recorded in the outbox instead of
 * sent), register, login and tokens, passwords, user info, real-name verification, grade, upload
 * token, popularize link and messages.
 */
package apiserver;

import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import apiserver.ApiServer.Api;
import apiserver.ApiServer.ApiError;
import apiserver.ApiServer.Raw;
import apiserver.ApiServer.Req;

import static apiserver.ApiServer.ok;
import static apiserver.ApiServer.page;
import static apiserver.State.*;

/**
 * Registers the account endpoints into the route table and implements them against the shared
 * in-memory state: users, tokens, pending codes, outbox, messages and files. Codes go in a fixed
 * order: an image code is issued for a phone, sms checks and consumes it and records a six-digit
 * code under its purpose, and register or findPassword then consume that code through checkSms.
 * Passwords arrive as 32-hex-digit MD5 strings and are kept only as passwordHash of a per-user
 * salt and that string. login maps a fresh random token to the user id in tokens.
 */
final class Accounts {
    /**
     * Lowest integral of each grade: grade g covers GRADE_FLOORS[g-1] up to just below
     * GRADE_FLOORS[g], giving six grades, the last open-ended from 10000000.
     */
    private static final int[] GRADE_FLOORS = {0, 1000, 10000, 100000, 1000000, 10000000};

    /**
     * Keys are the route paths that follow the /2.0.0/ prefix in ApiServer.dispatch; each entry
     * gets the parsed request and returns the answer that is then serialized.
     */
    static void register(Map<String, Api> r) {
        r.put("verifyCode/getImageVerifyCode", Accounts::imageCode);
        r.put("sms/sendCommonCode", q -> sms(q, "register"));
        r.put("sms/sendForgetPwdCode", q -> sms(q, "forget"));
        r.put("user/register", Accounts::registerUser);
        r.put("user/login", Accounts::login);
        r.put("user/logout", q -> {
            // user(q) runs before the removal, so whatever it checks about the caller applies to
            // logout too.
            user(q);
            tokens.remove(q.s("token"));
            return ok("已退出登录");
        });
        r.put("user/updatePassword", Accounts::updatePassword);
        r.put("user/findPassword", Accounts::findPassword);
        r.put("user/userBaseInfo/get", q -> ok(userView(q, user(q), q.s("token"))));
        r.put("user/userInfo/update", Accounts::updateInfo);
        r.put("user/verifyIdcard", Accounts::verifyIdcard);
        r.put("user/verifyIdcardReq", Accounts::verifyIdcardManual);
        r.put("user/grade", Accounts::grade);
        r.put("user/getQiniuToken", q -> {
            user(q);
            return ok(Files.uploadToken());
        });
        r.put("user/recomendUser/get", q -> {
            JSONObject u = user(q);
            JSONObject data = new JSONObject(true);
            // Built from the request's base, so the link points at the host the app used and is
            // served by the /pages/ route.
            data.put("url", q.base + "pages/popularize?phone=" + u.getString("phone") + "&id=" + u.getString("id"));
            data.put("phone", u.getString("phone"));
            return ok(data);
        });
        r.put("user/message/get", Accounts::messages);
        r.put("user/message/update", q -> {
            JSONObject u = user(q);
            JSONObject m = find(messages, "id", q.s("id"));
            // A message of another user gets the same 5001 error as a missing id; marking an
            // already marked message again still succeeds.
            if (m == null || !m.getString("userId").equals(u.getString("id"))) throw new ApiError(5001, "消息不存在");
            m.put("state", 1);
            return ok(m.getString("id"));
        });
    }

    static String phone(Req q) {
        String phone = q.s("phone");
        // String.matches needs the whole value to match: exactly 11 digits starting with 1, e.g.
        // 13812345678; surrounding spaces were already trimmed by q.s.
        if (!phone.matches("1\\d{10}")) throw new ApiError(2001, "手机号码格式不正确");
        return phone;
    }

    /** What the outbox shows for a phone: every code recorded, the latest of each kind. */
    static JSONObject box(String phone) {
        // Created on first use with the phone stored in it and never cleared here, so each key
        // keeps its latest value across requests.
        return outbox.computeIfAbsent(phone, k -> {
            JSONObject b = new JSONObject(true);
            b.put("phone", k);
            return b;
        });
    }

    /** The codes of a phone still waiting to be used. */
    static JSONObject pending(String phone) {
        // Keys used here are image, register and forget; each is removed once used, so a code
        // works only once.
        return codes.computeIfAbsent(phone, k -> new JSONObject());
    }

    static String digits(int n) {
        StringBuilder s = new StringBuilder();
        // Each digit is drawn on its own from 0..9, so leading zeros stay, e.g. 0427.
        for (int i = 0; i < n; i++) s.append(RANDOM.nextInt(10));
        return s.toString();
    }

    /** A new four-digit code for the phone, recorded, answered as a PNG picture of it. */
    private static Object imageCode(Req q) {
        String phone = phone(q);
        String code = digits(4);
        JSONObject b = box(phone);
        b.put("imageCode", code);
        b.put("imageKey", q.s("key"));
        b.put("imageTime", time(System.currentTimeMillis()));
        // A new request replaces the phone's earlier image code, so only the latest picture's code
        // is accepted.
        pending(phone).put("image", code);
        return new Raw(200, "image/png", Images.verifyCode(code));
    }

    /** Checks the phone's image code, then records a six-digit SMS code for the purpose. */
    private static Object sms(Req q, String purpose) {
        String phone = phone(q);
        // The registered/unregistered check runs before the image code is looked at, so failing it
        // leaves the image code usable.
        boolean registered = userByPhone(phone) != null;
        if (purpose.equals("register") && registered) throw new ApiError(2002, "该手机号已注册");
        if (purpose.equals("forget") && !registered) throw new ApiError(2003, "该手机号未注册");
        String image = pending(phone).getString("image");
        if (image == null || !image.equals(q.s("imageVerifyCode"))) throw new ApiError(2004, "图片验证码错误");
        // The image code is consumed only after it matched; a wrong guess leaves it in place for
        // another try.
        pending(phone).remove("image");
        String code = digits(6);
        // Stored under the purpose, so a register code and a forget code can be pending for one
        // phone at once; a new send replaces only the same purpose's code.
        pending(phone).put(purpose, code);
        JSONObject b = box(phone);
        b.put(purpose + "Code", code);
        // smsCode shows the latest code whatever its purpose, while registerCode and forgetCode
        // keep the latest of each purpose.
        b.put("smsCode", code);
        b.put("smsPurpose", purpose);
        b.put("smsTime", time(System.currentTimeMillis()));
        return ok("验证码已发送");
    }

    private static void checkSms(String phone, String purpose, String code) {
        String expected = pending(phone).getString(purpose);
        // An empty submitted code always fails, and the pending code is removed only on success,
        // so a wrong code can be retried.
        if (expected == null || code.isEmpty() || !expected.equals(code)) throw new ApiError(2005, "短信验证码错误");
        pending(phone).remove(purpose);
    }

    private static String md5Param(Req q, String key) {
        // Lower-cased first, so an upper-case hex digest is accepted and stored the same as its
        // lower-case form; anything but 32 hex digits, such as a plain password, fails with 2006.
        String v = q.s(key).toLowerCase();
        if (!v.matches("[0-9a-f]{32}")) throw new ApiError(2006, "密码格式不正确");
        return v;
    }

    private static Object registerUser(Req q) {
        String phone = phone(q);
        // Every other check runs before checkSms, so a bad password or unknown recommender fails
        // without consuming the SMS code.
        if (userByPhone(phone) != null) throw new ApiError(2002, "该手机号已注册");
        String password = md5Param(q, "password");
        JSONObject recommender = null;
        if (q.has("recomendphone")) {
            recommender = userByPhone(q.s("recomendphone"));
            if (recommender == null) throw new ApiError(2007, "推荐人不存在");
        }
        checkSms(phone, "register", q.s("verifyCode"));
        JSONObject u = new JSONObject(true);
        u.put("id", nextId());
        u.put("phone", phone);
        u.put("pwSalt", hex(bytes(8)));
        u.put("pwHash", passwordHash(u.getString("pwSalt"), password));
        u.put("payHashes", payHashes(u.getString("pwSalt"), phone));
        // Each balance field is set to dec(0) so none of them is absent on a new user.
        for (String k : new String[]{"aviableBalance", "consumeBalance", "totalExpectAmount", "totalConsumeAmount", "totalRecommendAmount"}) {
            u.put(k, dec(0));
        }
        u.put("time", System.currentTimeMillis());
        // The recommender is stored by phone, not by id.
        if (recommender != null) u.put("recommender", recommender.getString("phone"));
        users.add(u);
        welcome(u);
        if (recommender != null) {
            // The fixed 5.00 reward goes through Wallet.recommend after the new user is already in
            // users.
            BigDecimal reward = new BigDecimal("5.00");
            Wallet.recommend(recommender, "2", nameOf(u), dec(0), reward);
            message(recommender, "推荐成功", "您推荐的会员" + nameOf(u) + "已注册，获得推荐奖励" + reward + "元。");
        }
        return ok(u.getString("id"));
    }

    private static Object login(Req q) {
        String phone = phone(q);
        JSONObject u = userByPhone(phone);
        if (u == null) throw new ApiError(2003, "该手机号未注册");
        // md5Param can fail first with 2006 when the field is malformed, before any hash
        // comparison.
        if (!u.getString("pwHash").equals(passwordHash(u.getString("pwSalt"), md5Param(q, "password")))) {
            throw new ApiError(2008, "密码错误");
        }
        String token = hex(bytes(16));
        // Earlier tokens are not removed, so several sessions of one user stay in tokens at once.
        tokens.put(token, u.getString("id"));
        // An absent deviceToken is stored as an empty string, replacing the previous one.
        u.put("deviceToken", q.s("deviceToken"));
        return ok(userView(q, u, token));
    }

    private static Object updatePassword(Req q) {
        JSONObject u = user(q);
        if (!u.getString("pwHash").equals(passwordHash(u.getString("pwSalt"), md5Param(q, "oldPassword")))) {
            throw new ApiError(2009, "原密码错误");
        }
        // The user's existing tokens are left in place, unlike findPassword.
        u.put("pwHash", passwordHash(u.getString("pwSalt"), md5Param(q, "newPassword")));
        return ok("密码修改成功");
    }

    private static Object findPassword(Req q) {
        String phone = phone(q);
        JSONObject u = userByPhone(phone);
        if (u == null) throw new ApiError(2003, "该手机号未注册");
        String password = md5Param(q, "password");
        checkSms(phone, "forget", q.s("verifyCode"));
        u.put("pwHash", passwordHash(u.getString("pwSalt"), password));
        // Every token mapped to this user is dropped, so each session must log in again with the
        // new password.
        tokens.values().removeIf(id -> id.equals(u.getString("id")));
        return ok("密码已重置");
    }

    /** Changes the sent fields only; an uploaded key becomes the avatar (served under /files/). */
    private static Object updateInfo(Req q) {
        JSONObject u = user(q);
        if (q.has("avatar")) {
            String avatar = q.s("avatar");
            // A link into this server's /files/ is cut back to its key, e.g. base + files/abc.png
            // gives abc.png. The existence check below applies only to values not starting with
            // http; those that do are stored as cut or as given.
            String key = avatar.startsWith(q.base + "files/") ? avatar.substring((q.base + "files/").length()) : avatar;
            if (!avatar.startsWith("http") && !files.containsKey(key)) throw new ApiError(2010, "头像图片不存在，请重新上传");
            u.put("avatar", key);
        }
        if (q.has("realName")) u.put("realName", q.s("realName"));
        if (q.has("sex")) u.put("sex", q.s("sex"));
        JSONObject data = new JSONObject(true);
        // The answer echoes the stored values, so fields not sent come back unchanged.
        data.put("avatar", url(q, u.getString("avatar")));
        data.put("realName", u.getString("realName"));
        data.put("sex", u.getString("sex"));
        return ok(data);
    }

    /** An ID number's form: 18 characters, 17 digits then a digit or X (or the old form, 15 digits). */
    private static String idNumber(Req q) {
        // Upper-cased so a lower-case x check digit is accepted: 17 digits plus X passes, as do 15
        // digits, while 16 digits fails.
        String no = q.s("cardNo").toUpperCase();
        if (!no.matches("\\d{17}[0-9X]|\\d{15}")) throw new ApiError(2038, "身份证号码格式不正确");
        if (q.s("idcardName").isEmpty()) throw new ApiError(2041, "请输入真实姓名");
        // Only a user already verified (identityFlag 1) with the same number blocks it; a number
        // held by a pending manual request does not.
        for (JSONObject other : users) {
            if (no.equals(other.getString("idcard")) && other.getIntValue("identityFlag") == 1) {
                throw new ApiError(2040, "实名认证失败，身份证已被使用");
            }
        }
        return no;
    }

    private static Object verifyIdcard(Req q) {
        JSONObject u = user(q);
        // Verification is granted at once; the only checks are the format, name and uniqueness
        // rules in idNumber.
        if (u.getIntValue("identityFlag") == 1) throw new ApiError(2039, "您已完成实名认证");
        String no = idNumber(q);
        u.put("idcard", no);
        u.put("idcardName", q.s("idcardName"));
        u.put("identityFlag", 1);
        message(u, "实名认证成功", "您已通过实名认证：" + q.s("idcardName") + "。");
        return ok("实名认证成功");
    }

    /** The manual request: both uploaded ID photos must exist; the request waits for review. */
    private static Object verifyIdcardManual(Req q) {
        JSONObject u = user(q);
        if (u.getIntValue("identityFlag") == 1) throw new ApiError(2039, "您已完成实名认证");
        String no = idNumber(q);
        // Checked after idNumber, so an ID number or name error is reported first.
        if (!q.has("periodOfvalidity")) throw new ApiError(2044, "请输入证件有效期");
        // Exactly two comma-separated uploaded keys are needed, e.g. front.jpg,back.jpg; each is
        // trimmed for the lookup but the value is stored as sent.
        String[] photos = q.s("idPhoto").split(",");
        if (photos.length != 2) throw new ApiError(2042, "请上传身份证正反面照片");
        for (String photo : photos) {
            if (!files.containsKey(photo.trim())) throw new ApiError(2042, "身份证照片不存在，请重新上传");
        }
        u.put("idcard", no);
        u.put("idcardName", q.s("idcardName"));
        u.put("idPhotos", q.s("idPhoto"));
        u.put("periodOfvalidity", q.s("periodOfvalidity"));
        // Only the request flag is set; identityFlag stays unchanged, so idNumber's uniqueness
        // check does not yet count this number.
        u.put("idVerifyReqFlag", 1);
        message(u, "实名认证申请已提交", "您的人工实名认证申请已提交，请耐心等待审核。");
        return ok("申请已提交");
    }

    /** Grade from the user's total consumption (one point per yuan). */
    private static Object grade(Req q) {
        JSONObject u = user(q);
        // intValue drops the fraction, e.g. 1234.56 yuan gives 1234 points.
        int integral = dec(u.get("totalConsumeAmount")).intValue();
        int g = 1;
        while (g < GRADE_FLOORS.length && integral >= GRADE_FLOORS[g]) g++;
        JSONObject data = new JSONObject(true);
        data.put("grade", g);
        data.put("integral", integral);
        data.put("minIntegral", GRADE_FLOORS[g - 1]);
        // At grade 6 there is no next floor, so nextIntegral repeats the top floor 10000000.
        data.put("nextIntegral", g < GRADE_FLOORS.length ? GRADE_FLOORS[g] : GRADE_FLOORS[GRADE_FLOORS.length - 1]);
        return ok(data);
    }

    private static Object messages(Req q) {
        JSONObject u = user(q);
        // Only the caller's own messages are kept, then ordered by newest before paging.
        List<JSONObject> mine = newest(where(messages, m -> m.getString("userId").equals(u.getString("id"))));
        List<JSONObject> rows = new java.util.ArrayList<>();
        for (JSONObject m : mine) {
            JSONObject v = new JSONObject(true);
            v.put("id", m.getString("id"));
            v.put("title", m.getString("title"));
            v.put("content", m.getString("content"));
            v.put("createTime", time(m.getLongValue("time")));
            v.put("state", m.getIntValue("state"));
            rows.add(v);
        }
        return page(q, rows);
    }
}
