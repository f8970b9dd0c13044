// Part of the Firebase Realtime Database stand-in (see FirebaseDatabase): the value shapes of the tree.
// Stored values are Long, Double, Boolean, String or Map<String, Object>; reading into a class
// follows the SDK's rules (numbers to int range-checked, public fields of a class with a no-arg
// constructor filled by name).
package com.google.firebase.database;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class Values {
    private Values() {
    }

    /** The stored form of a written value; null for nothing (null or an empty map). */
    static Object normalize(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean
                || value instanceof Long || value instanceof Double) {
            return value;
        }
        // A List value is not accepted here and lands on the exception below, unlike the SDK,
        // which stores a list as a map keyed by index.
        if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        if (value instanceof Float) {
            return ((Float) value).doubleValue();
        }
        if (value instanceof Map) {
            Map<String, Object> result = new HashMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                Object child = normalize(entry.getValue());
                if (child != null) {
                    result.put(String.valueOf(entry.getKey()), child);
                }
            }
            return result.isEmpty() ? null : result;
        }
        throw new DatabaseException("Unsupported value type: " + value.getClass().getName());
    }

    static Object copy(Object value) {
        if (value instanceof Map) {
            Map<String, Object> result = new HashMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                result.put(String.valueOf(entry.getKey()), copy(entry.getValue()));
            }
            return result;
        }
        return value;
    }

    /** Child keys in the database's order: integer-looking keys first by number, then the rest. */
    static List<String> orderedKeys(Map<?, ?> map) {
        List<String> keys = new ArrayList<>();
        for (Object key : map.keySet()) {
            keys.add(String.valueOf(key));
        }
        keys.sort((a, b) -> {
            Integer x = asInt(a);
            Integer y = asInt(b);
            if (x != null && y != null) {
                return Integer.compare(x, y);
            }
            if (x != null || y != null) {
                return x != null ? -1 : 1;
            }
            return a.compareTo(b);
        });
        return keys;
    }

    private static Integer asInt(String key) {
        try {
            return Integer.parseInt(key);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    @SuppressWarnings("unchecked")
    static <T> T convert(Object value, Class<T> type) {
        return (T) convert(value, (Type) type);
    }

    private static Object convert(Object value, Type type) {
        if (value == null) {
            return null;
        }
        if (type instanceof ParameterizedType) {
            ParameterizedType parameterized = (ParameterizedType) type;
            if (parameterized.getRawType() == Map.class) {
                Map<String, Object> result = new HashMap<>();
                for (Map.Entry<?, ?> entry : asMap(value, type).entrySet()) {
                    result.put(String.valueOf(entry.getKey()), convert(entry.getValue(), parameterized.getActualTypeArguments()[1]));
                }
                return result;
            }
            type = parameterized.getRawType();
        }
        Class<?> target = (Class<?>) type;
        if (target == Object.class) {
            return copy(value);
        }
        if (target == int.class || target == Integer.class) {
            double number = asNumber(value, type).doubleValue();
            if (number < Integer.MIN_VALUE || number > Integer.MAX_VALUE) {
                throw new DatabaseException("Numeric value out of 32-bit integer range: " + value);
            }
            return ((Number) value).intValue();
        }
        if (target == long.class || target == Long.class) {
            return asNumber(value, type).longValue();
        }
        if (target == double.class || target == Double.class) {
            return asNumber(value, type).doubleValue();
        }
        if (target == boolean.class || target == Boolean.class || target == String.class) {
            if (!(target == String.class ? value instanceof String : value instanceof Boolean)) {
                throw new DatabaseException("Failed to convert value of type " + value.getClass().getName() + " to " + type);
            }
            return value;
        }
        if (Map.class.isAssignableFrom(target)) {
            return copy(asMap(value, type));
        }
        return toObject(asMap(value, type), target);
    }

    private static Number asNumber(Object value, Type type) {
        if (!(value instanceof Number)) {
            throw new DatabaseException("Failed to convert value of type " + value.getClass().getName() + " to " + type);
        }
        return (Number) value;
    }

    private static Map<?, ?> asMap(Object value, Type type) {
        if (!(value instanceof Map)) {
            throw new DatabaseException("Can't convert object of type " + value.getClass().getName() + " to " + type);
        }
        return (Map<?, ?>) value;
    }

    private static Object toObject(Map<?, ?> values, Class<?> type) {
        try {
            Constructor<?> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            Object result = constructor.newInstance();
            for (Map.Entry<?, ?> entry : values.entrySet()) {
                Field field = findField(type, String.valueOf(entry.getKey()));
                if (field != null) {
                    field.set(result, convert(entry.getValue(), field.getGenericType()));
                } else if (!type.isAnnotationPresent(IgnoreExtraProperties.class)) {
                    System.out.println("database: no setter/field for " + entry.getKey() + " found on class " + type.getName());
                }
            }
            return result;
        } catch (NoSuchMethodException e) {
            throw new DatabaseException("Class " + type.getName() + " does not define a no-argument constructor.");
        } catch (ReflectiveOperationException e) {
            throw new DatabaseException("Could not deserialize object of class " + type.getName() + ": " + e);
        }
    }

    /**
     * Only public non-static fields are matched here, so setter methods are never called, unlike
     * the SDK, which also fills properties through setters.
     */
    private static Field findField(Class<?> type, String name) {
        for (Field field : type.getFields()) {
            if (field.getName().equals(name) && !Modifier.isStatic(field.getModifiers())) {
                return field;
            }
        }
        return null;
    }
}
