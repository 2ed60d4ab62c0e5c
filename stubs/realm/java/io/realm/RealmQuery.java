// Stand-in for Realm's query (the Realm database cannot run on the JVM; see io.realm.Realm):
// filters the stored objects of one class by field values, read through reflection.
package io.realm;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class RealmQuery<E> {
    private final Class<E> clazz;
    private final Map<String, Object> conditions = new LinkedHashMap<>();

    RealmQuery(Class<E> clazz) {
        this.clazz = clazz;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return condition(fieldName, value);
    }

    public RealmQuery<E> equalTo(String fieldName, Long value) {
        return condition(fieldName, value);
    }

    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        return condition(fieldName, value);
    }

    public RealmQuery<E> equalTo(String fieldName, Boolean value) {
        return condition(fieldName, value);
    }

    private RealmQuery<E> condition(String fieldName, Object value) {
        conditions.put(fieldName, value);
        return this;
    }

    public RealmResults<E> findAll() {
        List<E> found = new ArrayList<>();
        for (Object o : Realm.objectsOf(clazz)) {
            if (matches(o)) found.add(clazz.cast(o));
        }
        return new RealmResults<>(found);
    }

    /** The first match, or null. */
    public E findFirst() {
        List<E> found = findAll();
        return found.isEmpty() ? null : found.get(0);
    }

    /**
     * The first match at once, its listeners told once afterwards on the main thread; where
     * nothing matches, a new object whose isValid() is false.
     */
    public E findFirstAsync() {
        E first = findFirst();
        if (first instanceof RealmObject) {
            Realm.post(((RealmObject) first)::notifyListeners);
            return first;
        }
        if (first != null) return first;
        try {
            E placeholder = clazz.getDeclaredConstructor().newInstance();
            if (placeholder instanceof RealmObject) ((RealmObject) placeholder).valid = false;
            return placeholder;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("a Realm model needs a no-argument constructor: " + clazz, e);
        }
    }

    private boolean matches(Object o) {
        for (Map.Entry<String, Object> c : conditions.entrySet()) {
            if (!same(Realm.fieldValue(o, c.getKey()), c.getValue())) return false;
        }
        return true;
    }

    private static boolean same(Object a, Object b) {
        if (a instanceof Number && b instanceof Number && !(a instanceof Double || a instanceof Float
                || b instanceof Double || b instanceof Float)) {
            return ((Number) a).longValue() == ((Number) b).longValue();
        }
        return Objects.equals(a, b);
    }
}
