/*
 * Persists upload records as rows of the UploadFile table and reads them back, turning each
 * non-text field into a string column through a converter object on the way in and back through
 * the same converter on the way out. The constructor builds four statement adapters for
 * replace-insert, ignore-insert, delete by storage reference and update by storage reference; each
 * write method runs one adapter call inside its own transaction. The read methods bind their
 * arguments on the calling thread, then run the query inside CoroutinesRoom.execute and map each
 * row with entityFromCursor. Every data method takes a Continuation and hands its work to
 * CoroutinesRoom.execute, which delivers the result to that continuation.
 */
package com.seltafen.repository.db.dao;

import android.database.Cursor;
import android.net.Uri;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.seltafen.fitness.support.common.ContentType;
import com.seltafen.fitness.support.common.FileSource;
import com.seltafen.fitness.support.common.ProgressImageType;
import com.seltafen.fitness.support.common.UploadState;
import com.seltafen.repository.db.entities.UploadFile;
import com.seltafen.repository.db.typeConverters.ContentTypeConverter;
import com.seltafen.repository.db.typeConverters.FileSourceConverter;
import com.seltafen.repository.db.typeConverters.ProgressImageTypeConverter;
import com.seltafen.repository.db.typeConverters.StorageReferenceConverter;
import com.seltafen.repository.db.typeConverters.UploadStateConverter;
import com.seltafen.repository.db.typeConverters.UriTypeConverter;
import com.google.firebase.storage.StorageReference;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * One database handle, four adapters and six converter instances make up all the state; the
 * converters are shared by every adapter and query, so the string a converter writes must be one
 * its inverse method can read back.
 */
@SuppressWarnings("unchecked")
public final class UploadFileDao_Impl extends UploadFileDao {
  /**
   * Used both to build the adapters and to open transactions and run queries.
   */
  private final RoomDatabase db;

  /**
   * On a uniqueness conflict, SQLite's OR REPLACE removes the clashing row before inserting, so
   * callers get overwrite semantics rather than an exception.
   */
  private final EntityInsertionAdapter insertionAdapter;

  /**
   * OR IGNORE skips a conflicting row without error, so the existing row is kept unchanged.
   */
  private final EntityInsertionAdapter insertIgnoreAdapter;

  /**
   * Matches rows only by the stored storage reference string; every other field of the passed
   * entity is ignored.
   */
  private final EntityDeletionOrUpdateAdapter deletionAdapter;

  /**
   * Rewrites every column of the row whose storage reference matches the entity's own.
   */
  private final EntityDeletionOrUpdateAdapter updateAdapter;

  /**
   * Each converter maps one field type to a string column; a null result is stored as SQL NULL by
   * every bind step.
   */
  private final StorageReferenceConverter storageReferenceConverter = new StorageReferenceConverter();

  private final UriTypeConverter uriTypeConverter = new UriTypeConverter();

  private final UploadStateConverter uploadStateConverter = new UploadStateConverter();

  private final FileSourceConverter fileSourceConverter = new FileSourceConverter();

  private final ContentTypeConverter contentTypeConverter = new ContentTypeConverter();

  private final ProgressImageTypeConverter progressImageTypeConverter = new ProgressImageTypeConverter();

  public UploadFileDao_Impl(RoomDatabase db) {
    this.db = db;
    // Bind indexes 1 to 8 follow the column order in the INSERT text; reordering either side
    // without the other would store values in the wrong columns.
    this.insertionAdapter = new EntityInsertionAdapter<UploadFile>(db) {
      public String createQuery() {
        return "INSERT OR REPLACE INTO `UploadFile`(`fileStorageReference`,`fileUri`,`uploadState`,`fileSource`,`contentType`,`progressImageType`,`date`,`userDocId`) VALUES (?,?,?,?,?,?,?,?)";
      }

      public void bind(SupportSQLiteStatement stmt, UploadFile value) {
        String _tmp;
        // The storage reference is stored as its converted string, and a null from the converter
        // becomes NULL instead of a bindString call with null.
        _tmp = storageReferenceConverter.storageReferenceToString(value.getFileStorageReference());
        if (_tmp == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, _tmp);
        }
        String _tmp_1;
        _tmp_1 = uriTypeConverter.uriToStringTye(value.getFileUri());
        if (_tmp_1 == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, _tmp_1);
        }
        String _tmp_2;
        _tmp_2 = uploadStateConverter.uploadStateToString(value.getUploadState());
        if (_tmp_2 == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, _tmp_2);
        }
        String _tmp_3;
        _tmp_3 = fileSourceConverter.fileSourceToString(value.getFileSource());
        if (_tmp_3 == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, _tmp_3);
        }
        String _tmp_4;
        _tmp_4 = contentTypeConverter.contentTypeToString(value.getContentType());
        if (_tmp_4 == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, _tmp_4);
        }
        String _tmp_5;
        _tmp_5 = progressImageTypeConverter.progressImageTypeToString(value.getProgressImageType());
        if (_tmp_5 == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, _tmp_5);
        }
        // Date and userDocId are already strings, so they are bound as they are, with null mapped
        // to NULL.
        if (value.getDate() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getDate());
        }
        if (value.getUserDocId() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getUserDocId());
        }
      }
    };
    // Binds exactly as the replace adapter does; only the conflict clause differs, so a new column
    // must be added to both.
    this.insertIgnoreAdapter = new EntityInsertionAdapter<UploadFile>(db) {
      public String createQuery() {
        return "INSERT OR IGNORE INTO `UploadFile`(`fileStorageReference`,`fileUri`,`uploadState`,`fileSource`,`contentType`,`progressImageType`,`date`,`userDocId`) VALUES (?,?,?,?,?,?,?,?)";
      }

      public void bind(SupportSQLiteStatement stmt, UploadFile value) {
        String _tmp;
        _tmp = storageReferenceConverter.storageReferenceToString(value.getFileStorageReference());
        if (_tmp == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, _tmp);
        }
        String _tmp_1;
        _tmp_1 = uriTypeConverter.uriToStringTye(value.getFileUri());
        if (_tmp_1 == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, _tmp_1);
        }
        String _tmp_2;
        _tmp_2 = uploadStateConverter.uploadStateToString(value.getUploadState());
        if (_tmp_2 == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, _tmp_2);
        }
        String _tmp_3;
        _tmp_3 = fileSourceConverter.fileSourceToString(value.getFileSource());
        if (_tmp_3 == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, _tmp_3);
        }
        String _tmp_4;
        _tmp_4 = contentTypeConverter.contentTypeToString(value.getContentType());
        if (_tmp_4 == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, _tmp_4);
        }
        String _tmp_5;
        _tmp_5 = progressImageTypeConverter.progressImageTypeToString(value.getProgressImageType());
        if (_tmp_5 == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, _tmp_5);
        }
        if (value.getDate() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getDate());
        }
        if (value.getUserDocId() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getUserDocId());
        }
      }
    };
    this.deletionAdapter = new EntityDeletionOrUpdateAdapter<UploadFile>(db) {
      public String createQuery() {
        return "DELETE FROM `UploadFile` WHERE `fileStorageReference` = ?";
      }

      // Only parameter 1 exists here, the converted storage reference that selects the row to
      // delete.
      public void bind(SupportSQLiteStatement stmt, UploadFile value) {
        String _tmp;
        _tmp = storageReferenceConverter.storageReferenceToString(value.getFileStorageReference());
        if (_tmp == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, _tmp);
        }
      }
    };
    this.updateAdapter = new EntityDeletionOrUpdateAdapter<UploadFile>(db) {
      public String createQuery() {
        // Nine parameters: eight new column values, then the key for the WHERE clause.
        return "UPDATE OR ABORT `UploadFile` SET `fileStorageReference` = ?,`fileUri` = ?,`uploadState` = ?,`fileSource` = ?,`contentType` = ?,`progressImageType` = ?,`date` = ?,`userDocId` = ? WHERE `fileStorageReference` = ?";
      }

      public void bind(SupportSQLiteStatement stmt, UploadFile value) {
        String _tmp;
        _tmp = storageReferenceConverter.storageReferenceToString(value.getFileStorageReference());
        if (_tmp == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, _tmp);
        }
        String _tmp_1;
        _tmp_1 = uriTypeConverter.uriToStringTye(value.getFileUri());
        if (_tmp_1 == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, _tmp_1);
        }
        String _tmp_2;
        _tmp_2 = uploadStateConverter.uploadStateToString(value.getUploadState());
        if (_tmp_2 == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, _tmp_2);
        }
        String _tmp_3;
        _tmp_3 = fileSourceConverter.fileSourceToString(value.getFileSource());
        if (_tmp_3 == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, _tmp_3);
        }
        String _tmp_4;
        _tmp_4 = contentTypeConverter.contentTypeToString(value.getContentType());
        if (_tmp_4 == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, _tmp_4);
        }
        String _tmp_5;
        _tmp_5 = progressImageTypeConverter.progressImageTypeToString(value.getProgressImageType());
        if (_tmp_5 == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, _tmp_5);
        }
        if (value.getDate() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getDate());
        }
        if (value.getUserDocId() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getUserDocId());
        }
        // Parameter 9 is computed from the same storage reference as parameter 1, so the key
        // column is written back unchanged. For an entity whose reference converts to "a", the row
        // with key "a" is updated and keeps key "a"; an update cannot move a row to a new key.
        String _tmp_6;
        _tmp_6 = storageReferenceConverter.storageReferenceToString(value.getFileStorageReference());
        if (_tmp_6 == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, _tmp_6);
        }
      }
    };
  }

  /**
   * The true flag asks CoroutinesRoom to run the Callable as transactional work. If the insert
   * throws, setTransactionSuccessful is skipped and endTransaction in the finally block rolls the
   * change back.
   */
  public Object insertOrReplaceItem(final UploadFile t, Continuation<? super Unit> p1) {
    return CoroutinesRoom.execute(db, true, new Callable<Unit>() {
      public Unit call() throws Exception {
        db.beginTransaction();
        try {
          insertionAdapter.insert(t);
          db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          db.endTransaction();
        }
      }
    }, p1);
  }

  /**
   * The whole list is written in one transaction, so a failure on any element undoes the rows
   * already inserted from the same list; an empty list commits nothing.
   */
  public Object insertOrReplaceAll(final List<? extends UploadFile> tList,
      Continuation<? super Unit> p1) {
    return CoroutinesRoom.execute(db, true, new Callable<Unit>() {
      public Unit call() throws Exception {
        db.beginTransaction();
        try {
          insertionAdapter.insert(tList);
          db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          db.endTransaction();
        }
      }
    }, p1);
  }

  /**
   * Returns the row id that insertAndReturnId yields from SupportSQLiteStatement.executeInsert,
   * which is -1 when the insert did not happen, as when OR IGNORE skips a conflicting row.
   */
  public Object insertOrIgnoreItem(final UploadFile t, Continuation<? super Long> p1) {
    return CoroutinesRoom.execute(db, true, new Callable<Long>() {
      public Long call() throws Exception {
        db.beginTransaction();
        try {
          long _result = insertIgnoreAdapter.insertAndReturnId(t);
          db.setTransactionSuccessful();
          return _result;
        } finally {
          db.endTransaction();
        }
      }
    }, p1);
  }

  /**
   * Conflicting elements are skipped silently and the rest are inserted; unlike the single-item
   * form, no row ids come back.
   */
  public Object insertOrIgnoreAll(final List<? extends UploadFile> tList,
      Continuation<? super Unit> p1) {
    return CoroutinesRoom.execute(db, true, new Callable<Unit>() {
      public Unit call() throws Exception {
        db.beginTransaction();
        try {
          insertIgnoreAdapter.insert(tList);
          db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          db.endTransaction();
        }
      }
    }, p1);
  }

  /**
   * handle returns the number of deleted rows, but the count is dropped here, so deleting a
   * missing row finishes without error.
   */
  public Object deleteItem(final UploadFile t, Continuation<? super Unit> p1) {
    return CoroutinesRoom.execute(db, true, new Callable<Unit>() {
      public Unit call() throws Exception {
        db.beginTransaction();
        try {
          deletionAdapter.handle(t);
          db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          db.endTransaction();
        }
      }
    }, p1);
  }

  /**
   * Each element is deleted by its storage reference within one transaction; elements with no
   * matching row change nothing.
   */
  public Object deleteAll(final List<? extends UploadFile> tList, Continuation<? super Unit> p1) {
    return CoroutinesRoom.execute(db, true, new Callable<Unit>() {
      public Unit call() throws Exception {
        db.beginTransaction();
        try {
          deletionAdapter.handleMultiple(tList);
          db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          db.endTransaction();
        }
      }
    }, p1);
  }

  /**
   * A missing row is not an error and leaves the table unchanged. Under OR ABORT a constraint
   * violation throws, which skips setTransactionSuccessful and rolls back.
   */
  public Object updateItem(final UploadFile t, Continuation<? super Unit> p1) {
    return CoroutinesRoom.execute(db, true, new Callable<Unit>() {
      public Unit call() throws Exception {
        db.beginTransaction();
        try {
          updateAdapter.handle(t);
          db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          db.endTransaction();
        }
      }
    }, p1);
  }

  /**
   * All elements are updated in one transaction, so one aborting element undoes the updates
   * already made for earlier ones.
   */
  public Object updateAll(final List<? extends UploadFile> tList, Continuation<? super Unit> p1) {
    return CoroutinesRoom.execute(db, true, new Callable<Unit>() {
      public Unit call() throws Exception {
        db.beginTransaction();
        try {
          updateAdapter.handleMultiple(tList);
          db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          db.endTransaction();
        }
      }
    }, p1);
  }

  /**
   * Returns every row whose uploadState is any of the given states. The SQL text depends on the
   * list size, so it is built per call instead of being a fixed string.
   */
  public Object getFiles(final List<? extends UploadState> uploadState,
      Continuation<? super List<UploadFile>> p1) {
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("Select * from UploadFile where uploadState IN (");
    final int _inputSize = uploadState.size();
    // One placeholder is written per list element: three states produce IN (?,?,?), bound at
    // indexes 1, 2 and 3 by the loop below. An empty list produces IN (), which SQLite accepts and
    // which matches no row.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // The statement comes from a shared pool and must be released exactly once; the finally block
    // in the Callable does that after the cursor is closed.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _inputSize + 0);
    int _argIndex = 1;
    for (UploadState _item : uploadState) {
      String _tmp;
      _tmp = uploadStateConverter.uploadStateToString(_item);
      // A state that converts to null is bound as NULL, and NULL in an IN list never equals a
      // column value, so that element matches nothing.
      if (_tmp == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _tmp);
      }
      _argIndex++;
    }
    // The false flag marks a plain read that runs outside a transaction, unlike the write methods.
    return CoroutinesRoom.execute(db, false, new Callable<List<UploadFile>>() {
      public List<UploadFile> call() throws Exception {
        final Cursor _cursor = DBUtil.query(db, _statement, false);
        try {
          // The cursor's row count sizes the list up front; the loop then maps rows in cursor
          // order, and no ORDER BY is given.
          final List<UploadFile> _result = new ArrayList<UploadFile>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final UploadFile _item;
            _item = entityFromCursor(_cursor);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, p1);
  }

  /**
   * Looks up one row by file source, date and progress image type together, all three bound before
   * the query runs.
   */
  public Object getImage(final FileSource fileSource, final String date,
      final ProgressImageType progressImageType, Continuation<? super UploadFile> p1) {
    // IS is used instead of =, so a null argument matches rows whose column is NULL; with =, a
    // NULL comparison would match no row.
    final String _sql = "Select * from UploadFile where fileSource is ? and date is ? and progressImageType is ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    String _tmp;
    _tmp = fileSourceConverter.fileSourceToString(fileSource);
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, _tmp);
    }
    _argIndex = 2;
    if (date == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, date);
    }
    _argIndex = 3;
    String _tmp_1;
    _tmp_1 = progressImageTypeConverter.progressImageTypeToString(progressImageType);
    if (_tmp_1 == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, _tmp_1);
    }
    return CoroutinesRoom.execute(db, false, new Callable<UploadFile>() {
      public UploadFile call() throws Exception {
        final Cursor _cursor = DBUtil.query(db, _statement, false);
        try {
          final UploadFile _result;
          // Only the first row is read; with no ORDER BY, which row comes first is unspecified
          // when several match, and null is returned when none do.
          if(_cursor.moveToFirst()) {
            final UploadFile _tmp_3;
            _tmp_3 = entityFromCursor(_cursor);
            _result = _tmp_3;
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, p1);
  }

  /**
   * Looks up a record by its storage reference, the same key the delete and update statements use.
   */
  public Object getImageByRef(final StorageReference fileStorageReference,
      Continuation<? super UploadFile> p1) {
    // IS lets a null reference match a row whose key column is NULL.
    final String _sql = "Select * from UploadFile where fileStorageReference is ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    String _tmp;
    _tmp = storageReferenceConverter.storageReferenceToString(fileStorageReference);
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, _tmp);
    }
    return CoroutinesRoom.execute(db, false, new Callable<UploadFile>() {
      public UploadFile call() throws Exception {
        final Cursor _cursor = DBUtil.query(db, _statement, false);
        try {
          final UploadFile _result;
          // Null is returned when no row has that reference; otherwise the first row is mapped.
          if(_cursor.moveToFirst()) {
            final UploadFile _tmp_1;
            _tmp_1 = entityFromCursor(_cursor);
            _result = _tmp_1;
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, p1);
  }

  /**
   * Builds one entity from the cursor's current row; the caller must have moved the cursor to a
   * valid row first. Column positions are looked up by name, so the order of columns in the result
   * does not matter.
   */
  private UploadFile entityFromCursor(Cursor _cursor) {
    final UploadFile _entity;
    final int _cursorIndexOfFileStorageReference = _cursor.getColumnIndex("fileStorageReference");
    final int _cursorIndexOfFileUri = _cursor.getColumnIndex("fileUri");
    final int _cursorIndexOfUploadState = _cursor.getColumnIndex("uploadState");
    final int _cursorIndexOfFileSource = _cursor.getColumnIndex("fileSource");
    final int _cursorIndexOfContentType = _cursor.getColumnIndex("contentType");
    final int _cursorIndexOfProgressImageType = _cursor.getColumnIndex("progressImageType");
    final int _cursorIndexOfDate = _cursor.getColumnIndex("date");
    final int _cursorIndexOfUserDocId = _cursor.getColumnIndex("userDocId");
    final StorageReference _tmpFileStorageReference;
    // getColumnIndex returns -1 for a column not in the result, and the field is then left null
    // instead of reading a bad index; each field below follows the same rule.
    if (_cursorIndexOfFileStorageReference == -1) {
      _tmpFileStorageReference = null;
    } else {
      final String _tmp;
      // getString yields null for a NULL column, and that null is passed to the converter as is,
      // so each stringTo method must accept null.
      _tmp = _cursor.getString(_cursorIndexOfFileStorageReference);
      _tmpFileStorageReference = storageReferenceConverter.stringToStorageReference(_tmp);
    }
    final Uri _tmpFileUri;
    if (_cursorIndexOfFileUri == -1) {
      _tmpFileUri = null;
    } else {
      final String _tmp_1;
      _tmp_1 = _cursor.getString(_cursorIndexOfFileUri);
      _tmpFileUri = uriTypeConverter.stringToUriType(_tmp_1);
    }
    final UploadState _tmpUploadState;
    if (_cursorIndexOfUploadState == -1) {
      _tmpUploadState = null;
    } else {
      final String _tmp_2;
      _tmp_2 = _cursor.getString(_cursorIndexOfUploadState);
      _tmpUploadState = uploadStateConverter.stringToUploadState(_tmp_2);
    }
    final FileSource _tmpFileSource;
    if (_cursorIndexOfFileSource == -1) {
      _tmpFileSource = null;
    } else {
      final String _tmp_3;
      _tmp_3 = _cursor.getString(_cursorIndexOfFileSource);
      _tmpFileSource = fileSourceConverter.stringToFileSource(_tmp_3);
    }
    final ContentType _tmpContentType;
    if (_cursorIndexOfContentType == -1) {
      _tmpContentType = null;
    } else {
      final String _tmp_4;
      _tmp_4 = _cursor.getString(_cursorIndexOfContentType);
      _tmpContentType = contentTypeConverter.stringToContentType(_tmp_4);
    }
    final ProgressImageType _tmpProgressImageType;
    if (_cursorIndexOfProgressImageType == -1) {
      _tmpProgressImageType = null;
    } else {
      final String _tmp_5;
      _tmp_5 = _cursor.getString(_cursorIndexOfProgressImageType);
      _tmpProgressImageType = progressImageTypeConverter.stringToProgressImageType(_tmp_5);
    }
    final String _tmpDate;
    if (_cursorIndexOfDate == -1) {
      _tmpDate = null;
    } else {
      // Date and userDocId are read as plain strings with no converter.
      _tmpDate = _cursor.getString(_cursorIndexOfDate);
    }
    final String _tmpUserDocId;
    if (_cursorIndexOfUserDocId == -1) {
      _tmpUserDocId = null;
    } else {
      _tmpUserDocId = _cursor.getString(_cursorIndexOfUserDocId);
    }
    // Arguments follow the UploadFile constructor's parameter order, which matches the column
    // order in the insert statements.
    _entity = new UploadFile(_tmpFileStorageReference,_tmpFileUri,_tmpUploadState,_tmpFileSource,_tmpContentType,_tmpProgressImageType,_tmpDate,_tmpUserDocId);
    return _entity;
  }
}
