// Stand-in for the interface Realm Java's annotation processor generates for app.device.model.RealmTimedSwitch:
// the accessors of its stored fields.
package io.realm;

public interface RealmTimedSwitchRealmProxyInterface {
    Long getTimestamp();

    Boolean getEnabled();
}
