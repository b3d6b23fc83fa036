/*
 * Puts the download's nested uri, as text, under the single key "uri", giving {"uri":"…"}; a null
 * download returns "" without building any JSON.
 */
package encoding;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Download data as text for the caption info; "" without a download.
 */
public final class ConfigEncoder {

    private ConfigEncoder() {}

    public static String encode(u1.c_2 download) throws JSONException {
        return download == null ? "" : new JSONObject().put("uri", download.a.uri.toString()).toString();
    }
}
