// Stand-in for the interface Realm Java's annotation processor generates for app.device.model.RealmDevice:
// the accessors of its stored fields.
package io.realm;

public interface RealmDeviceRealmProxyInterface {
    String getSerialNumber();

    String getModel();

    String getFirmware();
}
