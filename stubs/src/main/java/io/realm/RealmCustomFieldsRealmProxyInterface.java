package io.realm;

// Stand-in for the accessor interface the Realm database generates for the RealmCustomFields model.
public interface RealmCustomFieldsRealmProxyInterface {
    String realmGet$caption();

    String realmGet$data();

    String realmGet$insertId();

    String realmGet$jobId();

    String realmGet$label();

    String realmGet$serverInsertId();

    String realmGet$type();

    void realmSet$caption(String caption);

    void realmSet$data(String data);

    void realmSet$insertId(String insertId);

    void realmSet$jobId(String jobId);

    void realmSet$label(String label);

    void realmSet$serverInsertId(String serverInsertId);

    void realmSet$type(String type);
}
