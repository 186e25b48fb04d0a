// Stand-in for the interface Realm Java's annotation processor generates for app.device.model.DeviceBundle:
// the accessors of its stored fields.
package io.realm;

public interface DeviceBundleRealmProxyInterface {
    String getLabel();

    int getVersion();

    RealmList getPackages();
}
