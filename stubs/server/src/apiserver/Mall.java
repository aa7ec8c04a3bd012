/*
 * Stand-in API server, mall: flash news, the time-limited sale, recommended goods, commodity types,
 * commodity search and filters, brands, commodity detail, specs and their prices, price groups and
 * guess-your-love.
 */
package apiserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import apiserver.ApiServer.Api;
import apiserver.ApiServer.ApiError;
import apiserver.ApiServer.Req;

import static apiserver.ApiServer.ok;
import static apiserver.ApiServer.page;
import static apiserver.State.*;

final class Mall {

    static void register(Map<String, Api> r) {
        r.put("shop/news/title/get", q -> ok(newsViews(q, newest(news).subList(0, Math.min(5, news.size())))));
        r.put("shop/news/get", q -> page(q, newsViews(q, newest(news))));
        r.put("shop/activity/goods/topline/get", Mall::timeLimit);
        r.put("shop/goods/recommend/get", q -> page(q, views(q, where(commodities, c -> c.getBooleanValue("recommend")))));
        r.put("shop/goodsType/get", q -> ok(typeViews(q, "")));
        r.put("shop/goods/subType/get", q -> {
            if (find(types, "id", q.s("typeId")) == null) throw new ApiError(7001, "商品分类不存在");
            return ok(typeViews(q, q.s("typeId")));
        });
        r.put("shop/goods/typeGoods/get", Mall::typeGoods);
        r.put("shop/goods/search", q -> page(q, views(q, sorted(keyword(commodities, q.s("keyWords")), q.s("sortFlag")))));
        r.put("shop/goods/brand/get", q -> {
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject b : brands) {
                JSONObject v = new JSONObject(true);
                v.put("id", b.getString("id"));
                v.put("name", b.getString("name"));
                v.put("coverImage", url(q, b.getString("coverImage")));
                v.put("contentImage", url(q, b.getString("contentImage")));
                v.put("desc", b.getString("desc"));
                rows.add(v);
            }
            return page(q, rows);
        });
        r.put("shop/goods/brandGoods/get", q -> {
            if (find(brands, "id", q.s("brandId")) == null) throw new ApiError(7002, "品牌不存在");
            List<JSONObject> found = where(keyword(commodities, q.s("keyWords")), c -> c.getString("brandId").equals(q.s("brandId"))
                    && (!q.has("typeId") || q.s("typeId").equals(c.getString("typeId")) || q.s("typeId").equals(c.getString("subTypeId"))));
            return page(q, views(q, sorted(found, q.s("sortFlag"))));
        });
        r.put("shop/goods/detail/get", q -> ok(detail(q, commodityOrFail(q.s("id")))));
        r.put("shop/goodsSpec/get", q -> ok(specs(commodityOrFail(q.s("id")))));
        r.put("shop/goodsPrice/get", Mall::priceBySpec);
        r.put("shop/group/get", q -> {
            JSONObject c = commodityOrFail(q.s("id"));
            JSONObject price = prices.get(q.s("priceId"));
            if (price == null || !price.getString("goodsId").equals(c.getString("id"))) throw new ApiError(7004, "商品规格不存在");
            List<JSONObject> rows = new ArrayList<>();
            JSONArray groupTypes = c.getJSONArray("groupTypes");
            if (groupTypes != null) for (Object t : groupTypes) rows.add(group(price, (Integer) t));
            return ok(rows);
        });
        r.put("shop/goods/like", Mall::guess);
    }

    static JSONObject commodityOrFail(String id) {
        JSONObject c = commodity(id);
        if (c == null) throw new ApiError(7003, "商品不存在");
        return c;
    }

    static List<JSONObject> pricesOf(JSONObject c) {
        return where(new ArrayList<>(prices.values()), p -> p.getString("goodsId").equals(c.getString("id")));
    }

    /** The lowest price of the commodity's specs. */
    static BigDecimal amount(JSONObject c) {
        BigDecimal min = null;
        for (JSONObject p : pricesOf(c)) if (min == null || p.getBigDecimal("amount").compareTo(min) < 0) min = p.getBigDecimal("amount");
        return min == null ? dec(c.get("price")) : min;
    }

    static int salenum(JSONObject c) {
        int n = c.getIntValue("salenum");
        for (JSONObject p : pricesOf(c)) n += p.getIntValue("salenum");
        return n;
    }

    static int reviewCount(JSONObject c) {
        return where(goodsComments, g -> g.getString("goodsId").equals(c.getString("id"))).size();
    }

    private static List<JSONObject> keyword(List<JSONObject> list, String keyword) {
        String k = keyword.toLowerCase();
        return where(list, c -> k.isEmpty() || (c.getString("name") + c.getString("desc")).toLowerCase().contains(k));
    }

    /** sortFlag: 1 overall, 2 most sold first, 3 least sold first, 4 dearest first, 5 cheapest first, 6 most reviewed. */
    static List<JSONObject> sorted(List<JSONObject> list, String sortFlag) {
        List<JSONObject> copy = new ArrayList<>(list);
        switch (sortFlag) {
            case "2": copy.sort(Comparator.comparingInt(Mall::salenum).reversed()); break;
            case "3": copy.sort(Comparator.comparingInt(Mall::salenum)); break;
            case "4": copy.sort(Comparator.comparing(Mall::amount).reversed()); break;
            case "5": copy.sort(Comparator.comparing(Mall::amount)); break;
            case "6": copy.sort(Comparator.comparingInt(Mall::reviewCount).reversed()); break;
            default: copy.sort(Comparator.comparing((JSONObject c) -> !c.getBooleanValue("recommend")).thenComparing(Comparator.comparingInt(Mall::salenum).reversed()));
        }
        return copy;
    }

    /** Type (type "2": a sub-type id), price range, flag (1 new in the last 30 days, 2 hot), sort. */
    private static Object typeGoods(Req q) {
        String typeId = q.s("typeId");
        boolean sub = q.s("type").equals("2");
        BigDecimal min = q.has("minPrice") ? q.money("minPrice") : null, max = q.has("maxPrice") ? q.money("maxPrice") : null;
        long since = System.currentTimeMillis() - 30 * DAY;
        List<JSONObject> found = where(keyword(commodities, q.s("keyWords")), c -> (typeId.isEmpty()
                || (sub ? typeId.equals(c.getString("subTypeId")) : typeId.equals(c.getString("typeId")) || typeId.equals(c.getString("subTypeId"))))
                && (min == null || amount(c).compareTo(min) >= 0) && (max == null || amount(c).compareTo(max) <= 0)
                && (!q.s("flag").equals("1") || c.getLongValue("time") >= since)
                && (!q.s("flag").equals("2") || salenum(c) >= 100));
        List<JSONObject> list = sorted(found, q.s("sortFlag"));
        if (q.s("flag").equals("1") && (q.s("sortFlag").isEmpty() || q.s("sortFlag").equals("1"))) list = newest(found);
        return page(q, views(q, list));
    }

    static List<JSONObject> views(Req q, List<JSONObject> list) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject c : list) rows.add(view(q, c));
        return rows;
    }

    static JSONObject view(Req q, JSONObject c) {
        JSONObject v = new JSONObject(true);
        v.put("id", c.getString("id"));
        v.put("name", c.getString("name"));
        v.put("coverImage", url(q, c.getString("image")));
        v.put("secondCoverImage", url(q, c.getString("image")));
        v.put("showImage", url(q, c.getString("image")));
        v.put("amount", amount(c).toPlainString());
        v.put("price", amount(c).toPlainString());
        v.put("originAmount", m2(c.get("originPrice")));
        v.put("salenum", salenum(c));
        v.put("actTag", c.getString("actTag"));
        v.put("imageTag", c.getString("imageTag"));
        v.put("detailUrl", q.base + "pages/commodity/" + c.getString("id"));
        JSONObject store = store(c.getString("mchCode"));
        v.put("mchCode", c.getString("mchCode"));
        v.put("mchName", store == null ? "" : store.getString("name"));
        v.put("freight", dec(c.get("freight")));
        v.put("freeFeight", dec(c.get("freight")).signum() == 0);
        v.put("hasInventory", pricesOf(c).stream().anyMatch(p -> p.getIntValue("inventory") > 0));
        v.put("groupPriceFlag", c.getJSONArray("groupTypes") == null ? 0 : 1);
        JSONObject collected = collectionOf(userOrNull(q), 2, c.getString("id"));
        v.put("colllectFlag", collected == null ? 0 : 1);
        v.put("collectId", collected == null ? "" : collected.getString("id"));
        return v;
    }

    private static JSONObject detail(Req q, JSONObject c) {
        JSONObject v = view(q, c);
        v.put("slideImages", Arrays.asList(url(q, c.getString("image"))));
        v.put("picDescs", Arrays.asList(url(q, c.getString("image"))));
        v.put("txtDesc", c.getString("desc"));
        v.put("specs", specs(c));
        return v;
    }

    static List<JSONObject> specs(JSONObject c) {
        List<JSONObject> rows = new ArrayList<>();
        for (Object g : c.getJSONArray("specs")) {
            JSONObject group = (JSONObject) g;
            JSONObject wrapper = new JSONObject(true);
            wrapper.put("typeName", group.getString("name"));
            List<JSONObject> values = new ArrayList<>();
            for (Object o : group.getJSONArray("values")) {
                JSONObject value = (JSONObject) o;
                JSONObject spec = new JSONObject(true);
                spec.put("goodsId", c.getIntValue("id"));
                spec.put("id", value.getIntValue("id"));
                spec.put("specInfoId", value.getIntValue("specInfoId"));
                spec.put("specName", group.getString("name"));
                spec.put("specVal", value.getString("val"));
                values.add(spec);
            }
            wrapper.put("typeValue", values);
            rows.add(wrapper);
        }
        return rows;
    }

    /** The price row whose spec values are exactly the sent ids (any order). */
    private static Object priceBySpec(Req q) {
        JSONObject c = commodityOrFail(q.s("id"));
        Set<String> wanted = new HashSet<>();
        for (String id : q.s("specIds").split(",")) if (!id.trim().isEmpty()) wanted.add(id.trim());
        for (JSONObject p : pricesOf(c)) {
            Set<String> ids = new HashSet<>();
            for (String id : p.getString("specids").split(",")) if (!id.isEmpty()) ids.add(id);
            if (ids.equals(wanted)) return ok(priceView(p));
        }
        throw new ApiError(7004, "商品规格不存在");
    }

    static JSONObject priceView(JSONObject p) {
        JSONObject v = new JSONObject(true);
        v.put("id", p.getString("id"));
        v.put("goodsSpecId", p.getString("goodsSpecId"));
        v.put("goodsSpec", p.getString("goodsSpec"));
        v.put("specids", p.getString("specids"));
        v.put("amount", m2(p.get("amount")));
        v.put("inventory", p.getIntValue("inventory"));
        v.put("salenum", p.getIntValue("salenum"));
        return v;
    }

    /**
     * A price group of a price: half of the price in the first kind of money, the rest in the
     * second. Types: 0 cash+balance, 1 cash+pending points, 2 cash+shopping points, 3 balance+pending
     * points, 4 balance+shopping points, 5 pending points+shopping points.
     */
    static JSONObject group(JSONObject price, int type) {
        String[][] kinds = {{"cashAmount", "balanceAmount"}, {"cashAmount", "expectAmount"}, {"cashAmount", "consumeAmount"},
                {"balanceAmount", "expectAmount"}, {"balanceAmount", "consumeAmount"}, {"expectAmount", "consumeAmount"}};
        BigDecimal amount = price.getBigDecimal("amount");
        BigDecimal half = amount.divide(new BigDecimal(2), 2, RoundingMode.HALF_UP);
        JSONObject g = new JSONObject(true);
        g.put("id", price.getString("id") + "-" + type);
        g.put("goodsId", price.getString("goodsId"));
        g.put("priceId", price.getString("id"));
        g.put("type", type);
        for (String k : new String[]{"cashAmount", "balanceAmount", "expectAmount", "consumeAmount"}) g.put(k, dec(0));
        g.put(kinds[type][0], half);
        g.put(kinds[type][1], amount.subtract(half));
        return g;
    }

    /** The group an id names ("priceId-type"), if the commodity offers that type. */
    static JSONObject groupById(String groupId) {
        String[] parts = groupId.split("-");
        JSONObject price = parts.length == 2 ? prices.get(parts[0]) : null;
        if (price != null) {
            JSONArray groupTypes = commodity(price.getString("goodsId")).getJSONArray("groupTypes");
            if (groupTypes != null && groupTypes.contains(Integer.parseInt(parts[1]))) return group(price, Integer.parseInt(parts[1]));
        }
        throw new ApiError(7005, "拼购价格不存在");
    }

    /** The daily sale: its goods at their sale price until the next midnight (or the end /__stub/sale set). */
    private static Object timeLimit(Req q) {
        Calendar end = Calendar.getInstance();
        end.add(Calendar.DAY_OF_MONTH, 1);
        for (int field : new int[]{Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND, Calendar.MILLISECOND}) end.set(field, 0);
        List<JSONObject> goods = new ArrayList<>();
        for (JSONObject c : where(commodities, c -> c.containsKey("limitPrice"))) {
            JSONObject v = view(q, c);
            v.put("originAmount", v.getString("amount"));
            v.put("amount", m2(c.get("limitPrice")));
            v.put("price", m2(c.get("limitPrice")));
            goods.add(v);
        }
        JSONObject data = new JSONObject(true);
        data.put("sysTime", System.currentTimeMillis());
        data.put("activityEndTime", saleEnd != null ? saleEnd : end.getTimeInMillis());
        data.put("goodsList", goods);
        return ok(data);
    }

    /** Best sellers of the types the user bought or collected and has not bought yet; then other best sellers. */
    private static Object guess(Req q) {
        JSONObject u = userOrNull(q);
        Set<String> likedTypes = new HashSet<>(), bought = new HashSet<>();
        if (u != null) {
            for (JSONObject o : orders) {
                if (o.getString("userId").equals(u.getString("id")) && o.containsKey("goodsId")) {
                    bought.add(o.getString("goodsId"));
                    likedTypes.add(commodity(o.getString("goodsId")).getString("subTypeId"));
                }
            }
            for (JSONObject c : collections) {
                if (c.getString("userId").equals(u.getString("id")) && c.getIntValue("type") == 2 && commodity(c.getString("link")) != null) {
                    likedTypes.add(commodity(c.getString("link")).getString("subTypeId"));
                }
            }
        }
        List<JSONObject> list = where(commodities, c -> !bought.contains(c.getString("id")));
        list.sort(Comparator.comparing((JSONObject c) -> !likedTypes.contains(c.getString("subTypeId"))).thenComparing(Comparator.comparingInt(Mall::salenum).reversed()));
        return ok(views(q, list.subList(0, Math.min(6, list.size()))));
    }

    private static List<JSONObject> typeViews(Req q, String parentId) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject t : types) {
            String parent = t.getString("parentId");
            if (!(parent == null ? "" : parent).equals(parentId)) continue;
            JSONObject v = new JSONObject(true);
            v.put("id", t.getString("id"));
            v.put("name", t.getString("name"));
            v.put("icon", url(q, t.getString("icon")));
            rows.add(v);
        }
        return rows;
    }

    static List<JSONObject> newsViews(Req q, List<JSONObject> list) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject n : list) {
            JSONObject v = new JSONObject(true);
            v.put("title", n.getString("title"));
            v.put("subTitle", n.getString("subTitle"));
            v.put("coverImage", url(q, n.getString("coverImage")));
            int way = n.getIntValue("jumpWay");
            String page = q.base + "pages/news/" + n.getString("id");
            String value = way == 3 ? page : n.getString("jumpValue");
            v.put("jumpWay", way);
            v.put("jumpValue", value);
            v.put("detailUrl", way == 3 ? page : Merchants.detailUrl(q, way, value));
            rows.add(v);
        }
        return rows;
    }
}
