/*
 * Holds the signed-in user, with its cookies reduced to name and value pairs for PrefsJsonStorage
 * to keep as JSON. Domain, path and expiry are lost between setCookies and getCookies.
 */
package com.dorlenia.r4e.mobile.application.android.session;

import com.dorlenia.r4e.mobile.application.android.model.user.User;

import java.net.HttpCookie;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The signed-in session: the user and the session cookies, by name and value.
 */
public class UserSessionRest {

    private User user;
    /**
     * LinkedHashMap keeps insertion order, so cookies come back in the order they were set.
     */
    private Map<String, String> cookies = new LinkedHashMap<>();

    UserSessionRest(User user) {
        this.user = user;
    }

    public User getUser() {
        return user;
    }

    List<HttpCookie> getCookies() {
        List<HttpCookie> result = new ArrayList<>();
        for (Map.Entry<String, String> cookie : cookies.entrySet()) {
            HttpCookie httpCookie = new HttpCookie(cookie.getKey(), cookie.getValue());
            // Version 0 is sent back as plain name=value.
            httpCookie.setVersion(0);
            result.add(httpCookie);
        }
        return result;
    }

    void setCookies(List<HttpCookie> httpCookies) {
        // Clearing first drops any cookie missing from the new list; if a name repeats, the last
        // value wins.
        cookies.clear();
        for (HttpCookie httpCookie : httpCookies) {
            cookies.put(httpCookie.getName(), httpCookie.getValue());
        }
    }
}
