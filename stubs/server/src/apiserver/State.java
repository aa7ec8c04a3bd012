/*
 * Stand-in API server state: everything the server knows, in memory, loaded from the seed file
 * and changed only by requests; with the helpers that turn stored rows into the app's beans.
 */
package apiserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import apiserver.ApiServer.ApiError;
import apiserver.ApiServer.Req;

final class State {
    /** Suffixes the app's pay screens append to the typed pay password before the MD5 it sends. */
    static final String[] PAY_SUFFIXES = {"YOUR_PASSWORD_SALT", "PASSWORD_SALT_PLACEHOLDER"};
    static final long DAY = 86_400_000L;
    static final SecureRandom RANDOM = new SecureRandom();

    static String seedPath;
    static List<JSONObject> categories, merchants, comments, types, brands, stores, commodities, news, banners, banks, users;
    static List<JSONObject> addresses, orders, messages, collections, goodsComments, cards, withdraws, feedbacks, recommends, payments, wallet;
    /** priceId -> one price row of a commodity (a combination of spec values). */
    static Map<String, JSONObject> prices;
    /** orderId -> what paid it: balance, consume, expect. */
    static Map<String, JSONObject> paid;
    static Map<String, String> tokens;
    static Map<String, JSONObject> outbox;
    /** phone -> the image and SMS codes not used yet (image, register, forget). */
    static Map<String, JSONObject> codes;
    static Map<String, byte[]> files;
    static Map<String, ByteArrayOutputStream> blocks;
    static String qiniuSecret;
    /** When the daily sale ends (ms); null: at the next midnight. Set only through /__stub/sale. */
    static Long saleEnd;
    /** Image names the seed uses; /files/ serves a generated picture for each. */
    static java.util.Set<String> seedImages;
    static long seq;

    static synchronized void load(String path) throws Exception {
        seedPath = path;
        reset();
    }

    /** Throws away everything and reads the seed again. */
    static synchronized void reset() throws Exception {
        String text = new String(java.nio.file.Files.readAllBytes(Paths.get(seedPath)), StandardCharsets.UTF_8);
        JSONObject seed = JSON.parseObject(text);
        seedImages = new java.util.HashSet<>();
        java.util.regex.Matcher names = java.util.regex.Pattern.compile("\"([\\w.-]+\\.(png|jpg))\"").matcher(text);
        while (names.find()) seedImages.add(names.group(1));
        long now = System.currentTimeMillis();
        categories = rows(seed, "categories");
        merchants = rows(seed, "merchants");
        comments = rows(seed, "comments");
        types = rows(seed, "commodityTypes");
        brands = rows(seed, "brands");
        stores = rows(seed, "stores");
        commodities = rows(seed, "commodities");
        news = rows(seed, "flashNews");
        banners = rows(seed, "banners");
        banks = rows(seed, "banks");
        users = rows(seed, "users");
        for (List<JSONObject> list : java.util.Arrays.asList(merchants, comments, commodities, news, users)) {
            for (JSONObject row : list) row.put("time", now - row.getIntValue("daysAgo") * DAY - RANDOM.nextInt(3_600_000));
        }
        addresses = new ArrayList<>();
        orders = new ArrayList<>();
        messages = new ArrayList<>();
        collections = new ArrayList<>();
        goodsComments = new ArrayList<>();
        cards = new ArrayList<>();
        withdraws = new ArrayList<>();
        feedbacks = new ArrayList<>();
        recommends = new ArrayList<>();
        payments = new ArrayList<>();
        wallet = new ArrayList<>();
        prices = new LinkedHashMap<>();
        paid = new HashMap<>();
        tokens = new HashMap<>();
        outbox = new HashMap<>();
        codes = new HashMap<>();
        files = new HashMap<>();
        blocks = new HashMap<>();
        qiniuSecret = hex(bytes(16));
        saleEnd = null;
        seq = 1000;
        for (JSONObject c : commodities) buildPrices(c);
        for (JSONObject u : users) {
            for (String k : new String[]{"aviableBalance", "consumeBalance", "totalExpectAmount", "totalConsumeAmount", "totalRecommendAmount"}) {
                u.put(k, dec(u.get(k)));
            }
            u.put("payHashes", payHashes(u.getString("pwSalt"), u.getString("phone")));
            welcome(u);
        }
    }

    private static List<JSONObject> rows(JSONObject seed, String key) {
        JSONArray array = seed.getJSONArray(key);
        List<JSONObject> list = new ArrayList<>();
        if (array != null) for (int i = 0; i < array.size(); i++) list.add(array.getJSONObject(i));
        return list;
    }

    /**
     * Numbers the spec values of a commodity (goodsId*100 + n, spec groups goodsId*10 + n) and makes
     * one price row per combination: its amount is the base price plus each value's surcharge.
     */
    private static void buildPrices(JSONObject c) {
        int goodsId = c.getIntValue("id");
        JSONArray specs = c.getJSONArray("specs");
        if (specs == null) c.put("specs", specs = new JSONArray());
        int valueNo = 0;
        for (int g = 0; g < specs.size(); g++) {
            JSONObject group = specs.getJSONObject(g);
            for (Object v : group.getJSONArray("values")) {
                JSONObject value = (JSONObject) v;
                value.put("id", goodsId * 100 + (++valueNo));
                value.put("specInfoId", goodsId * 10 + g + 1);
            }
        }
        List<List<JSONObject>> combos = new ArrayList<>();
        combos.add(new ArrayList<>());
        for (int g = 0; g < specs.size(); g++) {
            List<List<JSONObject>> next = new ArrayList<>();
            for (List<JSONObject> combo : combos) {
                for (Object v : specs.getJSONObject(g).getJSONArray("values")) {
                    List<JSONObject> longer = new ArrayList<>(combo);
                    longer.add((JSONObject) v);
                    next.add(longer);
                }
            }
            combos = next;
        }
        int n = 0;
        for (List<JSONObject> combo : combos) {
            BigDecimal amount = dec(c.get("price"));
            boolean soldOut = false;
            List<String> ids = new ArrayList<>(), names = new ArrayList<>();
            for (JSONObject v : combo) {
                amount = amount.add(dec(v.get("add")));
                soldOut |= v.getBooleanValue("soldOut");
                ids.add(v.getString("id"));
                names.add(v.getString("val"));
            }
            JSONObject price = new JSONObject(true);
            price.put("id", String.valueOf(goodsId * 1000 + (++n)));
            price.put("goodsId", c.getString("id"));
            price.put("goodsSpecId", ids.isEmpty() ? "0" : String.join("_", ids));
            price.put("goodsSpec", String.join(" ", names));
            price.put("specids", String.join(",", ids));
            price.put("amount", amount);
            price.put("inventory", soldOut ? 0 : c.getIntValue("inventory"));
            price.put("salenum", 0);
            prices.put(price.getString("id"), price);
        }
    }

    // ---- ids, time, money, hashes ----

    static String nextId() {
        return String.valueOf(++seq);
    }

    static String time(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
    }

    static String date(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(millis));
    }

    static BigDecimal dec(Object o) {
        if (o == null || o.toString().trim().isEmpty()) return BigDecimal.ZERO.setScale(2);
        return new BigDecimal(o.toString().trim()).setScale(2, RoundingMode.HALF_UP);
    }

    static String m2(Object o) {
        return dec(o).toPlainString();
    }

    static byte[] bytes(int n) {
        byte[] b = new byte[n];
        RANDOM.nextBytes(b);
        return b;
    }

    static String hex(byte[] b) {
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x & 0xff));
        return s.toString();
    }

    static String digest(String algorithm, String text) {
        try {
            return hex(MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** How a login password is kept: SHA-256 of salt + ":" + the MD5 hex the app sends. */
    static String passwordHash(String salt, String sentMd5) {
        return digest("SHA-256", salt + ":" + sentMd5.toLowerCase());
    }

    /**
     * The pay password: no endpoint of the app sets one, so each account's pay password is the last
     * six digits of its phone; kept only as salted hashes of the MD5 forms the pay screens send.
     */
    static JSONArray payHashes(String salt, String phone) {
        JSONArray hashes = new JSONArray();
        String pay = phone.substring(Math.max(0, phone.length() - 6));
        for (String suffix : PAY_SUFFIXES) hashes.add(passwordHash(salt, digest("MD5", pay + suffix)));
        return hashes;
    }

    /** Refuses a missing or wrong pay password (the MD5 hex the app sends). */
    static void checkPay(JSONObject user, String sentMd5) {
        if (sentMd5 == null || sentMd5.isEmpty()) throw new ApiError(4001, "请输入支付密码");
        if (!user.getJSONArray("payHashes").contains(passwordHash(user.getString("pwSalt"), sentMd5))) {
            throw new ApiError(4001, "支付密码错误");
        }
    }

    // ---- lookups ----

    static JSONObject find(List<JSONObject> list, String key, String value) {
        for (JSONObject row : list) if (value != null && value.equals(row.getString(key))) return row;
        return null;
    }

    static List<JSONObject> where(List<JSONObject> list, Predicate<JSONObject> test) {
        return list.stream().filter(test).collect(Collectors.toList());
    }

    /** Newest first by "time"; of equal times, the one added last first. */
    static List<JSONObject> newest(List<JSONObject> list) {
        List<JSONObject> copy = new ArrayList<>(list);
        java.util.Collections.reverse(copy);
        copy.sort((a, b) -> Long.compare(b.getLongValue("time"), a.getLongValue("time")));
        return copy;
    }

    /** The user whose token the request carries, or code -300. */
    static JSONObject user(Req q) {
        JSONObject u = userOrNull(q);
        if (u == null) throw new ApiError(-300, "登录已失效，请重新登录");
        return u;
    }

    static JSONObject userOrNull(Req q) {
        String id = tokens.get(q.s("token"));
        return id == null ? null : find(users, "id", id);
    }

    static JSONObject userByPhone(String phone) {
        return find(users, "phone", phone);
    }

    static JSONObject merchant(String code) {
        return find(merchants, "code", code);
    }

    static JSONObject commodity(String id) {
        return find(commodities, "id", id);
    }

    static JSONObject store(String code) {
        return find(stores, "code", code);
    }

    /** A merchant, or else a mall store as a merchant (the app opens a collected store as a merchant). */
    static JSONObject merchantOrStore(String code) {
        JSONObject s = store(code);
        if (merchant(code) != null || s == null) return merchant(code);
        JSONObject m = new JSONObject(true);
        m.put("code", code);
        m.put("name", s.getString("name"));
        m.put("pic", s.getString("logo"));
        return m;
    }

    static String nameOf(JSONObject u) {
        String name = u.getString("idcardName");
        if (name != null && !name.isEmpty()) return name;
        String phone = u.getString("phone");
        return phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4);
    }

    static String url(Req q, String name) {
        if (name == null || name.isEmpty()) return null;
        return name.startsWith("http://") || name.startsWith("https://") ? name : q.base + "files/" + name;
    }

    static JSONObject message(JSONObject user, String title, String content) {
        JSONObject m = new JSONObject(true);
        m.put("id", nextId());
        m.put("userId", user.getString("id"));
        m.put("title", title);
        m.put("content", content);
        m.put("state", 0);
        m.put("time", System.currentTimeMillis());
        messages.add(m);
        return m;
    }

    static void welcome(JSONObject user) {
        message(user, "欢迎加入", "欢迎您成为会员！逛商城、找商家、付款赚积分，尽在指尖。");
    }

    static void walletLog(JSONObject user, String what, BigDecimal change, String account) {
        JSONObject w = new JSONObject(true);
        w.put("userId", user.getString("id"));
        w.put("what", what);
        w.put("account", account);
        w.put("change", change);
        w.put("balanceAfter", user.getBigDecimal(account));
        w.put("time", System.currentTimeMillis());
        wallet.add(w);
    }

    /** Adds (or with a negative amount takes) money on one of the user's accounts, logged. */
    static void credit(JSONObject user, String account, BigDecimal amount, String what) {
        user.put(account, dec(user.get(account)).add(amount));
        walletLog(user, what, amount, account);
    }

    // ---- views: stored rows as the app's beans ----

    static JSONObject userView(Req q, JSONObject u, String token) {
        JSONObject v = new JSONObject(true);
        v.put("id", u.getString("id"));
        v.put("token", token);
        v.put("phone", u.getString("phone"));
        v.put("avatar", url(q, u.getString("avatar")));
        v.put("idcard", u.getString("idcard"));
        v.put("idcardName", u.getString("idcardName"));
        v.put("identityFlag", u.getIntValue("identityFlag"));
        v.put("idVerifyReqFlag", u.getIntValue("idVerifyReqFlag"));
        v.put("bindingFlag", find(cards, "userId", u.getString("id")) == null ? 0 : 1);
        v.put("aviableBalance", dec(u.get("aviableBalance")));
        v.put("consumeBalance", dec(u.get("consumeBalance")));
        v.put("totalExpectAmount", dec(u.get("totalExpectAmount")));
        v.put("totalConsumeAmount", dec(u.get("totalConsumeAmount")));
        v.put("totalRecommendAmount", m2(u.get("totalRecommendAmount")));
        v.put("goodsCollectionCount", where(collections, c -> c.getString("userId").equals(u.getString("id")) && c.getIntValue("type") == 2).size());
        v.put("mchCollectionCount", where(collections, c -> c.getString("userId").equals(u.getString("id")) && c.getIntValue("type") == 1).size());
        v.put("shopCollectionCount", where(collections, c -> c.getString("userId").equals(u.getString("id")) && c.getIntValue("type") == 3).size());
        return v;
    }

    static JSONObject collectionOf(JSONObject user, int type, String link) {
        if (user == null) return null;
        for (JSONObject c : collections) {
            if (c.getString("userId").equals(user.getString("id")) && c.getIntValue("type") == type && c.getString("link").equals(link)) return c;
        }
        return null;
    }
}
