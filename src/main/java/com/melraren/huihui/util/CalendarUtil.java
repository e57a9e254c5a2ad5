/*
 * Gregorian leap-year test and month lengths, which together give the number of days in any month
 * of a given year.
 */
package com.melraren.huihui.util;

public class CalendarUtil {

    private static final int[] DAYS = {31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};

    public boolean isLeapYear(int year) {
        // A year divisible by 100 is a leap year only when it is also divisible by 400.
        return (year % 4 == 0 && year % 100 != 0) || year % 400 == 0;
    }

    /**
     * month runs from 1 to 12.
     */
    public int getDaysInMonth(boolean leapYear, int month) {
        // A month outside 1 to 12 indexes past DAYS and throws.
        return month == 2 && leapYear ? 29 : DAYS[month - 1];
    }
}
