// Stand-in for Firebase Realtime Database's DataSnapshot: one node of the JSON tree read by a Query.
// getValue(Class) fills a plain class through its no-arg constructor and public fields named like the
// JSON keys (unknown keys are ignored), or converts a leaf value.
package com.google.firebase.database;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class DataSnapshot {

    private final String key;
    private final Object value;
    private final boolean orderByKey;

    DataSnapshot(String key, Object value, boolean orderByKey) {
        this.key = key;
        this.value = value == JSONObject.NULL ? null : value;
        this.orderByKey = orderByKey;
    }

    public String getKey() {
        return key;
    }

    /** Children in key order when the query was ordered by key, otherwise in the file's order. */
    public Iterable<DataSnapshot> getChildren() {
        List<String> keys = new ArrayList<>();
        if (value instanceof JSONObject) {
            for (Iterator<String> it = ((JSONObject) value).keys(); it.hasNext(); ) {
                keys.add(it.next());
            }
        } else if (value instanceof JSONArray) {
            for (int i = 0; i < ((JSONArray) value).length(); i++) {
                keys.add(String.valueOf(i));
            }
        }
        if (orderByKey) {
            Collections.sort(keys, DataSnapshot::compareKeys);
        }
        List<DataSnapshot> children = new ArrayList<>();
        for (String childKey : keys) {
            Object child = value instanceof JSONObject
                    ? ((JSONObject) value).opt(childKey)
                    : ((JSONArray) value).opt(Integer.parseInt(childKey));
            children.add(new DataSnapshot(childKey, child, orderByKey));
        }
        return children;
    }

    public <T> T getValue(Class<T> valueType) {
        return convert(value, valueType);
    }

    /** Realtime Database key order: keys that are 32-bit integers first, numerically, then the rest. */
    static int compareKeys(String a, String b) {
        Integer ia = asInt(a);
        Integer ib = asInt(b);
        if (ia != null && ib != null) {
            return Integer.compare(ia, ib);
        }
        if (ia != null) {
            return -1;
        }
        if (ib != null) {
            return 1;
        }
        return a.compareTo(b);
    }

    private static Integer asInt(String key) {
        if (!key.matches("-?(0|[1-9][0-9]*)") || key.equals("-0")) {
            return null;
        }
        try {
            return Integer.parseInt(key);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> T convert(Object raw, Class<T> type) {
        if (raw == null || raw == JSONObject.NULL) {
            return null;
        }
        if (type == String.class) {
            if (raw instanceof JSONObject || raw instanceof JSONArray) {
                throw failure(raw, type);
            }
            return (T) raw.toString();
        }
        if (raw instanceof Number) {
            Number n = (Number) raw;
            if (type == Integer.class || type == int.class) {
                return (T) Integer.valueOf(n.intValue());
            }
            if (type == Long.class || type == long.class) {
                return (T) Long.valueOf(n.longValue());
            }
            if (type == Double.class || type == double.class) {
                return (T) Double.valueOf(n.doubleValue());
            }
            if (type == Float.class || type == float.class) {
                return (T) Float.valueOf(n.floatValue());
            }
        }
        if (raw instanceof Boolean && (type == Boolean.class || type == boolean.class)) {
            return (T) raw;
        }
        if (type == Object.class && !(raw instanceof JSONObject) && !(raw instanceof JSONArray)) {
            return (T) raw;
        }
        if (raw instanceof JSONObject && !type.isPrimitive() && !type.isInterface()) {
            return toObject((JSONObject) raw, type);
        }
        throw failure(raw, type);
    }

    private static <T> T toObject(JSONObject json, Class<T> type) {
        T object;
        try {
            Constructor<T> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            object = constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Class " + type.getName()
                    + " does not define a usable no-argument constructor", e);
        }
        for (Iterator<String> it = json.keys(); it.hasNext(); ) {
            String name = it.next();
            Field field;
            try {
                field = type.getField(name);
            } catch (NoSuchFieldException e) {
                continue;
            }
            if (Modifier.isStatic(field.getModifiers()) || Modifier.isFinal(field.getModifiers())) {
                continue;
            }
            Object fieldValue = convert(json.opt(name), field.getType());
            if (fieldValue == null && field.getType().isPrimitive()) {
                continue;
            }
            try {
                field.set(object, fieldValue);
            } catch (IllegalAccessException e) {
                throw new IllegalArgumentException("Cannot set field " + name + " of " + type.getName(), e);
            }
        }
        return object;
    }

    private static IllegalArgumentException failure(Object raw, Class<?> type) {
        return new IllegalArgumentException("Failed to convert value of type "
                + raw.getClass().getName() + " to " + type.getName());
    }
}
