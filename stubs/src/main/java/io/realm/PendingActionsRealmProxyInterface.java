package io.realm;

// Stand-in for the accessor interface the Realm database generates for the PendingActions model.
public interface PendingActionsRealmProxyInterface {
    int realmGet$intendedStatus();

    String realmGet$jobId();

    String realmGet$latitude();

    String realmGet$longitude();

    String realmGet$reason();

    String realmGet$timeStamp();

    String realmGet$updatableCustomFields();

    void realmSet$intendedStatus(int intendedStatus);

    void realmSet$jobId(String jobId);

    void realmSet$latitude(String latitude);

    void realmSet$longitude(String longitude);

    void realmSet$reason(String reason);

    void realmSet$timeStamp(String timeStamp);

    void realmSet$updatableCustomFields(String updatableCustomFields);
}
