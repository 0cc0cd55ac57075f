// Stand-in for the Imagizer image-resizing client (com.nventfiy.imagizerandroid.ImagizerAndroidClient).
// buildUrl makes a plain query-string URL on the configured Imagizer host: the image path, then the
// client's settings (origin host, quality, device pixel ratio) and the parameters added to the URL,
// e.g. https://imagizer.example/img/a.png?origin=cdn.example&quality=60&width=100
package com.nventfiy.imagizerandroid;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

public class ImagizerAndroidClient {
    private final String host;
    private final Context context;
    private String originHost;
    private Integer quality;
    private boolean autoDpr = true;

    public ImagizerAndroidClient(String host, Context context) {
        this.host = host;
        this.context = context;
    }

    /** When on, the device's display density is sent as the dpr parameter. */
    public void setAutoDpr(boolean autoDpr) {
        this.autoDpr = autoDpr;
    }

    public void setQuality(int quality) {
        this.quality = quality;
    }

    /** The host (and path prefix) Imagizer fetches the original image from. */
    public void setOriginHost(String originHost) {
        this.originHost = originHost;
    }

    /** A URL for the image at this path (with its leading slash) on the origin host. */
    public ImagizerUrl buildUrl(String path) {
        ImagizerUrl url = new ImagizerUrl(host, path);
        if (originHost != null) {
            url.addParam("origin", originHost);
        }
        if (quality != null) {
            url.addParam("quality", quality);
        }
        if (autoDpr) {
            url.addParam("dpr", context.getResources().getDisplayMetrics().density);
        }
        return url;
    }

    /** An Imagizer URL being put together; toString() gives the URL. */
    public static class ImagizerUrl {
        private final String host;
        private final String path;
        private final Map<String, Object> params = new LinkedHashMap<>();

        ImagizerUrl(String host, String path) {
            this.host = host;
            this.path = path;
        }

        public ImagizerUrl addParam(String name, Object value) {
            params.put(name, value);
            return this;
        }

        @Override
        public String toString() {
            StringBuilder url = new StringBuilder("https://").append(host).append(path);
            String separator = "?";
            for (Map.Entry<String, Object> param : params.entrySet()) {
                url.append(separator).append(encode(param.getKey())).append('=')
                        .append(encode(String.valueOf(param.getValue())));
                separator = "&";
            }
            return url.toString();
        }

        private static String encode(String text) {
            try {
                return URLEncoder.encode(text, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                throw new AssertionError(e);
            }
        }
    }
}
