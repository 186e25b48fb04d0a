/*
 * Keeps two int values, count and limit, in one Realm object. As primitives they can never be null
 * and start at 0 on a new unmanaged instance.
 */
package app.device.model;

import io.realm.RealmCountersRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;

public class RealmCounters extends RealmObject implements RealmCountersRealmProxyInterface {
    private int count;
    private int limit;

    public RealmCounters() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public int getLimit() {
        return limit;
    }
}
