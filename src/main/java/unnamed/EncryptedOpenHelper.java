/*
 * Opens the named encrypted database at schema version 1 with write-ahead logging and hands out
 * its writable connection through get; the configure, create and upgrade hooks are empty, leaving
 * tables to TableChecker.
 */
package unnamed;

import android.content.Context;

import com.alibaba.sqlcrypto.sqlite.SQLiteDatabase;
import com.alibaba.sqlcrypto.sqlite.SQLiteOpenHelper;

public class EncryptedOpenHelper extends SQLiteOpenHelper implements SafeHelper {

	@Override
	public Object get() {
		return getDatabase();
	}

	public EncryptedOpenHelper(Context context, String path) {
		super(context, path, null, 1);
		
		this.setWALEnabled(true);
	}

	public SQLiteDatabase getDatabase() {
		return getWritableDatabase();
	}

	@Override
	protected void onConfigure(SQLiteDatabase db) { }

	@Override
	public final void onCreate(SQLiteDatabase db) { }

	@Override
	public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) { }

}
