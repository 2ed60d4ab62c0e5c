// Stand-in for Realm's change listener (the Realm database cannot run on the JVM; see io.realm.Realm).
package io.realm;

public interface RealmChangeListener<T> {
    void onChange(T t);
}
