package com.alrerel.android.utils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public class ReflectUtils {

    /**
     * @return the simple name of the class that the anonymous object was made in
     */
    public static String typeof(Object anonymous) {
        Class<?> cls = anonymous.getClass();
        // Example: an anonymous listener made in HistoryFragment gives "HistoryFragment". A nested
        // named class also reports its outer class; a top-level class reports its own name.
        return (cls.getEnclosingClass() != null ? cls.getEnclosingClass() : cls).getSimpleName();
    }

    /**
     * Sets a static field, also a static final field of an interface: Android lets an accessible
     * field be set, and on the JVM sun.misc.Unsafe writes it. The class is initialised first, so
     * its initialiser cannot overwrite the value afterwards.
     */
    public static void setFieldValue(Class<?> cls, String name, Object value) {
        try {
            // Initialising the class first runs its static initialiser, which then cannot
            // overwrite the value written below.
            Class.forName(cls.getName(), true, cls.getClassLoader());
            // getField finds public fields only, inherited ones included; a missing name ends in a
            // RuntimeException.
            Field field = cls.getField(name);
            field.setAccessible(true);
            try {
                field.set(null, value);
            } catch (IllegalAccessException e) {
                Field theUnsafe = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
                theUnsafe.setAccessible(true);
                sun.misc.Unsafe unsafe = (sun.misc.Unsafe) theUnsafe.get(null);
                // The value is written raw to the field's static slot, so it must already be of
                // the field's type; nothing here converts or checks it.
                unsafe.putObject(unsafe.staticFieldBase(field), unsafe.staticFieldOffset(field), value);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Fills each static field of the class with a new instance of the field's type.
     */
    public static void autoInstanceStatic(Class<?> cls) {
        // getDeclaredFields lists private statics too, but setFieldValue looks fields up with
        // getField, so each static field here must be public, otherwise this throws.
        for (Field field : cls.getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers())) {
                try {
                    // Each field's type needs an accessible no-argument constructor; an interface
                    // or abstract type throws. Any value the field held before is replaced.
                    setFieldValue(cls, field.getName(), field.getType().newInstance());
                } catch (ReflectiveOperationException e) {
                    throw new RuntimeException(e);
                }
            }
        }
    }

    public static String stackTraceAsString(Throwable e) {
        StringWriter writer = new StringWriter();
        // The written text includes the causes of the throwable.
        e.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }
}
