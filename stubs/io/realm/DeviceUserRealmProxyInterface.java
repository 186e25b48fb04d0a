// Stand-in for the interface Realm Java's annotation processor generates for app.device.model.DeviceUser:
// the accessors of its stored fields.
package io.realm;

public interface DeviceUserRealmProxyInterface {
    String getId();

    String getName();

    String getEmail();

    String getPhone();

    String getAddress();

    String getAvatar();
}
