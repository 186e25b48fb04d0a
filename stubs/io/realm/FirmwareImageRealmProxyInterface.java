// Stand-in for the interface Realm Java's annotation processor generates for app.device.model.FirmwareImage:
// the accessors of its stored fields.
package io.realm;

public interface FirmwareImageRealmProxyInterface {
    String getName();

    String getChecksum();

    byte[] getPayload();
}
