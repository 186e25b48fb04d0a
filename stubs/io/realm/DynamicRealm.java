// Stand-in for Realm Java (io.realm.DynamicRealm): the handle a migration receives, giving the
// store's schema.
package io.realm;

public class DynamicRealm {
    private final RealmStore store;

    DynamicRealm(RealmStore store) {
        this.store = store;
    }

    public RealmSchema getSchema() {
        return store.schema;
    }
}
