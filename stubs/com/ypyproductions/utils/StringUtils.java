// Stand-in for the outside library's StringUtils, which no registry serves: the one member that
// the adapters of this app call.
package com.ypyproductions.utils;

public class StringUtils {
    public static boolean isEmptyString(String value) {
        return value == null || value.isEmpty();
    }
}
