// Stand-in for Realm Java (io.realm.RealmResults): the objects a query found, in order.
package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class RealmResults<E> extends AbstractList<E> {
    private final List<E> rows;

    RealmResults(List<E> rows) {
        // A fixed copy of the rows; Realm's results update live with the data.
        this.rows = new ArrayList<>(rows);
    }

    @Override
    public E get(int index) {
        return rows.get(index);
    }

    @Override
    public int size() {
        return rows.size();
    }

    public boolean deleteAllFromRealm() {
        if (rows.isEmpty()) return false;
        for (E row : rows) {
            if (row instanceof RealmObject && ((RealmObject) row).isManaged()) {
                ((RealmObject) row).deleteFromRealm();
            }
        }
        rows.clear();
        return true;
    }
}
