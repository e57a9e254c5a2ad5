/*
 * Sorts times of day by turning each one into minutes since midnight.
 */
package com.melraren.huihui.util;

import java.util.Comparator;

/**
 * Orders "HH:mm" times of day, earliest first.
 */
public class TimeComparator implements Comparator<String> {

    @Override
    public int compare(String a, String b) {
        return minutes(a) - minutes(b);
    }

    private static int minutes(String time) {
        String[] parts = time.split(":");
        // "08:30" gives 510 and "9:05" gives 545. Text without a colon, or with parts that are not
        // numbers, throws.
        return Integer.parseInt(parts[0].trim()) * 60 + Integer.parseInt(parts[1].trim());
    }
}
