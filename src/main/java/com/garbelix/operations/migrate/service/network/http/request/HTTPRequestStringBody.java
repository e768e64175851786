/*
 * Holds a request body as one string, set directly, copied from another body, or built from a map
 * as key=value pairs joined by &. length() and readBytes() both use the string's UTF-8 bytes and
 * treat null content as no body.
 */
package com.garbelix.operations.migrate.service.network.http.request;

import com.garbelix.operations.migrate.utils.Log;
import com.garbelix.operations.migrate.utils.URLEncoder;

import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.Map;
import java.util.Set;

public class HTTPRequestStringBody extends HTTPRequestBody {
    public static final String TAG = "HTTPRequestStringBody";
    public String content;

    public HTTPRequestStringBody(String content) {
        this.content = content;
    }

    public HTTPRequestStringBody(HTTPRequestStringBody body) {
        this.content = body.content;
    }

    /**
     * For a null or empty map the constructor returns early and content stays null. Example:
     * {a="1", b=null} logs a warning for b and yields "a=1"; pairs follow the map's key iteration
     * order, and only values pass through URLEncoder.encode while keys are appended as given.
     */
    public HTTPRequestStringBody(Map<String, String> maps) {

        if (maps == null || maps.size() == 0) {
            return;
        }

        Set<String> keySet = maps.keySet();
        StringBuilder builder = new StringBuilder("");
        for (String key : keySet) {
            String val = maps.get(key);
            // value 不能为null值
            if (val == null) {
                Log.w(TAG, "param {" + key + "} is null,make sure param is valid!");
                continue;
            }
            // 对value进行encode
            String encodeVal = URLEncoder.encode(val);
            builder.append(key).append("=").append(encodeVal).append("&");
        }

        // 去掉最后一个&
        if (builder.length() > 0) {
            // The length check matters when every value was null: nothing was appended, so content
            // becomes an empty string instead of failing here.
            builder.deleteCharAt(builder.length() - 1);
        }

        this.content = builder.toString();
    }

    public String getContent() {
        return this.content;
    }

    public long length() {
        // Counts the UTF-8 bytes that readBytes writes.
        return this.content != null ? this.content.getBytes(Charset.forName("UTF-8")).length : 0L;
    }

    public void readBytes(OutputStream outputStream, HTTPRequestWriteListener listener) throws Exception {
        if(this.content != null && !"".equals(this.content)) {
            try {
                outputStream.write(this.content.getBytes("UTF-8"));
            } catch (UnsupportedEncodingException e) {
                Log.e("", "", e);
            }

        }
    }

    public void setContent(String content) {
        this.content = content;
    }
}
