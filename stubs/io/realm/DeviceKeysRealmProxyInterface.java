// Stand-in for the interface Realm Java's annotation processor generates for app.device.model.DeviceKeys:
// the accessors of its stored fields.
package io.realm;

public interface DeviceKeysRealmProxyInterface {
    byte[] getPrivateKey();

    byte[] getPublicKey();
}
