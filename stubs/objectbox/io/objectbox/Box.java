// Stand-in for ObjectBox 2.9.1 on machines with no served native library (Arm: no objectbox-linux-arm64 is
// served); pom.xml uses it there in place of objectbox-java and objectbox-linux.
package io.objectbox;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Predicate;

import io.objectbox.query.QueryBuilder;

/** The rows of one entity by id, each a map of property id to value; every change is written to the box's file. */
public class Box<T> {
    private static final AtomicLong HANDLES = new AtomicLong();

    private final BoxStore store;
    private final EntityInfo<T> info;
    private final File file;
    private TreeMap<Long, Map<Integer, Object>> rows = new TreeMap<>();
    private long lastId;

    @SuppressWarnings("unchecked")
    Box(BoxStore store, EntityInfo<T> info, File directory) {
        this.store = store;
        this.info = info;
        this.file = directory == null ? null : new File(directory, info.getDbName() + ".rows");
        if (file != null && file.isFile()) {
            try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
                lastId = in.readLong();
                rows = (TreeMap<Long, Map<Integer, Object>>) in.readObject();
            } catch (IOException | ClassNotFoundException e) {
                throw new IllegalStateException("cannot read " + file, e);
            }
        }
    }

    public synchronized long put(T entity) {
        Cursor<T> cursor = info.getCursorFactory().createCursor(new Transaction(), HANDLES.incrementAndGet(), store);
        try {
            return cursor.put(entity);
        } finally {
            cursor.close();
        }
    }

    /** Called by the cursor's completing collect call. */
    synchronized long write(long id, Map<Integer, Object> row) {
        if (id == 0) id = lastId + 1;
        lastId = Math.max(lastId, id);
        rows.put(id, row);
        save();
        return id;
    }

    public synchronized List<T> getAll() {
        return select(row -> true, null, 0, 0);
    }

    public synchronized long count() {
        return rows.size();
    }

    public synchronized void remove(T entity) {
        rows.remove(info.getIdGetter().getId(entity));
        save();
    }

    public synchronized void remove(Collection<T> entities) {
        for (T entity : entities) {
            rows.remove(info.getIdGetter().getId(entity));
        }
        save();
    }

    public synchronized void removeAll() {
        rows.clear();
        save();
    }

    public QueryBuilder<T> query() {
        return new QueryBuilder<>(this);
    }

    /** A property's value in a row (the id property's is the row's id). */
    public static Object value(Map.Entry<Long, Map<Integer, Object>> row, Property<?> property) {
        return property.isId ? row.getKey() : row.getValue().get(property.id);
    }

    /** The matching rows in id order, or in {@code order} when given, from {@code offset}; limit 0: all. */
    public synchronized List<T> select(Predicate<Map.Entry<Long, Map<Integer, Object>>> condition,
                                       Comparator<Map.Entry<Long, Map<Integer, Object>>> order, long offset, long limit) {
        List<Map.Entry<Long, Map<Integer, Object>>> hits = new ArrayList<>();
        for (Map.Entry<Long, Map<Integer, Object>> row : rows.entrySet()) {
            if (condition.test(row)) hits.add(row);
        }
        if (order != null) hits.sort(order);
        List<T> result = new ArrayList<>();
        for (int i = (int) offset; i < hits.size() && (limit == 0 || result.size() < limit); i++) {
            result.add(entity(hits.get(i)));
        }
        return result;
    }

    private T entity(Map.Entry<Long, Map<Integer, Object>> row) {
        try {
            T entity = info.getEntityClass().getDeclaredConstructor().newInstance();
            for (Property<T> property : info.getAllProperties()) {
                Object v = value(row, property);
                if (v == null) continue;
                Field field = info.getEntityClass().getDeclaredField(property.name);
                field.setAccessible(true);
                if (property.type == int.class) field.setInt(entity, ((Number) v).intValue());
                else if (property.type == long.class) field.setLong(entity, ((Number) v).longValue());
                else field.set(entity, v);
            }
            return entity;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot read a " + info.getEntityName(), e);
        }
    }

    private void save() {
        if (file == null) return;
        file.getParentFile().mkdirs();
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.writeLong(lastId);
            out.writeObject(rows);
        } catch (IOException e) {
            throw new IllegalStateException("cannot write " + file, e);
        }
    }
}
