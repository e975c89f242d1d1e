package io.realm;

// Stand-in for the Realm database's query: equalTo and beginsWith conditions on fields named as in
// the model class, joined by AND, with or() starting an alternative group.

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class RealmQuery<E extends RealmObject> {
    private final Realm realm;
    private final Class<E> clazz;
    // Alternatives (OR) of condition lists (AND).
    private final List<List<Object[]>> groups = new ArrayList<>();

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
        groups.add(new ArrayList<Object[]>());
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return condition(fieldName, value);
    }

    public RealmQuery<E> equalTo(String fieldName, Boolean value) {
        return condition(fieldName, value);
    }

    public RealmQuery<E> beginsWith(String fieldName, String prefix) {
        groups.get(groups.size() - 1).add(new Object[]{field(fieldName), prefix, true});
        return this;
    }

    public RealmQuery<E> or() {
        groups.add(new ArrayList<Object[]>());
        return this;
    }

    public E findFirst() {
        for (RealmObject object : realm.rows(clazz)) {
            if (matches(object)) {
                // Returns the very instance that was handed to copyToRealm, not a managed proxy as
                // Realm returns, so its fields are read and written directly.
                return clazz.cast(object);
            }
        }
        return null;
    }

    public RealmResults<E> findAll() {
        List<E> found = new ArrayList<>();
        for (RealmObject object : realm.rows(clazz)) {
            if (matches(object)) {
                found.add(clazz.cast(object));
            }
        }
        // These results are a snapshot taken at this call; Realm's own results update live as the
        // store changes, but these do not.
        return new RealmResults<>(found);
    }

    private RealmQuery<E> condition(String fieldName, Object value) {
        groups.get(groups.size() - 1).add(new Object[]{field(fieldName), value});
        return this;
    }

    private Field field(String fieldName) {
        for (Class<?> type = clazz; type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(fieldName);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new IllegalArgumentException("Invalid field name: '" + fieldName + "' in " + clazz.getSimpleName());
    }

    private boolean matches(RealmObject object) {
        if (groups.size() == 1 && groups.get(0).isEmpty()) {
            return true;
        }
        for (List<Object[]> group : groups) {
            if (!group.isEmpty() && allHold(group, object)) {
                return true;
            }
        }
        return false;
    }

    private static boolean allHold(List<Object[]> group, RealmObject object) {
        try {
            for (Object[] condition : group) {
                Object actual = ((Field) condition[0]).get(object);
                Object expected = condition[1];
                if (condition.length > 2) {
                    if (!(actual instanceof String) || !((String) actual).startsWith((String) expected)) {
                        return false;
                    }
                } else if (actual == null ? expected != null : !actual.equals(expected)) {
                    return false;
                }
            }
            return true;
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
