/*
 * Helpers for upload replies: one turns a reply string plus JSON body into an UploadResponse, the
 * other maps a file name's extension to a MediaType.
 */
package unnamed;

import com.selrovel.protocol.media.MediaType;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadUtils {

    /**
     * Needs at least two &-separated parts, or it returns null and ignores the body. "t1&3&2"
     * gives taskId t1, upIdx 3, upFrag 2, and a non-numeric index throws NumberFormatException.
     * Missing or null JSON fields stay null, and a body that is not valid JSON is ignored.
     */
    public static UploadResponse parseUploadResponse(String uResp, byte[] body) {
        UploadResponse upResponse = null;
        if (uResp != null) {
            String[] respItems = uResp.split("&");
            if (respItems.length > 1) {
                upResponse = new UploadResponse();
                upResponse.setTaskId(respItems[0]);
                upResponse.setUpIdx(Integer.parseInt(respItems[1]));
                if (respItems.length > 2) {
                    upResponse.setUpFrag(Integer.parseInt(respItems[2]));
                }
            }
        }
        if (upResponse != null && body != null && body.length > 0) {
            // handle body
            try {
                JSONObject jObj = new JSONObject(new String(body));
                if (!jObj.isNull("uri")) {
                    upResponse.setUri(jObj.getString("uri"));
                }
                if (!jObj.isNull("thumb")) {
                    upResponse.setThumb(jObj.getString("thumb"));
                }
                if (!jObj.isNull("hd")) {
                    upResponse.setHd(jObj.getString("hd"));
                }
                if (!jObj.isNull("mediaId")) {
                    upResponse.setMediaId(jObj.getString("mediaId"));
                }
            } catch (JSONException e) {
                // ignore
            }
        }
        return upResponse;
    }

    /**
     * Compares the upper-cased extension with MediaType names by suffix, in declaration order, so
     * "a.jpg" gives the first type ending in JPG. "JPEG" falls back to IMAGE_JPG. A name with no
     * dot, or ending in a dot, gives null.
     */
    public static MediaType mediaTypeOf(String fileName) {
        int pos = fileName.lastIndexOf(".");
        if ( pos != -1  && pos != fileName.length() - 1) {
            String ext = fileName.substring(pos + 1).toUpperCase();
            for (MediaType type : MediaType.values()) {
                if (type.name().endsWith(ext)) {
                    return type;
                }
            }
            if ("JPEG".equals(ext)) {
                return MediaType.IMAGE_JPG;
            }
            return null;
        }
        return null;
    }
}
