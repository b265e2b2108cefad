/*
 * Maintains a combined cookie named utkey in the platform WebView CookieManager. The existing
 * utkey value holds comma-separated, URL-encoded key=value pairs. mergeUtCookie parses them,
 * overlays the new pairs, and the result is written back to the URL's scheme-plus-host address.
 * Each updated URL is appended to a persisted list of Base64 entries joined by commas.
 * resyncCookies replays that list with null pairs, which writes an empty utkey value.
 * setUtsidCookie writes the session id cookie to the URL's address and to a fixed set of domains.
 * Both writers create the sync manager before use and sync afterwards.
 */
package unnamed;

import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

/**
 * @todo 跟cookie相关的帮助类
 */
public final class CookieHelper extends BaseModule {

    public CookieHelper(AppRuntime aRuntime) {

        super(aRuntime);
    }

    /**
     * @todo 合并UT Cookie
     *
     * @param allCookie 所有cookie
     * @param kvs map数据
     * @return 数据
     */
    private String mergeUtCookie(String allCookie, Map<String, String> kvs) {

        // There are three outcomes. Null kvs gives "utkey=" with no pairs. An empty map gives
        // null, and the caller then skips the address write. Otherwise the merged cookie is
        // returned, or, if merging fails, whatever value oldCookie holds at that point.
        String oldCookie;

        if (kvs == null) {

            oldCookie = "utkey=";
        } else if (kvs.isEmpty()) {

            return null;
        } else {
            oldCookie = null;

            if (allCookie != null) {
                try {
                    if (allCookie.length() > 0) {
                        // The header looks like "x=1; utkey=a=1,b=2". The first segment that
                        // starts with utkey= after trimming is used.
                        String[] allCookies = allCookie.split(";");
                        int i = 0;
                        while (i < allCookies.length) {
                            if (allCookies[i].trim().startsWith("utkey=")) {
                                oldCookie = allCookies[i].trim();
                                break;
                            }
                            i++;
                        }
                    }
                } catch (Exception e) {
                    Log.e("mergeUTCookie", "cookie format error, please read docs.", e);

                    return null;
                }
            }

            try {
                Map<String, String> cookieCache = new HashMap();

                for (Entry<String, String> entry : kvs.entrySet()) {

                    // A null key throws here and is caught below, so the merge is abandoned and
                    // the old value is returned.
                    if (entry.getKey() == null) {
                        throw new IllegalArgumentException("k should not be null, nothing to do.");
                    }
                }

                if (oldCookie != null) {
                    if (oldCookie.length() > 0) {
                        // For example, old "utkey=a=1,b=2" with kvs {b:"3", c:null} gives the
                        // cache {a:1, b:3, c:null} and the result "utkey=a=1,b=3,c=". The pair
                        // order follows the HashMap and is not fixed.
                        oldCookie = oldCookie.substring("utkey=".length());
                        String[] oldCookies = oldCookie.split(",");
                        int i = 0;

                        while (i < oldCookies.length) {
                            // Pieces without '=' are dropped. The split is at the first '=', so
                            // the value part may itself contain '='.
                            if (oldCookies[i].contains("=")) {

                                int eqidx = oldCookies[i].indexOf('=');
                                String ck = URLDecoder.decode(oldCookies[i].substring(0, eqidx), "UTF-8");
                                String cv = URLDecoder.decode(oldCookies[i].substring(eqidx + 1), "UTF-8");

                                cookieCache.put(ck, cv);
                            }
                            i++;
                        }
                    }
                }

                // New pairs overwrite existing keys of the same name.
                cookieCache.putAll(kvs);
                StringBuilder mergedUtCookie = new StringBuilder();

                for (Entry<String, String> entry : cookieCache.entrySet()) {
                    mergedUtCookie.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
                    mergedUtCookie.append('=');

                    if (entry.getValue() != null) {
                        mergedUtCookie.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
                    }

                    mergedUtCookie.append(',');
                }

                if (mergedUtCookie.length() > 0) {
                    // Removes the comma left after the last pair.
                    if (mergedUtCookie.charAt(mergedUtCookie.length() - 1) == ',') {
                        mergedUtCookie.deleteCharAt(mergedUtCookie.length() - 1);
                    }
                }

                oldCookie = "utkey=" + mergedUtCookie.toString();

            } catch (Exception e) {

                Log.e("mergeUTCookie", "cookie format error, please read docs.", e);
            }
        }

        return oldCookie;
    }

    /**
     * @todo 更新UT Cookie
     *
     * @param aUrl 更新的地址
     * @param kvs  map数据
     */
    public void updateUtCookie(String aUrl, Map<String, String> kvs) {

        // createInstance must run before CookieSyncManager.getInstance, which is called at the end
        // of this method.
        CookieSyncManager.createInstance(runtime.getContext());

        CookieManager cookieManager = CookieManager.getInstance();

        if (cookieManager != null) {

            cookieManager.setAcceptCookie(true);

            try {
                String address = getAddress(aUrl);

                // getAddress returns null when the URL has no host, and then nothing is written or
                // saved.
                if (address != null) {

                    String allCookie = cookieManager.getCookie(address);

                    String utCookie = mergeUtCookie(allCookie, kvs);
                    if (utCookie != null) {
                        cookieManager.setCookie(address, utCookie);
                    }

                    cookieManager.setCookie("http://log.stats.example", utCookie);

                    // The full URL is saved, not the address, so resync calls this method again
                    // with the same URL.
                    saveCookieDomain(aUrl);
                }
            } catch (Exception e) {
                Log.e("updateUTCookie", "Call is not allowed (SDK not initialized).", e);
            }

            // Runs even after a failure inside the try block.
            CookieSyncManager.getInstance().sync();
        }
    }

    /**
     * Matches on the exact URL string and rewrites the whole list each time, re-encoding every
     * stored entry. For example, stored [u1] plus u2 becomes "b64(u1),b64(u2)". Standard Base64
     * output contains no commas, so splitting on ',' recovers the entries.
     */
    private void saveCookieDomain(String aUrl) {

        List<String> cookieDomains = loadCookieDomains();

        if (!cookieDomains.contains(aUrl)) {
            final StringBuilder cdomains = new StringBuilder();
            for (String cookieDomain : cookieDomains) {
                cdomains.append(Base64Util.encode(cookieDomain.toString().getBytes())).append(',');
            }
            cdomains.append(Base64Util.encode(aUrl.toString().getBytes()));
            PersistentConfig persistentConfig = runtime.getStorageProvider().getCommonConfig();
            if (persistentConfig != null) {
                persistentConfig.putString("utCookieDomains", cdomains.toString());
                persistentConfig.commit();
                Logger3.info(2, "saveCookieDomain", "aUrl is :" + aUrl);
            }
        }
    }

    /**
     * Returns an empty list, never null. Entries that decode to nothing are skipped.
     */
    private List<String> loadCookieDomains() {

        List<String> cookieDomains = new ArrayList();
        String xmlcdomains = null;
        PersistentConfig persistentConfig = runtime.getStorageProvider().getCommonConfig();

        if (persistentConfig != null) {
            xmlcdomains = persistentConfig.getString("utCookieDomains");
        }

        if (!StringUtils.isEmpty(xmlcdomains)) {
            String[] base64cdomains = xmlcdomains.split(",");
            for (String base64cdomain : base64cdomains) {
                byte[] xmlcdomainsByte = Base64Util.decode(base64cdomain);
                if (xmlcdomainsByte != null && xmlcdomainsByte.length > 0) {
                    cookieDomains.add(new String(xmlcdomainsByte));
                }
            }
        }

        return cookieDomains;
    }

    /**
     * @todo 重新同步Cookie
     */
    public void resyncCookies() {

        // Each saved URL is re-applied with null pairs.
        List<String> cookieDomains = loadCookieDomains();

        for (String cookieDomain : cookieDomains) {
            updateUtCookie(cookieDomain, null);
        }
    }

    private String getAddress(String aUrl) throws Exception {
        String address = null;
        URI url = new URI(aUrl);
        String host = url.getHost();
        String scheme = url.getScheme();
        if (!StringUtils.isEmpty(host)) {
            final String str = scheme + "://" + host;
            if (StringUtils.isEmpty(scheme)) {
                address = host;
            } else {
                address = scheme + "://" + host;
            }
        } else {
            Log.e("getAddress", "aUrl is malformed, or no protocol, aUrl=" + aUrl);
        }
        return address;
    }

    public void setUtsidCookie(String aUrl) {
        CookieSyncManager.createInstance(runtime.getContext());
        CookieManager cookieManager = CookieManager.getInstance();
        if (cookieManager != null) {
            cookieManager.setAcceptCookie(true);
            try {
                String address = getAddress(aUrl);
                if (address != null) {
                    // An exception from the session helper or from getAddress is logged, and the
                    // sync still runs.
                    final String utsid = runtime.getSessionHelper().getUtsid();
                    cookieManager.setCookie(address, "utsid=" + utsid);
                    cookieManager.setCookie(".shopcdn.example", "utsid=" + utsid);
                    cookieManager.setCookie(".shop.example", "utsid=" + utsid);
                    cookieManager.setCookie(".eshop.example", "utsid=" + utsid);
                    cookieManager.setCookie(".store.example", "utsid=" + utsid);
                    cookieManager.setCookie("http://log.stats.example", "utsid=" + utsid);
                    cookieManager.setCookie(".stats.example", "utsid=" + utsid);
                    cookieManager.setCookie("h5.m.shop.example", "utsid=" + utsid);
                }
            } catch (Exception e2) {
                Log.e("updateUTSIDToCookie", "Call is not allowed (SDK not initialized).");
            }
            CookieSyncManager.getInstance().sync();
        }
    }
}
