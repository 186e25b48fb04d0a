// Stand-in for Realm Java: the in-memory content of one Realm file (one configuration path),
// shared by every Realm instance opened on that configuration.
package io.realm;

import io.realm.annotations.PrimaryKey;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.locks.ReentrantLock;

final class RealmStore {
    /**
     * Stores last only as long as the process; Realm keeps each one in its file across runs.
     */
    private static final Map<String, RealmStore> STORES = new LinkedHashMap<>();

    final Map<Class<?>, List<RealmModel>> tables = new LinkedHashMap<>();
    /**
     * Starts empty and holds only classes that migrations create, so schema.get of a model class
     * gives null here; Realm's schema lists every stored class.
     */
    final RealmSchema schema = new RealmSchema();
    final ReentrantLock writeLock = new ReentrantLock();
    long schemaVersion;
    Realm writer;
    private Map<Class<?>, List<RealmModel>> snapshot;

    private RealmStore(long schemaVersion) {
        this.schemaVersion = schemaVersion;
    }

    static synchronized RealmStore open(RealmConfiguration configuration) {
        RealmStore store = STORES.get(configuration.getPath());
        if (store == null) {
            store = new RealmStore(configuration.getSchemaVersion());
            STORES.put(configuration.getPath(), store);
        } else if (configuration.getSchemaVersion() < store.schemaVersion) {
            throw new IllegalArgumentException("Provided schema version " + configuration.getSchemaVersion()
                    + " is less than last set version " + store.schemaVersion + ".");
        } else if (configuration.getSchemaVersion() > store.schemaVersion) {
            if (configuration.getMigration() == null) {
                throw new IllegalStateException("Migration is required, but no migration block was provided");
            }
            configuration.getMigration().migrate(new DynamicRealm(store), store.schemaVersion,
                    configuration.getSchemaVersion());
            store.schemaVersion = configuration.getSchemaVersion();
        }
        return store;
    }

    synchronized void begin(Realm realm) {
        snapshot = new LinkedHashMap<>();
        for (Map.Entry<Class<?>, List<RealmModel>> entry : tables.entrySet()) {
            snapshot.put(entry.getKey(), new ArrayList<>(entry.getValue()));
        }
        writer = realm;
    }

    synchronized void end(boolean rollback) {
        if (rollback && snapshot != null) {
            for (List<RealmModel> rows : tables.values()) {
                for (RealmModel row : rows) attach(row, null);
            }
            tables.clear();
            tables.putAll(snapshot);
            for (List<RealmModel> rows : tables.values()) {
                for (RealmModel row : rows) attach(row, this);
            }
        }
        snapshot = null;
        writer = null;
    }

    void checkInTransaction() {
        // Passes while any instance on this store writes, another thread's too; Realm requires the
        // object's own instance to be in a transaction.
        if (writer == null) {
            throw new IllegalStateException("Cannot modify managed objects outside of a write transaction.");
        }
    }

    synchronized List<RealmModel> rows(Class<?> clazz) {
        List<RealmModel> rows = tables.get(clazz);
        return rows == null ? new ArrayList<>() : new ArrayList<>(rows);
    }

    /** Stores the object and the objects it refers to; with update, a row of the same primary key takes its values. */
    synchronized <E extends RealmModel> E copy(E object, boolean update) {
        return copy(object, update, new IdentityHashMap<>());
    }

    @SuppressWarnings("unchecked")
    private <E extends RealmModel> E copy(E object, boolean update, Map<Object, Object> seen) {
        if (seen.containsKey(object)) return (E) seen.get(object);
        seen.put(object, object);
        List<RealmModel> rows = tables.get(object.getClass());
        if (rows == null) {
            rows = new ArrayList<>();
            tables.put(object.getClass(), rows);
        }
        // Objects it refers to are stored too, also when the object itself is already stored.
        List<Field> fields = fields(object.getClass());
        for (Field field : fields) {
            Object value = read(field, object);
            if (value instanceof RealmModel) {
                // Referenced objects are always stored with update, so a repeated key among them
                // is merged even under copyToRealm; Realm passes the caller's flag down and
                // throws.
                copy((RealmModel) value, true, seen);
            } else if (value instanceof RealmList) {
                for (Object element : (RealmList<?>) value) {
                    if (element instanceof RealmModel) copy((RealmModel) element, true, seen);
                }
            }
        }
        for (RealmModel row : rows) {
            if (row == object) return object;
        }
        Field key = primaryKey(object.getClass());
        if (key != null) {
            Object keyValue = read(key, object);
            for (RealmModel row : rows) {
                if (Objects.equals(read(key, row), keyValue)) {
                    if (!update) {
                        throw new IllegalArgumentException("Primary key value already exists: " + keyValue);
                    }
                    for (Field field : fields) write(field, row, read(field, object));
                    seen.put(object, row);
                    return (E) row;
                }
            }
        }
        rows.add(object);
        attach(object, this);
        return object;
    }

    synchronized void remove(RealmModel object) {
        List<RealmModel> rows = tables.get(object.getClass());
        if (rows != null) {
            for (int i = 0; i < rows.size(); i++) {
                if (rows.get(i) == object) {
                    rows.remove(i);
                    break;
                }
            }
        }
        attach(object, null);
    }

    synchronized void removeAll(Class<?> clazz) {
        List<RealmModel> rows = tables.remove(clazz);
        if (rows != null) {
            for (RealmModel row : rows) attach(row, null);
        }
    }

    private static void attach(RealmModel object, RealmStore store) {
        if (object instanceof RealmObject) ((RealmObject) object).store = store;
    }

    static List<Field> fields(Class<?> clazz) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = clazz; c != null && c != RealmObject.class && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers()) && !Modifier.isTransient(field.getModifiers())) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    static Field field(Class<?> clazz, String name) {
        for (Field field : fields(clazz)) {
            if (field.getName().equals(name)) return field;
        }
        throw new IllegalArgumentException("Invalid query: field '" + name + "' not found in class '"
                + clazz.getSimpleName() + "'.");
    }

    private static Field primaryKey(Class<?> clazz) {
        for (Field field : fields(clazz)) {
            if (field.isAnnotationPresent(PrimaryKey.class)) return field;
        }
        return null;
    }

    static Object read(Field field, Object object) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void write(Field field, Object object, Object value) {
        try {
            field.set(object, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
