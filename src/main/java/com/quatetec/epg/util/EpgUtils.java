/*
 * Static helpers for an EPG client: a clock adjusted by a stored server offset, conversion between
 * epoch milliseconds and text under thirteen numbered patterns fixed to UTC+8, Base64 text
 * decoding, and loading classpath resources (optionally gzip-compressed) or files into strings.
 * The formatting and parsing methods share one table of pattern codes, so text written by one is
 * read back by the other. Stream failures are swallowed through closeQuietly, so callers get an
 * empty string, null or -1 instead of an exception.
 */
package com.quatetec.epg.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.zip.GZIPInputStream;

public class EpgUtils {
    // Local time corrected by the stored offset to the server clock, if any.
    public static long getServerTimeMillis(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("spider_prefs", Context.MODE_PRIVATE);
        long timeMillis = System.currentTimeMillis();
        // The offset is added only when the key exists, so a stored 5000 moves the result five
        // seconds ahead of the device clock.
        if (prefs != null && prefs.contains("diff_server_time")) {
            timeMillis += prefs.getLong("diff_server_time", 0);
        }
        return timeMillis;
    }

    public static String formatTime(int formatType, long timeMillis) {
        // Any code outside 1 to 13, such as 0 or a negative value, falls through to this full
        // date-time pattern.
        String pattern = "yyyy/MM/dd HH:mm:ss";
        if (formatType == 1) {
            pattern = "HH:mm";
        } else if (formatType == 2) {
            pattern = "yyyyMMdd";
        } else if (formatType == 3) {
            pattern = "yyyy-MM-dd";
        } else if (formatType == 4) {
            pattern = "yyyy/MM/dd";
        } else if (formatType == 5) {
            pattern = "HH:mm:ss";
        } else if (formatType == 6) {
            pattern = "HHmmss";
        } else if (formatType == 7) {
            pattern = "HH";
        } else if (formatType == 8) {
            pattern = "yyyyMMddHHmmss";
        } else if (formatType == 9) {
            pattern = "yyyy-MM-dd-HH";
        } else if (formatType == 10) {
            pattern = "yyyy-MM-dd HH:mm:ss";
        } else if (formatType == 11) {
            pattern = "yyyyMMddHHmm";
        } else if (formatType == 12) {
            pattern = "HHmm";
        } else if (formatType == 13) {
            pattern = "yyyyMMddHH";
        }
        SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.CHINA);
        // The zone is pinned to UTC+8 whatever the device zone is, so timeMillis 0 with code 8
        // gives "19700101080000".
        sdf.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        return sdf.format(new Date(timeMillis));
    }

    /**
     * The codes match formatTime, so parsing reverses formatting down to the pattern's precision:
     * code 1 with "08:30" reads as 1970-01-01 08:30 in UTC+8, which is 1800000.
     */
    public static long parseTime(int formatType, String timeStr) {
        String pattern = "yyyy/MM/dd HH:mm:ss";
        if (formatType == 1) {
            pattern = "HH:mm";
        } else if (formatType == 2) {
            pattern = "yyyyMMdd";
        } else if (formatType == 3) {
            pattern = "yyyy-MM-dd";
        } else if (formatType == 4) {
            pattern = "yyyy/MM/dd";
        } else if (formatType == 5) {
            pattern = "HH:mm:ss";
        } else if (formatType == 6) {
            pattern = "HHmmss";
        } else if (formatType == 7) {
            pattern = "HH";
        } else if (formatType == 8) {
            pattern = "yyyyMMddHHmmss";
        } else if (formatType == 9) {
            pattern = "yyyy-MM-dd-HH";
        } else if (formatType == 10) {
            pattern = "yyyy-MM-dd HH:mm:ss";
        } else if (formatType == 11) {
            pattern = "yyyyMMddHHmm";
        } else if (formatType == 12) {
            pattern = "HHmm";
        } else if (formatType == 13) {
            pattern = "yyyyMMddHH";
        }
        // This -1 is returned whenever parsing throws, including for null or mismatched text.
        long retTime = -1;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.CHINA);
            sdf.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
            retTime = sdf.parse(timeStr).getTime();
        } catch (Throwable t) {
        }
        return retTime;
    }

    public static String decodeBase64(String text) {
        // Null and empty input both give an empty string without calling the decoder.
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        // The decoded bytes are turned into text with the platform default charset, and malformed
        // Base64 makes the decoder throw.
        return new String(Base64.decode(text, Base64.DEFAULT));
    }

    public static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                // Close failures are dropped so cleanup cannot replace the caller's own result.
                c.close();
            } catch (Throwable t) {
            }
        }
    }

    public static String readResource(String resFile, boolean gzip) {
        InputStream in = null;
        ByteArrayOutputStream bos = null;
        String result;
        try {
            in = EpgUtils.class.getResourceAsStream("/" + resFile);
            // Decompression wraps the raw stream before buffering, so the buffer holds inflated
            // bytes.
            if (gzip) {
                in = new GZIPInputStream(in);
            }
            in = new BufferedInputStream(in);
            bos = new ByteArrayOutputStream();
            final byte[] buf = new byte[8192];
            int len = -1;
            while ((len = in.read(buf)) != -1) {
                bos.write(buf, 0, len);
            }
            result = bos.toString();
        } catch (Throwable t) {
            closeQuietly(in);
            closeQuietly(bos);
            // A missing resource or any read error ends here with an empty string rather than
            // null.
            return "";
        }
        closeQuietly(in);
        closeQuietly(bos);
        return result;
    }

    public static String readFile(File file) {
        InputStream in = null;
        byte[] data = null;
        String retValue = null;
        try {
            in = new FileInputStream(file);
            // The array is sized from available() and filled by one read call.
            data = new byte[in.available()];
            in.read(data);
            retValue = new String(data);
        } catch (Throwable t) {
        }
        closeQuietly(in);
        // Unlike readResource, this method returns null when the file cannot be opened or read.
        return retValue;
    }
}
