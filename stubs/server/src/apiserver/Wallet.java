/*
 * Stand-in API server, wallet and the rest of the mine tab: what a payment earns (gift money for
 * the payer, commission for recommenders), Alipay/WeChat order answers, banks and the bound card,
 * withdrawals, earnings records, recommended members and merchants, and collections.
 */
package apiserver;

import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import apiserver.ApiServer.Api;
import apiserver.ApiServer.ApiError;
import apiserver.ApiServer.Req;

import static apiserver.ApiServer.ok;
import static apiserver.ApiServer.page;
import static apiserver.State.*;

final class Wallet {
    /** Share of a payment given back to the payer as shopping points ("赠送金"). */
    static final BigDecimal GIFT_RATE = new BigDecimal("0.10");
    /** Share of a payment paid to the payer's recommender, and to the merchant's. */
    static final BigDecimal COMMISSION_RATE = new BigDecimal("0.01");

    static void register(Map<String, Api> r) {
        r.put("user/banks/get", q -> ok(banks));
        r.put("user/withdraw/bindBankcard/get", q -> {
            JSONObject card = find(cards, "userId", user(q).getString("id"));
            return ok(card == null ? null : cardView(card));
        });
        r.put("user/withdraw/bindBankcard/add", q -> {
            JSONObject u = user(q);
            if (find(cards, "userId", u.getString("id")) != null) throw new ApiError(9001, "您已绑定银行卡");
            JSONObject card = new JSONObject(true);
            card.put("id", nextId());
            card.put("userId", u.getString("id"));
            cards.add(card);
            try {
                return saveCard(u, card, q);
            } catch (ApiError e) {
                cards.remove(card);
                throw e;
            }
        });
        r.put("user/withdraw/bindBankcard/update", q -> {
            JSONObject u = user(q);
            JSONObject card = find(cards, "id", q.s("id"));
            if (card == null || !card.getString("userId").equals(u.getString("id"))) throw new ApiError(9002, "银行卡不存在");
            return saveCard(u, card, q);
        });
        r.put("user/withdraw/add", Wallet::withdraw);
        r.put("user/wallet/withdraw/get", q -> {
            JSONObject u = user(q);
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject w : newest(where(withdraws, w -> w.getString("userId").equals(u.getString("id"))))) {
                JSONObject v = new JSONObject(true);
                v.put("withdrawAmout", m2(w.get("amount")));
                v.put("successTime", time(w.getLongValue("time")));
                v.put("state", w.getIntValue("state"));
                rows.add(v);
            }
            return page(q, rows);
        });
        r.put("user/wallet/feedback/get", q -> {
            JSONObject u = user(q);
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject f : newest(where(feedbacks, f -> f.getString("userId").equals(u.getString("id"))))) {
                JSONObject v = new JSONObject(true);
                v.put("amount", m2(f.get("amount")));
                v.put("tranTime", time(f.getLongValue("time")));
                rows.add(v);
            }
            return page(q, rows);
        });
        r.put("user/recommendProfit/get", q -> {
            JSONObject u = user(q);
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject e : newest(where(recommends, e -> e.getString("userId").equals(u.getString("id"))))) {
                JSONObject v = new JSONObject(true);
                v.put("type", e.getString("type"));
                v.put("targetPersonName", e.getString("targetPersonName"));
                v.put("tranAmount", m2(e.get("tranAmount")));
                v.put("amount", m2(e.get("amount")));
                v.put("tranTime", time(e.getLongValue("time")));
                rows.add(v);
            }
            return page(q, rows);
        });
        r.put("user/recommendProfit/user/get", q -> {
            JSONObject u = user(q);
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject m : newest(where(users, x -> u.getString("phone").equals(x.getString("recommender"))))) {
                rows.add(member(nameOf(m), url(q, m.getString("avatar")), m.getLongValue("time")));
            }
            return ok(rows);
        });
        r.put("user/recommendProfit/mch/get", q -> {
            JSONObject u = user(q);
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject m : newest(where(merchants, x -> u.getString("phone").equals(x.getString("recommender"))))) {
                rows.add(member(m.getString("name"), url(q, m.getString("pic")), m.getLongValue("time")));
            }
            return ok(rows);
        });
        r.put("user/addUserCollection", Wallet::collect);
        r.put("user/deleteUserCollection", q -> {
            JSONObject u = user(q);
            JSONObject c = find(collections, "id", q.s("id"));
            if (c == null || !c.getString("userId").equals(u.getString("id"))) throw new ApiError(9101, "收藏不存在");
            collections.remove(c);
            return ok(Long.parseLong(c.getString("id")));
        });
        r.put("user/queryUserCollection", Wallet::collections);
    }

    // ---- what payments make ----

    /** After a user pays: consumption, gift money for the payer, commission for the recommenders. */
    static void afterPay(JSONObject u, BigDecimal amount, JSONObject merchant) {
        u.put("totalConsumeAmount", dec(u.get("totalConsumeAmount")).add(amount));
        BigDecimal gift = amount.multiply(GIFT_RATE).setScale(2, RoundingMode.HALF_UP);
        if (gift.signum() > 0) {
            credit(u, "consumeBalance", gift, "消费赠送");
            JSONObject f = new JSONObject(true);
            f.put("userId", u.getString("id"));
            f.put("amount", gift);
            f.put("time", System.currentTimeMillis());
            feedbacks.add(f);
        }
        BigDecimal commission = amount.multiply(COMMISSION_RATE).setScale(2, RoundingMode.HALF_UP);
        JSONObject recommender = u.getString("recommender") == null ? null : userByPhone(u.getString("recommender"));
        if (recommender != null && commission.signum() > 0) recommend(recommender, "1", nameOf(u), amount, commission);
        JSONObject mchRecommender = merchant == null || merchant.getString("recommender") == null ? null : userByPhone(merchant.getString("recommender"));
        if (mchRecommender != null && mchRecommender != u && commission.signum() > 0) recommend(mchRecommender, "1", merchant.getString("name"), amount, commission);
    }

    /** A recommendation earning: type "1" from a transaction, "2" from a registration. */
    static void recommend(JSONObject recommender, String type, String target, BigDecimal tranAmount, BigDecimal amount) {
        JSONObject e = new JSONObject(true);
        e.put("userId", recommender.getString("id"));
        e.put("type", type);
        e.put("targetPersonName", target);
        e.put("tranAmount", tranAmount);
        e.put("amount", amount);
        e.put("time", System.currentTimeMillis());
        recommends.add(e);
        credit(recommender, "aviableBalance", amount, "推荐收益");
        recommender.put("totalRecommendAmount", dec(recommender.get("totalRecommendAmount")).add(amount));
    }

    /** Records an unpaid Alipay or WeChat payment and answers what that SDK would be handed. */
    static Map<String, String> externalPayment(Req q, JSONObject u, String way, String subject, BigDecimal amount, String orderId) {
        JSONObject p = new JSONObject(true);
        p.put("id", nextId());
        p.put("userId", u.getString("id"));
        p.put("way", way);
        p.put("subject", subject);
        p.put("amount", amount);
        p.put("orderId", orderId);
        p.put("state", "unpaid");
        p.put("time", System.currentTimeMillis());
        payments.add(p);
        String tradeNo = "HDP" + p.getString("id");
        Map<String, String> answer = new HashMap<>();
        try {
            if (way.equals("alipay")) {
                String content = "{\"out_trade_no\":\"" + tradeNo + "\",\"total_amount\":\"" + amount.toPlainString() + "\",\"subject\":\"" + subject + "\"}";
                String query = "app_id=2016000000000000&biz_content=" + URLEncoder.encode(content, "UTF-8") + "&charset=utf-8&method=alipay.trade.app.pay"
                        + "&notify_url=" + URLEncoder.encode(q.base + "pay/notify", "UTF-8") + "&sign_type=RSA2&timestamp=" + URLEncoder.encode(time(p.getLongValue("time")), "UTF-8")
                        + "&version=1.0";
                // A real Alipay app-payment string is signed with RSA2, an RSA signature over the
                // sorted parameters made with the merchant's private key. Here sign is only a
                // SHA-256 hex digest of the query plus qiniuSecret, which is redrawn on every
                // reset. Alipay would reject it, so only code that does not check the signature
                // can use this answer.
                answer.put("orderString", query + "&sign=" + digest("SHA-256", query + qiniuSecret));
            } else {
                answer.put("appid", "wx0000000000000000");
                answer.put("partnerid", "1900000000");
                answer.put("prepayid", "wx" + tradeNo);
                answer.put("noncestr", hex(bytes(8)));
                answer.put("timestamp", String.valueOf(p.getLongValue("time") / 1000));
                answer.put("package", "Sign=WXPay");
                // WeChat Pay signs an app payment over all of appid, noncestr, package, partnerid,
                // prepayid and timestamp in key order, using the merchant's API key. This sign
                // covers only prepayid, noncestr and qiniuSecret, so it would not verify against
                // WeChat Pay.
                answer.put("sign", digest("MD5", answer.get("prepayid") + answer.get("noncestr") + qiniuSecret).toUpperCase());
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        answer.put("tradeNo", tradeNo);
        return answer;
    }

    // ---- bank card and withdraw ----

    private static Object saveCard(JSONObject u, JSONObject card, Req q) {
        if (u.getIntValue("identityFlag") != 1) throw new ApiError(9003, "请先完成实名认证");
        JSONObject bank = find(banks, "id", q.s("bankId"));
        if (bank == null) throw new ApiError(9004, "请选择开户银行");
        if (!q.s("bankAccount").matches("\\d{10,19}")) throw new ApiError(9005, "银行卡号格式不正确");
        if (q.s("bankAccountPro").isEmpty()) throw new ApiError(9006, "请选择开户地区");
        card.put("bankId", bank.getString("id"));
        card.put("bankName", bank.getString("bankName"));
        for (String k : new String[]{"bankAccount", "realName", "bankPhone", "bankAccountPro", "identity", "bankBranch", "bankPoint", "bankPointBranch", "bankBranchNo"}) {
            card.put(k, q.s(k));
        }
        return ok(card.getString("id"));
    }

    private static JSONObject cardView(JSONObject card) {
        JSONObject v = new JSONObject(true);
        for (String k : new String[]{"id", "bankId", "bankName", "bankAccount", "bankAccountPro", "bankBranch"}) v.put(k, card.getString(k));
        v.put("withdrawRateDesc", "提现免手续费，1-3个工作日到账");
        return v;
    }

    /** At least 100 and a multiple of 100, at most the balance, with the pay password and a bound card. */
    private static Object withdraw(Req q) {
        JSONObject u = user(q);
        JSONObject card = find(cards, "userId", u.getString("id"));
        if (card == null) throw new ApiError(9007, "请先绑定银行卡");
        BigDecimal amount = q.money("withdrawAmount");
        if (amount.compareTo(new BigDecimal(100)) < 0) throw new ApiError(9008, "提现金额不能少于100元");
        if (amount.remainder(new BigDecimal(100)).signum() != 0) throw new ApiError(9009, "提现金额必须是100的整数倍");
        checkPay(u, q.s("password"));
        if (amount.compareTo(dec(u.get("aviableBalance"))) > 0) throw new ApiError(4002, "余额不足");
        credit(u, "aviableBalance", amount.negate(), "提现到" + card.getString("bankName"));
        JSONObject w = new JSONObject(true);
        w.put("userId", u.getString("id"));
        w.put("amount", amount);
        w.put("cardId", card.getString("id"));
        w.put("state", 1);
        w.put("time", System.currentTimeMillis());
        withdraws.add(w);
        message(u, "提现申请已提交", "您申请提现" + amount + "元到" + card.getString("bankName") + "，预计1-3个工作日到账。");
        JSONObject bank = new JSONObject(true);
        bank.put("id", card.getString("bankId"));
        bank.put("bankName", card.getString("bankName"));
        return ok(bank);
    }

    private static JSONObject member(String name, String logo, long time) {
        JSONObject v = new JSONObject(true);
        v.put("name", name);
        v.put("logo", logo);
        v.put("date", date(time));
        return v;
    }

    // ---- collections: type 1 merchant, 2 commodity, 3 store ----

    private static Object collect(Req q) {
        JSONObject u = user(q);
        int type = q.i("type", 0);
        String link = q.s("link");
        boolean exists = type == 1 ? merchant(link) != null : type == 2 ? commodity(link) != null : type == 3 && store(link) != null;
        if (!exists) throw new ApiError(9102, "收藏对象不存在");
        JSONObject c = collectionOf(u, type, link);
        if (c == null) {
            c = new JSONObject(true);
            c.put("id", nextId());
            c.put("userId", u.getString("id"));
            c.put("type", type);
            c.put("link", link);
            c.put("time", System.currentTimeMillis());
            collections.add(c);
        }
        return ok(Long.parseLong(c.getString("id")));
    }

    private static Object collections(Req q) {
        JSONObject u = user(q);
        int type = q.i("type", 0);
        if (type < 1 || type > 3) throw new ApiError(1001, "参数错误：type");
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject c : newest(where(collections, c -> c.getString("userId").equals(u.getString("id")) && c.getIntValue("type") == type))) {
            JSONObject v = new JSONObject(true);
            v.put("id", c.getString("id"));
            String link = c.getString("link");
            if (type == 1) {
                JSONObject m = merchant(link);
                v.put("mchCode", link);
                v.put("name", m.getString("name"));
                v.put("image", url(q, m.getString("pic")));
                v.put("detailUrl", q.base + "pages/merchant/" + link);
            } else if (type == 2) {
                JSONObject g = commodity(link);
                v.put("goodsId", link);
                v.put("goodsName", g.getString("name"));
                v.put("goodsPrice", Mall.amount(g).toPlainString());
                v.put("image", url(q, g.getString("image")));
                v.put("detailUrl", q.base + "pages/commodity/" + link);
            } else {
                JSONObject s = store(link);
                v.put("mchCode", link);
                v.put("name", s.getString("name"));
                v.put("image", url(q, s.getString("logo")));
                v.put("detailUrl", q.base + "pages/merchant/" + link);
            }
            // the day it was collected, as the screens parse it to group rows under one date header
            v.put("time", date(c.getLongValue("time")).replace('-', '.'));
            rows.add(v);
        }
        return page(q, rows);
    }
}
