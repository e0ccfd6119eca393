/*
 * Builds the ObjectBox store model, which holds the single entity TranslateResultInfo, and returns
 * a store builder registered with that entity's metadata.
 */
package com.zenlavex.rocket.bean;

import io.objectbox.BoxStoreBuilder;
import io.objectbox.ModelBuilder;

public class MyObjectBox {
    /**
     * The model bytes are built first and handed to the builder, and the entity registered next
     * must match that model entry by name and ids.
     */
    public static io.objectbox.BoxStoreBuilder builder() {
        BoxStoreBuilder builder = new io.objectbox.BoxStoreBuilder(getModel());
        builder.entity(TranslateResultInfo_.__INSTANCE);
        return builder;
    }

    private static byte[] getModel() {
        io.objectbox.ModelBuilder modelBuilder = new io.objectbox.ModelBuilder();
        // Entity id 1 and its uid must equal those set in buildEntityTranslateResultInfo. The
        // index and relation ids stay 0 because none exist.
        modelBuilder.lastEntityId(1, 9100205848884684748L);
        modelBuilder.lastIndexId(0, 0L);
        modelBuilder.lastRelationId(0, 0L);
        buildEntityTranslateResultInfo(modelBuilder);
        return modelBuilder.build();
    }

    private static void buildEntityTranslateResultInfo(io.objectbox.ModelBuilder modelBuilder) {
        io.objectbox.ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("TranslateResultInfo");
        // lastPropertyId repeats the id and uid of filePath, the highest of the four properties,
        // and the ids 1 to 4 below must match TranslateResultInfo_.
        entityBuilder.id(1, 9100205848884684748L).lastPropertyId(4, 4847548193786386822L);
        entityBuilder.flags(1);
        entityBuilder.property("id", 6).id(1, 895845284919390641L).flags(1);
        entityBuilder.property("voiceUrl", 9).id(2, 7087545072389607125L);
        entityBuilder.property("translatedText", 9).id(3, 8810750401226745410L);
        entityBuilder.property("filePath", 9).id(4, 4847548193786386822L);
        entityBuilder.entityDone();
    }
}
