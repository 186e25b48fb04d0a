// Stand-in for the interface Realm Java's annotation processor generates for app.device.model.RealmTimedFlag:
// the accessors of its stored fields.
package io.realm;

public interface RealmTimedFlagRealmProxyInterface {
    Long getTimestamp();

    Boolean getEnabled();
}
