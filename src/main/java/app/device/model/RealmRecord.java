/*
 * Stores one record as a Realm object with a title, summary, owner, creation and update dates, and
 * an ordered list of RealmBlob items, all exposed through read-only getters.
 */
package app.device.model;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.RealmRecordRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

import java.util.Date;

public class RealmRecord extends RealmObject implements RealmRecordRealmProxyInterface {
    private String title;
    private String summary;
    private Date createdAt;
    private Date updatedAt;
    /**
     * A RealmList links to RealmBlob objects rather than embedding them. Nothing here assigns it,
     * so on an unmanaged instance it stays null.
     */
    private RealmList<RealmBlob> items;
    private String owner;

    public RealmRecord() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    @Override
    public String getOwner() {
        return owner;
    }

    @Override
    public RealmList getItems() {
        return items;
    }

    @Override
    public Date getUpdatedAt() {
        return updatedAt;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getSummary() {
        return summary;
    }

    @Override
    public Date getCreatedAt() {
        return createdAt;
    }
}
