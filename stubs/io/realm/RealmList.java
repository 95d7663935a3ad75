// Stands in for Realm's io.realm.RealmList (Realm's native library cannot load on the JVM):
// a plain list of linked objects, held by the object that owns it.
package io.realm;

import java.util.ArrayList;

public class RealmList<E> extends ArrayList<E> {
}
