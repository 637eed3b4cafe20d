/* Stand-in for Realm (see RealmObject.java): a query over one class. */
package io.realm;

public class RealmQuery<E extends RealmObject> {

    private final Realm mRealm;
    private final Class<E> mType;

    RealmQuery(Realm realm, Class<E> type) {
        mRealm = realm;
        mType = type;
    }

    /**
     * Returns a fixed snapshot here, unlike Realm's live, auto-updating results.
     */
    public RealmResults<E> findAll() {
        RealmResults<E> results = new RealmResults<>(mRealm);
        synchronized (Realm.class) {
            for (RealmObject object : mRealm.objects) {
                if (mType.isInstance(object)) {
                    results.add(mType.cast(object));
                }
            }
        }
        return results;
    }
}
