// Stand-in for Realm's model base class (the Realm database cannot run on the JVM; see io.realm.Realm).
package io.realm;

import java.util.ArrayList;
import java.util.List;

public abstract class RealmObject {
    transient boolean valid = true;
    transient List<Object> lastSeen;
    private final transient List<RealmChangeListener<?>> listeners = new ArrayList<>();

    /** False for an object deleted from the Realm, or for findFirstAsync's answer when nothing matched. */
    public final boolean isValid() {
        return valid;
    }

    /** The listener is told, on the main thread, after each commit that changed this object. */
    public final <E extends RealmObject> void addChangeListener(RealmChangeListener<E> listener) {
        synchronized (listeners) {
            if (listeners.isEmpty()) lastSeen = Realm.snapshot(this);
            listeners.add(listener);
        }
    }

    public final void removeAllChangeListeners() {
        synchronized (listeners) {
            listeners.clear();
        }
    }

    final boolean hasListeners() {
        synchronized (listeners) {
            return !listeners.isEmpty();
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    final void notifyListeners() {
        List<RealmChangeListener<?>> copy;
        synchronized (listeners) {
            copy = new ArrayList<>(listeners);
        }
        for (RealmChangeListener listener : copy) {
            listener.onChange(this);
        }
    }
}
