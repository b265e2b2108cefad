/*
 * Stores image responses in the image cache artifact and rebuilds them from it, serving as the
 * request layer's cache client. onSaveData writes the body bytes under the request's cache key,
 * with the response headers plus a content type read from a request tag serialized to JSON as the
 * entry's description. onReadData looks the same key up again and, on a hit, wraps the bytes and
 * the parsed header map in ImageResponse, which always reports success with status 200.
 */
package com.alibaba.doraemon.impl.image;

import android.text.TextUtils;

import com.alibaba.doraemon.Doraemon;
import com.alibaba.doraemon.cache.Cache;
import com.alibaba.doraemon.cache.CacheEntity;
import com.alibaba.doraemon.impl.request.OutInputStream;
import com.alibaba.doraemon.request.CacheClient;
import com.alibaba.doraemon.request.Request;
import com.alibaba.doraemon.request.Response;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.ProtocolVersion;
import org.apache.http.StatusLine;
import org.json.JSONException;
import org.json.JSONObject;

public class ImageCache implements CacheClient {

    public static final String IMAGECACHE_ARTIFACT = "IMAGECACHE";

    @Override
    public boolean onSaveData(Response response, Request request) {
        if (response.getResponseBody() != null) {
            Cache mCache = (Cache)Doraemon.getArtifact(IMAGECACHE_ARTIFACT);
            String realKey = request.getCacheKey();
            byte[] content = (response.getResponseBody() == null)  ? null : response.getResponseBody().toBytes();
            Map<String, String> map =  response.getResponseHeaders();
            if (map == null) {
                map = new HashMap<String, String>();
            }
            // request tag holding the image content type
            map.put("Content-Type", (String)request.getTag(537920277));
            // Headers travel as the cache entry's description bytes; json2Map reverses this on
            // read.
            byte[] tag = map2JSONString(map).getBytes();
            if (content != null && tag != null && content.length > 0 && tag.length > 0) {
                mCache.write(realKey, content, tag);
                return true;
            }
        }

        return false;
    }

    private String map2JSONString(Map<String, String> data) {
        try {
            Iterator<Map.Entry<String, String>> iterator = data.entrySet().iterator();
            JSONObject obj = new JSONObject();
            while (iterator.hasNext()) {
                Map.Entry<String, String> entry = iterator.next();
                if (entry != null) {
                    obj.put(entry.getKey(), entry.getValue());
                }
            }
            return obj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    @SuppressWarnings("unchecked")
    private Map<String, String> json2Map(String content) {
        if (TextUtils.isEmpty(content)) {
            return null;
        }

        try {
            JSONObject obj = new JSONObject(content);
            Iterator<String> iterator = null;
            Map<String, String> map = null;
            if (obj != null) {
                iterator = obj.keys();
                map = new HashMap<String, String>();
            } else {
                return null;
            }

            while (iterator.hasNext()) {
                String key = iterator.next();
                map.put(key, obj.optString(key, null));
            }
            return map;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public Response onReadData(Request request) {
        Cache mCache = (Cache) Doraemon.getArtifact(IMAGECACHE_ARTIFACT);
        // A null entity is a miss and yields null.
        CacheEntity ce = mCache.read(request.getCacheKey());
        if (ce != null) {
            // The description bytes are decoded with the platform default charset, the same one
            // getBytes used when saving.
            return new ImageResponse(ce.getCacheData(), new String(ce.getCacheDescription()));
        }
        return null;
    }

    /**
     * Fixed status line: code 200, with no protocol version or reason phrase.
     */
    class ImageStatusLine implements StatusLine {

        @Override
        public ProtocolVersion getProtocolVersion() {
            return null;
        }

        @Override
        public int getStatusCode() {
            return 200;
        }

        @Override
        public String getReasonPhrase() {
            return null;
        }

    }

    /**
     * Response rebuilt from a cache hit; its header map comes from the stored JSON and is null
     * when that text was empty or failed to parse.
     */
    class ImageResponse implements Response {
        public static final String CONTENT_TYPE = "Content-Type";
        private Map<String, String> mMap = null;
        private byte[]              mData;

        public ImageResponse(byte[] data, String tag) {
            mData = data;
            mMap = json2Map(tag);
        }

        @Override
        public boolean isSuccess() {
            return true;
        }

        @Override
        public int getStatusCode() {
            return 200;
        }

        @Override
        public String getErrorDescription() {
            return null;
        }

        @Override
        public Map<String, String> getResponseHeaders() {
            return mMap;
        }

        @Override
        public String getResponseHeader(String key) {
            // Whatever key is passed, this returns the stored Content-Type value.
            return mMap.get(CONTENT_TYPE);
        }

        @Override
        public OutInputStream getResponseBody() {
            // Each call wraps mData afresh through OutInputStream.fromBytes.
            return OutInputStream.fromBytes(mData);
        }

    }

}
