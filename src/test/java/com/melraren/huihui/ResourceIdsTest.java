/*
 * Checks that every static field in each nested class of com.daimajia.swipe.R holds the same value
 * as the field of that name in the app's R. Each swipe class is matched to the app's class with
 * the same simple name.
 */
package com.melraren.huihui;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.lang.reflect.Field;
import java.util.Arrays;

/** aapt writes com.daimajia.swipe.R from every resource res/ defines: each must carry R.java's id. */
public class ResourceIdsTest {
    @Test
    public void everyResourceKeepsTheIdThatRJavaGivesIt() throws Exception {
        for (Class<?> type : com.daimajia.swipe.R.class.getClasses()) {
            // For swipe's R$id this loads the app's R$id. If that class is absent, Class.forName
            // throws and the test fails, as getField does below for a missing field.
            Class<?> pinned = Class.forName(R.class.getName() + "$" + type.getSimpleName());
            for (Field field : type.getFields()) {
                String name = type.getSimpleName() + "." + field.getName();
                Object expected = pinned.getField(field.getName()).get(null);
                Object actual = field.get(null);
                // Styleable arrays are int[] and array equals compares identity, so their contents
                // are compared as strings.
                if (expected instanceof int[]) {
                    assertEquals(name, Arrays.toString((int[]) expected), Arrays.toString((int[]) actual));
                } else {
                    assertEquals(name, expected, actual);
                }
            }
        }
    }
}
