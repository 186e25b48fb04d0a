// Stand-in for the interface Realm Java's annotation processor generates for app.device.model.Installation:
// the accessors of its stored fields.
package io.realm;

import app.device.model.DeviceKeys;

public interface InstallationRealmProxyInterface {
    String getId();

    String getDescription();

    byte[] getPhoto();

    String getRegion();

    String getTimezone();

    String getCity();

    String getZipCode();

    String getAddress();

    String getContactPhone();

    String getContactEmail();

    DeviceKeys getKeys();

    boolean isActive();

    String getRefreshToken();

    RealmList getPendingRevisions();

    RealmList getDevices();

    RealmList getRevisions();
}
