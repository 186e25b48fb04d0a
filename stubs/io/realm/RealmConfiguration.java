// Stand-in for Realm Java (io.realm.RealmConfiguration): Realm needs Android native libraries that
// don't run here. A configuration names one in-memory store; the encryption key is accepted.
package io.realm;

import java.io.File;

public class RealmConfiguration {
    private final File realmDirectory;
    private final String realmFileName;
    private final byte[] encryptionKey;
    private final long schemaVersion;
    private final RealmMigration migration;

    RealmConfiguration(File realmDirectory, String realmFileName, byte[] encryptionKey,
                       long schemaVersion, RealmMigration migration) {
        this.realmDirectory = realmDirectory;
        this.realmFileName = realmFileName;
        this.encryptionKey = encryptionKey;
        this.schemaVersion = schemaVersion;
        this.migration = migration;
    }

    public File getRealmDirectory() {
        return realmDirectory;
    }

    public String getPath() {
        return new File(realmDirectory, realmFileName).getAbsolutePath();
    }

    public byte[] getEncryptionKey() {
        return encryptionKey;
    }

    public long getSchemaVersion() {
        return schemaVersion;
    }

    public RealmMigration getMigration() {
        return migration;
    }

    public static class Builder {
        private File directory;
        private String fileName = Realm.DEFAULT_REALM_NAME;
        private byte[] key;
        private long schemaVersion;
        private RealmMigration migration;

        public Builder() {
            directory = Realm.filesDir();
        }

        public Builder name(String filename) {
            if (filename == null || filename.isEmpty()) {
                throw new IllegalArgumentException("A non-empty filename must be provided");
            }
            this.fileName = filename;
            return this;
        }

        public Builder encryptionKey(byte[] key) {
            if (key == null || key.length != 64) {
                throw new IllegalArgumentException("The provided key must be 64 bytes");
            }
            // The key is only kept for the getter; nothing is encrypted here, while Realm encrypts
            // the file with it.
            this.key = key;
            return this;
        }

        public Builder schemaVersion(long schemaVersion) {
            if (schemaVersion < 0) {
                throw new IllegalArgumentException("Realm schema version numbers must be 0 (zero) or higher");
            }
            this.schemaVersion = schemaVersion;
            return this;
        }

        public Builder migration(RealmMigration migration) {
            this.migration = migration;
            return this;
        }

        /** The in-memory store has nothing to compact; accepted for the callers. */
        public Builder compactOnLaunch() {
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(directory, fileName, key, schemaVersion, migration);
        }
    }
}
