// Stand-in for the interface Realm Java's annotation processor generates for app.device.model.DeviceEntity:
// the accessors of its stored fields.
package io.realm;

import app.device.model.RealmDeviceConfig;

public interface DeviceEntityRealmProxyInterface {
    String getDeviceId();

    String getDeviceModel();

    String getDeviceFirmwareVersion();

    boolean isDeviceEnabled();

    String getDeviceIp();

    int getDevicePort();

    int getDeviceTimeoutMs();

    String getDeviceSerialNumber();

    String getDeviceDescription();

    RealmList getDeviceChannels();

    RealmDeviceConfig getDeviceOwner();

    String getDeviceLocation();

    String getDeviceMacAddress();

    boolean getDeviceOnline();

    RealmList getDeviceUsers();
}
