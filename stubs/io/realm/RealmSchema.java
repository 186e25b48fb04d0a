// Stand-in for Realm Java (io.realm.RealmSchema): the class names of a store and their fields,
// as migrations create and change them.
package io.realm;

import java.util.LinkedHashMap;
import java.util.Map;

public class RealmSchema {
    private final Map<String, RealmObjectSchema> classes = new LinkedHashMap<>();

    public RealmObjectSchema create(String className) {
        if (classes.containsKey(className)) {
            throw new IllegalArgumentException("Class already exists: " + className);
        }
        RealmObjectSchema schema = new RealmObjectSchema(className);
        classes.put(className, schema);
        return schema;
    }

    public RealmObjectSchema get(String className) {
        return classes.get(className);
    }
}
