/*
 * Each public operation takes a database name, opens or reuses the helper cached for that name and
 * delegates to the platform SQLiteDatabase or its encrypted counterpart, chosen by the crypt flag
 * that init sets. Table-level calls first pass the table through TableChecker.checkTable, which
 * creates it or adds columns by calling back into rawQuery, execSql and runInTransaction with a
 * null class so those calls skip the check. A helper stays cached under its name for the adapter's
 * life, so init has to run before the first database is opened for the crypt choice to hold.
 */
package unnamed;

import android.annotation.TargetApi;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.bee.CipherGenerator;
import com.alibaba.bee.DBTableListener;
import com.alibaba.bee.DatabaseUtils;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Adapter that opens plain or encrypted application databases by name and
 * runs operations on them, checking the tables before they are accessed.
 * <p>
 * <strong>NOTE:</strong> Callers should close returned cursors and statements
 * promptly to avoid leaking resources.
 */
public class DatabaseAdapter {

	private static final String TAG = "DBAdapter";

	private CipherGenerator cipherGenerator;

	/**
	 * Read on every call to pick the encrypted or plain path; stays false when init was never
	 * called or the native library failed to load.
	 */
	private boolean crypt = false;

	private Context context;

	// creates tables and adds missing columns before tables are accessed
	private TableChecker checker;

	private DBTableListener listener;

	/**
	 * Creates an adapter instance within a context.
	 * 
	 * @param context
	 *            the context to access application resources, cannot be null.
	 */
	public DatabaseAdapter(Context context) {
		// Keeping the application context instead of the caller's avoids holding an activity alive
		// as long as the adapter lives.
		this.context = context.getApplicationContext();

		this.checker = new TableChecker(this);
	}

	/**
	 * Initializes database options. Loads the native
	 * {@code database_sqlcrypto} library; the options are only applied if the
	 * library could be loaded.
	 * 
	 * @param crypt
	 *            true option means encrypting the database to generate
	 *            ciphertext, otherwise generate plaintext.
	 * @param cipherGenerator
	 *            cipher generator object generator {@code database key}, a null
	 *            {@code cipherGenerator} uses a key derived from the device
	 *            build information as default.
	 */
	public void init(final boolean crypt, final CipherGenerator cipherGenerator) {

		try {
			// crypt and the generator are stored only after loading succeeds; any Throwable, such
			// as UnsatisfiedLinkError, is logged and the adapter keeps opening plain databases.
			System.loadLibrary("database_sqlcrypto");

			this.crypt = crypt;
			this.cipherGenerator = cipherGenerator;
		} catch (Throwable error) {
			Log.e(TAG, "load database_sqlcrypto error");
		}
	}

	/**
	 * Sets database table listener used to listen database operations of table
	 * data. If you want to remove a listener, just set it to {@code null}.
	 * 
	 * @param listener
	 *            a table listener used to monitor database tables.
	 */
	public void setListener(final DBTableListener listener) {
		this.listener = listener;
	}

	private boolean isEncrypted() {
		return crypt;
	}

	public Cursor query(String path, Class<? extends DataModel> cls, String table, String[] columns,
			String selection, String[] selectionArgs, String orderBy, String limit) {
		// checkTable refuses only an empty path or a null table name, giving null here; otherwise
		// the table is created or extended first, then queried without DISTINCT, GROUP BY or
		// HAVING.
		if (checker.checkTable(path, cls, table)) {
			if (isEncrypted()) {
				return this.openEncryptedDatabase(path).query(false, table, columns, selection,
						selectionArgs, null, null, orderBy, limit);
			} else {
				return this.openPlainDatabase(path).query(false, table, columns, selection,
						selectionArgs, null, null, orderBy, limit);
			}
		}

		return null;
	}

	public Cursor queryDistinct(String path, Class<? extends DataModel> cls, boolean distinct, String table,
			String[] columns, String selection, String[] selectionArgs, String groupBy,
			String having, String orderBy, String limit) {
		if (checker.checkTable(path, cls, table)) {
			if (isEncrypted()) {
				return this.openEncryptedDatabase(path).query(distinct, table, columns, selection,
						selectionArgs, groupBy, having, orderBy, limit);
			} else {
				return this.openPlainDatabase(path).query(distinct, table, columns, selection,
						selectionArgs, groupBy, having, orderBy, limit);
			}
		}

		return null;
	}

	public Cursor rawQuery(String path, Class<? extends DataModel> cls, String sql, String[] selectionArgs) {

		// A null class skips the check; TableChecker relies on this for its probe, table-list and
		// checkpoint queries so it does not re-enter itself. Otherwise the table name is taken
		// from the SQL by DatabaseUtils.getTableName.
		if (cls == null || checker.checkTable(path, cls, DatabaseUtils.getTableName(sql))) {
			if (isEncrypted()) {
				return this.openEncryptedDatabase(path).rawQuery(sql, selectionArgs);
			} else {
				return this.openPlainDatabase(path).rawQuery(sql, selectionArgs);
			}
		}

		return null;
	}

	public long insert(String path, Class<? extends DataModel> cls, String table, ContentValues values) {
		// Unlike query, the check's result is not used, so an empty path reaches the open methods
		// and throws NullPointerException; the row id comes from SQLiteDatabase.insert, -1 on
		// error.
		checker.checkTable(path, cls, table);

		if (isEncrypted()) {
			return this.openEncryptedDatabase(path).insert(table, null, values);
		} else {
			return this.openPlainDatabase(path).insert(table, null, values);
		}
	}

	/**
	 * insertWithOnConflict exists on the platform from API level 8; conflictAlgorithm is one of
	 * the SQLiteDatabase CONFLICT_ constants.
	 */
	@TargetApi(8)
	public long insertWithConflict(String path, Class<? extends DataModel> cls, String table,
			ContentValues values, int conflictAlgorithm) {
		checker.checkTable(path, cls, table);

		if (isEncrypted()) {
			return this.openEncryptedDatabase(path).insertWithOnConflict(table, null, values,
					conflictAlgorithm);
		} else {
			return this.openPlainDatabase(path).insertWithOnConflict(table, null, values,
					conflictAlgorithm);
		}
	}

	public long replace(String path, Class<? extends DataModel> cls, String table,
                  ContentValues initialValues) {
		checker.checkTable(path, cls, table);

		if (isEncrypted()) {
			return this.openEncryptedDatabase(path).replace(table, null, initialValues);
		} else {
			return this.openPlainDatabase(path).replace(table, null, initialValues);
		}
	}

	public int update(String path, Class<? extends DataModel> cls, String table,
			ContentValues values, String where, String[] selectionArgs) {
		// A refused check returns 0, the same as an update matching no rows, so callers cannot
		// tell the two apart.
		if (checker.checkTable(path, cls, table)) {
			if (isEncrypted()) {
				return this.openEncryptedDatabase(path).update(table, values, where, selectionArgs);
			} else {
				return this.openPlainDatabase(path).update(table, values, where, selectionArgs);
			}
		}

		return 0;
	}

	@TargetApi(8)
	public int updateWithConflict(String path, Class<? extends DataModel> cls, String table,
			ContentValues values, String where, String[] selectionArgs, int conflictAlgorithm) {
		if (checker.checkTable(path, cls, table)) {
			if (isEncrypted()) {
				return this.openEncryptedDatabase(path).updateWithOnConflict(table, values, where,
						selectionArgs, conflictAlgorithm);
			} else {
				return this.openPlainDatabase(path).updateWithOnConflict(table, values, where,
						selectionArgs, conflictAlgorithm);
			}
		}

		return 0;
	}

	public int delete(String path, Class<? extends DataModel> cls, String table, String where,
			String[] selectionArgs) {
		if (checker.checkTable(path, cls, table)) {
			if (isEncrypted()) {
				return this.openEncryptedDatabase(path).delete(table, where, selectionArgs);
			} else {
				return this.openPlainDatabase(path).delete(table, where, selectionArgs);
			}
		}

		return 0;
	}

	/**
	 * No table check and no result; TableChecker runs its CREATE, index and ALTER statements
	 * through here.
	 */
	public void execSql(String path, String sql) {
		if (isEncrypted()) {
			this.openEncryptedDatabase(path).execSQL(sql);
		} else {
			this.openPlainDatabase(path).execSQL(sql);
		}
	}

	public void execSqlWithArgs(String path, String sql, Object[] bindArgs) {
		if (isEncrypted()) {
			this.openEncryptedDatabase(path).execSQL(sql, bindArgs);
		} else {
			this.openPlainDatabase(path).execSQL(sql, bindArgs);
		}
	}

	public com.alibaba.bee.SQLiteStatement compileStatement(String path, Class<? extends DataModel> cls, String sql) {
		// With a null class the statement compiles against the schema as it stands, without
		// creating or extending the table.
		if (cls != null) {
			checker.checkTable(path, cls, DatabaseUtils.getTableName(sql));
		}

		if (isEncrypted()) {
			com.alibaba.sqlcrypto.sqlite.SQLiteStatement stat =
                    this.openEncryptedDatabase(path).compileStatement(sql);
			// Both branches return a wrapper behind one statement interface, so callers bind and
			// execute the same way for either database type.
			return new EncryptedStatement(stat);
		}

		android.database.sqlite.SQLiteStatement stat =
				this.openPlainDatabase(path).compileStatement(sql);
		return new SQLiteStatementWrapper(stat);
	}

	public boolean runInTransaction(final String path, final Runnable transaction,
			final com.alibaba.bee.SQLiteTransactionListener listener) {
		if (this.isEncrypted()) {
			final com.alibaba.sqlcrypto.sqlite.SQLiteDatabase safeDB = this
					.openEncryptedDatabase(path);
			try {
				// With a listener, an anonymous adapter forwards the database's begin, commit and
				// rollback callbacks to the caller's listener of the shared interface.
				if (listener == null) {
					safeDB.beginTransaction();
				} else {
					safeDB.beginTransactionWithListener(new com.alibaba.sqlcrypto.sqlite.SQLiteTransactionListener() {

						@Override
						public void onBegin() {
							listener.onBegin();
						}

						@Override
						public void onCommit() {
							listener.onCommit();
						}

						@Override
						public void onRollback() {
							listener.onRollback();
						}
					});
				}

				transaction.run();

				// If run throws, this line is skipped and endTransaction in finally rolls the work
				// back before the exception propagates, so a return of true means only that run
				// completed without throwing.
				safeDB.setTransactionSuccessful();
			} finally {
				safeDB.endTransaction();
			}
		} else {
			final android.database.sqlite.SQLiteDatabase safeDB = this.openPlainDatabase(path);
			try {
				if (listener == null) {
					safeDB.beginTransaction();
				} else {
					safeDB.beginTransactionWithListener(new android.database.sqlite.SQLiteTransactionListener() {

						@Override
						public void onBegin() {
							listener.onBegin();
						}

						@Override
						public void onCommit() {
							listener.onCommit();
						}

						@Override
						public void onRollback() {
							listener.onRollback();
						}
					});
				}

				transaction.run();

				safeDB.setTransactionSuccessful();
			} finally {
				safeDB.endTransaction();
			}
		}

		return true;
	}

	/**
	 * Manual counterpart of runInTransaction: each begin needs an endTransaction on the same path
	 * and thread, with setTransactionSuccessful in between for the work to commit.
	 */
	public void beginTransaction(String path) {
		if (this.isEncrypted()) {
			com.alibaba.sqlcrypto.sqlite.SQLiteDatabase p = this.openEncryptedDatabase(path);
			p.beginTransaction();
		} else {
			android.database.sqlite.SQLiteDatabase p = this.openPlainDatabase(path);
			p.beginTransaction();
		}
	}

	public void setTransactionSuccessful(String path) {
		if (this.isEncrypted()) {
			com.alibaba.sqlcrypto.sqlite.SQLiteDatabase p = this.openEncryptedDatabase(path);
			p.setTransactionSuccessful();
		} else {
			android.database.sqlite.SQLiteDatabase p = this.openPlainDatabase(path);
			p.setTransactionSuccessful();
		}
	}

	public void endTransaction(String path) {
		if (this.isEncrypted()) {
			com.alibaba.sqlcrypto.sqlite.SQLiteDatabase p = this.openEncryptedDatabase(path);
			p.endTransaction();
		} else {
			android.database.sqlite.SQLiteDatabase p = this.openPlainDatabase(path);
			p.endTransaction();
		}
	}

	public String getPath(String path) {
		if (this.isEncrypted()) {
			com.alibaba.sqlcrypto.sqlite.SQLiteDatabase p = this.openEncryptedDatabase(path);
			return p.getPath();
		}

		android.database.sqlite.SQLiteDatabase p = this.openPlainDatabase(path);
		return p.getPath();
	}

	/**
	 * Only the encrypted database exposes a native handle; plain databases report -1.
	 */
	public int getSqliteHandle(String path) {
		if (this.isEncrypted()) {
			com.alibaba.sqlcrypto.sqlite.SQLiteDatabase p = this.openEncryptedDatabase(path);
			return p.getSqliteHandler();
		}

		return -1;
	}

	private android.database.sqlite.SQLiteDatabase openPlainDatabase(final String name) {
		// TextUtils.isEmpty covers both null and an empty string, so either raises
		// NullPointerException before any lock is taken.
		if (TextUtils.isEmpty(name)) {
			throw new NullPointerException("Database name cannot be null.");
		}

		// Locking the adapter makes lookup, creation and insertion one step, so concurrent callers
		// for a name share one helper instead of opening the file twice.
		synchronized (this) {
			SafeHelper<android.database.sqlite.SQLiteDatabase> helper = helpers.get(name);
			if (helper != null) {
				return helper.get();
			}

			helper = new PlainOpenHelper(context, name);
			helpers.put(name, helper);

			// init database connection and map
			Log.v(TAG, "init database " + name);

			return helper.get();
		}
	}

	private com.alibaba.sqlcrypto.sqlite.SQLiteDatabase openEncryptedDatabase(final String name) {
		if (TextUtils.isEmpty(name)) {
			throw new NullPointerException("Database name cannot be null.");
		}

		synchronized (this) {
			@SuppressWarnings({ "unchecked", "rawtypes" })
			SafeHelper<com.alibaba.sqlcrypto.sqlite.SQLiteDatabase> helper = helpers
					.get(name);

			if (helper != null) {
				return helper.get();
			}

			helper = new EncryptedOpenHelper(context, name);
			// The fallback is stored on the adapter, so later encrypted databases all use the same
			// device-derived key.
			if (cipherGenerator == null) {
				cipherGenerator = new DeviceCipherGenerator();
			}

			((EncryptedOpenHelper) helper).setPassword(cipherGenerator.generate());

			// The password is set before the helper is cached or asked for its database, so the
			// file is not opened without a key; the key is computed only on a name's first open.
			helpers.put(name, helper);

			// init database connection and map
			Log.v(TAG, "init safe database " + name);

			return helper.get();
		}
	}

	/**
	 * Goes through the open method, so closing a name never opened first opens it; the helper
	 * stays cached and later calls reuse it.
	 */
	void closeDatabase(String path) {
		Log.v(TAG, "database close.");

		if (isEncrypted()) {
			this.openEncryptedDatabase(path).close();
		} else {
			this.openPlainDatabase(path).close();
		}
	}

	DBTableListener getListener() {
		return listener;
	}

	/**
	 * Holds both helper kinds under raw types keyed by database name; entries are added and never
	 * removed.
	 */
	@SuppressWarnings("rawtypes")
	private ConcurrentHashMap<String, SafeHelper> helpers = new ConcurrentHashMap<String, SafeHelper>();

}
