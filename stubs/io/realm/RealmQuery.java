// Stands in for Realm's io.realm.RealmQuery (Realm's native library cannot load on the JVM).
// Conditions are kept and tested against each stored object of the class when a find or count
// runs. Field names are the models' field names; a dotted name follows links ("receipt.validReceipt"),
// and a null link on the way reads as null.
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class RealmQuery<E> {

    private interface Condition {
        boolean matches(Object object);
    }

    private final Realm realm;
    private final Class<E> clazz;
    private final List<Condition> conditions = new ArrayList<>();

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return addEqualTo(fieldName, value);
    }

    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        return addEqualTo(fieldName, value);
    }

    public RealmQuery<E> equalTo(String fieldName, Long value) {
        return addEqualTo(fieldName, value);
    }

    public RealmQuery<E> equalTo(String fieldName, Boolean value) {
        return addEqualTo(fieldName, value);
    }

    public RealmQuery<E> isNotNull(final String fieldName) {
        checkField(fieldName);
        conditions.add(new Condition() {
            @Override
            public boolean matches(Object object) {
                return valueOf(object, fieldName) != null;
            }
        });
        return this;
    }

    public E findFirst() {
        List<E> found = find();
        return found.isEmpty() ? null : found.get(0);
    }

    public RealmResults<E> findAll() {
        // These results are a copy taken now, unlike Realm's, which update live as the data
        // changes.
        return new RealmResults<>(find());
    }

    public long count() {
        return find().size();
    }

    public RealmResults<E> findAllSorted(final String fieldName, final Sort sortOrder) {
        checkField(fieldName);
        List<E> found = find();
        Collections.sort(found, new Comparator<E>() {
            @Override
            @SuppressWarnings("unchecked")
            public int compare(E left, E right) {
                Comparable<Object> a = (Comparable<Object>) valueOf(left, fieldName);
                Comparable<Object> b = (Comparable<Object>) valueOf(right, fieldName);
                int order;
                if (a == null || b == null) {
                    order = a == b ? 0 : (a == null ? -1 : 1);
                } else {
                    order = a.compareTo(b);
                }
                return sortOrder == Sort.DESCENDING ? -order : order;
            }
        });
        return new RealmResults<>(found);
    }

    private RealmQuery<E> addEqualTo(final String fieldName, final Object value) {
        // The field is checked only for existence. Realm throws when the value's type does not fit
        // the field, but here a mismatched type simply never equals a stored value.
        checkField(fieldName);
        conditions.add(new Condition() {
            @Override
            public boolean matches(Object object) {
                Object stored = valueOf(object, fieldName);
                if (stored == null || value == null) {
                    return stored == value;
                }
                if (stored instanceof Number && value instanceof Number) {
                    return ((Number) stored).longValue() == ((Number) value).longValue();
                }
                return stored.equals(value);
            }
        });
        return this;
    }

    private List<E> find() {
        List<E> found = new ArrayList<>();
        for (Object object : realm.rows(clazz)) {
            boolean all = true;
            for (Condition condition : conditions) {
                if (!condition.matches(object)) {
                    all = false;
                    break;
                }
            }
            if (all) {
                found.add(clazz.cast(object));
            }
        }
        return found;
    }

    private static Object valueOf(Object object, String fieldName) {
        Object current = object;
        for (String name : fieldName.split("\\.")) {
            if (current == null) {
                return null;
            }
            current = read(current, name);
        }
        return current;
    }

    private static Object read(Object object, String name) {
        try {
            Field field = field(object.getClass(), name);
            field.setAccessible(true);
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private void checkField(String fieldName) {
        Class<?> type = clazz;
        for (String name : fieldName.split("\\.")) {
            // A path through a RealmList field is not followed into its elements here, unlike
            // Realm, where a link query matches when any element does.
            type = field(type, name).getType();
        }
    }

    private static Field field(Class<?> type, String name) {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            try {
                return c.getDeclaredField(name);
            } catch (NoSuchFieldException ignore) {
            }
        }
        throw new IllegalArgumentException("Invalid field name: '" + name + "' in " + type.getSimpleName());
    }
}
