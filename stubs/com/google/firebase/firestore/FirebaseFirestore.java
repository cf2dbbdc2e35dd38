// Stand-in for com.google.firebase.firestore.FirebaseFirestore (getInstance, collection, document,
// runTransaction), written for this project: a real in-memory document store. Writes apply at once
// and their Tasks complete synchronously (gms delivers Task listeners on the main looper);
// snapshot listeners get each new snapshot posted to the main looper (see StandInThreads).
// Listeners with MetadataChanges.INCLUDE see a local (non-transaction) write twice, as the client
// does: first with hasPendingWrites, then committed.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.StandInThreads;
import com.google.firebase.Timestamp;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

public class FirebaseFirestore {
    private static FirebaseFirestore instance;
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final String ID_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final Object DELETE = new Object();

    /** Document path -> fields (store form: String, Long, Double, Boolean, Timestamp, DocumentReference, List, HashMap, null). */
    private final TreeMap<String, HashMap<String, Object>> docs = new TreeMap<>();
    private final List<Watch> watches = new ArrayList<>();

    FirebaseFirestore() {}

    /**
     * No FirebaseApp needs to be initialised here; the library's getInstance throws
     * IllegalStateException when the default app has not been initialised.
     */
    public static synchronized FirebaseFirestore getInstance() {
        if (instance == null) instance = new FirebaseFirestore();
        return instance;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(this, checkPath(collectionPath, true));
    }

    public DocumentReference document(String documentPath) {
        return new DocumentReference(this, checkPath(documentPath, false));
    }

    /** Runs the function at once; its writes are committed together only if it returns normally. */
    public <TResult> Task<TResult> runTransaction(Transaction.Function<TResult> updateFunction) {
        // The function runs once, on the calling thread, with no retries; Firestore runs it on a
        // background thread and may run it again when documents it read change before commit.
        Transaction transaction = new Transaction(this);
        try {
            TResult result = updateFunction.apply(transaction);
            commit(transaction.writes, false);
            return Tasks.forResult(result);
        } catch (Exception e) {
            return Tasks.forException(e);
        }
    }

    // ------------------------------------------------------------------------------------ paths

    static String checkPath(String path, boolean collection) {
        if (path == null) throw new NullPointerException("Provided path must not be null.");
        String p = path.replaceAll("^/+|/+$", "");
        if (p.isEmpty() || p.contains("//")) throw new IllegalArgumentException("Invalid path (" + path + ").");
        int segments = p.split("/").length;
        if (collection != (segments % 2 == 1)) {
            throw new IllegalArgumentException("Invalid " + (collection ? "collection" : "document")
                    + " reference. " + (collection ? "Collection" : "Document") + " references must have an "
                    + (collection ? "odd" : "even") + " number of segments, but " + p + " has " + segments);
        }
        return p;
    }

    static String autoId() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 20; i++) sb.append(ID_CHARS.charAt(RANDOM.nextInt(ID_CHARS.length())));
        return sb.toString();
    }

    static String parentOf(String path) {
        int i = path.lastIndexOf('/');
        return i < 0 ? "" : path.substring(0, i);
    }

    // ------------------------------------------------------------------------------------ store

    /** One pending write: SET (replace), MERGE (set with SetOptions.merge()), UPDATE (dotted field paths) or DELETE. */
    static final class Write {
        enum Kind { SET, MERGE, UPDATE, DELETE }

        final String path;
        final Kind kind;
        final Map<String, Object> data; // store form, may contain FieldValue sentinels

        Write(String path, Kind kind, Map<String, Object> data) {
            this.path = path;
            this.kind = kind;
            this.data = data;
        }
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> dataOf(Object pojoOrMap) {
        Object v = Mapper.toStore(pojoOrMap);
        if (!(v instanceof Map)) throw new IllegalArgumentException("Invalid data. Data must be a Map or a custom object, but it was " + v);
        return (Map<String, Object>) v;
    }

    Task<Void> commitTask(Write... writes) {
        try {
            commit(java.util.Arrays.asList(writes), true);
            return Tasks.forResult(null);
        } catch (FirebaseFirestoreException e) {
            return Tasks.forException(e);
        }
    }

    synchronized void commit(List<Write> writes, boolean local) throws FirebaseFirestoreException {
        Map<String, HashMap<String, Object>> result = new LinkedHashMap<>();
        for (Write w : writes) {
            HashMap<String, Object> old = result.containsKey(w.path) ? result.get(w.path) : docs.get(w.path);
            HashMap<String, Object> now;
            switch (w.kind) {
                case DELETE:
                    now = null;
                    break;
                case SET:
                    now = asMap(resolve(null, w.data, false));
                    break;
                case MERGE:
                    now = asMap(resolve(old, w.data, true));
                    break;
                default: // UPDATE
                    if (old == null) {
                        throw new FirebaseFirestoreException("No document to update: " + w.path, FirebaseFirestoreException.Code.NOT_FOUND);
                    }
                    now = asMap(Mapper.copy(old));
                    for (Map.Entry<String, Object> e : w.data.entrySet()) {
                        String[] parts = e.getKey().split("\\.");
                        HashMap<String, Object> target = now;
                        for (int i = 0; i < parts.length - 1; i++) {
                            Object next = target.get(parts[i]);
                            if (!(next instanceof HashMap)) target.put(parts[i], next = new HashMap<String, Object>());
                            target = asMap(next);
                        }
                        String last = parts[parts.length - 1];
                        Object value = resolve(target.get(last), e.getValue(), false);
                        if (value == DELETE) target.remove(last);
                        else target.put(last, value);
                    }
            }
            result.put(w.path, now);
        }
        for (Map.Entry<String, HashMap<String, Object>> e : result.entrySet()) {
            if (e.getValue() == null) docs.remove(e.getKey());
            else docs.put(e.getKey(), e.getValue());
        }
        for (Watch watch : new ArrayList<>(watches)) {
            if (!watch.affectedBy(result.keySet())) continue;
            if (local && watch.includeMetadata) watch.refresh(result.keySet());
            watch.refresh(java.util.Collections.emptySet());
        }
    }

    @SuppressWarnings("unchecked")
    private static HashMap<String, Object> asMap(Object o) {
        return (HashMap<String, Object>) o;
    }

    /** Applies a new value (maybe a FieldValue sentinel, maybe a map to merge) onto an existing one. */
    @SuppressWarnings("unchecked")
    private static Object resolve(Object existing, Object value, boolean merge) {
        if (value instanceof Map) {
            HashMap<String, Object> base = merge && existing instanceof Map ? asMap(Mapper.copy(existing)) : new HashMap<>();
            for (Map.Entry<String, Object> e : ((Map<String, Object>) value).entrySet()) {
                Object r = resolve(base.get(e.getKey()), e.getValue(), merge);
                if (r == DELETE) base.remove(e.getKey());
                else base.put(e.getKey(), r);
            }
            return base;
        }
        if (value instanceof List) {
            ArrayList<Object> out = new ArrayList<>();
            // Sentinels nested in a list are resolved like any others here; Firestore rejects
            // FieldValue sentinels inside arrays with IllegalArgumentException.
            for (Object o : (List<Object>) value) out.add(resolve(null, o, false));
            return out;
        }
        if (!(value instanceof FieldValue.Sentinel)) return value;
        FieldValue.Sentinel s = (FieldValue.Sentinel) value;
        switch (s.kind) {
            case "delete":
                return DELETE;
            case "serverTimestamp":
                // This uses the device clock at commit time; in Firestore the server assigns this
                // time, and a snapshot of the still-pending write shows null for the field by
                // default.
                return Timestamp.now();
            case "increment":
                // Long addition here wraps on overflow, where the Firestore client clamps an
                // integer increment to Long.MAX_VALUE or Long.MIN_VALUE.
                if (existing instanceof Long && s.operand instanceof Long) return (Long) existing + (Long) s.operand;
                if (existing instanceof Number) return ((Number) existing).doubleValue() + s.operand.doubleValue();
                return Mapper.toStore(s.operand);
            default: { // arrayUnion / arrayRemove
                ArrayList<Object> list = existing instanceof List ? (ArrayList<Object>) Mapper.copy(existing) : new ArrayList<>();
                for (Object element : s.elements) {
                    Object e = Mapper.toStore(element);
                    if (s.kind.equals("arrayUnion")) {
                        if (list.stream().noneMatch(x -> Mapper.same(x, e))) list.add(e);
                    } else {
                        list.removeIf(x -> Mapper.same(x, e));
                    }
                }
                return list;
            }
        }
    }

    synchronized DocumentSnapshot snapshot(String path) {
        HashMap<String, Object> data = docs.get(path);
        return new DocumentSnapshot(this, path, data == null ? null : asMap(Mapper.copy(data)));
    }

    /** Documents directly inside a collection, ordered by path (caller holds the lock). */
    List<QueryDocumentSnapshot> collectionDocs(String collectionPath) {
        List<QueryDocumentSnapshot> out = new ArrayList<>();
        String prefix = collectionPath + "/";
        for (Map.Entry<String, HashMap<String, Object>> e : docs.subMap(prefix, prefix + '\uffff').entrySet()) {
            if (e.getKey().indexOf('/', prefix.length()) < 0) {
                out.add(new QueryDocumentSnapshot(this, e.getKey(), asMap(Mapper.copy(e.getValue()))));
            }
        }
        return out;
    }

    // ------------------------------------------------------------------------------------ listeners

    synchronized ListenerRegistration watch(DocumentReference doc, Query query, EventListener<?> listener, boolean includeMetadata) {
        Watch w = new Watch(doc, query, listener, includeMetadata);
        watches.add(w);
        w.refresh(java.util.Collections.emptySet());
        return w;
    }

    private final class Watch implements ListenerRegistration {
        final DocumentReference doc;
        final Query query;
        @SuppressWarnings("rawtypes")
        final EventListener listener;
        final boolean includeMetadata;
        volatile boolean active = true;
        boolean first = true;
        HashMap<String, Object> lastData;
        List<QueryDocumentSnapshot> lastDocs = new ArrayList<>();

        Watch(DocumentReference doc, Query query, EventListener<?> listener, boolean includeMetadata) {
            this.doc = doc;
            this.query = query;
            this.listener = listener;
            this.includeMetadata = includeMetadata;
        }

        boolean affectedBy(Collection<String> paths) {
            for (String p : paths) {
                if (doc != null ? p.equals(doc.getPath()) : parentOf(p).equals(query.collectionPath)) return true;
            }
            return false;
        }

        void refresh(Collection<String> pending) { // caller holds the store lock; pending: paths of an uncommitted local write
            Object event;
            if (doc != null) {
                // Document listeners get every snapshot with committed metadata, because the
                // pending set is not consulted here. The second refresh of a local write finds the
                // data unchanged, so with MetadataChanges.INCLUDE they see one event where
                // Firestore sends a pending one and then a committed one.
                HashMap<String, Object> data = docs.get(doc.getPath());
                if (!first && Objects.equals(data, lastData)) return;
                lastData = data == null ? null : asMap(Mapper.copy(data));
                event = snapshot(doc.getPath());
            } else {
                List<QueryDocumentSnapshot> now = query.run();
                for (QueryDocumentSnapshot d : now) if (pending.contains(d.path)) d.metadata = SnapshotMetadata.PENDING;
                if (!first && sameDocs(lastDocs, now)) return;
                event = new QuerySnapshot(query, now, changes(lastDocs, now));
                lastDocs = now;
            }
            first = false;
            StandInThreads.main().execute(() -> deliver(event));
        }

        @SuppressWarnings("unchecked")
        private void deliver(Object event) {
            if (active) listener.onEvent(event, null);
        }

        @Override
        public void remove() {
            active = false;
            synchronized (FirebaseFirestore.this) {
                watches.remove(this);
            }
        }
    }

    private static boolean sameDocs(List<QueryDocumentSnapshot> a, List<QueryDocumentSnapshot> b) {
        if (a.size() != b.size()) return false;
        for (int i = 0; i < a.size(); i++) {
            if (!a.get(i).path.equals(b.get(i).path) || !Objects.equals(a.get(i).data, b.get(i).data)
                    || a.get(i).metadata != b.get(i).metadata) return false;
        }
        return true;
    }

    static List<DocumentChange> changes(List<QueryDocumentSnapshot> before, List<QueryDocumentSnapshot> after) {
        Map<String, QueryDocumentSnapshot> old = new HashMap<>();
        for (QueryDocumentSnapshot d : before) old.put(d.path, d);
        List<DocumentChange> out = new ArrayList<>();
        for (QueryDocumentSnapshot d : after) old.remove(d.path);
        for (QueryDocumentSnapshot d : old.values()) out.add(new DocumentChange(DocumentChange.Type.REMOVED, d));
        Map<String, QueryDocumentSnapshot> prev = new HashMap<>();
        for (QueryDocumentSnapshot d : before) prev.put(d.path, d);
        for (QueryDocumentSnapshot d : after) {
            QueryDocumentSnapshot p = prev.get(d.path);
            if (p == null) out.add(new DocumentChange(DocumentChange.Type.ADDED, d));
            else if (!Objects.equals(p.data, d.data) || p.metadata != d.metadata) out.add(new DocumentChange(DocumentChange.Type.MODIFIED, d));
        }
        return out;
    }
}
