// Stand-in for ObjectBox 2.9.1 on machines with no served native library (Arm: no objectbox-linux-arm64 is
// served); pom.xml uses it there in place of objectbox-java and objectbox-linux.
package io.objectbox;

import java.util.HashMap;
import java.util.Map;

/** One box per registered entity; each box keeps its rows in memory and in a file of the store's directory. */
public class BoxStore {
    private final Map<Class<?>, Box<?>> boxes = new HashMap<>();

    BoxStore(BoxStoreBuilder builder) {
        for (EntityInfo<?> info : builder.entities) {
            boxes.put(info.getEntityClass(), new Box<>(this, info, builder.directory));
        }
    }

    @SuppressWarnings("unchecked")
    public <T> Box<T> boxFor(Class<T> entityClass) {
        Box<T> box = (Box<T>) boxes.get(entityClass);
        if (box == null) throw new IllegalArgumentException(entityClass + " is not a known entity");
        return box;
    }

    public void removeAllObjects() {
        for (Box<?> box : boxes.values()) {
            box.removeAll();
        }
    }
}
