// Stand-in for the interface Realm Java's annotation processor generates for app.device.model.RealmAccount:
// the accessors of its stored fields.
package io.realm;

public interface RealmAccountRealmProxyInterface {
    String getRegion();

    String getAvatarUrl();

    String getFirstName();

    String getDisplayName();

    String getLastName();

    String getToken();
}
