// Stands in for Realm (io.realm.Realm): Realm's native library cannot load on the JVM, so this is an
// in-memory store with only the members the app calls. Objects are kept as they are, so the
// objects a query returns are the stored ones and setters called on them persist.
package io.realm;

import io.realm.annotations.PrimaryKey;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class Realm {

    private static final Realm defaultInstance = new Realm();

    private final Map<Class<?>, List<Object>> tables = new LinkedHashMap<>();

    private Thread transactionOwner;

    private Realm() {
    }

    public static Realm getDefaultInstance() {
        return defaultInstance;
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(this, clazz);
    }

    /**
     * As in Realm, one write transaction at a time: another thread waits for it to commit.
     */
    public synchronized void beginTransaction() {
        if (transactionOwner == Thread.currentThread()) {
            throw new IllegalStateException("The Realm is already in a write transaction");
        }
        while (transactionOwner != null) {
            try {
                wait();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new IllegalStateException(e);
            }
        }
        transactionOwner = Thread.currentThread();
    }

    public synchronized void commitTransaction() {
        if (transactionOwner != Thread.currentThread()) {
            throw new IllegalStateException("Changes cannot be committed outside a write transaction");
        }
        transactionOwner = null;
        notifyAll();
    }

    public synchronized <E extends RealmObject> E copyToRealm(E object) {
        if (object == null) {
            throw new IllegalArgumentException("Null objects cannot be copied into Realm.");
        }
        checkInTransaction();
        List<Object> table = table(object.getClass());
        for (Object stored : table) {
            if (stored == object) {
                return object;
            }
        }
        table.add(object);
        return object;
    }

    /**
     * Each object replaces the stored row with the same @PrimaryKey value, or is added.
     */
    public synchronized <E extends RealmObject> List<E> copyToRealmOrUpdate(Iterable<E> objects) {
        List<E> copied = new ArrayList<>();
        if (objects == null) {
            return copied;
        }
        checkInTransaction();
        for (E object : objects) {
            List<Object> table = table(object.getClass());
            int row = 0;
            while (row < table.size() && !Objects.equals(primaryKey(table.get(row)), primaryKey(object))) {
                row++;
            }
            if (row < table.size()) {
                table.set(row, object);
            } else {
                table.add(object);
            }
            copied.add(object);
        }
        return copied;
    }

    private static Object primaryKey(Object object) {
        for (Field field : object.getClass().getDeclaredFields()) {
            if (field.isAnnotationPresent(PrimaryKey.class)) {
                field.setAccessible(true);
                try {
                    return field.get(object);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        throw new IllegalArgumentException(object.getClass().getSimpleName() + " has no primary key");
    }

    synchronized List<Object> rows(Class<?> clazz) {
        return new ArrayList<>(table(clazz));
    }

    private List<Object> table(Class<?> clazz) {
        List<Object> table = tables.get(clazz);
        if (table == null) {
            table = new ArrayList<>();
            tables.put(clazz, table);
        }
        return table;
    }

    private void checkInTransaction() {
        if (transactionOwner != Thread.currentThread()) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
        }
    }
}
