// Stand-in for ObjectBox 2.9.1 on machines with no served native library (Arm: no objectbox-linux-arm64 is
// served); pom.xml uses it there in place of objectbox-java and objectbox-linux.
package io.objectbox;

/**
 * The generated model's ids and uids are not kept: each box stores its rows by the property ids of the
 * EntityInfo it is built from, which carry the same ids.
 */
public class ModelBuilder {
    public void lastEntityId(int id, long uid) {
    }

    public void lastIndexId(int id, long uid) {
    }

    public void lastRelationId(int id, long uid) {
    }

    public EntityBuilder entity(String name) {
        return new EntityBuilder();
    }

    public byte[] build() {
        return new byte[0];
    }

    public static class EntityBuilder {
        public EntityBuilder id(int id, long uid) {
            return this;
        }

        public EntityBuilder lastPropertyId(int id, long uid) {
            return this;
        }

        public EntityBuilder flags(int flags) {
            return this;
        }

        public PropertyBuilder property(String name, int type) {
            return new PropertyBuilder();
        }

        public void entityDone() {
        }
    }

    public static class PropertyBuilder {
        public PropertyBuilder id(int id, long uid) {
            return this;
        }

        public PropertyBuilder flags(int flags) {
            return this;
        }
    }
}
