package io.realm;

// Stand-in for the accessor interface the Realm database generates for the RealmTaskStatuses model.
public interface RealmTaskStatusesRealmProxyInterface {
    String realmGet$latitude();

    String realmGet$longitude();

    String realmGet$status();

    String realmGet$taskId();

    String realmGet$timestamp();

    void realmSet$latitude(String latitude);

    void realmSet$longitude(String longitude);

    void realmSet$status(String status);

    void realmSet$taskId(String taskId);

    void realmSet$timestamp(String timestamp);
}
