// Stand-in for com.google.firebase.firestore.Query (whereEqualTo, whereGreaterThanOrEqualTo,
// whereLessThanOrEqualTo, orderBy, limit, startAfter, get, addSnapshotListener), written for this
// project. Queries are evaluated against the in-memory store of FirebaseFirestore.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class Query {
    public enum Direction { ASCENDING, DESCENDING }

    final FirebaseFirestore firestore;
    final String collectionPath;
    private final List<Object[]> filters; // {field, op ("==", ">=", "<="), store value}
    private final List<Object[]> orders;  // {field, Direction}
    private final long limit;             // -1 = none
    private final Object cursor;          // null, a DocumentSnapshot, or Object[] of values (startAfter)

    Query(FirebaseFirestore firestore, String collectionPath) {
        this(firestore, collectionPath, new ArrayList<>(), new ArrayList<>(), -1, null);
    }

    private Query(FirebaseFirestore firestore, String collectionPath, List<Object[]> filters, List<Object[]> orders,
                  long limit, Object cursor) {
        this.firestore = firestore;
        this.collectionPath = collectionPath;
        this.filters = filters;
        this.orders = orders;
        this.limit = limit;
        this.cursor = cursor;
    }

    private Query withFilter(String field, String op, Object value) {
        List<Object[]> f = new ArrayList<>(filters);
        f.add(new Object[]{field, op, Mapper.toStore(value)});
        return new Query(firestore, collectionPath, f, orders, limit, cursor);
    }

    public Query whereEqualTo(String field, Object value) {
        return withFilter(field, "==", value);
    }

    public Query whereGreaterThanOrEqualTo(String field, Object value) {
        return withFilter(field, ">=", value);
    }

    public Query whereLessThanOrEqualTo(String field, Object value) {
        return withFilter(field, "<=", value);
    }

    public Query orderBy(String field) {
        return orderBy(field, Direction.ASCENDING);
    }

    public Query orderBy(String field, Direction direction) {
        List<Object[]> o = new ArrayList<>(orders);
        o.add(new Object[]{field, direction});
        return new Query(firestore, collectionPath, filters, o, limit, cursor);
    }

    public Query limit(long limit) {
        if (limit <= 0) throw new IllegalArgumentException("Invalid Query. Query limit (" + limit + ") is invalid. Limit must be positive.");
        return new Query(firestore, collectionPath, filters, orders, limit, cursor);
    }

    /** Starts after the given document, by the values of the ordered fields and then the document id. */
    public Query startAfter(DocumentSnapshot snapshot) {
        if (!snapshot.exists()) throw new IllegalArgumentException("Can't use a DocumentSnapshot that doesn't exist for startAfter().");
        for (Object[] o : orders) {
            if (!snapshot.contains((String) o[0])) {
                throw new IllegalArgumentException("Invalid query. You are trying to start a query using a document "
                        + "for which the field '" + o[0] + "' (used as the orderBy) does not exist.");
            }
        }
        return new Query(firestore, collectionPath, filters, orders, limit, snapshot);
    }

    /** Starts after the given values of the ordered fields (in orderBy order). */
    public Query startAfter(Object... fieldValues) {
        if (fieldValues.length > orders.size()) {
            throw new IllegalArgumentException("Too many arguments provided to startAfter(). The number of arguments "
                    + "must be less than or equal to the number of orderBy() clauses.");
        }
        Object[] values = new Object[fieldValues.length];
        for (int i = 0; i < values.length; i++) values[i] = Mapper.toStore(fieldValues[i]);
        return new Query(firestore, collectionPath, filters, orders, limit, values);
    }

    public Task<QuerySnapshot> get() {
        // The task returned here is already complete. The real get() completes later and delivers
        // its result asynchronously.
        synchronized (firestore) {
            List<QueryDocumentSnapshot> docs = run();
            return Tasks.forResult(new QuerySnapshot(this, docs, FirebaseFirestore.changes(new ArrayList<>(), docs)));
        }
    }

    public ListenerRegistration addSnapshotListener(EventListener<QuerySnapshot> listener) {
        return firestore.watch(null, this, listener, false);
    }

    /** With INCLUDE, documents of a local write are first reported with pending writes, then committed. */
    public ListenerRegistration addSnapshotListener(MetadataChanges metadataChanges, EventListener<QuerySnapshot> listener) {
        return firestore.watch(null, this, listener, metadataChanges == MetadataChanges.INCLUDE);
    }

    /** Evaluates the query (caller holds the store lock). */
    List<QueryDocumentSnapshot> run() {
        List<Object[]> ordering = new ArrayList<>(orders);
        if (ordering.isEmpty()) {
            for (Object[] f : filters) {
                if (!f[1].equals("==")) {
                    ordering.add(new Object[]{f[0], Direction.ASCENDING}); // implicit order by the range field
                    break;
                }
            }
        }
        List<QueryDocumentSnapshot> out = new ArrayList<>();
        for (QueryDocumentSnapshot d : firestore.collectionDocs(collectionPath)) {
            if (matches(d, ordering)) out.add(d);
        }
        Direction last = ordering.isEmpty() ? Direction.ASCENDING : (Direction) ordering.get(ordering.size() - 1)[1];
        Comparator<QueryDocumentSnapshot> cmp = (a, b) -> {
            for (Object[] o : ordering) {
                int c = Mapper.compare(a.field((String) o[0]), b.field((String) o[0]));
                if (c != 0) return o[1] == Direction.DESCENDING ? -c : c;
            }
            int c = a.path.compareTo(b.path);
            return last == Direction.DESCENDING ? -c : c;
        };
        Collections.sort(out, cmp);
        if (cursor != null) {
            List<QueryDocumentSnapshot> after = new ArrayList<>();
            for (QueryDocumentSnapshot d : out) {
                if (compareToCursor(d, ordering, last) > 0) after.add(d);
            }
            out = after;
        }
        if (limit >= 0 && out.size() > limit) out = new ArrayList<>(out.subList(0, (int) limit));
        return out;
    }

    private boolean matches(QueryDocumentSnapshot d, List<Object[]> ordering) {
        for (Object[] o : ordering) {
            if (!d.contains((String) o[0])) return false; // documents without an ordered field are left out
        }
        for (Object[] f : filters) {
            String field = (String) f[0];
            if (!d.contains(field)) return false;
            Object v = d.field(field);
            if (f[1].equals("==")) {
                if (!Mapper.same(v, f[2])) return false;
            } else {
                // A range filter on null simply matches nothing in this stub, whereas the real
                // Query throws when null is used with anything but equality.
                if (f[2] == null || !Mapper.sameType(v, f[2])) return false;
                int c = Mapper.compare(v, f[2]);
                if (f[1].equals(">=") ? c < 0 : c > 0) return false;
            }
        }
        return true;
    }

    private int compareToCursor(QueryDocumentSnapshot d, List<Object[]> ordering, Direction last) {
        if (cursor instanceof DocumentSnapshot) {
            DocumentSnapshot s = (DocumentSnapshot) cursor;
            for (Object[] o : ordering) {
                String field = (String) o[0];
                int c = Mapper.compare(d.field(field), s.field(field));
                if (c != 0) return o[1] == Direction.DESCENDING ? -c : c;
            }
            int c = d.path.compareTo(s.path);
            return last == Direction.DESCENDING ? -c : c;
        }
        Object[] values = (Object[]) cursor;
        for (int i = 0; i < values.length; i++) {
            Object[] o = ordering.get(i);
            int c = Mapper.compare(d.field((String) o[0]), values[i]);
            if (c != 0) return o[1] == Direction.DESCENDING ? -c : c;
        }
        return 0;
    }
}
