// Stand-in for Realm Java (io.realm.RealmQuery): filters the stored objects of one class by field
// values (read from the model's fields by name) and sorts them.
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

public class RealmQuery<E extends RealmModel> {
    private final Realm realm;
    private final Class<E> clazz;
    private final List<Field> conditionFields = new ArrayList<>();
    private final List<Object> conditionValues = new ArrayList<>();
    private Field sortField;
    private Sort sortOrder = Sort.ASCENDING;

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return condition(fieldName, value);
    }

    public RealmQuery<E> equalTo(String fieldName, Boolean value) {
        return condition(fieldName, value);
    }

    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        return condition(fieldName, value);
    }

    public RealmQuery<E> equalTo(String fieldName, Long value) {
        return condition(fieldName, value);
    }

    private RealmQuery<E> condition(String fieldName, Object value) {
        // Only the field's existence is checked; a value of another type than the field's later
        // just fails to match, whereas Realm rejects that mismatch when the condition is added.
        conditionFields.add(RealmStore.field(clazz, fieldName));
        conditionValues.add(value);
        return this;
    }

    public RealmQuery<E> sort(String fieldName) {
        return sort(fieldName, Sort.ASCENDING);
    }

    public RealmQuery<E> sort(String fieldName, Sort sortOrder) {
        this.sortField = RealmStore.field(clazz, fieldName);
        this.sortOrder = sortOrder;
        return this;
    }

    public E findFirst() {
        List<E> rows = find();
        return rows.isEmpty() ? null : rows.get(0);
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(find());
    }

    @SuppressWarnings("unchecked")
    private List<E> find() {
        realm.checkOpen();
        List<E> found = new ArrayList<>();
        for (RealmModel row : realm.store.rows(clazz)) {
            boolean matches = true;
            for (int i = 0; i < conditionFields.size() && matches; i++) {
                Object value = RealmStore.read(conditionFields.get(i), row);
                Object wanted = conditionValues.get(i);
                if (value instanceof Number && wanted instanceof Number) {
                    matches = ((Number) value).longValue() == ((Number) wanted).longValue();
                } else {
                    matches = Objects.equals(value, wanted);
                }
            }
            if (matches) found.add((E) row);
        }
        if (sortField != null) {
            Comparator<E> comparator = (a, b) -> compare(RealmStore.read(sortField, a), RealmStore.read(sortField, b));
            found.sort(sortOrder == Sort.DESCENDING ? comparator.reversed() : comparator);
        }
        return found;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static int compare(Object a, Object b) {
        if (a == null) return b == null ? 0 : -1;
        if (b == null) return 1;
        return ((Comparable) a).compareTo(b);
    }
}
