// Stand-in for the interface Realm Java's annotation processor generates for app.device.model.RealmRecord:
// the accessors of its stored fields.
package io.realm;

import java.util.Date;

public interface RealmRecordRealmProxyInterface {
    String getOwner();

    RealmList getItems();

    Date getUpdatedAt();

    String getTitle();

    String getSummary();

    Date getCreatedAt();
}
