// Stands in for Realm's io.realm.RealmObject (Realm's native library cannot load on the JVM).
// Base class of the stored models; it declares no fields, so Gson sees only the models' own.
package io.realm;

public abstract class RealmObject {
}
