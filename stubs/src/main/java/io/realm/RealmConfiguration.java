package io.realm;

// Stand-in for the Realm database's configuration: the in-memory store has no schema file to
// migrate, so the settings change nothing.
public class RealmConfiguration {

    private RealmConfiguration() {
    }

    public static class Builder {

        public Builder deleteRealmIfMigrationNeeded() {
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration();
        }
    }
}
