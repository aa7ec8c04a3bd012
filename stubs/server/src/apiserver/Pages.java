/*
 * Stand-in API server, web pages the app opens (merchant and commodity detail, flash news, the
 * popularize link): small HTML pages made from the current state.
 */
package apiserver;

import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.List;

import apiserver.ApiServer.Raw;
import apiserver.ApiServer.Req;

import static apiserver.State.*;

final class Pages {

    static Raw get(Req q, String path) {
        String[] parts = path.split("/");
        String body = null;
        if (parts.length == 2 && parts[0].equals("merchant")) body = merchant(q, merchantOrStore(parts[1]));
        else if (parts.length == 2 && parts[0].equals("commodity")) body = commodity(q, State.commodity(parts[1]));
        else if (parts.length == 2 && parts[0].equals("news")) body = news(q, find(news, "id", parts[1]));
        else if (parts[0].equals("popularize")) body = popularize(q, userByPhone(q.s("phone")));
        if (body == null) return new Raw(404, "text/html; charset=utf-8", html("页面不存在", "<p>页面不存在</p>").getBytes(StandardCharsets.UTF_8));
        return new Raw(200, "text/html; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private static String esc(Object o) {
        return o == null ? "" : o.toString().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String html(String title, String content) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width,initial-scale=1\">"
                + "<title>" + esc(title) + "</title><style>body{font-family:sans-serif;margin:0;padding:12px;color:#333}img{width:100%}"
                + "h1{font-size:20px}.price{color:#e4393c;font-size:18px}.c{border-top:1px solid #eee;padding:6px 0}</style></head><body>"
                + content + "</body></html>";
    }

    private static String merchant(Req q, JSONObject m) {
        if (m == null) return null;
        StringBuilder s = new StringBuilder();
        // the app's page bridge "hd": showImages(index, JSON array), map(), pay(), comment()
        String images = esc(com.alibaba.fastjson.JSON.toJSONString(java.util.Collections.singletonList(url(q, m.getString("pic")))));
        s.append("<img src=\"").append(esc(url(q, m.getString("pic")))).append("\" onclick=\"if(window.hd)hd.showImages(0,'").append(images).append("')\"><h1>").append(esc(m.getString("name"))).append("</h1>")
                .append("<p>").append(esc(m.getString("trade"))).append(" · 评分 ").append(Merchants.score(m)).append("</p>")
                .append("<p onclick=\"if(window.hd)hd.map()\">地址：").append(esc(m.getString("city"))).append(esc(m.getString("address"))).append(" ›</p>")
                .append("<p>电话：").append(esc(m.getString("phone"))).append("</p><p>").append(esc(m.getString("desc"))).append("</p>")
                .append("<p><button onclick=\"if(window.hd)hd.pay()\">买单</button></p><h2 onclick=\"if(window.hd)hd.comment()\">评论 ›</h2>");
        List<JSONObject> list = newest(where(comments, c -> c.getString("mchCode").equals(m.getString("code"))));
        for (JSONObject c : list.subList(0, Math.min(5, list.size()))) {
            s.append("<div class=\"c\">").append(esc(c.getString("userName"))).append(" ").append(c.getIntValue("star")).append("星<br>")
                    .append(esc(c.getString("content"))).append("</div>");
        }
        return html(m.getString("name"), s.toString());
    }

    private static String commodity(Req q, JSONObject c) {
        if (c == null) return null;
        StringBuilder s = new StringBuilder();
        s.append("<img src=\"").append(esc(url(q, c.getString("image")))).append("\"><h1>").append(esc(c.getString("name"))).append("</h1>")
                .append("<p class=\"price\">￥").append(Mall.amount(c).toPlainString()).append("</p><p>已售 ").append(Mall.salenum(c)).append(" 件</p>");
        if (!c.getJSONArray("specs").isEmpty()) {
            s.append("<p><button onclick=\"if(window.hd)hd.selectSpec()\">选择规格</button></p>");
        }
        s.append("<p>").append(esc(c.getString("desc"))).append("</p><h2>评价</h2>");
        List<JSONObject> list = newest(where(goodsComments, g -> g.getString("goodsId").equals(c.getString("id"))));
        if (list.isEmpty()) s.append("<p>暂无评价</p>");
        for (JSONObject g : list.subList(0, Math.min(10, list.size()))) {
            s.append("<div class=\"c\">").append(esc(g.getString("userName"))).append(" ").append(g.getIntValue("star")).append("星<br>")
                    .append(esc(g.getString("content"))).append("</div>");
        }
        return html(c.getString("name"), s.toString());
    }

    private static String news(Req q, JSONObject n) {
        if (n == null) return null;
        int jumpWay = n.getIntValue("jumpWay");
        String link = jumpWay == 1 || jumpWay == 2 ? "<p><a href=\"" + esc(Merchants.detailUrl(q, jumpWay, n.getString("jumpValue"))) + "\">查看详情</a></p>" : "";
        return html(n.getString("title"), "<img src=\"" + esc(url(q, n.getString("coverImage"))) + "\"><h1>" + esc(n.getString("title")) + "</h1><p>"
                + esc(n.getString("subTitle")) + " · " + time(n.getLongValue("time")) + "</p><p>" + esc(n.getString("content")) + "</p>" + link);
    }

    private static String popularize(Req q, JSONObject u) {
        if (u == null) return null;
        return html("邀请注册", "<h1>" + esc(nameOf(u)) + " 邀请您一起加入</h1><p>注册时填写推荐人手机号：<b>" + esc(u.getString("phone"))
                + "</b>，即可成为TA推荐的会员。</p><p>逛商城、找商家、付款赚积分，尽在指尖。</p>");
    }
}
