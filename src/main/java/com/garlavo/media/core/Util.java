package com.garlavo.media.core;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Parsing helpers for data sources and the string values of native events.
 */
final class Util {

    private Util() {
    }

    /**
     * True when the path of the url, without query or fragment, ends with ".m3u8" in any case.
     */
    static boolean isHLSDataSource(String url) {
        if (url == null) {
            return false;
        }
        String path = url;
        int end = path.indexOf('?');
        if (end != -1) {
            path = path.substring(0, end);
        }
        end = path.indexOf('#');
        if (end != -1) {
            path = path.substring(0, end);
        }
        return path.toLowerCase(Locale.US).endsWith(".m3u8");
    }

    /**
     * Returns the value of the first entry with the key, or "" when there is none.
     */
    static String findKeyValue(ArrayList<DataType.KeyValue> params, String key) {
        if (params != null) {
            for (DataType.KeyValue kv : params) {
                if (kv != null && key.equals(kv.key)) {
                    return kv.value != null ? kv.value : "";
                }
            }
        }
        return "";
    }

    static int String2int(String value) {
        try {
            return Integer.parseInt(value.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    static long String2long(String value) {
        try {
            return Long.parseLong(value.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /**
     * "true" (any case) and any non-zero number are true; everything else, "" included, is false.
     */
    static boolean String2bool(String value) {
        if (value == null) {
            return false;
        }
        value = value.trim();
        return value.equalsIgnoreCase("true") || String2long(value) != 0;
    }
}
