package io.realm;

// Stand-in for the Realm database's base class of stored models: it knows the in-memory store
// that holds it, so it can remove itself.
public abstract class RealmObject {
    transient Realm realm;

    public final void deleteFromRealm() {
        if (realm != null) {
            realm.remove(this);
            realm = null;
        }
    }
}
