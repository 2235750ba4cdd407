// Stand-in for the maker's URL helper: decodes the %XX escapes of a URL (as UTF-8), leaving '+' as it is.
package com.raldevik.util;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

public final class URLUtilities {
    private URLUtilities() {
    }

    public static String decode(String url) {
        if (url == null || url.indexOf('%') < 0)
            return url;
        StringBuilder out = new StringBuilder();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        for (int i = 0; i < url.length(); i++) {
            if (url.charAt(i) == '%' && i + 3 <= url.length() && url.substring(i + 1, i + 3).matches("[0-9A-Fa-f]{2}")) {
                bytes.write(Integer.parseInt(url.substring(i + 1, i + 3), 16));
                i += 2;
                continue;
            }
            out.append(new String(bytes.toByteArray(), StandardCharsets.UTF_8)).append(url.charAt(i));
            bytes.reset();
        }
        return out.append(new String(bytes.toByteArray(), StandardCharsets.UTF_8)).toString();
    }
}
