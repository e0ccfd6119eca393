// Stand-in for ObjectBox 2.9.1 on machines with no served native library (Arm: no objectbox-linux-arm64 is
// served); pom.xml uses it there in place of objectbox-java and objectbox-linux.
package io.objectbox.query;

import java.util.Comparator;
import java.util.Map;
import java.util.function.Predicate;

import io.objectbox.Box;
import io.objectbox.Property;

/** Conditions are ANDed; string equality ignores case, as ObjectBox 2.x does by default. A row without the value matches none. */
public class QueryBuilder<T> {
    private final Box<T> box;
    private Predicate<Map.Entry<Long, Map<Integer, Object>>> condition = row -> true;
    private Comparator<Map.Entry<Long, Map<Integer, Object>>> order;

    public QueryBuilder(Box<T> box) {
        this.box = box;
    }

    public QueryBuilder<T> equal(Property<T> property, String value) {
        return where(row -> Box.value(row, property) != null && ((String) Box.value(row, property)).equalsIgnoreCase(value));
    }

    public QueryBuilder<T> notEqual(Property<T> property, String value) {
        return where(row -> Box.value(row, property) != null && !((String) Box.value(row, property)).equalsIgnoreCase(value));
    }

    public QueryBuilder<T> equal(Property<T> property, long value) {
        return where(row -> Box.value(row, property) != null && ((Number) Box.value(row, property)).longValue() == value);
    }

    public QueryBuilder<T> orderDesc(Property<T> property) {
        Comparator<Map.Entry<Long, Map<Integer, Object>>> byValue = Comparator.comparing(
                row -> (Comparable) Box.value(row, property), Comparator.nullsFirst(Comparator.naturalOrder()));
        order = byValue.reversed();
        return this;
    }

    public Query<T> build() {
        return new Query<>(box, condition, order);
    }

    private QueryBuilder<T> where(Predicate<Map.Entry<Long, Map<Integer, Object>>> test) {
        condition = condition.and(test);
        return this;
    }
}
