// Stand-in for ObjectBox 2.9.1 on machines with no served native library (Arm: no objectbox-linux-arm64 is
// served); pom.xml uses it there in place of objectbox-java and objectbox-linux.
package io.objectbox;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BoxStoreBuilder {
    final List<EntityInfo<?>> entities = new ArrayList<>();
    File directory;

    /** The model is not kept (see ModelBuilder). */
    public BoxStoreBuilder(byte[] model) {
    }

    public BoxStoreBuilder entity(EntityInfo<?> entityInfo) {
        entities.add(entityInfo);
        return this;
    }

    /** The store's files go to the app's files dir, under objectbox/objectbox. */
    public BoxStoreBuilder androidContext(Context context) {
        directory = new File(context.getFilesDir(), "objectbox/objectbox");
        return this;
    }

    public BoxStore build() {
        return new BoxStore(this);
    }
}
