/*
 * Writes SearchHistory objects to ObjectBox in a single collect call and copies the returned id
 * back to the object; its Factory makes cursors for the store, and property ids come from
 * SearchHistory_.
 */
package com.calrevan.app.bean;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;

/**
 * Cursor for SearchHistory.
 */
public final class SearchHistoryCursor extends Cursor<SearchHistory> {
  private static final SearchHistory_.SearchHistoryIdGetter ID_GETTER = SearchHistory_.__ID_GETTER;


  private final static int __ID_content = SearchHistory_.content.id;
  private final static int __ID_lastUseTimeMillion = SearchHistory_.lastUseTimeMillion.id;

  public SearchHistoryCursor(Transaction tx, long cursorHandle, BoxStore boxStore) {
    super(tx, cursorHandle, SearchHistory_.__INSTANCE, boxStore);
  }

  // ObjectBox的put是增加或者更新数据的意思

  @Override
  public final long getId(SearchHistory entity) {
    return ID_GETTER.getId(entity);
  }

  @Override
  public final long put(SearchHistory entity) {
    String content = entity.content;
    // A null content gets slot id 0 and is not written, while lastUseTimeMillion is a primitive
    // and always goes in under its own id.
    int __id1 = content != null ? __ID_content : 0;
    // FIRST and COMPLETE together open and finish the put in one call, since one string and one
    // long fit a single call; an entity.id of 0 makes it an insert.
    long __assignedId = collect313311(cursor, entity.id, PUT_FLAG_FIRST | PUT_FLAG_COMPLETE, __id1, content, 0, null, 0, null, 0, null,
            __ID_lastUseTimeMillion, entity.lastUseTimeMillion, 0, 0L, 0, 0L, 0, 0, 0, 0, 0, 0, 0, 0.0F, 0, 0.0);
    entity.id = __assignedId;
    return __assignedId;
  }

  /**
   * @internal
   */
  @Internal
  static final class Factory implements CursorFactory<SearchHistory> {
    @Override
    public Cursor<SearchHistory> createCursor(Transaction tx, long cursorHandle, BoxStore boxStoreForEntities) {
      return new SearchHistoryCursor(tx, cursorHandle, boxStoreForEntities);
    }
  }
}
