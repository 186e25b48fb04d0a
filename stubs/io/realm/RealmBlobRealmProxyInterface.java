// Stand-in for the interface Realm Java's annotation processor generates for app.device.model.RealmBlob:
// the accessors of its stored fields.
package io.realm;

public interface RealmBlobRealmProxyInterface {
    String getKind();

    String getPath();

    String getTitle();

    String getHash();

    byte[] getPayload();
}
