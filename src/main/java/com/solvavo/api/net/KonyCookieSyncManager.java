/*
 * Keeps a shared static cookie store and moves cookies between it and the Android WebView cookie
 * manager. A small state flag makes the two directions alternate: openStore pulls WebView cookies
 * into the store only after a push, and pushCookies writes the store into the WebView only if no
 * push has happened since the last open. Pulling expands a URL into every parent domain and parent
 * path and turns each "name=value" pair into an HttpCookie, marking https-only pairs secure. The
 * remaining static methods query, clear or expire cookies across both sides.
 */
package com.solvavo.api.net;

import android.util.Log;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaError;

import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.Vector;

public final class KonyCookieSyncManager extends CookieManager {

    /**
     * Log tag used for every message this class writes.
     */
    private static String TAG="KonyCokieSyncMgrURLConn";

    /**
     * Set by the constructor and by pushCookies; clearWebViewCookies uses it directly.
     */
    private static android.webkit.CookieManager webViewCookieManager;
    /**
     * 1 after openStore, 2 after pushCookies; it starts at 1, so the first openStore does not pull
     * from the WebView.
     */
    private static int syncState = 1;
    /**
     * Static store used by every static method; it is a separate object from the store handed to
     * the CookieManager superclass.
     */
    private static KonyCookieStore store = new KonyCookieStore();
    /**
     * A negative value means the cookie version is left unchanged when cookies are built in
     * loadCookies.
     */
    private static int cookieVersion = -1;
    /**
     * Lower-case cookie attribute names; a WebView entry with no "=" whose name is one of these is
     * not turned into a cookie.
     */
    private static final Set<String> reservedAttributes;
    private static String domainSeparator;
    private static String pathSeparator;

    static{
        // When the class loads, WebView session cookies are removed, except on wear devices.
        if(!KonyApplication.isWearDevice) {
            android.webkit.CookieManager webCookieManager = android.webkit.CookieManager.getInstance();
            webCookieManager.removeSessionCookies(null);
        }

        cookieVersion = com.solvavo.api.util.Utilities.getCookieVersion();
        reservedAttributes = new HashSet();
        reservedAttributes.add("comment");
        reservedAttributes.add("commenturl");
        reservedAttributes.add("discard");
        reservedAttributes.add("domain");
        reservedAttributes.add("expires");
        reservedAttributes.add("httponly");
        reservedAttributes.add("max-age");
        reservedAttributes.add("path");
        reservedAttributes.add("port");
        reservedAttributes.add("secure");
        reservedAttributes.add("version");
        domainSeparator = ".";
        pathSeparator = "/";
    }

    public KonyCookieSyncManager() {
        this((CookieStore)null, (CookiePolicy)null);
    }

    /**
     * Null arguments are passed to java.net.CookieManager, which then uses its default in-memory
     * store and policy.
     */
    public KonyCookieSyncManager(CookieStore cookieStore, CookiePolicy cookiePolicy) {
        super(cookieStore, cookiePolicy);
        if(!KonyApplication.isWearDevice) {
            webViewCookieManager = android.webkit.CookieManager.getInstance();
        }

    }

    /**
     * Returns the shared store after pulling WebView cookies for the url, but only when the last
     * sync step was a push (state 2).
     */
    public static CookieStore openStore(String url) {
        if(!KonyApplication.isWearDevice) {
            if(syncState != 1) {
                loadCookies(url);
            }

            syncState = 1;
        }

        return store;
    }

    /**
     * A null uri is ignored. Only cookies whose domain is not a suffix of the host are kept, and
     * they are re-added under this uri. If nothing is kept, the store is left empty.
     */
    public static void removeCookiesForHost(URI uri){
        if(uri == null){
            return;
        }
        String host = uri.getHost();
        List<HttpCookie> cookieList = store.getCookies();
        ArrayList newList = new ArrayList();
        if(cookieList.isEmpty()){
            KonyApplication.getLogger().log(0,TAG,"No Cookies present");
        } else {
            int size = cookieList.size();

            KonyApplication.getLogger().log(0,TAG,"Updating Cookie for Host -- " + host);

            for(int i = 0; i < size; ++i) {
                HttpCookie cookie = cookieList.get(i);
                String domain = cookie.getDomain();

                KonyApplication.getLogger().log(0,TAG,"Cookie " + cookie.getName());

                // Example: host "a.example.com" ends with domain "example.com", so that cookie is
                // dropped; a cookie for "other.org" is kept.
                if(!host.endsWith(domain)) {
                    KonyApplication.getLogger().log(0,TAG,"Found Matching host cookie");
                    newList.add(cookie);
                }
            }
        }

        KonyApplication.getLogger().log(0,TAG,"Cookies List size :" + newList.size());

        store.clear();
        if(newList.size() > 0){
            HttpCookie[] cookieArray = new HttpCookie[newList.size()];
            newList.toArray(cookieArray);
            store.addCookies(uri,cookieArray);
        }
    }


    // Copies the WebView cookies for every domain and path variant of the url into the store.
    private static void loadCookies(String url) {

        URI uri = null;
        try {
            uri = new URI(url.toString());
        } catch (URISyntaxException e) {
            KonyApplication.getLogger().log(2,TAG,Log.getStackTraceString(e));
        }
        if (uri == null) {
            return;
        }

        List<String> domainVariants = getDomainVariants(uri.getHost());
        List<String> pathVariants = getPathVariants(uri.getPath());

        List<String> exsitingCookieName = new ArrayList<String>();
        int pathVariantsLength=pathVariants.size();
        for (String domain : domainVariants) {
            List<String> newCookieList = null;
            // Path variants are built longest first, so walking the index down visits "/" first
            // and the full path last.
            for (int pathIndex = pathVariantsLength - 1; pathIndex >= 0; --pathIndex) {
                String path = pathVariants.get(pathIndex);
                String cookieUrl = uri.getScheme() +"://" + domain+path;
                String cookies = android.webkit.CookieManager.getInstance().getCookie(cookieUrl);
                String originalScheme = uri.getScheme();
                if ("https".equalsIgnoreCase(originalScheme)) {
                    // Rebuilt for each path, so the http comparison only applies to the current
                    // domain and path.
                    newCookieList = new ArrayList<String>();
                    String httpUrl = "http://" + domain+path;
                    String httpCookies = android.webkit.CookieManager.getInstance().getCookie(httpUrl);
                    if(httpCookies != null && !httpCookies.equals("")) {
                        String[] httpCookiesSplit = httpCookies.split("; ");
                        for (int j = 0; j < httpCookiesSplit.length; ++j) {
                            if (!newCookieList.contains(httpCookiesSplit[j])) {
                                newCookieList.add(httpCookiesSplit[j]);
                            }
                        }
                    }
                }
                if ((cookies != null) && (!cookies.equals(""))) {
                    String[] cookiesSplit = cookies.split("; ");
                    for (int i = 0; i < cookiesSplit.length; ++i) {
                        // Deduplication is by the full "name=value" text, so the same name with a
                        // different value becomes another cookie.
                        if (!exsitingCookieName.contains(cookiesSplit[i])) {
                            exsitingCookieName.add(cookiesSplit[i]);
                            // The limit of 2 keeps any later "=" inside the value, so "t=a=b"
                            // gives name "t" and value "a=b".
                            final String[] keyValue = cookiesSplit[i].split("=", 2);
                            HttpCookie newCookie;
                            if (keyValue.length > 1) {
                                newCookie = new HttpCookie(keyValue[0], keyValue[1]);
                            } else {
                                String lowerValue = keyValue[0].toLowerCase(Locale.US);
                                if (reservedAttributes.contains(lowerValue)) {
                                    continue;
                                }
                                newCookie = new HttpCookie(keyValue[0], null);
                            }
                            newCookie.setPath(path);
                            try {
                                if(cookieVersion>=0){
                                    newCookie.setVersion(cookieVersion);
                                }
                            } catch (Exception ex) {
                                KonyApplication.getLogger().log(0,TAG,"Exception setting Cookie version "+cookieVersion+" "+ex.getMessage());
                            }
                            newCookie.setDomain(domain);
                            // Cookies that the plain http url does not see are secure-only.
                            if ("https".equalsIgnoreCase(originalScheme) && newCookieList!=null && !newCookieList.contains(cookiesSplit[i])) {
                                newCookie.setSecure(true);
                            }
                            store.add(uri, newCookie);
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds the host and each suffix after a dot, except the last label, then reverses the list.
     * For example, "a.b.example.com" yields [example.com, b.example.com, a.b.example.com];
     * "example.com" or a host without a dot yields only itself; a null host gives an empty list.
     */
    private static List<String> getDomainVariants(String host) {

        List<String> list = new ArrayList<String>();
        if (host != null) {
            list.add(host);

            int separatorIndex = host.indexOf(domainSeparator);
            int lastSeparatorIndex = host.lastIndexOf(domainSeparator);

            while(separatorIndex < lastSeparatorIndex) {
                ++separatorIndex;
                int nextSeparatorIndex = host.indexOf(domainSeparator, separatorIndex);
                if(separatorIndex>=0 && separatorIndex<=host.length())
                list.add(host.substring(separatorIndex));
                separatorIndex = nextSeparatorIndex;
            }
        }

        Collections.reverse(list);

        return list;
    }

    /**
     * Returns the full path and each prefix that ends before a "/", longest first, then "/". For
     * example, "/a/b/c" gives [/a/b/c, /a/b, /a, /]; an empty path gives only [/].
     */
    private static List<String> getPathVariants(String path) {

        List<String> list = new ArrayList<String>();
        if (path != null) {
            int length = path.length();
            int lastSeparator = path.lastIndexOf(pathSeparator);
            int firstSeparator = path.indexOf(pathSeparator);
            if (firstSeparator >= 0 && firstSeparator <= path.length() && length <= path.length()) {
                list.add(path.substring(firstSeparator, length));
            }

            while(lastSeparator > firstSeparator) {
                if (firstSeparator >= 0 && firstSeparator <= path.length() && lastSeparator <= path.length()) {
                    list.add(path.substring(firstSeparator, lastSeparator));
                }

                --lastSeparator;
                // Steps one position left so lastIndexOf finds the next separator before the
                // current one.
                lastSeparator = path.lastIndexOf(pathSeparator, lastSeparator);
            }
        }

        list.add(pathSeparator);

        return list;
    }

    /**
     * Writes every store cookie into the WebView, formatted without a domain attribute, then sets
     * the state to 2 so the next openStore pulls cookies back.
     */
    public static void pushCookies(String url){
        if(syncState != 2) {
            webViewCookieManager = android.webkit.CookieManager.getInstance();
            List<HttpCookie> cookieList = store.getCookies();
            if(!cookieList.isEmpty()) {
                for(HttpCookie cookie : cookieList) {
                	String domain = url;
					// Below platform version 30 the cookie's own domain is the setCookie target;
					// otherwise the given url is used for every cookie.
					if(KonyMain.platformVersion < 30) {
                        domain = cookie.getDomain();

                        // A domain with a single dot gets a leading dot.
                        if(domain != null) {
                            int firstWildcardLocation = domain.indexOf(domainSeparator);
                            int lastWildcardLocation = domain.lastIndexOf(domainSeparator);
                            // Exactly one dot, as in "example.com", becomes ".example.com";
                            // "a.example.com" has two dots and is left unchanged.
                            if ((firstWildcardLocation != -1) && (firstWildcardLocation == lastWildcardLocation)) {
                                domain = domainSeparator + domain;
                            }
                        }
                    }

                    String cookieString=formatCookie(cookie, false);
                    webViewCookieManager.setCookie(domain,cookieString);
                }
            }
        }

        syncState = 2;
    }

    /**
     * Produces "name=value", then optional ";domain=", ";path=" and ";secure" parts. A max-age of
     * zero adds ";expires=" with no value after it.
     */
    private static String formatCookie(HttpCookie cookie, boolean includeDomain) {
        StringBuilder builder = new StringBuilder();
        builder.append(cookie.getName());
        builder.append("=");
        builder.append(cookie.getValue());
        String cookieDomain = cookie.getDomain();
        if(includeDomain && cookieDomain != null) {
        	builder.append(";domain=");
        	builder.append(cookieDomain);
        }

        String path = cookie.getPath();
        if(path != null) {
        	builder.append(";path=");
        	builder.append(cookie.getPath());
        }

        if(cookie.getMaxAge() == 0L) {
        	builder.append(";expires=");
            long maxAge = cookie.getMaxAge();
            if(maxAge != 0L) {
            	builder.append(maxAge);
            }
        }

        if(cookie.getSecure()) {
        	builder.append(";secure");
        }
        return builder.toString();
    }


    public static void clearAllCookies() {
        store.clear();
        if(!KonyApplication.isWearDevice) {
            if(KonyMain.sdkVersion >= 21) {
                android.webkit.CookieManager.getInstance().removeAllCookies(null);
            } else {
                android.webkit.CookieManager.getInstance().removeAllCookie();
            }
        }
    }

    public static void clearWebViewCookies() {
        if(KonyMain.sdkVersion >= 21) {
            webViewCookieManager.removeAllCookies(null);
        } else {
            webViewCookieManager.removeAllCookie();
        }
    }

    /**
     * Returns a Vector of strings: store cookies that match the host by HttpCookie.domainMatches
     * and whose path is a prefix of the URL path, formatted with their domain, followed by the
     * WebView's "name=value" pairs for the URL. An unparsable URL or no cookies at all gives null.
     */
    public static Object getCookiesForUrl(String url){
        List<HttpCookie> cookieList = store.getCookies();
        Vector cookies = new Vector();

        URI uri = null;
        try {
            uri = new URI(url.toString());
        } catch (URISyntaxException e) {
            KonyApplication.getLogger().log(2,TAG, Log.getStackTraceString(e));
        }

        if (uri == null) {
            return null;
        }

        if(!cookieList.isEmpty()) {
            int size = cookieList.size();
            String host = uri.getHost();
            String path = uri.getPath();
            if (path.equals("")) path = "/";

            for(int i = 0; i < size; ++i) {
                HttpCookie cookie = cookieList.get(i);
                if (HttpCookie.domainMatches(cookie.getDomain(), host) && path.startsWith(cookie.getPath())) {
                    cookies.add(formatCookie(cookie, true));
                }
            }
        }

        String cookieAll = android.webkit.CookieManager.getInstance().getCookie(url);

        if(cookieAll != null && !cookieAll.equals("")) {
            String[] values = cookieAll.split("; ");
            if(values != null){
                cookies.addAll(Arrays.asList(values));
            }
        }

        if(cookies.isEmpty()) {
            return null;
        } else {
            return cookies;
        }
    }

    /**
     * A null url clears the store and all WebView cookies; a malformed url raises a LuaError with
     * code 1005. Otherwise WebView cookies are first pulled into the store, so cookies present
     * only in the WebView can also be removed.
     */
    public static void removeCookies(String url, Vector<String> filteredCookies) {
        if(url != null) {
            try {
                new URL(url);
            } catch (MalformedURLException e) {
                throw new LuaError("Invalid input url", 1005);
            }
        }

        URI uri = null;

        if(url == null) {
            store.clear();
            if(KonyMain.sdkVersion >= 21) {
                android.webkit.CookieManager.getInstance().removeAllCookies(null);
            } else {
                android.webkit.CookieManager.getInstance().removeAllCookie();
            }
        } else {

            //Make sure to sync all cookies for selected URL
            loadCookies(url);

            List<HttpCookie> cookieList = store.getCookies();
            ArrayList newCookies = new ArrayList();

            try {
                uri = new URI(url.toString());
            } catch (URISyntaxException e) {
                KonyApplication.getLogger().log(2,TAG, Log.getStackTraceString(e));
            }

            if (uri != null && !cookieList.isEmpty()) {
                int size = cookieList.size();
                String host = uri.getHost();
                String path = uri.getPath();
                if (path.equals("")) path = "/";

                for(int i = 0; i < size; ++i) {
                    HttpCookie cookie = cookieList.get(i);
                    // Matching here needs the cookie domain to equal the host exactly, unlike the
                    // suffix matching in getCookiesForUrl.
                    if (host.equals(cookie.getDomain()) && path.startsWith(cookie.getPath())) {
                        // With a null filter, every cookie matching this host and path is removed;
                        // otherwise only cookies whose names are in the filter are removed.
                        if(filteredCookies == null || filteredCookies.contains(cookie.getName())) {
                            // Overwrites the WebView cookie with an empty value, using the same
                            // path and secure flag, and leaves it out of the rebuilt store.
                            String expiredCookie = cookie.getName() + "=;path=" + cookie.getPath() + ";" + (cookie.getSecure()?"secure;":"");
                            android.webkit.CookieManager.getInstance().setCookie(url, expiredCookie);
                        } else {
                            newCookies.add(cookie);
                        }
                    } else {
                        newCookies.add(cookie);
                    }
                }

                // The store is rebuilt from the kept cookies, which are re-added under this url's
                // URI.
                store.clear();
                if(newCookies.size() > 0){
                    HttpCookie[] cookieArray = new HttpCookie[newCookies.size()];
                    newCookies.toArray(cookieArray);
                    store.addCookies(uri, cookieArray);
                }

            }
        }
    }
}
