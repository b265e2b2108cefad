/*
 * Brings each table to a ready state before DatabaseAdapter touches it, tracking status per table
 * name and database path. The first lookup on a path reads sqlite_master and marks every existing
 * table outdated, while unknown tables start as missing. checkTable then creates a missing table
 * with its indexes, or appends the columns a model declares beyond the table's current count, each
 * in a transaction that rechecks the status; all its SQL goes back through the adapter with a null
 * class, skipping the check.
 */
package unnamed;

import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.bee.DBTableListener;
import com.alibaba.bee.DatabaseUtils;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class TableChecker {

	private static final String TAG = "DBChecker";

	// table status value
	private static final int STATUS_MISSING = 0;
	private static final int STATUS_OUTDATED = 1;
	private static final int STATUS_READY = 2;

	// sqlite script fragments
	private static final String SELECT_PREFIX = "SELECT * FROM ";
	private static final String LIMIT_SUFFIX = " LIMIT 0, 1";
	private static final String TABLE_LIST_SQL = "SELECT name FROM sqlite_master WHERE type='table'";

	private DatabaseAdapter adapter = null;

	private ConcurrentHashMap<String, AtomicInteger> statuses = new ConcurrentHashMap<String, AtomicInteger>();

	private ConcurrentHashMap<String, Boolean> masterLoaded = new ConcurrentHashMap<String, Boolean>();

	TableChecker(DatabaseAdapter adapter) {
		this.adapter = adapter;
	}

	boolean tableExists(String path, String name) {
		if (TextUtils.isEmpty(path) || name == null) {
			return false;
		}

		String tableKey = tableKey(name, path);
		AtomicInteger status = getStatus(path, tableKey);
		return (status.get() > STATUS_MISSING);
	}

	boolean checkTable(String path, Class<? extends DataModel> cls, String tableName) {
		if (TextUtils.isEmpty(path) || tableName == null) {
			return false;
		}

		String tableKey = tableKey(tableName, path);
		AtomicInteger status = getStatus(path, tableKey);

		// ready status will not transact to other status
		if (status.get() == STATUS_READY) {
			return true;
		}

		if (status.get() == STATUS_OUTDATED) {
			// exists but some new columns may need add to table.
			addMissingColumns(path, cls, tableName, status);
		} else {
			createTable(path, cls, tableName, status);
		}

		// From here checkTable returns at once for this key for the rest of the adapter's life.
		status.set(STATUS_READY);
		statuses.put(tableKey, status);

		return true;
	}

	private boolean addMissingColumns(final String path, final Class<? extends DataModel> cls,
			final String tableName, final AtomicInteger status) {

		Log.v(TAG, "check table column " + tableName);
		TableInfo<?> tableInfo = DatabaseUtils.getTableInfo(cls);
		// LIMIT 0, 1 returns at most one row, yet the cursor still lists every current column
		// name, which is all this probe needs.
		Cursor c = adapter.rawQuery(path, null, probeQuery(tableName), null);
		try {
			final String[] oldColumns = c.getColumnNames();
			final ColumnConfig[] newColumns = tableInfo.getColumns();

			// Only counts are compared: a table with 3 columns and a model with 5 gets the model's
			// columns at positions 3 and 4 added, so new fields must come last in the model's
			// column order.
			if (oldColumns != null && newColumns != null && newColumns.length > oldColumns.length) {
				Log.v(TAG, "exec add table column " + tableName);
				adapter.runInTransaction(path, new Runnable() {
					@Override
					public void run() {
						// double check table status in transaction
						if (status.get() == STATUS_OUTDATED) {
							for (int i = oldColumns.length; i < newColumns.length; i++) {
								String statement = DatabaseUtils.getAddColumnStatement(tableName,
										newColumns[i]);
								// A null statement is skipped; the listener hears onAlter once per
								// added column.
								if (statement != null) {
									adapter.execSql(path, statement);
									DBTableListener listener = adapter.getListener();
									if (listener != null) {
										listener.onAlter(path, tableName);
									}
								}
							}

							// checkpoint the write-ahead log after altering the table
							Cursor cursor = null;
							try {
								cursor = adapter.rawQuery(path, null, "PRAGMA wal_checkpoint;", null);
							} finally {
								if (cursor != null) {
									cursor.close();
								}
							}
						}
					}
				}, null);
			}
		} catch (Exception e) {
			Log.w(TAG, "exec add table column failed", e);
		} finally {
			c.close();
		}

		return true;
	}

	private boolean createTable(final String path, final Class<? extends DataModel> cls, final String tableName,
			final AtomicInteger status) {

		Log.v(TAG, "create table " + tableName);

		// Statements are built outside the transaction; inside it they run only if the status is
		// still missing, so a table another caller has just created is not created again.
		final String sql = DatabaseUtils.getCreateTableStatement(cls, tableName);
		final List<String> stmts = DatabaseUtils.getCreateIndexStatements(cls, tableName);

		adapter.runInTransaction(path, new Runnable() {

			@Override
			public void run() {
				if (status.get() == STATUS_MISSING) {
					adapter.execSql(path, sql);
					for (String stat : stmts) {
						adapter.execSql(path, stat);
					}
					status.set(STATUS_READY);

					DBTableListener listener = adapter.getListener();
					if (listener != null) {
						listener.onCreate(path, tableName);
					}
				}
			}
		}, null);

		return true;
	}

	private static String probeQuery(String tableName) {
		StringBuilder sb = new StringBuilder();
		return sb.append(SELECT_PREFIX).append(tableName).append(LIMIT_SUFFIX).toString();
	}

	private AtomicInteger getStatus(final String path, String tableKey) {
		AtomicInteger status = statuses.get(tableKey);
		if (status == null || status.get() < STATUS_MISSING) {
			// masterLoaded is tested before and again inside the transaction, and set in finally
			// even if reading fails, so later lookups on the path skip the scan.
			if (masterLoaded.get(path) == null) {
				adapter.runInTransaction(path, new Runnable() {
					@Override
					public void run() {
						if (masterLoaded.get(path) == null) {
							Cursor c = adapter.rawQuery(path, null, TABLE_LIST_SQL, null);
							Log.v(TAG, "check sqlite master " + path);

							try {
								while (c.moveToNext()) {
									String key = tableKey(c.getString(0), path);
									// putIfAbsent leaves any tracked status alone, so a table
									// already ready is not sent back to outdated.
									statuses.putIfAbsent(key, new AtomicInteger(STATUS_OUTDATED));
								}
							} finally {
								masterLoaded.put(path, true);
								c.close();
							}
						}
					}
				}, null);
			}

			AtomicInteger newStatus = new AtomicInteger(STATUS_MISSING);
			// putIfAbsent hands back the status already stored, outdated from the master scan or
			// one another thread just added, so all callers for a key share one object.
			status = statuses.putIfAbsent(tableKey, newStatus);
			if (status == null) {
				status = newStatus;
			}
		}

		return status;
	}

	private static String tableKey(String tableName, String path) {
		StringBuilder sb = new StringBuilder();
		// The name is followed directly by the path, e.g. table user in app.db gives userapp.db.
		return sb.append(tableName).append(path).toString();
	}
}
