/*
 * Stand-in API server, addresses and orders: receiving addresses, mall orders (from the car or a
 * price group) moving unpaid -> paid -> sent -> received -> reviewed, cancel and delete, balance and
 * no-cash payment (Alipay/WeChat answers leave them unpaid), logistics, after-sales and reviews.
 */
package apiserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import apiserver.ApiServer.Api;
import apiserver.ApiServer.ApiError;
import apiserver.ApiServer.Req;

import static apiserver.ApiServer.ok;
import static apiserver.ApiServer.page;
import static apiserver.State.*;

final class Orders {
    /** Mall order states (offline orders use 4 waiting for review, 5 reviewed); shopState is the merchant's side: 1 to send, 2 sent. */
    static final int UNPAID = 0, PAID = 1, SENT = 2, RECEIVED = 3, REVIEWED = 5, AFTER_SALE = 7, REFUNDED = 8, CANCELLED = 9;

    static void register(Map<String, Api> r) {
        r.put("user/userInfo/address/get", q -> ok(addressViews(user(q))));
        r.put("user/userInfo/address/add", q -> saveAddress(q, null));
        r.put("user/userInfo/address/update", q -> saveAddress(q, address(user(q), q.s("id"))));
        r.put("user/userInfo/address/updateDefault", q -> {
            JSONObject u = user(q);
            makeDefault(u, address(u, q.s("id")));
            return ok(Arrays.asList(q.s("id")));
        });
        r.put("user/userInfo/address/delete", q -> {
            JSONObject u = user(q);
            JSONObject a = address(u, q.s("id"));
            addresses.remove(a);
            List<JSONObject> left = where(addresses, x -> x.getString("userId").equals(u.getString("id")));
            if (a.getIntValue("defaultFlag") == 1 && !left.isEmpty()) makeDefault(u, left.get(0));
            return ok(Arrays.asList(q.s("id")));
        });
        r.put("shop/order/add", Orders::add);
        r.put("shop/order/group/add", Orders::addGroup);
        r.put("user/order/get", Orders::list);
        r.put("shop/order/cancel", q -> {
            JSONObject u = user(q);
            for (JSONObject o : lines(u, q.s("orderId"), UNPAID, "该订单不能取消")) {
                o.put("status", CANCELLED);
                JSONObject price = prices.get(o.getString("priceId"));
                if (price != null) price.put("inventory", price.getIntValue("inventory") + o.getIntValue("quantity"));
            }
            message(u, "订单已取消", "您的订单" + q.s("orderId") + "已取消。");
            return ok(q.s("orderId"));
        });
        r.put("shop/order/delete", Orders::delete);
        r.put("shop/order/confirm", q -> {
            JSONObject u = user(q);
            List<JSONObject> lines = lines(u, q.s("orderId"), SENT, "该订单当前不能确认收货");
            if (q.has("payPassword")) checkPay(u, q.s("payPassword"));
            for (JSONObject o : lines) {
                o.put("status", RECEIVED);
                o.put("receiveTime", System.currentTimeMillis());
            }
            message(u, "已确认收货", "您的订单" + q.s("orderId") + "已确认收货，快去评价吧。");
            return ok(q.s("orderId"));
        });
        r.put("pay/shop/balancePay", Orders::balancePay);
        r.put("pay/shop/alipay", q -> external(q, "alipay", false));
        r.put("pay/shop/wx", q -> external(q, "wx", false));
        r.put("pay/shop/group/noCashPay", Orders::noCashPay);
        r.put("pay/shop/group/alipay", q -> external(q, "alipay", true));
        r.put("pay/shop/group/wx", q -> external(q, "wx", true));
        r.put("shop/order/logistics/get", Orders::logistics);
        r.put("shop/refund/add", Orders::refund);
        r.put("shop/refund/cancel", q -> {
            JSONObject u = user(q);
            for (JSONObject o : lines(u, q.s("orderId"), AFTER_SALE, "该订单不在售后中")) o.put("status", o.getIntValue("prevStatus"));
            message(u, "售后已取消", "您已取消订单" + q.s("orderId") + "的售后申请。");
            return ok(q.s("orderId"));
        });
        r.put("shop/goodsComment/add", Orders::review);
        r.put("shop/goodsComment/waitComment/get", q -> {
            JSONObject u = user(q);
            return page(q, views(q, newest(where(orders, o -> mine(o, u) && o.getString("kind").equals("mall") && o.getIntValue("status") == RECEIVED))));
        });
        r.put("user/comment/userWaitingComments/get", q -> {
            JSONObject u = user(q);
            List<JSONObject> rows = views(q, newest(where(orders, o -> mine(o, u) && o.getString("kind").equals("offline") && o.getIntValue("status") == 4)));
            for (JSONObject v : rows) v.put("consumeTime", v.getString("tranTime"));
            return page(q, rows);
        });
    }

    // ---- addresses ----

    static JSONObject address(JSONObject u, String id) {
        JSONObject a = find(addresses, "id", id);
        if (a == null || !a.getString("userId").equals(u.getString("id"))) throw new ApiError(8001, "收货地址不存在");
        return a;
    }

    private static void makeDefault(JSONObject u, JSONObject a) {
        for (JSONObject x : addresses) if (x.getString("userId").equals(u.getString("id"))) x.put("defaultFlag", 0);
        a.put("defaultFlag", 1);
    }

    private static Object saveAddress(Req q, JSONObject a) {
        JSONObject u = user(q);
        for (String k : new String[]{"name", "phone", "province", "city", "zone", "address"}) {
            if (q.s(k).isEmpty()) throw new ApiError(8002, "请填写完整的收货信息");
        }
        if (!q.s("phone").matches("1\\d{10}")) throw new ApiError(2001, "手机号码格式不正确");
        if (a == null) {
            a = new JSONObject(true);
            a.put("id", nextId());
            a.put("userId", u.getString("id"));
            a.put("time", System.currentTimeMillis());
            addresses.add(a);
        }
        for (String k : new String[]{"name", "phone", "province", "city", "zone", "address", "zipCode"}) a.put(k, q.s(k));
        boolean first = where(addresses, x -> x.getString("userId").equals(u.getString("id"))).size() == 1;
        if (q.s("defaultFlag").equals("1") || first) makeDefault(u, a);
        else if (!a.containsKey("defaultFlag")) a.put("defaultFlag", 0); // a modify keeps the address's flag
        return ok(addressViews(u));
    }

    /** The user's addresses, the default one first. */
    private static List<JSONObject> addressViews(JSONObject u) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject a : newest(where(addresses, x -> x.getString("userId").equals(u.getString("id"))))) {
            JSONObject v = new JSONObject(true);
            for (String k : new String[]{"id", "name", "phone", "province", "city", "zone", "address"}) v.put(k, a.getString(k));
            v.put("defaultFlag", a.getIntValue("defaultFlag"));
            if (a.getIntValue("defaultFlag") == 1) rows.add(0, v);
            else rows.add(v);
        }
        return rows;
    }

    // ---- orders ----

    static boolean mine(JSONObject o, JSONObject u) {
        return o.getString("userId").equals(u.getString("id")) && !o.getBooleanValue("deleted");
    }

    /** The user's lines of a mall order, which must all be in the given state. */
    static List<JSONObject> lines(JSONObject u, String orderId, int state, String refusal) {
        List<JSONObject> lines = where(orders, o -> mine(o, u) && o.getString("kind").equals("mall") && o.getString("orderId").equals(orderId));
        if (lines.isEmpty()) throw new ApiError(6001, "订单不存在");
        for (JSONObject o : lines) if (state >= 0 && o.getIntValue("status") != state) throw new ApiError(6005, refusal);
        return lines;
    }

    private static String newOrderId() {
        return "HD" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + nextId();
    }

    /** One order line for a price of a commodity; takes the quantity off the stock. */
    private static JSONObject line(JSONObject u, String orderId, JSONObject address, JSONObject price, int quantity, JSONObject group) {
        JSONObject c = commodity(price.getString("goodsId"));
        if (quantity < 1) throw new ApiError(6006, "购买数量不正确");
        if (price.getIntValue("inventory") < quantity) throw new ApiError(6007, c.getString("name") + " 库存不足");
        price.put("inventory", price.getIntValue("inventory") - quantity);
        JSONObject store = store(c.getString("mchCode"));
        JSONObject o = new JSONObject(true);
        o.put("id", nextId());
        o.put("orderId", orderId);
        o.put("kind", "mall");
        o.put("userId", u.getString("id"));
        o.put("goodsId", c.getString("id"));
        o.put("goodsName", c.getString("name"));
        o.put("pic", c.getString("image"));
        o.put("spec", price.getString("goodsSpec"));
        o.put("priceId", price.getString("id"));
        o.put("price", price.getBigDecimal("amount"));
        o.put("freight", dec(c.get("freight")));
        o.put("quantity", quantity);
        o.put("tranAmount", price.getBigDecimal("amount").multiply(new BigDecimal(quantity)));
        o.put("status", UNPAID);
        o.put("shopState", 0);
        o.put("payType", -1);
        o.put("group", group);
        o.put("mchCode", c.getString("mchCode"));
        o.put("mchName", store == null ? "" : store.getString("name"));
        o.put("receiptPeople", address.getString("name"));
        o.put("receiptPhone", address.getString("phone"));
        String province = address.getString("province"), city = address.getString("city");
        o.put("receiptAddress", (province.equals(city) ? province : province + city) + address.getString("zone") + address.getString("address"));
        o.put("time", System.currentTimeMillis());
        return o;
    }

    private static JSONObject price(JSONObject c, String priceId) {
        JSONObject price = prices.get(priceId);
        if (price == null && priceId.isEmpty()) {
            List<JSONObject> all = Mall.pricesOf(c);
            if (all.size() == 1) price = all.get(0);
        }
        if (price == null || !price.getString("goodsId").equals(c.getString("id"))) throw new ApiError(7004, "商品规格不存在");
        return price;
    }

    private static JSONObject built(String orderId, int type) {
        JSONObject data = new JSONObject(true);
        data.put("orderId", orderId);
        data.put("type", type);
        return data;
    }

    /** reqData: [{"id","goodsId","priceId","quantity"}...], one line each; answers the new order's id. */
    private static Object add(Req q) {
        JSONObject u = user(q);
        JSONObject address = address(u, q.s("addrId"));
        JSONArray goods;
        try {
            goods = JSON.parseArray(q.s("reqData"));
        } catch (Exception e) {
            throw new ApiError(1001, "参数错误：reqData");
        }
        if (goods == null || goods.isEmpty()) throw new ApiError(6008, "请选择要购买的商品");
        String orderId = newOrderId();
        List<JSONObject> made = new ArrayList<>();
        try {
            for (int i = 0; i < goods.size(); i++) {
                JSONObject item = goods.getJSONObject(i);
                JSONObject c = Mall.commodityOrFail(item.getString("goodsId"));
                String priceId = item.getString("priceId");
                made.add(line(u, orderId, address, price(c, priceId == null ? "" : priceId), item.getIntValue("quantity"), null));
            }
        } catch (ApiError e) {
            for (JSONObject o : made) {
                JSONObject p = prices.get(o.getString("priceId"));
                p.put("inventory", p.getIntValue("inventory") + o.getIntValue("quantity"));
            }
            throw e;
        }
        orders.addAll(made);
        message(u, "订单已提交", "您的订单" + orderId + "已提交，请尽快完成支付。");
        return ok(built(orderId, 1));
    }

    private static Object addGroup(Req q) {
        JSONObject u = user(q);
        JSONObject address = address(u, q.s("addrId"));
        JSONObject c = Mall.commodityOrFail(q.s("goodsId"));
        JSONObject group = Mall.groupById(q.s("groupId"));
        if (!group.getString("goodsId").equals(c.getString("id")) || (q.has("priceId") && !q.s("priceId").equals(group.getString("priceId")))) {
            throw new ApiError(7005, "拼购价格不存在");
        }
        String orderId = newOrderId();
        orders.add(line(u, orderId, address, prices.get(group.getString("priceId")), q.i("quantity", 1), group));
        message(u, "订单已提交", "您的拼购订单" + orderId + "已提交，请尽快完成支付。");
        return ok(built(orderId, 2));
    }

    /**
     * searchFlag: 0 all, 1 offline (merchant payments), 2 all mall orders, 3 unpaid, 4 waiting to be
     * sent, 5 sent, 7 offline waiting for review, 8 in or after after-sales, 9 waiting for review.
     */
    private static Object list(Req q) {
        JSONObject u = user(q);
        int flag = q.i("searchFlag", 0);
        List<JSONObject> found = where(orders, o -> {
            if (!mine(o, u) || o.getIntValue("status") == CANCELLED) return false;
            boolean mall = o.getString("kind").equals("mall");
            int s = o.getIntValue("status");
            switch (flag) {
                case 0: return true;
                case 1: return !mall;
                case 2: return mall;
                case 3: return mall && s == UNPAID;
                case 4: return mall && s == PAID;
                case 5: return mall && s == SENT;
                case 6: case 9: return mall && s == RECEIVED;
                case 7: return !mall && s == 4;
                case 8: return mall && (s == AFTER_SALE || s == REFUNDED);
                default: throw new ApiError(1001, "参数错误：searchFlag");
            }
        });
        return page(q, views(q, newest(found)));
    }

    private static Object delete(Req q) {
        JSONObject u = user(q);
        List<JSONObject> found = where(orders, o -> mine(o, u) && o.getString("orderId").equals(q.s("orderId")));
        if (found.isEmpty()) throw new ApiError(6001, "订单不存在");
        for (JSONObject o : found) {
            int s = o.getIntValue("status");
            boolean done = o.getString("kind").equals("mall") ? (s == RECEIVED || s == REVIEWED || s == REFUNDED || s == CANCELLED) : s >= 4;
            if (!done) throw new ApiError(6005, "该订单当前状态不能删除");
        }
        for (JSONObject o : found) o.put("deleted", true);
        return ok(q.s("orderId"));
    }

    private static BigDecimal sum(List<JSONObject> lines, String key) {
        BigDecimal total = dec(0);
        for (JSONObject o : lines) total = total.add(dec(o.get(key)));
        return total;
    }

    /** Marks the order paid, counts the sales and makes what follows a payment. */
    private static void markPaid(JSONObject u, String orderId, List<JSONObject> lines, JSONObject how) {
        for (JSONObject o : lines) {
            o.put("status", PAID);
            o.put("shopState", 1);
            o.put("payType", 0);
            o.put("payTime", System.currentTimeMillis());
            JSONObject price = prices.get(o.getString("priceId"));
            price.put("salenum", price.getIntValue("salenum") + o.getIntValue("quantity"));
        }
        paid.put(orderId, how);
        BigDecimal total = dec(how.get("balance")).add(dec(how.get("consume"))).add(dec(how.get("expect")));
        Wallet.afterPay(u, total, null);
        message(u, "支付成功", "您的订单" + orderId + "已支付" + total + "元，商家将尽快发货。");
    }

    /** Balance pay: consumeAmount from the shopping points (at most the goods' amount), the rest from the balance. */
    private static Object balancePay(Req q) {
        JSONObject u = user(q);
        List<JSONObject> lines = lines(u, q.s("orderId"), UNPAID, "该订单已支付或已取消");
        if (lines.get(0).get("group") != null) throw new ApiError(6009, "拼购订单请使用拼购支付方式");
        BigDecimal goods = sum(lines, "tranAmount"), total = goods.add(sum(lines, "freight"));
        BigDecimal consume = q.has("consumeAmount") ? q.money("consumeAmount") : dec(0);
        if (consume.signum() < 0 || consume.compareTo(goods) > 0) throw new ApiError(4004, "购物积分使用数额不正确");
        checkPay(u, q.s("password"));
        if (consume.compareTo(dec(u.get("consumeBalance"))) > 0) throw new ApiError(4002, "购物积分不足");
        BigDecimal balance = total.subtract(consume);
        if (balance.compareTo(dec(u.get("aviableBalance"))) > 0) throw new ApiError(4002, "余额不足");
        credit(u, "aviableBalance", balance.negate(), "商城订单" + q.s("orderId") + "付款");
        if (consume.signum() > 0) credit(u, "consumeBalance", consume.negate(), "商城订单" + q.s("orderId") + "付款");
        JSONObject how = new JSONObject(true);
        how.put("balance", balance);
        how.put("consume", consume);
        markPaid(u, q.s("orderId"), lines, how);
        return ok(q.s("orderId"));
    }

    /** A price-group order without cash (types 3-5, no freight): each part from its account. */
    private static Object noCashPay(Req q) {
        JSONObject u = user(q);
        List<JSONObject> lines = lines(u, q.s("orderId"), UNPAID, "该订单已支付或已取消");
        JSONObject group = lines.get(0).getJSONObject("group");
        if (group == null) throw new ApiError(6009, "该订单不是拼购订单");
        if (group.getIntValue("type") < 3 || sum(lines, "freight").signum() > 0) throw new ApiError(6010, "该订单需要现金支付，请选择支付宝或微信支付");
        checkPay(u, q.s("password"));
        BigDecimal n = new BigDecimal(lines.get(0).getIntValue("quantity"));
        String[][] parts = {{"balanceAmount", "aviableBalance", "balance", "余额不足"}, {"consumeAmount", "consumeBalance", "consume", "购物积分不足"},
                {"expectAmount", "totalExpectAmount", "expect", "待生效积分不足"}};
        for (String[] part : parts) {
            if (dec(group.get(part[0])).multiply(n).compareTo(dec(u.get(part[1]))) > 0) throw new ApiError(4002, part[3]);
        }
        JSONObject how = new JSONObject(true);
        for (String[] part : parts) {
            BigDecimal amount = dec(group.get(part[0])).multiply(n);
            how.put(part[2], amount);
            if (amount.signum() > 0) credit(u, part[1], amount.negate(), "拼购订单" + q.s("orderId") + "付款");
        }
        markPaid(u, q.s("orderId"), lines, how);
        return ok(q.s("orderId"));
    }

    /** Alipay/WeChat for an unpaid order: records the payment and answers the SDK's input; stays unpaid. */
    private static Object external(Req q, String way, boolean group) {
        JSONObject u = user(q);
        List<JSONObject> lines = lines(u, q.s("orderId"), UNPAID, "该订单已支付或已取消");
        if (group != (lines.get(0).get("group") != null)) throw new ApiError(6009, group ? "该订单不是拼购订单" : "拼购订单请使用拼购支付方式");
        BigDecimal cash = sum(lines, "freight");
        if (group) {
            cash = cash.add(dec(lines.get(0).getJSONObject("group").get("cashAmount")).multiply(new BigDecimal(lines.get(0).getIntValue("quantity"))));
        } else {
            BigDecimal consume = q.has("consumeAmount") ? q.money("consumeAmount") : dec(0);
            cash = cash.add(sum(lines, "tranAmount")).subtract(consume);
        }
        return ok(Wallet.externalPayment(q, u, way, "商城订单" + q.s("orderId"), cash, q.s("orderId")));
    }

    private static Object logistics(Req q) {
        JSONObject u = user(q);
        JSONObject o = lines(u, q.s("orderId"), -1, "").get(0);
        if (o.getString("logisticsNumber") == null) throw new ApiError(6011, "该订单暂无物流信息");
        long shipped = o.getLongValue("shipTime"), now = System.currentTimeMillis();
        Object[][] events = {{shipped, "商家已发货，快件已交给" + o.getString("logisticsCompany")}, {shipped + 1_800_000L, "快件已揽收"},
                {shipped + 6 * 3_600_000L, "快件已到达转运中心"}, {shipped + 20 * 3_600_000L, "快件正在派送中"}};
        List<JSONObject> traces = new ArrayList<>();
        for (Object[] e : events) {
            if ((Long) e[0] <= now && (o.getLongValue("receiveTime") == 0 || (Long) e[0] <= o.getLongValue("receiveTime"))) {
                traces.add(0, trace((Long) e[0], (String) e[1]));
            }
        }
        if (o.getLongValue("receiveTime") > 0) traces.add(0, trace(o.getLongValue("receiveTime"), "已签收，感谢使用" + o.getString("logisticsCompany")));
        JSONObject data = new JSONObject(true);
        data.put("logisticsCompany", o.getString("logisticsCompany"));
        data.put("logisticsNumber", o.getString("logisticsNumber"));
        data.put("traces", traces);
        return ok(data);
    }

    private static JSONObject trace(long time, String context) {
        JSONObject t = new JSONObject(true);
        t.put("time", time(time));
        t.put("context", context);
        return t;
    }

    /** After-sales: a paid order (refund only) or a sent one (return and refund). */
    private static Object refund(Req q) {
        JSONObject u = user(q);
        List<JSONObject> lines = lines(u, q.s("orderId"), -1, "");
        int s = lines.get(0).getIntValue("status");
        if (s != PAID && s != SENT) throw new ApiError(6012, "该订单不能申请售后");
        if (q.s("reason").isEmpty()) throw new ApiError(6013, "请选择退款原因");
        for (JSONObject o : lines) {
            o.put("prevStatus", s);
            o.put("status", AFTER_SALE);
            o.put("refundReason", q.s("reason"));
            o.put("refundRemark", q.s("remark"));
            o.put("returnLogisticsCompany", q.s("logisticsCompany"));
            o.put("returnLogisticsNumber", q.s("logisticsNumber"));
        }
        message(u, "售后申请已提交", "您的订单" + q.s("orderId") + "的售后申请已提交，请耐心等待商家处理。");
        return ok(q.s("orderId"));
    }

    /** A review of a received line (by line id, or every line of an order id): a commodity comment. */
    private static Object review(Req q) {
        JSONObject u = user(q);
        List<JSONObject> found = where(orders, o -> mine(o, u) && o.getString("kind").equals("mall")
                && (o.getString("id").equals(q.s("id")) || o.getString("orderId").equals(q.s("id"))));
        if (found.isEmpty()) throw new ApiError(6001, "订单不存在");
        for (JSONObject o : found) if (o.getIntValue("status") != RECEIVED) throw new ApiError(6002, "该订单当前不能评价");
        int star = q.i("star", -1);
        if (q.s("content").isEmpty()) throw new ApiError(6003, "请输入评论内容");
        if (star < 0 || star > 5) throw new ApiError(6004, "请选择评分");
        for (JSONObject o : found) {
            JSONObject c = new JSONObject(true);
            c.put("goodsId", o.getString("goodsId"));
            c.put("userId", u.getString("id"));
            c.put("userName", nameOf(u));
            c.put("content", q.s("content"));
            c.put("star", star);
            c.put("images", q.s("image"));
            c.put("time", System.currentTimeMillis());
            goodsComments.add(c);
            o.put("status", REVIEWED);
        }
        return ok(q.s("id"));
    }

    // ---- merchant-side actions (test-facing) ----

    /** The merchant sends a paid order: it gets a logistics number. */
    static JSONObject ship(String orderId) {
        List<JSONObject> lines = where(orders, o -> o.getString("orderId").equals(orderId) && o.getString("kind").equals("mall"));
        if (lines.isEmpty() || lines.get(0).getIntValue("status") != PAID) throw new ApiError(6005, "该订单不是待发货订单");
        String number = "SF" + (1000000000L + Long.parseLong(nextId()) * 7919L);
        for (JSONObject o : lines) {
            o.put("status", SENT);
            o.put("shopState", 2);
            o.put("logisticsNumber", number);
            o.put("logisticsCompanyCode", "SF");
            o.put("logisticsCompany", "顺丰速运");
            o.put("shipTime", System.currentTimeMillis());
        }
        message(find(users, "id", lines.get(0).getString("userId")), "订单已发货", "您的订单" + orderId + "已发货，顺丰速运单号" + number + "。");
        return lines.get(0);
    }

    /** The merchant accepts an after-sales request: the payment goes back where it came from. */
    static JSONObject acceptRefund(String orderId) {
        List<JSONObject> lines = where(orders, o -> o.getString("orderId").equals(orderId) && o.getString("kind").equals("mall"));
        if (lines.isEmpty() || lines.get(0).getIntValue("status") != AFTER_SALE) throw new ApiError(6005, "该订单不在售后中");
        JSONObject u = find(users, "id", lines.get(0).getString("userId"));
        JSONObject how = paid.get(orderId);
        if (how != null) {
            String[][] back = {{"balance", "aviableBalance"}, {"consume", "consumeBalance"}, {"expect", "totalExpectAmount"}};
            for (String[] b : back) if (dec(how.get(b[0])).signum() > 0) credit(u, b[1], dec(how.get(b[0])), "订单" + orderId + "退款");
        }
        for (JSONObject o : lines) {
            o.put("status", REFUNDED);
            JSONObject price = prices.get(o.getString("priceId"));
            price.put("inventory", price.getIntValue("inventory") + o.getIntValue("quantity"));
        }
        message(u, "退款成功", "您的订单" + orderId + "售后已完成，款项已退回。");
        return lines.get(0);
    }

    // ---- views ----

    static List<JSONObject> views(Req q, List<JSONObject> list) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject o : list) rows.add(view(q, o));
        return rows;
    }

    static JSONObject view(Req q, JSONObject o) {
        JSONObject v = new JSONObject(true);
        v.put("id", o.getString("id"));
        v.put("orderId", o.getString("orderId"));
        v.put("goodsId", o.getString("goodsId"));
        v.put("goodsName", o.getString("goodsName"));
        v.put("pic", url(q, o.getString("pic")));
        v.put("spec", o.getString("spec"));
        v.put("priceId", o.getString("priceId"));
        v.put("price", m2(o.get("price")));
        v.put("freight", m2(o.get("freight")));
        v.put("quantity", o.getIntValue("quantity"));
        v.put("tranAmount", m2(o.get("tranAmount")));
        v.put("tranTime", time(o.getLongValue("time")));
        v.put("status", o.getIntValue("status"));
        v.put("shopState", o.getIntValue("shopState"));
        v.put("payType", o.getIntValue("payType"));
        v.put("shopGoodsGroup", o.get("group"));
        v.put("mchName", o.getString("mchName"));
        v.put("commentId", o.getString("id"));
        v.put("receiptPeople", o.getString("receiptPeople"));
        v.put("receiptPhone", o.getString("receiptPhone"));
        v.put("receiptAddress", o.getString("receiptAddress"));
        v.put("logisticsNumber", o.getString("logisticsNumber"));
        v.put("logisticsCompanyCode", o.getString("logisticsCompanyCode"));
        return v;
    }
}
