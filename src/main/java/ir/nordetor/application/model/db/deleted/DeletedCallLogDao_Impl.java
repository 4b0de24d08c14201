/*
 * Stores and reads the ids of deleted call-log entries in the deleted_call_log table, whose rows
 * hold only a long log_id. The constructor builds three SQL adapters for insert, delete and
 * update, and each binds the entity's id into its statement. The write methods run those adapters
 * inside a database transaction. The read methods bind a pooled query and map cursor rows back to
 * entities. Every method passes its work to CoroutinesRoom.execute, so Kotlin callers await it as
 * a suspend function, and all of them share the one RoomDatabase given to the constructor.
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
public final class DeletedCallLogDao_Impl implements DeletedCallLogDao {
  /**
   * Every adapter and query in this class runs against this one database.
   */
  private final RoomDatabase db;

  private final EntityInsertionAdapter<DeletedCallLogEntity> insertionAdapterOfDeletedCallLogEntity;

  private final EntityDeletionOrUpdateAdapter<DeletedCallLogEntity> deletionAdapterOfDeletedCallLogEntity;

  private final EntityDeletionOrUpdateAdapter<DeletedCallLogEntity> updateAdapterOfDeletedCallLogEntity;

  public DeletedCallLogDao_Impl(RoomDatabase __db) {
    this.db = __db;
    this.insertionAdapterOfDeletedCallLogEntity = new EntityInsertionAdapter<DeletedCallLogEntity>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE means a row that breaks a uniqueness constraint replaces the old row, so
        // inserting an id that is already stored does not throw.
        return "INSERT OR REPLACE INTO `deleted_call_log` (`log_id`) VALUES (?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DeletedCallLogEntity value) {
        stmt.bindLong(1, value.getLogId());
      }
    };
    this.deletionAdapterOfDeletedCallLogEntity = new EntityDeletionOrUpdateAdapter<DeletedCallLogEntity>(__db) {
      @Override
      public String createQuery() {
        // If no row has the given id, the statement changes nothing and raises no error.
        return "DELETE FROM `deleted_call_log` WHERE `log_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DeletedCallLogEntity value) {
        stmt.bindLong(1, value.getLogId());
      }
    };
    this.updateAdapterOfDeletedCallLogEntity = new EntityDeletionOrUpdateAdapter<DeletedCallLogEntity>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint violation abort the statement and throw from handle.
        return "UPDATE OR ABORT `deleted_call_log` SET `log_id` = ? WHERE `log_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DeletedCallLogEntity value) {
        // Both placeholders get the same id, so the row is written back with the id it already
        // has: an entity with id 7 runs SET log_id = 7 WHERE log_id = 7.
        stmt.bindLong(1, value.getLogId());
        stmt.bindLong(2, value.getLogId());
      }
    };
  }

  @Override
  public Object insertAll(final List<? extends DeletedCallLogEntity> deletedCallLogEntityList,
      Continuation<? super Unit> continuation) {
    // The true flag marks this as a write that Room runs in a transaction context. The Object
    // return follows the Kotlin suspend convention: it is either the result or a marker that the
    // continuation will be resumed later.
    return CoroutinesRoom.execute(db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        db.beginTransaction();
        try {
          // The whole list is inserted in one transaction. If any entity fails,
          // setTransactionSuccessful is skipped and every earlier row from the list is rolled
          // back. An empty list commits nothing.
          insertionAdapterOfDeletedCallLogEntity.insert(deletedCallLogEntityList);
          db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          // This runs in finally so the transaction is closed even when the write throws. It
          // commits only if the transaction was marked successful and otherwise rolls back.
          db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object insert(final DeletedCallLogEntity deletedCallLogEntity,
      Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        db.beginTransaction();
        try {
          insertionAdapterOfDeletedCallLogEntity.insert(deletedCallLogEntity);
          db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object delete(final DeletedCallLogEntity deletedCallLogEntity,
      Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        db.beginTransaction();
        try {
          // handle returns the count of deleted rows, which this method drops.
          deletionAdapterOfDeletedCallLogEntity.handle(deletedCallLogEntity);
          db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object update(final DeletedCallLogEntity deletedCallLogEntity,
      Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        db.beginTransaction();
        try {
          updateAdapterOfDeletedCallLogEntity.handle(deletedCallLogEntity);
          db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object loadAll(Continuation<? super List<DeletedCallLogEntity>> continuation) {
    final String _sql = "SELECT * FROM deleted_call_log";
    // The query is taken from Room's statement pool with zero bind arguments. The callable's
    // finally block returns it to the pool.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The false flag marks this as a read that needs no transaction.
    return CoroutinesRoom.execute(db, false, new Callable<List<DeletedCallLogEntity>>() {
      @Override
      public List<DeletedCallLogEntity> call() throws Exception {
        // The false and null arguments ask for no cursor copy and no cancellation signal.
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
          // Throws if the result lacks a log_id column, rather than reading from a wrong index.
          final int _cursorIndexOfLogId = CursorUtil.getColumnIndexOrThrow(_cursor, "log_id");
          // The list is sized from the row count. An empty table yields an empty list, never null.
          final List<DeletedCallLogEntity> _result = new ArrayList<DeletedCallLogEntity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final long _item_logId;
            _item_logId = _cursor.getLong(_cursorIndexOfLogId);
            final DeletedCallLogEntity _item = new DeletedCallLogEntity(_item_logId);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          // Release hands the statement back to the pool, so each call must acquire its own
          // statement rather than reuse one.
          _statement.release();
        }
      }
    }, continuation);
  }

  @Override
  public Object load(final long logId, Continuation<? super DeletedCallLogEntity> continuation) {
    final String _sql = "SELECT * FROM deleted_call_log WHERE log_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // SQLite placeholders are numbered from 1.
    _statement.bindLong(_argIndex, logId);
    return CoroutinesRoom.execute(db, false, new Callable<DeletedCallLogEntity>() {
      @Override
      public DeletedCallLogEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
          final int _cursorIndexOfLogId = CursorUtil.getColumnIndexOrThrow(_cursor, "log_id");
          final DeletedCallLogEntity _result;
          // When no row matches, moveToFirst returns false and the result is null. Only the first
          // row is read.
          if(_cursor.moveToFirst()) {
            final long _tmpLogId;
            _tmpLogId = _cursor.getLong(_cursorIndexOfLogId);
            _result = new DeletedCallLogEntity(_tmpLogId);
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
