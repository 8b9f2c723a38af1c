/*
 * Stand-in for the Weex SDK (no registry serves it): finds the module method, component method or
 * attribute setter that JS names and calls it with the JS values turned into its parameter types.
 */
package com.taobao.weex.bridge;

import java.lang.annotation.Annotation;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

/**
 * Weex's MethodInvoker wraps one method chosen beforehand and carries its uiThread flag; this one
 * looks the method up by name on every call and never reads uiThread, so the method runs on the
 * calling thread.
 */
public class MethodInvoker {

    /** Calls the public method of target named name, marked with one of marks, that takes args. */
    @SafeVarargs
    public static Object call(Object target, String name, Object[] args, Class<? extends Annotation>... marks) {
        for (int pass = 0; pass < 2; pass++) {
            for (Method method : target.getClass().getMethods()) {
                if (!method.getName().equals(name) || method.getParameterTypes().length != args.length
                        || !marked(method, marks)) {
                    continue;
                }
                Object[] values = convertAll(method.getParameterTypes(), args, pass == 0);
                if (values != null) {
                    return invoke(target, method, values);
                }
            }
        }
        throw new IllegalArgumentException("no JS method " + name + " with " + args.length + " arguments on "
                + target.getClass().getName());
    }

    private static boolean marked(Method method, Class<? extends Annotation>[] marks) {
        for (Class<? extends Annotation> mark : marks) {
            if (method.isAnnotationPresent(mark)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Unlike Weex, whose invoke lets the reflection exceptions through as they are, this rethrows
     * the called method's own runtime exception or error and wraps everything else in
     * IllegalStateException.
     */
    public static Object invoke(Object target, Method method, Object... values) {
        try {
            return method.invoke(target, values);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            throw new IllegalStateException(cause);
        }
    }

    private static Object[] convertAll(Class<?>[] types, Object[] args, boolean exact) {
        Object[] values = new Object[args.length];
        for (int i = 0; i < args.length; i++) {
            if (exact && args[i] != null && !box(types[i]).isInstance(args[i])) {
                return null;
            }
            try {
                values[i] = convert(args[i], types[i]);
            } catch (RuntimeException e) {
                return null;
            }
        }
        return values;
    }

    /** Turns a value as JS sends it (string, number, boolean, list, map) into the given type. */
    public static Object convert(Object value, Class<?> type) {
        if (value == null) {
            if (!type.isPrimitive()) {
                return null;
            }
            return type == boolean.class ? Boolean.FALSE : convert(0, type);
        }
        Class<?> boxed = box(type);
        if (boxed.isInstance(value)) {
            return value;
        }
        String text = String.valueOf(value);
        if (boxed == String.class) {
            return text;
        }
        if (boxed == Boolean.class) {
            if (!"true".equals(text) && !"false".equals(text)) {
                throw new IllegalArgumentException(text);
            }
            return Boolean.valueOf(text);
        }
        if (Number.class.isAssignableFrom(boxed) && !(value instanceof Boolean)) {
            double number = value instanceof Number ? ((Number) value).doubleValue() : Double.parseDouble(text);
            if (boxed == Integer.class) {
                return (int) number;
            }
            if (boxed == Long.class) {
                return (long) number;
            }
            if (boxed == Float.class) {
                return (float) number;
            }
            if (boxed == Double.class) {
                return number;
            }
        }
        if (type.isArray()) {
            Object[] items = value instanceof List ? ((List<?>) value).toArray() : (Object[]) value;
            Object array = Array.newInstance(type.getComponentType(), items.length);
            for (int i = 0; i < items.length; i++) {
                Array.set(array, i, convert(items[i], type.getComponentType()));
            }
            return array;
        }
        throw new IllegalArgumentException("cannot pass " + value + " as " + type.getName());
    }

    private static Class<?> box(Class<?> type) {
        if (!type.isPrimitive()) {
            return type;
        }
        if (type == int.class) {
            return Integer.class;
        }
        if (type == long.class) {
            return Long.class;
        }
        if (type == float.class) {
            return Float.class;
        }
        if (type == double.class) {
            return Double.class;
        }
        return Boolean.class;
    }
}
