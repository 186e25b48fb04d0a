// Stand-in for the interface Realm Java's annotation processor generates for app.device.model.RealmCounters:
// the accessors of its stored fields.
package io.realm;

public interface RealmCountersRealmProxyInterface {
    int getCount();

    int getLimit();
}
