/*
 * Reads and writes fields by name through reflection, including private and inherited ones. Both
 * accessors rely on findField's upward search and report failure as null or false.
 */
package com.obmenia.waiverforever.utils;

import java.lang.reflect.Field;

public final class ReflectUtil {

    /**
     * Checks the class's own declared fields, then each superclass in turn, so a field shadowed in
     * a subclass wins; returns null past Object.
     */
    public static Field findField(Class<?> clazz, String name) {
        try {
            return clazz.getDeclaredField(name);
        } catch (NoSuchFieldException e) {
            Class<?> superClass = clazz.getSuperclass();
            if (superClass == null) {
                return null;
            } else {
                return findField(superClass, name);
            }
        }
    }

    public static <T> T getFieldValue(Object target, String fieldName) {
        if (target == null || fieldName == null) {
            return null;
        }

        try {
            Field field = findField(target.getClass(), fieldName);
            if (field != null) {
                field.setAccessible(true);
                // The cast is unchecked, so a wrong T fails at the caller; a null result cannot
                // tell a null value from a failure.
                return (T) field.get(target);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return null;
    }

    public static boolean setFieldValue(Object target, String fieldName, Object value) {
        if (target == null || fieldName == null) {
            return false;
        }

        try {
            Field field = findField(target.getClass(), fieldName);
            if (field != null) {
                field.setAccessible(true);
                field.set(target, value);
                return true;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return false;
    }
}
