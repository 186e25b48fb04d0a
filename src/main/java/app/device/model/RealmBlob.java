/*
 * Stores one binary item as a Realm object: a kind, a path, a title, a hash and the raw payload
 * bytes, exposed through read-only getters.
 */
package app.device.model;

import io.realm.RealmBlobRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;

public class RealmBlob extends RealmObject implements RealmBlobRealmProxyInterface {
    private String kind;
    private String path;
    private String title;
    private String hash;
    private byte[] payload;

    public RealmBlob() {
        // Only a generated proxy binds to its Realm context here.
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    @Override
    public String getKind() {
        return kind;
    }

    @Override
    public String getPath() {
        return path;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getHash() {
        return hash;
    }

    @Override
    public byte[] getPayload() {
        return payload;
    }
}
