/* Stand-in for Realm (see RealmObject.java): names the in-memory store. */
package io.realm;

public class RealmConfiguration {

    final String name;

    RealmConfiguration(String name) {
        this.name = name;
    }

    public static class Builder {

        public RealmConfiguration build() {
            return new RealmConfiguration("default.realm");
        }
    }
}
