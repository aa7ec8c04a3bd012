// Replacement for the unserved library OkGo (com.lzy.okgo), written for this app's calls: cookies kept
// in SharedPreferences, one entry per host holding its cookies in Set-Cookie form, one a line.
package com.lzy.okgo.cookie.store;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

public class SPCookieStore implements CookieStore {
    private final SharedPreferences preferences;

    public SPCookieStore(Context context) {
        preferences = context.getSharedPreferences("okgo_cookie", Context.MODE_PRIVATE);
    }

    /**
     * Each load and save reads and parses the host's entry from SharedPreferences again, unlike
     * OkGo's SPCookieStore, which loads the stored cookies into memory once in its constructor and
     * serves later calls from that copy.
     */
    private List<Cookie> stored(HttpUrl url) {
        List<Cookie> cookies = new ArrayList<>();
        String text = preferences.getString(url.host(), "");
        for (String line : text.split("\n")) {
            Cookie cookie = line.isEmpty() ? null : Cookie.parse(url, line);
            if (cookie != null && cookie.expiresAt() > System.currentTimeMillis()) cookies.add(cookie);
        }
        return cookies;
    }

    @Override
    public synchronized void saveCookie(HttpUrl url, List<Cookie> cookies) {
        List<Cookie> all = stored(url);
        StringBuilder text = new StringBuilder();
        for (Cookie old : all) {
            boolean replaced = false;
            for (Cookie cookie : cookies) {
                replaced |= cookie.name().equals(old.name()) && cookie.domain().equals(old.domain()) && cookie.path().equals(old.path());
            }
            if (!replaced) text.append(old).append('\n');
        }
        for (Cookie cookie : cookies) {
            if (cookie.expiresAt() > System.currentTimeMillis()) text.append(cookie).append('\n');
        }
        preferences.edit().putString(url.host(), text.toString()).apply();
    }

    @Override
    public synchronized List<Cookie> loadCookie(HttpUrl url) {
        List<Cookie> cookies = new ArrayList<>();
        for (Cookie cookie : stored(url)) {
            if (cookie.matches(url)) cookies.add(cookie);
        }
        return cookies;
    }
}
