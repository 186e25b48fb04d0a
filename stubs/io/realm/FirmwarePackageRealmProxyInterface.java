// Stand-in for the interface Realm Java's annotation processor generates for app.device.model.FirmwarePackage:
// the accessors of its stored fields.
package io.realm;

public interface FirmwarePackageRealmProxyInterface {
    int getBuildNumber();

    String getTitle();

    String getReleaseNotes();

    String getChecksum();

    byte[] getSignature();

    RealmList getImages();
}
