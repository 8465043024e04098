// Stand-in for the analytics connector's checks (not served here): which origins, event names and
// parameters may be logged.
package com.google.firebase.analytics.connector.internal;

import android.os.Bundle;

public class b_2 {
    private static final int MAX_TEXT_LENGTH = 100;

    /** An origin may not be empty. */
    public static boolean a(String origin) {
        return origin != null && !origin.isEmpty();
    }

    /** A name is 1 to 40 letters, digits or underscores, and does not start with a digit. */
    public static boolean b(String name, Bundle params) {
        return name != null && name.matches("[A-Za-z_][A-Za-z0-9_]{0,39}");
    }

    /** Each parameter's key follows the name rule, and a text value is at most 100 characters. */
    public static boolean d(String origin, String name, Bundle params) {
        for (String key : params.keySet()) {
            Object value = params.get(key);
            if (!b(key, params) || (value instanceof String && ((String) value).length() > MAX_TEXT_LENGTH)) {
                return false;
            }
        }
        return true;
    }
}
