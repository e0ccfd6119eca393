/*
 * Writes LrcInfo objects into the ObjectBox store: put reads the fifteen String fields, hands them
 * to the native cursor in four chained collect calls, and stores the id it gets back in dbID.
 * Property ids and the id getter come from LrcInfo_, which also holds the Factory the store uses
 * to make these cursors for a transaction.
 */
package com.calrevan.app.bean;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;

/**
 * Cursor for LrcInfo.
 */
public final class LrcInfoCursor extends Cursor<LrcInfo> {
  /**
   * Reads dbID, the field LrcInfo_ marks as the id property.
   */
  private static final LrcInfo_.LrcInfoIdGetter ID_GETTER = LrcInfo_.__ID_GETTER;


  /**
   * Cached property ids, 2 through 16 here, taken from the third argument of each Property in
   * LrcInfo_; put sends each one beside its value so the store knows which column the value
   * belongs to.
   */
  private final static int __ID_id = LrcInfo_.id.id;
  private final static int __ID_type = LrcInfo_.type.id;
  private final static int __ID_bitrate = LrcInfo_.bitrate.id;
  private final static int __ID_filesize = LrcInfo_.filesize.id;
  private final static int __ID_title = LrcInfo_.title.id;
  private final static int __ID_author = LrcInfo_.author.id;
  private final static int __ID_duration = LrcInfo_.duration.id;
  private final static int __ID_music_url = LrcInfo_.music_url.id;
  private final static int __ID_lrc_url = LrcInfo_.lrc_url.id;
  private final static int __ID_picture_url = LrcInfo_.picture_url.id;
  private final static int __ID_lrc_content = LrcInfo_.lrc_content.id;
  private final static int __ID_updated_at = LrcInfo_.updated_at.id;
  private final static int __ID_lyricist = LrcInfo_.lyricist.id;
  private final static int __ID_composer = LrcInfo_.composer.id;
  private final static int __ID_original_author = LrcInfo_.original_author.id;

  public LrcInfoCursor(Transaction tx, long cursorHandle, BoxStore boxStore) {
    super(tx, cursorHandle, LrcInfo_.__INSTANCE, boxStore);
  }

  // ObjectBox的put是增加或者更新数据的意思

  @Override
  public final long getId(LrcInfo entity) {
    return ID_GETTER.getId(entity);
  }

  @Override
  public final long put(LrcInfo entity) {
    String id = entity.id;
    // A null field gets slot id 0 instead of its property id, so the collect call leaves that
    // column out; the same 0 fills the unused slots of the last call.
    int __id = id != null ? __ID_id : 0;
    String type = entity.type;
    int __type = type != null ? __ID_type : 0;
    String bitrate = entity.bitrate;
    int __bitrate = bitrate != null ? __ID_bitrate : 0;
    String filesize = entity.filesize;
    int __filesize = filesize != null ? __ID_filesize : 0;
    // First of four calls: PUT_FLAG_FIRST opens the put, and the id argument is 0 because only the
    // final call carries the object id.
    collect400000(cursor, 0, PUT_FLAG_FIRST, __id, id, __type, type, __bitrate, bitrate, __filesize, filesize);
    String title = entity.title;
    int __title = title != null ? __ID_title : 0;
    String author = entity.author;
    int __author = author != null ? __ID_author : 0;
    String duration = entity.duration;
    int __duration = duration != null ? __ID_duration : 0;
    String music_url = entity.music_url;
    int __music_url = music_url != null ? __ID_music_url : 0;
    // Each call has room for four strings, so fifteen fields take four calls (4, 4, 4 and 3);
    // middle calls pass no flag and add to the same pending put.
    collect400000(cursor, 0, 0, __title, title, __author, author, __duration, duration, __music_url, music_url);
    String lrc_url = entity.lrc_url;
    int __lrc_url = lrc_url != null ? __ID_lrc_url : 0;
    String picture_url = entity.picture_url;
    int __picture_url = picture_url != null ? __ID_picture_url : 0;
    String lrc_content = entity.lrc_content;
    int __lrc_content = lrc_content != null ? __ID_lrc_content : 0;
    String updated_at = entity.updated_at;
    int __updated_at = updated_at != null ? __ID_updated_at : 0;
    collect400000(cursor, 0, 0, __lrc_url, lrc_url, __picture_url, picture_url, __lrc_content, lrc_content, __updated_at, updated_at);
    String lyricist = entity.lyricist;
    int __lyricist = lyricist != null ? __ID_lyricist : 0;
    String composer = entity.composer;
    int __composer = composer != null ? __ID_composer : 0;
    String original_author = entity.original_author;
    int __original_author = original_author != null ? __ID_original_author : 0;
    // PUT_FLAG_COMPLETE ends the put with the last three strings; passing entity.dbID makes this
    // an insert when it is 0 and an update of that row otherwise, and the return value is the
    // row's id in the store.
    long __assignedDbId = collect313311(cursor, entity.dbID, PUT_FLAG_COMPLETE,
        __lyricist, lyricist, __composer, composer, __original_author, original_author, 0, null, 0, 0L, 0, 0L, 0, 0L, 0, 0, 0, 0, 0, 0, 0, 0.0F, 0, 0.0);
    // Written back so a later put of the same object updates the row instead of adding another.
    entity.dbID = __assignedDbId;
    return __assignedDbId;
  }

  /**
   * @internal
   */
  @Internal
  static final class Factory implements CursorFactory<LrcInfo> {
    @Override
    public Cursor<LrcInfo> createCursor(Transaction tx, long cursorHandle, BoxStore boxStoreForEntities) {
      // Wraps the native handle; the single Factory instance is the one LrcInfo_.__CURSOR_FACTORY
      // holds.
      return new LrcInfoCursor(tx, cursorHandle, boxStoreForEntities);
    }
  }
}
