package com.evrizo.engine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the native heap of the phone engine: every native object that a wrapper points to
 * is a set of named properties (or, for the std::vector types, a list) kept under its pointer.
 * Director objects (Java subclasses of the listener classes) are kept under theirs.
 */
final class Heap {

    private static final String[] LISTS = {"Calls", "Shortcuts", "Participants", "PhoneNumbers", "Conferences", "Diversions", "PhoneLabels", "DialInNumbers"};

    private static final Map<Long, Object> objects = new HashMap<>();
    private static final Map<Long, Object> directors = new HashMap<>();
    private static long next = 1;

    private Heap() {
    }

    static synchronized long create(String type) {
        long ptr = next++;
        Object value = new HashMap<String, Object>();
        for (String list : LISTS) {
            if (list.equals(type)) value = new ArrayList<Object>();
        }
        objects.put(ptr, value);
        return ptr;
    }

    static synchronized long createList(int size) {
        long ptr = create("Calls");
        for (int i = 0; i < size; i++) list(ptr).add(null);
        return ptr;
    }

    /** A new list that holds the given pointers. */
    static synchronized long newList(List<Long> pointers) {
        long ptr = create("Calls");
        for (Long p : pointers) list(ptr).add(new Ref(p));
        return ptr;
    }

    /** A pointer held as a member of a native object or an item of a list. */
    static final class Ref {
        final long ptr;

        Ref(long ptr) {
            this.ptr = ptr;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Ref && equal(ptr, ((Ref) o).ptr);
        }

        @Override
        public int hashCode() {
            return 0;
        }
    }

    static Ref ref(long ptr) {
        return new Ref(ptr);
    }

    static long ptr(Object ref) {
        return ref == null ? 0 : ((Ref) ref).ptr;
    }

    /** A copy of a native value: the lists and the objects that they hold are copied too. */
    @SuppressWarnings("unchecked")
    static synchronized long copy(long ptr) {
        if (ptr == 0) return 0;
        Object value = objects.get(ptr);
        long copy = next++;
        if (value instanceof List) {
            List<Object> items = new ArrayList<>();
            for (Object item : (List<Object>) value) items.add(item instanceof Ref ? new Ref(copy(((Ref) item).ptr)) : item);
            objects.put(copy, items);
        } else {
            Map<String, Object> props = new HashMap<>();
            for (Map.Entry<String, Object> e : ((Map<String, Object>) value).entrySet()) {
                Object v = e.getValue();
                props.put(e.getKey(), v instanceof Ref ? new Ref(copy(((Ref) v).ptr)) : v);
            }
            objects.put(copy, props);
        }
        return copy;
    }

    static synchronized void connect(long ptr, Object director) {
        directors.put(ptr, director);
    }

    static synchronized Object director(long ptr) {
        return directors.get(ptr);
    }

    @SuppressWarnings("unchecked")
    static synchronized List<Object> list(long ptr) {
        return (List<Object>) objects.get(ptr);
    }

    @SuppressWarnings("unchecked")
    static synchronized Map<String, Object> props(long ptr) {
        return (Map<String, Object>) objects.get(ptr);
    }

    static synchronized void set(long ptr, String key, Object value) {
        props(ptr).put(key, value);
    }

    static synchronized Object get(long ptr, String key) {
        return props(ptr).get(key);
    }

    static synchronized boolean has(long ptr, String key) {
        return props(ptr).get(key) != null;
    }

    static String str(long ptr, String key) {
        Object v = get(ptr, key);
        return v == null ? "" : (String) v;
    }

    static boolean bool(long ptr, String key) {
        Object v = get(ptr, key);
        return v != null && (Boolean) v;
    }

    static int integer(long ptr, String key) {
        Object v = get(ptr, key);
        return v == null ? 0 : (Integer) v;
    }

    static long lng(long ptr, String key) {
        Object v = get(ptr, key);
        return v == null ? 0 : ((Number) v).longValue();
    }

    /** A member object of a native object; a member that was never set is a new empty one. */
    static synchronized long objProp(long ptr, String key, String type) {
        Object v = get(ptr, key);
        if (v == null) {
            v = new Ref(create(type));
            set(ptr, key, v);
        }
        return ((Ref) v).ptr;
    }

    /** The listeners that a native service keeps under the given name. */
    @SuppressWarnings("unchecked")
    static synchronized <T> List<T> listeners(long ptr, String key) {
        Object v = get(ptr, key);
        if (v == null) {
            v = new ArrayList<T>();
            set(ptr, key, v);
        }
        return (List<T>) v;
    }

    /** Member-wise equality of two native values, as their operator== compares them. */
    static synchronized boolean equal(long a, long b) {
        if (a == b) return true;
        if (a == 0 || b == 0) return false;
        Map<String, Object> pa = props(a), pb = props(b);
        if (!pa.keySet().equals(pb.keySet())) return false;
        for (String k : pa.keySet()) {
            Object x = pa.get(k), y = pb.get(k);
            if (x == null ? y != null : !x.equals(y)) return false;
        }
        return true;
    }
}
