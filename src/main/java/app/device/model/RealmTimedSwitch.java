/*
 * Holds a nullable timestamp and a nullable enabled flag as a Realm object, laid out field for
 * field like RealmTimedFlag. Either getter may return null.
 */
package app.device.model;

import io.realm.RealmObject;
import io.realm.RealmTimedSwitchRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

public class RealmTimedSwitch extends RealmObject implements RealmTimedSwitchRealmProxyInterface {
    private Long timestamp;
    private Boolean enabled;

    public RealmTimedSwitch() {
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
