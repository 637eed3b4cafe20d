/*
 * Stand-in for Realm's Android database (io.realm:realm-android-library), which ships only Android
 * native libraries and cannot run on the JVM. Objects are kept in memory, per configuration name.
 */
package io.realm;

public abstract class RealmObject {
}
