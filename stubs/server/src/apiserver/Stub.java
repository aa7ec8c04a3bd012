/*
 * Stand-in API server, test-facing endpoints under /__stub/ (outside the app's API): the outbox of
 * verify codes, a reset to the seed, read-only looks at the state, and the merchant- or
 * back-office events the app cannot cause (shipping, accepting a refund, deciding a manual
 * real-name request, a pushed message, the end of the daily sale).
 */
package apiserver;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import apiserver.ApiServer.ApiError;
import apiserver.ApiServer.Req;

import static apiserver.State.*;

final class Stub {

    static Object call(Req q, String name) throws Exception {
        switch (name) {
            case "outbox": {
                // The latest image code and SMS codes recorded for the phone.
                JSONObject box = outbox.get(q.s("phone"));
                return box == null ? new JSONObject() : box;
            }
            case "reset":
                reset();
                return result("reset", true);
            case "state":
                return state(q);
            case "ship":
                return Orders.ship(q.s("orderId"));
            case "refund":
                return Orders.acceptRefund(q.s("orderId"));
            case "verify": {
                // The back office decides a manual real-name request: approve=true verifies, else rejects.
                JSONObject u = userByPhone(q.s("phone"));
                if (u == null || u.getIntValue("idVerifyReqFlag") != 1) throw new ApiError(2043, "没有待审核的实名认证申请");
                boolean approve = q.s("approve").equals("true");
                u.put("idVerifyReqFlag", approve ? 0 : 2);
                if (approve) u.put("identityFlag", 1);
                message(u, approve ? "实名认证成功" : "实名认证未通过", approve ? "您的人工实名认证已通过审核。" : "您的人工实名认证未通过审核，请重新提交。");
                return result("identityFlag", u.getIntValue("identityFlag"));
            }
            case "sale":
                // The back office moves the end of the daily sale to endsIn ms from now (negative: already over).
                saleEnd = System.currentTimeMillis() + Long.parseLong(q.s("endsIn"));
                return result("activityEndTime", saleEnd);
            case "message": {
                JSONObject u = userByPhone(q.s("phone"));
                if (u == null) throw new ApiError(2003, "该手机号未注册");
                return message(u, q.s("title"), q.s("content"));
            }
            default:
                throw new ApiError(404, "no such stub endpoint: " + name);
        }
    }

    private static JSONObject result(String key, Object value) {
        JSONObject r = new JSONObject();
        r.put(key, value);
        return r;
    }

    /** what = user | orders | messages | addresses | collections | cards | withdraws | feedbacks |
     *  recommends | payments | wallet (of the phone's user, or everyone's without phone),
     *  comments (mchCode=), goodsComments (goodsId=), prices (goodsId=), files. */
    private static Object state(Req q) {
        JSONObject u = q.has("phone") ? userByPhone(q.s("phone")) : null;
        if (q.has("phone") && u == null) throw new ApiError(2003, "该手机号未注册");
        String what = q.s("what");
        if (what.equals("user")) {
            if (u == null) throw new ApiError(1001, "phone required");
            JSONObject copy = new JSONObject(true);
            copy.putAll(u);
            for (String secret : new String[]{"pwSalt", "pwHash", "payHashes"}) copy.remove(secret);
            return copy;
        }
        if (what.equals("files")) return new ArrayList<>(files.keySet());
        if (what.equals("comments")) return where(comments, c -> !q.has("mchCode") || c.getString("mchCode").equals(q.s("mchCode")));
        if (what.equals("goodsComments")) return where(goodsComments, c -> !q.has("goodsId") || c.getString("goodsId").equals(q.s("goodsId")));
        if (what.equals("prices")) return where(new ArrayList<>(prices.values()), p -> !q.has("goodsId") || p.getString("goodsId").equals(q.s("goodsId")));
        Map<String, List<JSONObject>> lists = new java.util.HashMap<>();
        lists.put("orders", orders);
        lists.put("messages", messages);
        lists.put("addresses", addresses);
        lists.put("collections", collections);
        lists.put("cards", cards);
        lists.put("withdraws", withdraws);
        lists.put("feedbacks", feedbacks);
        lists.put("recommends", recommends);
        lists.put("payments", payments);
        lists.put("wallet", wallet);
        List<JSONObject> list = lists.get(what);
        if (list == null) throw new ApiError(1001, "unknown what: " + what);
        return where(list, row -> u == null || u.getString("id").equals(row.getString("userId")));
    }
}
