// Stand-in for the Realm mobile database (native code and a build-time bytecode step; it cannot run
// on the JVM): an in-memory store per application process, queried by field values through
// reflection. Stored objects are the instances handed to copyToRealmOrUpdate; change listeners are
// told on the main thread after a commit that changed their object.
package io.realm;

import android.os.Handler;
import android.os.Looper;

import java.io.Closeable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.WeakHashMap;

import io.realm.annotations.PrimaryKey;

public class Realm implements Closeable {
    /** One store per Application object, that is per process (and per Robolectric test). */
    private static final Map<Object, Map<Class<?>, List<Object>>> STORES = new WeakHashMap<>();

    private Realm() {
    }

    public static Realm getDefaultInstance() {
        return new Realm();
    }

    @Override
    public void close() {
    }

    public <E> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(clazz);
    }

    public void beginTransaction() {
    }

    /** Tells the listeners of each stored object that changed since they last heard. */
    public void commitTransaction() {
        for (Object o : allObjects()) {
            if (o instanceof RealmObject && ((RealmObject) o).hasListeners()) {
                RealmObject object = (RealmObject) o;
                List<Object> now = snapshot(object);
                if (!now.equals(object.lastSeen)) {
                    object.lastSeen = now;
                    post(object::notifyListeners);
                }
            }
        }
    }

    /**
     * Stores the object, or where one with the same @PrimaryKey value is stored, copies the fields
     * into that one; returns the stored object.
     */
    public <E> E copyToRealmOrUpdate(E object) {
        Field key = primaryKey(object.getClass());
        synchronized (STORES) {
            List<Object> list = store().computeIfAbsent(object.getClass(), c -> new ArrayList<>());
            for (Object stored : list) {
                if (stored == object) return object;
                if (key != null && Objects.equals(get(key, stored), get(key, object))) {
                    for (Field f : fields(object.getClass())) set(f, stored, get(f, object));
                    @SuppressWarnings("unchecked") E same = (E) stored;
                    return same;
                }
            }
            list.add(object);
        }
        if (object instanceof RealmObject) ((RealmObject) object).valid = true;
        return object;
    }

    /** Removes every stored object of the class; they become invalid and their listeners are told. */
    public void delete(Class<?> clazz) {
        List<Object> removed;
        synchronized (STORES) {
            removed = store().remove(clazz);
        }
        if (removed == null) return;
        for (Object o : removed) {
            if (o instanceof RealmObject) {
                RealmObject object = (RealmObject) o;
                object.valid = false;
                if (object.hasListeners()) post(object::notifyListeners);
            }
        }
    }

    static List<Object> objectsOf(Class<?> clazz) {
        synchronized (STORES) {
            List<Object> list = store().get(clazz);
            return list == null ? new ArrayList<>() : new ArrayList<>(list);
        }
    }

    private static List<Object> allObjects() {
        synchronized (STORES) {
            List<Object> all = new ArrayList<>();
            for (List<Object> list : store().values()) all.addAll(list);
            return all;
        }
    }

    private static Map<Class<?>, List<Object>> store() {
        Object application;
        try {
            application = Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException | RuntimeException e) {
            application = null;
        }
        return STORES.computeIfAbsent(application, a -> new HashMap<>());
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /** The values of the object's stored fields, in a fixed order. */
    static List<Object> snapshot(Object object) {
        List<Object> values = new ArrayList<>();
        for (Field f : fields(object.getClass())) values.add(get(f, object));
        return values;
    }

    static Object fieldValue(Object object, String name) {
        for (Field f : fields(object.getClass())) {
            if (f.getName().equals(name)) return get(f, object);
        }
        throw new IllegalArgumentException("no field '" + name + "' in " + object.getClass().getName());
    }

    /** The non-static, non-transient fields of the class and its superclasses below RealmObject. */
    private static List<Field> fields(Class<?> clazz) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = clazz; c != null && c != RealmObject.class && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (!Modifier.isStatic(f.getModifiers()) && !Modifier.isTransient(f.getModifiers())) {
                    f.setAccessible(true);
                    fields.add(f);
                }
            }
        }
        return fields;
    }

    private static Field primaryKey(Class<?> clazz) {
        for (Field f : fields(clazz)) {
            if (f.isAnnotationPresent(PrimaryKey.class)) return f;
        }
        return null;
    }

    private static Object get(Field f, Object object) {
        try {
            return f.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void set(Field f, Object object, Object value) {
        try {
            f.set(object, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
