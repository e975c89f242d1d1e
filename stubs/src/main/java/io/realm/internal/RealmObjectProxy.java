package io.realm.internal;

// Stand-in for the Realm database's managed-object proxy type. The in-memory store makes no
// proxies, so no model instance ever implements it.
public interface RealmObjectProxy {
    void realm$injectObjectContext();
}
