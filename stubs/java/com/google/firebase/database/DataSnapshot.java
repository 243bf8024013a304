// Stand-in for Firebase Realtime Database's DataSnapshot: one node of the JSON tree read by a Query.
// getValue(Class) fills a plain class through its no-arg constructor and public String fields named like
// the JSON keys (unknown keys are ignored), or converts a leaf value to a String.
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

    private final Object value;
    private final boolean orderByKey;

    DataSnapshot(Object value, boolean orderByKey) {
        this.value = value == JSONObject.NULL ? null : value;
        this.orderByKey = orderByKey;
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
            children.add(new DataSnapshot(child, orderByKey));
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

    /** A JSON object fills a class; a leaf value converts to a String, the type of the models' fields. */
    @SuppressWarnings("unchecked")
    private static <T> T convert(Object raw, Class<T> type) {
        if (raw == null || raw == JSONObject.NULL) {
            return null;
        }
        if (raw instanceof JSONObject && type != String.class) {
            return toObject((JSONObject) raw, type);
        }
        if (type == String.class && !(raw instanceof JSONObject) && !(raw instanceof JSONArray)) {
            return (T) raw.toString();
        }
        throw new IllegalArgumentException("Failed to convert value of type "
                + raw.getClass().getName() + " to " + type.getName());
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
            try {
                field.set(object, convert(json.opt(name), field.getType()));
            } catch (IllegalAccessException e) {
                throw new IllegalArgumentException("Cannot set field " + name + " of " + type.getName(), e);
            }
        }
        return object;
    }
}
