// Stand-in for Realm Java (io.realm.RealmList): a list field of a model; its elements are stored
// with the object that holds it.
package io.realm;

import java.util.ArrayList;
import java.util.Arrays;

public class RealmList<E> extends ArrayList<E> {
    public RealmList() {
        super();
    }

    @SafeVarargs
    public RealmList(E... objects) {
        super(Arrays.asList(objects));
    }
}
