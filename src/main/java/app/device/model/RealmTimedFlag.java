/*
 * Pairs a timestamp with an enabled flag in one Realm object. Both are boxed Long and Boolean, so
 * either may be null, unlike a primitive field.
 */
package app.device.model;

import io.realm.RealmObject;
import io.realm.RealmTimedFlagRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

public class RealmTimedFlag extends RealmObject implements RealmTimedFlagRealmProxyInterface {
    private Long timestamp;
    private Boolean enabled;

    public RealmTimedFlag() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    @Override
    public Long getTimestamp() {
        return timestamp;
    }

    @Override
    public Boolean getEnabled() {
        return enabled;
    }
}
