/*
 * Holds one account record as a Realm object: an auth token, a primary-key id, name fields,
 * region, display name and avatar URL. The read and write methods are thin wrappers that call the
 * getters and setters rather than touching the fields. A Realm-generated proxy subclass can
 * therefore supply its own values through those accessors.
 */
package app.device.model;

import io.realm.RealmAccountRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;

public class RealmAccount extends RealmObject implements RealmAccountRealmProxyInterface {
    private String token;
    /**
     * Primary key: Realm will not store two RealmAccount objects with the same value here.
     */
    @PrimaryKey
    private String id;
    private String lastName;
    private String region;
    private String displayName;
    private String avatarUrl;

    public RealmAccount() {
        // Only Realm's generated proxy subclass passes this check and binds itself to its database
        // context here. A plain `new RealmAccount()` skips the check and stays unmanaged.
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public String readToken() {
        return getToken();
    }

    public String readLastName() {
        return getLastName();
    }

    public void writeDisplayName(String value) {
        setDisplayName(value);
    }

    public void writeFirstName(String value) {
        setFirstName(value);
    }

    public void writeToken(String value) {
        setToken(value);
    }

    public void writeLastName(String value) {
        setLastName(value);
    }

    public void writeRegion(String value) {
        setRegion(value);
    }

    @Override
    public String getRegion() {
        return region;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setFirstName(String firstName) {
        this.id = firstName;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    @Override
    public String getAvatarUrl() {
        return avatarUrl;
    }

    @Override
    public String getFirstName() {
        return id;
    }

    @Override
    public String getDisplayName() {
        return displayName;
    }

    @Override
    public String getLastName() {
        return lastName;
    }

    @Override
    public String getToken() {
        return token;
    }
}
