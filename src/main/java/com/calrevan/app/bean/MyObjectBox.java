/*
 * Sets up the ObjectBox store for seven entities: builder registers each entity's info class with
 * a BoxStoreBuilder that holds the binary model from getModel, and getModel runs one buildEntity
 * method per entity on a shared ModelBuilder. Every entity and property carries a numeric id plus
 * a long uid, and the ids must stay in step with the info classes such as LrcInfo_. Each
 * lastEntityId and lastPropertyId call repeats the id and uid of the highest one in use. builder
 * returns the builder unfinished, so the caller still has to build the store.
 */
package com.calrevan.app.bean;

import io.objectbox.BoxStoreBuilder;
import io.objectbox.ModelBuilder;

public class MyObjectBox {

    public static BoxStoreBuilder builder() {
        // The model bytes are built first and passed to the constructor; the entity calls then
        // attach the Java-side info for the same seven entities, one per buildEntity method in
        // getModel.
        BoxStoreBuilder builder = new BoxStoreBuilder(getModel());
        builder.entity(WifiPwdInfo_.__INSTANCE);
        builder.entity(SearchHistory_.__INSTANCE);
        builder.entity(AudioDraftInfo_.__INSTANCE);//音频草稿
        builder.entity(TranslateResultInfo_.__INSTANCE);
        builder.entity(UnreadChatMsgInfo_.__INSTANCE);//未读消息
        builder.entity(LrcInfo_.__INSTANCE);//歌词信息
        builder.entity(BgmInfo_.__INSTANCE);//bgm信息
        return builder;
    }

    private static byte[] getModel() {
        ModelBuilder modelBuilder = new ModelBuilder();
        // Repeats the id 7 and uid that buildEntityAudioDraftInfo gives AudioDraftInfo, the
        // highest entity id in this model.
        modelBuilder.lastEntityId(7, 8353076806984491211L);
        // None of the entity builders below declares an index or a relation.
        modelBuilder.lastIndexId(0, 0L);
        modelBuilder.lastRelationId(0, 0L);
        // Each call adds one entity and closes it with entityDone before the next starts; the
        // order here is not the order of the entity ids, which run 3, 2, 7, 1, 4, 6, 5.
        buildEntityWifiPwdInfo(modelBuilder);
        buildEntitySearchHistory(modelBuilder);
        buildEntityAudioDraftInfo(modelBuilder);
        buildEntityTranslateResultInfo(modelBuilder);
        buildEntityUnreadChatMsgInfo(modelBuilder);
        buildEntityLrcInfo(modelBuilder);
        buildEntityBgmInfo(modelBuilder);
        // Serialises the finished model into the byte array BoxStoreBuilder takes.
        return modelBuilder.build();
    }

    private static void buildEntityWifiPwdInfo(ModelBuilder modelBuilder) {
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("WifiPwdInfo");
        // Entity id 3 with its uid; lastPropertyId repeats the id and uid of pwd, the highest
        // property id of this entity.
        entityBuilder.id(3, 5656637679965959259L).lastPropertyId(3, 1696918440547621357L);
        entityBuilder.flags(1);
        // Type code 6 is the one LrcInfo_ pairs with the long dbID and 9 the one it pairs with
        // String columns; flags 1 appears only on the first property of each entity.
        entityBuilder.property("id", 6)
                .id(1, 1903285506928161248L)
                .flags(1);
        entityBuilder.property("ssid", 9)
                .id(2, 3934074449740613228L);
        entityBuilder.property("pwd", 9)
                .id(3, 1696918440547621357L);
        entityBuilder.entityDone();
    }

    private static void buildEntitySearchHistory(ModelBuilder modelBuilder) {
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("SearchHistory");
        entityBuilder.id(2, 438234248880103199L).lastPropertyId(3, 1484798670185301023L);
        entityBuilder.flags(1);
        entityBuilder.property("id", 6)
                .id(1, 4066863871299650284L)
                .flags(1);
        entityBuilder.property("content", 9)
                .id(2, 8938771196816972674L);
        // lastUseTimeMillion is a long field of SearchHistory, matching code 6; flags 4 appear
        // only here, on AudioDraftInfo type and on BgmInfo bgmStartTime, the three properties that
        // are neither ids nor of code 9.
        entityBuilder.property("lastUseTimeMillion", 6)
                .id(3, 1484798670185301023L)
                .flags(4);
        entityBuilder.entityDone();
    }

    private static void buildEntityAudioDraftInfo(ModelBuilder modelBuilder) {
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("AudioDraftInfo");
        // Id 7 is the highest entity id, so this uid reappears in getModel's lastEntityId call;
        // lastPropertyId 6 names type.
        entityBuilder.id(7, 8353076806984491211L).lastPropertyId(6, 6349430217051065140L);
        entityBuilder.flags(1);
        entityBuilder.property("id", 6)
                .id(1, 2381738813019765201L)
                .flags(1);
        entityBuilder.property("audioFilePath", 9)
                .id(2, 6570995314661583909L);
        entityBuilder.property("bgmId", 9)
                .id(3, 4276231929929215154L);
        entityBuilder.property("lrcId", 9)
                .id(4, 2890537216359450644L);
        entityBuilder.property("lrcStr", 9)
                .id(5, 4116480487323848336L);
        entityBuilder.property("type", 5)
                .id(6, 6349430217051065140L)
                .flags(4);
        entityBuilder.entityDone();
    }

    private static void buildEntityTranslateResultInfo(ModelBuilder modelBuilder) {
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("TranslateResultInfo");
        // TranslateResultInfo holds entity id 1, the lowest; lastPropertyId names filePath, id 4.
        entityBuilder.id(1, 9100205848884684748L).lastPropertyId(4, 4847548193786386822L);
        entityBuilder.flags(1);
        entityBuilder.property("id", 6)
                .id(1, 895845284919390641L)
                .flags(1);
        entityBuilder.property("voiceUrl", 9)
                .id(2, 7087545072389607125L);
        entityBuilder.property("translatedText", 9)
                .id(3, 8810750401226745410L);
        entityBuilder.property("filePath", 9)
                .id(4, 4847548193786386822L);
        entityBuilder.entityDone();
    }

    private static void buildEntityUnreadChatMsgInfo(ModelBuilder modelBuilder) {
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("UnreadChatMsgInfo");
        entityBuilder.id(4, 4393722162909938055L).lastPropertyId(4, 1408137218437649067L);
        entityBuilder.flags(1);
        entityBuilder.property("id", 6)
                .id(1, 6380618597706694760L)
                .flags(1);
        entityBuilder.property("device_pid", 9)
                .id(2, 8511577037487825659L);
        // Property id 3 is not used by this entity, so msgid's 4 is both its id and the
        // lastPropertyId above.
        entityBuilder.property("msgid", 9)
                .id(4, 1408137218437649067L);
        entityBuilder.entityDone();
    }

    private static void buildEntityLrcInfo(ModelBuilder modelBuilder) {
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("LrcInfo");
        // Entity id 6 and property ids 1 to 16 are the ones LrcInfo_ declares in __ENTITY_ID and
        // each Property's third argument; a renumbered or added property needs the same change
        // there, and an added one also needs a slot in LrcInfoCursor.put.
        entityBuilder.id(6, 5807205449122668319L).lastPropertyId(16, 4239789725617677386L);
        entityBuilder.flags(1);
        // dbID, not the String id below, is this entity's key property.
        entityBuilder.property("dbID", 6)
                .id(1, 435383738040964264L)
                .flags(1);
        entityBuilder.property("id", 9)
                .id(2, 1243386327678852813L);
        entityBuilder.property("type", 9)
                .id(3, 8370575389084338804L);
        entityBuilder.property("bitrate", 9)
                .id(4, 8716435854821744093L);
        entityBuilder.property("filesize", 9)
                .id(5, 3242807395477482181L);
        entityBuilder.property("title", 9)
                .id(6, 575314958598511597L);
        entityBuilder.property("author", 9)
                .id(7, 3934179646541694703L);
        entityBuilder.property("duration", 9)
                .id(8, 530518170597524328L);
        entityBuilder.property("music_url", 9)
                .id(9, 1775214142654589562L);
        entityBuilder.property("lrc_url", 9)
                .id(10, 84906612352123485L);
        entityBuilder.property("picture_url", 9)
                .id(11, 1493902953433947698L);
        entityBuilder.property("lrc_content", 9)
                .id(12, 8479951785957182654L);
        entityBuilder.property("updated_at", 9)
                .id(13, 6051839679259220013L);
        entityBuilder.property("lyricist", 9)
                .id(14, 1292098959434487276L);
        entityBuilder.property("composer", 9)
                .id(15, 5895017278669798440L);
        entityBuilder.property("original_author", 9)
                .id(16, 4239789725617677386L);
        entityBuilder.entityDone();
    }

    private static void buildEntityBgmInfo(ModelBuilder modelBuilder) {
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("BgmInfo");
        // lastPropertyId is 14 and names dbId, the highest property id here.
        entityBuilder.id(5, 3000899922595820840L).lastPropertyId(14, 8687129913277823823L);
        entityBuilder.flags(1);
        // The key property dbId carries id 14, not 1, while the other properties run from 2 to 13;
        // property id 1 is not used by this entity.
        entityBuilder.property("dbId", 6)
                .id(14, 8687129913277823823L)
                .flags(1);
        entityBuilder.property("id", 9)
                .id(2, 98071035619079687L);
        entityBuilder.property("type", 9)
                .id(3, 3877071201079917655L);
        entityBuilder.property("bitrate", 9)
                .id(4, 9054313407198931398L);
        entityBuilder.property("filesize", 9)
                .id(5, 291720112376654074L);
        entityBuilder.property("title", 9)
                .id(6, 8660592261404994600L);
        entityBuilder.property("author", 9)
                .id(7, 5029298589322531537L);
        entityBuilder.property("duration", 9)
                .id(8, 574786866419924717L);
        entityBuilder.property("music_url", 9)
                .id(9, 7600046117225915051L);
        entityBuilder.property("story_url", 9)
                .id(10, 5605123590069044547L);
        entityBuilder.property("picture_url", 9)
                .id(11, 1668404881501583968L);
        entityBuilder.property("updated_at", 9)
                .id(12, 5885995779888311370L);
        entityBuilder.property("bgmStartTime", 5)
                .id(13, 779861029765473513L)
                .flags(4);
        entityBuilder.entityDone();
    }

}
