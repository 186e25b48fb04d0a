// Stand-in for Realm Java (io.realm.RealmModel): marker of the classes a Realm stores.
package io.realm;

public interface RealmModel {
}
