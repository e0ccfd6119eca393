// Stand-in for ObjectBox 2.9.1 on machines with no served native library (Arm: no objectbox-linux-arm64 is
// served); pom.xml uses it there in place of objectbox-java and objectbox-linux.
package io.objectbox.query;

import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import io.objectbox.Box;

public class Query<T> {
    private final Box<T> box;
    private final Predicate<Map.Entry<Long, Map<Integer, Object>>> condition;
    private final Comparator<Map.Entry<Long, Map<Integer, Object>>> order;

    Query(Box<T> box, Predicate<Map.Entry<Long, Map<Integer, Object>>> condition,
          Comparator<Map.Entry<Long, Map<Integer, Object>>> order) {
        this.box = box;
        this.condition = condition;
        this.order = order;
    }

    public List<T> find() {
        return box.select(condition, order, 0, 0);
    }

    public List<T> find(long offset, long limit) {
        return box.select(condition, order, offset, limit);
    }

    public T findFirst() {
        List<T> first = box.select(condition, order, 0, 1);
        return first.isEmpty() ? null : first.get(0);
    }

    /** A query here only reads the box's rows, so it holds nothing to release. */
    public void close() {
    }
}
