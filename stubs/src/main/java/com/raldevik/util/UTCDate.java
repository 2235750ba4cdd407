// Stand-in for the maker's date helper: a time in milliseconds as an ISO 8601 UTC date.
package com.raldevik.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public final class UTCDate {
    private UTCDate() {
    }

    public static String formatUTCDate(long millis) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(millis));
    }
}
