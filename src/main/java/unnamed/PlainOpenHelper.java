package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class PlainOpenHelper extends SQLiteOpenHelper implements SafeHelper<SQLiteDatabase> {

	@Override
	public SQLiteDatabase get() {
		return getWritableDatabase();
	}

	public PlainOpenHelper(Context context, String path) {
		super(context, path, null, 1);
	}

	@Override
	public final void onCreate(SQLiteDatabase db) { }

	@Override
	public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) { }

}
