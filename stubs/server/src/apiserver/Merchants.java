/*
 * Stand-in API server, merchants and home: categories, banners, merchant lists (city, category,
 * zone, keyword, sort, distance from the sent position), detail, comments, paying a merchant
 * (balance, shopping points; Alipay and WeChat answers that stay unpaid) and merchant reviews.
 */
package apiserver;

import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import apiserver.ApiServer.Api;
import apiserver.ApiServer.ApiError;
import apiserver.ApiServer.Req;

import static apiserver.ApiServer.ok;
import static apiserver.ApiServer.page;
import static apiserver.ApiServer.slice;
import static apiserver.State.*;

final class Merchants {

    static void register(Map<String, Api> r) {
        r.put("mch/trades", q -> {
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject c : categories) {
                JSONObject v = new JSONObject(true);
                v.put("id", c.getString("id"));
                v.put("name", c.getString("name"));
                v.put("icon", url(q, c.getString("icon")));
                rows.add(v);
            }
            return ok(rows);
        });
        r.put("advert/index/list", Merchants::banners);
        r.put("mch/hotMchs", q -> ok(slice(q, views(q, sorted(q, where(merchants, m -> cityMatch(m, q.s("city")) && m.getBooleanValue("hot")), "3")))));
        r.put("mch/highQuality", q -> page(q, views(q, sorted(q, where(merchants, m -> cityMatch(m, q.s("city"))
                && (m.getBooleanValue("quality") || score(m) >= 4.5f)), "1"))));
        r.put("mch/search", Merchants::search);
        r.put("mch/get", q -> {
            JSONObject m = merchantOrStore(q.s("code"));
            return ok(view(q, m != null ? m : merchantOrFail(q.s("code"))));
        });
        r.put("mch/comment", q -> {
            merchantOrFail(q.s("mchCode"));
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject c : newest(where(comments, c -> c.getString("mchCode").equals(q.s("mchCode"))))) {
                JSONObject v = new JSONObject(true);
                v.put("content", c.getString("content"));
                v.put("createTime", time(c.getLongValue("time")));
                rows.add(v);
            }
            return page(q, rows);
        });
        r.put("pay/mch/balance", q -> pay(q, "aviableBalance", "余额不足", 0));
        r.put("pay/mch/consumeBalance", q -> pay(q, "consumeBalance", "积分不足", 2));
        r.put("pay/mch/alipay", q -> external(q, "alipay"));
        r.put("pay/mch/wxpay", q -> external(q, "wx"));
        r.put("user/comment/add", Merchants::review);
    }

    static JSONObject merchantOrFail(String code) {
        JSONObject m = merchant(code);
        if (m == null) throw new ApiError(3001, "商家不存在");
        return m;
    }

    private static String plainCity(String city) {
        city = city == null ? "" : city.trim();
        return city.endsWith("市") ? city.substring(0, city.length() - 1) : city;
    }

    /** An empty city matches all; else one name starts with the other ("成都" and "成都市"). */
    static boolean cityMatch(JSONObject m, String city) {
        String a = plainCity(m.getString("city")), b = plainCity(city);
        return b.isEmpty() || a.startsWith(b) || b.startsWith(a);
    }

    private static Object banners(Req q) {
        int state = q.i("state", 1);
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject b : banners) {
            String city = b.getString("city");
            if (b.getIntValue("state") != state) continue;
            if (!city.isEmpty() && q.has("city") && !plainCity(q.s("city")).startsWith(plainCity(city))
                    && !plainCity(city).startsWith(plainCity(q.s("city")))) continue;
            JSONObject v = new JSONObject(true);
            v.put("name", b.getString("name"));
            v.put("coverImage", url(q, b.getString("coverImage")));
            v.put("jumpWay", b.getIntValue("jumpWay"));
            String value = b.getString("jumpValue");
            if (b.getIntValue("jumpWay") == 3) value = q.base + "pages/news/" + value.substring("news:".length());
            v.put("jumpValue", value);
            v.put("detailUrl", detailUrl(q, b.getIntValue("jumpWay"), value));
            rows.add(v);
        }
        return ok(rows);
    }

    static String detailUrl(Req q, int jumpWay, String value) {
        if (jumpWay == 1) return q.base + "pages/merchant/" + value;
        if (jumpWay == 2) return q.base + "pages/commodity/" + value;
        return value;
    }

    /** mch/search: city, category (trade, by name or id), zone, keyword, then the sort seqId. */
    private static Object search(Req q) {
        String trade = q.s("trade"), zone = q.s("mchZone"), keyword = q.s("keyword").toLowerCase();
        JSONObject category = find(categories, "id", trade);
        String tradeName = category != null ? category.getString("name") : trade;
        List<JSONObject> found = where(merchants, m -> cityMatch(m, q.s("mchCity"))
                && (tradeName.isEmpty() || tradeName.equals(m.getString("trade")))
                && (zone.isEmpty() || zone.equals(m.getString("mchZone")))
                && (keyword.isEmpty() || (m.getString("name") + m.getString("desc") + m.getString("trade") + m.getString("address")).toLowerCase().contains(keyword)));
        return page(q, views(q, sorted(q, found, q.s("seqId"))));
    }

    /** seqId: 1 default, 2 nearest, 3 most popular, 4 newest shop, 5 most comments. */
    static List<JSONObject> sorted(Req q, List<JSONObject> list, String seqId) {
        List<JSONObject> copy = new ArrayList<>(list);
        Comparator<JSONObject> order;
        switch (seqId) {
            case "2":
                order = Comparator.comparingDouble(m -> {
                    Double d = distance(q, m);
                    return d == null ? 0 : d;
                });
                break;
            case "3":
                order = Comparator.comparingInt(Merchants::popularity).reversed();
                break;
            case "4":
                order = Comparator.comparingLong((JSONObject m) -> m.getLongValue("time")).reversed();
                break;
            case "5":
                order = Comparator.comparingInt((JSONObject m) -> commentCount(m)).reversed();
                break;
            default:
                order = Comparator.comparing((JSONObject m) -> !m.getBooleanValue("hot")).thenComparing(Comparator.comparingDouble(Merchants::score).reversed());
        }
        copy.sort(order);
        return copy;
    }

    static int popularity(JSONObject m) {
        return m.getIntValue("visits") + where(orders, o -> m.getString("code").equals(o.getString("mchCode")) && o.getString("kind").equals("offline")).size() * 10;
    }

    static int commentCount(JSONObject m) {
        return where(comments, c -> c.getString("mchCode").equals(m.getString("code"))).size();
    }

    /** The mean of the merchant's comment stars, one decimal. */
    static float score(JSONObject m) {
        int n = 0, sum = 0;
        for (JSONObject c : comments) {
            if (c.getString("mchCode").equals(m.getString("code"))) {
                n++;
                sum += c.getIntValue("star");
            }
        }
        return n == 0 ? 0f : Math.round(sum * 10f / n) / 10f;
    }

    /** Metres from the latitude/longitude the request sends (haversine), null when it sends none. */
    static Double distance(Req q, JSONObject m) {
        try {
            double lat1 = Math.toRadians(Double.parseDouble(q.s("latitude"))), lng1 = Math.toRadians(Double.parseDouble(q.s("longitude")));
            double lat2 = Math.toRadians(m.getDoubleValue("latitude")), lng2 = Math.toRadians(m.getDoubleValue("longitude"));
            double h = Math.pow(Math.sin((lat2 - lat1) / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin((lng2 - lng1) / 2), 2);
            return 2 * 6371000 * Math.asin(Math.sqrt(h));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    static List<JSONObject> views(Req q, List<JSONObject> list) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject m : list) rows.add(view(q, m));
        return rows;
    }

    static JSONObject view(Req q, JSONObject m) {
        JSONObject v = new JSONObject(true);
        v.put("code", m.getString("code"));
        v.put("name", m.getString("name"));
        v.put("pic", url(q, m.getString("pic")));
        v.put("desc", m.getString("desc"));
        v.put("trade", m.getString("trade"));
        v.put("mchZone", m.getString("mchZone"));
        v.put("address", m.getString("address"));
        Double d = distance(q, m);
        v.put("distance", d == null ? "" : d < 1000 ? Math.round(d) + "m" : String.format("%.1fkm", d / 1000));
        v.put("latitude", m.getString("latitude"));
        v.put("longitude", m.getString("longitude"));
        v.put("commentScores", score(m));
        v.put("detailUrl", q.base + "pages/merchant/" + m.getString("code"));
        JSONObject c = collectionOf(userOrNull(q), 1, m.getString("code"));
        v.put("colllectFlag", c == null ? 0 : 1);
        v.put("colllectId", c == null ? "" : c.getString("id"));
        return v;
    }

    /** Pays a merchant from one of the user's accounts: an offline order waiting for review. */
    private static Object pay(Req q, String account, String shortMessage, int payType) {
        JSONObject u = user(q);
        JSONObject m = merchantOrFail(q.s("mchCode"));
        BigDecimal amount = q.money("tranAmount");
        if (amount.signum() <= 0) throw new ApiError(4003, "请输入正确的支付金额");
        checkPay(u, q.s("password"));
        if (dec(u.get(account)).compareTo(amount) < 0) throw new ApiError(4002, shortMessage);
        credit(u, account, amount.negate(), "向商家" + m.getString("name") + "付款");
        JSONObject o = new JSONObject(true);
        o.put("id", nextId());
        o.put("orderId", "HDM" + o.getString("id"));
        o.put("kind", "offline");
        o.put("userId", u.getString("id"));
        o.put("mchCode", m.getString("code"));
        o.put("mchName", m.getString("name"));
        o.put("goodsName", m.getString("name"));
        o.put("pic", m.getString("pic"));
        o.put("price", amount);
        o.put("freight", dec(0));
        o.put("quantity", 1);
        o.put("tranAmount", amount);
        o.put("status", 4);
        o.put("payType", payType);
        o.put("time", System.currentTimeMillis());
        orders.add(o);
        Wallet.afterPay(u, amount, m);
        message(u, "支付成功", "您已向" + m.getString("name") + "支付" + amount + "元，欢迎评价本次消费。");
        return ok(o.getString("orderId"));
    }

    /** Alipay or WeChat: records the unpaid payment and answers what the SDK takes; it stays unpaid. */
    static Object external(Req q, String way) {
        JSONObject u = user(q);
        JSONObject m = merchantOrFail(q.s("mchCode"));
        BigDecimal amount = q.money("tranAmount");
        if (amount.signum() <= 0) throw new ApiError(4003, "请输入正确的支付金额");
        return ok(Wallet.externalPayment(q, u, way, "向商家" + m.getString("name") + "付款", amount, null));
    }

    /** A review of an offline order waiting for one: a merchant comment; the order is done. */
    private static Object review(Req q) {
        JSONObject u = user(q);
        JSONObject o = find(orders, "id", q.s("id"));
        if (o == null || !o.getString("userId").equals(u.getString("id")) || !o.getString("kind").equals("offline")) {
            throw new ApiError(6001, "订单不存在");
        }
        if (o.getIntValue("status") != 4) throw new ApiError(6002, "该订单已评价");
        int star = q.i("star", -1);
        if (q.s("content").isEmpty()) throw new ApiError(6003, "请输入评论内容");
        if (star < 0 || star > 5) throw new ApiError(6004, "请选择评分");
        JSONObject c = new JSONObject(true);
        c.put("mchCode", o.getString("mchCode"));
        c.put("userId", u.getString("id"));
        c.put("userName", nameOf(u));
        c.put("content", q.s("content"));
        c.put("star", star);
        c.put("images", q.s("image"));
        c.put("time", System.currentTimeMillis());
        comments.add(c);
        o.put("status", 5);
        return ok(o.getString("id"));
    }
}
