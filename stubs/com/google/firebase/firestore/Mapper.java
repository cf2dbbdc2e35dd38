// Stand-in helper for Firestore's object mapping (toObject / writing POJOs), written for this project.
// Beans map through public getters/setters and public fields; @PropertyName, @Exclude and
// @ServerTimestamp are honoured on the getter, the setter or the field of a property.
package com.google.firebase.firestore;

import com.google.firebase.Timestamp;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.Member;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.lang.reflect.WildcardType;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

final class Mapper {
    private static final int MAX_DEPTH = 500;

    private Mapper() {}

    // ---------------------------------------------------------------- writing (Java -> store values)

    /** Converts a value handed to set/update/add/where into store form (Long, Double, Timestamp, HashMap, ...). */
    static Object toStore(Object v) {
        return toStore(v, 0);
    }

    private static Object toStore(Object v, int depth) {
        if (depth > MAX_DEPTH) throw new IllegalArgumentException("Exceeded maximum depth, possibly a cycle");
        if (v == null || v instanceof String || v instanceof Boolean || v instanceof Long || v instanceof Double
                || v instanceof Timestamp || v instanceof DocumentReference || v instanceof FieldValue) {
            return v;
        }
        // Short and Byte are widened to long here, and other Number types become double two lines
        // down; the real mapper accepts only int, long, float and double and rejects every other
        // Number type.
        if (v instanceof Integer || v instanceof Short || v instanceof Byte) return ((Number) v).longValue();
        if (v instanceof Float) return ((Float) v).doubleValue();
        if (v instanceof Number) return ((Number) v).doubleValue();
        // A Character becomes a one-letter String here, whereas the real mapper rejects Character
        // values.
        if (v instanceof Character) return v.toString();
        if (v instanceof Date) return new Timestamp((Date) v);
        if (v instanceof Enum) return enumName((Enum<?>) v);
        if (v instanceof Map) {
            HashMap<String, Object> out = new HashMap<>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                // Non-string keys are turned into strings with String.valueOf here, whereas the
                // real mapper rejects maps whose keys are not strings.
                out.put(String.valueOf(e.getKey()), toStore(e.getValue(), depth + 1));
            }
            return out;
        }
        if (v instanceof Collection) {
            ArrayList<Object> out = new ArrayList<>();
            for (Object o : (Collection<?>) v) out.add(toStore(o, depth + 1));
            return out;
        }
        // Arrays are written as lists here, whereas the real mapper refuses to serialize arrays
        // and asks for Lists.
        if (v.getClass().isArray()) {
            ArrayList<Object> out = new ArrayList<>();
            for (int i = 0; i < Array.getLength(v); i++) out.add(toStore(Array.get(v, i), depth + 1));
            return out;
        }
        String pkg = v.getClass().getName();
        if (pkg.startsWith("java.") || pkg.startsWith("android.")) {
            throw new IllegalArgumentException("Could not serialize object: unsupported type " + pkg);
        }
        HashMap<String, Object> out = new HashMap<>();
        for (Prop p : bean(v.getClass()).props) {
            if (p.excluded || !p.readable()) continue;
            Object value;
            try {
                value = p.getter != null ? p.getter.invoke(v) : p.field.get(v);
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException("Could not read property " + p.readName + " of " + pkg, e);
            }
            Object stored = toStore(value, depth + 1);
            out.put(p.readName, stored == null && p.serverTimestamp ? FieldValue.serverTimestamp() : stored);
        }
        return out;
    }

    /** Deep copy of a store value; maps come back as HashMap, lists as ArrayList. */
    @SuppressWarnings("unchecked")
    static Object copy(Object v) {
        if (v instanceof Map) {
            HashMap<String, Object> out = new HashMap<>();
            for (Map.Entry<String, Object> e : ((Map<String, Object>) v).entrySet()) out.put(e.getKey(), copy(e.getValue()));
            return out;
        }
        if (v instanceof List) {
            ArrayList<Object> out = new ArrayList<>();
            for (Object o : (List<Object>) v) out.add(copy(o));
            return out;
        }
        return v;
    }

    // ---------------------------------------------------------------- comparing store values

    private static int rank(Object v) {
        if (v == null) return 0;
        if (v instanceof Boolean) return 1;
        if (v instanceof Number) return 2;
        if (v instanceof Timestamp) return 3;
        if (v instanceof String) return 4;
        if (v instanceof DocumentReference) return 6;
        if (v instanceof List) return 8;
        return 9; // Map
    }

    static boolean sameType(Object a, Object b) {
        return rank(a) == rank(b);
    }

    /** Firestore-style total order: null < booleans < numbers < timestamps < strings < references < arrays < maps. */
    @SuppressWarnings("unchecked")
    static int compare(Object a, Object b) {
        int ra = rank(a), rb = rank(b);
        if (ra != rb) return Integer.compare(ra, rb);
        switch (ra) {
            case 0: return 0;
            case 1: return Boolean.compare((Boolean) a, (Boolean) b);
            case 2:
                if (a instanceof Long && b instanceof Long) return Long.compare((Long) a, (Long) b);
                // A long against a double is compared through doubleValue here, so large longs can
                // tie with nearby doubles. Double.compare also puts NaN above every number,
                // whereas Firestore orders NaN below all other numbers.
                return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
            case 3: return ((Timestamp) a).compareTo((Timestamp) b);
            case 4: return ((String) a).compareTo((String) b);
            case 6: return ((DocumentReference) a).getPath().compareTo(((DocumentReference) b).getPath());
            case 8: {
                List<Object> la = (List<Object>) a, lb = (List<Object>) b;
                for (int i = 0; i < Math.min(la.size(), lb.size()); i++) {
                    int c = compare(la.get(i), lb.get(i));
                    if (c != 0) return c;
                }
                return Integer.compare(la.size(), lb.size());
            }
            default: {
                List<String> ka = new ArrayList<>(((Map<String, Object>) a).keySet());
                List<String> kb = new ArrayList<>(((Map<String, Object>) b).keySet());
                ka.sort(null);
                kb.sort(null);
                for (int i = 0; i < Math.min(ka.size(), kb.size()); i++) {
                    int c = ka.get(i).compareTo(kb.get(i));
                    if (c == 0) c = compare(((Map<?, ?>) a).get(ka.get(i)), ((Map<?, ?>) b).get(kb.get(i)));
                    if (c != 0) return c;
                }
                return Integer.compare(ka.size(), kb.size());
            }
        }
    }

    static boolean same(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) return compare(a, b) == 0;
        if (a instanceof List && b instanceof List || a instanceof Map && b instanceof Map) return compare(a, b) == 0;
        return Objects.equals(a, b);
    }

    // ---------------------------------------------------------------- reading (store values -> Java)

    static <T> T toObject(Map<String, Object> data, Class<T> type) {
        @SuppressWarnings("unchecked")
        T t = (T) convert(data, type, 0);
        return t;
    }

    @SuppressWarnings("unchecked")
    private static Object convert(Object v, Type type, int depth) {
        if (depth > MAX_DEPTH) throw new IllegalArgumentException("Exceeded maximum depth, possibly a cycle");
        Type[] args = null;
        if (type instanceof WildcardType) type = ((WildcardType) type).getUpperBounds()[0];
        if (type instanceof TypeVariable) type = ((TypeVariable<?>) type).getBounds()[0];
        if (type instanceof GenericArrayType) throw new IllegalArgumentException("Arrays are not supported, use Lists");
        if (type instanceof ParameterizedType) {
            args = ((ParameterizedType) type).getActualTypeArguments();
            type = ((ParameterizedType) type).getRawType();
        }
        Class<?> c = (Class<?>) type;
        if (v == null) return null;
        if (c == Object.class) return copy(v);
        if (c.isPrimitive() || Number.class.isAssignableFrom(c) || c == Boolean.class) return primitive(v, c);
        if (c == String.class) {
            if (v instanceof String) return v;
            throw fail(v, c);
        }
        if (c == Timestamp.class) {
            if (v instanceof Timestamp) return v;
            throw fail(v, c);
        }
        if (c == Date.class) {
            if (v instanceof Timestamp) return ((Timestamp) v).toDate();
            throw fail(v, c);
        }
        if (c == DocumentReference.class) {
            if (v instanceof DocumentReference) return v;
            throw fail(v, c);
        }
        if (c.isEnum()) {
            if (!(v instanceof String)) throw fail(v, c);
            for (Object constant : c.getEnumConstants()) {
                if (enumName((Enum<?>) constant).equals(v)) return constant;
            }
            throw new IllegalArgumentException("Could not find enum value of " + c.getName() + " for value \"" + v + "\"");
        }
        if (c.isArray()) throw new IllegalArgumentException("Arrays are not supported, use Lists");
        Type elem = args != null && args.length > 0 ? args[args.length - 1] : Object.class;
        if (Collection.class.isAssignableFrom(c)) {
            if (!(v instanceof List)) throw fail(v, c);
            Collection<Object> out;
            // Sets are filled here as well, whereas the real mapper deserializes only to List and
            // rejects other collection types.
            if (c.isAssignableFrom(ArrayList.class)) out = new ArrayList<>();
            else if (c.isAssignableFrom(HashSet.class)) out = new HashSet<>();
            else throw new IllegalArgumentException("Unsupported collection type " + c.getName());
            for (Object o : (List<Object>) v) out.add(convert(o, elem, depth + 1));
            return out;
        }
        if (Map.class.isAssignableFrom(c)) {
            if (!(v instanceof Map)) throw fail(v, c);
            Map<String, Object> out;
            if (c.isAssignableFrom(HashMap.class)) out = new HashMap<>();
            else if (c.isAssignableFrom(LinkedHashMap.class)) out = new LinkedHashMap<>();
            else throw new IllegalArgumentException("Unsupported map type " + c.getName());
            for (Map.Entry<String, Object> e : ((Map<String, Object>) v).entrySet()) {
                out.put(e.getKey(), convert(e.getValue(), elem, depth + 1));
            }
            return out;
        }
        if (!(v instanceof Map)) throw fail(v, c);
        return toBean((Map<String, Object>) v, c, depth);
    }

    private static Object primitive(Object v, Class<?> c) {
        if (c == boolean.class || c == Boolean.class) {
            if (v instanceof Boolean) return v;
            throw fail(v, c);
        }
        if (!(v instanceof Number)) throw fail(v, c);
        Number n = (Number) v;
        // intValue wraps out-of-range longs silently, for example 2^32 + 1 gives 1; the real
        // mapper throws for a value outside the int range.
        if (c == int.class || c == Integer.class) return n.intValue();
        if (c == long.class || c == Long.class) return n.longValue();
        if (c == double.class || c == Double.class) return n.doubleValue();
        if (c == float.class || c == Float.class) return n.floatValue();
        // The real mapper refuses to deserialize to short or byte, while this stub narrows the
        // number.
        if (c == short.class || c == Short.class) return n.shortValue();
        if (c == byte.class || c == Byte.class) return n.byteValue();
        if (c == Number.class) return n;
        throw fail(v, c);
    }

    private static IllegalArgumentException fail(Object v, Class<?> c) {
        return new IllegalArgumentException("Failed to convert value of type " + v.getClass().getName() + " to " + c.getName());
    }

    private static Object toBean(Map<String, Object> data, Class<?> c, int depth) {
        Object obj;
        try {
            Constructor<?> ctor = c.getDeclaredConstructor();
            ctor.setAccessible(true);
            obj = ctor.newInstance();
        } catch (NoSuchMethodException e) {
            throw new IllegalArgumentException("Class " + c.getName() + " does not define a no-argument constructor");
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Could not create " + c.getName(), e);
        }
        Bean bean = bean(c);
        for (Map.Entry<String, Object> e : data.entrySet()) {
            Prop p = bean.byWriteName.get(e.getKey());
            // A key with no matching property is skipped silently here, whereas the real mapper
            // logs a warning, or throws when the class asks for that.
            if (p == null || p.excluded) continue;
            try {
                if (p.setter != null) {
                    Object value = convert(e.getValue(), p.setter.getGenericParameterTypes()[0], depth + 1);
                    if (value != null || !p.setter.getParameterTypes()[0].isPrimitive()) p.setter.invoke(obj, value);
                } else if (p.field != null && isPublic(p.field) && !Modifier.isFinal(p.field.getModifiers())) {
                    Object value = convert(e.getValue(), p.field.getGenericType(), depth + 1);
                    if (value != null || !p.field.getType().isPrimitive()) p.field.set(obj, value);
                }
            } catch (ReflectiveOperationException ex) {
                throw new IllegalArgumentException("Could not set property " + e.getKey() + " of " + c.getName(), ex);
            }
        }
        return obj;
    }

    // ---------------------------------------------------------------- bean introspection

    static final class Prop {
        final String javaName;
        Method getter, setter;
        Field field;
        String readName, writeName;
        boolean excluded, serverTimestamp;

        Prop(String javaName) {
            this.javaName = javaName;
        }

        boolean readable() {
            return getter != null || field != null && isPublic(field);
        }
    }

    static final class Bean {
        final List<Prop> props = new ArrayList<>();
        final Map<String, Prop> byWriteName = new HashMap<>();
    }

    private static final Map<Class<?>, Bean> BEANS = new ConcurrentHashMap<>();

    private static Bean bean(Class<?> c) {
        return BEANS.computeIfAbsent(c, Mapper::inspect);
    }

    private static boolean isPublic(Member m) {
        return Modifier.isPublic(m.getModifiers());
    }

    private static Bean inspect(Class<?> c) {
        Map<String, Prop> props = new LinkedHashMap<>();
        for (Method m : c.getMethods()) {
            if (Modifier.isStatic(m.getModifiers()) || m.isBridge() || m.isSynthetic()
                    || m.getDeclaringClass() == Object.class) continue;
            String n = m.getName();
            int params = m.getParameterCount();
            boolean returns = m.getReturnType() != void.class;
            if (params == 0 && returns && n.startsWith("get") && n.length() > 3) {
                props.computeIfAbsent(decap(n.substring(3)), Prop::new).getter = m;
            } else if (params == 0 && n.startsWith("is") && n.length() > 2
                    && (m.getReturnType() == boolean.class || m.getReturnType() == Boolean.class)) {
                props.computeIfAbsent(decap(n.substring(2)), Prop::new).getter = m;
            } else if (params == 1 && n.startsWith("set") && n.length() > 3) {
                Prop p = props.computeIfAbsent(decap(n.substring(3)), Prop::new);
                // Of several one-argument setters with the same name, the first one found is kept
                // here, whereas the real mapper throws on such overloads.
                if (p.setter == null) p.setter = m;
            }
        }
        for (Class<?> k = c; k != null && k != Object.class; k = k.getSuperclass()) {
            for (Field f : k.getDeclaredFields()) {
                int mod = f.getModifiers();
                if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || f.isSynthetic()) continue;
                Prop p = props.get(f.getName());
                if (p == null) {
                    for (Prop q : props.values()) {
                        if (q.getter != null && q.getter.getName().equals(f.getName())) p = q; // Kotlin "isX" property
                    }
                }
                if (p == null && isPublic(f)) props.put(f.getName(), p = new Prop(f.getName()));
                if (p != null && p.field == null) p.field = f;
            }
        }
        Bean bean = new Bean();
        for (Prop p : props.values()) {
            String onGet = name(p.getter), onSet = name(p.setter), onField = name(p.field);
            p.readName = first(onGet, onField, onSet, p.javaName);
            p.writeName = first(onSet, onField, onGet, p.javaName);
            p.excluded = has(p.getter, Exclude.class) || has(p.setter, Exclude.class) || has(p.field, Exclude.class);
            p.serverTimestamp = has(p.getter, ServerTimestamp.class) || has(p.setter, ServerTimestamp.class)
                    || has(p.field, ServerTimestamp.class);
            if (p.excluded) continue;
            bean.props.add(p);
            if (p.setter != null || p.field != null && isPublic(p.field)) bean.byWriteName.put(p.writeName, p);
        }
        return bean;
    }

    private static String name(java.lang.reflect.AnnotatedElement e) {
        PropertyName a = e == null ? null : e.getAnnotation(PropertyName.class);
        return a == null ? null : a.value();
    }

    private static boolean has(java.lang.reflect.AnnotatedElement e, Class<? extends java.lang.annotation.Annotation> a) {
        return e != null && e.isAnnotationPresent(a);
    }

    private static String first(String... names) {
        for (String n : names) if (n != null) return n;
        return null;
    }

    private static String decap(String s) {
        // This keeps a leading run of capitals, so getURLPath maps to "URLPath". The real mapper
        // lowercases the whole leading run and would give "urlpath".
        if (s.length() > 1 && Character.isUpperCase(s.charAt(0)) && Character.isUpperCase(s.charAt(1))) return s;
        return Character.toLowerCase(s.charAt(0)) + s.substring(1);
    }

    private static String enumName(Enum<?> e) {
        try {
            PropertyName a = e.getDeclaringClass().getField(e.name()).getAnnotation(PropertyName.class);
            return a != null ? a.value() : e.name();
        } catch (NoSuchFieldException ex) {
            return e.name();
        }
    }
}
