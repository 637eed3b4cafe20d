/* Stand-in for Realm (see ../RealmObject.java): thrown when a store's schema is out of date. */
package io.realm.exceptions;

public class RealmMigrationNeededException extends RuntimeException {

    public RealmMigrationNeededException(String path, String message) {
        super(message + " (" + path + ")");
    }
}
