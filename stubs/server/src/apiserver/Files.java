/*
 * Stand-in API server, files: the upload token it hands out, the upload requests the upload SDK
 * sends (form upload to the host root; block upload mkblk/bput/mkfile), and
 * GET /files/<key> for uploaded images and the seed's placeholder pictures.
 */
package apiserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.zip.CRC32;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import apiserver.ApiServer.Raw;
import apiserver.ApiServer.Req;

import static apiserver.State.*;

final class Files {
    static final String ACCESS_KEY = "hd-stand-in";
    static final String BUCKET = "hd-images";

    /** "accessKey:sign:policy" as the SDK parses it; the sign is an HMAC-SHA1 with this run's secret. */
    static String uploadToken() {
        JSONObject policy = new JSONObject(true);
        policy.put("scope", BUCKET);
        policy.put("deadline", System.currentTimeMillis() / 1000 + 3600);
        String encoded = b64(JSON.toJSONString(policy).getBytes(StandardCharsets.UTF_8));
        return ACCESS_KEY + ":" + sign(encoded) + ":" + encoded;
    }

    private static String sign(String encodedPolicy) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(qiniuSecret.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            return b64(mac.doFinal(encodedPolicy.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String b64(byte[] data) {
        return Base64.getUrlEncoder().encodeToString(data);
    }

    /** null when the token is good, else why not. */
    private static String badToken(String token) {
        if (token == null) return "token not specified";
        String[] parts = token.trim().split(":");
        if (parts.length != 3 || !parts[0].equals(ACCESS_KEY) || !parts[1].equals(sign(parts[2]))) return "bad token";
        JSONObject policy = JSON.parseObject(new String(Base64.getUrlDecoder().decode(parts[2]), StandardCharsets.UTF_8));
        if (policy.getLongValue("deadline") < System.currentTimeMillis() / 1000) return "expired token";
        return null;
    }

    private static Raw json(int status, Object body) {
        return new Raw(status, "application/json", JSON.toJSONString(body).getBytes(StandardCharsets.UTF_8));
    }

    private static Raw error(int status, String message) {
        JSONObject e = new JSONObject();
        e.put("error", message);
        return json(status, e);
    }

    private static Raw stored(String key, byte[] data) {
        files.put(key, data);
        JSONObject r = new JSONObject(true);
        r.put("key", key);
        r.put("hash", etag(data));
        return json(200, r);
    }

    /**
     * The hash is the URL-safe Base64 of one plain SHA-1 over the whole data. The real upload
     * service's etag is built differently: it puts a marker byte before the digest, and for data
     * over 4 MB it hashes each 4 MB block separately. So the "hash" answers, and the keys made
     * from them when no key is sent, differ from what that service would return for the same
     * bytes.
     */
    private static String etag(byte[] data) {
        try {
            return b64(MessageDigest.getInstance("SHA-1").digest(data));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static long crc32(byte[] data) {
        CRC32 crc = new CRC32();
        crc.update(data);
        return crc.getValue();
    }

    /** Answers an upload-host request, or null when the request is none of those. */
    static Object upload(Req q) {
        String path = q.path;
        if (!q.method.equals("POST")) return null;
        if (path.equals("/") && (q.p.containsKey("token") || q.files.containsKey("file"))) {
            String bad = badToken(q.p.get("token"));
            if (bad != null) return error(401, bad);
            byte[] data = q.files.get("file");
            if (data == null) return error(400, "file not specified");
            if (q.has("crc32") && Long.parseLong(q.s("crc32")) != crc32(data)) return error(406, "crc32 not match");
            String key = q.has("key") ? q.s("key") : etag(data);
            return stored(key, data);
        }
        String auth = q.header("Authorization");
        if (path.startsWith("/mkblk/") || path.startsWith("/bput/") || path.startsWith("/mkfile/")) {
            String bad = badToken(auth == null ? null : auth.replaceFirst("^UpToken\\s+", ""));
            if (bad != null) return error(401, bad);
        }
        String[] parts = path.substring(1).split("/");
        if (parts[0].equals("mkblk")) {
            ByteArrayOutputStream block = new ByteArrayOutputStream();
            block.write(q.body, 0, q.body.length);
            return blockAnswer(q, block, q.body);
        }
        if (parts[0].equals("bput") && parts.length >= 3) {
            ByteArrayOutputStream block = blocks.remove(parts[1]);
            if (block == null) return error(701, "context not found");
            if (Long.parseLong(parts[2]) != block.size()) return error(701, "offset mismatch");
            block.write(q.body, 0, q.body.length);
            return blockAnswer(q, block, q.body);
        }
        if (parts[0].equals("mkfile") && parts.length >= 2) {
            long size = Long.parseLong(parts[1]);
            String key = null;
            for (int i = 2; i + 1 < parts.length; i += 2) {
                if (parts[i].equals("key")) key = new String(Base64.getUrlDecoder().decode(parts[i + 1]), StandardCharsets.UTF_8);
            }
            ByteArrayOutputStream whole = new ByteArrayOutputStream();
            for (String ctx : new String(q.body, StandardCharsets.UTF_8).split(",")) {
                ByteArrayOutputStream block = blocks.remove(ctx.trim());
                if (block == null) return error(701, "context not found");
                byte[] b = block.toByteArray();
                whole.write(b, 0, b.length);
            }
            if (whole.size() != size) return error(400, "size mismatch");
            byte[] data = whole.toByteArray();
            return stored(key == null ? etag(data) : key, data);
        }
        return null;
    }

    private static Raw blockAnswer(Req q, ByteArrayOutputStream block, byte[] chunk) {
        String ctx = hex(bytes(12));
        blocks.put(ctx, block);
        JSONObject r = new JSONObject(true);
        r.put("ctx", ctx);
        r.put("checksum", etag(chunk));
        r.put("crc32", crc32(chunk));
        r.put("offset", block.size());
        r.put("host", q.base.substring(0, q.base.length() - 1));
        r.put("expired_at", System.currentTimeMillis() / 1000 + 3600);
        return json(200, r);
    }

    /** An uploaded file, or a generated picture for an image name the seed uses. */
    static Raw get(Req q, String name) {
        byte[] data = files.get(name);
        if (data != null) {
            boolean jpeg = data.length > 2 && (data[0] & 0xff) == 0xFF && (data[1] & 0xff) == 0xD8;
            boolean png = data.length > 3 && (data[0] & 0xff) == 0x89 && data[1] == 'P';
            return new Raw(200, jpeg ? "image/jpeg" : png ? "image/png" : "application/octet-stream", data);
        }
        if (seedImages.contains(name)) return new Raw(200, "image/png", Images.placeholder(name));
        return new Raw(404, "text/plain; charset=utf-8", ("no such file: " + name).getBytes(StandardCharsets.UTF_8));
    }
}
