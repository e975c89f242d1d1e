package io.realm;

// Stand-in for the accessor interface the Realm database generates for the RealmTask model.
public interface RealmTaskRealmProxyInterface {
    String realmGet$date();

    boolean realmGet$isPending();

    String realmGet$task();

    String realmGet$taskId();

    void realmSet$date(String date);

    void realmSet$isPending(boolean isPending);

    void realmSet$task(String task);

    void realmSet$taskId(String taskId);
}
