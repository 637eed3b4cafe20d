/* Stand-in for Realm (see RealmObject.java): the objects a query found. */
package io.realm;

import java.util.ArrayList;

public class RealmResults<E extends RealmObject> extends ArrayList<E> {

    private final Realm mRealm;

    RealmResults(Realm realm) {
        mRealm = realm;
    }

    public boolean deleteAllFromRealm() {
        mRealm.checkInTransaction();
        synchronized (Realm.class) {
            mRealm.objects.removeAll(this);
        }
        clear();
        return true;
    }
}
