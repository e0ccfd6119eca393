// Stand-in for ObjectBox 2.9.1 on machines with no served native library (Arm: no objectbox-linux-arm64 is
// served); pom.xml uses it there in place of objectbox-java and objectbox-linux.
package io.objectbox;

import java.nio.charset.StandardCharsets;

/** The store's model as text lines, one per entity and property; the stand-in keeps rows by property id. */
public class ModelBuilder {
    private final StringBuilder model = new StringBuilder();

    public void lastEntityId(int id, long uid) {
        model.append("lastEntity ").append(id).append(' ').append(uid).append('\n');
    }

    public void lastIndexId(int id, long uid) {
        model.append("lastIndex ").append(id).append(' ').append(uid).append('\n');
    }

    public void lastRelationId(int id, long uid) {
        model.append("lastRelation ").append(id).append(' ').append(uid).append('\n');
    }

    public EntityBuilder entity(String name) {
        model.append("entity ").append(name).append('\n');
        return new EntityBuilder();
    }

    public byte[] build() {
        return model.toString().getBytes(StandardCharsets.UTF_8);
    }

    public class EntityBuilder {
        public EntityBuilder id(int id, long uid) {
            model.append(" id ").append(id).append(' ').append(uid).append('\n');
            return this;
        }

        public EntityBuilder lastPropertyId(int id, long uid) {
            model.append(" lastProperty ").append(id).append(' ').append(uid).append('\n');
            return this;
        }

        public EntityBuilder flags(int flags) {
            model.append(" flags ").append(flags).append('\n');
            return this;
        }

        public PropertyBuilder property(String name, int type) {
            model.append(" property ").append(name).append(' ').append(type).append('\n');
            return new PropertyBuilder();
        }

        public void entityDone() {
            model.append("end\n");
        }
    }

    public class PropertyBuilder {
        public PropertyBuilder id(int id, long uid) {
            model.append("  id ").append(id).append(' ').append(uid).append('\n');
            return this;
        }

        public PropertyBuilder flags(int flags) {
            model.append("  flags ").append(flags).append('\n');
            return this;
        }
    }
}
