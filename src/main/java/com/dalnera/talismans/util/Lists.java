/*
 * Null-tolerant list checks: a null list counts as empty, has no valid index and contains nothing.
 */
package com.dalnera.talismans.util;

import java.util.List;

public class Lists {
    public static boolean isNullOrEmpty(List<?> target) {
        return target == null || target.size() == 0;
    }

    public static boolean isValidIndex(int index, List<?> target) {
        return target != null && index >= 0 && index < target.size();
    }

    public static <T> boolean containsItem(List<T> target, T item) {
        // Also returns false for a null item without searching.
        return target != null && item != null && target.contains(item);
    }
}
