// Stand-in for Realm Java (io.realm.internal.RealmObjectProxy). The in-memory store keeps the
// model objects themselves, so no generated proxy class implements this.
package io.realm.internal;

public interface RealmObjectProxy {
    void realm$injectObjectContext();
}
