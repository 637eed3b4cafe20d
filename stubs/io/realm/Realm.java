/* Stand-in for Realm (see RealmObject.java): an in-memory store with write transactions. */
package io.realm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Realm {

    private static final Map<String, List<RealmObject>> STORES = new HashMap<>();

    final List<RealmObject> objects;
    boolean inTransaction;

    private Realm(List<RealmObject> objects) {
        this.objects = objects;
    }

    public static synchronized Realm getInstance(RealmConfiguration configuration) {
        return new Realm(STORES.computeIfAbsent(configuration.name, name -> new ArrayList<>()));
    }

    public static synchronized boolean deleteRealm(RealmConfiguration configuration) {
        return STORES.remove(configuration.name) != null;
    }

    public void beginTransaction() {
        inTransaction = true;
    }

    public void commitTransaction() {
        inTransaction = false;
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> type) {
        return new RealmQuery<>(this, type);
    }

    /**
     * Does nothing in this stub, so the instance stays usable, unlike Realm, where a closed
     * instance throws on later use.
     */
    public void close() {
    }

    void checkInTransaction() {
        if (!inTransaction) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
        }
    }
}
