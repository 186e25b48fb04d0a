// Stand-in for the interface Realm Java's annotation processor generates for app.device.model.SyncRevision:
// the accessors of its stored fields.
package io.realm;

public interface SyncRevisionRealmProxyInterface {
    Long getRevision();
}
