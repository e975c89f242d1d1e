package io.realm;

// Stand-in for the Realm database (its native engine does not load on a desktop JVM): an in-memory
// object store that lives as long as the application. Stored objects are the instances handed to
// copyToRealm, so changing an object that a query returns changes the stored row.

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Realm {
    private static Context appContext;
    private static Realm instance;

    private final Map<Class<?>, List<RealmObject>> tables = new HashMap<>();
    private boolean inTransaction;

    private Realm() {
    }

    public static synchronized void init(Context context) {
        Context application = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // A new application instance stands for a fresh app data folder, so it starts with an
        // empty store; repeated calls from the same application keep the store.
        if (application != appContext) {
            appContext = application;
            instance = null;
        }
    }

    public static synchronized Realm getInstance(RealmConfiguration configuration) {
        if (appContext == null) {
            throw new IllegalStateException("Call Realm.init(Context) before getInstance()");
        }
        if (instance == null) {
            instance = new Realm();
        }
        return instance;
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(this, clazz);
    }

    // Writes apply to the store at once; a transaction only brackets them.
    public void beginTransaction() {
        inTransaction = true;
    }

    public void commitTransaction() {
        inTransaction = false;
    }

    public boolean isInTransaction() {
        return inTransaction;
    }

    public synchronized <E extends RealmObject> E copyToRealm(E object) {
        List<RealmObject> table = table(object.getClass());
        if (!table.contains(object)) {
            table.add(object);
        }
        object.realm = this;
        return object;
    }

    synchronized List<RealmObject> rows(Class<?> clazz) {
        return new ArrayList<>(table(clazz));
    }

    synchronized void remove(RealmObject object) {
        table(object.getClass()).remove(object);
    }

    private List<RealmObject> table(Class<?> clazz) {
        List<RealmObject> table = tables.get(clazz);
        if (table == null) {
            table = new ArrayList<>();
            tables.put(clazz, table);
        }
        return table;
    }
}
