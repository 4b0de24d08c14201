/*
 * Stores and reads the ids of deleted SMS entries in the deleted_sms_log table, where each row is
 * just a long log_id. Three adapters, created once in the constructor, hold the insert, delete and
 * update SQL and bind the entity's id. The write methods wrap those adapters in a
 * begin/success/end transaction. The two loads run a bound SELECT and turn cursor rows into
 * entities. Each method goes through CoroutinesRoom.execute on the shared RoomDatabase, so it is
 * awaited as a Kotlin suspend call.
 */
package ir.nordetor.application.model.db.deleted;

import android.database.Cursor;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

@SuppressWarnings("unchecked")
public final class DeletedSmsLogDao_Impl implements DeletedSmsLogDao {
  /**
   * This is the single database shared by the adapters and both queries.
   */
  private final RoomDatabase db;

  private final EntityInsertionAdapter<DeletedSmsLogEntity> insertionAdapterOfDeletedSmsLogEntity;

  private final EntityDeletionOrUpdateAdapter<DeletedSmsLogEntity> deletionAdapterOfDeletedSmsLogEntity;

  private final EntityDeletionOrUpdateAdapter<DeletedSmsLogEntity> updateAdapterOfDeletedSmsLogEntity;

  public DeletedSmsLogDao_Impl(RoomDatabase __db) {
    this.db = __db;
    this.insertionAdapterOfDeletedSmsLogEntity = new EntityInsertionAdapter<DeletedSmsLogEntity>(__db) {
      @Override
      public String createQuery() {
        // On a uniqueness conflict the stored row is replaced instead of the insert failing, so
        // repeating an id leaves one row for it.
        return "INSERT OR REPLACE INTO `deleted_sms_log` (`log_id`) VALUES (?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DeletedSmsLogEntity value) {
        stmt.bindLong(1, value.getLogId());
      }
    };
    this.deletionAdapterOfDeletedSmsLogEntity = new EntityDeletionOrUpdateAdapter<DeletedSmsLogEntity>(__db) {
      @Override
      public String createQuery() {
        // Deleting an id that is not stored affects zero rows and does not throw.
        return "DELETE FROM `deleted_sms_log` WHERE `log_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DeletedSmsLogEntity value) {
        stmt.bindLong(1, value.getLogId());
      }
    };
    this.updateAdapterOfDeletedSmsLogEntity = new EntityDeletionOrUpdateAdapter<DeletedSmsLogEntity>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT turns a constraint violation into an exception from handle.
        return "UPDATE OR ABORT `deleted_sms_log` SET `log_id` = ? WHERE `log_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DeletedSmsLogEntity value) {
        stmt.bindLong(1, value.getLogId());
        // The same id fills SET and WHERE, so the matched row keeps its value: id 12 becomes SET
        // log_id = 12 WHERE log_id = 12.
        stmt.bindLong(2, value.getLogId());
      }
    };
  }

  @Override
  public Object insertAll(final List<? extends DeletedSmsLogEntity> deletedSmsLogEntityList,
      Continuation<? super Unit> continuation) {
    // Passing true runs the callable as a write in Room's transaction context, and the returned
    // Object is either the result or the suspension marker.
    return CoroutinesRoom.execute(db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        db.beginTransaction();
        try {
          // Every entity goes in within one transaction, so a failure partway rolls back the rows
          // inserted before it.
          insertionAdapterOfDeletedSmsLogEntity.insert(deletedSmsLogEntityList);
          db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          // Ending the transaction in finally commits only after setTransactionSuccessful and
          // otherwise rolls back. Without it the transaction would stay open after an exception.
          db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object insert(final DeletedSmsLogEntity deletedSms, Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        db.beginTransaction();
        try {
          insertionAdapterOfDeletedSmsLogEntity.insert(deletedSms);
          db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object delete(final DeletedSmsLogEntity deletedSmsLogEntity,
      Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        db.beginTransaction();
        try {
          deletionAdapterOfDeletedSmsLogEntity.handle(deletedSmsLogEntity);
          db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object update(final DeletedSmsLogEntity deletedSmsLogEntity,
      Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        db.beginTransaction();
        try {
          // handle returns the number of rows updated, which is ignored here.
          updateAdapterOfDeletedSmsLogEntity.handle(deletedSmsLogEntity);
          db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object loadAll(Continuation<? super List<DeletedSmsLogEntity>> continuation) {
    final String _sql = "SELECT * FROM deleted_sms_log";
    // A pooled statement with no arguments is acquired here and released inside the callable once
    // the cursor is read.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return CoroutinesRoom.execute(db, false, new Callable<List<DeletedSmsLogEntity>>() {
      @Override
      public List<DeletedSmsLogEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
          // Fails fast if log_id is missing from the result columns.
          final int _cursorIndexOfLogId = CursorUtil.getColumnIndexOrThrow(_cursor, "log_id");
          // The list capacity comes from the cursor count, and no rows give an empty list.
          final List<DeletedSmsLogEntity> _result = new ArrayList<DeletedSmsLogEntity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final long _item_logId;
            _item_logId = _cursor.getLong(_cursorIndexOfLogId);
            final DeletedSmsLogEntity _item = new DeletedSmsLogEntity(_item_logId);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          // Releasing returns the statement to the pool, so it must not be used after this point.
          _statement.release();
        }
      }
    }, continuation);
  }

  @Override
  public Object load(final long logId, Continuation<? super DeletedSmsLogEntity> continuation) {
    final String _sql = "SELECT * FROM deleted_sms_log WHERE log_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The id is bound to the first placeholder, because SQLite numbering starts at 1.
    _statement.bindLong(_argIndex, logId);
    return CoroutinesRoom.execute(db, false, new Callable<DeletedSmsLogEntity>() {
      @Override
      public DeletedSmsLogEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
          final int _cursorIndexOfLogId = CursorUtil.getColumnIndexOrThrow(_cursor, "log_id");
          final DeletedSmsLogEntity _result;
          // If no row has this id, the result is null. Otherwise only the first row is turned into
          // an entity.
          if(_cursor.moveToFirst()) {
            final long _tmpLogId;
            _tmpLogId = _cursor.getLong(_cursorIndexOfLogId);
            _result = new DeletedSmsLogEntity(_tmpLogId);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }
}
